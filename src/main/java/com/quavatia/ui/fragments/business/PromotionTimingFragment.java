/*
 * Lets the user pick one of three promotion timings (start now, scheduled at a date and time, or
 * ongoing over a date range with start and end times), shows each option's flat and per-push
 * price, and saves the choice to the server. When the fragment is shown it fetches the price table
 * through a DataConnection, and doAfterUpdate stores it and calls populateForm, which fills in the
 * prices and preselects a timing from the host activity's intent extras or from PromotionDetails
 * passed in earlier. Checking a radio button pushes that option's costs to the host activity. A
 * host sets the promotion id and submit callback, then calls validate and submit; the reply
 * returns through doAfterUpdate, which builds a PromotionTiming for the callback. m_ConnectionTask
 * and m_operationType keep one request in flight at a time and tell the callback which request
 * finished.
 */
package com.quavatia.ui.fragments.business;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.business.PromotionGetCampaignTimingCostRequestDA;
import com.quavatia.da.business.PromotionGetCampaignTimingCostResponseDA;
import com.quavatia.da.business.PromotionUpdateBaseCostTimingRequestDA;
import com.quavatia.da.business.PromotionUpdateBaseCostTimingResponseDA;
import com.quavatia.dataelements.PromotionCampaignTimingCostInfo;
import com.quavatia.dataelements.PromotionDetails;
import com.quavatia.dataelements.PromotionInfo;
import com.quavatia.interfaces.IFormFragment;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.interfaces.ISubmitForm;
import com.quavatia.interfaces.ITimingActivity;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.business.AddPromotionActivity;
import com.quavatia.ui.fragments.MessageBoxFragment;
import com.quavatia.ui.widgets.DateTimeWidget;
import com.quavatia.ui.widgets.PromoDateIntervalPickerWidget;
import com.quavatia.ui.widgets.PromoTimeIntervalPickerWidget;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PromotionTimingFragment extends Fragment implements IFormFragment<PromotionCampaignTimingCostInfo>, DataConnection.AfterUpdateFinishedCallBack,
        CompoundButton.OnCheckedChangeListener, ISubmitForm {
    /**
     * Shared formatters: m_dateFormat ("MM/dd/yyyy hh:mm aaa") formats every date sent by submit,
     * while m_showDateFormat ("MM-dd-yyyy hh:mm aaa") and m_showAddDateFormat ("hh:mm aaa") parse
     * the strings the activity passes in intent extras.
     */
    public static final SimpleDateFormat m_dateFormatDate      = new SimpleDateFormat( "MM/dd/yyyy" );
    public static final SimpleDateFormat m_dateFormatTime      = new SimpleDateFormat( " hh:mm aaa" );
    public static final SimpleDateFormat m_dateFormat          = new SimpleDateFormat( "MM/dd/yyyy hh:mm aaa" );
    public static final SimpleDateFormat m_showDateFormat      = new SimpleDateFormat( "MM-dd-yyyy hh:mm aaa" );
    public static final SimpleDateFormat m_showAddDateFormat   = new SimpleDateFormat( "hh:mm aaa" );
    /**
     * Non-null while a request is running; getTimingInfo and submit start nothing until
     * doAfterUpdate or a failed start sets it back to null.
     */
    private DataConnection               m_ConnectionTask      = null;
    /**
     * -1 means no promotion has been set; submit does nothing until setPromotionID supplies a real
     * id.
     */
    private long                         m_promotionID         = -1;
    private PromotionCampaignTimingCostInfo          m_timingInfo          = null;
    private PromotionInfo                            m_selectedTimingInfo  = null;
    /**
     * Set just before each request starts, so doAfterUpdate knows whether the response holds
     * prices or confirms a save.
     */
    private OperationType                m_operationType       = OperationType.kOperationNone;
    private RadioButton                  m_rdPromInstantNow;
    private RadioButton                  m_rdPromInstantSch;
    private RadioButton                  m_rdPromDateRange;
    private DateTimeWidget               m_wgtSchDateTime;
    private PromoDateIntervalPickerWidget m_wgtPromDateInterval;
    private PromoTimeIntervalPickerWidget m_wgtPromTimeInterval;
    private DataConnection.OnFormSubmitCallback m_submitCallback      = null;
    private List<RadioButton>            m_radioButtons;
    private TextView                     m_txtPromInstantNow;
    private TextView                     m_txtPromInstantSch;
    private TextView                     m_txtPromDateRange;
    /**
     * Set by setPromotionDetails and applied once by populateForm, which then clears it.
     */
    private PromotionDetails							m_promotionDetails = null;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.business_promotion_timing_fragment, container, false);
		// The radio buttons are wired before anything else, because populateForm and
		// onCheckedChanged rely on m_radioButtons.
		setupRadioButtons(view);
		
		m_txtPromInstantNow = (TextView)view.findViewById(R.id.txtPromInstantNow);
		m_txtPromInstantSch = (TextView)view.findViewById(R.id.txtPromInstantSch);
		m_txtPromDateRange = (TextView)view.findViewById(R.id.txtPromDateRange);
		
		m_wgtSchDateTime = (DateTimeWidget)view.findViewById(R.id.wgtSchDateTime);
		m_wgtPromDateInterval = (PromoDateIntervalPickerWidget)view.findViewById(R.id.wgtPromDateIntervalPicker);
		m_wgtPromTimeInterval = (PromoTimeIntervalPickerWidget)view.findViewById(R.id.wgtPromTimeIntervalPicker);		
		
		return view;
	}
	
	/**
	 * Collects the three timing buttons into one list and makes this fragment their listener, so
	 * the code can treat them as a single group. Each button's tag must hold its timing id as a
	 * string, because other methods compare it to, or parse it into, those ids.
	 */
	private void setupRadioButtons(View view) {
		m_radioButtons = new ArrayList<RadioButton>();

		m_rdPromInstantNow = (RadioButton)view.findViewById(R.id.rdPromInstantNow);
		m_rdPromInstantSch = (RadioButton)view.findViewById(R.id.rdPromInstantSch);
		m_rdPromDateRange = (RadioButton)view.findViewById(R.id.rdPromDateRange);

		m_radioButtons.add(m_rdPromInstantNow);
		m_radioButtons.add(m_rdPromInstantSch);
		m_radioButtons.add(m_rdPromDateRange);

		for (RadioButton rb : m_radioButtons) {
			rb.setOnCheckedChangeListener(this);
		}
	}

	/**
	 * Reads m_timingInfo and m_promotionDetails instead of its argument, so passing null (as
	 * onResume does) still refreshes the form. Values from m_promotionDetails are applied last and
	 * override those from the intent extras.
	 */
	@Override
	public boolean populateForm(PromotionCampaignTimingCostInfo object) {

		// Price labels and defaults are only set once the price table has arrived; until then the
		// first block is skipped.
		if (m_timingInfo != null) {
			m_txtPromInstantNow.setText(String.format("+$%.02f/flat $%.02f/push", m_timingInfo.FixedInstantNow, m_timingInfo.PerPushInstantNow));
			m_txtPromInstantSch.setText(String.format("+$%.02f/flat $%.02f/push", m_timingInfo.FixedScheduledAt, m_timingInfo.PerPushScheduledAt));
			m_txtPromDateRange.setText(String.format("+$%.02f/flat $%.02f/push", m_timingInfo.FixedOngoingWithDateRange, m_timingInfo.PerPushOngoingWithDateRange));

			// Every date and time widget starts at the current moment, so any value not restored
			// below shows "now".
			m_wgtSchDateTime.setTime(new Date()); 
			m_wgtSchDateTime.setDate(new Date());
			m_wgtPromDateInterval.setStartDate(new Date());
			m_wgtPromDateInterval.setEndDate(new Date());
			m_wgtPromTimeInterval.setStartTime(new Date());
			m_wgtPromTimeInterval.setEndTime(new Date());

			// A timing id in the activity's intent picks the starting button; a missing or unknown
			// id checks "instant now".
			long lSelectedTiming = getActivity().getIntent().getLongExtra("PROMOTION_TIMING_ID", -1);
			if (lSelectedTiming == PromotionCampaignTimingCostInfo.TIMING_INSTANT_NOW || lSelectedTiming == PromotionCampaignTimingCostInfo.TIMING_ONGOING_WITH_DATE_RANGE || lSelectedTiming == PromotionCampaignTimingCostInfo.TIMING_SCHEDULE_AT) {
				for (RadioButton rb : m_radioButtons) {
					// Matches by tag, so with id TIMING_SCHEDULE_AT only the button whose tag is
					// that number as text gets checked.
					if (rb.getTag().toString().equals(String.valueOf(lSelectedTiming))) {
						rb.setChecked(true);
					}
				}

				// Each of the three parse blocks has its own try, so a bad scheduled date does not
				// stop the range start or end from being restored; a widget whose parse fails
				// keeps the "now" default.
				try {
					Date date = m_showDateFormat.parse(getActivity().getIntent().getStringExtra("PROMOTION_TIMING_SCHEDULED_AT"));
					m_wgtSchDateTime.setTime(date); 
					m_wgtSchDateTime.setDate(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					Date startDate = m_showDateFormat.parse(getActivity().getIntent().getStringExtra("PROMOTION_TIMING_START"));
					// The start is split across two extras: the date part in show format and the
					// time of day in "hh:mm aaa".
					Date startTime = m_showAddDateFormat.parse(getActivity().getIntent().getStringExtra("PROMOTION_TIMING_START_ADD"));
					m_wgtPromDateInterval.setStartDate(startDate);
					m_wgtPromTimeInterval.setStartTime(startTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					Date endDate = m_showDateFormat.parse(getActivity().getIntent().getStringExtra("PROMOTION_TIMING_END"));
					Date endTime = m_showAddDateFormat.parse(getActivity().getIntent().getStringExtra("PROMOTION_TIMING_END_ADD"));
					m_wgtPromDateInterval.setEndDate(endDate);
					m_wgtPromTimeInterval.setEndTime(endTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				m_rdPromInstantNow.setChecked(true); //default value
			}
		}
		
		
		
    	// PromotionDetails carries the saved timing in the same string formats as the intent
    	// extras, so the same two patterns parse it.
    	if (m_promotionDetails != null)
    	{
    		
    	
    		if ( m_promotionDetails.BaseCostTimingId == PromotionCampaignTimingCostInfo.TIMING_INSTANT_NOW)
    		{
    			m_rdPromInstantNow.setChecked(true);
    		}
    		else if ( m_promotionDetails.BaseCostTimingId == PromotionCampaignTimingCostInfo.TIMING_SCHEDULE_AT)
    		{
    			
    			m_rdPromInstantSch.setChecked(true);
    			try
    			{
    				SimpleDateFormat ft = 
    					    new SimpleDateFormat ("MM-dd-yyyy hh:mm aaa");
    					// The scheduled string sets both the date and the time of the single
    					// widget, e.g. "03-05-2020 02:30 PM" gives that day at 14:30.
    					Date dt = ft.parse(m_promotionDetails.BaseCostTimingScheduledAt);
    					
    					if ( dt != null )
    					{
    						m_wgtSchDateTime.setTime(dt); 
    						m_wgtSchDateTime.setDate(dt);
    					}
    					
     			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}
    		}
    		else if ( m_promotionDetails.BaseCostTimingId == PromotionCampaignTimingCostInfo.TIMING_ONGOING_WITH_DATE_RANGE)
    		{
    			m_rdPromDateRange.setChecked(true);
    			try
    			{
    				SimpleDateFormat ft = 
    					    new SimpleDateFormat ("MM-dd-yyyy hh:mm aaa");
    					SimpleDateFormat tt = 
    					    new SimpleDateFormat ("hh:mm aaa");
    					
    					// One variable is reused for all four parses; a failure at any step skips
    					// the later ones, leaving those widgets unchanged.
    					Date sft = ft.parse(m_promotionDetails.BaseCostTimingStarts);
    					
    					if ( sft != null )
    					{
    						m_wgtPromDateInterval.setStartDate(sft);
    					}
    					
    					sft = tt.parse(m_promotionDetails.BaseCostAddTimingStarts);    					
    					if ( sft != null )
    					{
    						m_wgtPromTimeInterval.setStartTime(sft);
    					}
    					
    					sft = ft.parse(m_promotionDetails.BaseCostTimingEnds);    					
    					if ( sft != null )
    					{
    						m_wgtPromDateInterval.setEndDate(sft);
    					}
    					
    					sft = tt.parse(m_promotionDetails.BaseCostAddTimingEnds);    					
    					if ( sft != null )
    					{
    						m_wgtPromTimeInterval.setEndTime(sft);
    					}
    			
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}
    			
    			
    		}
    		
    		// Cleared so later calls (from doAfterUpdate or onResume) don't check this button
    		// again over the user's choice.
    		m_promotionDetails = null; // invalidate
    	}
    	
		
		return true;
	}
	
	@Override
	public void onResume() {
		// Loads prices the first time a visible fragment resumes; once prices are loaded, a
		// pending PromotionDetails is applied straight away instead.
		if (!isHidden() && m_timingInfo == null) {
			getTimingInfo();
        }
    	else if ( m_promotionDetails != null)
    	{
    		populateForm(null);
    	}
		super.onResume();
	}

	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// A fragment added hidden fetches its prices only when first shown, since onResume skips
		// hidden fragments.
		if (!hidden && m_timingInfo ==  null) {
			getTimingInfo();
		}
		super.onHiddenChanged(hidden);
	}
	
	/**
	 * Clears the shared message box, shows the activity's progress indicator and starts the price
	 * request with the user's token. If processRequest reports it could not start, the error is
	 * shown, the progress indicator is hidden and the task is cleared so a later call may try
	 * again.
	 */
	private void getTimingInfo() {
		if (m_ConnectionTask == null) {
			MessageBoxFragment fragment = (MessageBoxFragment)getActivity().getFragmentManager().findFragmentById(R.id.messageBoxFragment);
			fragment.clearMessage();
			((IShowProgres)getActivity()).showProgress("loading");
			m_ConnectionTask = new DataConnection(this, getActivity(), new PromotionGetCampaignTimingCostRequestDA(UserEnv.getToken(getActivity().getBaseContext())), new PromotionGetCampaignTimingCostResponseDA());
			m_operationType = OperationType.kOperationGetData;
			if (!m_ConnectionTask.processRequest()) {
				fragment.setErrorMessage("Failed to get timing prices");
				((IShowProgres)getActivity()).showProgress(null);
				m_ConnectionTask = null;
				Log.e("QUAVATIA", "Failed to get timing prices");
			}
		}
	}
	
	/**
	 * Returns true when the form may be submitted. Only the scheduled and date-range options are
	 * checked; "instant now" always passes. Each failure writes its message to the shared message
	 * box.
	 */
	@Override
	public boolean validate() {
		boolean cancelRegistration = false;
		MessageBoxFragment fragment = (MessageBoxFragment)getActivity().getFragmentManager().findFragmentById(R.id.messageBoxFragment);
		fragment.clearMessage();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(m_wgtPromDateInterval.getStartDate());
		calendar.add(Calendar.DATE, 1);
		// The scheduled date and time must be later than the current moment, down to the
		// millisecond.
		if (m_rdPromInstantSch.isChecked() && m_wgtSchDateTime.getDateTime().before(new Date())) {
			fragment.setErrorMessage("The date you choose should be later then now");
			cancelRegistration = true;
		} else if (m_rdPromDateRange.isChecked()) {
			Date dtNow = new Date();
			Date dtStart = m_wgtPromDateInterval.getStartDate();
			Date dtEnd = m_wgtPromDateInterval.getEndDate();
			
			// Starting validation from the Date-Only
			dtNow.setHours(0); dtNow.setMinutes(0); dtNow.setSeconds(0); dtNow.setTime(dtNow.getTime() / 1000 * 1000);
			dtStart.setHours(0); dtStart.setMinutes(0); dtStart.setSeconds(0);
			dtEnd.setHours(0); dtEnd.setMinutes(0); dtEnd.setSeconds(0);
			
			if (dtStart.before(dtNow)) {
				fragment.setErrorMessage("The date you choose should be later then now");
				cancelRegistration = true;
			} else if (!m_wgtPromDateInterval.getStartDate().before(m_wgtPromDateInterval.getEndDate())) {
				fragment.setErrorMessage("Campaign End date should be after Start date");
				cancelRegistration = true;
			} else {
				
				// Checking the 7-days difference condition:
				long diff = m_wgtPromDateInterval.getEndDate().getTime() - m_wgtPromDateInterval.getStartDate().getTime();
				// Milliseconds are divided by 86,400,000 and truncated, so a gap of 7 days and 23
				// hours gives 7 and passes, while exactly 8 days gives 8 and is rejected.
				long diffDays = diff / (24 * 60 * 60 * 1000);
				if (diffDays > 7)
				{
					fragment.setErrorMessage("The 7-days interval should not be exceeded");
					cancelRegistration = true;
				}
			}
		}
		return cancelRegistration ? false : true;
	}
	/**
	 * Returns null and changes nothing; results reach the host through the submit callback
	 * instead.
	 */
	@Override
	public PromotionCampaignTimingCostInfo setValues(PromotionCampaignTimingCostInfo object) {
		return null;
	}
	
	/**
	 * Runs when either request finishes. The task is cleared first so a new request can start even
	 * if the activity has gone. If the request failed or the server reports no success, the
	 * server's message is shown when there is one, otherwise a generic network error.
	 */
	@Override
	public void doAfterUpdate(ResponseDA response, boolean updateSuccess) {
		Log.e("QUAVATIA", "Do after updates started ... ");
		m_ConnectionTask = null;
		if (getActivity() != null) {
			((IShowProgres)getActivity()).showProgress(null);
			MessageBoxFragment fragment = (MessageBoxFragment)getActivity().getFragmentManager().findFragmentById(R.id.messageBoxFragment);
			fragment.clearMessage();
			if (updateSuccess && response != null && response.Success) {
				if (m_operationType == OperationType.kOperationGetData) {
					// The fresh price table is stored before populateForm runs, because
					// populateForm reads the field.
					m_timingInfo = ((PromotionGetCampaignTimingCostResponseDA)response).PromotionCampaignTimingCost;
					populateForm(m_timingInfo);
				}
				else if (m_operationType == OperationType.kOperationSubmit && m_submitCallback != null) {
					PromotionTiming promTiming = new PromotionTiming();
					// The selected button's tag gives the timing id, and its text gives the label
					// passed to the callback.
					int selectedTiming = Integer.valueOf(getSelectedRadio().getTag().toString());
					promTiming.setId(selectedTiming);
					promTiming.setLabel(getSelectedRadio().getText().toString());
					if (selectedTiming == PromotionCampaignTimingCostInfo.TIMING_SCHEDULE_AT) { // if Instant-Schedule - seting Date
						promTiming.setStartDate(m_wgtSchDateTime.getDateTime());
					} else if (selectedTiming == PromotionCampaignTimingCostInfo.TIMING_ONGOING_WITH_DATE_RANGE) { // OnGoing with Date Range - setting all Dates and Times
						promTiming.setStartDate(m_wgtPromDateInterval.getStartDate());
						promTiming.setEndDate(m_wgtPromDateInterval.getEndDate());
						promTiming.setStartTime(m_wgtPromTimeInterval.getStartTime());
						promTiming.setEndTime(m_wgtPromTimeInterval.getEndTime());
					} else { // Nullify Date and Time
						promTiming.setStartDate(null);
						promTiming.setEndDate(null);
						promTiming.setStartTime(null);
						promTiming.setEndTime(null);
					}
					m_submitCallback.onFormSubmit(this, promTiming);
				}
			} else {
				fragment.setErrorMessage("Failed to process request" + (response != null && response.Message != null && !response.Message.isEmpty() ? " with error message : " + response.Message : getString(R.string.network_unexpected_error)));
			}
		}
	}
	/**
	 * Acts as a manual radio group: when one button becomes checked, the other two are unchecked.
	 * After that, if the host implements ITimingActivity and prices are loaded, the checked
	 * button's flat and per-push costs are sent to it; an unknown tag sends 0 for both. An
	 * AddPromotionActivity host is also asked to rebuild its cost text.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		for (RadioButton rb : m_radioButtons) {
			// Unchecking the other buttons calls this method again with isChecked false; the guard
			// keeps those nested calls from unchecking anything.
			if (buttonView.getId() != rb.getId() && isChecked) {
				rb.setChecked(false);
			}
		}
		if (getActivity() instanceof ITimingActivity && m_timingInfo != null) {
			float fixedCostValue = 0;
			float perPushCostValue = 0;
			switch (Integer.valueOf(getSelectedRadio().getTag().toString())) {
			case PromotionCampaignTimingCostInfo.TIMING_INSTANT_NOW:
				fixedCostValue = m_timingInfo.FixedInstantNow;
				perPushCostValue = m_timingInfo.PerPushInstantNow;
				break;
			case PromotionCampaignTimingCostInfo.TIMING_SCHEDULE_AT:
				fixedCostValue = m_timingInfo.FixedScheduledAt;
				perPushCostValue = m_timingInfo.PerPushScheduledAt;
				break;
			case PromotionCampaignTimingCostInfo.TIMING_ONGOING_WITH_DATE_RANGE:
				fixedCostValue = m_timingInfo.FixedOngoingWithDateRange;
				perPushCostValue = m_timingInfo.PerPushOngoingWithDateRange;
				break;
			default:
				break;
			}
			((ITimingActivity)getActivity()).setFixedTimingCost(fixedCostValue);
			((ITimingActivity)getActivity()).setPerPushTimingCost(perPushCostValue);
		}
        if (getActivity() instanceof AddPromotionActivity) {
            ((AddPromotionActivity)getActivity()).createPromCostText();
        }
	}
	
	/**
	 * Does nothing while a request is in flight or before a promotion id is set. All five widget
	 * values are formatted with m_dateFormat and sent whatever timing is chosen; the server gets
	 * the timing id to tell which ones apply.
	 */
	@Override
	public void submit() {
		if (m_ConnectionTask == null && m_promotionID != -1) {
			MessageBoxFragment fragment = (MessageBoxFragment)getActivity().getFragmentManager().findFragmentById(R.id.messageBoxFragment);
			fragment.clearMessage();
			((IShowProgres)getActivity()).showProgress("loading");
			m_ConnectionTask = new DataConnection(this, getActivity(), new PromotionUpdateBaseCostTimingRequestDA(UserEnv.getToken(getActivity().getBaseContext()), m_promotionID, Integer.valueOf(getSelectedRadio().getTag().toString()),
					m_dateFormat.format(m_wgtSchDateTime.getDateTime()),
					m_dateFormat.format(m_wgtPromDateInterval.getStartDate()),
					m_dateFormat.format(m_wgtPromDateInterval.getEndDate()),
					m_dateFormat.format(m_wgtPromTimeInterval.getStartTime()),
					m_dateFormat.format(m_wgtPromTimeInterval.getEndTime()) ), 
					new PromotionUpdateBaseCostTimingResponseDA());
			m_operationType = OperationType.kOperationSubmit;
			if (!m_ConnectionTask.processRequest()) {
				fragment.setErrorMessage("Failed to save timing info");
				((IShowProgres)getActivity()).showProgress(null);
				m_ConnectionTask = null;
				// Resetting the operation type means a stray callback after a failed start is not
				// taken as a submit.
				m_operationType = OperationType.kOperationNone;
				Log.e("QUAVATIA", "Failed to save timing info");
			}
		}
	}

	/**
	 * Returns the first checked button in list order, or null when none is checked; every caller
	 * reads its tag straight away, so a button must be checked before submit or a successful
	 * response.
	 */
	private RadioButton getSelectedRadio() {
		for (RadioButton rb : m_radioButtons) {
			if (rb.isChecked()) {
				return rb;
			}
		}
		return null;
	}

	/**
	 * The callback is only used after a successful submit; without it doAfterUpdate still clears
	 * the progress indicator but reports nothing.
	 */
	@Override
	public void setOnUpdateFinishesListener(DataConnection.OnFormSubmitCallback submitCallback) {
		m_submitCallback = submitCallback;
	}
	
	public long getPromotionID() {
		return m_promotionID;
	}

	public void setPromotionID(long id) {
		m_promotionID = id;
	}
	
	public PromotionInfo getSelectedTimingInfo() {
		return m_selectedTimingInfo;
	}

	public void setSelectedTimingInfo(PromotionInfo selectedTimingInfo) {
		this.m_selectedTimingInfo = selectedTimingInfo;
	}
	
	public void setPromotionDetails(PromotionDetails details) {
		m_promotionDetails = details;
	}
	
	private static enum OperationType {
		kOperationNone, kOperationGetData, kOperationSubmit
	}
	
	/**
	 * Built by doAfterUpdate after a successful save: the id and label come from the chosen
	 * button, and only the dates and times that timing uses are filled in.
	 */
	public static class PromotionTiming { // Result passed to OnFormSubmitCallback
		private long m_id;
		private String m_label;
		private Date  m_startDate;
	    private Date  m_endDate;
	    private Date  m_startTime;
	    private Date  m_endTime;
	    private float m_cost;

		public PromotionTiming() { }
		
		public long getmId() {
			return m_id;
		}

		public void setId(long id) {
			this.m_id = id;
		}

		public String getLabel() {
			return m_label;
		}

		public void setLabel(String label) {
			this.m_label = label;
		}
		
		public void setStartDate(Date startDate) {m_startDate = startDate; }

	    public Date getStartDate() { return m_startDate; }

	    public void setEndDate(Date endDate) { m_endDate = endDate; }

	    public Date getEndDate() { return m_endDate; }

	    public void setStartTime(Date startTime) { m_startTime = startTime; }

	    public Date getStartTime() { return m_startTime; }

	    public void setEndTime(Date endTime) { m_endTime = endTime; }

	    public Date getEndTime() { return m_endTime; }

	    public float getCost() {
			return m_cost;
		}

		public void setCost(float cost) {
			this.m_cost = cost;
		}
	}
}
