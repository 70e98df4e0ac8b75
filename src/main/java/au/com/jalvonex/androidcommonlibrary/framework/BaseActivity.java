/*
 * Hosts the app's UI in an AppCompatActivity that hands most of its work to the shared
 * BaseApplication. On creation it has the application reset its view stacks and build a fresh
 * MainView, lets the subclass register views, and shows that MainView. On destroy it makes the
 * application release them. Back presses, orientation changes and the drawer toggle are passed on
 * to the application and the toggle, and the other lifecycle callbacks only log before or after
 * calling the superclass.
 */
package au.com.jalvonex.androidcommonlibrary.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import au.com.jalvonex.androidcommonlibrary.uicomponent.AboutDialog;
import au.com.jalvonex.androidcommonlibrary.uicomponent.HelpDialog;

import static au.com.jalvonex.androidcommonlibrary.AndroidUtil.logDebug;
import static au.com.jalvonex.androidcommonlibrary.AndroidUtil.logIntent;

/**
 * This is a simple implementation of {@link AppCompatActivity} which implements some common Android lifecycle events and actions.
 */
public class BaseActivity extends AppCompatActivity {

  private final static String TAG = "BaseActivity";
  /**
   * Taken from the static instance that BaseApplication.onCreate sets, so the application object
   * must be created before any activity is constructed.
   */
  public final BaseApplication mApplication;

  /**
   * onPostCreate, onConfigurationChanged and onOptionsItemSelected use this without a null check,
   * so setDrawerToggle has to be called before onPostCreate.
   */
  private ActionBarDrawerToggle mDrawerToggle;

  public void setDrawerToggle(ActionBarDrawerToggle toggle) {
    mDrawerToggle = toggle;
  }

  public BaseActivity() {
    mApplication = BaseApplication.mInstance;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    logDebug(TAG, "onCreate");

    // initActivity creates the MainView, so it must run before the setContentView call below.
    mApplication.initActivity(this);

    mApplication.declareViews();

    setContentView(BaseApplication.mMainView);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    logDebug(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
    logIntent(TAG, data);
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onStart() {
    logDebug(TAG, "onStart");
    super.onStart();
  }

  @Override
  public void onRestart() {
    logDebug(TAG, "onRestart");
    super.onRestart();
  }

  @Override
  public void onNewIntent(Intent intent) {
    logDebug(TAG, "onNewIntent");
    logIntent(TAG, intent);
    super.onNewIntent(intent);
    // Storing the new intent lets onResume log it through getIntent, instead of the intent that
    // first started the activity.
    setIntent(intent);
  }

  @Override
  public void onResume() {
    super.onResume();
    logDebug(TAG, "onResume");
    logIntent(TAG, getIntent());
  }

  @Override
  public void onPause() {
    logDebug(TAG, "onPause");
    super.onPause();
  }

  @Override
  public void onStop() {
    logDebug(TAG, "onStop");
    super.onStop();
  }

  @Override
  public void onDestroy() {
    logDebug(TAG, "onDestroy");
    // Releases every registered view, the MainView and any mounted OBB before the activity goes
    // away.
    release();
    super.onDestroy();
  }

  @Override
  public void onUserLeaveHint() {
    logDebug(TAG, "onUserLeaveHint");
    super.onUserLeaveHint();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    logDebug(TAG, "onConfigurationChanged");
    super.onConfigurationChanged(newConfig);
    mDrawerToggle.onConfigurationChanged(newConfig);
    // Only the content view now shown is told about the change; drawer views are not.
    BaseApplication.handleOrientationChange();
  }

  private void release() {
    logDebug(TAG, "release");
    mApplication.release();
  }

  public void showAboutDialog() {
    AboutDialog aboutDialog = AboutDialog.newInstance();
    aboutDialog.show(getSupportFragmentManager(), "AboutDialog");
  }

  public void showHelpDialog() {
    HelpDialog helpDialog = HelpDialog.newInstance();
    helpDialog.show(getSupportFragmentManager(), "HelpDialog");
  }

  @Override
  public void onBackPressed() {
    // super is not called, so back navigation, drawer closing and exit confirmation all come from
    // performBack.
    mApplication.performBack();
  }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        logDebug(TAG, "onPostCreate");
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public  boolean onOptionsItemSelected(MenuItem item) {
        // Lets the drawer toggle handle the home button first; true ends handling of the item.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
