/*
 * Reuses the cancelled-lesson adapter unchanged, passing the context and the lesson list straight
 * to it, with no behaviour of its own.
 */
package com.cytetor.quavovo.home.adapter;

import android.content.Context;

import com.ralberen.okface.entity.AttendClassEntity;

import java.util.List;

/**
 * Rows of the cancelled lessons that are made up: the same row as a cancelled lesson.
 */
public class SupplementaryCourseAdapter extends CancelCurrlculumAdapter {

    public SupplementaryCourseAdapter(Context context, List<AttendClassEntity> objects) {
        super(context, objects);
    }
}
