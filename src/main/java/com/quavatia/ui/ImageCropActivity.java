package com.quavatia.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;
import com.quavatia.R;
import com.quavatia.common.Utility;

import java.io.File;

/**
 * Loads the image whose path arrives in the SELECTED_IMAGE_PATH extra into a cropping view with a
 * fixed 20:20 aspect ratio, that is, square. Each tap on the rotate button turns the image by 90
 * degrees. The action bar's done button stores the crop in the static croppedImage and finishes
 * with RESULT_OK.
 */
public class ImageCropActivity extends BaseActivity implements OnClickListener {
	private CropImageView cropImageView;
	private String selectedImagePath;
	
	/**
	 * Shared with whichever activity reads the result; it is set only when the done button is
	 * pressed, and the result intent itself carries no image.
	 */
	static public Bitmap croppedImage = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_crop_activity);
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        
		setTitle("Crop Image");
        showBackButton();
        setupActionBar(R.drawable.btn_done, 1);
        
    	selectedImagePath = getIntent().getExtras().getString("SELECTED_IMAGE_PATH");
		if (selectedImagePath != null && !selectedImagePath.isEmpty()) {
			File file = new File(selectedImagePath);        
			cropImageView.setImageBitmap(Utility.decodeFile(file, 800));
		}
        
        ((Button)findViewById(R.id.btnRotate)).setOnClickListener(this);
        cropImageView.setAspectRatio(20, 20);
    }
    
    @Override
    public void onContextActionButtonClick(int id) {
		Intent data = new Intent();
		setResult(RESULT_OK, data);

		croppedImage = cropImageView.getCroppedImage();
		finish();   	
    }
    
    @Override
    public void onClick(View view) {
    	cropImageView.rotateImage(90);		
	}
	
}
