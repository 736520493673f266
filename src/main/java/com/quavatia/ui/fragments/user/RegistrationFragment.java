/*
 * Collects a new individual user's sign-up details and an optional picture, checks them locally,
 * and submits them as one request through DataConnection. performJoin runs validateData, builds
 * the request from the current field values and starts the connection. The result arrives later in
 * doAfterUpdate, which either stores the returned token and moves to ProfileCategoriesActivity
 * through endJoinProcess, or shows an error in the activity's message box fragment.
 * m_ConnectionTask is non-null while a request is in flight and blocks a second join. Tapping the
 * picture button opens an image chooser, and its result is decoded into the button.
 */
package com.quavatia.ui.fragments.user;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.quavatia.R;
import com.quavatia.common.Utility;
import com.quavatia.common.Validator;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.user.IndividualUserRegistrationRequestDA;
import com.quavatia.da.user.IndividualUserRegistrationResponseDA;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.ProfileCategoriesActivity;
import com.quavatia.ui.fragments.MessageBoxFragment;

import java.io.File;

public class RegistrationFragment extends Fragment  implements DataConnection.AfterUpdateFinishedCallBack,View.OnClickListener {
	
	/**
	 * Holds the in-flight registration request; performJoin returns early while it is set, and it
	 * is cleared when a start fails at once or when doAfterUpdate runs.
	 */
	private DataConnection 	 m_ConnectionTask  	= null;
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult to recognise
	 * the picture chooser's result.
	 */
	static final int SELECT_PICTURE = 51714;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.individual_user_registration_fragment, container, false);
		// Only the picture button is wired here; joining is started from outside through
		// performJoin.
		view.findViewById(R.id.imgUploadPicture).setOnClickListener(this);

		return view;
	}
	
	// Returns the first validation error, or null if all fields are valid
	private String validateData(boolean setFocus){
		// Fields are checked in on-screen order and the first failure wins, so only one message is
		// returned at a time; setFocus also moves focus to the failing field.
		String validationError = null;
		String validationMessage;
		
		final int minUserIdLength = 6;
		final int minPasswordLength = 6;
		final int maxCredentialLength = 16;
		final int minFieldLength = 2;
		
		// Userid 
		EditText userIdEdt = (EditText)getView().findViewById(R.id.txtUserId);
		// The user id must be 6 to 16 characters inclusive: "abc" (3 characters) and a
		// 17-character id both give error_invalid_username, while an empty field gives
		// error_field_required instead.
		if (TextUtils.isEmpty(userIdEdt.getText())){
			validationError = getString(R.string.error_field_required);
		}else if (userIdEdt.getText().length()<minUserIdLength || userIdEdt.getText().length()>maxCredentialLength){
			validationError = getString(R.string.error_invalid_username);
		}else{
			validationError = null;
		}
		
		if (validationError!=null){
			if (setFocus)
				getView().findViewById(R.id.txtUserId).requestFocus();
			return validationError;
		}
		
		// Validate password
		EditText userPass = (EditText)getView().findViewById(R.id.txtPassword);
		// The password follows the same 6 to 16 character rule as the user id.
		if (TextUtils.isEmpty(userPass.getText())){
			validationError = getString(R.string.error_field_required);
		}else if (userPass.getText().length()<minPasswordLength || userPass.getText().length()>maxCredentialLength){
			validationError = getString(R.string.error_invalid_password);
		}else{
			validationError = null;
		}
		
		if (validationError!=null){
			if (setFocus)
				getView().findViewById(R.id.txtPassword).requestFocus();
			return validationError;
		}
		
		// Validate confirm password
		if ((validationMessage = Validator.validateEditTextInput((EditText)getView().findViewById(R.id.txtPasswordConfirm), false, minPasswordLength,Validator.InputType.kInputTypeText))!=null){
			if (setFocus)
				getView().findViewById(R.id.txtPasswordConfirm).requestFocus();
			return validationMessage;
		}
		
		// Check that passwords matches
		if (!((EditText)getView().findViewById(R.id.txtPassword)).getText().toString().equals(((EditText)getView().findViewById(R.id.txtPasswordConfirm)).getText().toString())){
			if (setFocus)
				getView().findViewById(R.id.txtPasswordConfirm).requestFocus();
			// The two fields are compared as exact strings, so "Secret1" and "secret1" count as
			// different.
			return "Password does not match";
		}
		
		// Validate Email 
		if ((validationMessage = Validator.validateEditTextInput ((EditText)getView().findViewById(R.id.txtEmail), true, minFieldLength, Validator.InputType.kInputTypeEmail))!= null){
			if (setFocus)
				getView().findViewById(R.id.txtEmail).requestFocus();
			return validationMessage;
		}
		
		// Validate zip code
		if ((validationMessage = Validator.validateEditTextInput ((EditText)getView().findViewById(R.id.txtZip), false, minFieldLength, Validator.InputType.kInputTypeText))!= null){
			if (setFocus)
				getView().findViewById(R.id.txtZip).requestFocus();
			return validationMessage;
		}	
		
		// Validate phone
		if ((validationMessage = Validator.validateEditTextInput ((EditText)getView().findViewById(R.id.txtPhone), true, minFieldLength, Validator.InputType.kInputTypeText))!= null){
			if (setFocus)
				getView().findViewById(R.id.txtPhone).requestFocus();
			return validationMessage;
		}
		
		// Validate referencedBy
		if ((validationMessage = Validator.validateEditTextInput ((EditText)getView().findViewById(R.id.txtReferencedBy), true, minFieldLength, Validator.InputType.kInputTypeText))!= null){
			if (setFocus)
				getView().findViewById(R.id.txtReferencedBy).requestFocus();
			return validationMessage;
		}
		
		// Reached only when every field has passed, which lets performJoin go on to build the
		// request.
		return null;
	}
	
	public void performJoin() {
		
		// A request is already in flight; ignoring the call stops a duplicate registration from
		// being sent before doAfterUpdate clears the field.
		if(m_ConnectionTask!=null){
			return;
		}
		
		String validationErrorMessage = null;
		
		MessageBoxFragment messageBox = (MessageBoxFragment)getActivity().getFragmentManager().findFragmentById(R.id.messageBoxFragment);
		// Cleared first so a message from an earlier attempt does not stay next to a new result.
		messageBox.clearMessage();
		
		// Validate input information and report the error if any
		if ((validationErrorMessage = validateData(true))!= null){
			messageBox.setErrorMessage(validationErrorMessage);
			return;
		}
		
		// The picture is taken straight from the image button's current drawable, so whatever
		// image it shows (the layout's own or one picked in onActivityResult) is sent.
		IndividualUserRegistrationRequestDA individualUserRegistrationRequest = new IndividualUserRegistrationRequestDA(
				(BitmapDrawable)((ImageButton)getView().findViewById(R.id.imgUploadPicture)).getDrawable(),
				 				((EditText)getView().findViewById(R.id.txtUserId)).getText().toString(),				
		                        ((EditText)getView().findViewById(R.id.txtPassword)).getText().toString(),
		                        ((EditText)getView().findViewById(R.id.txtEmail)).getText().toString(),
		                        ((EditText)getView().findViewById(R.id.txtZip)).getText().toString(),
		                        ((EditText)getView().findViewById(R.id.txtPhone)).getText().toString(),
		                        ((EditText)getView().findViewById(R.id.txtReferencedBy)).getText().toString());
		
		
		((IShowProgres)getActivity()).showProgress("loading");

		
		// DataConnection fills the response object and hands it back to doAfterUpdate, with this
		// fragment as the callback.
		m_ConnectionTask = new DataConnection(this, getActivity(), individualUserRegistrationRequest, new IndividualUserRegistrationResponseDA());
		// A false return means the request never started and no callback will come, so progress is
		// hidden and the field is reset here so the user can try again.
		if (!m_ConnectionTask.processRequest()){
			messageBox.setErrorMessage("Failed to join!");
			((IShowProgres)getActivity()).showProgress(null);
			m_ConnectionTask = null;
		}
	}
	
	/**
	 * The authenticated flag and token are saved before the current activity is finished, so the
	 * profile categories screen started next can read them through UserEnv.
	 */
	private void endJoinProcess(String token){
		UserEnv.setIsAuthentificated(getActivity().getBaseContext(), true);
		UserEnv.setToken(getActivity().getBaseContext(), token);

		getActivity().finish();
		Intent intent = new Intent(getActivity(), ProfileCategoriesActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getActivity().startActivity(intent);
	}

	@Override
	public void doAfterUpdate(ResponseDA response, boolean updateSuccess) {
		// The callback can arrive after the fragment has left its activity; without this check the
		// getActivity calls below would fail.
		if (getActivity()==null) return;
		
		MessageBoxFragment messageBox = (MessageBoxFragment)getActivity().getFragmentManager().findFragmentById(R.id.messageBoxFragment);

		// Cleared before branching so that after a failure performJoin can run again.
		m_ConnectionTask = null;
		// The transport must succeed and the server must report Success; progress is left showing
		// on success because endJoinProcess finishes the activity.
		if (updateSuccess &&  (response!=null && response.Success)){
			endJoinProcess(((IndividualUserRegistrationResponseDA)response).Token);
		}else{
			messageBox.clearMessage();
			((IShowProgres)getActivity()).showProgress(null);
			// The server's own text is preferred; a null response, a null message or an empty
			// message falls back to the generic network error.
			if (response!=null && response.Message !=null && !response.Message.isEmpty()){
				messageBox.setErrorMessage(response.Message);
			}else{
				messageBox.setErrorMessage(getString(R.string.network_unexpected_error));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgUploadPicture){
		       
		    Intent intent = new Intent();
		                    intent.setType("image/*");
		                    intent.setAction(Intent.ACTION_GET_CONTENT);
		            startActivityForResult(Intent.createChooser(intent,"Select Picture"), SELECT_PICTURE);  
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Cancelled picks and other request codes are ignored, so the current picture stays.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_PICTURE) {
                       Uri selectedImageUri = data.getData();
                            
            // The content URI is turned into a file path through getPath; when no path can be
            // found, the button is left unchanged.
            String selectedImagePath = getPath(selectedImageUri);
                        
                        if ((selectedImagePath!=null) && (!selectedImagePath.isEmpty()))
                    {
                    	ImageButton ib = (ImageButton)getView().findViewById(R.id.imgUploadPicture);
                    	File lFile = new File(selectedImagePath);
                    	
                    
                    	Drawable drw = new BitmapDrawable(getResources(),Utility.decodeFile(lFile, 800));
                    	// The bounds match the button's current size so the decoded bitmap is
                    	// drawn to fill it.
                    	drw.setBounds(0, 0, ib.getWidth(), ib.getHeight());
                    	
                    	ib.setImageDrawable(drw);
                    }
        }
    }
	
	public String getPath( Uri uri )
	{
			// Asks the content resolver for the MediaStore DATA column of the chosen item, which
			// holds its file path.
			String[] projection = { MediaStore.Images.Media.DATA };
	    Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
	    if (cursor == null) return null;
	    try {
	    cursor.moveToFirst();
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// Returns null when the provider has no such column or the result is empty; the
			// finally block closes the cursor on every path after a successful query.
			if (column_index < 0 || !cursor.moveToFirst()) return null;
			return cursor.getString( column_index );
	    } finally {
			cursor.close();
	    }
	}
	
}
