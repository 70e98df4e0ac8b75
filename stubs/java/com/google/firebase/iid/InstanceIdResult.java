/*
 * Stand-in for Firebase's InstanceIdResult (Google Play services, device-side push token service):
 * the result of FirebaseInstanceId.getInstanceId(), holding the push token of this install.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

	/** The push token that the web service uses to reach this device. */
	String getToken();
}
