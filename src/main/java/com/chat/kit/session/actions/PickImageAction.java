/*
 * Starts the image picker with this action's title and selection limit, and turns each picked uri
 * into a File for the subclass. The panel routes the result back with the request code cut to its
 * low 8 bits. That is why onActivityResult compares it with the plain PICK_IMAGE.
 */
package com.chat.kit.session.actions;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.chat.kit.common.picker.PickImageHelper;
import com.ralberen.common.util.storage.StorageType;
import com.ralberen.common.util.storage.StorageUtil;
import com.ralberen.common.util.string.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An action that picks images from the gallery (PickImageHelper) and hands each picked file to
 * onPicked.
 */
public abstract class PickImageAction extends BaseAction {

    private static final int PICK_IMAGE = 4;

    private static final int PICK_IMAGE_COUNT = 9;

    private boolean multiSelect;

    protected PickImageAction(int iconResId, int titleId, boolean multiSelect) {
        super(iconResId, titleId);
        this.multiSelect = multiSelect;
    }

    protected boolean isLandscape() {
        return false;
    }

    protected abstract void onPicked(File file);

    @Override
    public void onClick() {
        PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
        option.titleResId = getTitleId();
        option.multiSelect = multiSelect;
        // Up to 9 images with multiSelect, else exactly 1.
        option.multiSelectMaxCount = multiSelect ? PICK_IMAGE_COUNT : 1;
        option.isLandscape = isLandscape();
        PickImageHelper.pickImage(getActivity(), makeRequestCode(PICK_IMAGE), option);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ClipData clipData = data.getClipData();
        // A multi-pick result lists its uris in ClipData; a single pick gives one uri in getData.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                onPicked(toFile(clipData.getItemAt(i).getUri()));
            }
        } else if (data.getData() != null) {
            onPicked(toFile(data.getData()));
        }
    }

    /**
     * A file uri is used as it is; other uris are copied into a temp file first.
     */
    private File toFile(Uri uri) {
        // getScheme is null for a uri without a scheme, and such a uri then takes the copy path.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // The copy goes to a new .jpg file under the temp storage path, named by
        // StringUtil.get32UUID, whatever the picked image's format.
        File file = new File(StorageUtil.getWritePath(StringUtil.get32UUID() + ".jpg", StorageType.TYPE_TEMP));
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // When the open or the copy fails, onPicked receives null, so subclasses must handle a
            // null file.
            return null;
        }
        return file;
    }
}
