/*
 * Checks the shaped drawables and the seek bars that draw text on their thumb. Each is drawn onto
 * Recorder, a Canvas that logs circles and texts as strings instead of painting them. Assertions
 * then compare those strings: each circle's centre and radius, and each text with its x position.
 */
package au.com.jalvonex.androidcommonlibrary.uicomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** J32 (shaped drawables) and J33 (seek bars with text on the thumb). */
@RunWith(RobolectricTestRunner.class)
public class LibraryUiComponentTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Records the shapes and texts drawn on it. */
	static class Recorder extends Canvas {
		/**
		 * Entries look like "circle cx,cy,r" or "text@x".
		 */
		final List<String> ops = new ArrayList<>();

		Recorder() {
			// A real bitmap backs the canvas, so draw calls the overrides do not catch still have
			// a target.
			super(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawCircle(float cx, float cy, float r, Paint paint) {
			ops.add("circle " + cx + "," + cy + "," + r);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			ops.add(text + "@" + x);
		}
	}

	@Test
	public void shapedDrawables() {
		Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
		bitmap.setDensity(160);
		// Index 300 gives the circle shape whose drawing is asserted below.
		ShapedBitmapDrawable circle = new ShapedBitmapDrawable(bitmap, ShapedBitmapDrawable.Shape.parseIndex(300),
				4, 0, 2, 0, 0, 0xFF000000, null, true);
		// Expects 104, four more than the 100-pixel-wide bitmap.
		assertEquals(104, circle.getIntrinsicWidth());
		circle.setBounds(0, 0, 100, 60);
		Recorder canvas = new Recorder();
		circle.draw(canvas);
		// Two circles about the centre (50, 30) of the 100 by 60 bounds, with radius 24 and then
		// 25.
		assertEquals("[circle 50.0,30.0,24.0, circle 50.0,30.0,25.0]", canvas.ops.toString());

		ShapedTextDrawable text = new ShapedTextDrawable(app, "AB", 20, 0xFF0000FF, 1, ShapedTextDrawable.Shape.CIRCLE,
				0, 0, 0, 0, 0, 0, null, false);
		text.setBounds(0, 0, 80, 80);
		canvas.ops.clear();
		text.draw(canvas);
		assertEquals(20f, text.getTextSize(), 0);
		// The text's x is 40, half the 80-pixel width.
		assertTrue(canvas.ops.toString(), canvas.ops.get(0).startsWith("AB@40.0"));
		// Names are given in order, so index 100 shows as the second one, "Rounded".
		ShapedBitmapDrawable.Shape.setDisplayNameArray(new String[] {"Square", "Rounded", "Oval", "Circle"});
		assertEquals("Rounded", ShapedBitmapDrawable.Shape.parseIndex(100).toString());
	}

	@Test
	public void seekBarTextFollowsTheThumb() {
		TextThumbSeekBar bar = new TextThumbSeekBar(app);
		// Laid out 400 wide so the thumb has room to travel.
		bar.layout(0, 0, 400, 40);
		bar.setMax(100);
		bar.setTextPaint(new Paint());
		bar.setOverlayText("50%");
		Recorder canvas = new Recorder();
		bar.setProgress(0);
		bar.draw(canvas);
		bar.setProgress(100);
		bar.draw(canvas);
		assertEquals(2, canvas.ops.size());
		// substring(4) skips "50%@" and leaves the x position.
		float start = Float.parseFloat(canvas.ops.get(0).substring(4));
		float end = Float.parseFloat(canvas.ops.get(1).substring(4));
		// From progress 0 to 100 the text must move more than 300 of the bar's 400 pixels.
		assertTrue(canvas.ops.toString(), end - start > 300);

		Text2LinesThumbSeekBar two = new Text2LinesThumbSeekBar(app);
		two.layout(0, 0, 400, 40);
		two.setTextPaint(new Paint(), new Paint());
		two.setOverlayText("3", "km");
		canvas.ops.clear();
		two.draw(canvas);
		// The two-line bar makes two drawText calls, and the second one is "km".
		assertEquals(2, canvas.ops.size());
		assertTrue(canvas.ops.get(1).startsWith("km@"));
	}
}
