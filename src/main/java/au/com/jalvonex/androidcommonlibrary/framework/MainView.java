/*
 * Hosts an activity's screen in a navigation drawer layout. The main constructor inflates the main
 * layout into this view and wires an action bar drawer toggle that sets the title and rebuilds the
 * options menu on each open or close. It then finds two panes, the content and the drawer, each
 * with a background container and a flipper. showContentView and showDrawerView animate a BaseView
 * into the matching flipper and then drop the old child, so each flipper keeps one child. The old
 * view gets onGone and the new one gets onDisplay.
 */
package au.com.jalvonex.androidcommonlibrary.framework;

import android.content.Context;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import au.com.jalvonex.androidcommonlibrary.R;
import au.com.jalvonex.androidcommonlibrary.animation.AnimationUtil;

public class MainView extends DrawerLayout {
	private static final String TAG = "MainView";

	// root activity
	private BaseActivity mContext;

	/**
	 * Links the drawer's slide events to the action bar home button; the same instance is handed
	 * to the activity through setDrawerToggle.
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Title set when the drawer closes; mDrawerTitle is set when it opens, and both start as the
	 * activity's title.
	 */
	private CharSequence mTitle;
	private CharSequence mDrawerTitle;
	/**
	 * The DrawerLayout found by id inside the inflated layout; every drawer call goes to it, not
	 * to this view.
	 */
	private DrawerLayout mDrawerLayout;

	private RelativeLayout content;
	private LinearLayout contentBackground;
	private ViewFlipper contentFlipper;

	private RelativeLayout drawer;
	private LinearLayout drawerBackground;
	private ViewFlipper drawerFlipper;

	/**
	 * False until the first view is shown in the content flipper; after that each switch to a
	 * different view removes the old child at index 0.
	 */
	private boolean mIsViewInContentFlipper;
	private boolean mIsViewInDrawerFlipper;

	// =========================================================
	// constructor
	// =========================================================
	public MainView(BaseActivity context, String alphabet) {
		// Only this constructor fills in the fields, so the drawer and flipper methods need an
		// instance built through it.
		super(context);
		mContext = context;

		LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this view as parent, the inflated children become its own, so the findViewById
		// calls below search them.
		factory.inflate(R.layout.main, this);

		// Shows the home button that the toggle uses as its drawer icon.
		mContext.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mContext.getSupportActionBar().setHomeButtonEnabled(true);

		mDrawerTitle = mContext.getTitle();
		mTitle = mDrawerTitle;

		mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(mContext, mDrawerLayout,
				R.drawable.ic_navigation_drawer, //nav menu toggle icon
				R.string.open_drawer, // nav drawer open - description for accessibility
				R.string.close_drawer) { // nav drawer close - description for accessibility
			public void onDrawerClosed(View view) {
				mContext.getSupportActionBar().setTitle(mTitle);
				mContext.supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}

			public void onDrawerOpened(View drawerView) {
				mContext.getSupportActionBar().setTitle(mDrawerTitle);
				mContext.supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}
		};
		// Registers the toggle so its overridden onDrawerClosed and onDrawerOpened run.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mContext.setDrawerToggle(mDrawerToggle);

		// main content
		content = (RelativeLayout)findViewById(R.id.content);
		contentBackground = (LinearLayout)findViewById(R.id.contentBackground);
		contentFlipper = (ViewFlipper)findViewById(R.id.contentFlipper);
		mIsViewInContentFlipper = false;

		// drawer
		drawer = (RelativeLayout)findViewById(R.id.drawer);
		drawerBackground = (LinearLayout)findViewById(R.id.drawerBackground);
		drawerFlipper = (ViewFlipper)findViewById(R.id.drawerFlipper);
		mIsViewInDrawerFlipper = false;
	}

	public MainView(Context context) {
		super(context);
	}

	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// =========================================================
	// public methods
	// =========================================================
	public boolean isDrawerVisible() {
		// DrawerLayout counts a drawer that is only partly slid out as visible.
		return mDrawerLayout.isDrawerVisible(drawer);
	}

	public void openDrawer() {
		mDrawerLayout.openDrawer(drawer);
	}

	public void closeDrawer() {
		mDrawerLayout.closeDrawer(drawer);
	}

	public void toggleDrawer() {
		// A drawer that is halfway open counts as visible, so it is closed rather than opened.
		if (isDrawerVisible()) {
			closeDrawer();
		} else {
			openDrawer();
		}
	}

	public void showContentBackground() {
		contentBackground.setVisibility(View.VISIBLE);
	}

	public void hideContentBackground() {
		// GONE also frees the space the background took in the layout.
		contentBackground.setVisibility(View.GONE);
	}

	public void setContentBackground(View view) {
		// Keeps at most one background view, sized to fill its container.
		contentBackground.removeAllViews();
		contentBackground.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void showContentView(final BaseView view, int animationId) {
		BaseView previousView = null;
		boolean isSameView = false;
		// Only index 0 is checked, because after each call the flipper holds a single child.
		if (contentFlipper.getChildCount() > 0) {
			previousView = (BaseView)contentFlipper.getChildAt(0);
			isSameView = (previousView == view);
		}

		// add the view to the flipper
		if (!isSameView) {
			// Appended after the current child so that showNext moves to it.
			contentFlipper.addView((View) view);
		}

		// animate it in
		contentFlipper.setInAnimation(AnimationUtil.getInAnimation(animationId));
		contentFlipper.setOutAnimation(AnimationUtil.getOutAnimation(animationId));
		// Example: with A shown, showing B adds it as child 1, flips from 0 to 1 with the given
		// animations, then A is removed and B becomes child 0. On the first call the flipper has
		// one child and stays on it.
		contentFlipper.showNext();

		// remove the old view
		if (mIsViewInContentFlipper && !isSameView) {
			// Skipped on the first call, because no old child exists then. It is also skipped when
			// the same view is shown again, because nothing was added.
			contentFlipper.removeViewAt(0);
		}
		if (previousView != null) {
			// When the same view is shown again, it gets onGone and then onDisplay.
			previousView.onGone();
		}
		view.onDisplay();
		mIsViewInContentFlipper = true;
	}

	public void showDrawerBackground() {
		drawerBackground.setVisibility(View.VISIBLE);
	}

	public void hideDrawerBackground() {
		drawerBackground.setVisibility(View.GONE);
	}

	public void setDrawerBackground(View view) {
		drawerBackground.removeAllViews();
		drawerBackground.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void showDrawerView(final BaseView view, int animationId) {
		BaseView previousView = null;
		boolean isSameView = false;
		if (drawerFlipper.getChildCount() > 0) {
			previousView = (BaseView)drawerFlipper.getChildAt(0);
			isSameView = (previousView == view);
		}

		// add the view to the flipper
		if (!isSameView) {
			drawerFlipper.addView((View) view);
		}

		// animate it in
		drawerFlipper.setInAnimation(AnimationUtil.getInAnimation(animationId));
		drawerFlipper.setOutAnimation(AnimationUtil.getOutAnimation(animationId));
		// Same steps as showContentView, applied to the drawer flipper and its own flag.
		drawerFlipper.showNext();

		// remove the old view
		if (mIsViewInDrawerFlipper && !isSameView) {
			drawerFlipper.removeViewAt(0);
		}
		if (previousView != null) {
			previousView.onGone();
		}
		view.onDisplay();
		mIsViewInDrawerFlipper = true;
	}

	public void release() {

	}
}
