/*
 * Abstract base for step-by-step form wizards. Subclasses supply the state count, the submit state
 * and fragments tagged with their state index as a string ("0", "1", …). mCurrentState is the
 * index of the visible step. The Next button validates the current fragment and then either lets
 * it submit itself or advances a step. On the submit state the button becomes Submit, which calls
 * the fragment's submit or the abstract submit(). onFormSubmit advances after a submission is
 * reported. Going back pops the back stack and steps down. Stepping below 0 leaves for the
 * promotions list (authenticated business user) or for registration.
 */
package com.quavatia.ui.business;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.Config;
import com.quavatia.controllers.DataConnection;
import com.quavatia.interfaces.IFormFragment;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.interfaces.ISubmitForm;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.BaseActivity;
import com.quavatia.ui.UserRegistrationActivity;
import com.quavatia.ui.fragments.MessageBoxFragment;

public abstract class WizardActivity extends BaseActivity implements IShowProgres, DataConnection.OnFormSubmitCallback {

    protected int mCurrentState;
    protected MessageBoxFragment m_messageBoxFragment;
    protected boolean m_backPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_backPressed = false;

        // Uses whatever mCurrentState holds at this point: 0, unless a subclass has set it first.
        setupActionBarButtons(mCurrentState);
    }

    private void setupActionBarButtons(int currentState) {
        // Submit shows only on the exact submit state. For example, with submit state 2, states 0
        // and 1 show Next.
        if (currentState == getSubmitState()) {
            setupActionBar(R.drawable.btn_submit, R.id.menu_business_user_registration_submit);
        } else {
            setupActionBar(R.drawable.btn_next, R.id.menu_business_user_registration_next);
        }
    }

    @Override
    public void OnBackButtonClicked() {
        handleHomeButtonPress();
    }

    private boolean handleHomeButtonPress() {
        getFirstState();
        // setVisibleFragment adds its show to the back stack, so popping undoes the last
        // visibility change before the index drops.
        getFragmentManager().popBackStack();
        mCurrentState--;
        // Stepping back past the first state leaves the wizard
        if (mCurrentState <= -1) {
            Intent intent;
            if (UserEnv.isAuthenticated(getBaseContext()) && (UserEnv.getUserTypeInfo(getBaseContext()) == Config.UserType.kUserTypeBusiness)) {
                intent = new Intent(this, PromotionsListActivity.class);
            } else {
                intent = new Intent(this, UserRegistrationActivity.class);
            }
            // CLEAR_TOP removes any activities above an existing instance of the target, so back
            // does not return into the wizard.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        setVisibleFragment(mCurrentState);

        // Always returns false; callers ignore it.
        return false;
    }

    public void navigateToNexStep(Fragment fragment) {
        showBackButton();
        mCurrentState++;
        // The index always increases, but a fragment is shown and the hook called only while it
        // stays within the submit state.
        if (mCurrentState <= getSubmitState()) {
            Fragment visibleFragment = setVisibleFragment(mCurrentState);
            updateFragmentStatus(visibleFragment);
        }
    }

    /**
     * Hook for subclasses to prepare the newly shown step; it does nothing by default.
     */
    protected void updateFragmentStatus(Fragment visibleFragment) {
    }

    @Override
    public void onContextActionButtonClick(int resourceId) {
        // The soft keyboard is hidden before validation so it does not cover the next step or the
        // message box.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getWindow().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        }

        // Steps are found by tag, the decimal string of the state, e.g. "1" for state 1.
        Fragment fragment = getFragmentManager().findFragmentByTag("" + mCurrentState);

        switch (resourceId) {

            case R.id.menu_business_user_registration_next:
                m_backPressed = false;
                // Requires every step fragment to implement IFormFragment, or the cast throws.
                if (((IFormFragment)fragment).validate()) {
                    // A fragment that submits itself does not advance the step here; only
                    // onFormSubmit advances after a submission.
                    if (fragment instanceof ISubmitForm) {
                        ((ISubmitForm)fragment).submit();
                    } else {
                        navigateToNexStep(fragment);
                    }

                    // The button is refreshed because navigateToNexStep may have moved onto the
                    // submit state.
                    setupActionBarButtons(mCurrentState);
                }

                break;
            case R.id.menu_business_user_registration_submit:
                m_backPressed = false;
                if (((IFormFragment)getFragmentManager().findFragmentByTag("" + mCurrentState)).validate()) {
                    if (m_messageBoxFragment != null) {
                        // Any earlier message is cleared before a new submit, so it cannot be
                        // shown alongside the new result.
                        m_messageBoxFragment.clearMessage();
                    }

                    if (fragment instanceof ISubmitForm) {
                        ((ISubmitForm)fragment).submit();
                    } else {
                        submit();
                    }

                    setupActionBarButtons(mCurrentState);
                }
                break;
            default:
                break;
        }
    }

    public abstract void submit();

    protected Fragment setVisibleFragment(int fragmentTag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        Fragment visibleFragment = null;

        for (int i = 0; i < getStatesCount(); ++i) {
            Fragment fragment = getFragmentManager().findFragmentByTag("" + i);
            // The tag is parsed back to an int and compared with the requested state. Only the
            // match is shown and put on the back stack; every other step is hidden.
            if ((fragment != null) && (fragment.getTag() != null) && (fragmentTag == Integer.valueOf(fragment.getTag()))) {
                ft.show(fragment);
                ft.addToBackStack(null);
                visibleFragment = fragment;
            } else {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The first step has no back button; every other value shows it, including -1 as used by
        // showProgress.
        if (fragmentTag == 0) {
            hideBackButton();
        } else {
            showBackButton();
        }

        return visibleFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleHomeButtonPress();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void showProgress(String message) {

        // Progress is shown only once a subclass has set m_messageBoxFragment; otherwise the call
        // does nothing.
        if (m_messageBoxFragment != null) {
            if (message != null) {
                getActionBar().hide();

                // -1 matches no step tag, so all steps are hidden behind the progress panel.
                setVisibleFragment(-1);

                findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.progress_status_message)).setText(message);
            } else {
                getActionBar().show();

                setVisibleFragment(mCurrentState);

                findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
            }
        }
    }

    protected abstract int getFirstState();

    protected abstract int getStatesCount();

    protected abstract int getSubmitState();

    @Override
    public void onFormSubmit(Object form, Object data) {
        // Called once a submission has completed. The button and back button are updated even when
        // the new index passes the submit state and no fragment is shown.
        mCurrentState++;
        if (mCurrentState <= getSubmitState()) {
            setVisibleFragment(mCurrentState);
        }
        setupActionBarButtons(mCurrentState);
        showBackButton();
    }
}
