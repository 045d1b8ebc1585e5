/*
 * Cancels the lesson held in the entity when its menu item is clicked. It builds a
 * CancelCoursePresenter with setExitActivity(true), picks one of two cancel calls by lesson type,
 * and in the ok callback posts a FlipMessage carrying a CourseMessage on the default EventBus.
 */
package com.cytetor.quavovo.more.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cytetor.quavovo.course.cancel.CancelCoursePresenter;
import com.cytetor.quavovo.course.cancel.base.CancelPresenter;
import com.cytetor.quavovo.util.CourseMessage;
import com.ralberen.okface.entity.AttendClassEntity;
import com.ralberen.res.event.FlipMessage;
import com.ralberen.task.ApiCall;

import org.greenrobot.eventbus.EventBus;

public class CancelCourseAction extends MenuAction{

    /**
     * Set while onClick builds and starts the request and cleared right after, so it only blocks a
     * click that re-enters during that setup.
     */
    boolean mCanceled = false;

    AttendClassEntity data;

    public CancelCourseAction(Activity context, AttendClassEntity _data) {
        super(context);
        data = _data;
    }

    @Override
    public void onClick() {
        if (!mCanceled) {
            mCanceled = true;
            AttendClassEntity _entity = data;
            String _type = _entity.getLesson_type();
            CancelPresenter mCancelProcess = new CancelCoursePresenter(getActivity());
            mCancelProcess.setExitActivity(true);
            mCancelProcess.setApiCall(new ApiCall() {
                @Override
                public void ok() {
                    FlipMessage msg= new FlipMessage(1);
                    msg.courseMessage = new CourseMessage(0);
                    EventBus.getDefault().post(msg);
                }

                @Override
                public void error(int code, String error) {

                }
            });

            // TextUtils.equals is null-safe, so a null lesson type goes to runCancelApi like any
            // value other than "2".
            if (TextUtils.equals(_type, "2")) {
                mCancelProcess.runCancelToCApi(_entity);
            } else {
                mCancelProcess.runCancelApi(_entity);
            }
            mCanceled = false;
        }
    }

}
