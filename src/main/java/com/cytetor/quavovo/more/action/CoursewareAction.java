/*
 * Opens PPTImagesActivity for the clicked lesson, passing the whole entity as the
 * "AttendClassEntity" extra, which the receiving screen has to read under that same key.
 */
package com.cytetor.quavovo.more.action;

import android.app.Activity;
import android.content.Intent;

import com.cytetor.quavovo.activitys.PPTImagesActivity;
import com.ralberen.okface.entity.AttendClassEntity;

public class CoursewareAction extends MenuAction{

    AttendClassEntity data;

    public CoursewareAction(Activity context, AttendClassEntity _data) {
        super(context);
        data = _data;
    }

    @Override
    public void onClick() {
        Intent _i = new Intent(getContext(), PPTImagesActivity.class);
        _i.putExtra("AttendClassEntity", data);
        getContext().startActivity(_i);
    }

}
