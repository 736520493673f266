/*
 * Hosts the business user's category selection fragment, with a next button in the action bar, a
 * back button and the business toolbar with the profile tab highlighted. Back closes the activity.
 * showProgress swaps the fragment and toolbar for a progress view when given a message and
 * restores them on null.
 */
package com.quavatia.ui.business;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.ui.BaseActivity;
import com.quavatia.ui.adapters.MainToolBarAdapter;

public class CategoriesActivity extends BaseActivity implements IShowProgres{

    private MainToolBarAdapter toolBarAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_user_categories_activity);

        toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_BUSINESS_USER);

        /* Set selected button */
        toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_MY_PROFILE);

        // Puts the next button in the action bar under the given menu ID.
        setupActionBar(R.drawable.btn_next,R.id.menu_business_user_registration_next);
        setTitle("Categories selection");

        /* Show back button */
        showBackButton();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and returns false, so the key is reported as not
        // handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

/**
 * Both branches use commitAllowingStateLoss, so showing or hiding the fragment still goes through
 * after the activity's state has been saved.
 */
public void showProgress(String aMessage){
    if(aMessage != null){
        //hide action bar
        getActionBar().hide();
        /** Hide fragment */
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.hide(getFragmentManager().findFragmentById(R.id.businessUserCategoriesFragment));
        transaction.commitAllowingStateLoss();

        findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
        findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.progress_status_message)).setText(aMessage);
    }else{
        //show action bar
        getActionBar().show();
            /** Show fragment */
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.show(getFragmentManager().findFragmentById(R.id.businessUserCategoriesFragment));
            transaction.commitAllowingStateLoss();

            findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
        findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
    }
}
}
