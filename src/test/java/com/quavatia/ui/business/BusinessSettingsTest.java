/*
 * Drives a business user through the settings screen reached from the promotions list toolbar.
 * Choosing vibration and saving shows a success toast, and the server's own settings request then
 * reports vibration. After the device's stored alert type is reset to none, a fresh login still
 * shows vibration checked, so the screen must take its choice from the server.
 */
package com.quavatia.ui.business;

import static com.quavatia.ui.Screens.action;
import static com.quavatia.ui.Screens.waitForReply;
import static com.quavatia.ui.business.BusinessScreens.fromToolbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;
import com.quavatia.common.Config;
import com.quavatia.da.business.GetSettingsRequestDA;
import com.quavatia.da.business.GetSettingsResponseDA;
import com.quavatia.service.UserEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A business's alert settings, saved on the server and read back at the next login. */
@RunWith(RobolectricTestRunner.class)
public class BusinessSettingsTest {

	@Before
	public void startServer() {
		// Runs before each test, so the fixtures and screens below have a started server to call.
		TestServer.start();
	}

	@Test
	public void businessSavesAlertSettingsAndGetsThemBack() {
		String login = Fixtures.newLogin("bizset");
		Fixtures.registerBusiness(login, "Corner Cafe", Fixtures.newPlace());
		SetSettingsActivity settings = fromToolbar(login, R.id.btnToolSettings, SetSettingsActivity.class);
		settings.findViewById(R.id.rbAlertByVibration).performClick();
		action(settings);
		// The toast is read only after waitForReply, so the assertion sees the result of the save.
		waitForReply(settings);
		assertEquals("Settings were succesfully saved", ShadowToast.getTextOfLatestToast());

		// Reads the settings back through the app's own request, using the token this session
		// stored, without going through the screen.
		String token = UserEnv.getToken(settings);
		assertEquals(Config.UserAlertType.kUserAlertTypeByVibration,
				Fixtures.call(new GetSettingsRequestDA(token), new GetSettingsResponseDA()).AlertType);

		// this device forgets the choice; the next login reads it from the server
		UserEnv.setNotificaionType(settings, Config.UserAlertType.kUserAlertTypeNone);
		// fromToolbar logs in again from the start screen, so these radio buttons show what the
		// new login loaded, not the earlier screen's state.
		SetSettingsActivity again = fromToolbar(login, R.id.btnToolSettings, SetSettingsActivity.class);
		assertTrue(((RadioButton) again.findViewById(R.id.rbAlertByVibration)).isChecked());
		assertFalse(((RadioButton) again.findViewById(R.id.rbDoNotAlert)).isChecked());
	}
}
