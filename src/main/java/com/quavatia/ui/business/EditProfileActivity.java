package com.quavatia.ui.business;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.Utility;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.business.BusinessUpdateRequestDA;
import com.quavatia.da.business.BusinessUpdateResponseDA;
import com.quavatia.da.business.GetProfileInfoRequestDA;
import com.quavatia.da.business.GetProfileInfoResponseDA;
import com.quavatia.dataelements.BusinessRegistration;
import com.quavatia.interfaces.IFormFragment;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.BaseActivity;
import com.quavatia.ui.adapters.MainToolBarAdapter;
import com.quavatia.ui.adapters.TopToolBarAdapter;
import com.quavatia.ui.fragments.MessageBoxFragment;
import com.quavatia.ui.fragments.business.CategoriesFragment;
import com.quavatia.ui.fragments.business.PaymentInfoFragment;
import com.quavatia.ui.fragments.business.ProfileCategoriesFragment;
import com.quavatia.ui.fragments.business.ProfileDescriptionFragment;
import com.quavatia.ui.fragments.business.ProfileHoursFragment;
import com.quavatia.ui.fragments.business.RegistrationFragment;

/**
 * Edit screen for the business profile. Each STATE_ value doubles as the fragment tag of its form,
 * so tags "0" to "4" must resolve to IFormFragment instances for the lookups by mCurrentState and
 * for the populate loop.
 */
public class EditProfileActivity extends BaseActivity implements IShowProgres, DataConnection.AfterUpdateFinishedCallBack, View.OnClickListener {

    private final int STATE_REGISTRATION = 0;
    private final int STATE_HOURS = 1;
    private final int STATE_CATEGORIES = 2;
    private final int STATE_DESCRIPTION = 3;
    private final int STATE_PAYMENT = 4;

    private RegistrationFragment m_registrationFragment;
    private ProfileCategoriesFragment m_profileCategoriesFragment;
    private CategoriesFragment m_CategoriesFragment;
    private ProfileHoursFragment m_profileFragment;
    private ProfileDescriptionFragment m_descriptionFragment;
    private PaymentInfoFragment m_paymentFragment;
    private MessageBoxFragment m_messageBoxFragment;

    private MainToolBarAdapter m_toolBarAdapter;
    private TopToolBarAdapter m_topToolBarAdapter;

    /**
     * This is the tag of the form shown when progress is hidden. onClick only ever sets values 0
     * through 4.
     */
    private int mCurrentState = STATE_REGISTRATION;
    /**
     * Only showCategoriesFragment and hideCategoriesFragment change this. Switching tabs in
     * onClick leaves it as it was.
     */
    private boolean m_isCategoriesFragmentVisible = false;
    /**
     * Held while a request is running. It is cleared when connecting fails or a non-null response
     * arrives.
     */
    private DataConnection m_ConnectionTask = null;
    /**
     * Gates doAfterUpdate, so results arriving between onStop and onStart only hide the progress view.
     */
    private boolean m_activityIsOpened = false;
    /**
     * Stays null until a successful GetProfileInfo response. onResume reloads while it is null,
     * and getProfileInfo writes form values into this same object.
     */
    private BusinessRegistration m_profileInfo;

    private MenuItem m_submitMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Call onCreate
        super.onCreate(savedInstanceState);
        // set the View
        setContentView(R.layout.business_user_edit_profile_activity);
        // Get references to the fragments
        m_registrationFragment = ((RegistrationFragment) getFragmentManager().findFragmentById(R.id.busRegRegistrationFragment));
        // set the state for the fragment
        m_registrationFragment.setCurrentState(RegistrationFragment.STATE_EDIT);
        m_profileFragment = ((ProfileHoursFragment) getFragmentManager().findFragmentById(R.id.busRegProfileFragment));
        m_profileFragment.setCurrentState(ProfileHoursFragment.STATE_EDIT);
        m_profileCategoriesFragment = ((ProfileCategoriesFragment) getFragmentManager().findFragmentById(R.id.busRegProfileCategoriesFragment));
        m_CategoriesFragment = ((CategoriesFragment) getFragmentManager().findFragmentById(R.id.busRegCategoriesFragment));
        m_descriptionFragment = ((ProfileDescriptionFragment) getFragmentManager().findFragmentById(R.id.busRegDescriptionFragment));
        m_paymentFragment = ((PaymentInfoFragment) getFragmentManager().findFragmentById(R.id.busRegPaymentFragment));
        m_messageBoxFragment = ((MessageBoxFragment) getFragmentManager().findFragmentById(R.id.messageBoxFragment));
        // initialize the toolbar menu
        m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_BUSINESS_USER);
        // set the selected button in the toolbar
        m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_MY_PROFILE);
        // initialize the toolbar buttons
        m_topToolBarAdapter = TopToolBarAdapter.getInstance(this, this);

        // show registration fragments
        setVisibleFragment(STATE_REGISTRATION);

        // set up the action bar
        setupActionBar(R.drawable.btn_save, R.id.menu_business_user_registration_submit);

        // set the title
        setTitle("Business Profile");

        // show back button
        showBackButton();
    }

    /**
     * The profile is fetched only while none is held. Resuming after it has arrived keeps the
     * user's unsaved edits in the forms.
     */
    @Override
    protected void onResume() {
        // if we don't have the profile info yet, load it
        if (m_profileInfo == null) {
            // clear message box fragment
            m_messageBoxFragment.clearMessage();
            // show progress
            showProgress("loading");
            //get profile info from server
            GetProfileInfoRequestDA getUserInfoRequest = new GetProfileInfoRequestDA(UserEnv.getToken(getBaseContext()));
            // Create the connection task
            m_ConnectionTask = new DataConnection(this, this, getUserInfoRequest, new GetProfileInfoResponseDA());
            // process the request, if not able to connect
            if (!m_ConnectionTask.processRequest()) {
                // set message
                m_messageBoxFragment.setErrorMessage("Failed get user info");
                // show progress
                showProgress(null);
                // clear the task
                m_ConnectionTask = null;
            }
        }
        super.onResume();
    }

    /**
     * show provided fragment and hide the other ones
     *
     * @param fragmentTag fragment tag
     */
    private void setVisibleFragment(int fragmentTag) {
        // get fragment transaction
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // loop on the fragments
        for (int i = 0; i < 6; i++) {
            // get fragment by tag
            Fragment fragment = getFragmentManager().findFragmentByTag(String.valueOf(i));
            // check if the current fragment is in the provided tag
            if (fragment != null && fragment.getTag() != null && fragmentTag == Integer.valueOf(fragment.getTag())) {
                // Tags are compared as numbers, so passing -1 (as showProgress does) matches
                // nothing and hides every tagged fragment.
                ft.show(fragment);
                ft.addToBackStack(null);
            } else {
                ft.hide(fragment);
            }
        }
        // commit the action
        ft.commitAllowingStateLoss();
        // set soft input mode
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Only the form currently shown is validated and collected, but the whole profile is sent
     * together with the description image. When validate() fails, no request is made and the
     * progress view is not shown.
     */
    @Override
    public void onContextActionButtonClick(int id) {
        // save the data that was entered
        // get the current fragment from the screen
        IFormFragment formFragment = (IFormFragment) getFragmentManager().findFragmentByTag("" + mCurrentState);
        // check if the fragment is valid
        if (formFragment.validate()) {
            // clear message box fragment
            m_messageBoxFragment.clearMessage();
            // show progress
            showProgress("loading");
            // get the user profile info
            BusinessRegistration br = getProfileInfo();
            // check if br info is returned
            if (br != null) {
                // create connection task to business_update web service
                m_ConnectionTask = new DataConnection(this, this, new BusinessUpdateRequestDA(UserEnv.getToken(getBaseContext()), br.BusinessId, br, getUserImage()), new BusinessUpdateResponseDA());
            } else {
                m_ConnectionTask = null;
            }
            // process the request, if not able to connect
            if (m_ConnectionTask == null || !m_ConnectionTask.processRequest()) {
                // set message
                m_messageBoxFragment.setErrorMessage("Failed to connect");
                // show progress
                showProgress(null);
                // clear the task
                m_ConnectionTask = null;
            }
        }
    }

    /**
     * @return the bitmap representing the user image to upload to the server
     */
    private BitmapDrawable getUserImage() {
        // The image always comes from the description form, whichever form is current.
        return m_descriptionFragment.getUserImage();
    }

    /**
     * get the data entered by user and save them in the activity
     */
    private BusinessRegistration getProfileInfo() {
        // get the current fragment from the screen
        IFormFragment formFragment = (IFormFragment) getFragmentManager().findFragmentByTag(String.valueOf(mCurrentState));
        // no profile has been loaded yet
        if (m_profileInfo == null) {
            return null;
        }
        // get the value from the current fragment and set them into the request object
        formFragment.setValues(m_profileInfo);
        // add the username
        m_profileInfo.UserName = UserEnv.getAppUserName(this);
        // This is the activity's own instance, not a copy, and later repopulation reads from it.
        return m_profileInfo;
    }

    /**
     * Back finishes the activity instead of stepping through the fragment back stack. The key is
     * reported as not handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // check if the back button is pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish activity
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * A non-null message switches to the progress view, hiding forms, toolbars, message box and
     * action bar. Null restores the form for mCurrentState. Every request path pairs
     * showProgress(text) with a later showProgress(null).
     */
    @Override
    public void showProgress(String message) {
        //check if a message is provided
        if (message != null) {
            //hide action bar
            getActionBar().hide();
            // hide all fragment
            setVisibleFragment(-1);
            //get a new transaction
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            //hide message box fragment
            ft.hide(m_messageBoxFragment);
            //commit the transaction
            ft.commitAllowingStateLoss();
            //hide the top toolbar
            findViewById(R.id.llTopToolbar).setVisibility(View.GONE);
            //hide the main toolbar
            findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
            //show the progress view
            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            //set the message
            ((TextView) findViewById(R.id.progress_status_message)).setText(message);
        } else {
            //show action bar
            getActionBar().show();
            //show current visible fragment
            setVisibleFragment(mCurrentState);
            //get a new transaction
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            //show message box fragment
            ft.show(m_messageBoxFragment);
            //commit the transaction
            ft.commitAllowingStateLoss();
            //show the main toolbar
            findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
            //show the top toolbar
            findViewById(R.id.llTopToolbar).setVisibility(View.VISIBLE);
            //hide the progress view
            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // True only between onStart and onStop.
        m_activityIsOpened = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        m_activityIsOpened = false;
    }

    /**
     * Handles both profile-load and update responses. On success every form is repopulated from
     * m_profileInfo. An update response does not replace m_profileInfo, so the forms show the
     * values just collected and sent.
     */
    @Override
    public void doAfterUpdate(ResponseDA response, boolean updateSuccess) {
        // hide progress
        showProgress(null);
        // check if current activity is opened
        if (m_activityIsOpened) {
            // check if the server returned a reponse
            if (response == null) {
                //set error message
                m_messageBoxFragment.setErrorMessage("Failed to long, null reponse");
            } else {
                // clear the connection task
                m_ConnectionTask = null;
                // check if update has succeeded
                if (updateSuccess && response.Success) {
                    // check if response is of type GetProfileInfoResponseDA
                    if (response instanceof GetProfileInfoResponseDA) {
                        // create a temp object from response
                        GetProfileInfoResponseDA profileResponse = (GetProfileInfoResponseDA) response;
                        //populate the profile object
                        m_profileInfo = profileResponse.BusinessProfileInfo;
                    }
                    //loop on all form fragment
                    for (int i = 0; i < 5; i++) {
                        // Tags 0 to 4 match the STATE_ constants, and each fragment must implement
                        // IFormFragment or this cast throws.
                        IFormFragment fragment = (IFormFragment) getFragmentManager().findFragmentByTag(String.valueOf(i));
                        fragment.populateForm(m_profileInfo);
                    }
                } else {
                    //clear message
                    m_messageBoxFragment.clearMessage();
                    // Show the error Message
                    if (response.Message != null) {
                        //set error message
                        m_messageBoxFragment.setErrorMessage(response.Message);
                        // The error appears both in the message box and in a dialog.
                        Utility.showErrorMessage(this, "Update failed", response.Message);
                    } else {
                        //set error message
                        m_messageBoxFragment.setErrorMessage("Failed to update business info");
                        Utility.showErrorMessage(this, "Update failed", "Failed to update business info");
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Selecting any tab hides the back button.
        hideBackButton();
        switch (v.getId()) {
            case R.id.btnToolAddress:
                mCurrentState = STATE_REGISTRATION;
                break;
            case R.id.btnToolDescription:
                mCurrentState = STATE_DESCRIPTION;
                break;
            case R.id.btnToolHour:
                mCurrentState = STATE_HOURS;
                break;
            case R.id.btnToolCategories:
                mCurrentState = STATE_CATEGORIES;
                break;
            case R.id.btnToolPayment:
                mCurrentState = STATE_PAYMENT;
                break;
            default:
                // Unknown ids fall back to the address form.
                mCurrentState = STATE_REGISTRATION;
                break;
        }
        setVisibleFragment(mCurrentState);
    }

    public void showCategoriesFragment() {
        // The categories picker goes through the same tag switch, which hides every form.
        // mCurrentState keeps its value, so showProgress(null) returns to the form instead.
        setVisibleFragment(Integer.parseInt(m_CategoriesFragment.getTag()));
        m_isCategoriesFragmentVisible = true;
    }

    public void hideCategoriesFragment() {
        // Returns to the profile categories form by its own tag, not by mCurrentState.
        setVisibleFragment(Integer.parseInt(m_profileCategoriesFragment.getTag()));
        m_isCategoriesFragmentVisible = false;
    }

    public boolean IsCategoriesFragmentVisible() {
        return m_isCategoriesFragmentVisible;
    }

    public CategoriesFragment getCategoriesFragment() {
        return m_CategoriesFragment;
    }

    public ProfileCategoriesFragment getProfileCategoriesFragment() {
        return m_profileCategoriesFragment;
    }
}
