/*
 * Base for the app's screens: it installs a custom action bar layout and then drives its title
 * text, back button and context action button by view ID. Subclasses call setupActionBar after
 * setContentView and react to taps by overriding onContextActionButtonClick and
 * OnBackButtonClicked, whose defaults show an "Unhandled action!" toast and finish the activity.
 * The title, back-button and action-button helpers look their views up on each call and do nothing
 * where the current layout lacks them.
 */
package com.quavatia.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quavatia.R;

public class BaseActivity extends Activity {
	/**
	 * Reset to false in onCreate; a subclass may declare its own field of the same name, which
	 * hides this one.
	 */
	public boolean		m_backButtonPressed = false;
	protected MenuItem	actionMenuItem = null;
	protected MenuItem	actionMenuItem2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_backButtonPressed = false;
	}
	
	/**
	 * Both ids are passed on unchanged, and -1 in either one hides the context action button.
	 */
	protected void setupActionBar(int imageResourceId, int actionId) {
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.action_bar_custom_new_layout);
		setupContextActionButton(imageResourceId, actionId);
	}

	protected void setupContextActionButton(int imageResourceId, int actionId) {
		ImageButton btn = null;
		if (findViewById(R.id.btnContextAction) != null)
			btn = ((ImageButton) findViewById(R.id.btnContextAction));
		// A -1 in either argument is the "no action" case: setupActionBar(-1, -1) on the login
		// screen leaves the button invisible and attaches no listener.
		if (imageResourceId == -1 || actionId == -1) {
			if (btn != null)
				btn.setVisibility(View.INVISIBLE);
			return;
		}

		btn.setImageResource(imageResourceId);
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn.setVisibility(View.VISIBLE);
		// The action id travels on the view's tag, so the listener below reads it back and hands
		// it to the subclass; with actionId 1, a tap calls onContextActionButtonClick(1).
		btn.setTag(Integer.valueOf(actionId));
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onContextActionButtonClick((Integer) v.getTag());
			}
		});
	}
	protected void setupActionBar() {
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.action_bar_custom_new_layout);
	}
	
	public void OnBackButtonClicked() {
		finish();
	}
	
	public void onContextActionButtonClick(int actionId) {
		Toast.makeText(getBaseContext(), "Unhandled action!", Toast.LENGTH_SHORT).show();
	}
	
	public void showBackButton() {
		ImageButton btn = (ImageButton) findViewById(R.id.btnBack);
		if (btn == null)
			return;
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OnBackButtonClicked();
			}
		});
	}

	public void hideBackButton() {
		ImageButton btn = (ImageButton) findViewById(R.id.btnBack);
		if (btn == null)
			return;
		btn.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Writes to the custom bar's Title view instead of calling the superclass, and does nothing
	 * when the current layout has no such view.
	 */
	@Override
	public void setTitle(int resourceId) {
		if (findViewById(R.id.Title) != null)
			((TextView) findViewById(R.id.Title)).setText(getString(resourceId));
	}
	public void setTitle(String value) {
		if (findViewById(R.id.Title) != null)
			((TextView) findViewById(R.id.Title)).setText(value);
	}
	public void setTitle(Spanned value) {
		if (findViewById(R.id.Title) != null)
			((TextView) findViewById(R.id.Title)).setText(value);
	}
}
