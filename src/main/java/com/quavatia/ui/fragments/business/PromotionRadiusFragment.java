/*
 * Lets the user choose a promotion's proximity radius, with the option of also reaching users
 * registered outside a zip, city or state. The fragment loads a price table from the server when
 * it becomes visible with no prices yet, fills the price labels, and restores any saved choice. On
 * submit it sends the chosen radius back to the server. The seven radio buttons are kept exclusive
 * by onCheckedChanged, and both that handler and onItemSelected push the matching fixed and
 * per-push costs to a hosting AddPromotionActivity. Both requests share m_ConnectionTask, and
 * m_operationType tells doAfterUpdate whether a response should fill the form or report a save;
 * setPromotionDetails must come before the prices arrive for a saved choice to be restored.
 */
package com.quavatia.ui.fragments.business;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.business.PromotionGetProximityRadiusRequestDA;
import com.quavatia.da.business.PromotionGetProximityRadiusResponseDA;
import com.quavatia.da.business.PromotionUpdateProximityRadiusRequestDA;
import com.quavatia.da.business.PromotionUpdateProximityRadiusResponseDA;
import com.quavatia.dataelements.PromotionDetails;
import com.quavatia.dataelements.PromotionProximityRadiusInfo;
import com.quavatia.interfaces.IFormFragment;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.interfaces.ISubmitForm;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.business.AddPromotionActivity;
import com.quavatia.ui.fragments.MessageBoxFragment;

import java.util.ArrayList;
import java.util.List;

public class PromotionRadiusFragment extends Fragment implements IFormFragment<Object>,
        DataConnection.AfterUpdateFinishedCallBack, CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemSelectedListener, ISubmitForm {

    /**
     * Price labels beside each radius choice; populateForm fills them from m_radiusInfo, except
     * m_txtRadiusFeet and m_txtPromRegOutside, which onItemSelected rewrites to match their
     * spinners.
     */
    private TextView m_txt25miles;
    private TextView m_txt10miles;
    private TextView m_txt5miles;
    private TextView m_txt1miles;
    private TextView m_txtCustomRange;
    private TextView m_txtOver200miles;
    private TextView m_txtRadiusFeet;
    private TextView m_txtPromRegOutside;

    private EditText m_txtEditCustomRange;
    /**
     * Every radius radio button, in the order setupRadioButtons adds them. onCheckedChanged
     * unchecks the others in this list and getSelectedRadio returns the first checked one, so this
     * list is what makes the buttons one exclusive group.
     */
    private List<RadioButton> m_radioButtons;

    private RadioButton m_rdFeet;
    private RadioButton m_rdOver200Miles;
    private RadioButton m_rdCustomRange;
    private RadioButton m_rd1miles;
    private RadioButton m_rd5miles;
    private RadioButton m_rd10miles;
    private RadioButton m_rd25miles;

    private CheckBox m_chbRegOutsideOf;
    private Spinner m_spRadiusFeet;
    private Spinner m_spPromRegOutside;

    /**
     * Non-null while a get or update request is pending; getRadiusInfo and submit do nothing while
     * it is set. doAfterUpdate clears it, as does a processRequest that returns false.
     */
    private DataConnection m_ConnectionTask = null;
    /**
     * Set through setOnUpdateFinishesListener; after a successful submit it receives this fragment
     * and a text summary of the saved choice.
     */
    private DataConnection.OnFormSubmitCallback m_submitCallback;

    /**
     * Saved selection to restore; populateForm applies it once and then sets it to null, so a
     * later populate does not overwrite what the user changed.
     */
    private PromotionDetails m_promotionDetails;
    /**
     * -1 means no promotion has been given; submit does nothing until setPromotionID supplies
     * another value.
     */
    private long m_promotionID = -1;

    /**
     * Records which request m_ConnectionTask is running, so doAfterUpdate can tell a price load
     * from a save.
     */
    private OperationType m_operationType = OperationType.kOperationNone;
    /**
     * Price data from the server; it stays null until a get request succeeds, and while it is null
     * onHiddenChanged tries the load again.
     */
    private PromotionProximityRadiusInfo m_radiusInfo;

    private String m_label;

    /**
     * Last costs chosen through the spinners in onItemSelected; they are kept even when the
     * matching radio or check box is off.
     */
    float m_fixedRadiusCostValue = 0;
    float m_perPushRadiusCostValue = 0;
    float m_fixedOutsideCostValue = 0;
    float m_perPushOutsideCostValue = 0;
    /**
     * Outside costs indexed by the outside spinner position: zip, city and state at 0, 1 and 2.
     * populateForm builds them.
     */
    private float[] m_outsidePerPushPriceValuesArray;
    private float[] m_outsideFixedPriceValuesArray;

    /**
     * Feet costs indexed by the feet spinner position, from 1000 feet at 0 to 5000 feet at 4.
     * populateForm builds them.
     */
    private float[] m_feetPerPushPriceValuesArray;
    private float[] m_feetFixedPriceValuesArray;

    private enum OperationType
    {
        kOperationNone,
        kOperationGetData,
        kOperationSubmit
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public PromotionRadiusFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.business_promotion_radius_fragment, container, false);

        setupRadioButtons(rootView);

        m_txt25miles = (TextView) rootView.findViewById(R.id.txt25miles);
        m_txt10miles = (TextView) rootView.findViewById(R.id.txt10miles);
        m_txt5miles = (TextView) rootView.findViewById(R.id.txt5miles);
        m_txt1miles = (TextView) rootView.findViewById(R.id.txt1miles);
        m_txtCustomRange = (TextView) rootView.findViewById(R.id.txtCustomRange);
        m_txtOver200miles = (TextView) rootView.findViewById(R.id.txtOver200miles);
        m_txtRadiusFeet = (TextView) rootView.findViewById(R.id.txtRadiusFeet);
        m_txtPromRegOutside = (TextView) rootView.findViewById(R.id.txtPromRegOutside);

        m_txtEditCustomRange = (EditText) rootView.findViewById(R.id.txtEditCustomRange);

        m_spRadiusFeet = (Spinner) rootView.findViewById(R.id.spRadiusFeet);
        m_spPromRegOutside = (Spinner) rootView.findViewById(R.id.spPromRegOutside);

        m_chbRegOutsideOf = (CheckBox) rootView.findViewById(R.id.chbRegOutsideOf);
        // Only the check box gets its listener here. The spinner listeners are attached in
        // populateForm after the price arrays exist, so onItemSelected runs only once the arrays
        // it indexes have been built.
        m_chbRegOutsideOf.setOnCheckedChangeListener(this);

        m_label = getText(R.string.txt_prom_per_push).toString();

        return rootView;
    }

    /**
     * Finds the seven radius radio buttons, collects them in m_radioButtons and routes their
     * changes to onCheckedChanged; the code itself makes them exclusive.
     */
    private void setupRadioButtons(View view)
    {
        m_radioButtons = new ArrayList<RadioButton>();

        m_rd25miles = (RadioButton) view.findViewById(R.id.rd25miles);
        m_rd10miles  = (RadioButton) view.findViewById(R.id.rd10miles);
        m_rd5miles  = (RadioButton) view.findViewById(R.id.rd5miles);
        m_rd1miles = (RadioButton) view.findViewById(R.id.rd1miles);
        m_rdFeet = (RadioButton) view.findViewById(R.id.rdFeet);
        m_rdCustomRange = (RadioButton) view.findViewById(R.id.rdCustomRange);
        m_rdOver200Miles = (RadioButton) view.findViewById(R.id.rdOver200Miles);

        m_radioButtons.add(m_rd25miles);
        m_radioButtons.add(m_rd10miles);
        m_radioButtons.add(m_rd5miles);
        m_radioButtons.add(m_rd1miles);
        m_radioButtons.add(m_rdFeet);
        m_radioButtons.add(m_rdCustomRange);
        m_radioButtons.add(m_rdOver200Miles);

        for (RadioButton btn: m_radioButtons)
            btn.setOnCheckedChangeListener(this);
    }

    /**
     * Loads the prices when the fragment is shown and no price data is held; once m_radiusInfo is
     * set, showing the fragment again keeps the form as it is.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        if (!hidden && (m_radiusInfo == null))
        {
            getRadiusInfo();
        }

        super.onHiddenChanged(hidden);
    }

    /**
     * Starts the asynchronous price request and shows progress; the result arrives in
     * doAfterUpdate, which clears m_ConnectionTask and hides the progress. If processRequest
     * returns false, the error is shown at once and the task is cleared so a later show can retry.
     */
    private void getRadiusInfo() {
        if (m_ConnectionTask == null)
        {
            MessageBoxFragment messageBoxFragment = (MessageBoxFragment) getActivity().getFragmentManager().findFragmentById(R.id.messageBoxFragment);
            messageBoxFragment.clearMessage();

            ((IShowProgres)getActivity()).showProgress("loading");
            m_ConnectionTask = new DataConnection(this,
                    this.getActivity(),
                    new PromotionGetProximityRadiusRequestDA(UserEnv.getToken(getActivity().getBaseContext())),
                    new PromotionGetProximityRadiusResponseDA());
            // Set before the request starts, so doAfterUpdate treats the response as price data
            // and calls populateForm.
            m_operationType = OperationType.kOperationGetData;
            if (!m_ConnectionTask.processRequest())
            {
                messageBoxFragment.setErrorMessage("Failed to get prices");
                ((IShowProgres)getActivity()).showProgress(null);
                m_ConnectionTask = null;
                Log.e("QUAVATIA", "Failed to get radius prices");
            }
        }
    }

    /**
     * Only the custom range needs checking: it must be a whole number inside
     * CustomRadiusFrom..CustomRadiusTo, bounds included. With a range of 10 to 200, "150" passes,
     * "5" and "250" fail, and "abc" or "12.5" fail through the parse exception. On failure it
     * focuses the field and returns false; otherwise it returns true.
     */
    @Override
    public boolean validate() {
        MessageBoxFragment messageBoxFragment = (MessageBoxFragment) getActivity().getFragmentManager().findFragmentById(R.id.messageBoxFragment);
        messageBoxFragment.clearMessage();

        // Clears the old error first, so a corrected value does not keep showing a stale message.
        m_txtEditCustomRange.setError(null);

        boolean cancel = false;
        View focusView = null;

        if (m_rdCustomRange.isChecked() && TextUtils.isEmpty(m_txtEditCustomRange.getText()))
        {
            m_txtEditCustomRange.setError(getString(R.string.error_field_required));
            focusView = m_txtEditCustomRange;
            cancel = true;
        }
        else if (m_rdCustomRange.isChecked())
        {
            try
            {
                long customRangeVal = Long.parseLong(m_txtEditCustomRange.getText().toString().trim());
                // Both bounds are inclusive: with a range of 10 to 200, the values 10 and 200 are
                // accepted.
                if(customRangeVal < m_radiusInfo.CustomRadiusFrom || customRangeVal > m_radiusInfo.CustomRadiusTo)
                {
                    m_txtEditCustomRange.setError(getString(R.string.error_incorect_custom_radius_value));
                    focusView = m_txtEditCustomRange;
                    cancel = true;
                }
            }
            catch (Exception ex)
            {
                m_txtEditCustomRange.setError(getString(R.string.error_incorect_custom_radius_value));
                focusView = m_txtEditCustomRange;
                cancel = true;
            }
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            return true;
        }

        return false;
    }

    @Override
    public PromotionProximityRadiusInfo setValues(Object o) {
        return null;
    }

    @Override
    public boolean populateForm(Object o) {

        if (o != null)
        {
            if (o instanceof PromotionDetails)
            {

            }

            if (o instanceof PromotionProximityRadiusInfo)
            {
                m_radiusInfo = (PromotionProximityRadiusInfo) o;
            }

            if (m_radiusInfo != null)
            {
                // "%.02f" prints two decimals: a fixed cost of 2.5 with a per-push cost of 0.1
                // reads "+$2.50/flat $0.10/push".
                m_txt25miles.setText(String.format("+$%.02f/flat $%.02f/push", m_radiusInfo.FixedCostRadius25Miles, m_radiusInfo.PerPushCostRadius25Miles));
                m_txt10miles.setText(String.format("+$%.02f/flat $%.02f/push", m_radiusInfo.FixedCostRadius10Miles, m_radiusInfo.PerPushCostRadius10Miles));
                m_txt5miles.setText(String.format("+$%.02f/flat $%.02f/push", m_radiusInfo.FixedCostRadius5Miles, m_radiusInfo.PerPushCostRadius5Miles));
                m_txt1miles.setText(String.format("+$%.02f/flat $%.02f/push", m_radiusInfo.FixedCostRadius1Miles, m_radiusInfo.PerPushCostRadius1Miles));

                RadioButton rdCustomRange = (RadioButton) getView().findViewById(R.id.rdCustomRange);
                // With a range of 10 to 200 this reads "Custom Range (10-200 Miles)"; %d needs the
                // bounds to be integral values.
                rdCustomRange.setText(String.format("Custom Range (%d-%d Miles)", m_radiusInfo.CustomRadiusFrom, m_radiusInfo.CustomRadiusTo));

                m_txtCustomRange.setText(String.format("+$%.02f/flat $%.02f/push", m_radiusInfo.FixedCostRadiusCustomRange, m_radiusInfo.PerPushCostRadiusCustomRange));
                m_txtOver200miles.setText(String.format("+$%.02f/flat $%.02f/push", m_radiusInfo.FixedCostRadiusOver200Miles, m_radiusInfo.PerPushCostRadiusOver200Miles));

                Spinner feetSpinner = (Spinner) getView().findViewById(R.id.spRadiusFeet);
                // Spinner listeners are attached here, once per populate, after the price data
                // they index is present.
                feetSpinner.setOnItemSelectedListener(this);

                Spinner regOutsideOfSpinner = (Spinner) getView().findViewById(R.id.spPromRegOutside);
                regOutsideOfSpinner.setOnItemSelectedListener(this);

                // The array order must match the spinner entries, because onItemSelected and
                // onCheckedChanged index these arrays by spinner position.
                m_feetFixedPriceValuesArray = new float[]{m_radiusInfo.FixedCostRadius1000Feets,
                        m_radiusInfo.FixedCostRadius2000Feets,
                        m_radiusInfo.FixedCostRadius3000Feets,
                        m_radiusInfo.FixedCostRadius4000Feets,
                        m_radiusInfo.FixedCostRadius5000Feets};

                m_feetPerPushPriceValuesArray = new float[]{m_radiusInfo.PerPushCostRadius1000Feets,
                        m_radiusInfo.PerPushCostRadius2000Feets,
                        m_radiusInfo.PerPushCostRadius3000Feets,
                        m_radiusInfo.PerPushCostRadius4000Feets,
                        m_radiusInfo.PerPushCostRadius5000Feets};

                m_outsideFixedPriceValuesArray = new float[]{m_radiusInfo.FixedCostRadiusOutsideZip,
                        m_radiusInfo.FixedCostRadiusOutsideCity,
                        m_radiusInfo.FixedCostRadiusOutsideState};

                m_outsidePerPushPriceValuesArray = new float[]{m_radiusInfo.PerPushCostRadiusOutsideZip,
                        m_radiusInfo.PerPushCostRadiusOutsideCity,
                        m_radiusInfo.PerPushCostRadiusOutsideState};

                // Each saved id checks its control and then calls the handler directly. setChecked
                // notifies the listener only when the state changes, so the direct call still
                // pushes costs to the activity when the button was already checked.
                if (m_promotionDetails != null)
                {
                    if (m_promotionDetails.ProximityRadiusId == PromotionProximityRadiusInfo.RADIUS_25_MILES)
                    {
                        m_rd25miles.setChecked(true);
                        onCheckedChanged(m_rd25miles, true);
                    }
                    else if (m_promotionDetails.ProximityRadiusId == PromotionProximityRadiusInfo.RADIUS_10_MILES)
                    {
                        m_rd10miles.setChecked(true);
                        onCheckedChanged(m_rd10miles, true);
                    }
                    else if (m_promotionDetails.ProximityRadiusId == PromotionProximityRadiusInfo.RADIUS_5_MILES)
                    {
                        m_rd5miles.setChecked(true);
                        onCheckedChanged(m_rd5miles, true);
                    }
                    else if (m_promotionDetails.ProximityRadiusId == PromotionProximityRadiusInfo.RADIUS_1_MILES)
                    {
                        m_rd1miles.setChecked(true);
                        onCheckedChanged(m_rd1miles, true);
                    }
                    else if (m_promotionDetails.ProximityRadiusId == PromotionProximityRadiusInfo.RADIUS_1000_FEETS)
                    {
                        m_rdFeet.setChecked(true);
                        // The spinner position is set before onCheckedChanged, because that
                        // handler reads the feet spinner's current position to pick the cost.
                        feetSpinner.setSelection(0, true);
                        onCheckedChanged(m_rdFeet, true);
                        // Called directly so the feet label and cached costs update now instead of
                        // waiting for the spinner's own callback; the null view and zero id are
                        // not read.
                        onItemSelected(feetSpinner, null, 0, 0);
                    }
                    else if (m_promotionDetails.ProximityRadiusId == PromotionProximityRadiusInfo.RADIUS_2000_FEETS)
                    {
                        m_rdFeet.setChecked(true);
                        feetSpinner.setSelection(1, true);
                        onCheckedChanged(m_rdFeet, true);
                        onItemSelected(feetSpinner, null, 1, 0);
                    }
                    else if (m_promotionDetails.ProximityRadiusId == PromotionProximityRadiusInfo.RADIUS_3000_FEETS)
                    {
                        m_rdFeet.setChecked(true);
                        feetSpinner.setSelection(2, true);

                        onCheckedChanged(m_rdFeet, true);
                        onItemSelected(feetSpinner, null, 2, 0);

                    }
                    else if (m_promotionDetails.ProximityRadiusId == PromotionProximityRadiusInfo.RADIUS_4000_FEETS)
                    {
                        m_rdFeet.setChecked(true);
                        feetSpinner.setSelection(3, true);

                        onCheckedChanged(m_rdFeet, true);
                        onItemSelected(feetSpinner, null, 3, 0);

                    }
                    else if (m_promotionDetails.ProximityRadiusId == PromotionProximityRadiusInfo.RADIUS_5000_FEETS)
                    {
                        m_rdFeet.setChecked(true);
                        feetSpinner.setSelection(4, true);
                        onCheckedChanged(m_rdFeet, true);
                        onItemSelected(feetSpinner, null, 4, 0);
                    }
                    else if (m_promotionDetails.ProximityRadiusId == PromotionProximityRadiusInfo.RADIUS_CUSTOM_RANGE)
                    {
                        m_rdCustomRange.setChecked(true);
                        // The saved custom range is written as plain integer text, which validate
                        // and submit parse back.
                        m_txtEditCustomRange.setText(String.format("%d", m_promotionDetails.CustomRange));
                        onCheckedChanged(m_rdCustomRange, true);
                    }
                    else if (m_promotionDetails.ProximityRadiusId == PromotionProximityRadiusInfo.RADIUS_OVER_200_MILES)
                    {
                        m_rdOver200Miles.setChecked(true);
                        onCheckedChanged(m_rdOver200Miles, true);
                    }

                    // The saved outside choice checks the outside box, with the spinner on its
                    // entry: zip, city and state are positions 0, 1 and 2, as submit sends them.
                    if (m_promotionDetails.RegisteredOutsideOfZip)
                    {
                        m_chbRegOutsideOf.setChecked(true);
                        regOutsideOfSpinner.setSelection(0, true);
                        onCheckedChanged(m_chbRegOutsideOf, true);
                        onItemSelected(regOutsideOfSpinner, null, 0, 0);
                    }
                    else if (m_promotionDetails.RegisteredOutsideOfCity)
                    {
                        m_chbRegOutsideOf.setChecked(true);
                        regOutsideOfSpinner.setSelection(1, true);
                        onCheckedChanged(m_chbRegOutsideOf, true);
                        onItemSelected(regOutsideOfSpinner, null, 1, 0);
                    }
                    else if (m_promotionDetails.RegisteredOutsideOfState)
                    {
                        m_chbRegOutsideOf.setChecked(true);
                        regOutsideOfSpinner.setSelection(2, true);
                        onCheckedChanged(m_chbRegOutsideOf, true);
                        onItemSelected(regOutsideOfSpinner, null, 2, 0);
                    }
                    // Cleared so the restore happens only once.
                    m_promotionDetails = null;
                }
                else
                    m_rd25miles.setChecked(true);
            }
        }

        return false;
    }

    @Override
    public void doAfterUpdate(ResponseDA response, boolean updateSuccess) {
        Log.e("QUAVATIA", "Do after updates started ... ");

        if (getActivity() != null)
        {
            m_ConnectionTask = null;
            ((IShowProgres) getActivity()).showProgress(null);

            MessageBoxFragment messageBoxFragment = (MessageBoxFragment) getActivity().getFragmentManager().findFragmentById(R.id.messageBoxFragment);
            messageBoxFragment.clearMessage();

            if (updateSuccess && response!= null && response.Success)
            {
                if (m_operationType == OperationType.kOperationGetData)
                {
                    m_radiusInfo = ((PromotionGetProximityRadiusResponseDA) response).PromotionProximityInfo;
                    populateForm(m_radiusInfo);
                }
                else if (m_operationType == OperationType.kOperationSubmit && m_submitCallback != null)
                {
                    String rdVal = "";
                    RadioButton selectedRadio = getSelectedRadio();

                    // The summary uses the feet spinner's item text, the typed number plus "
                    // miles" for the custom range, or the radio's own label. For example, a custom
                    // "50" with the outside box on and the spinner showing "City" gives "50
                    // miles(Outside City)".
                    if (Integer.valueOf(selectedRadio.getTag().toString()) == PromotionProximityRadiusInfo.RADIUS_FEETS) // feets
                        rdVal = (String) m_spRadiusFeet.getSelectedItem();
                    else if (Integer.valueOf(selectedRadio.getTag().toString()) == PromotionProximityRadiusInfo.RADIUS_CUSTOM_RANGE) // custom range
                        rdVal = m_txtEditCustomRange.getText().toString() + " miles";
                    else
                        rdVal = selectedRadio.getText().toString();

                    if (m_chbRegOutsideOf.isChecked())
                    {
                        rdVal += "(Outside " + m_spPromRegOutside.getSelectedItem().toString() + ")";
                    }

                    m_submitCallback.onFormSubmit(this, rdVal);
                }
            }
            else
            {
                // With a server message "X" this reads "Failed to process request with error
                // message : X"; otherwise the network_unexpected_error text is appended directly.
                messageBoxFragment.setErrorMessage("Failed to process request" + (response != null && response.Message != null && !response.Message.isEmpty() ? " with error message : " + response.Message : getString(R.string.network_unexpected_error)));
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (compoundButton != m_chbRegOutsideOf)
        {
            for(RadioButton btn : m_radioButtons)
            {
                // Buttons are matched by view id, so each radio in the group needs a distinct id.
                if (compoundButton.getId() != btn.getId() && checked)
                {
                    btn.setChecked(false);
                }
            }

            if(getActivity() instanceof AddPromotionActivity && m_radiusInfo != null && compoundButton.isChecked())
            {
                float fixedCost = 0;
                float perPushCost = 0;

                switch (compoundButton.getId())
                {
                    case R.id.rd25miles:
                        fixedCost = m_radiusInfo.FixedCostRadius25Miles;
                        perPushCost = m_radiusInfo.PerPushCostRadius25Miles;
                        break;
                    case R.id.rd10miles:
                        fixedCost = m_radiusInfo.FixedCostRadius10Miles;
                        perPushCost = m_radiusInfo.PerPushCostRadius10Miles;
                        break;
                    case R.id.rd5miles:
                        fixedCost = m_radiusInfo.FixedCostRadius5Miles;
                        perPushCost = m_radiusInfo.PerPushCostRadius5Miles;
                        break;
                    case R.id.rd1miles:
                        fixedCost = m_radiusInfo.FixedCostRadius1Miles;
                        perPushCost = m_radiusInfo.PerPushCostRadius1Miles;
                        break;
                    case R.id.rdFeet:
                        // The feet cost depends on the spinner position, e.g. position 2 takes the
                        // 3000-feet entries of both arrays.
                        fixedCost = m_feetFixedPriceValuesArray[m_spRadiusFeet.getSelectedItemPosition()];
                        perPushCost = m_feetPerPushPriceValuesArray[m_spRadiusFeet.getSelectedItemPosition()];
                        break;
                    case R.id.rdCustomRange:
                        fixedCost = m_radiusInfo.FixedCostRadiusCustomRange;
                        perPushCost = m_radiusInfo.PerPushCostRadiusCustomRange;
                        break;
                    case R.id.rdOver200Miles:
                        fixedCost = m_radiusInfo.FixedCostRadiusOver200Miles;
                        perPushCost = m_radiusInfo.PerPushCostRadiusOver200Miles;
                        break;
                }

                ((AddPromotionActivity) getActivity()).setFixedRadiusCost(fixedCost);
                ((AddPromotionActivity) getActivity()).setPerPushRadiusCost(perPushCost);
            }
        }
        else if(getActivity() instanceof AddPromotionActivity && m_radiusInfo != null)
        {
            ((AddPromotionActivity) getActivity()).setIsOutsideSelected(compoundButton.isChecked());
            // Unchecking the box resets both outside costs to zero, so the activity stops counting
            // them.
            if (compoundButton.isChecked())
            {
                ((AddPromotionActivity) getActivity()).setFixedOutsideCost(m_outsideFixedPriceValuesArray[m_spPromRegOutside.getSelectedItemPosition()]);
                ((AddPromotionActivity) getActivity()).setPerPushOutsideCost(m_outsidePerPushPriceValuesArray[m_spPromRegOutside.getSelectedItemPosition()]);
            }
            else {
                ((AddPromotionActivity) getActivity()).setFixedOutsideCost(0);
                ((AddPromotionActivity) getActivity()).setPerPushOutsideCost(0);
            }
        }

        // Runs after either branch, including the nested uncheck calls, so the activity rebuilds
        // its cost text after every change.
        if (getActivity() instanceof AddPromotionActivity)
            ((AddPromotionActivity) getActivity()).createPromCostText();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
    {
        switch (adapterView.getId())
        {
            case R.id.spRadiusFeet:
            {
                m_fixedRadiusCostValue = m_feetFixedPriceValuesArray[position];
                m_perPushRadiusCostValue = m_feetPerPushPriceValuesArray[position];

                if (getActivity() instanceof AddPromotionActivity && m_rdFeet.isChecked())
                {
                    ((AddPromotionActivity) getActivity()).setFixedRadiusCost(m_fixedRadiusCostValue);
                    ((AddPromotionActivity) getActivity()).setPerPushRadiusCost(m_perPushRadiusCostValue);
                    ((AddPromotionActivity) getActivity()).createPromCostText();
                }
                m_txtRadiusFeet.setText(String.format("+$%.02f/flat and $%.02f/push", m_fixedRadiusCostValue, m_perPushRadiusCostValue));
            }
            break;
            case R.id.spPromRegOutside:
            {
                m_fixedOutsideCostValue = m_outsideFixedPriceValuesArray[position];
                m_perPushOutsideCostValue = m_outsidePerPushPriceValuesArray[position];

                if (getActivity() instanceof AddPromotionActivity && m_chbRegOutsideOf.isChecked())
                {
                    ((AddPromotionActivity) getActivity()).setFixedOutsideCost(m_fixedOutsideCostValue);
                    ((AddPromotionActivity) getActivity()).setPerPushOutsideCost(m_perPushOutsideCostValue);
                    ((AddPromotionActivity) getActivity()).createPromCostText();
                }
                m_txtPromRegOutside.setText(String.format("+$%.02f/flat $%.02f/push", m_fixedOutsideCostValue, m_perPushOutsideCostValue));
            }
            break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Runs only when no request is pending and a promotion id has been set. The radius id comes
     * from the selected radio's tag. The feet radio instead adds the spinner position to
     * RADIUS_1000_FEETS, so position 2 gives the 3000-feet id. Integer.valueOf throws on text that
     * validate rejects, so validate needs to pass first.
     */
    @Override
    public void submit() {
        if (m_ConnectionTask == null && m_promotionID != -1)
        {
            MessageBoxFragment messageBoxFragment = (MessageBoxFragment) getActivity().getFragmentManager().findFragmentById(R.id.messageBoxFragment);
            messageBoxFragment.clearMessage();

            ((IShowProgres)getActivity()).showProgress("loading");
            int rdID = Integer.valueOf(getSelectedRadio().getTag().toString());
            // the feet radio maps to radius ids 7..11 by spinner position
            if (rdID == PromotionProximityRadiusInfo.RADIUS_FEETS)
                rdID = PromotionProximityRadiusInfo.RADIUS_1000_FEETS + m_spRadiusFeet.getSelectedItemPosition();

            m_ConnectionTask = new DataConnection(this,
                    this.getActivity(),
                    new PromotionUpdateProximityRadiusRequestDA(UserEnv.getToken(getActivity().getBaseContext()),
                            m_promotionID,
                            rdID,
                            m_rdCustomRange.isChecked() ? Integer.valueOf(m_txtEditCustomRange.getText().toString().trim()) : 0,
                            m_rdOver200Miles.isChecked(),
                            m_chbRegOutsideOf.isChecked() & (m_spPromRegOutside.getSelectedItemPosition() == 0),
                            m_chbRegOutsideOf.isChecked() & (m_spPromRegOutside.getSelectedItemPosition() == 2),
                            m_chbRegOutsideOf.isChecked() & (m_spPromRegOutside.getSelectedItemPosition() == 1)),
                    new PromotionUpdateProximityRadiusResponseDA());
            // The operation type is set before processRequest; on failure it goes back to none and
            // the task is cleared, so submit can be called again.
            m_operationType = OperationType.kOperationSubmit;
            if (!m_ConnectionTask.processRequest())
            {
                messageBoxFragment.setErrorMessage("Failed to save radius info");
                ((IShowProgres)getActivity()).showProgress(null);
                m_ConnectionTask = null;
                m_operationType = OperationType.kOperationNone;
                Log.e("QUAVATIA", "Failed to save radius info");
            }
        }
    }

    /**
     * Returns the first checked radio in list order, or null when none is checked.
     */
    private RadioButton getSelectedRadio()
    {
        for (RadioButton rd: m_radioButtons)
        {
            if (rd.isChecked())
                return rd;
        }

        return null;
    }

    @Override
    public void setOnUpdateFinishesListener(DataConnection.OnFormSubmitCallback callback) {
        m_submitCallback = callback;
    }

    public long getPromotionID() {
        return m_promotionID;
    }

    public void setPromotionID(long promotionID) {
        this.m_promotionID = promotionID;
    }

    /**
     * Must be called before populateForm receives the price data, because the restore happens only
     * on that pass and then clears the field.
     */
    public void setPromotionDetails(PromotionDetails promotionDetails) {
        this.m_promotionDetails = promotionDetails;
    }
}
