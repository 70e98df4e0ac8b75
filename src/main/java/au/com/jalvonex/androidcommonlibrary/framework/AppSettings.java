/*
 * Keeps typed app settings in memory and saves them to the default SharedPreferences. Callers
 * first declare each key with a default value, and the runtime type of that default decides which
 * SharedPreferences getter and putter the key uses. load fills the value map from storage and
 * falls back to those defaults. getSetting and setSetting only touch the in-memory map, so changes
 * reach storage only through save, and reset writes the defaults to storage and then reloads them.
 */
package au.com.jalvonex.androidcommonlibrary.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class AppSettings {

	/**
	 * Lets a custom type be stored as a string: save and reset write toString(), and load rebuilds
	 * the value by calling valueOf on the declared default with the stored string, which is null
	 * when nothing has been stored yet.
	 */
	public interface AppSettingsSavableLoadable {
		String toString();

		Object valueOf(String stringValue);
	}

	private static AppSettings mInstance = null;
	private Context mContext = null;
	/**
	 * Maps each declared key to its default value; load reads only these keys and reset writes
	 * only these keys.
	 */
	private HashMap<String, Object> mTypeContainer = null;
	/**
	 * Holds the current values; save writes exactly the entries found here, whether they came from
	 * load or from setSetting.
	 */
	private HashMap<String, Object> mValueContainer = null;

	private AppSettings(Context context) {
		mContext = context;
		mTypeContainer = new HashMap<String, Object>();
		mValueContainer = new HashMap<String, Object>();
	}

	/**
	 * Creates the single shared instance on first use; later calls return that instance and do not
	 * use their context argument.
	 */
	public static AppSettings getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AppSettings(context);
		}
		return mInstance;
	}

	public void declareSetting(String key, Object defaultValue) {
		mTypeContainer.put(key, defaultValue);
	}

	public void setSetting(String key, Object value) {
		mValueContainer.put(key, value);
	}

	/**
	 * Returns null for a key that was neither loaded nor set.
	 */
	public Object getSetting(String key) {
		return mValueContainer.get(key);
	}

	public void load() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		for (Map.Entry<String, Object> entry : mTypeContainer.entrySet()) {
			String key = entry.getKey();
			Object defaultValue = entry.getValue();
			// A default whose type matches none of these branches is skipped, so its key gets no
			// value.
			if (defaultValue instanceof Integer) {
				mValueContainer.put(key, sp.getInt(key, (int) defaultValue));
			} else if (defaultValue instanceof Long) {
				mValueContainer.put(key, sp.getLong(key, (long) defaultValue));
			} else if (defaultValue instanceof String) {
				mValueContainer.put(key, sp.getString(key, (String) defaultValue));
			} else if (defaultValue instanceof Boolean) {
				mValueContainer.put(key, sp.getBoolean(key, (boolean) defaultValue));
			} else if (defaultValue instanceof Float) {
				mValueContainer.put(key, sp.getFloat(key, (float) defaultValue));
			} else if (defaultValue instanceof AppSettingsSavableLoadable) {
				mValueContainer.put(key,
						((AppSettingsSavableLoadable) defaultValue).valueOf(sp.getString(key, null)));
			}
		}
	}

	public void save() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		for (Map.Entry<String, Object> entry : mValueContainer.entrySet()) {
			String key = entry.getKey();
			Object currentValue = entry.getValue();
			if (currentValue instanceof Integer) {
				editor.putInt(key, (int) currentValue);
			} else if (currentValue instanceof Long) {
				editor.putLong(key, (long) currentValue);
			} else if (currentValue instanceof String) {
				editor.putString(key, (String) currentValue);
			} else if (currentValue instanceof Boolean) {
				editor.putBoolean(key, (boolean) currentValue);
			} else if (currentValue instanceof Float) {
				editor.putFloat(key, (float) currentValue);
			} else if (currentValue instanceof AppSettingsSavableLoadable) {
				editor.putString(key, ((AppSettingsSavableLoadable) currentValue).toString());
			}
		}
		// commit writes synchronously, so the values are stored before save returns.
		editor.commit();
	}

	public void reset() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		for (Map.Entry<String, Object> entry : mTypeContainer.entrySet()) {
			String key = entry.getKey();
			Object defaultValue = entry.getValue();
			if (defaultValue instanceof Integer) {
				editor.putInt(key, (int) defaultValue);
			} else if (defaultValue instanceof Long) {
				editor.putLong(key, (long) defaultValue);
			} else if (defaultValue instanceof String) {
				editor.putString(key, (String) defaultValue);
			} else if (defaultValue instanceof Boolean) {
				editor.putBoolean(key, (boolean) defaultValue);
			} else if (defaultValue instanceof Float) {
				editor.putFloat(key, (float) defaultValue);
			} else if (defaultValue instanceof AppSettingsSavableLoadable) {
				editor.putString(key, ((AppSettingsSavableLoadable) defaultValue).toString());
			}
		}
		editor.commit();
		// Reloading makes the in-memory values of declared keys match the defaults just written;
		// entries for undeclared keys added through setSetting are left as they were.
		load();
	}
}
