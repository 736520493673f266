/*
 * Shows a details screen for either a business or a single deal (promotion), and turns its buttons
 * into server requests. onStart picks the mode from which of the two data objects the setters
 * supplied, then populateView fills every view from that object. Each request is a DataConnection
 * built from a request/response pair, and it reports back through doAfterUpdate. That method
 * switches on the response type to update counts, buttons and favorite state, or to open a
 * follow-up screen. m_ConnectionTask holds the latest request, and the check-in id in
 * AppController is read and reset on each start.
 */
package com.quavatia.ui.fragments.user;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.quavatia.R;
import com.quavatia.common.AppController;
import com.quavatia.common.Config;
import com.quavatia.common.ImageUitils;
import com.quavatia.common.Utility;
import com.quavatia.controllers.DataConnection;
import com.quavatia.controllers.RatingIndicatorBig;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.user.AddFavoriteBusinessesRequestDA;
import com.quavatia.da.user.AddFavoriteBusinessesResponseDA;
import com.quavatia.da.user.BlockBusinessRequestDA;
import com.quavatia.da.user.BlockBusinessResponseDA;
import com.quavatia.da.user.BlockCategoryResponseDA;
import com.quavatia.da.user.BlockPromotionRequestDA;
import com.quavatia.da.user.BlockPromotionResponseDA;
import com.quavatia.da.user.DislikeBusinessRequestDA;
import com.quavatia.da.user.DislikeBusinessResponseDA;
import com.quavatia.da.user.DislikeDealRequestDA;
import com.quavatia.da.user.DislikeDealResponseDA;
import com.quavatia.da.user.GetBusinessReviewRequestDA;
import com.quavatia.da.user.GetBusinessReviewResponseDA;
import com.quavatia.da.user.GetDealReviewsRequestDA;
import com.quavatia.da.user.GetDealReviewsResponseDA;
import com.quavatia.da.user.GetNearbyBusinessResponseDA;
import com.quavatia.da.user.LikeBusinessRequestDA;
import com.quavatia.da.user.LikeBusinessResponseDA;
import com.quavatia.da.user.LikeDealRequestDA;
import com.quavatia.da.user.LikeDealResponseDA;
import com.quavatia.dataelements.BusinessInfo;
import com.quavatia.dataelements.Category;
import com.quavatia.dataelements.DealInfo;
import com.quavatia.dataelements.WorkingHours;
import com.quavatia.interfaces.IDetailsWizard;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.user.AddReviewActivity;
import com.quavatia.ui.user.BusinessCheckInActivity;
import com.quavatia.ui.user.DealsListActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class BusinessDetailsFragment extends Fragment implements
		OnClickListener, DataConnection.AfterUpdateFinishedCallBack {

	public Date LastCheckInDate = new Date();

	/**
	 * Data for business mode, set through setBusinessInfo before the fragment starts; null in deal
	 * mode.
	 */
	private BusinessInfo m_businessInfo;
	/**
	 * Data for deal mode; it can also be set alongside a business, in which case the screen runs
	 * in business mode but still shows the likes panel.
	 */
	private DealInfo m_dealInfo;
	/**
	 * True when the screen shows a deal; it is recomputed on every onStart, so a value passed to
	 * isPromotion lasts only until then.
	 */
	private boolean m_isPromotion = false;
	/**
	 * The request most recently started; it is cleared when a request fails to start or when
	 * doAfterUpdate receives its result.
	 */
	private DataConnection m_ConnectionTask = null;
	private Button m_addToFavoritesButton = null;
	/**
	 * Layout text and colours of the open-status label, captured once so populateView can reset
	 * the label before deciding whether to show "Open".
	 */
	private CharSequence m_openStatusDefaultText = null;
	private ColorStateList m_openStatusDefaultColors = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Every clickable control is routed to this fragment's onClick, which tells them apart by
		// view id.
		View view = inflater.inflate(R.layout.business_details_fragment,
				container, false);

		((Button) view.findViewById(R.id.btnCheckIn))
				.setOnClickListener(BusinessDetailsFragment.this);
		view.findViewById(R.id.btnCall)
				.setOnClickListener(BusinessDetailsFragment.this);
		view.findViewById(R.id.btnDirections)
				.setOnClickListener(BusinessDetailsFragment.this);
		view.findViewById(R.id.btnMoreInfo)
				.setOnClickListener(BusinessDetailsFragment.this);
		view.findViewById(R.id.btnAddFav)
				.setOnClickListener(BusinessDetailsFragment.this);
		view.findViewById(R.id.btnBlockBusiness)
				.setOnClickListener(BusinessDetailsFragment.this);
		((Button) view.findViewById(R.id.btnViewCurrentPromotions))
				.setOnClickListener(BusinessDetailsFragment.this);

		m_addToFavoritesButton = ((Button) view.findViewById(R.id.btnAddFav));
		final TextView openStatus = (TextView) view
				.findViewById(R.id.businessDetailsOpenStatus);
		// Stored before any data is shown, so they hold the layout defaults rather than a previous
		// "Open" state.
		m_openStatusDefaultText = openStatus.getText();
		m_openStatusDefaultColors = openStatus.getTextColors();

		return view;
	}

	@Override
	public void onStart() {
		// Deal mode only when a deal is set and no business is; with both set, business mode wins.
		// For example, deal set and business null gives true.
		m_isPromotion = m_dealInfo != null && m_businessInfo == null;
		setPromotion(m_isPromotion);

		// Populating is skipped when the object needed for the chosen mode is missing, leaving the
		// layout defaults visible.
		if (m_isPromotion && m_dealInfo != null
				|| !m_isPromotion && (m_businessInfo != null)) {

			// Must run before populateView, because the 24-hour check-in rule there reads the date
			// this may have just refreshed.
			saveCheckInTime();
			populateView();
		}

		super.onStart();
	}

	private void populateView() {

		/* populate picture, description and rating */
		final ImageView imageView = (ImageView) getView().findViewById(
				R.id.imgPicture);
		final TextView txtDescription = (TextView) getView().findViewById(
				R.id.tvDescription);

		// Deal mode also fills the three promotion-only text views that setPromotion made visible.
		if (m_isPromotion) {
			txtDescription.setText(m_dealInfo.PromoText);
			ImageUitils.loadPromotionPicture(imageView,
					UserEnv.getToken(getActivity().getBaseContext()),
					m_dealInfo.DealId);

			((TextView) getView().findViewById(R.id.tvPromotionBusinessName))
					.setText(m_dealInfo.BusinessName);
			((TextView) getView().findViewById(
					R.id.tvPromotionBusinessDescription))
					.setText(m_dealInfo.Description);
			((RatingIndicatorBig) getView().findViewById(R.id.RateWrapper))
					.setRating(m_dealInfo.Rating);
			((TextView) getView().findViewById(R.id.tvPromoName))
					.setText(m_dealInfo.DealName);

		} else {
			ImageUitils.loadBusinessPicture(imageView,
					UserEnv.getToken(getActivity().getBaseContext()),
					m_businessInfo.BusinessId);

			txtDescription.setText(m_businessInfo.Description);
			((RatingIndicatorBig) getView().findViewById(R.id.RateWrapper))
					.setRating(m_businessInfo.Rating);
		}

		/* populate reviews */
		final TextView txtReviews = (TextView) getView().findViewById(
				R.id.businessDetailsReview);
		// The layout text holds a "#1" placeholder that is replaced by the review count, e.g. "#1
		// reviews" with 12 gives "12 reviews".
		String reviews = String.valueOf(m_isPromotion ? m_dealInfo.Reviews
				: m_businessInfo.Reviews);

		txtReviews.setText(txtReviews.getText().toString()
				.replace("#1", reviews));
		txtReviews.setPaintFlags(txtReviews.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);

		// Tapping the underlined review text requests the review list; see the
		// businessDetailsReview case in onClick.
		txtReviews.setOnClickListener(BusinessDetailsFragment.this);

		/* populate categories */
		int index = 0;
		String categories = "";
		final List<Category> categorylist = m_isPromotion ? m_dealInfo.Categories
				: m_businessInfo.Categories;
		// Joins category descriptions with ", ", e.g. Pizza and Bar give "Pizza, Bar"; an empty
		// list leaves the label empty.
		for (Category category : categorylist) {
			categories += (index == 0 ? "" : ", ") + category.Description;
			index++;
		}
		((TextView) getView().findViewById(R.id.businessDetailsFoodType))
				.setText(categories);

		/* populate working hours */
		final List<WorkingHours> workingHours = m_isPromotion ? m_dealInfo.BusinessHours
				: m_businessInfo.BusinessHours;

		int gmt = m_isPromotion ? m_dealInfo.Gmt : m_businessInfo.Gmt;

		final Date date = new Date();

		// Etc zone names use inverted signs, so an offset of +3 becomes "Etc/GMT-3" (UTC+3) and -5
		// becomes "Etc/GMT+5" (UTC-5); 0 gives "Etc/GMT+0".
		final String businessZone = (gmt > 0 ? "Etc/GMT-" : "Etc/GMT+") + Math.abs(gmt);

		// "EEE" with Locale.US yields "Mon", "Tue", ..., matched case-insensitively against
		// DayName. Both the day and the minute of day below use the business offset.
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE",
				Locale.US);
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone(businessZone));
		final String currentDay = simpleDateFormat.format(date);

		// Stays empty when no entry matches today or today is marked closed, which hides the hours
		// label further down.
		String curHoursStr = "";

		TextView openStatusText = (TextView) getView().findViewById(
				R.id.businessDetailsOpenStatus);
		// Reset before the loop so the label shows the layout default unless a matching, currently
		// open entry sets "Open".
		openStatusText.setText(m_openStatusDefaultText);
		openStatusText.setTextColor(m_openStatusDefaultColors);
		for (WorkingHours wHours : workingHours) {
			// Only the first entry whose DayName matches today's abbreviation is used; the break
			// below ends the search.
			if (currentDay.toLowerCase().equals(wHours.DayName.toLowerCase())) {
				curHoursStr = wHours.IsClosed ? "" : wHours.StartTime + " - "
						+ wHours.EndTime;

				if (!wHours.IsClosed) {
					// Start and end are parsed as 12-hour times in the device zone, and getHours
					// reads them back in that same zone, so they become plain minutes past
					// midnight.
					try {
						SimpleDateFormat s = new SimpleDateFormat("hh:mm aa",
								Locale.US);
						Date bussStartTime = s.parse(wHours.StartTime);
						Date bussEndTime = s.parse(wHours.EndTime);

						final DateTime curTime = Utility.getDateForTimeZone(
								DateTime.now(), businessZone);

						// Current minute of day at the business, e.g. 14:05 gives 845.
						long curTimeInMinutes = curTime.getMinuteOfDay();

						// E.g. "09:30 PM" gives 21 * 60 + 30 = 1290.
						long bussStartTimeInMintes = bussStartTime.getHours()
								* 60 + bussStartTime.getMinutes();

						long bussEndTimeInMintes = bussEndTime.getHours() * 60
								+ bussEndTime.getMinutes();

						// Same-day range: open when the current minute lies within start and end
						// inclusive, e.g. 540 to 1290 and now 845 gives "Open".
						if (bussStartTimeInMintes < bussEndTimeInMintes) {

							if (curTimeInMinutes >= bussStartTimeInMintes
									&& curTimeInMinutes <= bussEndTimeInMintes) {
								openStatusText.setText("Open");
								openStatusText
										.setTextColor(getResources().getColor(
												R.color.green_dark));
							}
						} else if (bussStartTimeInMintes > bussEndTimeInMintes) {

							/* opening hours span midnight */
							if (curTimeInMinutes <= bussEndTimeInMintes
									|| curTimeInMinutes >= bussStartTimeInMintes
									&& curTimeInMinutes <= 23 * 60 + 59) {
								openStatusText.setText("Open");
								openStatusText
										.setTextColor(getResources().getColor(
												R.color.green_dark));
							}
						} else if (bussStartTimeInMintes == bussEndTimeInMintes
								&& bussEndTimeInMintes == 0) {
							openStatusText.setText("Open");
							openStatusText.setTextColor(getResources().getColor(
									R.color.green_dark));
							curHoursStr = "24 Hours";
						}

					} catch (ParseException e) {
						// On an unparseable time the status keeps its default while the raw hours
						// string is still shown.
						e.printStackTrace();
					}

				}

				break;
			}
		}

		final TextView businessDetailsHoursToday = (TextView) getView()
				.findViewById(R.id.businessDetailsHoursToday);
		// An empty string hides the label with INVISIBLE, which keeps its layout space; otherwise
		// the "#1" placeholder is replaced with the hours.
		if (Utility.isNulOrEmpty(curHoursStr)) {
			businessDetailsHoursToday.setVisibility(View.INVISIBLE);
		} else {
			businessDetailsHoursToday.setText(businessDetailsHoursToday
					.getText().toString().replace("#1", curHoursStr));
		}

		/* populate phone number */
		((TextView) getView().findViewById(R.id.txtPhoneNumber))
				.setText(m_isPromotion ? m_dealInfo.BusinessPhone
						: m_businessInfo.BusinessPhone);

		/* populate likes/dislikes */
		updateLikesDislikesControls(m_dealInfo, m_businessInfo);

		/* populate favorites */
		if (m_isPromotion) {
			// A business already marked favorite disables the button, so it cannot be added twice.
			m_addToFavoritesButton.setEnabled(!m_dealInfo.IsFavorite);
		} else {
			m_addToFavoritesButton.setEnabled(!m_businessInfo.IsFavorite);
		}

		final long lastCheckinTime = m_isPromotion ? m_dealInfo.LastCheckInDate
				.getTime() : m_businessInfo.LastCheckInDate.getTime();

		// Check-in is allowed once 86,400,000 ms (24 hours) have passed since the last check-in;
		// the product fits in an int.
		if (((new Date().getTime() - lastCheckinTime) >= 1000 * 60 * 60 * 24)) {
			getView().findViewById(R.id.btnCheckIn).setEnabled(true);
		} else {
			getView().findViewById(R.id.btnCheckIn).setEnabled(false);

		}

		// The web link label shows the address of whichever object is active in the current mode.
		final TextView tvWebLink = (TextView) getView().findViewById(
				R.id.tvWebLink);

		if (m_isPromotion) {
			tvWebLink.setText(m_dealInfo.WebAddress);
		} else {
			tvWebLink.setText(m_businessInfo.WebAddress);
		}

	}

	/**
	 * The parameters shadow the fields. The likes panel is shown only when there is a deal; its
	 * counts and feedback state come from the business when one is set, as votes then go to the
	 * business. A non-null deal is also stored back into the field.
	 */
	private void updateLikesDislikesControls(DealInfo m_dealInfo,
			BusinessInfo m_businessInfo) {
		// Without a deal the whole likes panel is removed from the layout, even in business mode.
		if (m_dealInfo == null) {
			getView().findViewById(R.id.llPromotionLikes).setVisibility(
					View.GONE);
		} else {
			this.m_dealInfo = m_dealInfo;

			getView().findViewById(R.id.llPromotionLikes).setVisibility(
					View.VISIBLE);
			((TextView) getView().findViewById(R.id.tvUpDownInfo))
					.setText(String.format("%d up %d down",
							m_businessInfo != null ? m_businessInfo.Likes : m_dealInfo.Likes,
							m_businessInfo != null ? m_businessInfo.Dislikes : m_dealInfo.Dislikes));

			// Once feedback is recorded the thumbs lose their listeners, are disabled and dimmed
			// (alpha 100), so a second vote cannot be sent.
			if (m_businessInfo != null ? m_businessInfo.IsFeedbackLeft
					: m_dealInfo.IsFeedbackLeft) {
				getView().findViewById(R.id.llPromotionLikes).setEnabled(false);

				((ImageButton) getView().findViewById(R.id.btnLikeUp))
						.setOnClickListener(null);
				((ImageButton) getView().findViewById(R.id.btnLikeUp))
						.setEnabled(false);

				((ImageButton) getView().findViewById(R.id.btnLikeDown))
						.setOnClickListener(null);
				((ImageButton) getView().findViewById(R.id.btnLikeDown))
						.setEnabled(false);

				((ImageButton) getView().findViewById(R.id.btnLikeUp))
						.getBackground().setAlpha(100);
				((ImageButton) getView().findViewById(R.id.btnLikeDown))
						.getBackground().setAlpha(100);

			} else {
				// Otherwise both thumbs route to onClick and are shown almost fully opaque (alpha
				// 250).
				getView().findViewById(R.id.llPromotionLikes)
						.setEnabled(true);

				((ImageButton) getView().findViewById(R.id.btnLikeUp))
						.setOnClickListener(this);
				((ImageButton) getView().findViewById(R.id.btnLikeUp))
						.setEnabled(true);

				((ImageButton) getView().findViewById(R.id.btnLikeDown))
						.setOnClickListener(this);
				((ImageButton) getView().findViewById(R.id.btnLikeDown))
						.setEnabled(true);

				((ImageButton) getView().findViewById(R.id.btnLikeUp))
						.getBackground().setAlpha(250);
				((ImageButton) getView().findViewById(R.id.btnLikeDown))
						.getBackground().setAlpha(250);
			}
		}
	}

	public BusinessInfo getBusinessInfo() {
		return m_businessInfo;
	}

	public DealInfo getDealInfo() {
		return m_dealInfo;
	}

	/**
	 * Must be called before onStart, which reads it to choose the mode and fill the view.
	 */
	public void setBusinessInfo(BusinessInfo businessInfo) {
		m_businessInfo = businessInfo;
	}

	public void setDealInfo(DealInfo dealInfo) {
		m_dealInfo = dealInfo;
	}

	/**
	 * Opens the check-in screen with the selected place's id, name and coordinates; the source
	 * extra tells that screen which details screen launched it.
	 */
	private void performCheckIn() {
		final Intent intent = new Intent(getActivity(),
				BusinessCheckInActivity.class);

		// In deal mode the deal id, not the business id, is sent under the BUSINESS_ID key.
		final long id = m_isPromotion ? m_dealInfo.DealId
				: m_businessInfo.BusinessId;

		intent.putExtra("BUSINESS_ID", id);

		intent.putExtra(
				"BUSINESS_NAME",
				(m_isPromotion ? m_dealInfo.BusinessName
						: m_businessInfo.Name));

		if (m_isPromotion) {
			intent.putExtra("promotion_name", m_dealInfo.DealName);
		}

		intent.putExtra(
				"CHECK_IN_BUSINESS_LATITUDE",
				(m_isPromotion ? m_dealInfo.Latitude
						: m_businessInfo.Latitude));

		intent.putExtra(
				"CHECK_IN_BUSINESS_LONGITUDE",
				(m_isPromotion ? m_dealInfo.Longitude
						: m_businessInfo.Longitude));

		intent.putExtra("CHECK_IN_BUSINESS_SOURCE_ACTIVITY",
				(m_isPromotion ? "DealDetails" : "BusinessDetails"));

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(intent);
	}

	/**
	 * A check-in elsewhere leaves its id in AppController.checkInDoneForId; if it matches the
	 * shown deal or business, that object's last check-in becomes now. Resetting to -1 means the
	 * mark is applied once only.
	 */
	private void saveCheckInTime() {
		/* save check-in time */
		if (m_dealInfo != null
				&& AppController.checkInDoneForId == m_dealInfo.DealId) {
			m_dealInfo.LastCheckInDate = new Date();
		}

		if (m_businessInfo != null
				&& AppController.checkInDoneForId == m_businessInfo.BusinessId) {
			m_businessInfo.LastCheckInDate = new Date();
		}

		AppController.checkInDoneForId = -1;
	}

	@Override
	public void onClick(View v) {
		// Requests started here report back to doAfterUpdate; when a request cannot start, the
		// progress indicator is hidden right away and an error is shown.
		switch (v.getId()) {
		case R.id.btnLikeUp:
			((IShowProgres) getActivity()).showProgress("loading");
			m_ConnectionTask = null;

			// The vote goes to the business when one is set, and to the deal only otherwise.
			if (m_businessInfo != null) {

				m_ConnectionTask = new DataConnection(this, getActivity(),
						new LikeBusinessRequestDA(UserEnv
								.getToken(getActivity().getBaseContext()),
								m_businessInfo.BusinessId),
						new LikeBusinessResponseDA());
			} else if (m_dealInfo != null) {

				m_ConnectionTask = new DataConnection(this, getActivity(),
						new LikeDealRequestDA(UserEnv
								.getToken(getActivity().getBaseContext()),
								m_dealInfo.DealId), new LikeDealResponseDA());
			}

			// A null task means neither object was set, and it is handled the same way as a
			// request that failed to start.
			if (m_ConnectionTask == null || !m_ConnectionTask.processRequest()) {
				((IShowProgres) getActivity()).showProgress(null);
				Utility.showErrorMessage(getActivity(), "Error",
						"Failed to leave feedback (like) ");
				m_ConnectionTask = null;

				Log.e("QUAVATIA", "Failed to leave feedback (like) ");

			}
			break;

		case R.id.btnLikeDown:
			((IShowProgres) getActivity()).showProgress("loading");
			m_ConnectionTask = null;

			if (m_businessInfo != null) {

				m_ConnectionTask = new DataConnection(this, getActivity(),
						new DislikeBusinessRequestDA(UserEnv
								.getToken(getActivity().getBaseContext()),
								m_businessInfo.BusinessId),
						new DislikeBusinessResponseDA());
			} else if (m_dealInfo != null) {

				m_ConnectionTask = new DataConnection(this, getActivity(),
						new DislikeDealRequestDA(UserEnv
								.getToken(getActivity().getBaseContext()),
								m_dealInfo.DealId), new DislikeDealResponseDA());
			}

			if (m_ConnectionTask == null || !m_ConnectionTask.processRequest()) {
				((IShowProgres) getActivity()).showProgress(null);
				Utility.showErrorMessage(getActivity(), "Error",
						"Failed to save user settings");
				m_ConnectionTask = null;

				Log.e("QUAVATIA", "Failed to save user profile settings");

			}
			break;

		case R.id.btnCall:
			call(m_isPromotion ? m_dealInfo.BusinessPhone
					: m_businessInfo.BusinessPhone);
			break;

		case R.id.btnDirections:
			final LatLng userLocation = UserEnv
					.getUserLocation(getActivity());

			// A location of exactly 0,0 is treated as unknown, and no navigation is attempted.
			if (userLocation.latitude == 0 && userLocation.longitude == 0) {
				Toast.makeText(getActivity(), "Location not available",
						Toast.LENGTH_SHORT).show();
				break;
			}

			final double latitude = m_isPromotion ? m_dealInfo.Latitude
					: m_businessInfo.Latitude;
			final double longitude = m_isPromotion ? m_dealInfo.Longitude
					: m_businessInfo.Longitude;

			Utility.NavigateToLocation(getActivity(), userLocation.latitude,
					userLocation.longitude, latitude, longitude);
			break;

		// The hosting activity must implement IDetailsWizard, or this cast throws.
		case R.id.btnMoreInfo:
			IDetailsWizard detailsWizard = (IDetailsWizard) getActivity();
			detailsWizard.showDetails();
			break;

		case R.id.btnCheckIn:
			performCheckIn();
			break;

		case R.id.btnAddFav:

			// -1 marks "no business known", and in that case no request is made.
			long businessId = -1;
			if (m_businessInfo != null) {
				businessId = m_businessInfo.BusinessId;
			} else if (m_dealInfo != null) {
				businessId = m_dealInfo.BusinessId;
			}

			if (businessId != -1) {

				m_ConnectionTask = new DataConnection(this, getActivity(),
						new AddFavoriteBusinessesRequestDA(UserEnv
								.getToken(getActivity().getBaseContext()),
								businessId), new AddFavoriteBusinessesResponseDA());

				// The button is disabled up front to block repeat taps; doAfterUpdate re-enables
				// it if the server reports failure.
				setButtonEnabled(R.id.btnAddFav, false);

				if (!m_ConnectionTask.processRequest()) {
					Utility.showErrorMessage(getActivity(), "Error",
							"Failed to save user settings");
					m_ConnectionTask = null;

					Log.e("QUAVATIA", "Failed to save user profile settings");

					setButtonEnabled(R.id.btnAddFav, true);

				}

				/* favorite state follows the button state */
				if (m_isPromotion) {
					m_dealInfo.IsFavorite = !getView()
							.findViewById(R.id.btnAddFav).isEnabled();
				} else {
					m_businessInfo.IsFavorite = !getView()
							.findViewById(R.id.btnAddFav).isEnabled();
				}
			}

			break;

		case R.id.btnBlockBusiness:
			// Blocking is offered only in deal mode, where the dialog can choose between the
			// promotion and its business.
			if (m_isPromotion) {
				showBlockSelectionDialog();
			}
			break;

		case R.id.btnViewCurrentPromotions:
			// Only business mode has a business id to list its current deals.
			if (m_businessInfo != null) {
				final Intent intent = new Intent(getActivity(),
						DealsListActivity.class);

				intent.putExtra("BUSINESS_ID_1", m_businessInfo.BusinessId);

				intent.putExtra("INVOKED_FROM_BUSINESS_DETAILS", true);
				intent.putExtra(Config.Preferences.BUSINESS_NAME,
						m_businessInfo.Name);

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				getActivity().startActivity(intent);
			}
			break;

		case R.id.businessDetailsReview:

			((IShowProgres) getActivity()).showProgress("loading");

			// The review list is fetched for the active object; on success doAfterUpdate opens the
			// review screen with it.
			if (m_isPromotion) {
				m_ConnectionTask = new DataConnection(
						this,
						getActivity(),
						new GetDealReviewsRequestDA(UserEnv
								.getToken(getActivity().getBaseContext()),
								m_dealInfo.DealId),
						new GetDealReviewsResponseDA());

				if (!m_ConnectionTask.processRequest()) {

					((IShowProgres) getActivity()).showProgress(null);
					Utility.showErrorMessage(getActivity(), "Error",
							"Failed to retrieve deal reviews");
					m_ConnectionTask = null;

					Log.e("QUAVATIA", "Failed to retrieve deal reviews");

				}

			} else {
				m_ConnectionTask = new DataConnection(
						this,
						getActivity(),
						new GetBusinessReviewRequestDA(UserEnv
								.getToken(getActivity().getBaseContext()),
								m_businessInfo.BusinessId),
						new GetBusinessReviewResponseDA());

				if (!m_ConnectionTask.processRequest()) {

					((IShowProgres) getActivity()).showProgress(null);
					Utility.showErrorMessage(getActivity(), "Error",
							"Failed to retrieve business reviews");
					m_ConnectionTask = null;

					Log.e("QUAVATIA", "Failed to retrieve business reviews");

				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a dialog with radio choices; the Block button sends a block request for the deal or
	 * for its business. With neither radio checked nothing is sent, and the dialog closes in every
	 * case.
	 */
	private void showBlockSelectionDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.user_block_promotion);
		dialog.setTitle("Select action");

		final Button btnBlock = (Button) dialog.findViewById(R.id.btnBlock);

		btnBlock.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((RadioButton) dialog.findViewById(R.id.rdPromotion))
						.isChecked()) {

					// The listener is an inner class, so the fragment is passed explicitly as the
					// callback target.
					m_ConnectionTask = new DataConnection(
							BusinessDetailsFragment.this, getActivity(),
							new BlockPromotionRequestDA(UserEnv
									.getToken(getActivity().getBaseContext()),
									m_dealInfo.DealId),
							new BlockPromotionResponseDA());

					if (!m_ConnectionTask.processRequest()) {
						Utility.showErrorMessage(getActivity(), "Error",
								"Failed to block promotion");
						m_ConnectionTask = null;

						Log.e("QUAVATIA", "Failed to block promotion");
					}
				} else if (((RadioButton) dialog.findViewById(R.id.rdBusiness))
						.isChecked()) {
					m_ConnectionTask = new DataConnection(
							BusinessDetailsFragment.this, getActivity(),
							new BlockBusinessRequestDA(UserEnv
									.getToken(getActivity().getBaseContext()),
									m_dealInfo.BusinessId),
							new BlockBusinessResponseDA());

					if (!m_ConnectionTask.processRequest()) {
						Utility.showErrorMessage(getActivity(), "Error",
								"Failed to block business");
						m_ConnectionTask = null;

						Log.e("QUAVATIA", "Failed to block business");
					}
				}

				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * The view must be a Button, or the cast throws; it is used for btnAddFav and
	 * btnBlockBusiness.
	 */
	private void setButtonEnabled(int resourceId, boolean enable) {
		((Button) getView().findViewById(resourceId)).setEnabled(enable);
	}

	private void call(String phoneNumber) {
		// Devices without telephony get a toast instead of a call intent.
		boolean callSupporterd = getActivity().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

		if (callSupporterd) {
			try {
				// ACTION_CALL places the call directly instead of opening the dialer; if no
				// activity handles it, the exception is only printed.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + phoneNumber));
				startActivity(callIntent);

			} catch (ActivityNotFoundException activityException) {
				activityException.printStackTrace();
			}
		} else {
			Toast.makeText(getActivity(), "Failed to call, no hardware",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sets the mode flag, but onStart recomputes it from the data objects.
	 */
	public void isPromotion(boolean b) {
		m_isPromotion = b;
	}

	/**
	 * Shows the promotion-only views in deal mode, and the view-current-promotions button only in
	 * business mode.
	 */
	private void setPromotion(boolean b) {
		getView().findViewById(R.id.viewBlockBusiness).setVisibility(
				b ? View.VISIBLE : View.GONE);

		getView().findViewById(R.id.btnViewCurrentPromotions).setVisibility(
				!b ? View.VISIBLE : View.GONE);

		getView().findViewById(R.id.tvPromotionBusinessName).setVisibility(
				b ? View.VISIBLE : View.GONE);

		getView().findViewById(R.id.tvPromotionBusinessDescription)
				.setVisibility(b ? View.VISIBLE : View.GONE);

		getView().findViewById(R.id.tvPromoName).setVisibility(
				b ? View.VISIBLE : View.GONE);

	}

	@Override
	public void doAfterUpdate(ResponseDA responseDA, boolean updateCompleted) {
		// Cleared first, since the request has ended whatever its outcome.
		m_ConnectionTask = null;

		// A detached fragment has no activity, so nothing is updated or shown.
		if (getActivity() != null) {

			((IShowProgres) getActivity()).showProgress(null);

			if (updateCompleted && responseDA != null && responseDA.Success) {

				if (responseDA instanceof AddFavoriteBusinessesResponseDA) {
					Toast.makeText(getActivity(), "Added to favorites",
							Toast.LENGTH_SHORT).show();

					setButtonEnabled(R.id.btnAddFav, false);

				} else if (responseDA instanceof BlockPromotionResponseDA) {
					Toast.makeText(getActivity(), "Promotion blocked",
							Toast.LENGTH_SHORT).show();

					setButtonEnabled(R.id.btnBlockBusiness, true);

				} else if (responseDA instanceof BlockCategoryResponseDA) {
					Toast.makeText(getActivity(), "Category blocked",
							Toast.LENGTH_SHORT).show();

					setButtonEnabled(R.id.btnBlockBusiness, true);

				} else if (responseDA instanceof BlockBusinessResponseDA) {
					Toast.makeText(getActivity(), "Business blocked",
							Toast.LENGTH_SHORT).show();

					setButtonEnabled(R.id.btnBlockBusiness, true);
				} else if (responseDA instanceof GetNearbyBusinessResponseDA) {

					// Reuses and re-targets the hosting activity's own intent, so its existing
					// extras travel along to the review screen.
					final Intent reviewsIntent = getActivity()
							.getIntent()
							.setClass(getActivity(), AddReviewActivity.class);

					if (m_isPromotion) {
						reviewsIntent.putExtra("ID", m_dealInfo.BusinessId);
					} else {
						reviewsIntent.putExtra("ID", m_businessInfo.BusinessId);
					}

					reviewsIntent.putExtra(
							"BUSINESS_DETAILS_SOURCE_ACTIVITY", "Nearby");

					// The list is always replaced, but the screen opens only when the response
					// carries a list.
					AppController.NearbyBusinessList = new ArrayList<BusinessInfo>();
					if (((GetNearbyBusinessResponseDA) responseDA).NearbyBusinessList != null) {
						AppController.NearbyBusinessList
								.addAll(((GetNearbyBusinessResponseDA) responseDA).NearbyBusinessList);
						startActivity(reviewsIntent);

					}
				} else if (responseDA instanceof DislikeBusinessResponseDA
						|| responseDA instanceof LikeBusinessResponseDA) {
					// Counts are bumped locally instead of being reloaded, and the feedback flag
					// makes the redraw below disable both thumbs.
					if (responseDA instanceof LikeBusinessResponseDA)
						m_businessInfo.Likes++;
					else
						m_businessInfo.Dislikes++;
					m_businessInfo.IsFeedbackLeft = true;
					updateLikesDislikesControls(m_dealInfo, m_businessInfo);
				} else if (responseDA instanceof DislikeDealResponseDA
						|| responseDA instanceof LikeDealResponseDA) {
					if (responseDA instanceof LikeDealResponseDA)
						m_dealInfo.Likes++;
					else
						m_dealInfo.Dislikes++;
					m_dealInfo.IsFeedbackLeft = true;
					updateLikesDislikesControls(m_dealInfo, m_businessInfo);
				} else if (responseDA instanceof GetBusinessReviewResponseDA) {

					final Intent reviewsIntent = getActivity()
							.getIntent()
							.setClass(getActivity(), AddReviewActivity.class);
					// The fetched reviews are attached to the business object, which is passed
					// whole as an extra.
					m_businessInfo.ReviewsList = ((GetBusinessReviewResponseDA) responseDA).reviewList;
					reviewsIntent.putExtra("BUSINESS_INFO", m_businessInfo);

					startActivity(reviewsIntent);
				} else if (responseDA instanceof GetDealReviewsResponseDA) {

					final Intent reviewsIntent = getActivity()
							.getIntent()
							.setClass(getActivity(), AddReviewActivity.class);
					m_dealInfo.ReviewsList = ((GetDealReviewsResponseDA) responseDA).reviewList;
					reviewsIntent.putExtra("DEAL_INFO", m_dealInfo);

					startActivity(reviewsIntent);
				}

			} else {
				// The detail suffix comes from the server message when there is one, and otherwise
				// from the generic network error string. For example, a favorite failure with
				// message "Timeout" reads "Failed add to favorites  with error message : Timeout".
				String ErrMessage = (responseDA != null
						&& responseDA.Message != null && !responseDA.Message
						.isEmpty()) ? " with error message : "
						+ responseDA.Message
						: getString(R.string.network_unexpected_error);
				String errMsg = "";

				// Response types not matched below leave errMsg empty, so only the detail part is
				// shown.
				if (responseDA instanceof AddFavoriteBusinessesResponseDA) {
					errMsg = "Failed add to favorites ";
					setButtonEnabled(R.id.btnAddFav, true);
					// Undoes the optimistic favorite mark set in onClick.
					if (m_isPromotion) {
						m_dealInfo.IsFavorite = false;
					} else {
						m_businessInfo.IsFavorite = false;
					}
				}

				if (responseDA instanceof BlockPromotionResponseDA) {
					errMsg = "Failed to block promotion ";
					setButtonEnabled(R.id.btnBlockBusiness, true);
				}

				if (responseDA instanceof BlockCategoryResponseDA) {
					errMsg = "Failed to block category ";
					setButtonEnabled(R.id.btnBlockBusiness, true);
				}

				if (responseDA instanceof BlockBusinessResponseDA) {
					errMsg = "Failed block business ";
					setButtonEnabled(R.id.btnBlockBusiness, true);
				}

				Utility.showErrorMessage(getActivity(), "Error", errMsg
						+ ErrMessage);
			}
		}
	}
}
