/*
 * Drives the business registration wizard from the start screen against the test server, with the
 * step fragment tagged by its number. The full test fills every step, submits, logs in and checks
 * the stored profile field by field. The others check the rules of steps 0, 1, 2 and 4, and a time
 * picker that outlives a recreated screen. The ZIP decides the location path: the tests expect
 * 00000 to give a warning that the server could not place the address, while 10001 is placed
 * silently. step idles the main looper before each lookup so that pending fragment switches are
 * committed.
 */
package com.quavatia.ui.business;

import static com.quavatia.ui.Screens.action;
import static com.quavatia.ui.Screens.awaitStart;
import static com.quavatia.ui.Screens.dialog;
import static com.quavatia.ui.Screens.open;
import static com.quavatia.ui.Screens.rowContaining;
import static com.quavatia.ui.Screens.startScreen;
import static com.quavatia.ui.Screens.text;
import static com.quavatia.ui.Screens.type;
import static com.quavatia.ui.Screens.waitForReply;
import static com.quavatia.ui.business.BusinessScreens.pickPicture;
import static com.quavatia.ui.business.BusinessScreens.tapAfresh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.google.android.gms.maps.model.LatLng;
import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;
import com.quavatia.da.business.GetProfileInfoRequestDA;
import com.quavatia.da.business.GetProfileInfoResponseDA;
import com.quavatia.dataelements.BusinessRegistration;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.FlashScreenActivity;
import com.quavatia.ui.UserRegistrationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * A business signs up through the registration wizard's five steps (0 account and address, 1
 * picture, description and hours, 2 categories, 3 location, 4 payment), and the rules of each step.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessRegistrationTest {

	@Before
	public void startServer() {
		TestServer.start();
	}

	/** The wizard as a new user reaches it: start screen, Sign Up, the business button. */
	static RegistrationActivity openWizard() {
		// Each call starts from a new start screen, so every test gets its own wizard.
		UserRegistrationActivity choice = tapAfresh(startScreen(), R.id.btnSignUp, UserRegistrationActivity.class);
		return tapAfresh(choice, R.id.btnBusinessUserRegistration, RegistrationActivity.class);
	}

	static Fragment step(RegistrationActivity wizard, int tag) {
		shadowOf(Looper.getMainLooper()).idle();
		return wizard.getFragmentManager().findFragmentByTag("" + tag);
	}

	/**
	 * The e-mail address is built from the login, so each test's account has its own address.
	 */
	static void fillAddress(RegistrationActivity wizard, String login, String zip) {
		type(wizard, R.id.txtEditUserId, login);
		type(wizard, R.id.txtPassword, Fixtures.PASSWORD);
		type(wizard, R.id.txtConfirmPassword, Fixtures.PASSWORD);
		type(wizard, R.id.txtEnterEmail, login + "@mail.example");
		type(wizard, R.id.txtBusinessName, "Bean There");
		type(wizard, R.id.txtBusinessPhone, "5550123");
		type(wizard, R.id.txtTollFreePhone, "8005550100");
		type(wizard, R.id.txtStreetAddress, "7 Elm St");
		type(wizard, R.id.txtCity, "Nowhere");
		type(wizard, R.id.txtZipCode, zip);
	}

	/** Steps 0 and 1 filled and passed; the wizard then shows the categories. */
	static void passAddressAndHours(RegistrationActivity wizard, String login, String zip) {
		fillAddress(wizard, login, zip);
		action(wizard);
		waitForReply(wizard);
		View hours = step(wizard, 1).getView();
		hours.findViewById(R.id.imgUploadPicture).performClick();
		pickPicture(wizard);
		type(hours, R.id.txtDescription, "Coffee and cake");
		action(wizard);
		waitForReply(wizard);
	}

	/**
	 * Expiry is chosen by spinner index, not value. The payment test shows year index 0 with the
	 * current zero-based Calendar.MONTH as a valid expiry and the month before as expired. So year
	 * index 0 is the current year, and month index i is the month Calendar numbers i.
	 */
	static void fillCard(View payment, int yearIndex, int monthIndex) {
		type(payment, R.id.txtCardNumber, "4111111111111111");
		type(payment, R.id.txtCardHolder, "Bean There");
		type(payment, R.id.txtPin, "123");
		((Spinner) payment.findViewById(R.id.spinnerExpYear)).setSelection(yearIndex);
		((Spinner) payment.findViewById(R.id.spinnerExpMonth)).setSelection(monthIndex);
	}

	@Test
	public void businessRegistersThroughAllStepsAndLogsIn() {
		String login = Fixtures.newLogin("bizreg");
		RegistrationActivity wizard = openWizard();

		// 0: account and address, at a ZIP the server cannot place (Code 101): warned, and on
		fillAddress(wizard, login, "00000");
		action(wizard);
		waitForReply(wizard);
		// The dialog text is passed as the failure message, so a different dialog shows up in the
		// report.
		assertTrue(dialog(), dialog().contains("location could not be determined"));
		assertTrue(step(wizard, 1).isVisible());

		// 1: picture, description and hours (closed on Sundays)
		View hours = step(wizard, 1).getView();
		hours.findViewById(R.id.imgUploadPicture).performClick();
		pickPicture(wizard);
		type(hours, R.id.txtDescription, "Coffee and cake");
		// Only Sunday is changed, so Monday keeps the default 09:00 AM to 05:45 PM checked at the
		// end.
		hours.findViewById(R.id.timeSunday).findViewById(R.id.chClosed).performClick();
		action(wizard);
		waitForReply(wizard);

		// 2: categories: Food & Drink > Cafes & Coffee, and a new category name
		assertTrue(step(wizard, 2).isVisible());
		ListView categories = (ListView) step(wizard, 2).getView().findViewById(R.id.lvCategories);
		rowContaining(categories, "Food & Drink").findViewById(R.id.ivTitleImage).performClick();
		rowContaining(categories, "Cafes & Coffee").findViewById(R.id.cbTitle).performClick();
		// The last list row is the add-new row. The login in the name lets the server's support
		// messages be searched for this run's request.
		View newName = categories.getChildAt(categories.getChildCount() - 1);
		type(newName, R.id.txtOtherName, "Tea Room " + login);
		newName.findViewById(R.id.cbSelectAddNew).performClick();
		action(wizard);

		// 3: the device's location
		assertTrue(step(wizard, 3).isVisible());
		LatLng place = Fixtures.newPlace();
		// A network fix at a new place is fed to the location manager, and the register button
		// records it; the stored coordinates are compared within 1e-6.
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(place.latitude);
		fix.setLongitude(place.longitude);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).simulateLocation(fix);
		step(wizard, 3).getView().findViewById(R.id.btnRegisterLocation).performClick();
		action(wizard);

		// 4: card and billing address, then Submit leads back to the start screen
		View payment = step(wizard, 4).getView();
		assertTrue(step(wizard, 4).isVisible());
		// Year index 3 with month index 5 keeps the expiry years ahead of today.
		fillCard(payment, 3, 5);
		type(payment, R.id.txtStreet, "9 Bill Rd");
		type(payment, R.id.txtCity, "Payville");
		type(payment, R.id.txtZip, "12345");
		BusinessScreens.forgetStarted();
		action(wizard);
		open(awaitStart(wizard), FlashScreenActivity.class);

		PromotionsListActivity promotions = BusinessScreens.logIn(login, PromotionsListActivity.class);
		BusinessRegistration held = Fixtures.call(new GetProfileInfoRequestDA(UserEnv.getToken(promotions)),
				new GetProfileInfoResponseDA()).BusinessProfileInfo;
		assertEquals("Bean There", held.BusinessName);
		assertEquals("8005550100", held.TollFreePhone);
		assertEquals("Coffee and cake", held.Description);
		// The stored picture is read back as red, the color the wizard was given by pickPicture.
		assertEquals(Color.RED, BusinessScreens.heldPicturePixel(UserEnv.getToken(promotions), held.BusinessId));
		assertTrue(held.SunClosed);
		assertEquals("09:00 AM", held.MonFrom);
		assertEquals("05:45 PM", held.MonTo);
		// Only Cafes & Coffee, id 8, is stored as a category; the new name appears among the
		// server's support messages instead.
		assertEquals("8", held.Categories);
		assertTrue(TestServer.start().supportMessages().toString().contains("Tea Room " + login));
		assertEquals(place.latitude, held.Latitude, 1e-6);
		assertEquals(place.longitude, held.Longitude, 1e-6);
		assertEquals("4111111111111111", held.CreditCardNo);
		assertEquals("9 Bill Rd", held.BillingStreetAddress);
		assertEquals("Payville", held.BillingCity);
	}

	@Test
	public void addressStepShowsItsErrorsAndAPlacedAddressNeedsNoWarning() {
		RegistrationActivity wizard = openWizard();
		String login = Fixtures.newLogin("bizreg");

		// An empty form stops at the user id, the first field.
		action(wizard);
		assertNotNull(((EditText) wizard.findViewById(R.id.txtEditUserId)).getError());

		fillAddress(wizard, login, "");
		action(wizard);
		// With every other field filled, the empty ZIP is the fault shown.
		assertNotNull(((EditText) wizard.findViewById(R.id.txtZipCode)).getError());

		fillAddress(wizard, login, "10001");
		type(wizard, R.id.txtEnterEmail, "not-an-address");
		action(wizard);
		assertNotNull(((EditText) wizard.findViewById(R.id.txtEnterEmail)).getError());
		assertTrue(step(wizard, 0).isVisible());
		// An empty token shows no account was created while step 0 is refused.
		assertTrue(UserEnv.getToken(wizard).isEmpty());

		// a ZIP of the server's table places the business: no warning, on to the hours
		type(wizard, R.id.txtEnterEmail, login + "@mail.example");
		action(wizard);
		waitForReply(wizard);
		assertNull(dialog());
		assertTrue(step(wizard, 1).isVisible());
		// A placed ZIP marks the location as provided, which is what later lets Submit pass
		// without a device fix.
		assertTrue(UserEnv.getLocationIsProvided(wizard));
	}

	@Test
	public void hoursAndCategoriesStepsValidate() {
		RegistrationActivity wizard = openWizard();
		fillAddress(wizard, Fixtures.newLogin("bizreg"), "10001");
		action(wizard);
		waitForReply(wizard);
		View hours = step(wizard, 1).getView();

		// no picture yet
		type(hours, R.id.txtDescription, "Coffee and cake");
		action(wizard);
		assertEquals(wizard.getString(R.string.dialog_msg_mandatory_bussines_image), dialog());

		// Monday closing at 8:00 AM, before it opens at 9:00 AM
		hours.findViewById(R.id.imgUploadPicture).performClick();
		pickPicture(wizard);
		hours.findViewById(R.id.timeMonday).findViewById(R.id.btnEndTime).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.pckTime)).setValue(8);
		((NumberPicker) picker.findViewById(R.id.pckTimeFormat)).setValue(0);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("08:45 AM", text(hours.findViewById(R.id.timeMonday), R.id.btnEndTime));
		action(wizard);
		assertEquals("Error validating time interval", dialog());
		assertTrue(step(wizard, 1).isVisible());

		// open around the clock is a valid day
		hours.findViewById(R.id.timeMonday).findViewById(R.id.cb24Hours).performClick();
		action(wizard);
		waitForReply(wizard);
		assertTrue(step(wizard, 2).isVisible());

		// no category chosen
		action(wizard);
		assertEquals("Please select at least one category, or request new", dialog());
		assertFalse(step(wizard, 3).isVisible());
	}

	@Test
	public void timePickerShowingWhileTheScreenIsRecreatedStillSetsTheHour() {
		RegistrationActivity wizard = openWizard();
		fillAddress(wizard, Fixtures.newLogin("bizreg"), "10001");
		action(wizard);
		waitForReply(wizard);
		step(wizard, 1).getView().findViewById(R.id.timeMonday).findViewById(R.id.btnEndTime).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// the device turns while the picker shows
		wizard.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.pckTime)).setValue(7);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The hour is read through the dialog's owner activity, since after recreate the current
		// screen is not the one the wizard variable holds.
		assertEquals("07:45 PM", text(picker.getOwnerActivity().findViewById(R.id.timeMonday), R.id.btnEndTime));
	}

	@Test
	public void paymentRejectsAnExpiredCardAndSubmitNeedsALocation() {
		RegistrationActivity wizard = openWizard();
		// ZIP 00000 leaves the address unplaced. The two actions after the categories pass steps 2
		// and 3 with no device location registered.
		passAddressAndHours(wizard, Fixtures.newLogin("bizreg"), "00000");
		ListView categories = (ListView) step(wizard, 2).getView().findViewById(R.id.lvCategories);
		rowContaining(categories, "Shopping").findViewById(R.id.ivTitleImage).performClick();
		rowContaining(categories, "Books").findViewById(R.id.cbTitle).performClick();
		action(wizard);
		action(wizard);

		// a card that expired last month is refused (in January no past month can be chosen);
		// one expiring this month is still valid
		View payment = step(wizard, 4).getView();
		int month = Calendar.getInstance().get(Calendar.MONTH);
		((android.widget.CheckBox) payment.findViewById(R.id.chbUseBusinessAddress)).setChecked(true);
		// In January Calendar.MONTH is 0, so no earlier month of the current year can be chosen
		// and the expired case is skipped.
		if (month > 0) {
			fillCard(payment, 0, month - 1);
			action(wizard);
			assertEquals("Invalid expiration date", dialog());
		}

		// the address was not placed and no location was registered
		fillCard(payment, 0, month);
		action(wizard);
		// The card is valid now, so the missing location is the only reason left for the refusal.
		assertTrue(dialog(), dialog().startsWith("Location could not be determined"));
		assertTrue(step(wizard, 4).isVisible());
	}
}
