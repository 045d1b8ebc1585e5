/*
 * Debug overlay action that, when its debug flag is on, writes the local and remote base sizes as
 * red text near the canvas's top-left corner. The flag starts false and no member of this class
 * sets it.
 */
package com.ralberen.rts.doodle.action;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.evdano.im.packet.entity.GetSize;

public class InfoAction extends Action {
    private boolean debug = false;
    private GetSize mySize;
    private GetSize remoteSize;
    Paint paint = new Paint();

    public InfoAction() {
        // The transparent color and size 3 go to the base class; the paint is red and takes its
        // stroke width from size after super has set it.
        super(0,0, Color.TRANSPARENT, 3);
        mySize = new GetSize();
        remoteSize = new GetSize();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setTextSize(50);
        paint.setStrokeWidth(size);
    }

    public void updateSize(GetSize _mySize, GetSize _remoteSize) {
        // Either argument may be null; onDraw then skips that line of text.
        this.mySize = _mySize;
        this.remoteSize = _remoteSize;
    }

    @Override
    public void onMove(float mx, float my) {

    }

    @Override
    public void onDraw(Canvas canvas) {
        //debug info
        if (debug) {
            if (mySize != null) {
                String str = "MySize: " + mySize.getBasewidth() + " x " + mySize.getBaseheight();
                // Baselines at y 50 and 120 leave room for the 50-pixel text, so the two lines do
                // not overlap.
                canvas.drawText(str, 10, 50, paint);
            }
            if (remoteSize != null) {
                String str = "RemoteSize: " + remoteSize.getBasewidth() + " x " + remoteSize.getBaseheight();
                canvas.drawText(str, 10, 120, paint);
            }
        }
    }
}
