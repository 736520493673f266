package com.quavatia.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.quavatia.ui.FlashScreenActivity;
import com.quavatia.ui.widgets.TimeIntervalPicker;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the screens and the request/response classes. Every date the server sends or
 * receives is UTC in the one format UTC_FORMAT; the screens get local text out of it.
 */
public class Utility {

	public static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	private static final double EARTH_RADIUS_MILES = 3958.8;

	// ----------------------------- dialogs and navigation -----------------------------

	public static void showErrorMessage(Context context, String title, String message) {
		showErrorMessage(context, title, message, null);
	}

	public static void showErrorMessage(Context context, int messageResId) {
		showErrorMessage(context, "Error", context.getString(messageResId), null);
	}

	public static void showErrorMessage(Context context, String title, String message,
			DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, okListener)
				.show();
	}

	/** Sends the app to the background, as the home key does. */
	public static void minimizeApplication(Activity activity) {
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(homeIntent);
	}

	/** Leaves a setup screen for the app's start screen, as saving the setup does. */
	public static void activityGoBack(Activity activity) {
		activity.startActivity(new Intent(activity, FlashScreenActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		activity.finish();
	}

	public static boolean isTablet(Context context) {
		return AppController.getCurrentDevice() != AppController.HANDSET;
	}

	/** Opens directions from the first point to the second in a maps application. */
	public static void NavigateToLocation(Context context, double fromLatitude, double fromLongitude,
			double toLatitude, double toLongitude) {
		Uri uri = Uri.parse(String.format(Locale.US, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
				fromLatitude, fromLongitude, toLatitude, toLongitude));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// ----------------------------- strings and numbers -----------------------------

	public static boolean isNulOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean isNotNulOrEmpty(String value) {
		return !isNulOrEmpty(value);
	}

	/** The value, or "" when it is null. */
	public static String GetString(String value) {
		return GetString(value, "");
	}

	/** The value, or defaultValue when it is null. */
	public static String GetString(String value, String defaultValue) {
		return value != null ? value : defaultValue;
	}

	public static String booleanToString(boolean value) {
		return value ? "true" : "false";
	}

	public static int toInteger(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long toLong(String value, long defaultValue) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static double toDouble(String value, double defaultValue) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** The amount with two decimals between prefix and suffix, e.g. ("", 12.5f, "") gives "12.50". */
	public static String normalizePriceFloat(String prefix, float value, String suffix) {
		return prefix + String.format(Locale.US, "%.2f", value) + suffix;
	}

	/** "hh:mm AM" text for a 12-hour clock time; format 0 is AM, 1 is PM. */
	public static String getTimeStrRepresentation(int hours, int minutes, int format) {
		return String.format(Locale.US, "%02d:%02d %s", hours == 0 ? 12 : hours, minutes, format == 0 ? "AM" : "PM");
	}

	/**
	 * True when the day is closed, or when its end comes after its start within the day and the
	 * two are at most maxHours apart. An end of 12:00 AM is the end of the day, so 12:00 AM to
	 * 12:00 AM is open all day.
	 */
	public static boolean validateHourInterval(TimeIntervalPicker picker, int maxHours) {
		if (picker.isClosed())
			return true;
		int start = minuteOfDay(picker.getStartHour(), picker.getStartMinutes(), picker.getStartFormat());
		int end = minuteOfDay(picker.getEndHour(), picker.getEndMinutes(), picker.getEndFormat());
		if (end == 0)
			end = 24 * 60;
		return end > start && end - start <= maxHours * 60;
	}

	private static int minuteOfDay(int hour12, int minutes, int format) {
		return (hour12 % 12 + (format == 1 ? 12 : 0)) * 60 + minutes;
	}

	/** Great-circle distance between two points, in miles. */
	public static double calculateDistanceInMiles(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return EARTH_RADIUS_MILES * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ----------------------------- dates -----------------------------

	private static SimpleDateFormat utcFormat() {
		SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	/** The server's UTC text for a moment. */
	public static String GetUTCdatetimeAsString(Date date) {
		return utcFormat().format(date);
	}

	public static String GetUTCStringFromLocalDate(Date date) {
		return GetUTCdatetimeAsString(date);
	}

	/** The moment that the server's UTC text names; null when the text does not parse. */
	public static Date getLocalTimeFromUtcString(String utc) {
		try {
			return utcFormat().parse(utc.trim());
		} catch (Exception e) {
			Log.e("QUAVATIA", "Bad UTC date: " + utc);
			return null;
		}
	}

	private static String localText(String utc, String pattern) {
		Date date = getLocalTimeFromUtcString(utc);
		return date == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	private static String utcText(String local, String pattern) {
		if (isNulOrEmpty(local))
			return "";
		try {
			return GetUTCdatetimeAsString(new SimpleDateFormat(pattern, Locale.US).parse(local));
		} catch (ParseException e) {
			Log.e("QUAVATIA", "Bad local date: " + local);
			return "";
		}
	}

	/** Local "yyyy-MM-dd hh:mm aaa", as the message and transaction screens read it. */
	public static String getLocalTimeStringFromUtcString(String utc) {
		return localText(utc, "yyyy-MM-dd hh:mm aaa");
	}

	/** Local "MM-dd-yyyy hh:mm aaa", as the promotion timing screens read it. */
	public static String getPromotionsLocalTimeStringFromUtcString(String utc) {
		return localText(utc, "MM-dd-yyyy hh:mm aaa");
	}

	/** Local "hh:mm aaa" time of day. */
	public static String getLocalTimeStringTimeFromUtcString(String utc) {
		return localText(utc, "hh:mm aaa");
	}

	/** Local "MM/yyyy" card expiry. */
	public static String getLocalTimeStringFromUtcCreditCardString(String utc) {
		return localText(utc, "MM/yyyy");
	}

	public static Date getLocalTimeDateFromUtcCreditCardString(String utc) {
		return getLocalTimeFromUtcString(utc);
	}

	/** Local "MM/dd/yyyy hh:mm aaa" to the server's UTC text. */
	public static String StringAMPNDateToUtcStringDate(String local) {
		return utcText(local, "MM/dd/yyyy hh:mm aaa");
	}

	/** Local "yyyy/MM/dd hh:mm aaa" (a billing row's date) to the server's UTC text. */
	public static String StringAMPNDateToUtcStringDateBilling(String local) {
		return utcText(local, "yyyy/MM/dd hh:mm aaa");
	}

	public static DateTime getDateForTimeZone(DateTime dateTime, String timeZoneId) {
		return dateTime.withZone(DateTimeZone.forID(timeZoneId));
	}

	// ----------------------------- pictures -----------------------------

	/** Decodes a picture file, halving its size until neither side exceeds maxSize. */
	public static Bitmap decodeFile(File file, int maxSize) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize(bounds, maxSize, maxSize);
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/** Decodes a picked picture, halved until it fits width x height; null when it can't be read. */
	public static Bitmap getPictureFromURI(Context context, Uri uri, int width, int height) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, bounds);
			in.close();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize(bounds, width, height);
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			Log.e("QUAVATIA", "Cannot read picture " + uri + ": " + e);
			return null;
		}
	}

	private static int sampleSize(BitmapFactory.Options bounds, int width, int height) {
		int sample = 1;
		while (width > 0 && height > 0
				&& (bounds.outWidth / sample > width || bounds.outHeight / sample > height))
			sample *= 2;
		return sample;
	}
}
