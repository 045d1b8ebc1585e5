/*
 * Builds WeChat share messages for text, video, images and web pages and sends them through a
 * caller-supplied IWXAPI. Helpers turn bitmaps, URLs, streams and file ranges into byte arrays.
 * Image and page sharing fetch files with Glide's blocking get(), so those calls must not run on
 * the main thread. Thumbnails are decoded at about THUMB_SIZE pixels, then compressed toward 32000
 * bytes by bitmap2Bytes before being attached. shareBitmap and shareWebUrl return false when a
 * fetch fails or checkArgs rejects the media object, and true once the request has been sent.
 */
package drl.arch.hybrid.share;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.ralberen.CoreKit;
import com.ralberen.common.util.media.BitmapDecoder;
import com.ralberen.common.util.storage.StorageType;
import com.ralberen.common.util.storage.StorageUtil;
import com.ralberen.kernel.util.L;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.FileUtils;

public class WxUtil {
    /**
     * Target edge passed to BitmapDecoder for thumbnails; after decoding, the size in bytes is
     * reduced only by compression, not by further scaling.
     */
    private static final int THUMB_SIZE = 150;

    /*
     *分享视频到微信好友(对话框)、朋友圈(相册)或收藏
     */
    public static void shareVideo(String videoUrl, String title, String desc , int sceneType, IWXAPI iwxapi) {

        // The thumbnail below is downloaded synchronously from a fixed address on the calling
        // thread, and it ends up null if that download fails.
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;

        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = title;
        msg.description = desc;

        CoreKit.getContext().getResources();
        msg.thumbData = getHtmlByteArray("http://cms-bucket.nosdn.127.net/33f84c2ae0684cbba5633d213f9598d520180507000615.jpeg?imageView&thumbnail=185y116&quality=85");
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.scene = sceneType;
        req.message = msg;
        iwxapi.sendReq(req);
    }

    /*分享文字消息*/
    public static void shareText(String text, int sceneType, IWXAPI iwxapi) {
        // The text is also used as the description, and the transaction is a bare millisecond
        // timestamp with no type prefix.
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = sceneType;
        iwxapi.sendReq(req);

    }

    /*分享图片*/
    public static boolean shareBitmap(int sceneType, ShareMediaItem shareMediaItem, IWXAPI iwxapi) {
        try {
            // get() blocks until Glide has the image as a local file; a failed load surfaces as
            // ExecutionException and makes the method return false.
            File imgFile = Glide.with(CoreKit.getContext()).asFile().load(shareMediaItem.getImg()).submit().get();
            // The temp copy keeps the cached file's name, and deleteOnExit only removes it when
            // the JVM exits, not after sending.
            final String outTmpFile = StorageUtil.getWritePath(imgFile.getName(), StorageType.TYPE_TEMP);
            try {
                File fileOut=new File(outTmpFile);
                FileUtils.copyFile(imgFile,fileOut);
                //写文件
                fileOut.deleteOnExit();//退出时删除临时文件
            } catch (Exception e) {
               e.printStackTrace();
            }


            WXImageObject imageObj = new WXImageObject();
            // The message points at the temp path rather than carrying image bytes, so that file
            // has to survive until the request is handled.
            imageObj.setImagePath(outTmpFile);
            WXMediaMessage msg = new WXMediaMessage();
            msg.title = shareMediaItem.getTitle();
            msg.description = shareMediaItem.getDesc();
            msg.mediaObject = imageObj;
            // A separate thumbnail source is used when given; otherwise the thumbnail is decoded
            // from the shared image itself.
            if (!TextUtils.isEmpty(shareMediaItem.getThumbImage())) {
                //缩略图
                File thumbImgFile = Glide.with(CoreKit.getContext()).asFile().load(shareMediaItem.getThumbImage()).submit().get();
                Bitmap thumbBmp = BitmapDecoder.decodeSampled(thumbImgFile.toString(), THUMB_SIZE, THUMB_SIZE);
                // 32000 is the byte cap handed to bitmap2Bytes; if decoding returned null,
                // thumbData stays null.
                byte[] Byte = bitmap2Bytes(thumbBmp,32000);
                msg.thumbData = Byte;
                // The bitmap can be recycled here because its pixels have already been copied into
                // the byte array.
                if (thumbBmp != null) {
                    if (!thumbBmp.isRecycled()) {
                        thumbBmp.recycle();
                    }
                }

            } else {
                Bitmap bitmap = null;
                bitmap = BitmapDecoder.decodeSampled(imgFile.toString(), THUMB_SIZE, THUMB_SIZE);
                byte[] Byte = bitmap2Bytes(bitmap,32000);
                msg.thumbData = Byte;
                if (bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            if (msg.thumbData != null) {
                L.i("WxUtil", "thumbData--->" + msg.thumbData.length);
            }
            // The image object is validated before sending; on rejection nothing is sent and false
            // is returned.
            boolean checkRet = msg.mediaObject.checkArgs();
            if (!checkRet) {
                return false;
            }
            final SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = sceneType;
            iwxapi.sendReq(req);

        } catch (ExecutionException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

   /*分享网页链接*/
    public static boolean shareWebUrl(int sceneType, ShareMediaItem shareMediaItem, IWXAPI iwxapi) {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = shareMediaItem.getUrl();

        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = shareMediaItem.getTitle();
        msg.description = shareMediaItem.getDesc();
        //缩略图
        if(!TextUtils.isEmpty(shareMediaItem.getImg())){
            try {
               File  imgFile= Glide.with(CoreKit.getContext()).asFile().load(shareMediaItem.getImg()).submit().get();
               String  imgURL=imgFile.toString();
               // Defensive check on the cached file's path; when it is empty, the page is sent
               // without a thumbnail.
               if(!TextUtils.isEmpty(imgURL)){
                   Bitmap thumbBmp=BitmapDecoder.decodeSampled(imgURL,THUMB_SIZE,THUMB_SIZE);
                   byte[] Byte = bitmap2Bytes(thumbBmp,32000);
                   msg.thumbData = Byte;
                   if (thumbBmp != null && !thumbBmp.isRecycled()) {
                       thumbBmp.recycle();
                   }
               }
                boolean checkRet = msg.mediaObject.checkArgs();
                if (!checkRet) {
                    return false;
                }
                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = sceneType;
                iwxapi.sendReq(req);
            } catch (ExecutionException e) {
                e.printStackTrace();
                return false;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }

        }else{
            boolean checkRet = msg.mediaObject.checkArgs();
            if (!checkRet) {
                return checkRet;
            }
            final SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = sceneType;
            iwxapi.sendReq(req);
        }
        return true;
    }

    /**
     * Example: "img" at time 12345 gives "img12345"; a null type gives just "12345".
     */
    private static String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Bitmap转换成Byte
     */
    public static byte[] bitmap2Bytes(Bitmap image,int can_Size_MAX) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        /*先按PNG压缩，超出大小再逐步降低JPEG质量*/
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        int quality = 100;

        //压缩大小
        while (baos.toByteArray().length > can_Size_MAX && quality != 10) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality = quality - 10;
        }

        return baos.toByteArray();
    }

    /**
     * 把Bmp转为Byte字节，Bmp转为Byte不进行压缩，如果有需要，也可以参考bitmap2Bytes()函数的进行压缩
     * @param bmp Bmp图片
     * @param needRecycle 是否需要回收
     * @return byte[]
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        // PNG is lossless, so the 80 has no effect on the output, and bmp must be non-null.
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 80, localByteArrayOutputStream);
        // Recycling after compress is safe because the encoded bytes are already in the stream.
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
        try {
            localByteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayOfByte;
    }
    /**
     * 根据url获取图片转换成byte
     * @param path1 图片的网址
     * @return  byte[]
     */
    public static byte[] getHtmlByteArray(final String path1) {
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        try {
            conn = (HttpURLConnection)new URL(path1).openConnection();
            if(conn.getResponseCode()==200){
                inputStream = conn.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
        return inputStreamToByte(inputStream);
    }
    /**
     * 将输入流转换成字节
     *
     * @param is
     *            输入流
     * @return 字节
     */
    public static byte[] inputStreamToByte(InputStream is) {
        try {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }
            byte imgdata[] = bytestream.toByteArray();
            bytestream.close();
            return imgdata;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    private static final String TAG = "WxUtil";

    /**
     * Returns len bytes starting at offset, where len -1 means the file length. Example: a
     * 100-byte file with offset 0 and len -1 reads all 100 bytes, but offset 10 with len -1 gives
     * 110 > 100 and returns null.
     */
    public static byte[] readFromFile(String fileName, int offset, int len) {
        if (fileName == null) {
            return null;
        }

        File file = new File(fileName);
        if (!file.exists()) {
            Log.i(TAG, "readFromFile: file not found");
            return null;
        }

        if (len == -1) {
            len = (int) file.length();
        }

        Log.d(TAG, "readFromFile : offset = " + offset + " len = " + len + " offset + len = " + (offset + len));

        // 检查参数
        if (offset < 0) {
            Log.e(TAG, "readFromFile invalid offset:" + offset);
            return null;
        }
        if (len <= 0) {
            Log.e(TAG, "readFromFile invalid len:" + len);
            return null;
        }
        // offset + len must lie within the file; lengths are handled as int, so files above
        // Integer.MAX_VALUE bytes are not supported.
        if ((offset + len) > (int) file.length()) {
            Log.e(TAG, "readFromFile invalid file len:" + file.length());
            return null;
        }

        byte[] b = null;
        try {
            RandomAccessFile in = new RandomAccessFile(fileName, "r");
            b = new byte[len]; // 创建合适文件大小的数组
            in.seek(offset);
            // readFully either fills b completely or throws; an exception is logged and b is still
            // returned.
            in.readFully(b);
            in.close();

        } catch (Exception e) {
            Log.e(TAG, "readFromFile : errMsg = " + e.getMessage());
            e.printStackTrace();
        }
        return b;
    }
}
