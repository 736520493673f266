/*
 * Stand-in for socialauth-android (not served by any registry here): what an authorization
 * reports back.
 */
package org.brickred.socialauth.android;

import android.os.Bundle;

public interface DialogListener {
	void onComplete(Bundle values);

	void onError(SocialAuthError error);

	void onCancel();

	void onBack();
}
