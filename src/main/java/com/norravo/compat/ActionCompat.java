/*
 * Turns a numeric shape type plus a start point, colour and stroke width into a doodle Action.
 * There are two factories: one takes a colour string, the other an already-resolved colour int.
 * They agree on types 0–2 and 5–7 but differ on 3 and 4. When the type is not in 0–7, both return
 * null, so callers must check the result.
 */
package com.norravo.compat;

import android.graphics.Color;

import com.ralberen.rts.doodle.action.Action;
import com.ralberen.rts.doodle.action.DrawTextAction;
import com.ralberen.rts.doodle.action.LaserPointAction;
import com.ralberen.rts.doodle.action.MyCircle;
import com.ralberen.rts.doodle.action.MyFillCircle;
import com.ralberen.rts.doodle.action.MyFillRect;
import com.ralberen.rts.doodle.action.MyLine;
import com.ralberen.rts.doodle.action.MyOval;
import com.ralberen.rts.doodle.action.MyPath;
import com.ralberen.rts.doodle.action.MyPoint;
import com.ralberen.rts.doodle.action.MyRect;

public class ActionCompat {
    //创建动作
    public static Action createAction2(int type, float x, float y, String color, Integer width) {
        // Stays null when no case matches, so for example type 9 returns null.
        Action _newAction = null;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. Because
        // this runs before the switch, a bad colour fails even when the type is unknown.
        int _newColor = Color.parseColor(color);
        switch (type) {
            case 0:
                MyPath _newPath = new MyPath(x, y, _newColor, width);
                _newAction = _newPath;
                break;
            case 1:
                MyRect _myRect = new MyRect(x, y, _newColor, width);
                _newAction = _myRect;
                break;
            case 2:
                MyOval _myOval = new MyOval(x, y, _newColor, width);
                _newAction = _myOval;
                break;
            // In this factory type 3 is a laser point, built from the coordinates alone, so colour
            // and width are ignored. In createAction type 3 is a point instead.
            case 3:
                LaserPointAction _laserPoint = new LaserPointAction(x, y);
                _newAction = _laserPoint;
                break;
            // Type 4 means text here but a circle in createAction, so the same code gives
            // different shapes depending on which factory the caller uses.
            case 4:
                DrawTextAction _drawTextAction = new DrawTextAction(x, y, _newColor, width);
                _newAction = _drawTextAction;
                break;
            case 5:
                MyFillRect _fillRect = new MyFillRect(x, y, _newColor, width);
                _newAction = _fillRect;
                break;
            case 6:
                MyFillCircle _fillCircle = new MyFillCircle(x, y, _newColor, width);
                _newAction = _fillCircle;
                break;
            case 7:
                MyLine _newLine = new MyLine(x, y, _newColor, width);
                _newAction = _newLine;
                break;
        }

        return _newAction;
    }

    //创建动作
    public static Action createAction(int type, float x, float y, Integer color, Integer width) {
        // No colour parsing happens here, because the colour is already an int such as 0xFFFF0000
        // for opaque red.
        Action _newAction = null;
        switch (type) {
            case 0:
                MyPath _newPath = new MyPath(x, y, color, width);
                _newAction = _newPath;
                break;
            case 1:
                MyRect _myRect = new MyRect(x, y, color, width);
                _newAction = _myRect;
                break;
            case 2:
                MyOval _myOval = new MyOval(x, y, color, width);
                _newAction = _myOval;
                break;
            case 3:
                MyPoint _myPoint = new MyPoint(x, y, color, width);
                _newAction = _myPoint;
                break;
            case 4:
                MyCircle _myCircle = new MyCircle(x, y, color, width);
                _newAction = _myCircle;
                break;
            case 5:
                MyFillRect _fillRect = new MyFillRect(x, y, color, width);
                _newAction = _fillRect;
                break;
            case 6:
                MyFillCircle _fillCircle = new MyFillCircle(x, y, color, width);
                _newAction = _fillCircle;
                break;
            case 7:
                MyLine _newLine = new MyLine(x, y, color, width);
                _newAction = _newLine;
                break;
        }

        return _newAction;
    }
}
