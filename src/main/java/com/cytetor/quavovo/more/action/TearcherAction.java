/*
 * Opens the teacher comment web page for the lesson in HybridWebActivity. The address is built
 * from RemoteService.SERVER_TEACHER_COMMENT_URL and the lesson id via UriCompat.toString.
 */
package com.cytetor.quavovo.more.action;

import android.app.Activity;
import android.content.Intent;

import com.cytetor.core.util.UriCompat;
import org.prisavex.framework.util.StringCompat;
import drl.arch.hybrid.ui.HybridWebActivity;
import com.ralberen.okface.RemoteService;
import com.ralberen.okface.entity.AttendClassEntity;

public class TearcherAction extends MenuAction{

    AttendClassEntity data;

    public TearcherAction(Activity context, AttendClassEntity _data) {
        super(context);
        data = _data;
    }

    @Override
    public void onClick() {
        AttendClassEntity _entity = data;
        // When StringCompat.isTrue rejects the status, the click does nothing and no message is
        // shown.
        if (StringCompat.isTrue(_entity.getTeacher_comment_status())) {
            String _face = RemoteService.SERVER_TEACHER_COMMENT_URL;
            String _url = UriCompat.toString(_face, _entity.getLesson_id());
            Intent _intent = HybridWebActivity.buildIntent(getActivity(), _url);
            getContext().startActivity(_intent);
        }
    }

}
