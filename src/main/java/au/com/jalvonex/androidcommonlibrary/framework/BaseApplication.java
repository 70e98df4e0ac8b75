/*
 * Keeps app-wide UI state in static fields and drives navigation between registered views in both
 * the content area and the drawer. Subclasses supply the debug mode, settings, views, an ad id and
 * whether exiting needs confirmation. onCreate loads the settings and creates empty stacks, and
 * each new activity calls initActivity to reset them and build a MainView. The show methods record
 * the previous view and its animation on paired stacks according to a StackMode, and performBack
 * pops them to go back with the reversed animation; an OBB file can also be mounted, copied from
 * assets first when needed.
 */
package au.com.jalvonex.androidcommonlibrary.framework;

import android.app.Application;
import android.app.ProgressDialog;
import android.os.CountDownTimer;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.SparseArray;
import android.widget.Toast;

import au.com.jalvonex.androidcommonlibrary.R;
import au.com.jalvonex.androidcommonlibrary.animation.AnimationUtil;
import au.com.jalvonex.androidcommonlibrary.io.ObbUtil;

import java.util.Stack;

import static au.com.jalvonex.androidcommonlibrary.AndroidUtil.copyAssetObbToFileObb;
import static au.com.jalvonex.androidcommonlibrary.AndroidUtil.isFileObbExist;
import static au.com.jalvonex.androidcommonlibrary.AndroidUtil.logDebug;
import static au.com.jalvonex.androidcommonlibrary.AndroidUtil.mountOBB;
import static au.com.jalvonex.androidcommonlibrary.AndroidUtil.setDebugMode;
import static au.com.jalvonex.androidcommonlibrary.AndroidUtil.unmountOBB;

public abstract class BaseApplication extends Application implements ObbUtil.ObbUtilCallbacks {

  private final static String TAG = "BaseApplication";

  public final static int VIEW_NONE = 0;

  /**
   * Tells showContentView and showDrawerView how to change the back stacks before a view is shown.
   */
  public enum StackMode {
    ADD(0),
    IGNORE(1),
    REPLACE_LAST_ONE(2),
    REMOVE_ALL(3),
    REMOVE_LAST_ONE(4),
    REFRESH(5),
    //Push the current view, then cut the stack down to the specified level
    CUT_TO_LEVEL(6),
    //Push the given alternative view instead of the current one
    ADD_ALTERNATIVE(7),
    UNKNOWN(999999);

    private int index;

    StackMode(int index) {
      this.index = index;
    }

    /**
     * Searches the modes one by one; an index with no mode, such as 8, gives UNKNOWN rather than
     * an exception.
     */
    public static StackMode parseIndex(int index) {
      for (StackMode mode : StackMode.values()) {
        if (mode.getIndex() == index) {
          return mode;
        }
      }
      return UNKNOWN;
    }

    public int getIndex() {
      return index;
    }
  }

  public static BaseActivity mActivity;
  public static MainView mMainView;
  public static BaseApplication mInstance;

  public static int mContentCurrentShown;
  /**
   * View ids to return to on back, paired with mContentAnimationStack, which holds the animation
   * used to leave each one; the two are pushed and popped together so their sizes stay equal.
   */
  public static Stack<Integer> mContentShownStack;
  public static Stack<Integer> mContentAnimationStack;
  public static int mDrawerCurrentShown;
  public static Stack<Integer> mDrawerShownStack;
  public static Stack<Integer> mDrawerAnimationStack;

  public static ProgressDialog mProgressDialog;

  public static SparseArray<BaseView> mViews;

  public static boolean isActivityRunning = false;
  public static boolean isActivityVisible = false;

  public static AppSettings mSettings;

  public static Object sLock = new Object();

  /**
   * Set by the first back press on an empty stack and cleared by a three-second timer; a second
   * press while it is set finishes the activity.
   */
  public static boolean isBackKeyPressedInLastThreeSeconds = false;

  /* For OBB */
  public static String mObbRoot;
  public static int mObbVersionNumber;
  public static String mObbKey;
  public static BaseObbListener mBaseObbListener;
  public static StorageManager mStorageManager;

  public abstract boolean isDebugMode();

  public abstract void declareSettings();

  public abstract void declareViews();

  public abstract String getAdMobId();

  public abstract boolean isExitConfirmationNeeded();

  @Override
  public void onCreate() {

    // mInstance is set first because BaseActivity reads it in its constructor, and the debug mode
    // is set before the first log call so that call follows it.
    mInstance = this;
    setDebugMode(isDebugMode());
    logDebug(TAG, "onCreate");
    super.onCreate();

    mSettings = AppSettings.getInstance(this);
    declareSettings();
    // load reads only declared keys, so declareSettings must come first.
    mSettings.load();

    mBaseObbListener = new BaseObbListener();
    mViews = new SparseArray<BaseView>();

    mContentCurrentShown = VIEW_NONE;
    mContentShownStack = new Stack<Integer>();
    mContentAnimationStack = new Stack<Integer>();

    mDrawerCurrentShown = VIEW_NONE;
    mDrawerShownStack = new Stack<Integer>();
    mDrawerAnimationStack = new Stack<Integer>();
  }

  public void initActivity(BaseActivity activity) {
    logDebug(TAG, "initActivity");
    mActivity = activity;

    // clean up the stack and MainView, prepare to be the 1st activity
    mContentCurrentShown = VIEW_NONE;
    mContentShownStack.clear();
    mContentAnimationStack.clear();

    mDrawerCurrentShown = VIEW_NONE;
    mDrawerShownStack.clear();
    mDrawerAnimationStack.clear();

    // Each activity gets its own MainView, built with the ad id the subclass supplies.
    mMainView = new MainView(mActivity, getAdMobId());

    isBackKeyPressedInLastThreeSeconds = false;

  }

  /**
   * When updateView is true, the view's onUpdateInterface runs on the calling thread before the
   * view is returned; an unregistered id returns null and nothing is called.
   */
  public static BaseView getView(int view, boolean updateView) {
    BaseView baseView = mViews.get(view);
    if (baseView != null && updateView) {
      baseView.onUpdateInterface();
    }
    return baseView;
  }

  /**
   * Unlike getView, this posts the update to the UI thread; it does nothing while no activity is
   * set, and the view is looked up only when the posted task runs.
   */
  public static void updateView(final int view) {
    BaseActivity mainActivity = mActivity;
    if (mainActivity != null) {
      mainActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          BaseView baseView = mViews.get(view);
          if (baseView != null) {
            baseView.onUpdateInterface();
          }
        }
      });
    }
  }

  public void release() {
    logDebug(TAG, "release");
    // Calls onRelease on every registered view, from the last index down, before the map is
    // cleared.
    for (int i = mViews.size() - 1; i >= 0; i--) {
      BaseView value = mViews.valueAt(i);
      value.onRelease();
    }
    mViews.clear();
    if (mMainView != null) {
      mMainView.release();
      mMainView = null;
    }
    if (mActivity != null) {
      mActivity = null;
    }
    // mObbRoot is non-null only after the listener has seen a mount, so an unmount is requested
    // only for a mounted OBB.
    if (mObbRoot != null) {
      unmountOBB(this, mObbVersionNumber, mStorageManager, mBaseObbListener);
    }
  }

  protected void declareSetting(String key, Object defaultValue) {
    mSettings.declareSetting(key, defaultValue);
  }

  protected void declareView(int view, BaseView baseView) {
    mViews.put(view, baseView);
  }

  public static void updateViewObject(int view, BaseView baseView) {
    mViews.put(view, baseView);
  }

  /**
   * Does nothing without an activity; the dialog is indeterminate and cannot be cancelled by the
   * user, so dismissProgressDialog is needed to close it.
   */
  public static void showProgressDialog(String msg) {
    BaseActivity mainActivity = mActivity;
    if (mainActivity != null) {
      mProgressDialog = new ProgressDialog(mainActivity);
      mProgressDialog.setMessage(msg);
      mProgressDialog.setIndeterminate(true);
      mProgressDialog.setCancelable(false);
      mProgressDialog.show();
    }
  }

  public static void dismissProgressDialog() {
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      mProgressDialog.dismiss();
    }
  }

  public static void showToast(final String msg, final boolean longDuration) {
    BaseActivity mainActivity = mActivity;
    if (mainActivity != null) {
      mainActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(mActivity, msg, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
      });
    }
  }

  public static void showContentView(int view, int animationType, StackMode stackMode, int alternative) {
    // save current view into stack (for future reference when you press back)
    switch (stackMode) {
      case ADD: {
        mContentShownStack.push(mContentCurrentShown);
        mContentAnimationStack.push(animationType);
        break;
      }
      case ADD_ALTERNATIVE: {
        mContentShownStack.push(alternative);
        mContentAnimationStack.push(animationType);
        break;
      }
      // Pops before pushing, so the stacks must not be empty here, or Stack.pop throws
      // EmptyStackException; the newest entry is replaced by the view now shown.
      case REPLACE_LAST_ONE: {
        mContentShownStack.pop();
        mContentAnimationStack.pop();
        mContentShownStack.push(mContentCurrentShown);
        mContentAnimationStack.push(animationType);
        break;
      }
      case REMOVE_ALL: {
        mContentShownStack.clear();
        mContentAnimationStack.clear();
        break;
      }
      // Drops the newest entry without recording the view now shown; like REPLACE_LAST_ONE, it
      // needs a non-empty stack.
      case REMOVE_LAST_ONE: {
        mContentShownStack.pop();
        mContentAnimationStack.pop();
        break;
      }
      // Example with stack [A, B], current view C and alternative 2: pushing gives [A, B, C], the
      // size is min(3, 2) = 2, so the stack becomes [A, B] and the top animation is replaced by
      // animationType. Back from the new view then returns to B with that animation reversed, and
      // alternative 0 empties both stacks.
      case CUT_TO_LEVEL: {
        mContentShownStack.push(mContentCurrentShown);
        mContentAnimationStack.push(animationType);
        int stackSize = mContentShownStack.size() < alternative ? mContentShownStack.size() : alternative;
        mContentShownStack.setSize(stackSize);
        mContentAnimationStack.setSize(stackSize);
        if (stackSize > 0) {
          mContentAnimationStack.pop();
          mContentAnimationStack.push(animationType);
        }
        break;
      }
    }
    // Modes with no case above (IGNORE, REFRESH, UNKNOWN) leave the stacks unchanged.
    mContentCurrentShown = view;
    mMainView.showContentView(getView(view, true), animationType);
  }

  /**
   * Applies the same StackMode rules as showContentView to the drawer's own stacks; performBack
   * never pops these.
   */
  public static void showDrawerView(int view, int animationType, StackMode stackMode, int alternative) {
    switch (stackMode) {
      case ADD: {
        mDrawerShownStack.push(mDrawerCurrentShown);
        mDrawerAnimationStack.push(animationType);
        break;
      }
      case ADD_ALTERNATIVE: {
        mDrawerShownStack.push(alternative);
        mDrawerAnimationStack.push(animationType);
        break;
      }
      case REPLACE_LAST_ONE: {
        mDrawerShownStack.pop();
        mDrawerAnimationStack.pop();
        mDrawerShownStack.push(mDrawerCurrentShown);
        mDrawerAnimationStack.push(animationType);
        break;
      }
      case REMOVE_ALL: {
        mDrawerShownStack.clear();
        mDrawerAnimationStack.clear();
        break;
      }
      case REMOVE_LAST_ONE: {
        mDrawerShownStack.pop();
        mDrawerAnimationStack.pop();
        break;
      }
      case CUT_TO_LEVEL: {
        mDrawerShownStack.push(mDrawerCurrentShown);
        mDrawerAnimationStack.push(animationType);
        int stackSize = mDrawerShownStack.size() < alternative ? mDrawerShownStack.size() : alternative;
        mDrawerShownStack.setSize(stackSize);
        mDrawerAnimationStack.setSize(stackSize);
        if (stackSize > 0) {
          mDrawerAnimationStack.pop();
          mDrawerAnimationStack.push(animationType);
        }
        break;
      }
    }
    mDrawerCurrentShown = view;
    mMainView.showDrawerView(getView(view, true), animationType);
  }

  public static void handleOrientationChange() {
    BaseView baseView = getView(mContentCurrentShown, false);
    if (baseView != null) {
      baseView.onOrientationChanged();
    }
  }

  public void openDrawer() {
    mMainView.openDrawer();
  }

  public void closeDrawer() {
    mMainView.closeDrawer();
  }

  public void toggleDrawer() {
    mMainView.toggleDrawer();
  }

  /**
   * A visible drawer is closed first. Otherwise an empty content stack means there is nothing to
   * go back to, so an exit is attempted. In any other case the newest entry is popped and shown
   * with its animation reversed.
   */
  public void performBack() {
    if (mMainView != null && mMainView.isDrawerVisible()) {
      toggleDrawer();
    } else if (mContentShownStack.empty()) {
      handleExitAttempt();
    } else {
      Integer popView = mContentShownStack.pop();
      Integer popViewAnimation = mContentAnimationStack.pop();
      // IGNORE keeps showContentView from pushing the view being left, which would undo the pop.
      showContentView(popView, AnimationUtil.getReversedAnimationType(popViewAnimation), StackMode.IGNORE, 0);
    }
  }

  /**
   * With confirmation on, the first press shows a toast and sets the flag, and a second press
   * within three seconds finishes the activity.
   */
  public void handleExitAttempt() {
    if (isExitConfirmationNeeded()) {
      if (isBackKeyPressedInLastThreeSeconds) {
        mActivity.finish();
      } else {
        isBackKeyPressedInLastThreeSeconds = true;
        startResetBackKeyPressedStatusTimer();
        showToast(getString(R.string.press_back_again_to_exit), false);
      }
    } else {
      mActivity.finish();
    }
  }

  private void startResetBackKeyPressedStatusTimer() {
    // Runs for 3000 ms with 1000 ms ticks that do nothing; only onFinish has an effect.
    new CountDownTimer(3000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        // do nothing
      }

      @Override
      public void onFinish() {
        isBackKeyPressedInLastThreeSeconds = false;
      }
    }.start();
  }

  public void mountObb(int obbVersionNumber, final String password) {

    // store OBB password in order to reuse later when needed
    mObbVersionNumber = obbVersionNumber;
    mObbKey = password;

    // An OBB file that is already present is mounted at once; otherwise it is copied from assets
    // behind a progress dialog, and onObbCopied mounts it with the stored version and key.
    if (isFileObbExist(this, obbVersionNumber)) {
      mStorageManager = mountOBB(this, obbVersionNumber, password, mBaseObbListener);
    } else {
      showProgressDialog(getString(R.string.prepare_obb));
      copyAssetObbToFileObb(this, obbVersionNumber, this);
    }
  }

  /**
   * Called back by copyAssetObbToFileObb; closes the dialog that mountObb opened, then either
   * mounts using the values mountObb stored or shows an error toast.
   */
  @Override
  public void onObbCopied(boolean success) {
    logDebug(TAG, "onObbCopied:" + success);
    dismissProgressDialog();
    if (success) {
      mStorageManager = mountOBB(this, mObbVersionNumber, mObbKey, mBaseObbListener);
    } else {
      showToast(getString(R.string.prepare_obb_error), true);
    }
  }

  /**
   * Tracks where the OBB is mounted: a new mount and an already-mounted error both set mObbRoot
   * from the storage manager, an unmount clears it, and other states are only logged.
   */
  public class BaseObbListener extends OnObbStateChangeListener {
    @Override
    public void onObbStateChange(String path, int state) {
      logDebug(TAG, path + "|" + state);
      switch (state) {
        case OnObbStateChangeListener.ERROR_ALREADY_MOUNTED:
        case OnObbStateChangeListener.MOUNTED: {
          mObbRoot = mStorageManager.getMountedObbPath(path);
          logDebug(TAG, mObbRoot);
          break;
        }
        case OnObbStateChangeListener.UNMOUNTED: {
          logDebug(TAG, mObbRoot + " unmounted");
          mObbRoot = null;
          break;
        }
      }
    }
  }

}
