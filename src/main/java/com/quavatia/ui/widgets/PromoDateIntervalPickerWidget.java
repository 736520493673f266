/*
 * Two buttons that show a start date and an end date as MM/dd/yy text, and that text is the
 * widget's only state. Clicking either button parses its text, falling back to today, and opens a
 * DatePickerDialog at that date. The dialog's callback writes the new text through setStartDate or
 * setEndDate and re-reads it with getStartDate or getEndDate. The result is then passed to the
 * matching method of OnDateChangedListener, and each date is stored and reported independently.
 */
package com.quavatia.ui.widgets;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.quavatia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PromoDateIntervalPickerWidget extends LinearLayout implements View.OnClickListener {

    protected static final String[] HOURS = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    protected static final String[] MINUTES = new String[]{"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};
    protected static final String[] FORMATS = new String[]{"AM", "PM"};

    /**
     * DATE_FORMATTER writes and re-parses the button text, and FULL_DATE_FORMATTER titles the
     * dialog, for example "Tue, Mar 05, 24" in an English locale.
     */
    public static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("MM/dd/yy");
    public static final SimpleDateFormat FULL_DATE_FORMATTER = new SimpleDateFormat("E, MMM dd, yy");
    public static final SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("hh:mm aaa");

    public static final int START_DATE = 1;
    public static final int END_DATE = 1;


    private Button mStartDateButton;
    private Button mEndDateButton;
    private OnDateChangedListener mDateChangedListener;

    public PromoDateIntervalPickerWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public PromoDateIntervalPickerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PromoDateIntervalPickerWidget(Context context) {
        super(context);
        init(null);
    }


    /**
     * The cast needs an Activity context for the inflater; onClick tells the two buttons apart by
     * their view ids from this layout.
     */
    private void init(AttributeSet attrs) {
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.widget_promo_date_interval_picker, this, true);

        mStartDateButton = (Button) findViewById(R.id.btnStartDate);
        mEndDateButton = (Button) findViewById(R.id.btnEndDate);

        mStartDateButton.setOnClickListener(this);
        mEndDateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Date lNow = new Date();
        // Switches on view ids; a text that fails to parse leaves lNow at the current date.
        switch (v.getId()) {
            case R.id.btnStartDate: {
                try {
                    lNow = DATE_FORMATTER.parse(mStartDateButton.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                // Each button gets its own anonymous date-set listener so the result reaches
                // onStartDateSet or onEndDateSet; the year is shifted by 1900 and the month stays
                // zero-based, so 12/01/24 opens at 2024, month 11, day 1.
                DatePickerDialog lDatePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        onStartDateSet(view, year, monthOfYear, dayOfMonth);
                    }
                }, lNow.getYear() + 1900, lNow.getMonth(), lNow.getDate());
                lDatePickerDialog.setTitle(FULL_DATE_FORMATTER.format(lNow));
                lDatePickerDialog.show();
            }
            break;
            case R.id.btnEndDate:
                try {
                    lNow = DATE_FORMATTER.parse(mEndDateButton.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                DatePickerDialog lDatePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        onEndDateSet(view, year, monthOfYear, dayOfMonth);
                    }
                }, lNow.getYear() + 1900, lNow.getMonth(), lNow.getDate());
                lDatePickerDialog.setTitle(FULL_DATE_FORMATTER.format(lNow));
                lDatePickerDialog.show();


                break;
        }
    }

    public void setStartDate(Date date) {
        String lDate = DATE_FORMATTER.format(date);
        mStartDateButton.setText(lDate);
    }

    public void setEndDate(Date date) {
        String lDate = DATE_FORMATTER.format(date);
        mEndDateButton.setText(lDate);
    }


    @SuppressWarnings("deprecation")
    public void onStartDateSet(DatePicker datePicker, int year, int month, int date) {
        // Converts back to Date's years-since-1900 form; the listener receives the re-parsed date
        // carrying the current time of day, or isn't called if parsing fails.
        setStartDate(new Date(year - 1900, month, date));
        Date lDate = getStartDate();
        if (mDateChangedListener != null && lDate != null) {
            mDateChangedListener.onStartDateSet(lDate);
        }
    }

    /**
     * Mirrors onStartDateSet for the end button and reports through onEndDateSet.
     */
    public void onEndDateSet(DatePicker datePicker, int year, int month, int date) {
        setEndDate(new Date(year - 1900, month, date));
        Date lDate = getEndDate();
        if (mDateChangedListener != null && lDate != null) {
            mDateChangedListener.onEndDateSet(lDate);
        }
    }

    /**
     * Copies only year, month and day from the parsed text onto a fresh Date, so the time of day
     * is the current one; returns null when the text doesn't parse.
     */
    public Date getStartDate() {
        Date lDate;
        try {
            lDate = new Date();
            Date lDateButtonDate = DATE_FORMATTER.parse(mStartDateButton.getText().toString());


            // Setting day 1 first keeps setMonth from overflowing: from Mar 31, a text of 04/15/24
            // would otherwise roll April 31 into May and end on May 15.
            lDate.setDate(1);
            lDate.setYear(lDateButtonDate.getYear());
            lDate.setMonth(lDateButtonDate.getMonth());
            lDate.setDate(lDateButtonDate.getDate());
        } catch (ParseException e) {
            e.printStackTrace();
            lDate = null;
        }

        return lDate;
    }

    /**
     * Each button is enabled or disabled explicitly because ViewGroup.setEnabled doesn't reach
     * children.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mStartDateButton.setEnabled(enabled);
        mEndDateButton.setEnabled(enabled);
    }

    public OnDateChangedListener getDateChangedListener() {
        return mDateChangedListener;
    }

    public void setDateChangedListener(OnDateChangedListener mDateChangedListener) {
        this.mDateChangedListener = mDateChangedListener;
    }

    /**
     * Same reconstruction as getStartDate, applied to the end button.
     */
    public Date getEndDate() {
        Date lDate;
        try {
            lDate = new Date();
            Date lDateButtonDate = DATE_FORMATTER.parse(mEndDateButton.getText().toString());


            lDate.setDate(1);
            lDate.setYear(lDateButtonDate.getYear());
            lDate.setMonth(lDateButtonDate.getMonth());
            lDate.setDate(lDateButtonDate.getDate());
        } catch (ParseException e) {
            e.printStackTrace();
            lDate = null;
        }

        return lDate;
    }

    /**
     * Both callbacks share one listener, and each fires only after its date is re-parsed
     * successfully.
     */
    public interface OnDateChangedListener {
        public void onStartDateSet(Date date);

        public void onEndDateSet(Date date);
    }
}
