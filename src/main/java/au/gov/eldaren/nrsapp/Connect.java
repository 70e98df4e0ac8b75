/*
 * Application subclass that starts Fabric with Crashlytics crash reporting when the app process is
 * created.
 */
package au.gov.eldaren.nrsapp;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class Connect extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
    }

}
