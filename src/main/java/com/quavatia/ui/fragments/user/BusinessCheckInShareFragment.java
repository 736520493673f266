/*
 * Lets the user share a typed message about a business or a promotion on Facebook or Twitter.
 * onCreate reads the id, the source screen and a title from the host activity's intent extras, and
 * it closes the activity when no id is present. The Facebook button passes those extras plus the
 * message to FacebookShareActivity. The Twitter button shows a progress dialog and starts
 * authorization; ResponseListener then builds the post text, loads the matching picture from the
 * server and uploads both, and each outcome hides the dialog and shows a toast.
 */
package com.quavatia.ui.fragments.user;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavatia.R;
import com.quavatia.common.Config;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.FacebookShareActivity;
import com.quavatia.ui.fragments.LoadingDialogFragment;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

public class BusinessCheckInShareFragment extends Fragment implements View.OnClickListener {

    /**
     * -1 means "no id"; onCreate finishes the activity if the extras leave it at this value.
     */
    private long mId = -1L;
    private SocialAuthAdapter mSocialAdapter;
    private EditText mShareEdt;
    private String mTitle;
    /**
     * True only when the source extra equals "BusinessDetails". It picks both the extra used for
     * the title and whether the business or the promotion picture URL is built when posting.
     */
    private boolean isShareBusiness;
    private LoadingDialogFragment mLoadingDialog;
    
    /**
     * Request code for FacebookShareActivity; onActivityResult only hands the result to super.
     */
    private int REQUEST_CODE_FACEBOOK_SHARE = 0x1369;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	Bundle bundle = getActivity().getIntent().getExtras();
	if (bundle != null) {
	    mId = bundle.getLong("BUSINESS_ID", -1);

	    // If this extra is missing, isShareBusiness stays false and mTitle stays null, so the
	    // posted text has no title line.
	    String refrenceCode = bundle.getString("CHECK_IN_BUSINESS_SOURCE_ACTIVITY", null);
	    if (refrenceCode != null) {

		isShareBusiness = refrenceCode.equals("BusinessDetails");
		if (isShareBusiness)
		    mTitle = bundle.getString("BUSINESS_NAME", new String());
		else
		    mTitle = bundle.getString("promotion_name", new String());
	    }
	}
	if (mId == -1L)
	    getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View root = inflater.inflate(R.layout.user_profile_business_checkin_share_fragment, container, false);
	mShareEdt = (EditText) root.findViewById(R.id.editFeedbackMessage);
	root.findViewById(R.id.facebook_btn).setOnClickListener(this);
	root.findViewById(R.id.twitter_btn).setOnClickListener(this);
	return root;
    }

    @Override
    public void onClick(View v) {
	// Neither button does anything while the message box is empty.
	if (!TextUtils.isEmpty(mShareEdt.getText())) {
	    switch (v.getId()) {
	    case R.id.facebook_btn: {
		Intent i = new Intent(getActivity(), FacebookShareActivity.class);
		// Reuses the host's extras, so the Facebook screen gets the same id and title, plus the
		// message under "share_message".
		Bundle b = getActivity().getIntent().getExtras();
		b.putString("share_message", mShareEdt.getText().toString());
		i.putExtras(b);
		startActivityForResult(i, REQUEST_CODE_FACEBOOK_SHARE);
		break;
	    }
	    case R.id.twitter_btn: {
		showProgressDialog(true);

		// A new adapter is made on every tap. It must be stored before authorize because
		// onComplete reads mSocialAdapter to upload the image.
		mSocialAdapter = new SocialAuthAdapter(new ResponseListener());
		mSocialAdapter.authorize(getActivity(), SocialAuthAdapter.Provider.TWITTER);

		break;
	    }
	    default:
		break;
	    }
	}

    }

    /**
     * The token is trimmed and both values are URL-encoded into the server path; id 42 gives
     * ".../Promotion/GetPicture?token=<token>&promotionId=42". If encoding throws, empty strings
     * are used for both.
     */
    public static String getPromoImageUrl(Context c, long promotionId) {
	String token = "";
	String id = "";

	try {
	    token = URLEncoder.encode(UserEnv.getToken(c).trim(), "UTF-8");
	    id = URLEncoder.encode(Long.toString(promotionId), "UTF-8");
	} catch (UnsupportedEncodingException e) {
	    e.printStackTrace();
	}

	return String.format(
		"%s/Promotion/GetPicture?token=%s&promotionId=%s",
		Config.ServerURL, token, id);
    }

    /**
     * Same pattern as getPromoImageUrl, but aimed at the business profile-picture path with a
     * businessId parameter.
     */
    public static String getBusinessImageUrl(Context c, long businessId) {
	String token = "";
	String id = "";

	try {
	    token = URLEncoder.encode(UserEnv.getToken(c).trim(), "UTF-8");
	    id = URLEncoder.encode(Long.toString(businessId), "UTF-8");
	} catch (UnsupportedEncodingException e) {
	    e.printStackTrace();
	}

	return String.format(
		"%s/Business/GetProfilePictureById?token=%s&businessId=%s",
		Config.ServerURL, token, id);
    }

    /**
     * Receives the Twitter authorization outcome. Only onComplete goes on to post; back, cancel
     * and error just close the dialog.
     */
    private final class ResponseListener implements DialogListener {

	@Override
	public void onComplete(Bundle values) {
	    
	    // The post text is the title line (only if a title exists), then the message line, then a
	    // fixed link.
	    final StringBuilder sb = new StringBuilder();
	    
	    if(!TextUtils.isEmpty(mTitle)){
		sb.append(mTitle);
		sb.append("\n");
	    }
	    sb.append(mShareEdt.getText().toString());
	    sb.append("\n");
	    sb.append("http://www.service.example/");
	    
	    String url;
	    // The picture is requested at the fragment view's current width and height.
	    ImageSize size = new ImageSize(BusinessCheckInShareFragment.this.getView().getWidth(), BusinessCheckInShareFragment.this.getView().getHeight());
	    if (isShareBusiness) {
		url = getBusinessImageUrl(getActivity(), mId);
	    } else {
		url = getPromoImageUrl(getActivity(), mId);
	    }
	    ImageLoader.getInstance().loadImage(url, size, new SimpleImageLoadingListener() {

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		    showProgressDialog(false);
		    Toast.makeText(getActivity(), "Message not posted", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	    final Bitmap shareBmp = loadedImage;
	    
	    try {
		// The file name is the bitmap's hash code plus ".png". Once the upload finishes, a status
		// of 200, 201 or 204 counts as posted, and any other status as not posted.
		mSocialAdapter.uploadImageAsync(sb.toString(), shareBmp.hashCode() + ".png", shareBmp, 1, new SocialAuthListener<Integer>() {

		    @Override
		    public void onExecute(String provider, Integer t) {
			showProgressDialog(false);
			Integer status = t;
			if(status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED || status == HttpURLConnection.HTTP_NO_CONTENT)
			    Toast.makeText(getActivity(), "Message posted on " + provider, Toast.LENGTH_LONG).show();
			else
			    Toast.makeText(getActivity(), "Message not posted on " + provider, Toast.LENGTH_LONG).show();

			// The bitmap is recycled only after the upload reports back, because the upload still
			// needs it until then.
			if(shareBmp != null)
			    shareBmp.recycle();
		    }

		    @Override
		    public void onError(SocialAuthError arg0) {
			showProgressDialog(false);
			Toast.makeText(getActivity(), "Message not posted", Toast.LENGTH_LONG).show();
			
			if(shareBmp != null)
			    shareBmp.recycle();
		    }
		});
	    } catch (Exception e) {
		e.printStackTrace();
		showProgressDialog(false);
		Toast.makeText(getActivity(), "Message not posted", Toast.LENGTH_LONG).show();
	    }
		}
	    });
	    
	}

	@Override
	public void onBack() {
	    showProgressDialog(false);
	}

	@Override
	public void onCancel() {
	    showProgressDialog(false);
	}

	@Override
	public void onError(SocialAuthError arg) {
	    showProgressDialog(false);
	    Toast.makeText(getActivity(), arg.getMessage(), Toast.LENGTH_LONG).show();
	}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Creates the dialog once and reuses it, showing it under a fixed tag. Hiding uses
     * dismissAllowingStateLoss, so a late network callback can close it even after the activity
     * state has been saved.
     */
    private synchronized void showProgressDialog(boolean show) {
	if (show) {
	    if (mLoadingDialog == null) {
		mLoadingDialog = LoadingDialogFragment.newInstance();
	    }
	    mLoadingDialog.show(getActivity().getFragmentManager(), "progress_social_dialog");
	} else {
	    if (mLoadingDialog != null) {
		mLoadingDialog.dismissAllowingStateLoss();
	    }
	}
    }
}
