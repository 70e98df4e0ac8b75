/*
 * Supplies the enter and exit animations used when one view replaces another, picked by a shared
 * integer type code. The private constructor builds one shared instance per slide, fade and scale
 * animation, and it runs when the class is first used. getInAnimation and getOutAnimation hand
 * back these shared instances, or a new 3D rotation from the nested factory.
 * getReversedAnimationType maps each code to the code for the opposite move. The rotation turns
 * about the screen centre, using display size from the application object, and pushes the view
 * back in depth.
 */
package au.com.jalvonex.androidcommonlibrary.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import au.com.jalvonex.androidcommonlibrary.framework.BaseApplication;

public class AnimationUtil {

	/**
	 * Both getters return the null noAnimation for NONE and for any unknown code, and
	 * getReversedAnimationType returns NONE for unknown codes.
	 */
	public static final int NONE = -1;

	public final static int TRACK_FORWARD = 0;
	public final static int TRACK_BACK = 1;

	public static final int PHASE_OUT = 0;
	public static final int PHASE_IN = 1;

	/**
	 * These values must match the case labels 0, 1 and 2 in Rotate3DAnimation.applyTransformation,
	 * which switches on the raw numbers.
	 */
	public static final int DIRECTION_HORIZONTAL = 0;
	public static final int DIRECTION_VERTICAL = 1;
	public static final int DIRECTION_BOTH = 2;

	/**
	 * Each type code selects a matching in/out pair from the two getters, so both switches must
	 * handle any new code.
	 */
	public static final int SLIDE_LEFT = 0;
	public static final int SLIDE_RIGHT = 1;
	public static final int SLIDE_UP = 2;
	public static final int SLIDE_DOWN = 3;
	public static final int ROTATE3D_HORIZONTAL_FORWARD = 4;
	public static final int ROTATE3D_HORIZONTAL_BACK = 5;
	public static final int ROTATE3D_VERTICAL_FORWARD = 6;
	public static final int ROTATE3D_VERTICAL_BACK = 7;
	public static final int FADE_SEQUENCE = 8;
	public static final int FADE_CROSS = 9;
	public static final int SCALE_IN = 10;
	public static final int SCALE_OUT = 11;

	private static Animation noAnimation;

	/**
	 * Milliseconds. It is also the start offset of the sequenced fade-in and the rotate-in, so the
	 * in phase begins just as the out phase ends.
	 */
	private static final int DURATION = 200;

	private static Animation slideLeftIn;
	private static Animation slideLeftOut;
	private static Animation slideRightIn;
	private static Animation slideRightOut;
	private static Animation slideUpIn;
	private static Animation slideUpOut;
	private static Animation slideDownIn;
	private static Animation slideDownOut;

	private static Animation fadeIn;
	private static Animation fadeOut;

	private static Animation scaleIn;
	private static Animation scaleOut;

	/**
	 * Read once at class initialisation, so BaseApplication.mInstance must be set before this
	 * class is first touched, or the rotation factory will have no resources.
	 */
	public static final BaseApplication mApplication = BaseApplication.mInstance;
	public final String TAG = this.getClass().getName();
	/**
	 * Calling any static getter initialises the class, which runs this constructor and fills the
	 * shared animation fields first.
	 */
	public static final AnimationUtil INSTANCE = new AnimationUtil();

	private AnimationUtil() {
		noAnimation = null;

		// to left
		slideLeftIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		// Offsets are fractions of the parent width: slideLeftIn enters from one parent width to
		// the right (1.0 to 0), while this one leaves to the left (0 to -1.0).
		slideLeftOut = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

		// to right
		slideRightIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		slideRightOut = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

		// to up
		slideUpIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		// Vertical pair: the incoming view rises from one parent height below, and the outgoing
		// view exits one parent height upward.
		slideUpOut = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);

		// to down
		slideDownIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		slideDownOut = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);

		// cross fade
		fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeOut = new AlphaAnimation(1.0f, 0.0f);

		// scale
		scaleIn = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
		// Both scales pivot on the parent's centre (0.5, 0.5) and run between zero size and full
		// size.
		scaleOut = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);

		slideLeftIn.setDuration(DURATION);
		slideLeftOut.setDuration(DURATION);
		slideRightIn.setDuration(DURATION);
		slideRightOut.setDuration(DURATION);
		slideUpIn.setDuration(DURATION);
		slideUpOut.setDuration(DURATION);
		slideDownIn.setDuration(DURATION);
		slideDownOut.setDuration(DURATION);
		fadeIn.setDuration(DURATION);
		fadeOut.setDuration(DURATION);
		scaleIn.setDuration(DURATION);
		scaleOut.setDuration(DURATION);
	}

	public static Animation getInAnimation(int animationType) {
		switch (animationType) {
		case SLIDE_LEFT:
			return slideLeftIn;
		case SLIDE_RIGHT:
			return slideRightIn;
		case SLIDE_UP:
			return slideUpIn;
		case SLIDE_DOWN:
			return slideDownIn;
		// fadeIn is one shared instance, so each fade case must set its offset on every call. The
		// sequence case delays it by DURATION so it starts after fadeOut ends.
		case FADE_SEQUENCE:
			fadeIn.setStartOffset(DURATION);
			return fadeIn;
		// An offset of zero makes the fade-in overlap the fade-out.
		case FADE_CROSS:
			fadeIn.setStartOffset(0);
			return fadeIn;
		case ROTATE3D_HORIZONTAL_FORWARD:
			return Rotate3DAnimationFactory.getRotate3DAnimation(DIRECTION_HORIZONTAL, TRACK_FORWARD, PHASE_IN);
		case ROTATE3D_HORIZONTAL_BACK:
			return Rotate3DAnimationFactory.getRotate3DAnimation(DIRECTION_HORIZONTAL, TRACK_BACK, PHASE_IN);
		case ROTATE3D_VERTICAL_FORWARD:
			return Rotate3DAnimationFactory.getRotate3DAnimation(DIRECTION_VERTICAL, TRACK_FORWARD, PHASE_IN);
		case ROTATE3D_VERTICAL_BACK:
			return Rotate3DAnimationFactory.getRotate3DAnimation(DIRECTION_VERTICAL, TRACK_BACK, PHASE_IN);
		case SCALE_IN:
			return scaleIn;
		// For SCALE_OUT the incoming view fades in with no delay while getOutAnimation shrinks the
		// outgoing one.
		case SCALE_OUT:
			fadeIn.setStartOffset(0);
			return fadeIn;
		case NONE:
		default:
			return noAnimation;
		}
	}

	/**
	 * The new duration is set on the shared instance, so later calls without a duration also get
	 * it.
	 */
	public static Animation getInAnimation(int animationType, int duration) {
		Animation anim = getInAnimation(animationType);
		anim.setDuration(duration);
		return anim;
	}

	public static Animation getOutAnimation(int animationType) {
		switch (animationType) {
		case SLIDE_LEFT:
			return slideLeftOut;
		case SLIDE_RIGHT:
			return slideRightOut;
		case SLIDE_UP:
			return slideUpOut;
		case SLIDE_DOWN:
			return slideDownOut;
		case FADE_SEQUENCE:
		case FADE_CROSS:
			return fadeOut;
		case ROTATE3D_HORIZONTAL_FORWARD:
			return Rotate3DAnimationFactory.getRotate3DAnimation(DIRECTION_HORIZONTAL, TRACK_FORWARD, PHASE_OUT);
		case ROTATE3D_HORIZONTAL_BACK:
			return Rotate3DAnimationFactory.getRotate3DAnimation(DIRECTION_HORIZONTAL, TRACK_BACK, PHASE_OUT);
		case ROTATE3D_VERTICAL_FORWARD:
			return Rotate3DAnimationFactory.getRotate3DAnimation(DIRECTION_VERTICAL, TRACK_FORWARD, PHASE_OUT);
		case ROTATE3D_VERTICAL_BACK:
			return Rotate3DAnimationFactory.getRotate3DAnimation(DIRECTION_VERTICAL, TRACK_BACK, PHASE_OUT);
		// For SCALE_IN the outgoing view fades out while the incoming one grows from the centre.
		case SCALE_IN:
			return fadeOut;
		case SCALE_OUT:
			return scaleOut;
		case NONE:
		default:
			return noAnimation;
		}
	}

	public static Animation getOutAnimation(int animationType, int duration) {
		Animation anim = getOutAnimation(animationType);
		anim.setDuration(duration);
		return anim;
	}

	/**
	 * Forward and back swap, as do left and right, up and down, and scale in and out. The two fade
	 * types map to themselves.
	 */
	public static int getReversedAnimationType(int animationType) {
		switch (animationType) {
		case NONE:
			return NONE;

		case SLIDE_RIGHT:
			return SLIDE_LEFT;
		case SLIDE_LEFT:
			return SLIDE_RIGHT;

		case SLIDE_UP:
			return SLIDE_DOWN;
		case SLIDE_DOWN:
			return SLIDE_UP;

		case ROTATE3D_HORIZONTAL_FORWARD:
			return ROTATE3D_HORIZONTAL_BACK;
		case ROTATE3D_HORIZONTAL_BACK:
			return ROTATE3D_HORIZONTAL_FORWARD;

		case ROTATE3D_VERTICAL_FORWARD:
			return ROTATE3D_VERTICAL_BACK;
		case ROTATE3D_VERTICAL_BACK:
			return ROTATE3D_VERTICAL_FORWARD;

		case FADE_SEQUENCE:
			return FADE_SEQUENCE;

		case FADE_CROSS:
			return FADE_CROSS;

		case SCALE_IN:
			return SCALE_OUT;

		case SCALE_OUT:
			return SCALE_IN;

		default:
			return NONE;
		}
	}

	static class Rotate3DAnimationFactory {

		public static Rotate3DAnimation getRotate3DAnimation(int direction, int track, int phase) {
			// Sizes come from the whole display, not the animated view, so the pivot is the screen
			// centre.
			final int width = mApplication.getResources().getDisplayMetrics().widthPixels;
			final int height = mApplication.getResources().getDisplayMetrics().heightPixels;
			float centerX = width / 2;
			float centerY = height / 2;
			// Depth is half the side that the turn sweeps across. On a screen 1080 pixels wide, a
			// horizontal turn uses centerX 540 and depthZ 540.
			float depthZ = direction == DIRECTION_HORIZONTAL ? width / 2 : height / 2;
			float fromDegrees = 0.0f;
			float toDegrees = 0.0f;

			// The out phase turns the view edge-on (0 to 90, or 360 to 270 going back). The in
			// phase turns in from the opposite edge (270 to 360 forward, 90 to 0 back), so the two
			// halves join into one full turn.
			if (track == TRACK_FORWARD && phase == PHASE_OUT) {
				fromDegrees = 0;
				toDegrees = 90;
			} else if (track == TRACK_FORWARD && phase == PHASE_IN) {
				fromDegrees = 270;
				toDegrees = 360;
			} else if (track == TRACK_BACK && phase == PHASE_OUT) {
				fromDegrees = 360;
				toDegrees = 270;
			} else {
				fromDegrees = 90;
				toDegrees = 0;
			}

			// reverse is passed to the animation's depth step: the out phase pushes the view away,
			// and the in phase brings it forward.
			boolean reverse = phase == PHASE_OUT ? true : false;

			Rotate3DAnimation rotate3DAnimation = new Rotate3DAnimation(fromDegrees, toDegrees, centerX, centerY, depthZ, reverse, direction);

			// The out phase speeds up toward edge-on. The in phase waits DURATION for the out
			// phase to finish, then slows as it settles.
			if (phase == PHASE_OUT) {
				rotate3DAnimation.setFillAfter(true);
				rotate3DAnimation.setInterpolator(new AccelerateInterpolator());
				rotate3DAnimation.setDuration(DURATION);
			} else {
				rotate3DAnimation.setFillAfter(true);
				rotate3DAnimation.setInterpolator(new DecelerateInterpolator());
				rotate3DAnimation.setStartOffset(DURATION);
				rotate3DAnimation.setDuration(DURATION);
			}

			return rotate3DAnimation;
		}
	}

	static class Rotate3DAnimation extends Animation {
		private final float mFromDegrees;
		private final float mToDegrees;
		private final float mCenterX;
		private final float mCenterY;
		private final float mDepthZ;
		private final boolean mReverse;
		private final int mDirection;
		private Camera mCamera;

		public Rotate3DAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse, int direction) {
			mFromDegrees = fromDegrees;
			mToDegrees = toDegrees;
			mCenterX = centerX;
			mCenterY = centerY;
			mDepthZ = depthZ;
			mReverse = reverse;
			mDirection = direction;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// The Camera is made here rather than in the constructor, so the framework must call
			// initialize before applyTransformation.
			mCamera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Linear angle at this point in the animation. For the forward in phase at
			// interpolatedTime 0.5: 270 + (360 - 270) * 0.5 = 315 degrees.
			final float degree = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
			final float centerX = mCenterX;
			final float centerY = mCenterY;
			final Camera camera = mCamera;
			final Matrix matrix = t.getMatrix();

			// save and restore keep each frame's translate and rotate from piling onto the next
			// frame.
			camera.save();
			// Out phase: depth grows from 0 to mDepthZ. In phase: depth shrinks from mDepthZ to 0.
			if (mReverse) {
				camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
			} else {
				camera.translate(0.0f, 0.0f, mDepthZ * (1 - interpolatedTime));
			}

			switch (mDirection) {
			case 0:
				camera.rotateY(degree);
				break;
			case 1:
				camera.rotateX(degree);
				break;
			case 2:
				camera.rotateX(degree);
				camera.rotateY(degree);
				break;
			}
			camera.getMatrix(matrix);
			camera.restore();

			// Shifting the pivot to the origin first and back afterwards makes the rotation turn
			// about (centerX, centerY) rather than the top-left corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}

}
