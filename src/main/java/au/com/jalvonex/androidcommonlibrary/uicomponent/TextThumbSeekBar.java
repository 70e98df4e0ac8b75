/*
 * Draws one line of caller-supplied text over the seek bar's thumb, moving with progress. Setting
 * the paint or text requests a redraw, while the width and offset setters take effect at the next
 * draw.
 */
package au.com.jalvonex.androidcommonlibrary.uicomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class TextThumbSeekBar extends SeekBar {
    private static final String TAG = "TextThumbSeekBar";
    protected Paint textPaint;
    protected String overlayText;
    protected int thumbWidth = 0;
    protected int thumbHeight = 0;
    protected int textOffsetX = 0;
    protected int textOffsetY = 0;

    public TextThumbSeekBar(Context context) {
        super(context);
        // Default thumb width is twice the thumb offset, which setThumbWidth can override.
        thumbWidth = getThumbOffset() * 2;
    }


    public TextThumbSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = getThumbOffset() * 2;
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbWidth = getThumbOffset() * 2;

    }

    public void setTextPaint(Paint textPaint) {
        this.textPaint = textPaint;

        invalidate();
    }

    public void setOverlayText(String overlayText) {
        this.overlayText = overlayText;
        invalidate();
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    public void setTextOffsetX(int textOffsetX) {
        this.textOffsetX = textOffsetX;
    }

    public void setTextOffsetY(int textOffsetY) {
        this.textOffsetY = textOffsetY;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a paint or a non-empty text, nothing is drawn over the bar.
        if (textPaint == null || overlayText == null || overlayText.isEmpty()) {
            return;
        }
        canvas.save();
        int max = getMax();
        float progressRatio = 0;
        if (max > 0) {
            progressRatio = (float)getProgress()/max;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();

        // The ratio (0 when max is 0 or less) scales the thumb travel: width 300, progress 25 of
        // 100, thumbWidth 40 and offset 20 give 0.25 * 300 = 75.
        int startLeft = (int)(progressRatio * (width - thumbWidth + getThumbOffset() * 2));


        int textWidth = (int) textPaint.measureText(overlayText);
        // Centres the text over the thumb, treating x as its left edge: text 30 wide over a
        // 40-wide thumb starts 5 pixels in.
        int startTextLeft = startLeft+ (thumbWidth - textWidth)/2;

        startTextLeft += textOffsetX;
        // The baseline sits at the view's vertical middle, shifted by textOffsetY.
        int startTextTop = getHeight() / 2 + textOffsetY;
        canvas.drawText(overlayText, startTextLeft, startTextTop, textPaint);
        canvas.restore();
    }
}
