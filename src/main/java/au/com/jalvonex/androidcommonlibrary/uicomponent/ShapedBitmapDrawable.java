/*
 * Draws a bitmap filled into a rectangle, rounded rectangle, oval or circle, with an optional
 * stroked border and an optional vignette over the image. The constructor turns margin, corner
 * radius and border size into pixels and prepares a bitmap-shader fill paint and a border paint.
 * onBoundsChange derives the fill and stroke rectangles and, when the vignette is on, replaces the
 * fill shader. draw then uses those rectangles for the chosen Shape, so bounds must be set before
 * drawing.
 */
package au.com.jalvonex.androidcommonlibrary.uicomponent;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ComposeShader;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import au.com.jalvonex.androidcommonlibrary.AndroidUtil;

public class ShapedBitmapDrawable extends Drawable {

    public static final String TAG = "ShapedBitmapDrawable";

    private final RectF mRect = new RectF();
    private final RectF mRectStroke = new RectF();
    private final BitmapShader mBitmapShader;
    private final Paint mPaint;
    private final Paint mPaintBorder;
    private final float mWidth, mHeight, mBorderSize, mCornerRadius, mMargin;
    private final Shape mShape;
    private final boolean mUseVignette;

    public ShapedBitmapDrawable(Bitmap bitmap, Shape shape, int margin, int cornerRadius, int borderSize, int borderDashLength1,
                                int borderDashLength2, int borderColor, Bitmap borderBitmap, boolean useVignette) {
        mShape = shape;
        // Scaled by the bitmap's own density over 160: margin 4 on a 320-density bitmap becomes 8
        // pixels.
        mMargin = (float) margin * bitmap.getDensity() / 160f;
        mCornerRadius = (float) cornerRadius * bitmap.getDensity() / 160f;
        mBorderSize = (float) borderSize * bitmap.getDensity() / 160f;

        AndroidUtil.logDebug(TAG, mMargin + ":" + mCornerRadius  + ":" + mBorderSize);


        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        mUseVignette = useVignette;


        // MIRROR tiling fills any area larger than the bitmap with mirrored copies of it.
        mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
        Matrix m = new Matrix();
        mBitmapShader.getLocalMatrix(m);
        // Moves the image's top-left corner to mRect's top-left, inside the margin and border,
        // instead of the drawable's origin.
        m.setTranslate(mMargin + mBorderSize, mMargin + mBorderSize);
        mBitmapShader.setLocalMatrix(m);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setShader(mBitmapShader);
        mPaint.setStyle(Paint.Style.FILL);

        mPaintBorder = new Paint();
        mPaintBorder.setAntiAlias(true);
        mPaintBorder.setStrokeWidth(mBorderSize);
        if (borderDashLength1 > 0 && borderDashLength2 > 0) {
            mPaintBorder.setPathEffect(new DashPathEffect(new float[]{borderDashLength1,borderDashLength2}, 0 ));
        }
        mPaintBorder.setColor(borderColor);
        // When a border bitmap is given, its tiled shader colours the stroke instead of
        // borderColor.
        if (borderBitmap != null) {
            mPaintBorder.setShader(new BitmapShader(borderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        mPaintBorder.setStyle(Paint.Style.STROKE);

    }

    @Override
    public int getIntrinsicWidth() {
        // Counts the border on both sides but not the margin: a 100-pixel bitmap with a 6-pixel
        // border reports 112.
        return (int) (mWidth+mBorderSize*2);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (mHeight+mBorderSize*2);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Rectangles start at 0,0 and use only the bounds size. The stroke rectangle is inset by
        // half the border because a stroke is centred on its path: with 100x100 bounds, margin 4
        // and border 6, mRect spans 10..90 and mRectStroke 7..93, so the stroke covers 4..10 and
        // meets the fill edge.
        mRect.set(mMargin + mBorderSize, mMargin + mBorderSize, bounds.width() - mMargin- mBorderSize, bounds.height()-  mMargin - mBorderSize );
        mRectStroke.set(mBorderSize / 2f + mMargin, mMargin + mBorderSize / 2f, bounds.width() - mMargin - mBorderSize / 2f, bounds.height() - mMargin - mBorderSize / 2f);
        AndroidUtil.logDebug(TAG, bounds.toString());
        AndroidUtil.logDebug(TAG, mRect.toString());
        AndroidUtil.logDebug(TAG, mRectStroke.toString());
        if (mUseVignette) {
            // The centre's y is divided by 0.7 and the local matrix scales y by 0.7, so the centre
            // returns to mRect's centre and the circle flattens into an ellipse. The two equal
            // first colours keep the inner 70% of the radius uniform.
            RadialGradient vignette =
                    new RadialGradient(mRect.centerX(), mRect.centerY() * 1.0f / 0.7f, 1.3f * mRect.centerX(), new int[]{
                            0, 0, 0x7F000000}, new float[]{0.0f, 0.7f, 1.0f},
                            Shader.TileMode.CLAMP);

            Matrix oval = new Matrix();
            oval.setScale(1.0f, 0.7f);
            vignette.setLocalMatrix(oval);

            // The vignette is composed over the untouched mBitmapShader, so each bounds change
            // rebuilds it from the plain image.
            mPaint.setShader(new ComposeShader(mBitmapShader, vignette,
                    PorterDuff.Mode.SRC_OVER));
        }

    }

    @Override
    public void draw(Canvas canvas) {
        switch (mShape) {
            case RECT:
                canvas.drawRect(mRect, mPaint);
                if (mBorderSize > 0) {
                    canvas.drawRect(mRectStroke, mPaintBorder);
                }
                break;
            case ROUND_RECT:
                // The border radius adds half the border so its centre line stays concentric with
                // the fill corners: radius 8 with border 6 gives 11.
                canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
                if (mBorderSize > 0) {
                    canvas.drawRoundRect(mRectStroke, mCornerRadius + mBorderSize / 2f, mCornerRadius + mBorderSize / 2f, mPaintBorder);
                }
                break;
            case OVAL:
                canvas.drawOval(mRect, mPaint);
                if (mBorderSize > 0) {
                    canvas.drawOval(mRectStroke, mPaintBorder);
                }
                break;
            case CIRCLE:
                // Circles take half the shorter side, so non-square bounds give a centred
                // inscribed circle.
                canvas.drawCircle(mRect.centerX(), mRect.centerY(), mRect.width() > mRect.height() ? mRect.height() / 2f : mRect.width() / 2f, mPaint);
                if (mBorderSize > 0) {
                    canvas.drawCircle(mRectStroke.centerX(), mRectStroke.centerY(), mRectStroke.width() > mRectStroke.height() ? mRectStroke.height() / 2f : mRectStroke.width() / 2f, mPaintBorder);
                }
                break;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter change only the fill paint, not the border.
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


    public enum Shape {
        RECT(0x32),//50
        ROUND_RECT(0x64),//100
        OVAL(0xC8),//200
        CIRCLE(0x12C);//300

        /**
         * Matches the index values, not ordinals, and falls back to OVAL: parseIndex(100) gives
         * ROUND_RECT, while parseIndex(7) gives OVAL.
         */
        public static Shape parseIndex(int index) {
            for (Shape shape : values()) {
                if (shape.getIndex() == index) {
                    return shape;
                }
            }
            return OVAL;
        }

        /**
         * Static and read by ordinal, so it must list names in declaration order and be set before
         * toString runs.
         */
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
