/*
 * Stand-in for socialauth-android's SocialAuthAdapter, a sign-in and posting service that no
 * registry here serves and that is not rebuilt. authorize signs in at once; a post is written to
 * the app's files dir, as socialauth/<provider>.txt (the text) and socialauth/<file name> (the
 * picture), where a try can read it, and reported with status 200. Only what this project calls.
 */
package org.brickred.socialauth.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class SocialAuthAdapter {

	public enum Provider {
		FACEBOOK("facebook"), TWITTER("twitter");

		private final String name;

		Provider(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private final DialogListener listener;
	private Context context;
	private Provider provider;

	public SocialAuthAdapter(DialogListener listener) {
		this.listener = listener;
	}

	public void authorize(Context context, Provider provider) {
		this.context = context;
		this.provider = provider;
		listener.onComplete(new Bundle());
	}

	public void uploadImageAsync(String message, String fileName, Bitmap bitmap, int quality,
			SocialAuthListener<Integer> resultListener) throws Exception {
		File dir = new File(context.getFilesDir(), "socialauth");
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, provider + ".txt"), true)) {
			out.write((message + "\n\n").getBytes("UTF-8"));
		}
		try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
		}
		resultListener.onExecute(provider.toString(), 200);
	}
}
