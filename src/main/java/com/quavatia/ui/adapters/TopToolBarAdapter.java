/*
 * Shows a top toolbar of five buttons in the current activity, bolds whichever one is touched or
 * selected in code, and passes their clicks to a listener the caller supplies. One shared instance
 * is created on the first getInstance call, and each later call points it at the newest activity
 * and listener. An activity lifecycle callback registered with that first instance drops the
 * instance when the activity it holds is destroyed. The next getInstance call then builds a new
 * one.
 */
package com.quavatia.ui.adapters;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.quavatia.R;

/**
 * Acts as the touch listener for all five buttons, so the bold style changes on touch, before the
 * click listener sees the tap.
 */
public class TopToolBarAdapter implements View.OnTouchListener
{

    // --------------------------------------------------------------------------------------------
    // Singleton pattern. Use getInstance to work with object.

    /**
     * Activity
     */
    private Activity m_activity;

    /**
     * InteractionListener
     */
    private View.OnClickListener m_clickListener;

    /**
     * Hidden ctor
     */
    private TopToolBarAdapter() {}

    /**
     * single instance
     */
    private static TopToolBarAdapter m_instance = null;

    /**
     * Drops the single instance when the activity it holds is destroyed
     */
    private static final Application.ActivityLifecycleCallbacks m_lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks()
    {
        // Called for every activity in the application, not only the toolbar's own, so it has to
        // check which activity went away.
        @Override
        public void onActivityDestroyed(Activity activity)
        {
            // Compares by reference, so destroying any other activity leaves the instance and its
            // callback in place.
            if (m_instance != null && m_instance.m_activity == activity)
            {
                m_instance = null;
                // Unregistering here keeps the callback registered at most once, because
                // getInstance registers again only when it creates a new instance.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }

        // These lifecycle events do not matter to the toolbar and are left empty.
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override public void onActivityStarted(Activity activity) {}
        @Override public void onActivityResumed(Activity activity) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    };

    /**
     * Singleton pattern
     *
     * @param activity
     * @return instance of TopToolBarAdapter
     */
    public static TopToolBarAdapter getInstance(Activity activity, View.OnClickListener listener)
    {
        // Only the first call, or the first call after the held activity was destroyed, creates
        // the instance and registers the callback.
        if (m_instance == null)
        {
            m_instance = new TopToolBarAdapter();
            activity.getApplication().registerActivityLifecycleCallbacks(m_lifecycleCallbacks);
        }
        // This runs on every call, so the newest activity and listener replace the earlier ones.
        // The instance holds on to that activity until the next call or until it is destroyed.
        m_instance.setupToolBar(activity, listener);
        return m_instance;
    }

    /**
     * 
     * Initialization function
     * @param activity
     * @param listener
     */
    public void setupToolBar(Activity activity, View.OnClickListener listener)
    {
        // Both fields must be set before the lookups below, because they go through m_activity;
        // onTouch and setSelected read the same fields later.
        m_activity = activity;
        m_clickListener = listener;
        
        // The activity's content view must contain llTopToolbar and the five button ids, or
        // findViewById returns null and these calls throw NullPointerException.
        m_activity.findViewById(R.id.llTopToolbar).setVisibility(View.VISIBLE);

        // The touch listener only restyles the buttons; the click handling itself is wired in the
        // block below.
        m_activity.findViewById(R.id.btnToolAddress).setOnTouchListener(this);
        m_activity.findViewById(R.id.btnToolDescription).setOnTouchListener(this);
        m_activity.findViewById(R.id.btnToolHour).setOnTouchListener(this);
        m_activity.findViewById(R.id.btnToolCategories).setOnTouchListener(this);
        m_activity.findViewById(R.id.btnToolPayment).setOnTouchListener(this);

        // All five buttons share one click listener, so the listener has to tell them apart by the
        // view it receives.
        m_activity.findViewById(R.id.btnToolAddress).setOnClickListener(m_clickListener);
        m_activity.findViewById(R.id.btnToolDescription).setOnClickListener(m_clickListener);
        m_activity.findViewById(R.id.btnToolHour).setOnClickListener(m_clickListener);
        m_activity.findViewById(R.id.btnToolCategories).setOnClickListener(m_clickListener);
        m_activity.findViewById(R.id.btnToolPayment).setOnClickListener(m_clickListener);
    }

    /**
     * Runs for every MotionEvent on a button, including down, move and up, so the reset-then-bold
     * step repeats during one tap. All five ids and the touched view must be Buttons for the casts
     * to hold.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        ((Button) m_activity.findViewById(R.id.btnToolAddress)).setTypeface(null, Typeface.NORMAL);
        ((Button) m_activity.findViewById(R.id.btnToolDescription)).setTypeface(null, Typeface.NORMAL);
        ((Button) m_activity.findViewById(R.id.btnToolHour)).setTypeface(null, Typeface.NORMAL);
        ((Button) m_activity.findViewById(R.id.btnToolCategories)).setTypeface(null, Typeface.NORMAL);
        ((Button) m_activity.findViewById(R.id.btnToolPayment)).setTypeface(null, Typeface.NORMAL);

        ((Button) v).setTypeface(null, Typeface.BOLD);

        // Returning false leaves the event unconsumed, so the button still goes on to deliver its
        // click to m_clickListener.
        return false;
    }

    /**
     * Each value is a single distinct bit, but setSelected compares them with equality, so a
     * combined value such as 0x03 matches no button.
     */
    public static final int TOOL_BUTTON_ADDRESS = 0x01;
    public static final int TOOL_BUTTON_DESCRIPTION = 0x02;
    public static final int TOOL_BUTTON_HOURS = 0x04;
    public static final int TOOL_BUTTON_CATEGORIES = 0x08;
    public static final int TOOL_BUTTON_PAYMENT = 0x10;

    /**
     * 
     * Function allows to set "selected"(bold) state for action
     * @param actionId
     * @param bTriggerOnClick
     */
    public void setSelected(int actionId, boolean bTriggerOnClick)
    {
        

        ((Button) m_activity.findViewById(R.id.btnToolAddress)).setTypeface(null, Typeface.NORMAL);
        ((Button) m_activity.findViewById(R.id.btnToolDescription)).setTypeface(null, Typeface.NORMAL);
        ((Button) m_activity.findViewById(R.id.btnToolHour)).setTypeface(null, Typeface.NORMAL);
        ((Button) m_activity.findViewById(R.id.btnToolCategories)).setTypeface(null, Typeface.NORMAL);
        ((Button) m_activity.findViewById(R.id.btnToolPayment)).setTypeface(null, Typeface.NORMAL);

        // Stays null when actionId matches none of the five constants.
        Button v = null;
        switch (actionId)
        {
            case TOOL_BUTTON_ADDRESS:
                v = ((Button) m_activity.findViewById(R.id.btnToolAddress));
                break;
            case TOOL_BUTTON_DESCRIPTION:
                v = ((Button) m_activity.findViewById(R.id.btnToolDescription));
                break;
            case TOOL_BUTTON_HOURS:
                v = ((Button) m_activity.findViewById(R.id.btnToolHour));
                break;
            case TOOL_BUTTON_CATEGORIES:
                v = ((Button) m_activity.findViewById(R.id.btnToolCategories));
                break;
            case TOOL_BUTTON_PAYMENT:
                v = ((Button) m_activity.findViewById(R.id.btnToolPayment));
                break;
        }
        // For an unknown id all buttons stay normal and no click is sent.
        if (v != null) 
        {
            v.setTypeface(null, Typeface.BOLD);
            // Lets code select a tool as if it were tapped: setSelected(TOOL_BUTTON_HOURS, true)
            // bolds btnToolHour and then calls the listener's onClick with that button.
            if (bTriggerOnClick && m_clickListener != null)
            {
                m_clickListener.onClick(v);                
            }
            
        }

    }
}
