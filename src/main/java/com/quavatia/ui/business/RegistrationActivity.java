/*
 * Runs the business sign-up as a WizardActivity with five states, 0 through 4, where state 4 is
 * the submit state. onCreate drops any stored session token and shows the registration step, whose
 * fragment reports back through this activity's doAfterUpdate. On submit, each step's fragment
 * writes its fields into one BusinessRegistration. Unless it has no location, that object is sent
 * with the profile image as a step-2 request. The reply either shows a toast and opens
 * FlashScreenActivity, or restores the form with an error message.
 */
package com.quavatia.ui.business;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.Toast;

import com.quavatia.R;
import com.quavatia.common.Utility;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.business.BusinessRegistrationStep2RequestDA;
import com.quavatia.da.business.BusinessRegistrationStep2ResponseDA;
import com.quavatia.dataelements.BusinessRegistration;
import com.quavatia.dataelements.Category;
import com.quavatia.interfaces.IFormFragment;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.FlashScreenActivity;
import com.quavatia.ui.fragments.MessageBoxFragment;
import com.quavatia.ui.fragments.business.CategoriesFragment;
import com.quavatia.ui.fragments.business.ProfileHoursFragment;
import com.quavatia.ui.fragments.business.RegistrationFragment;

public class RegistrationActivity extends WizardActivity implements DataConnection.AfterUpdateFinishedCallBack
{
    private final int STATE_REGISTRATION = 0;
    /**
     * STATE_PAYMENT being 4 and getStatesCount returning 5 make the submit state the last index.
     */
    private final int STATE_PAYMENT = 4;

    private RegistrationFragment m_registrationFragment;
    private ProfileHoursFragment m_profileFragment;
    private DataConnection m_ConnectionTask = null;
    private CategoriesFragment m_categoriesFragment;
    private boolean m_activityIsOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_user_registration_activity);

        // mCurrentState and m_messageBoxFragment are inherited fields, set here rather than
        // declared.
        mCurrentState = STATE_REGISTRATION;

        m_registrationFragment = (RegistrationFragment) getFragmentManager().findFragmentById(R.id.busRegRegistrationFragment);
        m_registrationFragment.setOnUpdateFinishesListener(this);
        m_profileFragment = (ProfileHoursFragment) getFragmentManager().findFragmentById(R.id.busRegProfileFragment);
        m_categoriesFragment = (CategoriesFragment) getFragmentManager().findFragmentById(R.id.busRegCategoriesFragment);
        m_messageBoxFragment = (MessageBoxFragment) getFragmentManager().findFragmentById(R.id.messageBoxFragment);

        UserEnv.deleteToken(getBaseContext()); // In case there is an existent user loged in, the session must be cleaned
        setVisibleFragment(STATE_REGISTRATION);
        setTitle(R.string.title_activity_business_user_registration);
        showBackButton();
    }

    @Override
    protected void updateFragmentStatus(Fragment fragment)
    {
        if (fragment != null && fragment instanceof CategoriesFragment)
        {
            // Makes sure the categories step shows at least one entry, a new Category with ID -1,
            // before the full list is loaded.
            if (m_categoriesFragment.getNewAddedCategoriesList().size() == 0)
            {
                // Create the fields for adding a first category
                m_categoriesFragment.addNewCategory(new Category(-1L));
            }
            m_categoriesFragment.getAllCategories();
        }
    }

    private BitmapDrawable getUserImage()
    {
        return m_profileFragment.getUserImage();
    }

    private BusinessRegistration getRegistrationInfo()
    {
        BusinessRegistration businessRegistration = new BusinessRegistration();

        // Each state index i needs a fragment tagged String.valueOf(i) that implements
        // IFormFragment; setValues returns the object handed to the next one, so later steps can
        // overwrite fields set by earlier ones.
        for (int fragment = 0; fragment < getStatesCount(); fragment++)
        {
            businessRegistration = (BusinessRegistration) ((IFormFragment) getFragmentManager().findFragmentByTag(
                    String.valueOf(fragment))).setValues(businessRegistration);
        }

        return businessRegistration;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        m_activityIsOpened = true;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        m_activityIsOpened = false;
    }

    @Override
    public void doAfterUpdate(ResponseDA response, boolean isUpdateSucceeded)
    {
        // Replies are acted on only between onStart and onStop.
        if (m_activityIsOpened)
        {
        // A null response counts as failure: the task is cleared and the form comes back with an
        // error.
        if (response == null)
        {
            m_ConnectionTask = null;
            showProgress(null);
            m_messageBoxFragment.setErrorMessage("Failed to long, null reponse");
        }
        else
        {
            m_ConnectionTask = null;
            BusinessRegistrationStep2ResponseDA r = (BusinessRegistrationStep2ResponseDA) response;
            // Both the connection result and the server's Success must be true.
            if (isUpdateSucceeded && r.Success)
            {
                Toast.makeText(this, "Registration successfull", Toast.LENGTH_SHORT).show();
                // CLEAR_TOP removes activities above an existing FlashScreenActivity in the task;
                // the progress view is left up because the app moves on.
                startActivity(new Intent(this, FlashScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
            else
            {
                m_messageBoxFragment.clearMessage();
                showProgress(null);
                // Shows the server's message when it has one, else a default text.
                if (r.Message != null)
                    m_messageBoxFragment.setErrorMessage(response.Message);
                else
                    m_messageBoxFragment.setErrorMessage("Failed to register");
            }
        }
    }
    }

    @Override
    protected int getFirstState()
    {
        return STATE_REGISTRATION;
    }

    @Override
    protected int getSubmitState()
    {
        return STATE_PAYMENT;
    }

    @Override
    protected int getStatesCount()
    {
        return 5;
    }

    @Override
    public void submit()
    {
        showProgress("loading");

        BusinessRegistration bri = getRegistrationInfo();
        // Example: Latitude 0 and Longitude 0 with no stored location flag stop here with an
        // error; any non-zero coordinate, or the flag being set, lets the request go.
        if (bri.Latitude == 0 && bri.Longitude == 0 && !UserEnv.getLocationIsProvided(getBaseContext()))
        {
            // Progress was shown before the check, so it is hidden again on this path.
            showProgress(null);
            Utility.showErrorMessage(this, "Error", "Location could not be determined for this business. Please register a location or provide a valid business address");
        }
        else
        {
            BusinessRegistrationStep2RequestDA registrationRequest = new BusinessRegistrationStep2RequestDA(
                UserEnv.getToken(getBaseContext()), getRegistrationInfo(), getUserImage());
            // The task is kept until doAfterUpdate or a failed send resets it to null.
            m_ConnectionTask = new DataConnection(this, this, registrationRequest, new BusinessRegistrationStep2ResponseDA());
            if (m_ConnectionTask.processRequest() == false)
            {
                m_messageBoxFragment.setErrorMessage("Failed to connect");
                showProgress(null);
                m_ConnectionTask = null;
            }
        }
    }
}
