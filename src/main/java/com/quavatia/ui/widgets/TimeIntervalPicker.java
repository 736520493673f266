/*
 * A widget for an opening interval: a label, start and end time buttons, and "closed" and "open 24
 * hours" checkboxes. Each time is kept as an hour 1..12, minutes in 15-minute steps, and a format
 * index (0 AM, 1 PM), and the button text is rebuilt through Utility whenever the time changes. A
 * button tap shows TimePickerFragment, which finds this widget again by its view id and calls the
 * private setTime on confirm. The isChangnig flag stops checkbox changes made from inside the
 * widget from re-entering its own handlers.
 */
package com.quavatia.ui.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The nested fragment takes constructor arguments, which this lint check would flag. It also keeps
 * them as arguments, so that the system can recreate it with the empty constructor.
 */
@SuppressLint("ValidFragment")
public class TimeIntervalPicker extends LinearLayout implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	/**
	 * Stored as the button tags and passed to the fragment as the "tag" argument to select which
	 * time is edited.
	 */
	public static final int START_TIME = 0;
	public static final int END_TIME = 1;

	protected static final String[] HOURS = { "01", "02", "03", "04", "05",
			"06", "07", "08", "09", "10", "11", "12" };
	/**
	 * Index i in the minute picker stands for i * 15 minutes.
	 */
	protected static final String[] MINUTES = { "00", "15", "30", "45" };
	protected static final String[] FORMATS = { "AM", "PM" };
	private TextView m_txtLabel;
	private Button m_btnStartTime;
	private Button m_btnEndTime;
	private int m_startHour;
	private int m_startMinutes;
	private int m_startFormat;
	private int m_endHour;
	private int m_endMinutes;
	private int m_endFormat;
	/**
	 * True while the widget changes its own checkboxes, so the listener callbacks that setChecked
	 * fires return without acting.
	 */
	private boolean isChangnig = false;

	public static class TimePickerFragment extends DialogFragment {
		private NumberPicker mTimePicker;
		private NumberPicker mMinutesPicker;
		private NumberPicker mFormatPicker;
		private int tag;
		private TimeIntervalPicker intervalPicker;

		public TimePickerFragment() {
		}

		/**
		 * The tag must print as an integer, as the Integer tags set in init do. The widget needs
		 * an id so onCreateDialog can find it in the activity again.
		 */
		public TimePickerFragment(final Object tag, final TimeIntervalPicker intervalPicker) {
			final Bundle arguments = new Bundle();
			arguments.putInt("tag", Integer.valueOf(tag.toString()));
			arguments.putInt("picker", intervalPicker.getId());
			setArguments(arguments);
		}

		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			tag = getArguments().getInt("tag");
			// Resolved again on each dialog creation, so a fragment the system recreates from its
			// arguments reconnects to the current widget.
			intervalPicker = (TimeIntervalPicker) getActivity().findViewById(getArguments().getInt("picker"));
			final ViewGroup view = (ViewGroup) inflate(getActivity(),
					R.layout.widget_time_picker, null);

			mTimePicker = (NumberPicker) view.findViewById(R.id.pckTime);
			mTimePicker.setMaxValue(12);
			mTimePicker.setMinValue(1);
			mTimePicker.setDisplayedValues(HOURS);
			mTimePicker
					.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			// The stored hour is 1..12 and maps straight onto picker values 1..12.
			mTimePicker.setValue(tag == START_TIME ? intervalPicker.m_startHour : intervalPicker.m_endHour);

			mMinutesPicker = (NumberPicker) view.findViewById(R.id.pckMinutes);
			mMinutesPicker.setMaxValue(MINUTES.length - 1);
			mMinutesPicker.setMinValue(0);
			mMinutesPicker.setDisplayedValues(MINUTES);
			mMinutesPicker
					.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			// picker holds the index of the 15-minute step
			mMinutesPicker.setValue((tag == START_TIME ? intervalPicker.m_startMinutes : intervalPicker.m_endMinutes) / 15);

			mFormatPicker = (NumberPicker) view
					.findViewById(R.id.pckTimeFormat);
			mFormatPicker.setMaxValue(1);
			mFormatPicker.setMinValue(0);
			mFormatPicker.setDisplayedValues(FORMATS);
			mFormatPicker
					.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			// The format index 0 or 1 is also the AM/PM picker value.
			mFormatPicker.setValue(tag == START_TIME ? intervalPicker.m_startFormat : intervalPicker.m_endFormat);

			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setPositiveButton(R.string.title_button_set_hour,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog,
								final int id) {
							// The minute index is turned back into minutes, e.g. index 2 becomes
							// 30.
							intervalPicker.setTime(mTimePicker.getValue(),
									mMinutesPicker.getValue() * 15,
									mFormatPicker.getValue(), tag);
						}
					})
					.setNegativeButton(R.string.title_button_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int id) {
								}
							});

			builder.setView(view);

			return builder.create();
		}
	}

	@Override
	public void onCheckedChanged(final CompoundButton checkBox,
			final boolean checked) {
		// Unchecking the other checkbox below fires this method again at once; the flag makes that
		// nested call do nothing.
		if (!isChangnig) {
			isChangnig = true;
			// Checking "closed" disables both time buttons and unchecks 24 hours; unchecking it
			// re-enables them.
			if (checkBox.getId() == R.id.chClosed) {
				findViewById(R.id.btnStartTime).setEnabled(!checked);
				findViewById(R.id.btnEndTime).setEnabled(!checked);
				findViewById(R.id.cb24Hours).setEnabled(true);
				findViewById(R.id.chClosed).setEnabled(true);
				((CheckBox) findViewById(R.id.cb24Hours)).setChecked(false);
			} else if (checkBox.getId() == R.id.cb24Hours) {
				findViewById(R.id.btnStartTime).setEnabled(!checked);
				findViewById(R.id.btnEndTime).setEnabled(!checked);
				findViewById(R.id.cb24Hours).setEnabled(true);
				findViewById(R.id.chClosed).setEnabled(true);
				((CheckBox) findViewById(R.id.chClosed)).setChecked(false);
				// Open 24 hours is stored as 12:00 AM for both start and end.
				if (checked) {
					setTime(12, 0, 0, START_TIME);
					setTime(12, 0, 0, END_TIME);
				}
			}

			isChangnig = false;
		}
	}

	public TimeIntervalPicker(final Context context) {
		super(context);
		init(null);
	}

	public TimeIntervalPicker(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public TimeIntervalPicker(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(final AttributeSet attrs) {
		inflate(getContext(), R.layout.widget_time_interval_picker, this);

		m_txtLabel = (TextView) findViewById(R.id.txtLabel);
		m_btnStartTime = (Button) findViewById(R.id.btnStartTime);
		m_btnEndTime = (Button) findViewById(R.id.btnEndTime);

		// Without attributes the time fields stay 0, and setTime turns hour 0 into 12, giving
		// 12:00 AM for both.
		if (attrs != null) {
			final TypedArray typedArray = getContext()
					.obtainStyledAttributes(
							attrs,
							R.styleable.TimeIntervalPicker,
							-1,
							0);

			// Attribute index 0 is the label, 1 and 2 the start and end hours (defaults 8 and 6),
			// and 5 and 6 the start and end formats (defaults AM and PM). The minutes are fixed,
			// so the defaults give 8:00 AM to 6:45 PM.
			final String label = typedArray.getString(0);
			m_txtLabel.setText(label);

			m_startHour = typedArray.getInt(1, 8);
			m_startMinutes = 0;
			m_startFormat = typedArray.getInt(5, 0); // 0=AM, 1=PM

			m_endHour = typedArray.getInt(2, 6);
			m_endMinutes = 45;
			m_endFormat = typedArray.getInt(6, 1); // 0=AM, 1=PM

			typedArray.recycle();
		}

		((CheckBox) findViewById(R.id.chClosed)).setOnCheckedChangeListener(this);
		((CheckBox) findViewById(R.id.cb24Hours)).setOnCheckedChangeListener(this);

		// The tags let the one onClick below tell the start button from the end button.
		m_btnStartTime.setTag(START_TIME);
		m_btnEndTime.setTag(END_TIME);

		m_btnStartTime.setOnClickListener(this);
		m_btnEndTime.setOnClickListener(this);

		// Writes the initial values into the button text; these calls need the buttons found
		// above.
		setTime(m_startHour, m_startMinutes, m_startFormat, START_TIME);
		setTime(m_endHour, m_endMinutes, m_endFormat, END_TIME);
	}

	public void setLabel(final String label) {
		m_txtLabel.setText(label);
	}

	public String getLabel() {
		return m_txtLabel.getText().toString();
	}

	@Override
	public void onClick(final View v) {
		// The tag of the clicked button decides which time the dialog edits.
		final DialogFragment pickerFragment = new TimePickerFragment(
				v.getTag(),
				this);
		pickerFragment.show(((Activity) getContext()).getFragmentManager(),
				"timePicker");
	}

	/**
	 * Any tag other than START_TIME or END_TIME changes nothing. Hour 0 is stored as 12, matching
	 * the 1..12 hour picker.
	 */
	private void setTime(final int hour, final int minute,
			final int format, final int tag) {
		switch (tag) {
		case START_TIME:
			m_startHour = hour;
			m_startMinutes = minute;
			m_startFormat = format;

			if (m_startHour == 0)
				m_startHour = 12;

			m_btnStartTime.setText(String.format("%s:%s %s", m_startHour,
					m_startMinutes < 10 ? "0" + m_startMinutes : m_startMinutes,
					FORMATS[m_startFormat]));
			// The Utility text is what getTimeFormatted later returns.
			m_btnStartTime.setText(Utility.getTimeStrRepresentation(m_startHour, m_startMinutes, m_startFormat));

			break;
		case END_TIME:
			m_endHour = hour;
			m_endMinutes = minute;
			m_endFormat = format;

			if (m_endHour == 0)
				m_endHour = 12;

			m_btnEndTime.setText(Utility.getTimeStrRepresentation(m_endHour, m_endMinutes, m_endFormat));
			break;
		}
	}

	/**
	 * Rounds the parsed minutes down to a quarter hour, e.g. "07:44 PM" gives minute 30, HOUR 7
	 * and AM_PM 1. On a parse failure or null input the exception is printed and the stored time
	 * stays unchanged. Returns this for chaining.
	 */
	@SuppressLint("SimpleDateFormat")
	public TimeIntervalPicker setTime(final String time, final int tag) {
		// Uses the default locale, so the AM/PM marker in time must match that locale.
		final SimpleDateFormat formatter = new SimpleDateFormat(
				"hh:mm a");
		final Calendar calendar = Calendar.getInstance();

		try {
			calendar.setTime(formatter.parse(time));
			int minutes = calendar.get(Calendar.MINUTE);

			if (minutes < 30) {
				if (minutes < 15)
					minutes = 0;
				else
					minutes = 15;
			} else {
				if (minutes < 45)
					minutes = 30;
				else
					minutes = 45;
			}

			// Calendar.HOUR is 0 for 12 o'clock; the private setTime turns it into 12.
			setTime(calendar.get(Calendar.HOUR), minutes,
					calendar.get(Calendar.AM_PM),
					tag);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		return this;
	}

	public String getTimeFormatted(final int tag) {
		// Any tag other than START_TIME reads the end button.
		final Button timer = tag == START_TIME ? m_btnStartTime
				: m_btnEndTime;
		return timer.getText().toString();
	}

	public int getStartHour() {
		return m_startHour;
	}

	/**
	 * Changes only the field; the button text stays until setTime runs, but the next dialog opens
	 * at the new value.
	 */
	public void setStartHour(final int m_startHour) {
		this.m_startHour = m_startHour;
	}

	public int getStartMinutes() {
		return m_startMinutes;
	}

	public void setStartMinutes(final int m_startMinutes) {
		this.m_startMinutes = m_startMinutes;
	}

	public int getStartFormat() {
		return m_startFormat;
	}

	public void setStartFormat(final int m_startFormat) {
		this.m_startFormat = m_startFormat;
	}

	public int getEndHour() {
		return m_endHour;
	}

	public void setEndHour(final int m_endHour) {
		this.m_endHour = m_endHour;
	}

	public int getEndMinutes() {
		return m_endMinutes;
	}

	public void setEndMinutes(final int m_endMinutes) {
		this.m_endMinutes = m_endMinutes;
	}

	public int getEndFormat() {
		return m_endFormat;
	}

	public void setM_endFormat(final int m_endFormat) {
		this.m_endFormat = m_endFormat;
	}

	public boolean isClosed() {
		return ((CheckBox) findViewById(R.id.chClosed)).isChecked();
	}

	public TimeIntervalPicker setClosed(final boolean value) {
		((CheckBox) findViewById(R.id.chClosed)).setChecked(value);
		return this;
	}

	/**
	 * Sets the flag first so the checkbox callbacks from the setChecked calls below return early.
	 * "Closed" is set to the opposite of value, and both time buttons end disabled whichever value
	 * is passed.
	 */
	public void setOpen24Hours(final boolean value) {
		if (!isChangnig) {
			isChangnig = true;

			((CheckBox) findViewById(R.id.cb24Hours)).setChecked(value);
			((CheckBox) findViewById(R.id.chClosed)).setChecked(!value);

			if (value) {
				setTime(12, 0, 0, START_TIME);
				setTime(12, 0, 0, END_TIME);
			}

			findViewById(R.id.btnStartTime).setEnabled(false);
			findViewById(R.id.btnEndTime).setEnabled(false);
			findViewById(R.id.cb24Hours).setEnabled(true);
			findViewById(R.id.chClosed).setEnabled(true);

			isChangnig = false;
		}
	}

	/**
	 * Enables or disables the four child controls without calling super, so the layout's own
	 * enabled state stays as it was.
	 */
	@Override
	public void setEnabled(final boolean value) {
		findViewById(R.id.btnStartTime).setEnabled(value);
		findViewById(R.id.btnEndTime).setEnabled(value);
		findViewById(R.id.cb24Hours).setEnabled(value);
		findViewById(R.id.chClosed).setEnabled(value);
	}
}
