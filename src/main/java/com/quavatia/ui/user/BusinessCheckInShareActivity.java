package com.quavatia.ui.user;

import android.os.Bundle;

import com.quavatia.R;
import com.quavatia.ui.BaseActivity;

/**
 * After a check-in: shares it to Facebook or Twitter. BusinessCheckInShareFragment reads the same
 * check-in extras that the check-in screen had.
 */
public class BusinessCheckInShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_business_check_in_share_activity);
        setupActionBar(-1, -1);
        setTitle("Share Check In");
        showBackButton();
    }
}
