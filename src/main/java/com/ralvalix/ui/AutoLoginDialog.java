/*
 * Shows a small waiting dialog with the saved username and a spinning icon, and two seconds after
 * build it logs in with the username and password saved in the "yyrh" preferences. The dialog,
 * timer, status text and cancel button live in static fields, so Builder.dismiss acts on whichever
 * dialog was built last. On success the dialog closes, the dismiss listener runs and the SDK
 * manager receives the login result; on error or failure a toast shows the message and the dialog
 * closes. Pressing cancel before the delay cancels the pending timer and passes the dialog to the
 * cancel listener.
 */
package com.ralvalix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvalix.api.SdkApi;
import com.ralvalix.sdk.SdkManager;
import com.ralvalix.sdk.callback.LoginCallback;
import com.ralvalix.util.ResourceUtil;
import com.ralvalix.util.ToastHelper;

import java.util.Timer;
import java.util.TimerTask;

public class AutoLoginDialog extends Dialog {
	private static TextView statusText;
	private static AutoLoginDialog instance;
	private static Timer timer;
	private static Button cancelButton;

	public AutoLoginDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public interface DismissListener {
		public void onDismiss();

	}

	public static class Builder {
		private Context context;
		private DialogInterface.OnClickListener cancelListener;
		private DismissListener dismissListener;
		private ImageView iconView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setCancelListener(
				DialogInterface.OnClickListener cancelListener) {
			this.cancelListener = cancelListener;
			return this;
		}

		public Builder setDismissListener(DismissListener dismissListener) {
			this.dismissListener = dismissListener;
			return this;
		}

		/**
		 * Cancels the pending login timer, if any, then dismisses the static instance, so build
		 * must have run first.
		 */
		public void dismiss() {
			if (timer != null)
				timer.cancel();
			instance.dismiss();
		}

		// Logs in with the saved account once the delay has passed
		TimerTask loginTask = new TimerTask() {

			@Override
			public void run() {
				// The credentials are read when the task fires, not when build runs, so anything
				// saved during the delay is used.
				SharedPreferences account = context
						.getSharedPreferences("yyrh", Context.MODE_PRIVATE);
				final String username = account.getString("username", "");
				final String password = account.getString("password", "");

				// The context is cast to Activity here, so the Builder must be given an Activity.
				SdkApi.userLogin(false, (Activity) context, username, password,
						new LoginCallback() {

							@Override
							public void onLoginSuccess(String result) {

								// Only the success path calls the dismiss listener, and it does so
								// after the dialog is already closed.
								dismiss();
								dismissListener.onDismiss();

								SdkManager.getInstance(context).handleLogin(
										context, username, password, result);
							}

							@Override
							public void onLoginError(String msg) {
								new ToastHelper(context, "blue", msg).show();

								dismiss();
							}

							@Override
							public void onLoginFailed(String msg) {
								new ToastHelper(context, "blue", msg).show();

								dismiss();
							}
						});
			}
		};

		public AutoLoginDialog build() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Each build replaces the static instance, so an earlier dialog can no longer be
			// reached through dismiss.
			instance = new AutoLoginDialog(context, ResourceUtil.getStyleId(
					context, "yyrh_base_dialog"));
			View layout = inflater.inflate(ResourceUtil.getLayoutId(context,
					"yyrh_auto_login_dialog"), null);
			// The content gets a fixed size of 1053 by 429 pixels instead of wrapping its
			// contents.
			instance.addContentView(layout, new ViewGroup.LayoutParams(
					1053, 429));

			cancelButton = instance.findViewById(ResourceUtil
					.getViewId(context, "yyrh_autoLogin_cancel_Btn"));

			statusText = instance.findViewById(ResourceUtil
					.getViewId(context, "yyrh_autoLogin_text"));
			iconView = instance.findViewById(ResourceUtil
					.getViewId(context, "yyrh_autoLogin_icon"));
			Animation anim = AnimationUtils.loadAnimation(context,
					ResourceUtil.getAnimId(context, "yyrh_rotate_anim"));
			iconView.startAnimation(anim);
			if (cancelButton != null) {
				cancelButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (timer != null)
							timer.cancel();
						// Clearing timer makes a later dismiss skip the cancel call.
						timer = null;
						// The cancel click does not dismiss the dialog itself; the listener gets
						// the dialog with the BUTTON_POSITIVE code and must close it.
						cancelListener.onClick(instance,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			SharedPreferences account = context.getSharedPreferences("yyrh",
					Context.MODE_PRIVATE);
			final String username = account.getString("username", "") + "";

			statusText.setText(username);

			// Not cancelable, so the back key cannot close the dialog while the login is pending.
			instance.setCancelable(false);
			timer = new Timer();
			// The task runs on the Timer's background thread. It is a field of this Builder, and a
			// TimerTask can be scheduled only once, so each Builder supports a single build.
			timer.schedule(loginTask, 2000);
			return instance;
		}
	}

}
