/*
 * A single shared toolbar controller that binds the nine toolbar buttons of whichever activity
 * last called getInstance. It shows or hides each button from a bitmask, highlights the touched
 * button, and on click launches a screen chosen from the button and the user type. getInstance
 * creates the instance lazily and always reruns setupToolBar, so the held activity, the listeners
 * and the badge cache follow the latest caller. Touches go to setSelectedButtonByResourceId to
 * repaint backgrounds, and clicks go to onClick, which starts the target activity and finishes the
 * current one. setBadgeText needs a prior getInstance call, because it looks up buttons through
 * the held activity.
 */
package com.quavatia.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.quavatia.R;
import com.quavatia.common.Config;
import com.quavatia.common.Utility;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.MessageReadListActivity;
import com.quavatia.ui.business.AddPromotionActivity;
import com.quavatia.ui.business.ProfileInfoActivity;
import com.quavatia.ui.business.PromotionsListActivity;
import com.quavatia.ui.business.TransactionsHistoryListActivity;
import com.quavatia.ui.user.DealsListActivity;
import com.quavatia.ui.user.FavoritesActivity;
import com.quavatia.ui.user.GeneralInformationActivity;
import com.quavatia.ui.user.NearbyListActivity;
import com.quavatia.ui.user.SearchListActivity;
import com.quavatia.ui.user.SetSettingsActivity;
import com.quavatia.ui.widgets.BadgeView;

public class MainToolBarAdapter implements View.OnTouchListener, View.OnClickListener{
	/**
	 * Shared across activities; it keeps a reference to the last activity passed in until another
	 * call replaces it.
	 */
	private static MainToolBarAdapter m_instance;
	
	/**
	 * Every findViewById in this class goes through this activity, so all button lookups, badges
	 * and launches act on the most recent caller's layout.
	 */
	private Activity m_activity;
	/**
	 * Set to this in setupToolBar, so the same object handles both touches and clicks for every
	 * button.
	 */
	private View.OnClickListener m_clickListener;
	
	//reference to badge views
	private BadgeView m_badgeContactUs = null;
	/**
	 * Badges are created on first use in setBadgeText and then reused. setupToolBar resets them
	 * when the activity changes, so a badge stays tied to the current activity's button.
	 */
	private BadgeView m_badgeShowMyProfile = null;
	/**
	 * These badge fields follow the same lazy pattern; a null field means no badge has yet been
	 * built for that button in the current activity.
	 */
	private BadgeView m_badgeShowDeals = null;
	private BadgeView m_badgeShowFavorites = null;
	private BadgeView m_badgeShowSearch = null;
	private BadgeView m_badgeShowNearby = null;
	private BadgeView m_badgeShowSettings = null;
	private BadgeView m_badgeAdd = null;
	private BadgeView m_badgeDollar = null;

	/**
	 * Each tool is a distinct bit, so sets are built with OR and tested with AND in setupToolBar.
	 * setSelectedButton and setBadgeText expect a single bit rather than a combined mask.
	 */
	public final static int TOOL_SET_SHOW_MY_PROFILE   = 1;
	public final static int TOOL_SET_SHOW_DEALS        = 2;
	public final static int TOOL_SET_SHOW_FAVORITES    = 4;
	public final static int TOOL_SET_SHOW_SEARCH       = 8;
	public final static int TOOL_SET_SHOW_NEARBY       = 16;
	public final static int TOOL_SET_SHOW_SETTINGS     = 32;
	public final static int TOOL_SET_SHOW_CONTACT_US   = 64;
	
	public final static int TOOL_SET_SHOW_ADD          = 128;
	public final static int TOOL_SET_SHOW_DOLLAR       = 256;
	
	/**
	 * -1 has every bit set, so ANDing it with any tool bit returns that bit and every button is
	 * shown.
	 */
	public final static int TOOL_SET_SHOW_ALL          = -1;
	/**
	 * The regular-user set combines bits 1 through 64, giving 127; it leaves out Add and Dollar.
	 */
	public final static int TOOL_SET_SHOW_REGULAR_USER = (TOOL_SET_SHOW_MY_PROFILE 
			                                           | TOOL_SET_SHOW_DEALS
			                                           | TOOL_SET_SHOW_FAVORITES
			                                           | TOOL_SET_SHOW_SEARCH
			                                           | TOOL_SET_SHOW_NEARBY
			                                           | TOOL_SET_SHOW_SETTINGS
			                                           | TOOL_SET_SHOW_CONTACT_US);
	/**
	 * The business-user set is 1+2+32+64+128+256 = 483; it leaves out Favorites, Search and
	 * Nearby.
	 */
	public final static int TOOL_SET_SHOW_BUSINESS_USER = (TOOL_SET_SHOW_MY_PROFILE
                                                           | TOOL_SET_SHOW_DEALS
                                                           | TOOL_SET_SHOW_SETTINGS
                                                           | TOOL_SET_SHOW_CONTACT_US
                                                           | TOOL_SET_SHOW_ADD
                                                           | TOOL_SET_SHOW_DOLLAR);
		
	/**
	 * Private, so the only way to obtain the toolbar is getInstance.
	 */
	private MainToolBarAdapter()
	{
		
	}
	
	/**
	 * Callers pass their own activity and a bitmask, and they get back the one shared instance,
	 * already rebound to that activity.
	 */
	public static MainToolBarAdapter getInstance(Activity activity, int toolSetShow)
	{
		if(m_instance==null)
			m_instance = new MainToolBarAdapter();
		// Runs even when the instance already exists, so each new activity gets its own buttons
		// wired and made visible.
		m_instance.setupToolBar(activity, toolSetShow);
		return m_instance;
	}
	
	/**
	 * The int mask widens to long here; -1 sign-extends to all ones, so TOOL_SET_SHOW_ALL still
	 * matches every bit.
	 */
	private void setupToolBar(Activity activity, long toolSetShow)
	{
		// Cached badges are attached to buttons of the previous activity, so they are dropped and
		// setBadgeText will build fresh ones against the new layout. Calling again with the same
		// activity keeps existing badges.
		if(activity!=m_activity)
		{
			m_badgeContactUs = null;
			m_badgeShowMyProfile = null;
			m_badgeShowDeals = null;
			m_badgeShowFavorites = null;
			m_badgeShowSearch = null;
			m_badgeShowNearby = null;
			m_badgeShowSettings = null;
			m_badgeAdd = null;
			m_badgeDollar = null;
		}
		m_activity = activity;
		m_clickListener = this;
		//setup onTouch listener for MenuBar components. Needs to make view background selected when user clicked its menu button
		if(m_activity!=null)
		{
			m_activity.findViewById(R.id.llMainToolbar);
		}
		
		// The activity layout must contain the toolbar and all nine button ids, because each
		// lookup result is dereferenced directly.
		m_activity.findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
		
		m_activity.findViewById(R.id.btnToolMyProfile).setVisibility((TOOL_SET_SHOW_MY_PROFILE&toolSetShow)==TOOL_SET_SHOW_MY_PROFILE? View.VISIBLE : View.GONE);
		m_activity.findViewById(R.id.btnToolMyProfile).setOnTouchListener(this);
		
		m_activity.findViewById(R.id.btnToolDeals).setVisibility((TOOL_SET_SHOW_DEALS&toolSetShow)==TOOL_SET_SHOW_DEALS? View.VISIBLE : View.GONE);
		m_activity.findViewById(R.id.btnToolDeals).setOnTouchListener(this);
		
		// For example, with the business mask 483, 483 & 4 is 0, so Favorites becomes GONE, while
		// 483 & 128 is 128, so Add stays VISIBLE.
		m_activity.findViewById(R.id.btnToolFavorites).setVisibility((TOOL_SET_SHOW_FAVORITES&toolSetShow)==TOOL_SET_SHOW_FAVORITES? View.VISIBLE : View.GONE);
		m_activity.findViewById(R.id.btnToolFavorites).setOnTouchListener(this);
		
		m_activity.findViewById(R.id.btnToolSearch).setVisibility((TOOL_SET_SHOW_SEARCH&toolSetShow)==TOOL_SET_SHOW_SEARCH? View.VISIBLE : View.GONE);
		m_activity.findViewById(R.id.btnToolSearch).setOnTouchListener(this);
		
		m_activity.findViewById(R.id.btnToolNearby).setVisibility((TOOL_SET_SHOW_NEARBY&toolSetShow)==TOOL_SET_SHOW_NEARBY? View.VISIBLE : View.GONE);
		m_activity.findViewById(R.id.btnToolNearby).setOnTouchListener(this);
		
		m_activity.findViewById(R.id.btnToolSettings).setVisibility((TOOL_SET_SHOW_SETTINGS&toolSetShow)==TOOL_SET_SHOW_SETTINGS? View.VISIBLE : View.GONE);
		m_activity.findViewById(R.id.btnToolSettings).setOnTouchListener(this);
		
		m_activity.findViewById(R.id.btnToolContactUs).setVisibility((TOOL_SET_SHOW_CONTACT_US&toolSetShow)==TOOL_SET_SHOW_CONTACT_US? View.VISIBLE : View.GONE);
		m_activity.findViewById(R.id.btnToolContactUs).setOnTouchListener(this);
		
		m_activity.findViewById(R.id.btnToolAdd).setVisibility((TOOL_SET_SHOW_ADD&toolSetShow)==TOOL_SET_SHOW_ADD? View.VISIBLE : View.GONE);
		m_activity.findViewById(R.id.btnToolAdd).setOnTouchListener(this);
		
		m_activity.findViewById(R.id.btnToolDollar).setVisibility((TOOL_SET_SHOW_DOLLAR&toolSetShow)==TOOL_SET_SHOW_DOLLAR? View.VISIBLE : View.GONE);
		m_activity.findViewById(R.id.btnToolDollar).setOnTouchListener(this);
		
		//setup onClick listener for MenuBar buttons. Needs to start corresponded Activity when user clicked its menu button
		m_activity.findViewById(R.id.btnToolMyProfile).setOnClickListener(m_clickListener);
		m_activity.findViewById(R.id.btnToolDeals).setOnClickListener(m_clickListener);
		m_activity.findViewById(R.id.btnToolFavorites).setOnClickListener(m_clickListener);
		m_activity.findViewById(R.id.btnToolSearch).setOnClickListener(m_clickListener);
		m_activity.findViewById(R.id.btnToolNearby).setOnClickListener(m_clickListener);
		m_activity.findViewById(R.id.btnToolSettings).setOnClickListener(m_clickListener);
		m_activity.findViewById(R.id.btnToolContactUs).setOnClickListener(m_clickListener);
		m_activity.findViewById(R.id.btnToolAdd).setOnClickListener(m_clickListener);
		// Hidden buttons still get both listeners; their visibility alone keeps them from being
		// pressed.
		m_activity.findViewById(R.id.btnToolDollar).setOnClickListener(m_clickListener);
        
	}

	/**
	 * Called for every motion event on a toolbar button, not only presses. Returning false leaves
	 * the event unconsumed, so the button's normal handling still runs and the click listener
	 * fires.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		setSelectedButtonByResourceId(v.getId());
		return false;
	}
	
	/**
	 * Resets all nine backgrounds to transparent, then gives only the requested id the navigation
	 * background, so at most one button appears selected. Each id must refer to an ImageButton, or
	 * the cast throws.
	 */
	private void setSelectedButtonByResourceId(int resourceId)
	{
		((ImageButton)m_activity.findViewById(R.id.btnToolMyProfile)).setBackgroundColor(Color.TRANSPARENT);
		((ImageButton)m_activity.findViewById(R.id.btnToolSearch)).setBackgroundColor(Color.TRANSPARENT);
		((ImageButton)m_activity.findViewById(R.id.btnToolDeals)).setBackgroundColor(Color.TRANSPARENT);
		((ImageButton)m_activity.findViewById(R.id.btnToolFavorites)).setBackgroundColor(Color.TRANSPARENT);
		((ImageButton)m_activity.findViewById(R.id.btnToolNearby)).setBackgroundColor(Color.TRANSPARENT);
		((ImageButton)m_activity.findViewById(R.id.btnToolSettings)).setBackgroundColor(Color.TRANSPARENT);
		((ImageButton)m_activity.findViewById(R.id.btnToolContactUs)).setBackgroundColor(Color.TRANSPARENT);
		((ImageButton)m_activity.findViewById(R.id.btnToolAdd)).setBackgroundColor(Color.TRANSPARENT);
		((ImageButton)m_activity.findViewById(R.id.btnToolDollar)).setBackgroundColor(Color.TRANSPARENT);

		((ImageButton)m_activity.findViewById(resourceId)).setBackgroundResource(R.drawable.bg_btn_nav);
	}
	
	/**
	 * Maps a single tool bit to its button id and highlights that button. Any other value,
	 * including a combined mask such as 127, falls to the default and selects My Profile.
	 */
	public void setSelectedButton(int tool)
	{
		int resourceID = R.id.btnToolMyProfile;
		
		switch(tool)
		{
			case MainToolBarAdapter.TOOL_SET_SHOW_MY_PROFILE:
				resourceID = R.id.btnToolMyProfile;
				break;
			case MainToolBarAdapter.TOOL_SET_SHOW_DEALS:
				resourceID = R.id.btnToolDeals;
				break;
			case MainToolBarAdapter.TOOL_SET_SHOW_FAVORITES:
				resourceID = R.id.btnToolFavorites;
				break;
			case MainToolBarAdapter.TOOL_SET_SHOW_SEARCH:
				resourceID = R.id.btnToolSearch;
				break;
			case MainToolBarAdapter.TOOL_SET_SHOW_NEARBY:
				resourceID = R.id.btnToolNearby;
				break;
			case MainToolBarAdapter.TOOL_SET_SHOW_SETTINGS:
				resourceID = R.id.btnToolSettings;
				break;
			case MainToolBarAdapter.TOOL_SET_SHOW_CONTACT_US:
				resourceID = R.id.btnToolContactUs;
				break;
			case MainToolBarAdapter.TOOL_SET_SHOW_ADD:
				resourceID = R.id.btnToolAdd;
				break;
			case MainToolBarAdapter.TOOL_SET_SHOW_DOLLAR:
				resourceID = R.id.btnToolDollar;
				break;
			default:
				resourceID = R.id.btnToolMyProfile;
				break;
			
		}
		
		setSelectedButtonByResourceId(resourceID);
	}
	
	/**
	 * Picks the destination activity from the clicked button id and the user type read through
	 * UserEnv. A button/type pair with no destination leaves newIntent null, which leads to the
	 * error dialog instead of navigation.
	 */
	@Override
	public void onClick(View v) {
		Intent newIntent = null;
		
		switch(v.getId())
		{
	    	case R.id.btnToolMyProfile:
	    		// Only regular and business users get a profile screen; for any other user type
	    		// the intent stays null.
	    		if(UserEnv.getUserTypeInfo(m_activity.getBaseContext())==Config.UserType.kUserTypeRegular)
	    			newIntent = new Intent(m_activity.getBaseContext(),GeneralInformationActivity.class);
	    		else if(UserEnv.getUserTypeInfo(m_activity.getBaseContext())==Config.UserType.kUserTypeBusiness)
	    			newIntent = new Intent(m_activity.getBaseContext(),ProfileInfoActivity.class);
	    		break;
	    	case R.id.btnToolDeals:
	    		// The inner switch has no default, so user types other than regular and business
	    		// leave the intent null.
	    		switch(UserEnv.getUserTypeInfo(m_activity.getBaseContext()))
	    		{
	    			case kUserTypeRegular:
	    				newIntent = new Intent(m_activity.getBaseContext(),DealsListActivity.class);
	    				break;
	    			case kUserTypeBusiness:
	    				newIntent = new Intent(m_activity.getBaseContext(), PromotionsListActivity.class);
	    				break;
	    		}
	    		break;
	    	case R.id.btnToolFavorites:
	    		// Favorites, Search and Nearby open only for regular users; a business user who
	    		// reaches them gets the "not implemented" message.
	    		if(UserEnv.getUserTypeInfo(m_activity.getBaseContext())==Config.UserType.kUserTypeRegular)
	    			newIntent = new Intent(m_activity.getBaseContext(),FavoritesActivity.class);
	    		break;
	    	case R.id.btnToolSearch:
	    		if(UserEnv.getUserTypeInfo(m_activity.getBaseContext())==Config.UserType.kUserTypeRegular)
	    			newIntent = new Intent(m_activity.getBaseContext(),SearchListActivity.class);
	    		break;
	    	case R.id.btnToolNearby:
	    		if(UserEnv.getUserTypeInfo(m_activity.getBaseContext())==Config.UserType.kUserTypeRegular)
	    			newIntent = new Intent(m_activity.getBaseContext(),NearbyListActivity.class);
	    		break;
	    	case R.id.btnToolSettings:
	    		// Regular and business users open different settings classes that share the same
	    		// simple name, so the business one is fully qualified.
	    		if(UserEnv.getUserTypeInfo(m_activity.getBaseContext())==Config.UserType.kUserTypeRegular)
	    			newIntent = new Intent(m_activity.getBaseContext(),SetSettingsActivity.class);
	    		else if(UserEnv.getUserTypeInfo(m_activity.getBaseContext())==Config.UserType.kUserTypeBusiness)
	    			newIntent = new Intent(m_activity.getBaseContext(),com.quavatia.ui.business.SetSettingsActivity.class);
	    		break;
	    	case R.id.btnToolContactUs:
	    		// Contact Us is the only target that does not depend on the user type.
	    		newIntent = new Intent(m_activity.getBaseContext(), MessageReadListActivity.class);
	    		break;
	    	case R.id.btnToolAdd:
	    		// Add and Dollar open only for business users, matching their presence in the
	    		// business mask and absence from the regular mask.
	    		if(UserEnv.getUserTypeInfo(m_activity.getBaseContext())==Config.UserType.kUserTypeBusiness)
	    			newIntent = new Intent(m_activity.getBaseContext(),AddPromotionActivity.class);
	    		break;
	    	case R.id.btnToolDollar:
	    		if(UserEnv.getUserTypeInfo(m_activity.getBaseContext())==Config.UserType.kUserTypeBusiness)
	    			newIntent = new Intent(m_activity.getBaseContext(), TransactionsHistoryListActivity.class);
	    		break;
	    		default:
	    			newIntent = null;
		}
		
		// Navigation happens only when a target was chosen; the current activity is finished
		// afterwards, so toolbar moves replace the screen instead of stacking on it.
		if(m_activity!=null && newIntent!=null)
		{
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Adds a boolean extra under this key, which the started activity can read to tell a
			// toolbar launch from other launches.
			newIntent.putExtra("INVOKED_FROM_TOOLBAR", true);
			m_activity.startActivity(newIntent);
			m_activity.finish();
		}
		else
		{
			// Reached when a button and user-type combination has no target screen.
			if(m_activity!=null && newIntent==null)
				Utility.showErrorMessage(m_activity, "Error", "Action not implemented");
		}
	}

	/**
	 * Takes a single tool bit, builds that button's badge on first use against the current
	 * activity, and then reuses it. An unknown value uses the My Profile badge. A null text hides
	 * the badge; any other text, including an empty one, is shown at size 12.
	 */
	public void setBadgeText(int button, String text)
	{
		BadgeView badge = null;
		switch(button)
    	{
	    	case MainToolBarAdapter.TOOL_SET_SHOW_MY_PROFILE:
		    	if(m_badgeShowMyProfile==null)
		    		m_badgeShowMyProfile = new BadgeView(m_activity.getBaseContext(), (ImageButton)m_activity.findViewById(R.id.btnToolMyProfile));
		    	badge = m_badgeShowMyProfile;
	    		break;
	    	case MainToolBarAdapter.TOOL_SET_SHOW_DEALS:
		    	if(m_badgeShowDeals==null)
		    		m_badgeShowDeals = new BadgeView(m_activity.getBaseContext(), (ImageButton)m_activity.findViewById(R.id.btnToolDeals));
		    	badge = m_badgeShowDeals;
	    		break;
	    	case MainToolBarAdapter.TOOL_SET_SHOW_FAVORITES:
		    	if(m_badgeShowFavorites==null)
		    		m_badgeShowFavorites = new BadgeView(m_activity.getBaseContext(), (ImageButton)m_activity.findViewById(R.id.btnToolFavorites));
		    	badge = m_badgeShowFavorites;
	    		break;
	    	case MainToolBarAdapter.TOOL_SET_SHOW_SEARCH:
		    	if(m_badgeShowSearch==null)
		    		m_badgeShowSearch = new BadgeView(m_activity.getBaseContext(), (ImageButton)m_activity.findViewById(R.id.btnToolSearch));
		    	badge = m_badgeShowSearch;
	    		break;
	    	case MainToolBarAdapter.TOOL_SET_SHOW_NEARBY:
		    	if(m_badgeShowNearby==null)
		    		m_badgeShowNearby = new BadgeView(m_activity.getBaseContext(), (ImageButton)m_activity.findViewById(R.id.btnToolNearby));
		    	badge = m_badgeShowNearby;
	    		break;
	    	case MainToolBarAdapter.TOOL_SET_SHOW_SETTINGS:
		    	if(m_badgeShowSettings==null)
		    		m_badgeShowSettings = new BadgeView(m_activity.getBaseContext(), (ImageButton)m_activity.findViewById(R.id.btnToolSettings));
		    	badge = m_badgeShowSettings;
	    		break;
	    	case MainToolBarAdapter.TOOL_SET_SHOW_CONTACT_US:
		    	if(m_badgeContactUs==null)
		    		m_badgeContactUs = new BadgeView(m_activity.getBaseContext(), (ImageButton)m_activity.findViewById(R.id.btnToolContactUs));
		    	badge = m_badgeContactUs;
	    		break;
	    	case MainToolBarAdapter.TOOL_SET_SHOW_ADD:
		    	if(m_badgeAdd==null)
		    		m_badgeAdd = new BadgeView(m_activity.getBaseContext(), (ImageButton)m_activity.findViewById(R.id.btnToolAdd));
		    	badge = m_badgeAdd;
	    		break;
	    	case MainToolBarAdapter.TOOL_SET_SHOW_DOLLAR:
		    	if(m_badgeDollar==null)
		    		m_badgeDollar = new BadgeView(m_activity.getBaseContext(), (ImageButton)m_activity.findViewById(R.id.btnToolDollar));
		    	badge = m_badgeDollar;
	    		break;
	    	default:
		    	if(m_badgeShowMyProfile==null)
		    		m_badgeShowMyProfile = new BadgeView(m_activity.getBaseContext(), (ImageButton)m_activity.findViewById(R.id.btnToolMyProfile));
		    	badge = m_badgeShowMyProfile;
	    		break;
    	}
		
    	
    	// Text, size and visibility are set on every call, so a badge hidden earlier reappears as
    	// soon as non-null text arrives.
    	if(text!=null)
    	{
    		badge.setText(text);
    		badge.setTextSize(12);
    		badge.setVisibility(View.VISIBLE);
    	}
    	else
    	{	
    		badge.setVisibility(View.GONE);
    	}
	}

}
