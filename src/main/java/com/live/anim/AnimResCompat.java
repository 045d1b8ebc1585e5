/*
 * Static lookup tables for a rock-paper-scissors style animation, where the numbers 1 to 3 stand
 * for the three gestures. vsResultAnimRes turns a student number and a teacher number into an
 * outcome code, and vsAnimRes picks the matching face-off animation. The sex-based methods pick
 * character animations, and vsAnimResStudent combines sex with an outcome code. The outcome codes
 * that vsResultAnimRes returns are the same VS_ constants that vsAnimResStudent accepts.
 */
package com.live.anim;

import android.text.TextUtils;

import com.evdano.anim.R;

public class AnimResCompat {
    /**
     * Outcome codes are 0 for a draw, 20 when the student's number wins and 10 when the teacher's
     * number wins. vsResultAnimRes produces them and vsAnimResStudent consumes them.
     */
    public static final int VS_OK = 0;
    public static final int VS_STUDENT_OK = 20;
    public static final int VS_TEACHER_OK = 10;
    public static final long DISMISS_TIME=2500;

    /**
     * Only the values 1, 2 and 3 are recognised by the lookup methods below. Any other value falls
     * through to their defaults.
     */
    public static final int NUM_SHI_TOU = 1;
    public static final int NUM_JIAN_DAO = 2;
    public static final int NUM_BU = 3;

    /**
     * Any value other than "1" or "2", including null, gets the same animation as "1". The same
     * rule holds in teacherSexAnimRes.
     */
    public static final int studentSexAnimRes(String sex) {
        if (TextUtils.equals(sex, "1")) {
            return R.drawable.people_sm_animlist;
        } else if (TextUtils.equals(sex, "2")) {
            return R.drawable.people_sf_animlist;
        } else {
            return R.drawable.people_sm_animlist;
        }
    }

    public static final int teacherSexAnimRes(String sex) {
        if (TextUtils.equals(sex, "1")) {
            return R.drawable.people_tm_left_animlist;
        } else if (TextUtils.equals(sex, "2")) {
            return R.drawable.people_tf_left_animlist;
        } else {
            return R.drawable.people_tm_left_animlist;
        }
    }

    /**
     * Returns 0, which is not a drawable, when sex is neither "1" nor "2" or when vs is not one of
     * the three outcome codes. A 0 result therefore means no match.
     */
    public static final int vsAnimResStudent(String sex, int vs) {
        if (TextUtils.equals(sex, "1")) {
            if (vs == VS_OK) {
                return studentSexAnimRes(sex);
            } else if (vs == VS_STUDENT_OK) {
                return R.drawable.people_sm_win_animlist;
            } else if (vs == VS_TEACHER_OK) {
                return R.drawable.people_sm_lose_animlist;
            }
        } else if (TextUtils.equals(sex, "2")) {
            if (vs == VS_OK) {
                return R.drawable.people_sf_animlist;
            } else if (vs == VS_STUDENT_OK) {
                return R.drawable.people_sf_win_animlist;
            } else if (vs == VS_TEACHER_OK) {
                return R.drawable.people_sf_lose_animlist;
            }
        }
        return 0;
    }


    /**
     * Returns an outcome code rather than a resource id. For example, teacherNumber 1 with
     * myNumber 3 gives VS_STUDENT_OK (20), while teacherNumber 1 with myNumber 2 gives
     * VS_TEACHER_OK (10). Equal numbers and any number outside 1 to 3 both give 0, so a draw and
     * invalid input look the same.
     */
    public static int vsResultAnimRes(int myNumber, int teacherNumber) {
        int result = 0;
        if (teacherNumber == NUM_SHI_TOU && myNumber == NUM_SHI_TOU)
            result = 0;
        else if (teacherNumber == NUM_JIAN_DAO && myNumber == NUM_JIAN_DAO)
            result = 0;
        else if (teacherNumber == NUM_BU && myNumber == NUM_BU)
            result = 0;
        else if (teacherNumber == NUM_SHI_TOU && myNumber == NUM_BU)
            result = VS_STUDENT_OK;
        else if (teacherNumber == NUM_SHI_TOU && myNumber == NUM_JIAN_DAO)
            result = VS_TEACHER_OK;
        else if (teacherNumber == NUM_JIAN_DAO && myNumber == NUM_SHI_TOU)
            result = VS_STUDENT_OK;
        else if (teacherNumber == NUM_JIAN_DAO && myNumber == NUM_BU)
            result = VS_TEACHER_OK;
        else if (teacherNumber == NUM_BU && myNumber == NUM_SHI_TOU)
            result = VS_TEACHER_OK;
        else if (teacherNumber == NUM_BU && myNumber == NUM_JIAN_DAO)
            result = VS_STUDENT_OK;
        return result;
    }

    /**
     * 1.石头，2.剪刀,3.布
     */
    public static final int vsAnimRes(int myNumber, int teacherNumber) {
        // Starts from the 3-versus-3 animation, so out-of-range numbers produce that animation
        // instead of an error. Each branch tests teacherNumber first, even though myNumber is the
        // first parameter.
        int anim = R.drawable.papervspaper_animlist;
        if (teacherNumber == NUM_SHI_TOU && myNumber == NUM_SHI_TOU)
            anim = R.drawable.rock_vs_rock_animlist;
        else if (teacherNumber == NUM_JIAN_DAO && myNumber == NUM_JIAN_DAO)
            anim = R.drawable.scissor_vs_scissor_animlist;
        else if (teacherNumber == NUM_BU && myNumber == NUM_BU)
            anim = R.drawable.papervspaper_animlist;
        else if (teacherNumber == NUM_SHI_TOU && myNumber == NUM_BU)
            anim = R.drawable.rock_vs_paper_animlist;
        else if (teacherNumber == NUM_SHI_TOU && myNumber == NUM_JIAN_DAO)
            anim = R.drawable.rock_vs_scissor_animlist;
        else if (teacherNumber == NUM_JIAN_DAO && myNumber == NUM_SHI_TOU)
            anim = R.drawable.scissor_vs_rock_animlist;
        else if (teacherNumber == NUM_JIAN_DAO && myNumber == NUM_BU)
            anim = R.drawable.scissor_vs_paper_animlist;
        else if (teacherNumber == NUM_BU && myNumber == NUM_SHI_TOU)
            anim = R.drawable.paper_vs_rock_animlist;
        else if (teacherNumber == NUM_BU && myNumber == NUM_JIAN_DAO)
            anim = R.drawable.paper_vs_scissor_animlist;
        return anim;
    }
}
