/*
 * Receives the outcome of an asynchronous operation: either a value of type T or a failure cause
 * as text.
 */
package au.gov.eldaren.nrsapp.util;

public interface Callback<T> {

	public void onSuccess(T value);
	
	public void onFailure(String cause);
}
