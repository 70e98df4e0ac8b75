/*
 * Callbacks a registered view implements; the application calls onUpdateInterface,
 * onOrientationChanged and onRelease on it.
 */
package au.com.jalvonex.androidcommonlibrary.framework;

public interface BaseView {
	public void onUpdateInterface();
	public void onDisplay();
	public void onGone();
	public void onInitialized();
	public void onOrientationChanged();
	public void onRelease();
}
