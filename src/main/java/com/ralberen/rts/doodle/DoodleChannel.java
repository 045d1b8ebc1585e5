/*
 * Plain public fields for one layer; the defaults are black and size 5 until changed.
 */
package com.ralberen.rts.doodle;

import android.graphics.Color;

import com.ralberen.rts.doodle.action.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * One drawing layer of the board: pen type, colour and size, the action being drawn and the finished ones.
 */
public class DoodleChannel {

    public int type;
    public int paintColor = Color.BLACK;
    public int paintSize = 5;
    public Action action;
    public List<Action> actions = new ArrayList<>();

    public void setColor(String color) {
        // Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException on
        // text it cannot parse.
        paintColor = Color.parseColor(color);
    }

    public void setType(int type) {
        this.type = type;
    }
}
