/*
 * Draws a line of outlined text centred in its bounds, surrounded by an optional border shaped as
 * a rectangle, rounded rectangle, oval or circle. The constructor scales margin, corner radius,
 * border and stroke widths by the display density. It also sets up a centred stroke-style text
 * paint and a border paint. onBoundsChange computes the text area, auto-fits the text size when
 * fontSize is 0, and works out the vertical centring offset and the border rectangle. It can also
 * put a vignette shader on the text paint. draw depends on those values, so bounds must be set
 * first.
 */
package au.com.jalvonex.androidcommonlibrary.uicomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import au.com.jalvonex.androidcommonlibrary.AndroidUtil;

public class ShapedTextDrawable extends Drawable {

    public static final String TAG = "ShapedTextDrawable";

    private final RectF mRect = new RectF();
    private final RectF mRectStroke = new RectF();
    private final Paint mPaint;
    private final Paint mPaintBorder;
    /**
     * Recomputed on every bounds change because it depends on the fitted text size.
     */
    private float mVerticalOffset;
    private final float mBorderSize, mCornerRadius, mMargin, mTextSize;
    private final Shape mShape;
    private final boolean mUseVignette;
    /**
     * Reference size used only to measure the text before scaling it to fit.
     */
    private static final int WILD_TEXT_SIZE = 300;
    private final String mText;

    public ShapedTextDrawable(Context context, String text, float fontSize, int fontColor, int fontStrokeWidth, Shape shape, int margin,
                              int cornerRadius, int borderSize, int borderDashLength1,
                              int borderDashLength2, int borderColor, Bitmap borderBitmap, boolean useVignette) {

        mText = text;
        mTextSize = fontSize;
        mShape = shape;
        // Uses the screen's densityDpi rather than a bitmap's, so borderSize 2 on a 480-dpi screen
        // becomes 6 pixels.
        float density = context.getResources().getDisplayMetrics().densityDpi;

        mMargin = margin * density / 160f;
        mCornerRadius = cornerRadius * density / 160f;
        mBorderSize = borderSize * density / 160f;

        AndroidUtil.logDebug(TAG, mMargin + ":" + mCornerRadius  + ":" + mBorderSize);


        mUseVignette = useVignette;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // STROKE style draws only glyph outlines, and CENTER alignment makes drawText's x the
        // middle of the text.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(fontStrokeWidth * density / 160f);
        mPaint.setColor(fontColor);
        mPaint.setTextSize(mTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);

        mPaintBorder = new Paint();
        mPaintBorder.setAntiAlias(true);
        mPaintBorder.setStrokeWidth(mBorderSize);
        if (borderDashLength1 > 0 && borderDashLength2 > 0) {
            mPaintBorder.setPathEffect(new DashPathEffect(new float[]{borderDashLength1,borderDashLength2}, 0 ));
        }
        mPaintBorder.setColor(borderColor);
        if (borderBitmap != null) {
            mPaintBorder.setShader(new BitmapShader(borderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        mPaintBorder.setStyle(Paint.Style.STROKE);
    }


    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);


        mRect.set(mMargin + mBorderSize, mMargin + mBorderSize, bounds.width() - mMargin - mBorderSize, bounds.height() - mMargin - mBorderSize);

        // Text width grows linearly with size, so measuring at 300 and scaling fits the width: an
        // mRect 200 wide and text 600 wide at size 300 give size 100.
        if (mTextSize == 0) {
            mPaint.setTextSize(WILD_TEXT_SIZE);
            mPaint.setTextSize(mRect.width()*WILD_TEXT_SIZE/mPaint.measureText(mText));
        }

        Rect textBounds = new Rect();
        mPaint.getTextBounds(mText, 0, mText.length(), textBounds);
        // Adding this to the centre's y puts the glyphs' visual middle on it: top -70 and bottom
        // 20 give 45 - 20 = 25, so the glyphs span centre-45 to centre+45.
        mVerticalOffset = ((float)textBounds.bottom - textBounds.top)/2f - textBounds.bottom;
        AndroidUtil.logDebug(TAG, "textBounds:"+textBounds.toString() + "|mVerticalOffset:" + mVerticalOffset);

        mRectStroke.set(mBorderSize / 2f + mMargin, mMargin + mBorderSize / 2f, bounds.width() - mMargin - mBorderSize / 2f, bounds.height() - mMargin - mBorderSize / 2f);
        AndroidUtil.logDebug(TAG, bounds.toString());
        AndroidUtil.logDebug(TAG, mRect.toString());
        AndroidUtil.logDebug(TAG, mRectStroke.toString());

        if (mUseVignette) {
            RadialGradient vignette =
                    new RadialGradient(mRect.centerX(), mRect.centerY() * 1.0f / 0.7f, 1.3f * mRect.centerX(), new int[]{
                            0, 0, 0x7F000000}, new float[]{0.0f, 0.7f, 1.0f},
                            Shader.TileMode.CLAMP);

            Matrix oval = new Matrix();
            oval.setScale(1.0f, 0.7f);
            vignette.setLocalMatrix(oval);

           // The gradient replaces the paint's colour, so the outlines take the vignette colours
           // instead of fontColor, using the same flattened-ellipse geometry as
           // ShapedBitmapDrawable.
           mPaint.setShader(vignette);
        }

    }

    @Override
    public void draw(Canvas canvas) {
        // The text is drawn the same for every shape; the shape only picks the border, and nothing
        // fills the area.
        switch (mShape) {
            case RECT:
                canvas.drawText(mText, mRect.centerX(), mRect.centerY() + mVerticalOffset, mPaint);
                if (mBorderSize > 0) {
                    canvas.drawRect(mRectStroke, mPaintBorder);
                }
                break;
            case ROUND_RECT:
                canvas.drawText(mText, mRect.centerX(), mRect.centerY() + mVerticalOffset, mPaint);
                if (mBorderSize > 0) {
                    canvas.drawRoundRect(mRectStroke, mCornerRadius + mBorderSize / 2f, mCornerRadius + mBorderSize / 2f, mPaintBorder);
                }
                break;
            case OVAL:
                canvas.drawText(mText, mRect.centerX(), mRect.centerY() + mVerticalOffset, mPaint);
                if (mBorderSize > 0) {
                    canvas.drawOval(mRectStroke, mPaintBorder);
                }
                break;
            case CIRCLE:
                canvas.drawText(mText, mRect.centerX(), mRect.centerY() + mVerticalOffset, mPaint);
                if (mBorderSize > 0) {
                    canvas.drawCircle(mRectStroke.centerX(), mRectStroke.centerY(), mRectStroke.width() > mRectStroke.height() ? mRectStroke.height() / 2f : mRectStroke.width() / 2f, mPaintBorder);
                }
                break;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * After a bounds change with fontSize 0, this returns the fitted size, not 0.
     */
    public float getTextSize() {
        return mPaint.getTextSize();
    }

    public enum Shape {
        RECT(0x32),//50
        ROUND_RECT(0x64),//100
        OVAL(0xC8),//200
        CIRCLE(0x12C);//300

        /**
         * Falls back to OVAL for any unknown index; toString needs setDisplayNameArray called
         * first, with names in declaration order.
         */
        public static Shape parseIndex(int index) {
            for (Shape shape : values()) {
                if (shape.getIndex() == index) {
                    return shape;
                }
            }
            return OVAL;
        }

        private static String[] displayNameArray;

        private int index;

        Shape(int ind) {
            index = ind;
        }

        public int getIndex() {
            return index;
        }

        public static void setDisplayNameArray(String[] displayNameArray) {
            Shape.displayNameArray = displayNameArray;
        }

        @Override
        public String toString() {
            return displayNameArray[ordinal()];
        }
    }
}
