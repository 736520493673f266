/*
 * Logs a freshly registered user in, opens the settings from the toolbar, switches the alert mode
 * from tone to vibration and saves it. It then clears the device's default preferences and logs in
 * again, so a vibration setting seen the second time must have come back from the server rather
 * than from local storage.
 */
package com.quavatia.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.RadioButton;

import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The alert setting is saved to the server and comes back with the next login. */
@RunWith(RobolectricTestRunner.class)
public class AlertSettingsTest {

	@Before
	public void startServer() {
		TestServer.start();
		TestServer.hostPingService();
	}

	private static boolean checked(Activity settings, int id) {
		return ((RadioButton) settings.findViewById(id)).isChecked();
	}

	@Test
	public void savedAlertModeIsReadBackAtTheNextLogin() {
		String user = Fixtures.newLogin("user");
		Fixtures.registerUser(user);
		Activity settings = Screens.click(Screens.logIn(user, Fixtures.PASSWORD), R.id.btnToolSettings);
		// Tone is the mode a newly registered user starts with.
		assertTrue(checked(settings, R.id.rbAlertByTone));
		settings.findViewById(R.id.rbAlertByVibration).performClick();
		Screens.action(settings);
		// Waits for the exact toast text, spelling included, so the save has been answered before
		// the preferences are cleared.
		TestServer.waitFor(() -> "Settings were succesfully updated".equals(ShadowToast.getTextOfLatestToast()));

		// the next login starts from a device that holds nothing of this user
		PreferenceManager.getDefaultSharedPreferences(settings).edit().clear().commit();
		Activity again = Screens.click(Screens.logIn(user, Fixtures.PASSWORD), R.id.btnToolSettings);
		assertTrue(checked(again, R.id.rbAlertByVibration));
		assertTrue(!checked(again, R.id.rbAlertByTone));
	}
}
