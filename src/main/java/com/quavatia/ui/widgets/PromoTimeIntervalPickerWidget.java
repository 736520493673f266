/*
 * A row with a start-time and an end-time button whose text holds each time as "hh:mm a". Tapping
 * a button parses that text and opens an AlertDialog with hour, 5-minute and AM/PM NumberPickers.
 * Confirming the dialog rebuilds the time string through Utility and writes it back to the button.
 * It then reads the button back as today's date with that hour and minute, and passes it to the
 * OnTimeChangedListener. The button text is the only stored state, so getStartTime and getEndTime
 * return null until the text parses.
 */
package com.quavatia.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.quavatia.R;
import com.quavatia.common.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PromoTimeIntervalPickerWidget extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Used to both write and read the button text, so every stored time must round-trip through
	 * this pattern; Locale.US fixes the AM/PM markers whatever the device locale is.
	 */
	public static final SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat(
			"hh:mm a", Locale.US);
	/**
	 * Shown for hour picker values 1..12, so value n displays HOURS[n - 1].
	 */
	protected static final String[] HOURS = { "01", "02", "03", "04", "05",
			"06", "07", "08", "09", "10", "11", "12" };
	/**
	 * Index i in the minute picker stands for i * 5 minutes, e.g. index 7 shows "35".
	 */
	protected static final String[] MINUTES = { "00", "05", "10", "15", "20",
			"25", "30", "35", "40", "45", "50", "55" };
	protected static final String[] FORMATS = { "AM", "PM" };
	/**
	 * Reassigned by every createDialog call; the positive-button listener reads these fields, so
	 * they belong to the dialog created last.
	 */
	private NumberPicker mTimePicker;
	private NumberPicker mMinutesPicker;
	private NumberPicker mFormatPicker;
	private OnTimeChangedListener mTimeChangedListener;
	private Button mEndTimeButton;
	private Button mStartTimeButton;

	public PromoTimeIntervalPickerWidget(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public PromoTimeIntervalPickerWidget(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public PromoTimeIntervalPickerWidget(final Context context) {
		super(context);
		init(null);
	}

	/**
	 * The context must be an Activity, since it is cast to one here and again in createDialog.
	 */
	private void init(final AttributeSet attrs) {
		final Activity activity = ((Activity) getContext());
		final LayoutInflater layoutInflater = activity.getLayoutInflater();
		layoutInflater.inflate(R.layout.widget_promo_time_interval_picker,
				this, true);

		mStartTimeButton = (Button) findViewById(R.id.btnStartTime);
		mEndTimeButton = (Button) findViewById(R.id.btnEndTime);

		mStartTimeButton.setOnClickListener(this);
		mEndTimeButton.setOnClickListener(this);

	}

	@Override
	public void onClick(final View v) {
		// Used as the dialog's starting time only when the button text does not parse.
		Date lNow = new Date();
		switch (v.getId()) {
		case R.id.btnStartTime:
			try {
				lNow = TIME_FORMATTER.parse(mStartTimeButton.getText()
						.toString());

			} catch (final ParseException e) {
				e.printStackTrace();
			}
			final Dialog startDateTimeDialog = createDialog(null, lNow,
					(Button) v);
			startDateTimeDialog.show();

			break;

		case R.id.btnEndTime:
			try {
				lNow = TIME_FORMATTER.parse(mEndTimeButton.getText().toString());

			} catch (final ParseException e) {
				e.printStackTrace();
			}
			final Dialog endDateTimeDialog = createDialog(null, lNow,
					(Button) v);
			endDateTimeDialog.show();
			break;
		default:
			break;
		}

	}

	/**
	 * Starts the pickers from the first usable source: the parsed start time for the start button,
	 * the parsed end time for the end button, else time, else the current time. savedInstanceState
	 * is not read.
	 */
	public Dialog createDialog(final Bundle savedInstanceState,
			final Date time, final Button timeButton) {
		final Activity activity = ((Activity) getContext());
		final LayoutInflater layoutInflater = activity.getLayoutInflater();
		final ViewGroup view = (ViewGroup) layoutInflater.inflate(
				R.layout.widget_time_picker, null);

		mTimePicker = (NumberPicker) view.findViewById(R.id.pckTime);
		mTimePicker.setMaxValue(12);
		mTimePicker.setMinValue(1);
		mTimePicker.setDisplayedValues(HOURS);
		mTimePicker
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		final Calendar calendar = Calendar.getInstance();
		if (timeButton.getId() == R.id.btnStartTime && getStartTime() != null) {
			calendar.setTime(getStartTime());
		} else if (timeButton.getId() == R.id.btnEndTime && getEndTime() != null) {
			calendar.setTime(getEndTime());
		} else if (time != null) {
			calendar.setTime(time);
		}
		// Calendar.HOUR is 0 for both midnight and noon, so 0 maps to picker value 12; e.g. 12:30
		// PM gives HOUR 0 and shows "12".
		mTimePicker.setValue(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR));

		mMinutesPicker = (NumberPicker) view.findViewById(R.id.pckMinutes);
		mMinutesPicker.setMaxValue(MINUTES.length - 1);
		mMinutesPicker.setMinValue(0);
		mMinutesPicker.setDisplayedValues(MINUTES);
		mMinutesPicker
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		if (timeButton.getId() == R.id.btnStartTime) {
			// Integer division floors to the 5-minute step below, e.g. minute 37 gives index 7,
			// shown as "35".
			mMinutesPicker.setValue(calendar.get(Calendar.MINUTE) / 5);
		} else if (timeButton.getId() == R.id.btnEndTime) {
			mMinutesPicker.setValue(calendar.get(Calendar.MINUTE) / 5);
		}
		mFormatPicker = (NumberPicker) view.findViewById(R.id.pckTimeFormat);
		mFormatPicker.setMaxValue(1);
		mFormatPicker.setMinValue(0);
		mFormatPicker.setDisplayedValues(FORMATS);
		mFormatPicker
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		if (timeButton.getId() == R.id.btnStartTime) {
			// HOUR_OF_DAY 12..23 selects index 1 ("PM") and 0..11 selects "AM".
			mFormatPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY) >= 12 ? 1 : 0);
		} else if (timeButton.getId() == R.id.btnEndTime) {
			mFormatPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY) >= 12 ? 1 : 0);
		}
		// Captured as a local so the listener knows which button opened this dialog after onClick
		// has returned.
		final int timeControllId = timeButton.getId();
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				(Activity) getContext());
		builder.setPositiveButton(R.string.title_button_set_hour,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog,
							final int id) {
						if (timeControllId == R.id.btnStartTime) {
							// The minute index is turned back into minutes, e.g. index 7 becomes
							// 35.
							onStartTimeSet(mTimePicker.getValue(),
									mMinutesPicker.getValue() * 5,
									mFormatPicker.getValue());
						} else if (timeControllId == R.id.btnEndTime) {
							onEndTimeSet(mTimePicker.getValue(),
									mMinutesPicker.getValue() * 5,
									mFormatPicker.getValue());
						}

					}
				})
				.setNegativeButton(R.string.title_button_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int id) {

							}
						});
		builder.setView(view);

		if (timeButton.getId() == R.id.btnStartTime) {
			// The title shows the unrounded calendar time, so it can differ from the picker
			// minute, e.g. 10:37 AM with "35" selected.
			builder.setTitle(TIME_FORMATTER.format(calendar.getTime()));

		} else if (timeButton.getId() == R.id.btnEndTime) {
			builder.setTitle(TIME_FORMATTER.format(calendar.getTime()));
		}

		return builder.create();
	}

	/**
	 * Only updates the button text; the listener is not notified from here.
	 */
	public void setStartTime(final Date date) {
		final String lDate = TIME_FORMATTER.format(date);

		mStartTimeButton.setText(lDate);
	}

	public void setEndTime(final Date date) {
		final String lDate = TIME_FORMATTER.format(date);

		mEndTimeButton.setText(lDate);
	}

	private void onStartTimeSet(final int hours, final int minutes,
			final int format) {
		// Kept as the current time if the Utility string fails to parse, so the button then shows
		// "now".
		Date lDate = new Date();

		try {
			lDate = TIME_FORMATTER.parse(Utility.getTimeStrRepresentation(hours, minutes,
					format));
		} catch (final ParseException e) {

			e.printStackTrace();
		}
		setStartTime(lDate);

		// Re-reading through the getter hands the listener a date on today's day rather than the
		// parsed value's default date.
		lDate = getStartTime();

		if (mTimeChangedListener != null && lDate != null) {
			mTimeChangedListener.onStartTimeSet(lDate);
		}
	}

	private void onEndTimeSet(final int hours, final int minutes,
			final int format) {
		Date lDate = new Date();

		try {
			lDate = TIME_FORMATTER.parse(Utility.getTimeStrRepresentation(hours, minutes,
					format));
		} catch (final ParseException e) {

			e.printStackTrace();
		}
		setEndTime(lDate);
		lDate = getEndTime();
		if (mTimeChangedListener != null && lDate != null) {
			mTimeChangedListener.onEndTimeSet(lDate);
		}

	}

	/**
	 * Builds today's date and copies only the hour and minute from the parsed text, so the seconds
	 * stay those of the current clock. Returns null when the text is not in "hh:mm a" form.
	 */
	public Date getStartTime() {
		Date date;
		try {
			date = new Date();
			final Date lTime = TIME_FORMATTER.parse(mStartTimeButton.getText()
					.toString());
			date.setHours(lTime.getHours());
			date.setMinutes(lTime.getMinutes());
		} catch (final ParseException e) {
			e.printStackTrace();
			return null;
		}
		return date;
	}

	public Date getEndTime() {
		Date date;
		try {
			date = new Date();
			final Date lTime = TIME_FORMATTER.parse(mEndTimeButton.getText()
					.toString());
			date.setHours(lTime.getHours());
			date.setMinutes(lTime.getMinutes());
		} catch (final ParseException e) {
			e.printStackTrace();
			return null;
		}
		return date;
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		// The buttons are switched as well, so a disabled widget also blocks opening the dialogs.
		mStartTimeButton.setEnabled(enabled);
		mEndTimeButton.setEnabled(enabled);
	}

	public OnTimeChangedListener getTimeChangedListener() {
		return mTimeChangedListener;
	}

	public void setTimeChangedListener(
			final OnTimeChangedListener listener) {
		this.mTimeChangedListener = listener;
	}

	/**
	 * Called only after a dialog is confirmed, with the re-read date, and never when that date is
	 * null.
	 */
	public interface OnTimeChangedListener {
		public void onStartTimeSet(Date date);

		public void onEndTimeSet(Date date);
	}
}
