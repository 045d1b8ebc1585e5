/*
 * Opens the Louvre media picker from an activity, and the chosen images return to that activity
 * under the given request code. It reads the landscape flag and the maximum selection count from
 * the option.
 */
package com.chat.kit.common.picker;

import android.app.Activity;

import com.andremion.louvre.Louvre;
import com.chat.kit.R;
import com.ralberen.common.util.storage.StorageType;
import com.ralberen.common.util.storage.StorageUtil;
import com.ralberen.common.util.string.StringUtil;
import com.ralberen.kernel.action.CoreAction;

public class PickImageHelper {

    //多图选择器选项
    public static class PickImageOption {

        public boolean isLandscape = false;
        public int titleResId = R.string.choose;
        public boolean multiSelect = true;//多选\单选
        public int multiSelectMaxCount = 9;//最大图片选择张数
        public boolean crop = false; //裁剪
        public int cropOutputImageWidth = 720;
        public int cropOutputImageHeight = 720;
        /**
         * Each new PickImageOption gets its own temp-storage path: a fresh StringUtil.get32UUID()
         * name with a .jpg suffix.
         */
        public String outputPath = StorageUtil.getWritePath(StringUtil.get32UUID() + ".jpg", StorageType.TYPE_TEMP);//输出路径
    }

    /**
     * 图片选择
     */
    public static void pickImage(Activity activity,int requestCode, PickImageOption option) {
        // A null activity makes the call do nothing, so no picker opens and no result arrives.
        if (activity == null) {
            return;
        }
        //设置横竖屏
        boolean isLandscape = option.isLandscape;
        // Full-screen mode reuses the landscape flag, so a landscape picker is also full screen,
        // and only JPEG and PNG images are listed.
        Louvre.init(activity)
                .setExitAction(CoreAction.getActionEndLession())
                .setRequestCode(requestCode)
                //设置横竖屏
                .setLandscape(option.isLandscape)
                //可选择的最大数量
                .setMaxSelection(option.multiSelectMaxCount)
                //过滤指定图片类型
                .setMediaTypeFilter("image/jpeg", "image/png")
                //设置全屏模式
                .setFullScreen(isLandscape)
                .open();
    }

}
