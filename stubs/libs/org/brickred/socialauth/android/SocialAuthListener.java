/*
 * Stand-in for socialauth-android (not served here): the result of an asynchronous call.
 */
package org.brickred.socialauth.android;

public interface SocialAuthListener<T> {
	void onExecute(String provider, T result);

	void onError(SocialAuthError error);
}
