/*
 * Supplies the body of a popup by inflating the curriculum dialog layout, which PopDialog.show
 * then centres inside its dimmed full-screen frame.
 */
package com.quavovo.dialog.popdialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.quavovo.dialog.ColorDialog;
import com.quavovo.dialog.R;

public class CurriculumPopDialog extends PopDialog {

    public CurriculumPopDialog(Activity _aty) {
        super(_aty);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // The layout is inflated with a null parent, so its root layout params are not applied;
        // show() sizes it instead, to 300dp wide and 60% of the screen height.
        View contentView =inflater.inflate(R.layout.layout_curriculum_dialog,null);
        return contentView;
    }

    public void setColor(int color) {
    }

    public void setTitleTextColor(int color) {
    }

    public void setContentTextColor(int color) {
    }

    public void setMessageGravity(int gravity) {
    }

    public void setTitle(String title) {
    }

    public void setCurriculumCountText(String text) {

    }

    public void setCurriculumTypeText(String text) {
    }


    public void setContentText(String text) {

    }

    public void setPositiveListener(String label, ColorDialog.OnPositiveListener listener) {

    }

    public void setNegativeListener(String label, ColorDialog.OnNegativeListener listener) {
    }

    public void setAnimationEnable(boolean enable) {

    }
}
