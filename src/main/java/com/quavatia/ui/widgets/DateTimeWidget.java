/*
 * A compound view with a date button, a time button and an optional second "add" time button,
 * whose texts hold the widget's state in the MM/dd/yy and hh:mm aaa formats. Clicking a button
 * parses its text and opens either a DatePickerDialog or an hour/minute/AM-PM picker dialog seeded
 * from it. Confirming a dialog writes new text back through setDate, setTime or setAddTime.
 * getDateTime and getAddDateTime then rebuild a Date by parsing the date button together with one
 * of the time buttons, and that combined value goes to the matching OnDateChangedListener.
 * showAddTime and hideAddTime show or hide the second time button and rebalance the widths.
 */
package com.quavatia.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The widget is its own click listener and date-set listener, so the buttons and the date dialog
 * both call back into this instance.
 */
public class DateTimeWidget extends LinearLayout implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Display labels for the pickers: the hour picker's values 1 to 12 show HOURS[value-1], and a
     * minute picker index i stands for minute i*5, so index 3 shows "15".
     */
    protected static final String[] HOURS = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    protected static final String[] MINUTES = new String[]{"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};
    protected static final String[] FORMATS = new String[]{"AM", "PM"};

    /**
     * DATE_FORMATTER and TIME_FORMATTER both write and re-parse the button texts, so changing a
     * pattern changes what getDateTime can read back; SimpleDateFormat parses the two-digit yy
     * year into a century window around the current date.
     */
    public static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("MM/dd/yy");
    public static final SimpleDateFormat FULL_DATE_FORMATTER = new SimpleDateFormat("E, MMM dd, yy");
    public static final SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("hh:mm aaa");

    /**
     * Tags stored on the buttons in init; onClick switches on the tag rather than on the view id.
     */
    public static final int DATE = 1;
    public static final int TIME = 0;
    public static final int TIME_ADD = 2;

    private Button mDateButton;
    private Button mTimeButton;
    private Button mAddTimeButton;
    /**
     * Receives getDateTime after the date or the main time changes, while mAddDateChangedListener
     * receives getAddDateTime after the add time is set.
     */
    private OnDateChangedListener mDateChangedListener;
    private OnDateChangedListener mAddDateChangedListener;
    /**
     * Pickers of the most recently built dialog; createDialog and createAddDialog reassign them on
     * every call, and the positive-button handlers read them when tapped.
     */
    private NumberPicker mTimePicker;
    private NumberPicker mMinutesPicker;
    private NumberPicker mFormatPicker;
    private TextView tvDivider;
    private NumberPicker mAddTimePicker;
    private NumberPicker mAddMinutesPicker;
    private NumberPicker mAddFormatPicker;

    public DateTimeWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public DateTimeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DateTimeWidget(Context context) {
        super(context);
        init(null);
    }


    /**
     * The context is cast to Activity to reach its inflater, so a non-Activity context fails here;
     * tags and click listeners are in place before any click can reach onClick.
     */
    private void init(AttributeSet attrs) {
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.widget_datetime, this, true);

        mDateButton = (Button) findViewById(R.id.btnDate);
        mDateButton.setTag(DATE);
        mTimeButton = (Button) findViewById(R.id.btnTime);
        mTimeButton.setTag(TIME);
        mAddTimeButton = (Button) findViewById(R.id.btnAddTime);
        mAddTimeButton.setTag(TIME_ADD);
        tvDivider = (TextView) findViewById(R.id.tvDivider);

        mDateButton.setOnClickListener(this);
        mTimeButton.setOnClickListener(this);
        mAddTimeButton.setOnClickListener(this);

        if (attrs != null) {
            getContext().obtainStyledAttributes(attrs,
                    R.styleable.TimeIntervalPicker,
                    -1,
                    0).recycle();
        }
    }

    @Override
    public void onClick(View v) {
        Date lNow = new Date();
        // Unboxes the Integer tag set in init; each branch parses the clicked button's text first
        // and, if that fails, keeps lNow at the current time.
        switch ((Integer) v.getTag()) {
            case TIME:
                try {
                    lNow = TIME_FORMATTER.parse(mTimeButton.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // createDialog prefers getDateTime over this parsed time, so lNow is only used
                // when the date or time text can't be parsed.
                createDialog(null, lNow).show();

                break;
            case DATE: {
                try {
                    lNow = DATE_FORMATTER.parse(mDateButton.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                // Date.getYear counts from 1900 and getMonth is zero-based like DatePickerDialog's
                // month, so 03/05/24 opens at year 2024, month 2, day 5.
                DatePickerDialog lDatePickerDialog = new DatePickerDialog(getContext(), this, lNow.getYear() + 1900, lNow.getMonth(), lNow.getDate());
                lDatePickerDialog.setTitle(FULL_DATE_FORMATTER.format(lNow));
                lDatePickerDialog.show();
            }
            break;
            case TIME_ADD:
                try {
                    lNow = TIME_FORMATTER.parse(mAddTimeButton.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // createAddDialog likewise prefers getAddDateTime and uses lNow only when that
                // returns null.
                createAddDialog(null, lNow).show();

                break;
        }
    }

    /**
     * The pickers are seeded from getDateTime(), the combined date and time buttons, or from time
     * when that is null.
     */
    public Dialog createDialog(Bundle savedInstanceState, Date time) {


        // Each call inflates a fresh picker layout with no parent and stores its pickers in the
        // fields that the positive button reads later.
        ViewGroup view = (ViewGroup) ((Activity) getContext()).getLayoutInflater().inflate(R.layout.widget_time_picker, null);
        mTimePicker = (NumberPicker) view.findViewById(R.id.pckTime);
        // Hour values run from 1 to 12, so a picker value is the clock hour itself.
        mTimePicker.setMaxValue(HOURS.length);
        mTimePicker.setMinValue(1);
        mTimePicker.setDisplayedValues(HOURS);
        // Blocking descendant focus keeps the pickers' text fields from taking focus, so values
        // change by scrolling only.
        mTimePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        Date lDateTime = getDateTime();
        if (lDateTime == null) {
            lDateTime = time;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(lDateTime);
        // Calendar.HOUR runs from 0 to 11, so 0 (midnight or noon) becomes 12; 14:30 gives 2.
        mTimePicker.setValue(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR));
        mMinutesPicker = (NumberPicker) view.findViewById(R.id.pckMinutes);
        mMinutesPicker.setMaxValue(MINUTES.length - 1);
        mMinutesPicker.setMinValue(0);
        mMinutesPicker.setDisplayedValues(MINUTES);
        mMinutesPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Integer division rounds down to the 5-minute step: 07 minutes gives index 1, shown as
        // "05".
        mMinutesPicker.setValue(lDateTime.getMinutes() / 5);

        mFormatPicker = (NumberPicker) view.findViewById(R.id.pckTimeFormat);
        mFormatPicker.setMaxValue(FORMATS.length - 1);
        mFormatPicker.setMinValue(0);
        mFormatPicker.setDisplayedValues(FORMATS);
        mFormatPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Index 0 is AM and 1 is PM; hours 12 to 23 select PM.
        mFormatPicker.setValue(lDateTime.getHours() >= 12 ? 1 : 0);


        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) getContext());
        builder.setPositiveButton(R.string.title_button_set_hour, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Passes the clock hour, the minute (index times 5) and the AM/PM index to
                // onTimeSet.
                onTimeSet(mTimePicker.getValue(), mMinutesPicker.getValue() * 5, mFormatPicker.getValue());
            }
        })
                .setNegativeButton(R.string.title_button_cancel, new DialogInterface.OnClickListener() {
                    // The empty handler only lets the button dismiss the dialog.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.setView(view);
        builder.setTitle(TIME_FORMATTER.format(lDateTime));
        return builder.create();
    }

    /**
     * Same pickers as createDialog, but seeded from getAddDateTime: the date comes from the date
     * button and the time from the add-time button, or from time when that is null.
     */
    public Dialog createAddDialog(Bundle savedInstanceState, Date time) {

        ViewGroup view = (ViewGroup) ((Activity) getContext()).getLayoutInflater().inflate(R.layout.widget_time_picker, null);
        mAddTimePicker = (NumberPicker) view.findViewById(R.id.pckTime);
        mAddTimePicker.setMaxValue(HOURS.length);
        mAddTimePicker.setMinValue(1);
        mAddTimePicker.setDisplayedValues(HOURS);
        mAddTimePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Seeds from the date button plus the add-time button; if either text fails to parse, time
        // is used instead.
        Date lAddDateTime = getAddDateTime();
        if (lAddDateTime == null) {
            lAddDateTime = time;
        }
        Calendar addCalendar = Calendar.getInstance();
        addCalendar.setTime(lAddDateTime);
         mAddTimePicker.setValue(addCalendar.get(Calendar.HOUR) == 0 ? 12 : addCalendar.get(Calendar.HOUR));


        mAddMinutesPicker = (NumberPicker) view.findViewById(R.id.pckMinutes);
        mAddMinutesPicker.setMaxValue(MINUTES.length - 1);
        mAddMinutesPicker.setMinValue(0);
        mAddMinutesPicker.setDisplayedValues(MINUTES);
        mAddMinutesPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mAddMinutesPicker.setValue(lAddDateTime.getMinutes() / 5);

        mAddFormatPicker = (NumberPicker) view.findViewById(R.id.pckTimeFormat);
        mAddFormatPicker.setMaxValue(FORMATS.length - 1);
        mAddFormatPicker.setMinValue(0);
        mAddFormatPicker.setDisplayedValues(FORMATS);
        mAddFormatPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mAddFormatPicker.setValue(lAddDateTime.getHours() >= 12 ? 1 : 0);


        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) getContext());
        // Unlike createDialog, this dialog also shows the text_hours message.
        builder
                .setMessage(R.string.text_hours)
                .setPositiveButton(R.string.title_button_set_hour, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onAddTimeSet(mAddTimePicker.getValue(), mAddMinutesPicker.getValue() * 5,
                                mAddFormatPicker.getValue());
                    }
                })
                .setNegativeButton(R.string.title_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.setView(view);
        builder.setTitle(TIME_FORMATTER.format(lAddDateTime));
        return builder.create();
    }

    /**
     * Writes only the date button text and calls no listener; that text is what getDateTime and
     * getAddDateTime later parse back.
     */
    public void setDate(Date date) {
        String lDate = DATE_FORMATTER.format(date);
        mDateButton.setText(lDate);
    }

    public void setTime(Date date) {
        String lDate = TIME_FORMATTER.format(date);
        mTimeButton.setText(lDate);
    }

    public void setAddTime(Date date) {
        String lDate = TIME_FORMATTER.format(date);
        mAddTimeButton.setText(lDate);
    }


    @SuppressWarnings("deprecation")
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int date) {
        // Turns the picker's year back into Date's years-since-1900 form; the listener then gets
        // the new date combined with the current time button text, and is skipped if either text
        // fails to parse.
        setDate(new Date(year - 1900, month, date));
        Date lDate = getDateTime();
        if (mDateChangedListener != null && lDate != null) {
            mDateChangedListener.onDateSet(lDate);
        }
    }

    /**
     * Round-trips the picked fields through the string from Utility.getTimeStrRepresentation and
     * TIME_FORMATTER; if that string doesn't parse, lDate stays the current time and the time
     * button shows that instead.
     */
    public void onTimeSet(int hours, int minutes, int format) {
        Date lDate = new Date();
        try {
            lDate = TIME_FORMATTER.parse(Utility.getTimeStrRepresentation(hours, minutes, format));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        setTime(lDate);
        lDate = getDateTime();
        if (mDateChangedListener != null && lDate != null) {
            mDateChangedListener.onDateSet(lDate);
        }
    }

    /**
     * Starts from a fresh current Date and copies in only year, month, day, hour and minute, so
     * seconds and milliseconds come from the clock; returns null when either button text fails to
     * parse.
     */
    public Date getDateTime() {
        Date lDate;
        try {
            lDate = new Date();
            Date lDateButtonDate = DATE_FORMATTER.parse(mDateButton.getText().toString());
            Date lTimeButtonDate = TIME_FORMATTER.parse(mTimeButton.getText().toString());
            // Setting day 1 first keeps the month change from overflowing: on Jan 31 with text
            // 02/10/24, setMonth(1) on day 31 would roll into March and setDate(10) would give
            // March 10, while starting from day 1 gives Feb 10.
            lDate.setDate(1);
            lDate.setYear(lDateButtonDate.getYear());
            lDate.setMonth(lDateButtonDate.getMonth());
            lDate.setDate(lDateButtonDate.getDate());
            lDate.setHours(lTimeButtonDate.getHours());
            lDate.setMinutes(lTimeButtonDate.getMinutes());
        } catch (ParseException e) {
            e.printStackTrace();
            lDate = null;
        }

        return lDate;
    }

    /**
     * Same flow as onTimeSet but for the add-time button, reporting getAddDateTime to
     * mAddDateChangedListener.
     */
    public void onAddTimeSet(int hours, int minutes, int format) {
        Date lDate = new Date();
        try {
            lDate = TIME_FORMATTER.parse(Utility.getTimeStrRepresentation(hours, minutes, format));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        setAddTime(lDate);
        lDate = getAddDateTime();
        if (mAddDateChangedListener != null && lDate != null) {
            mAddDateChangedListener.onDateSet(lDate);
        }
    }

    /**
     * Same reconstruction as getDateTime, combining the shared date button with the add-time
     * button.
     */
    public Date getAddDateTime() {
        Date lDate;
        try {
            lDate = new Date();
            Date lDateButtonDate = DATE_FORMATTER.parse(mDateButton.getText().toString());
            Date lTimeButtonDate = TIME_FORMATTER.parse(mAddTimeButton.getText().toString());
            lDate.setDate(1);
            lDate.setYear(lDateButtonDate.getYear());
            lDate.setMonth(lDateButtonDate.getMonth());
            lDate.setDate(lDateButtonDate.getDate());
            lDate.setHours(lTimeButtonDate.getHours());
            lDate.setMinutes(lTimeButtonDate.getMinutes());
        } catch (ParseException e) {
            e.printStackTrace();
            lDate = null;
        }

        return lDate;
    }

    /**
     * ViewGroup.setEnabled doesn't cascade to children, so each button is enabled or disabled
     * explicitly.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mTimeButton.setEnabled(enabled);
        mDateButton.setEnabled(enabled);
        mAddTimeButton.setEnabled(enabled);
    }

    public OnDateChangedListener getDateChangedListener() {
        return mDateChangedListener;
    }

    public void setDateChangedListener(OnDateChangedListener mDateChangedListener) {
        this.mDateChangedListener = mDateChangedListener;
    }


    public OnDateChangedListener getAddDateChangedListener() {
        return mAddDateChangedListener;
    }

    public void setAddDateChangedListener(OnDateChangedListener mAddDateChangedListener) {
        this.mAddDateChangedListener = mAddDateChangedListener;
    }

    /**
     * Receives the combined date and time after a dialog confirms a change; it isn't called when
     * the texts fail to parse.
     */
    public interface OnDateChangedListener {
        void onDateSet(Date date);
    }

    /**
     * Shows the add-time button and the divider, and gives the zero-width buttons weights of 0.75,
     * 0.75 and 0.50, which splits their shared width 3:3:2.
     */
    public void showAddTime() {
        mAddTimeButton.setVisibility(VISIBLE);
        tvDivider.setVisibility(VISIBLE);

        LayoutParams prams1 = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.75f);
        mDateButton.setLayoutParams(prams1);
        mTimeButton.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.75f));
        mAddTimeButton.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.50f));
    }

    /**
     * GONE hides them without taking space, and equal weights of 1 let the date and time buttons
     * split the row evenly.
     */
    public void hideAddTime() {
        mAddTimeButton.setVisibility(GONE);
        tvDivider.setVisibility(GONE);

        LayoutParams prams1 = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        mDateButton.setLayoutParams(prams1);
        mTimeButton.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mAddTimeButton.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * Same effect as setAddTime: only the add-time text changes and no listener is called.
     */
    public void seAddtTime(Date date) {
        String lDate = TIME_FORMATTER.format(date);
        mAddTimeButton.setText(lDate);
    }
}
