/*
 * Authorizes Facebook when the screen is created and, once SocialAuth reports the login complete,
 * uploads the check-in text with a picture, then closes with a result. onCreate starts the
 * authorization, and onComplete reads the launching intent's extras to build the message and pick
 * the business or promotion picture. The upload's listener, the exception path and the dialog's
 * onError, onCancel and onBack each end in finishWith, so the caller gets RESULT_OK only when the
 * post came back with a success status.
 */
package com.quavatia.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavatia.R;
import com.quavatia.ui.fragments.user.BusinessCheckInShareFragment;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

import java.net.HttpURLConnection;

/**
 * Posts a check-in to Facebook: share_message with the business or promotion picture, as the check-in
 * share screen's Twitter path does, then finishes with the result.
 */
public class FacebookShareActivity extends BaseActivity implements DialogListener {

    /**
     * Created in onCreate and used again in onComplete, so the upload goes through the adapter
     * that holds the authorization.
     */
    private SocialAuthAdapter mSocialAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_share_activity);
        setupActionBar(-1, -1);
        setTitle("Facebook");
        mSocialAdapter = new SocialAuthAdapter(this);
        mSocialAdapter.authorize(this, SocialAuthAdapter.Provider.FACEBOOK);
    }

    @Override
    public void onComplete(Bundle values) {
        Bundle extras = getIntent().getExtras();
        long id = extras.getLong("BUSINESS_ID", -1);
        // The source screen decides what is shared: BusinessDetails shares the business, and any
        // other value, or none, shares the promotion with the same id.
        boolean isShareBusiness = "BusinessDetails".equals(extras.getString("CHECK_IN_BUSINESS_SOURCE_ACTIVITY"));
        String title = extras.getString(isShareBusiness ? "BUSINESS_NAME" : "promotion_name");

        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(title))
            sb.append(title).append("\n");
        // With title Cafe and message Checked in, the text is Cafe, Checked in and the site
        // address on three lines; a null or empty title drops the first line.
        sb.append(extras.getString("share_message")).append("\n");
        sb.append("http://www.service.example/");

        // Loaded synchronously, so the upload starts with the picture already in memory.
        final Bitmap bmp = ImageLoader.getInstance().loadImageSync(isShareBusiness
                ? BusinessCheckInShareFragment.getBusinessImageUrl(this, id)
                : BusinessCheckInShareFragment.getPromoImageUrl(this, id));
        try {
            mSocialAdapter.uploadImageAsync(sb.toString(), bmp.hashCode() + ".png", bmp, 1, new SocialAuthListener<Integer>() {
                @Override
                public void onExecute(String provider, Integer status) {
                    // 200, 201 and 204 all count as posted; any other status is reported as not
                    // posted.
                    boolean posted = status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED || status == HttpURLConnection.HTTP_NO_CONTENT;
                    Toast.makeText(FacebookShareActivity.this, (posted ? "Message posted on " : "Message not posted on ") + provider, Toast.LENGTH_LONG).show();
                    // Recycled once the upload has reported, since nothing here uses the bitmap
                    // after that.
                    bmp.recycle();
                    finishWith(posted);
                }

                @Override
                public void onError(SocialAuthError error) {
                    Toast.makeText(FacebookShareActivity.this, "Message not posted", Toast.LENGTH_LONG).show();
                    bmp.recycle();
                    finishWith(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            finishWith(false);
        }
    }

    private void finishWith(boolean posted) {
        setResult(posted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    public void onError(SocialAuthError error) {
        Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
        finishWith(false);
    }

    @Override
    public void onCancel() {
        finishWith(false);
    }

    @Override
    public void onBack() {
        finishWith(false);
    }
}
