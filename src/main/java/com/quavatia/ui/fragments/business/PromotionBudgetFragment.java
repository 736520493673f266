/*
 * Holds a form for a promotion's budget, name, text and picture, and sends it to the server as
 * either an add-budget or an update-budget request. setPromotionDetails picks the request kind and
 * fills the fields, loading the stored picture asynchronously and recording whether one exists.
 * The picture can also be replaced through a chooser started in onClick and handled in
 * onActivityResult. validate requires a picture and then checks the fields in order. submit sends
 * the request through DataConnection, and doAfterUpdate hides progress, shows any error, or passes
 * the current picture to the submit callback.
 */
package com.quavatia.ui.fragments.business;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quavatia.R;
import com.quavatia.common.ImageUitils;
import com.quavatia.common.Utility;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.business.PromotionAddBudgetRequestDA;
import com.quavatia.da.business.PromotionAddBudgetResponseDA;
import com.quavatia.da.business.PromotionUpdateBudgetRequestDA;
import com.quavatia.da.business.PromotionUpdateBudgetResponseDA;
import com.quavatia.dataelements.PromotionBudget;
import com.quavatia.dataelements.PromotionDetails;
import com.quavatia.interfaces.IFormFragment;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.interfaces.ISubmitForm;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.business.AddPromotionActivity;
import com.quavatia.ui.fragments.MessageBoxFragment;

public class PromotionBudgetFragment extends Fragment implements IFormFragment<PromotionBudget>,View.OnClickListener, ISubmitForm,DataConnection.AfterUpdateFinishedCallBack {

	final static int SELECT_PICTURE= 0xCA01;

	/**
	 * Non-null while a request is in flight, so submit ignores repeat calls. It is cleared in
	 * doAfterUpdate, or right away when processRequest refuses to start.
	 */
	private DataConnection m_ConnectionTask = null;
	/**
	 * Chooses between PromotionAddBudgetRequestDA (true) and PromotionUpdateBudgetRequestDA
	 * (false) in submit; it is set only by setPromotionDetails.
	 */
	private boolean addBudget=false;

	private DataConnection.OnFormSubmitCallback m_submitCallback;
	/**
	 * -1 means no promotion has been set, and submit does nothing until setPromotionID supplies a
	 * real id.
	 */
	private long m_promotionID = -1;
	private TextView m_txtCampBudget;
	private TextView m_txtCampName;
	private TextView m_txtPromotionText;
	private ImageButton mIbPromoImage;
	/**
	 * Set true when a stored picture finishes loading or a picked one decodes. validate needs this
	 * flag and a non-null drawable before it checks any field.
	 */
	private boolean isPromoImageExist = false;
	
	/**
	 * Pending details, kept only until populateForm copies them into the views and then nulls
	 * them, so a later populateForm call changes nothing.
	 */
	private PromotionDetails m_promotionDetails;
	
	
	private enum OperationType
	{
		kOperationNone,
		kOperationGetData,
		kOperationSubmit
	};

	/**
	 * doAfterUpdate fires the submit callback only when this is kOperationSubmit.
	 */
	private OperationType m_operationType = OperationType.kOperationNone;

	public PromotionBudgetFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.business_promotion_budget_fragment, container, false);
		
		
		// Get Field controls

		m_txtCampBudget = (TextView) view.findViewById(R.id.txtCampBudget);
		m_txtCampName = (TextView) view.findViewById(R.id.txtCampName);
		m_txtPromotionText = (TextView) view.findViewById(R.id.txtPromotionText);
		mIbPromoImage=(ImageButton) view.findViewById(R.id.imgUploadPicture);
		mIbPromoImage.setOnClickListener(this);
		return view;
	}

	@Override
	public boolean validate() {

		// Reset errors.
		boolean bRet = false;
		boolean cancel = false;
		MessageBoxFragment errFragment = (MessageBoxFragment) getActivity()
				.getFragmentManager().findFragmentById(R.id.messageBoxFragment);
		errFragment.clearMessage();

		View focusView = null;
		m_txtCampBudget.setError(null);
		m_txtCampName.setError(null);
		m_txtPromotionText.setError(null);

		// A promotion picture is mandatory
		if(mIbPromoImage.getDrawable()!=null && isPromoImageExist){
			if (TextUtils.isEmpty(m_txtCampBudget.getText()) ) {
				m_txtCampBudget.setError(getString(R.string.error_field_required));
				focusView = m_txtCampBudget;
				cancel = true;
			}else if (!m_txtCampBudget.getText().toString().matches(".*\\d.*")) {
				// A decimal field still takes a lone point, which is no number.
				m_txtCampBudget.setError("Invalid amount");
				focusView = m_txtCampBudget;
				cancel = true;
			}else if (TextUtils.isEmpty(m_txtCampName.getText()) ) {
				m_txtCampName.setError(getString(R.string.error_field_required));
				focusView = m_txtCampName;
				cancel = true;
			}else if (TextUtils.isEmpty(m_txtPromotionText.getText()) ) {
				m_txtPromotionText.setError(getString(R.string.error_field_required));
				focusView = m_txtPromotionText;
				cancel = true;
			}

			// Because the checks are an else-if chain, only the first failing field gets an error
			// and focus.
			if (cancel) {
				// There was an error; focus the first
				// form field with an error.
				focusView.requestFocus();
			} else {
				bRet = true;
			}
		}else{
			Utility.showErrorMessage(getActivity(),
					R.string.dialog_msg_mandatory_bussines_image);
		}

		return bRet;
	}

	@Override
	public PromotionBudget setValues(PromotionBudget object) {
		
		// Float.valueOf throws NumberFormatException on text it cannot parse, so this expects text
		// that has passed validate.
		object.CampaignBudget = Float.valueOf(m_txtCampBudget.getText().toString());
		object.Name= m_txtCampName.getText().toString();
		object.PromotionText= m_txtPromotionText.getText().toString();
		object.Token = UserEnv.getToken(getActivity().getBaseContext());
		// The cast relies on the button holding a BitmapDrawable, which setImageBitmap in
		// onActivityResult provides.
		object.Picture = (BitmapDrawable) mIbPromoImage.getDrawable();
		object.PromotionId = m_promotionID;
		
		return object;
	}

	@Override
	public boolean populateForm(PromotionBudget object) {
		// Populate associated data
		if(m_promotionDetails!=null){
			// Locale.US keeps a point as the decimal separator, so 12.5 shows as "12.50" and
			// Float.valueOf in submit parses it back.
			m_txtCampBudget.setText(String.format(Locale.US, "%.02f", m_promotionDetails.Budget));
			m_txtCampName.setText(m_promotionDetails.Name);
			m_txtPromotionText.setText(m_promotionDetails.PromotionText);
			// The load is asynchronous; until a callback runs, isPromoImageExist keeps its earlier
			// value, so validate may still reject the form.
			ImageUitils.loadPromotionPicture(mIbPromoImage,UserEnv.getToken(getActivity().getBaseContext()), m_promotionDetails.PromotionId,
					new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							isPromoImageExist = false;
							
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							isPromoImageExist = true;
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							isPromoImageExist = false;
							
						}
					});
			m_promotionDetails = null;
		}
		// The argument is ignored; only m_promotionDetails is read, and the result is always
		// false.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		
			if (v.getId() == R.id.imgUploadPicture) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// The chosen content returns through onActivityResult with SELECT_PICTURE as the
				// request code.
				startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
			}
	

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A cancelled or failed pick leaves the current picture and flag unchanged.
	    if (resultCode == Activity.RESULT_OK) {   
	        
	        if (requestCode == SELECT_PICTURE) {
	            Uri selectedImageUri = data.getData();
	            if (null != selectedImageUri) {
	                	
	                	// Scale the picture to the button size, at most 800x800
	                	int width = ( mIbPromoImage.getMeasuredWidth() > 800)?800:mIbPromoImage.getMeasuredWidth();
						int height =( mIbPromoImage.getMeasuredHeight()> 800)?800:mIbPromoImage.getMeasuredHeight();
						Bitmap bmp = Utility.getPictureFromURI(getActivity(), selectedImageUri,
								width, height);
						
	                    // If decoding gives null, the previous picture and flag stay as they were.
	                    if(bmp!=null){
	                    	isPromoImageExist = true;
	                    	mIbPromoImage.setImageBitmap(bmp);
	                    }
	               
	            }
	        }	    
	        
	    }
	    }
	
	/**
	 * Reads the MediaStore DATA column from the first row the content resolver returns for the
	 * uri; the cursor is closed in finally even when the read throws.
	 */
	public String getPath(Uri uri) {
	    String[] projection = { MediaStore.Images.Media.DATA };
	    Cursor cursor =  getActivity().getContentResolver().query(uri, projection, null, null, null);
	    try {
	    cursor.moveToFirst();
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	    } finally {
	        cursor.close();
	    }
	}

	@Override
	public void submit() {
		
		// Requires no request in flight and a promotion id set by setPromotionID.
		if (m_ConnectionTask == null && m_promotionID != -1) {
			MessageBoxFragment errFragment = (MessageBoxFragment) getActivity()
					.getFragmentManager().findFragmentById(
							R.id.messageBoxFragment);
			errFragment.clearMessage();

			
			((IShowProgres)getActivity()).showProgress("loading");

			// Both request kinds carry the same token, id, budget, name, text and picture; only
			// the request and response classes differ.
			if(addBudget){
				m_ConnectionTask = new DataConnection(this,
					getActivity(), new PromotionAddBudgetRequestDA(
							UserEnv.getToken(getActivity().getBaseContext()),
							m_promotionID,Float.valueOf(m_txtCampBudget.getText().toString()),m_txtCampName.getText()
							.toString(),m_txtPromotionText.getText().toString(),(BitmapDrawable) mIbPromoImage.getDrawable()), new PromotionAddBudgetResponseDA());
			}else{
				m_ConnectionTask = new DataConnection(this,
					getActivity(), new PromotionUpdateBudgetRequestDA(
							UserEnv.getToken(getActivity().getBaseContext()),
							m_promotionID,Float.valueOf(m_txtCampBudget.getText().toString()),m_txtCampName.getText()
							.toString(),m_txtPromotionText.getText().toString(),(BitmapDrawable) mIbPromoImage.getDrawable()), new PromotionUpdateBudgetResponseDA());
			}
			// Set before processRequest so that doAfterUpdate sees a submit and calls the
			// callback.
			m_operationType = OperationType.kOperationSubmit;
			
			// When hosted by AddPromotionActivity, the entered values are also handed to it,
			// before the server answers.
			if(getActivity() instanceof AddPromotionActivity){
				((AddPromotionActivity)getActivity()).setPromBudget(Float.valueOf(m_txtCampBudget.getText().toString()));
				((AddPromotionActivity)getActivity()).setPromName(m_txtCampName.getText().toString());
				((AddPromotionActivity)getActivity()).setPromDescription(m_txtPromotionText.getText().toString());
			}

			// false means the request never started, so all in-flight state is reset and submit
			// can be called again.
			if (m_ConnectionTask.processRequest() == false){
				errFragment.setErrorMessage("Failed to save timing info");
				((IShowProgres)getActivity()).showProgress(null);
				m_ConnectionTask = null;
				m_operationType = OperationType.kOperationNone;
				Log.e("QUAVATIA", "Failed to save timing info");
			}

		}

	}


	@Override
	public void setOnUpdateFinishesListener(
			DataConnection.OnFormSubmitCallback callback) {
		m_submitCallback = callback;
		
	}

	public long getPromotionID() {
		return m_promotionID;
	}

	public void setPromotionID(long promotionID) {
		this.m_promotionID = promotionID;
	}
	@Override
	public void doAfterUpdate(ResponseDA response, boolean bSuccess) {

		Log.e("QUAVATIA","Do after updates started ... ");
		// When the fragment is detached, the response is dropped without touching the UI.
		if (getActivity() != null) {
			m_ConnectionTask = null;
			((IShowProgres)getActivity()).showProgress(null);
		
			MessageBoxFragment errFragment = (MessageBoxFragment) getActivity()
					.getFragmentManager().findFragmentById(R.id.messageBoxFragment);
			errFragment.clearMessage();
			
			boolean bSucess = false;
			
			// Success needs both the transport flag and the server's own Success field.
			if(bSuccess && response!=null ){
				if(response.Success){
					bSucess = true;
				}
			}

			//
			// Check if operation is successful
			//
			if (bSucess == false) {
				// The server message is appended when it is non-empty; otherwise the generic
				// network error string is used.
				errFragment
						.setErrorMessage("Failed to process request"
								+ (response!=null && response.Message!=null && !response.Message.isEmpty()?(" with error message: "+response.Message):(getString(R.string.network_unexpected_error))));

			} else {
				if(m_operationType==OperationType.kOperationSubmit){
					if(m_submitCallback!=null)
						m_submitCallback.onFormSubmit(this, mIbPromoImage.getDrawable());
				}
			}
			
		}
		
	}

	
	/**
	 * Must be called after onCreateView, since populateForm writes into the views found there.
	 */
	public void setPromotionDetails(PromotionDetails promotionDetails,boolean addBudgetAction)
	{
		addBudget =addBudgetAction;
		m_promotionDetails = promotionDetails;
		populateForm(null);
	}
}
