/*
 * Shows a fullscreen image loaded from the asset "yyrh_start_image.jpg" and dismisses itself 2500
 * ms after creation, or at once when no image was loaded.
 */
package com.ralvalix.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralvalix.util.Logger;
import com.ralvalix.util.ResourceUtil;

import java.io.InputStream;

public class SplashDialog extends Dialog {
	private static ImageView splashImage;
	private static Bitmap splashBitmap;
	private Context context;

	public SplashDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	private void finishSplash() {
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(context,
				"yyrh_show_splash_view"));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		splashImage = findViewById(ResourceUtil.getViewId(context,
				"yyrh_splash_image"));
		// Any exception while opening or decoding is swallowed, and the null check below then
		// picks the path.
		try {
			InputStream imageStream = context.getAssets().open(
					"yyrh_start_image.jpg");
			// decodeStream returns null for data it cannot decode, which also leads to the
			// immediate dismiss.
			splashBitmap = BitmapFactory.decodeStream(imageStream);
			imageStream.close();
			splashImage.setImageBitmap(splashBitmap);
		} catch (Exception e) {
			;
		}

		if (splashBitmap != null) {
			// The Handler is tied to the thread running onCreate, so the delayed dismiss runs on
			// that same thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finishSplash();
				}
			}, 2500);
		} else {
			Logger.i("No adding welcomeImage");
			finishSplash();
		}
	}

}
