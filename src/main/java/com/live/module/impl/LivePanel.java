/*
 * Drives the classroom screen. It shows slide images fetched by file name, a call timer, a signal
 * indicator and a shared doodle layer drawn over the slides. Slide URLs come from a Retrofit call
 * in startPPTImages and are kept in pptsImages. onChageImageSelecter displays them and tells the
 * doodle layer which page is current. Command packets reach postPacket, which switches pages,
 * toggles a white board mode, or grants and withdraws local drawing; on each switch the doodle
 * strokes are saved under the channel being left and loaded from the one entered. createView must
 * run first, because every later method uses the views it looks up.
 */
package com.live.module.impl;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralberen.kernel.util.L;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.rts.doodle.DoodleLayout;
import com.ralberen.rts.doodle.action.ActionTypeEnum;
import com.ralberen.rts.doodle.action.MyPath;
import com.ralberen.rts.doodle.action.SupportActionType;
import com.evdano.im.packet.Packet;
import com.evdano.im.packet.RtsCmdPacket;
import com.evdano.im.packet.RtsPacket;
import com.evdano.im.packet.entity.BodyAction;
import com.evdano.im.packet.entity.Draw;
import com.evdano.im.packet.entity.GetSize;
import com.live.avchat.SoundPlayer;
import com.live.compat.FrescoCompat;
import com.live.listeners.ImageControllerListener;
import com.live.module.LiveContainer;
import com.live.module.UserContainer;
import com.live.module.panel.BaseLivePanel;
import com.ralberen.kernel.api.LessionApi;
import org.prisavex.framework.rtm.ImageResult;
import com.norravo.observer.SizeObserver;
import com.quavovo.live.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 课堂面板
 */
public class LivePanel extends BaseLivePanel {
    TextView tv_page_number;
    Chronometer tv_time_timer;
    SimpleDraweeView sdvPPT;
    private RelativeLayout sessionLayout;
    // 信号
    ImageView iv_signalImageView;
    DoodleLayout doodleView;

    String TAG = "LivePanel";

    /**
     * True while the white board replaces the slide. onWhiteBoardStatus sets it, and onResume
     * reads it to reapply the white background.
     */
    private boolean mWhiteBoardStatus = false;

    /**
     * Zero-based index into pptsImages of the page on screen. It is also the channel key under
     * which that page's strokes are saved when the page is left.
     */
    private int pptCurIndex = 0;

    /**
     * Slide image URLs in page order. Each successful fetch clears the list and refills it.
     */
    List<String> pptsImages = new ArrayList<>();

    /**
     * Counts the attempts made in the current fetch round. It goes back to 0 on success, or once
     * the third attempt has failed.
     */
    private int startPPTImagesCount = 0;

    ImageControllerListener mImageControllerListener;

    /**
     * The image listener is built once here and shared by every slide controller that
     * onChageImageSelecter creates.
     */
    public LivePanel(UserContainer userContainer, LiveContainer container, View _rootView) {
        super(userContainer, container, _rootView);
        mImageControllerListener = new ImageControllerListener(container.activity);

    }

    /**
     * Maps the reported value onto reversed drawable levels: 1 gives level 4, 2 gives 3, 3 gives
     * 2, and 4 gives level 1 plus a weak-signal toast. Any other value leaves the icon unchanged.
     * The view change is done through runOnUiThread.
     */
    @Override
    public void updateSignalView(final int value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (value == 1) {
                    iv_signalImageView.setImageLevel(4);
                } else if (value == 2) {
                    iv_signalImageView.setImageLevel(3);
                } else if (value == 3) {
                    iv_signalImageView.setImageLevel(2);
                } else if (value == 4) {
                    iv_signalImageView.setImageLevel(1);
                    showToast(R.string.signal_is_too_weak, Toast.LENGTH_SHORT);
                }
            }
        });
    }


    @Override
    public boolean isLocalDraw() {
        return doodleView.isLocalDraw();
    }

    @Override
    public void setPaintColor(String color) {
        doodleView.setPaintColor(color);
    }

    @Override
    public void sendPacket(Packet _packet) {
        doodleView.sendPacket(_packet);
    }

    /**
     * doodleView is assigned only in createView, so packets handed over before that are dropped
     * rather than dereferenced.
     */
    @Override
    public void onPostPacketList(List<RtsCmdPacket> _list) {
        if (doodleView != null) {
            doodleView.onPacketList(_list);
        }
    }

    /**
     * Looks up the views and registers a size observer on the doodle layer, so each board resize
     * is announced to the remote side.
     */
    @Override
    public void createView() {
        sessionLayout = (RelativeLayout) findViewById(R.id.session_layout);
        iv_signalImageView = (ImageView) findViewById(R.id.iv_signal);
        tv_time_timer = (Chronometer) findViewById(R.id.tv_time_timer);
        sdvPPT = (SimpleDraweeView) findViewById(R.id.sdv_ppt);
        tv_page_number = (TextView) findViewById(R.id.tv_page_number);
        doodleView = (DoodleLayout) findViewById(R.id.doodle_view);
        doodleView.setSizeObserver(new SizeObserver() {
            @Override
            public void sizeChanged(int width, int height) {
                L.i(TAG, "sizeChanged-->width:" + width + ",height:" + height);
                // 发送广播自己的白板的尺寸
                RtsPacket<GetSize> _newPacket = new RtsPacket<>();
                // One GetSize object carrying the new width and height is shared by two packets,
                // sent first with command 15 and then with command 14. Both are addressed by the
                // session id and account.
                GetSize _newSize = new GetSize();
                _newSize.setBasewidth(width);
                _newSize.setBaseheight(height);
                _newPacket.setData(_newSize);
                _newPacket.setCmd(15);
                getLiveContainer().moduleLiveProxy.sendToRemote(getUserContainer().sessionId, getUserContainer().account, _newPacket);

                RtsPacket<GetSize> _GetSizePacket = new RtsPacket<>();
                _GetSizePacket.setCmd(14);
                _GetSizePacket.setData(_newSize);
                getLiveContainer().moduleLiveProxy.sendToRemote(getUserContainer().sessionId, getUserContainer().account, _GetSizePacket);

                if (!getUserContainer().isIncoming) {
                }

                // 更新paint的偏移量
                getLiveContainer().mainThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int marginTop = doodleView.getTop();
                        Log.i("Doodle", "doodleView marginTop =" + marginTop);
                        int marginLeft = doodleView.getLeft();
                        Log.i("Doodle", "doodleView marginLeft =" + marginLeft);
                        // The offsets are the layer's left and top inside its parent, read 50 ms
                        // after the resize. For example, left 0 and top 120 give offset (0, 120).
                        float offsetX = marginLeft;
                        float offsetY = marginTop;
                        doodleView.setPaintOffset(offsetX, offsetY);
                        Log.i("Doodle", "client1 offsetX = " + offsetX + ", offsetY = " + offsetY);
                    }
                }, 50);
            }
        });
    }


    @Override
    public void onPostResume() {
        super.onPostResume();
        if (doodleView != null) {
            doodleView.onResume();
        }
    }

    /**
     * While the white board is on, resuming reapplies the white background hierarchy that
     * onWhiteBoardStatus set on the slide view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mWhiteBoardStatus) {
            GenericDraweeHierarchyBuilder builder =
                    new GenericDraweeHierarchyBuilder(getLiveContainer().activity.getResources());
            GenericDraweeHierarchy hierarchy = builder.setBackground(new ColorDrawable(Color.WHITE)).build();
            if (sdvPPT != null) {
                sdvPPT.setHierarchy(hierarchy);
            }
        }
    }

    /**
     * Ends the doodle layer after the base teardown; this is skipped if createView never assigned
     * it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (doodleView != null) {
            doodleView.end();
        }
    }

    @Override
    public void acceptLive() {

    }

    /**
     * Setting the chronometer base to elapsedRealtime makes the timer count from 00:00 at the
     * moment the session view is accepted.
     */
    @Override
    public void acceptView() {
        // 时间
        sessionLayout.setVisibility(View.VISIBLE);
        tv_time_timer.setBase(SystemClock.elapsedRealtime());
        tv_time_timer.start();

        initDoodleView();
        doodleView.onResume();

        // Slides are fetched only when none are held yet; otherwise the remembered page is shown
        // again without a new request.
        if (pptsImages.isEmpty()) {
            startPPTImages();
        } else {
            onChageImageSelecter(pptCurIndex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

    }

    /**
     * Registers MyPath as the class for Path actions in the shared registry. It then gives the
     * layer its data center, device, session and account, and sets paint size 10 with the Rect
     * paint type as the default.
     */
    private void initDoodleView() {
        SupportActionType.getInstance().addSupportActionType(ActionTypeEnum.Path.getValue(), MyPath.class);
        doodleView.setTransactionCenter(getLiveContainer().mDataCenter);
        doodleView.setDevice(getUserContainer().mDevice);
        doodleView.init(getUserContainer().sessionId, getUserContainer().account, 3, 0, getActivity(), getLiveContainer().mDataCenter);
        doodleView.setPaintSize(10);
        doodleView.setPaintType(ActionTypeEnum.Rect.getValue());
        doodleView.setCallScore(getLiveContainer().moduleLiveProxy.getScoreObserver());

        // After 50 ms the layer's left and top become the paint offset, and the proxy is asked to
        // report status. The status bar height taken from the visible display frame is only logged
        // and does not enter the offset.
        getLiveContainer().mainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect frame = new Rect();
                getLiveContainer().activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                int statusBarHeight = frame.top;
                Log.i("Doodle", "statusBarHeight =" + statusBarHeight);
                int marginTop = doodleView.getTop();
                Log.i("Doodle", "doodleView marginTop =" + marginTop);
                int marginLeft = doodleView.getLeft();
                Log.i("Doodle", "doodleView marginLeft =" + marginLeft);
                float offsetX = marginLeft;
                float offsetY = marginTop;
                doodleView.setPaintOffset(offsetX, offsetY);
                getLiveContainer().moduleLiveProxy.reportStatus();
                Log.i("Doodle", "client1 offsetX = " + offsetX + ", offsetY = " + offsetY);
            }
        }, 50);
    }

    /**
     * Announces the current page to peers as command 11, the same command postPacket treats as a
     * page change, with pptCurIndex as the image index.
     */
    void sendPacketAsChangeBackImage() {
        Draw _darw = new Draw();
        _darw.setImageidx(pptCurIndex);

        RtsPacket<Draw> _newPacket = new RtsPacket<>();
        _newPacket.setData(_darw);
        _newPacket.setCmd(11);
        getLiveContainer().moduleLiveProxy.sendPacket(_newPacket);
    }

    /**
     * Switches between slide and white board on the UI thread. Turning on saves the current page's
     * strokes under pptCurIndex, clears the layer, loads channel -1 for the board and blanks the
     * slide onto a white background; newIndex is not used in that case. Turning off does the
     * reverse: board strokes are saved under -1, the page at newIndex is shown and its strokes are
     * loaded. In both cases the save comes before clear, so the channel being left is stored
     * first.
     */
    void onWhiteBoardStatus(final boolean on, final int newIndex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (on) {
                    GenericDraweeHierarchyBuilder builder =
                            new GenericDraweeHierarchyBuilder(getLiveContainer().activity.getResources());
                    GenericDraweeHierarchy hierarchy = builder.setBackground(new ColorDrawable(Color.WHITE)).build();
                    sdvPPT.setHierarchy(hierarchy);
                    sdvPPT.setImageURI((Uri) null);
                    if (doodleView != null) {
                        doodleView.setWhiteBoardStatus(on);
                        doodleView.savePlayChannel(pptCurIndex);
                        doodleView.savePlaybackChannel(pptCurIndex);
                        doodleView.clear();
                        doodleView.loadPlayChannel(-1);
                        doodleView.loadPlaybackChannel(-1);
                        doodleView.refresh();
                    }
                } else {
                    doodleView.setWhiteBoardStatus(on);
                    onChageImageSelecter(newIndex);
                    doodleView.savePlayChannel(-1);
                    doodleView.savePlaybackChannel(-1);
                    doodleView.clear();
                    doodleView.loadPlayChannel(newIndex);
                    doodleView.loadPlaybackChannel(newIndex);
                    doodleView.refresh();
                }
                // The flag is recorded last, so onResume sees the mode that has just been applied.
                mWhiteBoardStatus = on;
            }
        });
    }


    /**
     * Fetches the slide URLs for pptFileName with a blocking execute inside the posted Runnable.
     * An attempt fails on an exception, an unsuccessful HTTP status, or an errcode other than "0"
     * or "200", and each failure calls this method again. Trace: attempt 1 fails with the count at
     * 1 and retries, and attempt 2 fails at 2 and retries. Attempt 3 fails at 3, shows a toast,
     * reports through sendPPTSError and resets the count to 0.
     */
    void startPPTImages() {
        LessionApi _api = RetrofitCompat.buildRtsApi(getActivity(), LessionApi.class);
        final Call<ImageResult> _call = _api.ppts("getpptimage", getUserContainer().pptFileName);
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    startPPTImagesCount++;

                    String _message = "课件加载失败!";
                    Response<ImageResult> response = _call.execute();
                    if (response.isSuccessful()) {
                        ImageResult _result = response.body();
                        if (_result != null) {
                            // 0 或 200 表示成功
                            if (!TextUtils.equals(_result.getErrcode(), String.valueOf(0))
                                    && !TextUtils.equals(_result.getErrcode(), String.valueOf(200))) {
                                if (startPPTImagesCount < 3) {
                                    startPPTImages();
                                } else {
                                    startPPTImagesCount = 0;
                                    _message = _result.getErrmsg();
                                    showToast(_message, Toast.LENGTH_LONG);
                                    getLiveContainer().moduleLiveProxy.sendPPTSError(_message, false);
                                }
                            } else {
                                // On success the URL list replaces pptsImages, the remembered page
                                // is shown, every image is prefetched and the retry count is
                                // cleared.
                                List<String> _copy = _result.getData();

                                pptsImages.clear();
                                pptsImages.addAll(_copy);

                                onChageImageSelecter(pptCurIndex);

                                startDownImageFiles();

                                startPPTImagesCount = 0;
                            }
                        }
                    } else {
                        if (startPPTImagesCount < 3) {
                            startPPTImages();
                        } else {
                            showToast(_message, Toast.LENGTH_LONG);
                            startPPTImagesCount = 0;
                            // When the failed response has an error body, its text is reported
                            // instead of the generic message.
                            if (response != null && response.errorBody() != null) {
                                if (getLiveContainer() != null) {
                                    getLiveContainer().moduleLiveProxy.sendPPTSError(response.errorBody().string(), false);
                                }
                            } else {
                                getLiveContainer().moduleLiveProxy.sendPPTSError(_message, false);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (startPPTImagesCount < 3) {
                        startPPTImages();
                    } else {
                        startPPTImagesCount = 0;
                        showToast("课件加载失败!", Toast.LENGTH_LONG);
                        getLiveContainer().moduleLiveProxy.sendPPTSError("课件加载失败!", false);
                    }
                }
            }
        });
    }

    /**
     * Prefetches each slide URL through FrescoCompat. The loop runs over a copy, so later changes
     * to pptsImages do not affect it; an empty list returns at once.
     */
    void startDownImageFiles() {
        if (pptsImages.isEmpty()) {
            return;
        }
        List<String> _copy = new ArrayList<>();
        _copy.addAll(pptsImages);
        for (int i = 0; i < _copy.size(); i++) {
            FrescoCompat.download(getActivity(), _copy.get(i));
        }
    }

    /**
     * Makes imageIndex the current page on the UI thread. An empty list only shows a toast. An
     * index at or past the end still updates pptCurIndex and the doodle layer, but leaves the
     * picture and the page label unchanged.
     */
    void onChageImageSelecter(int imageIndex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pptCurIndex = imageIndex;
                if (pptsImages != null && pptsImages.isEmpty()) {
                    showToast(R.string.ppt_load_fial, Toast.LENGTH_LONG);
                }


                if (pptsImages.size() > 0 && pptCurIndex < pptsImages.size()) {
                    String _newUrl = pptsImages.get(pptCurIndex);
                    Uri _newUri = Uri.parse(_newUrl);
                    // The existing hierarchy is reused, with failure, placeholder and progress
                    // images set and the slide fit-centred.
                    GenericDraweeHierarchy hierarchy = sdvPPT.getHierarchy();

                    if (hierarchy != null) {
                        hierarchy.setFailureImage(com.chat.kit.R.drawable.chatkit_image_download_failed, ScalingUtils.ScaleType.CENTER);
                        hierarchy.setPlaceholderImage(com.chat.kit.R.drawable.chatkit_image_default, ScalingUtils.ScaleType.CENTER);
                        hierarchy.setProgressBarImage(new ProgressBarDrawable());
                        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                    }

                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setControllerListener(mImageControllerListener)
                            .setUri(_newUri)
                            .build();
                    sdvPPT.setController(controller);

                    // The label is one-based: index 0 of 12 pages shows "1/12".
                    StringBuffer _buf = new StringBuffer();
                    _buf.append(pptCurIndex + 1).append("/").append(pptsImages.size());
                    tv_page_number.setText(_buf.toString());
                }

                if (doodleView != null) {
                    doodleView.setPptImageCurItem(pptCurIndex);
                }
            }
        });
    }

    /**
     * Dispatches on command number. 11 changes page, 12 turns the white board on at the packet's
     * index (0 when the packet has no data), and 13 turns it off and shows the packet's index. 16
     * grants local drawing and 17 withdraws it; other commands are ignored.
     */
    @Override
    public void postPacket(RtsCmdPacket _packet) {
        int _cmd = _packet.getCmd();
        if (_cmd == 11) {
            if (_packet != null) {
                // A page change acts only when the index differs. Both stroke channels are saved
                // under the old index before being loaded for the new one.
                int oldPPTIndex = pptCurIndex;
                BodyAction _draw = _packet.getData();
                if (_draw.getImageidx() != oldPPTIndex) {
                    onChageImageSelecter(_draw.getImageidx());
                    if (doodleView != null) {
                        doodleView.savePlaybackChannel(oldPPTIndex);
                        doodleView.loadPlaybackChannel(_draw.getImageidx());
                        doodleView.savePlayChannel(oldPPTIndex);
                        doodleView.loadPlayChannel(_draw.getImageidx());
                        doodleView.refresh();
                    }
                }
            }
        } else if (_cmd == 12) {
            if (_packet != null) {
                BodyAction _draw = _packet.getData();
                if (_draw != null) {
                    onWhiteBoardStatus(true, _draw.getImageidx());
                } else {
                    onWhiteBoardStatus(true, 0);
                }

            }
        } else if (_cmd == 13) {
            if (_packet != null) {
                BodyAction _draw = _packet.getData();
                onWhiteBoardStatus(false, _draw.getImageidx());
            }
        } else if (_cmd == 16) {
            // For command 16, paint type 0 is set and the proxy's paint colour is applied when it
            // has one. Sound 2 plays after this UI work is queued.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doodleView.setLocalDraw(true);
                    doodleView.setPaintType(0);
                    if (getLiveContainer().moduleLiveProxy.getPaintColor() != null) {
                        String _tag = getLiveContainer().moduleLiveProxy.getPaintColor();
                        doodleView.setPaintColor(_tag);
                    }
                    doodleView.refresh();
                }
            });
            SoundPlayer.instance().play(2);
        } else if (_cmd == 17) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doodleView.setLocalDraw(false);
                    doodleView.refresh();
                }
            });
        }
    }
}
