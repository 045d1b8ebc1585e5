/*
 * A base for named tasks: each instance takes its concrete class's simple name, and subclasses
 * supply runTask.
 */
package com.ralberen.okface;

import android.content.Context;

public abstract class TaskFace {
    private String _name;

    public String getName(){
        return _name;
    }

    public TaskFace() {
        _name = this.getClass().getSimpleName();
    }

    public abstract void runTask(Context mContext);
}
