/*
 * Gets the device's position once on a button press and copies its coordinates into a
 * BusinessRegistration. onClick asks LocationUtility for a last known fix and starts updates; a
 * fix returned at once is used right away, and otherwise the listener waits for the first
 * callback. onLocationDefined stores the fix and restores the button, message and progress views.
 * The utility is built in onCreate, the listener uses views from onCreateView, and updates are
 * stopped in onDestroyView.
 */
package com.quavatia.ui.fragments.business;

import android.app.Fragment;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavatia.R;
import com.quavatia.common.LocationUtility;
import com.quavatia.dataelements.BusinessRegistration;
import com.quavatia.interfaces.IFormFragment;

public class LocationFragment extends Fragment implements IFormFragment<BusinessRegistration>, View.OnClickListener {

    private LocationUtility mLocationUtils;
    private ProgressBar m_progressLocation;
    private Button m_btnRegisterLocation;
    private TextView m_txtLocationMessage;
    private Location m_currentLocation;

    /**
     * The first non-null fix is stored and updates stop; a null fix shows the unavailable message
     * and re-enables the button so the user can retry.
     */
    private LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                LocationFragment.this.onLocationDefined(location);
                mLocationUtils.stopUpdates();
            } else {
                m_progressLocation.setVisibility(View.GONE);
                m_txtLocationMessage.setText(getText(R.string.text_location_unavailable));
                m_btnRegisterLocation.setEnabled(true);
            }
        }

        // Status and provider changes are ignored; only fixes change the screen.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance, so it outlives any recreation of the view.
        mLocationUtils = new LocationUtility(getActivity(), mLocationListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.business_user_location, container, false);
        m_btnRegisterLocation = (Button) view.findViewById(R.id.btnRegisterLocation);
        m_txtLocationMessage = (TextView) view.findViewById(R.id.txtLocationMessage);
        m_progressLocation = (ProgressBar) view.findViewById(R.id.progressLocation);
        m_btnRegisterLocation.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The listener touches views that are about to go away, so no updates may outlive them.
        mLocationUtils.stopUpdates();
        super.onDestroyView();
    }

    @Override
    public boolean validate() {
        return true;
    }

    /**
     * A later fix replaces an earlier one; the coordinates are briefly shown in a toast.
     */
    private void onLocationDefined(Location location) {
        if (location != null) {
            m_currentLocation = location;
            m_progressLocation.setVisibility(View.GONE);
            m_txtLocationMessage.setText(getText(R.string.text_location_registered));
            m_btnRegisterLocation.setEnabled(true);
            Toast.makeText(getActivity(), "Current location: " + location.getLatitude() + " " + location.getLongitude(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        // Disabled until a fix or a null callback arrives, so repeated presses cannot start
        // overlapping requests.
        m_btnRegisterLocation.setEnabled(false);
        m_progressLocation.setVisibility(View.VISIBLE);
        m_txtLocationMessage.setText(getText(R.string.text_getting_location));
        // A cached fix ends the wait at once and stops the updates just started.
        Location location = mLocationUtils.getLastLocationAndStartUpdates();
        if (location != null) {
            this.onLocationDefined(location);
            mLocationUtils.stopUpdates();
        }
    }

    @Override
    public BusinessRegistration setValues(BusinessRegistration object) {
        // With no fix the coordinates are left as they were; validate always passes, so the form
        // can be sent without a location.
        if (m_currentLocation != null) {
            object.Longitude = m_currentLocation.getLongitude();
            object.Latitude = m_currentLocation.getLatitude();
        }
        return object;
    }

    @Override
    public boolean populateForm(BusinessRegistration object) {
        return false;
    }
}
