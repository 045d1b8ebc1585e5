/*
 * Action that draws wrapped text anchored at its start point and keeps a TextPaint in step with
 * the color and text size. onStart draws at once, and onMove ignores movement, so the text stays
 * where it was created.
 */
package com.ralberen.rts.doodle.action;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class DrawTextAction extends Action {

    private String text = "";
    private float textSize = 12f;
    TextPaint textPaint = new TextPaint();


    /**
     * The size argument reaches only the base class; the text size comes from textSize, which
     * defaults to 12.
     */
    public DrawTextAction(Float x, Float y, Integer color, Integer size) {
        super(x, y, color, size);
        textPaint.setColor(color);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
    }

    @Override
    public void onStart(Canvas canvas) {
        super.onStart(canvas);
        onDraw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(canvas != null && canvas != null){
            // The wrap width is the canvas width minus startX, so text starting at x 100 on a
            // canvas 1080 wide wraps at 980 pixels.
            int _textWidth = (int) (canvas.getWidth() - startX);
            StaticLayout layout = new StaticLayout(
                text, textPaint,
                _textWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            //draw
            canvas.save();
            // Translating moves the layout's origin to the start point; save and restore keep that
            // shift from affecting later drawing.
            canvas.translate(startX, startY);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void onMove(float mx, float my) {

    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
    }
}
