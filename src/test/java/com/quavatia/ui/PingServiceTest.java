package com.quavatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.quavatia.Fixtures;
import com.quavatia.TestServer;
import com.quavatia.common.Config;
import com.quavatia.da.user.SetSettingsRequestDA;
import com.quavatia.da.user.SetSettingsResponseDA;
import com.quavatia.service.PingService;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.user.DealsListActivity;
import com.quavatia.ui.user.PromotionDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The background PingService as login starts it: it logs in on its own, polls /User/Ping every 30
 * seconds from the device's location, raises the message and promotion notifications, and a tap on
 * each opens what the start screen routes it to.
 */
@RunWith(RobolectricTestRunner.class)
public class PingServiceTest {
	private Application app;
	private PingService service;

	@Before
	public void startServer() {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		// a new process: nothing received yet
		UserEnv.messageList.clear();
		UserEnv.promotionList.clear();
		UserEnv.checkinList.clear();
		service = TestServer.hostPingService();
	}

	/** The process ends: the service stops polling. */
	@After
	public void stopService() {
		service.onDestroy();
	}

	/** The device is at the place. */
	void putDeviceAt(LatLng place) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(place.latitude);
		location.setLongitude(place.longitude);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	/**
	 * Logs the user in from the start screen, starts the service login asked for (the host's part),
	 * and lets the clock run to its first ping.
	 */
	ShadowNotificationManager logInAndPoll(String user) {
		Intent first = Screens.tryLogIn(Screens.openLogin(), user, Fixtures.PASSWORD);
		assertEquals(DealsListActivity.class.getName(), first.getComponent().getClassName());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PingService.class.getName(), started.getAction());
		service.onStartCommand(started, 0, 1);
		TestServer.waitFor(() -> !UserEnv.getServiceToken(app).isEmpty());

		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		TestServer.waitFor(() -> notifications.size() > 0);
		return notifications;
	}

	static Notification withText(ShadowNotificationManager notifications, String text) {
		for (Notification n : notifications.getAllNotifications())
			if (text.equals(String.valueOf(shadowOf(n).getContentText())))
				return n;
		throw new AssertionError("no notification says " + text);
	}

	/** Taps the notification: the start screen opens with its intent and hands on to the next screen. */
	static String tap(Notification notification) {
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(FlashScreenActivity.class.getName(), intent.getComponent().getClassName());
		FlashScreenActivity flash = Robolectric.buildActivity(FlashScreenActivity.class, intent).setup().get();
		Intent next = shadowOf(flash).getNextStartedActivity();
		assertNotNull("the tap opened nothing", next);
		return next.getComponent().getClassName();
	}

	@Test
	public void loginStartsPollingThatNotifiesOfMessagesAndAPromotion() {
		LatLng place = Fixtures.newPlace();
		String business = Fixtures.newLogin("biz");
		Fixtures.activePromotion(Fixtures.registerBusiness(business, "Ping Pizza", place), "Lunch", "Two slices for one");
		String user = Fixtures.newLogin("pinged");
		Fixtures.registerUser(user);
		putDeviceAt(place);

		ShadowNotificationManager notifications = logInAndPoll(user);
		TestServer.waitFor(() -> notifications.size() == 2);
		assertEquals(Notification.DEFAULT_SOUND, withText(notifications, "1 messages").defaults);
		assertEquals(MessageReadListActivity.class.getName(), tap(withText(notifications, "1 messages")));
		assertEquals(PromotionDetailsActivity.class.getName(), tap(withText(notifications, "1 promotions")));
	}

	@Test
	public void severalPromotionsOpenTheDealsListAndAreThenForgotten() {
		LatLng place = Fixtures.newPlace();
		for (String name : new String[] {"Ping Tacos", "Ping Noodles"})
			Fixtures.activePromotion(Fixtures.registerBusiness(Fixtures.newLogin("biz"), name, place), "Dinner", name + " tonight");
		String user = Fixtures.newLogin("pinged");
		assertTrue(Fixtures.call(new SetSettingsRequestDA(Fixtures.registerUser(user), Config.UserAlertType.kUserAlertTypeNone),
				new SetSettingsResponseDA()).Success);
		putDeviceAt(place);

		ShadowNotificationManager notifications = logInAndPoll(user);
		TestServer.waitFor(() -> notifications.size() == 2);
		// "Do not alert": still posted, with no sound, vibration or lights
		assertEquals(0, withText(notifications, "2 promotions").defaults);
		assertEquals(DealsListActivity.class.getName(), tap(withText(notifications, "2 promotions")));
		assertTrue(UserEnv.promotionList.isEmpty());
	}

	/** A failed ping (here: the server no longer knows the service's token) makes the next pass log in anew. */
	@Test
	public void failedPingMakesTheServiceLogInAgain() {
		String user = Fixtures.newLogin("pinged");
		Fixtures.registerUser(user);
		putDeviceAt(Fixtures.newPlace());
		logInAndPoll(user);

		UserEnv.setServiceToken(app, "expired");
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		TestServer.waitFor(() -> UserEnv.getServiceToken(app).isEmpty());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		TestServer.waitFor(() -> !UserEnv.getServiceToken(app).isEmpty());
		assertTrue(!"expired".equals(UserEnv.getServiceToken(app)));
	}
}
