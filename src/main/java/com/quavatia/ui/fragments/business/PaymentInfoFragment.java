/*
 * Collects and checks the card and billing-address part of a business registration form.
 * onCreateView inflates the layout, caches the widgets and fills the month and year spinners;
 * validate, setValues and populateForm then read or write those widgets, so they rely on the view
 * having been created first. The month and year arrays are shared state that turns a spinner
 * position into a value and back. Ticking the use-business-address box disables the
 * billing-address widgets and lifts their required-field checks in validate.
 */
package com.quavatia.ui.fragments.business;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.Utility;
import com.quavatia.dataelements.BusinessRegistration;
import com.quavatia.interfaces.IFormFragment;
import com.quavatia.ui.fragments.MessageBoxFragment;

import java.util.Calendar;
import java.util.Date;

public class PaymentInfoFragment extends Fragment implements IFormFragment<BusinessRegistration>, CompoundButton.OnCheckedChangeListener{    
	
	private TextView m_txtCardNumber;
	private TextView m_txtCardHolder;
	private Spinner m_spinnerExpMonth;
	private Spinner m_spinnerExpYear;
	private TextView m_txtPin;
    private CheckBox m_chbUseBusinessAddress;    
    private EditText m_txtStreet;
    private EditText m_txtStreet2;
    private EditText m_txtCity;
    private Spinner m_spinnerSelectState;
    private EditText m_txtZip;
    /**
     * Backing values for the month spinner, 1 to 12 at positions 0 to 11; validate and setValues
     * get the chosen month by indexing this with the spinner position.
     */
    private Integer[] m_monthsArrays;
    /**
     * Backing values for the year spinner: twenty consecutive years starting with the current one,
     * so position 0 is always this year.
     */
    private Integer[] m_yearsArrays;
    

    /**
     * Registers this fragment as the checkbox listener and builds the spinner adapters; the other
     * form methods use the cached widgets and arrays set here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the payment info layout.
        View rootView = inflater
                .inflate(R.layout.business_user_payment_info_fragment, container, false);
        m_txtCardNumber = (TextView)rootView.findViewById(R.id.txtCardNumber);
        m_txtCardHolder = (TextView)rootView.findViewById(R.id.txtCardHolder);
        m_spinnerExpMonth = (Spinner)rootView.findViewById(R.id.spinnerExpMonth);
        m_spinnerExpYear = (Spinner)rootView.findViewById(R.id.spinnerExpYear);
        m_txtPin = (TextView)rootView.findViewById(R.id.txtPin);
        m_chbUseBusinessAddress = (CheckBox)rootView.findViewById(R.id.chbUseBusinessAddress);        
        m_txtStreet = (EditText)rootView.findViewById(R.id.txtStreet);
        m_txtStreet2 = (EditText)rootView.findViewById(R.id.txtStreet2);
        m_txtCity = (EditText)rootView.findViewById(R.id.txtCity);
        m_spinnerSelectState = (Spinner)rootView.findViewById(R.id.spinnerSelectState);
        m_txtZip = (EditText)rootView.findViewById(R.id.txtZip);
        // Set properties
        m_chbUseBusinessAddress.setOnCheckedChangeListener(this);
        populateSpinner();
        return rootView;
    }  
    
    /**
     * Builds both expiry spinners from integer arrays. Years start from the calendar year at the
     * moment of the call, so a current year Y gives Y, Y+1 and so on up to Y+19.
     */
    private void populateSpinner(){
    	//Populate months spinner
    	int l_index=0;
    	m_monthsArrays  = new Integer[12];
    	for (l_index=0;l_index<m_monthsArrays.length;l_index++)
    		m_monthsArrays[l_index] = (l_index+1);
        ArrayAdapter<Integer> monthsSpinnerArrayAdapter = new ArrayAdapter<Integer>(
        		getActivity(), android.R.layout.simple_spinner_dropdown_item, m_monthsArrays);
        m_spinnerExpMonth.setAdapter(monthsSpinnerArrayAdapter);
        
        //Populate years spinner
        m_yearsArrays  = new Integer[20];
        m_yearsArrays[0] = Calendar.getInstance().get(Calendar.YEAR);        
    	for (l_index=1;l_index<m_yearsArrays.length;l_index++)
    		m_yearsArrays[l_index] = m_yearsArrays[l_index-1]+1;
        ArrayAdapter<Integer> yearSpinnerArrayAdapter = new ArrayAdapter<Integer>(
        		getActivity(), android.R.layout.simple_spinner_dropdown_item, m_yearsArrays);
        m_spinnerExpYear.setAdapter(yearSpinnerArrayAdapter);
    }

	/**
	 * Returns true only when every check passes. The required-field checks form one else-if chain,
	 * so only the first empty field in the order card number, holder, PIN, street, city, zip gets
	 * an error marker. Street, city and zip are skipped while the business address is used, and
	 * the second street line is never required. The expiry check runs on its own after the chain.
	 */
	@Override
	public boolean validate() {
		boolean cancelRegistration = false;
		boolean result = false;
		View focusView = null;
		MessageBoxFragment messageBox =	(MessageBoxFragment)getActivity().getFragmentManager().
			    findFragmentById(R.id.messageBoxFragment);
		// Clears any earlier message in the shared message box before this round of checks.
		messageBox.clearMessage();
		// Reset errors.
		m_txtCardNumber.setError(null);
		m_txtCardHolder.setError(null);
		m_txtPin.setError(null);
		m_txtStreet.setError(null);
		m_txtStreet2.setError(null);
		m_txtCity.setError(null);
		m_txtZip.setError(null);		
		// Read once so all three address checks use the same checkbox state.
		boolean l_useBusinessAddress = m_chbUseBusinessAddress.isChecked();
		
		// Check for a valid  m_txtCardNumber.
		if (TextUtils.isEmpty(m_txtCardNumber.getText())){
			m_txtCardNumber.setError(getString(R.string.error_field_required));
			focusView = m_txtCardNumber;
			cancelRegistration = true;
		}else
		// Check for a valid m_txtCardHolder.
		if (TextUtils.isEmpty(m_txtCardHolder.getText())){
			m_txtCardHolder.setError(getString(R.string.error_field_required));
			focusView = m_txtCardHolder;
			cancelRegistration = true;
		}else
		// Check for a valid m_txtPin.
		if (TextUtils.isEmpty(m_txtPin.getText())){
			m_txtPin.setError(getString(R.string.error_field_required));
			focusView = m_txtPin;
			cancelRegistration = true;
		}else
		//Validate address fields
		//Street address is not empty
			if (TextUtils.isEmpty(m_txtStreet.getText()) && !l_useBusinessAddress){
				m_txtStreet.setError(getString(R.string.error_field_required));
				focusView = m_txtStreet;
				cancelRegistration = true;
			}else					
		//City is not empty
			if (TextUtils.isEmpty(m_txtCity.getText()) && !l_useBusinessAddress){
				m_txtCity.setError(getString(R.string.error_field_required));
				focusView = m_txtCity;
				cancelRegistration = true;
			}else
		//Zip not empty
				if (TextUtils.isEmpty(m_txtZip.getText()) && !l_useBusinessAddress){
					m_txtZip.setError(getString(R.string.error_field_required));
					focusView = m_txtZip;
					cancelRegistration = true;
				}
		
					
		// Check Credit card expiration date
	    	{
       	    	// Spinner positions index into the backing arrays; the arrays hold the actual
       	    	// month and year values.
       	    	int selectedMonth = m_monthsArrays[m_spinnerExpMonth.getSelectedItemPosition()];
       	    	int selectedYear = m_yearsArrays[m_spinnerExpYear.getSelectedItemPosition()];
       	    	// Date takes a zero-based month, and a day of 0 rolls back to the previous month's
       	    	// last day, so passing the one-based month gives the last day of the chosen month:
       	    	// month 3 yields March 31, and month 12 rolls into January of the next year and
       	    	// back to December 31.
       	    	@SuppressWarnings("deprecation")
				Date expDate = new Date(selectedYear-1900,selectedMonth,0);
       	    	Date dateNow = new Date();
       	    	// Compare against the 1st of the current month.
       	    	dateNow.setDate(1);
       	    	// Move to the 2nd of the selected month so the day of month does not affect the
       	    	// comparison.
       	    	expDate.setDate(2);
       	    	// Both dates are moved near the start of their month so only month and year
       	    	// decide: with today in March, an expiry of March becomes March 2, which is not
       	    	// before March 1, and passes; February becomes February 2 and fails.
       	    	if (expDate.before(dateNow))
       	    	{
       	    		Utility.showErrorMessage(getActivity(), "Error", "Invalid expiration date");
       	    		// An expiry error moves focus to the year spinner even when an earlier field
       	    		// already failed, since this assignment comes last.
       	    		focusView = m_spinnerExpYear;
					cancelRegistration = true;
       	    	}
    		}
		// focusView is set on every path that sets cancelRegistration, so it is non-null here.
		if (cancelRegistration) {
			// There was an error; don't attempt registration and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Runs on each checkbox change: a ticked box disables street, second street, city, state and
	 * zip so the business address applies, and unticking enables them again.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		boolean l_disableAddressFields = isChecked;
		m_txtStreet.setEnabled(!l_disableAddressFields);
		m_txtStreet2.setEnabled(!l_disableAddressFields);
		m_txtCity.setEnabled(!l_disableAddressFields);
		m_spinnerSelectState.setEnabled(!l_disableAddressFields);
		m_txtZip.setEnabled(!l_disableAddressFields);		
	} 	

	/**
	 * Copies every widget value into the given object and returns it; the billing address is
	 * copied even when the business-address box is ticked, along with that flag. Fields are
	 * assigned on the object directly, so it must not be null.
	 */
	@Override
	public BusinessRegistration setValues(BusinessRegistration object) {
		// Collect information from screen, store in supplied object and return it.
		
		int selectedMonth = m_monthsArrays[m_spinnerExpMonth.getSelectedItemPosition()];
   	    int selectedYear = m_yearsArrays[m_spinnerExpYear.getSelectedItemPosition()];
   	    // Builds the expiry as the last day of the chosen month, the same way validate does, and
   	    // formats it with the UTC helper.
   	    @SuppressWarnings("deprecation")
		String cardExpirationDate = Utility.GetUTCdatetimeAsString(new Date(selectedYear-1900,selectedMonth,0));
   	    
   	    object.CreditCardExpDate = Utility.getLocalTimeStringFromUtcCreditCardString(cardExpirationDate);
		object.CreditCardNo = m_txtCardNumber.getText().toString();
		object.CreditCardName = m_txtCardHolder.getText().toString();
		// The stored expiry ends up as the UTC string built above, replacing the converted value
		// assigned just before.
		object.CreditCardExpDate = cardExpirationDate;
		object.CreditCardPin = m_txtPin.getText().toString();		
		object.UseBusinessAddress = m_chbUseBusinessAddress.isChecked();
		object.BillingStreetAddress = m_txtStreet.getText().toString();
	    object.BillingStreetAddress2 = m_txtStreet2.getText().toString();
	    object.BillingCity = m_txtCity.getText().toString();
	    // Stores the state spinner's displayed text; populateForm matches it back against the
	    // states array ignoring case.
	    object.BillingState = m_spinnerSelectState.getSelectedItem().toString();
	    object.BillingZip = m_txtZip.getText().toString();
		
		return object;
	}

	/**
	 * Returns false and changes nothing for a null object; otherwise fills the widgets and returns
	 * true, even when the expiry could not be shown.
	 */
	@Override
	public boolean populateForm(BusinessRegistration object) {
		// Populate screen with values from supplied object. Return true if success or false if otherwise.
		boolean result = false;
		if (object != null){
			result = true;
			m_txtCardNumber.setText(object.CreditCardNo);
			m_txtCardHolder.setText(object.CreditCardName);
			m_txtPin.setText(object.CreditCardPin);
			try{
				// Any exception while reading or applying the stored expiry is caught below and
				// stops the expiry update, leaving any spinner not yet set on its current
				// selection.
				Date expDate = Utility.getLocalTimeDateFromUtcCreditCardString(object.CreditCardExpDate);
				// getMonth is zero-based and the month array holds month k at position k-1, so the
				// value works directly as the position: March gives 2, which shows 3.
				m_spinnerExpMonth.setSelection(expDate.getMonth());
				int selectedItem = -1;
				// getYear counts from 1900, so adding it back gives the calendar year to look up
				// among the spinner values.
				int selectedExpYear = expDate.getYear()+1900; 
				for (int l_index=0;l_index<m_yearsArrays.length;l_index++){
					if (selectedExpYear==m_yearsArrays[l_index]){
						selectedItem = l_index;
						break;
					}
				}
				// A year outside the twenty-year range, such as an expiry already in the past,
				// falls back to position 0, the current year.
				if (selectedItem==-1)
					m_spinnerExpYear.setSelection(0);
				else
					m_spinnerExpYear.setSelection(selectedItem);
			}catch (Exception e) {
				
			}
			
			// Selects the first state whose name matches case-insensitively; with no match the
			// state spinner keeps its current selection.
			String [] l_arrStates = getResources().getStringArray(R.array.arr_states);
			for (int l_index = 0;l_index<l_arrStates.length;l_index++){
				String stateItem = l_arrStates[l_index];
				if (stateItem.toLowerCase().equals(object.BillingState.toLowerCase())){
					m_spinnerSelectState.setSelection(l_index);
					break;
				}				
			}
			// When this changes the checkbox state, the change listener enables or disables the
			// address widgets to match the stored flag.
			m_chbUseBusinessAddress.setChecked(object.UseBusinessAddress);
			m_txtStreet.setText(object.BillingStreetAddress);
			m_txtStreet2.setText(object.BillingStreetAddress2);
			m_txtCity.setText(object.BillingCity);
			m_txtZip.setText(object.BillingZip);			
		}
		return result;
	}

}
