package com.quavatia.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.ui.BaseActivity;
import com.quavatia.ui.fragments.user.BusinessCheckInSendCodeFragment;

/**
 * Check-in at a business or deal with the code the business gives out. The check-in extras (set by
 * BusinessDetailsFragment or a check-in notification) are read by BusinessCheckInSendCodeFragment; the
 * context action sends the code.
 */
public class BusinessCheckInActivity extends BaseActivity implements IShowProgres {

    private static final int ACTION_CHECK_IN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_business_check_in_code_activity);
        setupActionBar(R.drawable.btn_submit, ACTION_CHECK_IN);
        setTitle("Check In");
        showBackButton();
    }

    @Override
    public void onContextActionButtonClick(int actionId) {
        ((BusinessCheckInSendCodeFragment) getFragmentManager().findFragmentById(R.id.checkInSendCodeFragment)).doCheckIn();
    }

    @Override
    public void showProgress(String status) {
        findViewById(R.id.checkInSendCodeFragment).setVisibility(status != null ? View.GONE : View.VISIBLE);
        findViewById(R.id.progress_view_layout).setVisibility(status != null ? View.VISIBLE : View.GONE);
        if (status != null)
            ((TextView) findViewById(R.id.progress_status_message)).setText(status);
    }
}
