/*
 * String constants naming a result's extra data and its reason field, plus three reason values for
 * create, dismiss and quit outcomes.
 */
package com.chat.kit.team.model;

/**
 * 群解散，主动退群操作的区分枚举
 */
public interface TeamExtras {


    String RESULT_EXTRA_DATA = "RESULET_EXTRA_DATA";
    String RESULT_EXTRA_REASON = "RESULT_EXTRA_REASON";

    String RESULT_EXTRA_REASON_CREATE = "RESULT_EXTRA_REASON_CREATE";
    String RESULT_EXTRA_REASON_DISMISS = "RESULT_EXTRA_REASON_DISMISS";
    String RESULT_EXTRA_REASON_QUIT = "RESULT_EXTRA_REASON_QUIT";

}
