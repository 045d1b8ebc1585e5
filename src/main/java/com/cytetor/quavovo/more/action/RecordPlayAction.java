/*
 * Opens the course recording screen for the lesson through CourseRecordActivity.start, handing it
 * the entity and the title given at construction.
 */
package com.cytetor.quavovo.more.action;

import android.app.Activity;

import com.cytetor.quavovo.course.record.CourseRecordActivity;
import com.ralberen.okface.entity.AttendClassEntity;

public class RecordPlayAction extends MenuAction{

    private String title;
    AttendClassEntity data;
    public RecordPlayAction(Activity context, AttendClassEntity _data,String _title) {
        super(context);
        data = _data;
        title = _title;
    }

    @Override
    public void onClick() {
        CourseRecordActivity.start(getActivity(), data, title);
    }

}
