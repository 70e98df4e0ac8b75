/*
 * Draws two lines of caller-supplied text that follow the seek bar's thumb. The paint and text
 * setters request a redraw, while the width and offset setters only take effect at the next draw.
 * onDraw runs the normal seek bar drawing, then places both lines over the thumb's position.
 */
package au.com.jalvonex.androidcommonlibrary.uicomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class Text2LinesThumbSeekBar extends SeekBar {
    private static final String TAG = "Text2LinesThumbSeekBar";
    protected Paint textPaint;
    protected String overlayText;
    protected int thumbWidth = 0;
    protected int thumbHeight = 0;
    protected int textOffsetX = 0;
    protected int textOffsetY = 0;

    protected Paint textPaint2;
    protected String overlayText2;
    protected int textOffsetX2 = 0;
    protected int textOffsetY2 = 0;
    public Text2LinesThumbSeekBar(Context context) {
        super(context);
        // Defaults the thumb width to twice the thumb offset, which setThumbWidth can override.
        thumbWidth = getThumbOffset() * 2;
    }


    public Text2LinesThumbSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = getThumbOffset() * 2;
    }

    public Text2LinesThumbSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbWidth = getThumbOffset() * 2;

    }

    public void setTextPaint(Paint textPaint, Paint textPaint2) {
        this.textPaint = textPaint;
        this.textPaint2 = textPaint2;

        invalidate();
    }

    public void setOverlayText(String overlayText, String overlayText2) {
        this.overlayText = overlayText;
        this.overlayText2 = overlayText2;
        invalidate();
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    public void setTextOffsetX(int textOffsetX, int textOffsetX2) {
        this.textOffsetX = textOffsetX;
        this.textOffsetX2 = textOffsetX2;
    }

    public void setTextOffsetY(int textOffsetY, int textOffsetY2) {
        this.textOffsetY = textOffsetY;
        this.textOffsetY2 = textOffsetY2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both paints and both non-empty texts are required; if any is missing, no text is drawn
        // at all.
        if (textPaint == null || overlayText == null || overlayText.isEmpty() || textPaint2 == null || overlayText2 == null || overlayText2.isEmpty()) {
            return;
        }
        canvas.save();
        int max = getMax();
        float progressRatio = 0;
        // A max of 0 or less leaves the ratio at 0, keeping the text at the left end.
        if (max > 0) {
            progressRatio = (float)getProgress()/max;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();

        // With width 400, progress 50 of 100, thumbWidth 40 and offset 20, the thumb travel is 400
        // - 40 + 40 and startLeft is 200.
        int startLeft = (int)(progressRatio * (width - thumbWidth + getThumbOffset() * 2));


        int textWidth = (int) textPaint.measureText(overlayText);
        int textWidth2 = (int) textPaint2.measureText(overlayText2);

        // Centres each line over the thumb width, treating the drawing x as the text's left edge.
        int startTextLeft = startLeft+ (thumbWidth - textWidth)/2;
        int startTextLeft2 = startLeft + (thumbWidth - textWidth2)/2;

        startTextLeft += textOffsetX;
        int startTextTop = getHeight() / 2 + textOffsetY;

        startTextLeft2 += textOffsetX2;
        // The first line's baseline is the view's mid-height and the second's is its top edge,
        // each shifted by its own Y offset.
        int startTextTop2 = 0 + textOffsetY2;
        canvas.drawText(overlayText, startTextLeft, startTextTop, textPaint);
        canvas.drawText(overlayText2, startTextLeft2, startTextTop2, textPaint2);
        canvas.restore();
    }
}
