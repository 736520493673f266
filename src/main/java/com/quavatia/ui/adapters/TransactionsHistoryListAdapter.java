/*
 * Fills one list row per Transaction, reusing recycled rows. Text from the transaction's strings
 * is parsed, and bad values fall back to defaults.
 */
package com.quavatia.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.ParseException;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.Utility;
import com.quavatia.dataelements.Transaction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row per Transaction. The date, description and amount are clickable and tagged with the
 * item, and clicks go to the hosting activity.
 */
public class TransactionsHistoryListAdapter extends ArrayAdapter<Transaction>
{
    /***
     * binding activity
     */
    Activity m_activity;

    /**
     * ctor
     * 
     * @param activity
     */
    public TransactionsHistoryListAdapter(Activity activity)
    {
        // The same row layout id is handed to the superclass and inflated in getView.
        super(activity, R.layout.item_transactions_history);
        m_activity = activity;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        // A recycled row already has its views, so only a new row is inflated, with no parent.
        if (v == null)
        {
            LayoutInflater vi;
            vi = (LayoutInflater) this.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_transactions_history, null);
        }

        Transaction item = this.getItem(position);

        if (item != null)
        {
            Date dt;

            try
            {       
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // Expects year-month-day text; the parsed date is later shown only as month/day.
                dt = sdf.parse(item.Date);
            } catch (ParseException e2)
            {
                e2.printStackTrace();
                dt = new Date();
            } catch (java.text.ParseException e3)
            {
                e3.printStackTrace();
                dt = new Date();
            }
            
            // A missing or malformed amount stays 0 and shows as "$0.00"; for example "12.5" shows
            // as "$12.50".
            float fAmount = 0;
            try
            {
                fAmount = Float.parseFloat(item.Amount);
            } catch(Exception ex){
                ex.printStackTrace();
            }
            
            float fBalance = 0;
            try
            {                    
                // A null Balance makes parseFloat throw NullPointerException, which the catch
                // turns into 0 like any other bad value.
                fBalance = Float.parseFloat(item.Balance);
            }catch(Exception ex){
                ex.printStackTrace();
            }            
            
            // The hosting activity must implement View.OnClickListener, or the casts below throw
            // ClassCastException. Each clickable view is tagged with its transaction so the
            // activity can tell which row was tapped.
            SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd", Locale.US);

            ((TextView) v.findViewById(R.id.tvDate)).setText(Html.fromHtml(String.format("<u>%s</u>" , sdf1.format(dt))));
            ((TextView) v.findViewById(R.id.tvDate)).setOnClickListener((View.OnClickListener) m_activity);
            ((TextView) v.findViewById(R.id.tvDate)).setTag(item);
            
            
            // The type column appears only when Utility.isTablet returns true.
            if (Utility.isTablet(m_activity.getBaseContext()))
            {
                ((TextView) v.findViewById(R.id.tvType)).setText(item.Type);
                v.findViewById(R.id.tvType).setVisibility(View.VISIBLE);
            }
            else
            {
                // Setting GONE here also hides a type column a recycled row may have shown on a
                // tablet-sized layout.
                v.findViewById(R.id.tvType).setVisibility(View.GONE);
            }
            
            
            ((TextView) v.findViewById(R.id.tvDescription)).setText(item.Description);
            ((TextView) v.findViewById(R.id.tvDescription)).setOnClickListener((View.OnClickListener) m_activity);
            ((TextView) v.findViewById(R.id.tvDescription)).setTag(item);
            
            ((TextView) v.findViewById(R.id.tvAmount)).setText(String.format("$%.2f", fAmount));
            ((TextView) v.findViewById(R.id.tvAmount)).setOnClickListener((View.OnClickListener) m_activity);
            ((TextView) v.findViewById(R.id.tvAmount)).setTag(item);
            ((TextView) v.findViewById(R.id.tvBalance)).setText(String.format("$%.2f", fBalance));

            
            // The row itself is tagged with the item too, so row-level handlers receive the same
            // Transaction as the clickable fields.
            v.setTag(item);
        }

        return v;
    }    
}
