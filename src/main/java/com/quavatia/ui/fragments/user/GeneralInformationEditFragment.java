/*
 * Lets the signed-in user edit their profile: password (entered twice), email, phone, zip and
 * picture. On start it fetches the stored profile through a DataConnection and fills the fields
 * when the callback arrives. Save checks the fields in order and sends them, with the picture
 * drawable, through another DataConnection. Only one request runs at a time: m_ConnectionTask is
 * non-null while a call is in flight, and m_operationType tells the shared doAfterUpdate callback
 * which kind of reply it is handling. Picking a picture takes two steps: a system chooser, then
 * ImageCropActivity, whose output is read from a static field.
 */
package com.quavatia.ui.fragments.user;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.Config;
import com.quavatia.common.ImageUitils;
import com.quavatia.common.Utility;
import com.quavatia.common.Validator;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.user.GeneralInformationGetRequestDA;
import com.quavatia.da.user.GeneralInformationGetResponseDA;
import com.quavatia.da.user.GeneralInformationSetRequestDA;
import com.quavatia.da.user.GeneralInformationSetResponseDA;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.ImageCropActivity;
import com.quavatia.ui.user.CategoriesActivity;

public class GeneralInformationEditFragment extends Fragment implements View.OnClickListener, DataConnection.AfterUpdateFinishedCallBack, TextWatcher {

    /**
     * Cleared on every click; nothing in this class sets it true.
     */
    public boolean BackPressed = false;
    /**
     * Set true only after a successful profile fetch; while it stays false, every onStart fetches
     * again.
     */
    public boolean dataLoaded = false;
    /**
     * Request code for the image chooser; onActivityResult compares against it to tell the
     * chooser's reply from the crop screen's.
     */
    static final int SELECT_PICTURE = 51713;
    /**
     * Set when a request starts and cleared when it finishes or fails to start; both request paths
     * check it first, so taps during a call are ignored.
     */
    private DataConnection m_ConnectionTask = null;
    private Button saveButton;
    private enum OperationType {kOperationNone, kOperationGetUserProfileGeneralInfo, kOperationSetUserProfileGeneralInfo;}
    /**
     * Records which request is outstanding so doAfterUpdate can cast and handle the response;
     * reset to kOperationNone after each callback that finds the activity attached.
     */
    private OperationType m_operationType = OperationType.kOperationNone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fields are prefilled from UserEnv, with the stored password shown in both password boxes
        // and email, phone and zip left blank until the fetch started in onStart returns. The text
        // watchers are attached only after this prefill, so it does not reach onTextChanged.
        View view = inflater.inflate(R.layout.user_profile_general_info_edit_fragment, container, false);

        ((TextView) view.findViewById(R.id.tvUserId)).setText(UserEnv.getAppUserName(this.getActivity().getBaseContext()));
        ((EditText) view.findViewById(R.id.txtPassword)).setText(UserEnv.getAppUserPassword(this.getActivity().getBaseContext()));
        ((EditText) view.findViewById(R.id.txtPasswordConfirm)).setText(UserEnv.getAppUserPassword(this.getActivity().getBaseContext()));
        ((EditText) view.findViewById(R.id.txtEmail)).setText("");
        ((EditText) view.findViewById(R.id.txtPhone)).setText("");
        ((EditText) view.findViewById(R.id.txtZip)).setText("");

        ((EditText) view.findViewById(R.id.txtPassword)).addTextChangedListener(this);
        ((EditText) view.findViewById(R.id.txtPasswordConfirm)).addTextChangedListener(this);
        ((EditText) view.findViewById(R.id.txtEmail)).addTextChangedListener(this);
        ((EditText) view.findViewById(R.id.txtPhone)).addTextChangedListener(this);
        ((EditText) view.findViewById(R.id.txtZip)).addTextChangedListener(this);

        // Kept in a field because the TextWatcher callbacks enable it on every edit.
        saveButton = (Button) view.findViewById(R.id.btnSave);
        saveButton.setOnClickListener(this);
        view.findViewById(R.id.imgUploadPicture).setOnClickListener(this);
        // The picture button shows the current user picture, loaded by token; validateData and the
        // save request later read this button's drawable.
        ImageUitils.loadUserPicture((ImageButton) view.findViewById(R.id.imgUploadPicture), UserEnv.getToken(this.getActivity().getBaseContext()));

        return view;
    }

    /**
     * Checks the fields in a fixed order and returns the first failure as a message, or null when
     * all pass; a non-null status from Validator is taken as that message. With setFocus true, the
     * failing field also takes focus. Zip is not checked here.
     */
    private String validateData(boolean setFocus) {
        String status = Validator.validateEditTextInput((EditText) getView().findViewById(R.id.txtPassword), false, 5, Validator.InputType.kInputTypeText);

        if (status != null) {
            if (setFocus) getView().findViewById(R.id.txtPassword).requestFocus();
            return status;
        }

        status = Validator.validateEditTextInput((EditText) getView().findViewById(R.id.txtPasswordConfirm), false, 5, Validator.InputType.kInputTypeText);

        if (status != null) {
            if (setFocus) getView().findViewById(R.id.txtPasswordConfirm).requestFocus();
            return status;
        }

        // Plain case-sensitive string comparison, so 'abcde' and 'abcdE' fail here even though
        // each passed the checks above.
        if (!((EditText) getView().findViewById(R.id.txtPassword)).getText().toString().equals(((EditText) getView().findViewById(R.id.txtPasswordConfirm)).getText().toString())) {
            if (setFocus) getView().findViewById(R.id.txtPasswordConfirm).requestFocus();
            return "Password does not match";
        }

        status = Validator.validateEditTextInput((EditText) getView().findViewById(R.id.txtEmail), true, 2, Validator.InputType.kInputTypeEmail);

        if (status != null) {
            if (setFocus) getView().findViewById(R.id.txtEmail).requestFocus();
            return status;
        }

        status = Validator.validateEditTextInput((EditText) getView().findViewById(R.id.txtPhone), true, 2, Validator.InputType.kInputTypeText);

        if (status != null) {
            if (setFocus) getView().findViewById(R.id.txtPhone).requestFocus();
            return status;
        }

        // A missing drawable passes; only a BitmapDrawable that holds no bitmap gives the image
        // error.
        BitmapDrawable bdrw = (BitmapDrawable) ((ImageButton) getView().findViewById(R.id.imgUploadPicture)).getDrawable();
        if (bdrw != null) {
            Bitmap bmap = bdrw.getBitmap();

            if (bmap == null) {
                status = "Please seelct a valid image";
            }
        }

        // Null here means every check passed.
        return status;
    }

    @Override
    public void onClick(View v) {
        BackPressed = false;
        // Opens a chooser for any image type; the reply comes back to onActivityResult under
        // SELECT_PICTURE.
        if (v.getId() == R.id.imgUploadPicture) {
            //open up the file picker
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
        }

        if (v.getId() == R.id.btnSave) {
            // Nothing is sent unless validation passes; the first error is shown in a dialog and
            // focus moves to the field that failed.
            String validationErrorMessage = validateData(true);
            if (validationErrorMessage != null) {
                Utility.showErrorMessage(this.getActivity(), "Validation error", validationErrorMessage);
                return;
            } else if (m_ConnectionTask == null) {
                ((IShowProgres) this.getActivity()).showProgress("loading");
                // The request carries the picture drawable and the field values; the user name
                // comes from UserEnv, not from the screen.
                m_ConnectionTask = new DataConnection(this, this.getActivity(),
                        new GeneralInformationSetRequestDA(UserEnv.getToken(this.getActivity().getBaseContext()),
                                ((BitmapDrawable) ((ImageButton) getView().findViewById(R.id.imgUploadPicture)).getDrawable()),
                                UserEnv.getAppUserName(this.getActivity().getBaseContext()),
                                ((EditText) getView().findViewById(R.id.txtPassword)).getText().toString(),
                                ((EditText) getView().findViewById(R.id.txtEmail)).getText().toString(),
                                ((EditText) getView().findViewById(R.id.txtPhone)).getText().toString(),
                                ((EditText) getView().findViewById(R.id.txtZip)).getText().toString()),
                        new GeneralInformationSetResponseDA());

                // Set before processRequest so that doAfterUpdate knows to store the new password
                // on success.
                m_operationType = OperationType.kOperationSetUserProfileGeneralInfo;

                // If the request could not be started, the task is cleared so another tap on Save
                // can retry.
                if (m_ConnectionTask.processRequest() == false) {
                    Utility.showErrorMessage(this.getActivity(), "Error", "Failed to save user profile generic information");
                    m_ConnectionTask = null;
                    Log.e("QUAVATIA", "Failed to save user profile generic information");
                }

                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                // The chosen content URI is resolved to a file path; if no path is found, nothing
                // further happens and the picture stays as it was.
                Uri selectedImageUri = data.getData();
                String selectedImagePath = getPath(selectedImageUri);
                if (selectedImagePath != null) {
                    // The path is passed to the crop screen, whose result arrives with
                    // ACTIVITY_RESULT_CROP_IMAGE.
                    Intent intent = new Intent(this.getActivity(), ImageCropActivity.class);
                    intent.putExtra("SELECTED_IMAGE_PATH", selectedImagePath);
                    // request code of the crop screen
                    startActivityForResult(intent, Config.Preferences.ACTIVITY_RESULT_CROP_IMAGE);
                }
            }

            // The crop screen hands over its bitmap through the static
            // ImageCropActivity.croppedImage, which is nulled after use so the static field stops
            // holding the bitmap.
            if (requestCode == Config.Preferences.ACTIVITY_RESULT_CROP_IMAGE) {
                ImageButton ib = (ImageButton) getView().findViewById(R.id.imgUploadPicture);
                ib.setImageBitmap(ImageCropActivity.croppedImage);
                ImageCropActivity.croppedImage = null;
            }
        }
    }

    /**
     * Asks the content resolver for the MediaStore DATA column of the URI and returns the first
     * row's value. Returns null when the query gives no cursor, the column is absent or there are
     * no rows; the finally block closes the cursor in every case.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        try {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index == -1 || !cursor.moveToFirst()) return null;
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Fetches only until a fetch has succeeded; a failed fetch leaves dataLoaded false, so the
        // next onStart tries again.
        if (this.dataLoaded == false) {
            getUserProfileGeneralInformation();
        }
    }

    private void getUserProfileGeneralInformation() {
        // Skipped while another request is in flight.
        if (m_ConnectionTask == null) {
            ((IShowProgres) this.getActivity()).showProgress("loading");
            // The response object gets the stored user name when it is constructed.
            m_ConnectionTask = new DataConnection(this, this.getActivity(),
                    new GeneralInformationGetRequestDA(UserEnv.getToken(this.getActivity().getBaseContext())),
                    new GeneralInformationGetResponseDA(
                            UserEnv.getAppUserName(this.getActivity().getBaseContext())
                    ));

            m_operationType = OperationType.kOperationGetUserProfileGeneralInfo;

            // Clearing the task lets a later onStart start the fetch again.
            if (m_ConnectionTask.processRequest() == false) {
                Utility.showErrorMessage(this.getActivity(), "Error", "Failed to save user profile generic information");
                m_ConnectionTask = null;
                Log.e("QUAVATIA", "Failed to save user profile generic information");
            }

            return;
        }
    }

    public void goToCategoriesScreen() {
        getActivity().startActivity(new Intent(getActivity().getBaseContext(), CategoriesActivity.class));
    }

    @Override
    public void doAfterUpdate(ResponseDA response, boolean updateSuccess) {
        // Cleared first, so a new request can start even when the activity has gone.
        m_ConnectionTask = null;

        if (this.getActivity() != null) {
            ((IShowProgres) this.getActivity()).showProgress(null);

            // Failure covers a transport failure, a missing response or a response whose Success
            // is not true. The server's Message is shown when it is non-empty, otherwise the
            // generic network string; e.g. Message 'Invalid token' gives the text ' with error
            // message: Invalid token'.
            if (updateSuccess==false || response == null || response.Success != true) {
                String s = "";
                if (response != null && response.Message != null && response.Message.isEmpty() == false)
                    s = " with error message: " + response.Message;
                else
                    s = getString(R.string.network_unexpected_error);
                Utility.showErrorMessage(this.getActivity(), "Failed to process request", s);
            } else {
                if (m_operationType == OperationType.kOperationSetUserProfileGeneralInfo) {
                    // After a successful save, the typed password becomes the stored one, which a
                    // later fetch reads back into both password boxes.
                    UserEnv.setAppUserPassword(this.getActivity().getBaseContext(), ((EditText) getView().findViewById(R.id.txtPassword)).getText().toString());
                } else if (m_operationType == OperationType.kOperationGetUserProfileGeneralInfo) {
                    // The password boxes are filled from UserEnv, not from the response, while
                    // email, phone and zip come from the response. These setText calls reach the
                    // text watcher and so enable saveButton.
                    GeneralInformationGetResponseDA responseUserProfile = (GeneralInformationGetResponseDA)response;
                    this.dataLoaded = true;
                    ((EditText) getView().findViewById(R.id.txtPassword)).setText(UserEnv.getAppUserPassword(this.getActivity().getBaseContext()));
                    ((EditText) getView().findViewById(R.id.txtPasswordConfirm)).setText(UserEnv.getAppUserPassword(this.getActivity().getBaseContext()));
                    ((EditText) getView().findViewById(R.id.txtEmail)).setText(responseUserProfile.Email);
                    ((EditText) getView().findViewById(R.id.txtPhone)).setText(responseUserProfile.Phone);
                    ((EditText) getView().findViewById(R.id.txtZip)).setText(responseUserProfile.Zip);
                    ((TextView) getView().findViewById(R.id.tvUserId)).setText(UserEnv.getAppUserName(this.getActivity().getBaseContext()));
                }
            }

            m_operationType = OperationType.kOperationNone;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit in a watched field enables Save; nothing in this class disables it.
        saveButton.setEnabled(true);
    }

    @Override
    public void afterTextChanged(Editable s) {
        saveButton.setEnabled(true);
    }


}
