/*
 * Opens a lesson evaluation screen chosen by the entity's student comment status. When the
 * evaluation that was started for a result returns RESULT_OK, the host activity is finished.
 */
package com.cytetor.quavovo.more.action;

import android.app.Activity;
import android.content.Intent;

import com.cytetor.core.util.Value;
import com.cytetor.quavovo.evaluate.activity.EvaluateActivity;
import com.cytetor.quavovo.evaluate.activity.ForeignTeachersEvaluateActivity;
import com.ralberen.okface.entity.AttendClassEntity;

public class StudentAction extends MenuAction{

    /**
     * Request code that ties EvaluateActivity's result back to onActivityResult.
     */
    public static final int CODE_EVALUATE = 0x12c;

    AttendClassEntity data;

    public StudentAction(Activity context, AttendClassEntity _data) {
        super(context);
        data = _data;
    }

    /**
     * Runs only if the host passes its results here, since this class is not an Activity. Any
     * other request code or result code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_EVALUATE:
                    getActivity().finish();
                    break;
            }
        }
    }

    @Override
    public void onClick() {
        Intent _intent;
        AttendClassEntity _entity = data;
        // Only the EvaluateActivity branch asks for a result, so only that branch can lead to
        // finishing the host.
        if (Value.isTrue(_entity.getStudent_comment_status())) {
            _intent = new Intent(getContext(), ForeignTeachersEvaluateActivity.class);
            _intent.putExtra("data", _entity);
            getContext().startActivity(_intent);
        } else {
            _intent = new Intent(getContext(), EvaluateActivity.class);
            _intent.putExtra("data", _entity);
            getActivity().startActivityForResult(_intent, CODE_EVALUATE);
        }
    }

}
