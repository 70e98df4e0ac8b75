/*
 * Stand-in for the Crashlytics kit (crash reporting to an outside service): a plain marker that
 * Fabric.with is handed.
 */
package com.crashlytics.android;

public class Crashlytics {
}
