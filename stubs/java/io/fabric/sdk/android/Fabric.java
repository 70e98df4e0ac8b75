/*
 * Stand-in for Fabric's SDK start-up (a crash-reporting service that is not served and cannot be
 * reached from here). It only records the kits it was started with.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
	private static List<Object> kits;

	public static void with(Context context, Object... kits) {
		Fabric.kits = Arrays.asList(kits);
	}

	public static boolean isInitialized() {
		return kits != null;
	}
}
