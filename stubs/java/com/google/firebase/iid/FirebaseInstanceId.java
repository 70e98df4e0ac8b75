/*
 * Stand-in for Firebase's FirebaseInstanceId (Google Play services, device-side push token service).
 * Makes a random token on this machine once per process and completes a real Task from
 * play-services-tasks with it.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseInstanceId {

	private static FirebaseInstanceId instance;
	private final String token = UUID.randomUUID().toString().replace("-", "");

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	/** A task that completes with this install's push token. */
	public Task<InstanceIdResult> getInstanceId() {
		TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
		source.setResult(new InstanceIdResult() {
			@Override
			public String getToken() {
				return token;
			}
		});
		return source.getTask();
	}
}
