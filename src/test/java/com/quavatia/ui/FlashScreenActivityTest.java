/*
 * Starts the launcher screen with no server and checks that the log-in and sign-up buttons are
 * both displayed.
 */
package com.quavatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.quavatia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlashScreenActivityTest {

	@Test
	public void launcherShowsLogInAndSignUp() {
		FlashScreenActivity activity = Screens.startScreen();

		Button logIn = (Button) activity.findViewById(R.id.btnLogIn);
		Button signUp = (Button) activity.findViewById(R.id.btnSignUp);
		assertTrue(logIn.isShown());
		assertTrue(signUp.isShown());
		// isShown also needs every parent to be visible; this check pins the button's own
		// visibility.
		assertEquals(View.VISIBLE, logIn.getVisibility());
	}
}
