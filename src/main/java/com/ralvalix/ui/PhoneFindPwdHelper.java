/*
 * Turns an AccountDialog into the phone password-reset screen. The user enters a phone number,
 * requests a code of type "modify_pwd", then submits that code with a new password; each step
 * checks input lengths first and shows a toast if one is too short. A successful reset saves the
 * phone number and new password as the current account in the "yyrh" preferences, replaces that
 * account's row in the user table and switches the dialog back to the login screen. The get-code
 * button is locked for a 60 second countdown only after the code request succeeds.
 */
package com.ralvalix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvalix.api.SdkApi;
import com.ralvalix.constant.GameConstants;
import com.ralvalix.ui.history.SqlLogger;
import com.ralvalix.util.ResourceUtil;
import com.ralvalix.util.ToastHelper;
import com.ralvalix.util.Utils;

public class PhoneFindPwdHelper implements View.OnClickListener {
	private Context context = null;
	private AccountDialog dialog;
	private EditText phoneEdit;
	private EditText passwordEdit;
	private EditText codeEdit;
	private Button getCodeButton;
	private Button registerButton;
	private ImageView eyeButton;
	private ImageView closeButton;
	private boolean passwordVisible = false;

	/**
	 * Shows the seconds left on the get-code button and restores its text and enabled state at the
	 * end; 59999 ms left shows as "59".
	 */
	class CodeCountdownTimer extends CountDownTimer {
		public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getCodeButton.setEnabled(true);
			getCodeButton.setBackgroundResource(ResourceUtil.getDrawableId(
					context, "yyrh_radius_main_color_1dp"));
			getCodeButton.setText(ResourceUtil.getStringId(context,
					"yyrh_get_phone_code"));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeButton.setText(millisUntilFinished / 1000 + "");
		}
	}

	/**
	 * Receives the outcome of the reset request made in resetPassword.
	 */
	public interface ResultCallback {
		public void onError(String msg);

		public void onSuccess(String result);
	}

	public PhoneFindPwdHelper(Context context, AccountDialog dialog) {
		this.context = context;
		this.dialog = dialog;
		String layout = "yyrh_phone_find_pwd_dialog";
		if (!GameConstants.isLandscape) {
			layout += "_protrait";
		}
		dialog.setContentView(ResourceUtil.getLayoutId(context, layout));
		phoneEdit = dialog.findViewById(ResourceUtil.getViewId(
				context, "et_user_phone"));
		codeEdit = dialog.findViewById(ResourceUtil.getViewId(
				context, "et_user_code"));
		passwordEdit = dialog.findViewById(ResourceUtil.getViewId(
				context, "et_user_pwd"));
		getCodeButton = dialog.findViewById(ResourceUtil.getViewId(
				context, "btn_get_code"));
		registerButton = dialog.findViewById(ResourceUtil.getViewId(
				context, "reg_compete_btn"));
		eyeButton = dialog.findViewById(ResourceUtil.getViewId(
				context, "down_eye_btn"));
		closeButton = dialog.findViewById(ResourceUtil.getViewId(
				context, "close_btn"));
		eyeButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
	}

	private void startCountdown() {
		getCodeButton.setEnabled(false);
		getCodeButton.setText("");
		getCodeButton.setBackgroundResource(ResourceUtil.getDrawableId(context,
				"yyrh_radius_main_color_1dp"));
		// 60000 ms in total with a tick every 1000 ms.
		new CodeCountdownTimer(60 * 1000, 1000).start();
	}

	/**
	 * The countdown starts only in onSuccess, so after a failed request the button stays usable at
	 * once.
	 */
	private void sendCode(Activity activity, final String phone,String type) {
		SdkApi.requestPhoneCaptcha(activity, phone,type,
				new PhoneRegisterDialog.SendCodeCallback() {
					@Override
					public void onSuccess(String retMsg) {
						startCountdown();
						new ToastHelper(context, "green", context
								.getString(ResourceUtil.getStringId(context,
										"yyrh_send_code_success"))).show();
					}

					@Override
					public void onFailure(String errMsg) {
						new ToastHelper(context, "blue", errMsg).show();
					}
				});
	}

	private void resetPassword(Activity activity, final String username,
			String code, final String password) {
		SdkApi.resetPhonePassword(activity, username, code, password, new ResultCallback() {
			@Override
			public void onError(String errMsg) {
				new ToastHelper(context, "blue", errMsg).show();
			}

			@Override
			public void onSuccess(String successMsg) {
				SharedPreferences account = context.getSharedPreferences("yyrh",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editAccount = account.edit();
				editAccount.putString("username", username);
				editAccount.putString("password", password);
				// commit writes the preferences synchronously, so the login screen opened below
				// reads the new values.
				editAccount.commit();

				String curTime = System.currentTimeMillis() + "";
				// Deleting before inserting keeps a single row per name with the newest time, so
				// the login screen's history lists this account first.
				String exeSql = "delete from user where name = '" + quoteLiteral(username)
						+ "'";
				String sql = "insert into user(name,pwd,time) values('"
						+ quoteLiteral(username) + "','" + quoteLiteral(password)
						+ "','" + curTime + "')";
				SqlLogger.execute(context, exeSql);
				SqlLogger.execute(context, sql);

				// A new LoginDialog reloads the preferences just saved, so its fields show the
				// phone number and new password.
				new LoginDialog(context, dialog);
				new ToastHelper(context, "green", successMsg).show();
			}
		});
	}

	/**
	 * Doubles each single quote so the value stays inside its SQL literal, for example O'Neil
	 * becomes O''Neil; null becomes an empty string.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? "" : value.replace("'", "''");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getViewId(context, "btn_get_code")) {
			String username = phoneEdit.getText().toString();
			// Only the length is checked: 10 or more characters pass, so a 9 character entry is
			// rejected and its content is never looked at.
			if (username.length() >= 10) {
				sendCode((Activity) context, username, "modify_pwd");
				return;
			} else {
				new ToastHelper(context, "blue", context
						.getString(ResourceUtil.getStringId(context,
								"yyrh_pls_input_right_phone"))).show();
			}
		} else if (v.getId() == ResourceUtil.getViewId(context,
				"reg_compete_btn")) {
			String username = phoneEdit.getText().toString();
			String code = codeEdit.getText().toString();
			String password = passwordEdit.getText().toString();

			if (username.length() < 10) {
				new ToastHelper(context, "blue", context
						.getString(ResourceUtil.getStringId(context,
								"yyrh_pls_input_right_phone"))).show();
				return;
			}
			// A length of at least 4 already rules out an empty code, so the empty check never
			// decides the outcome.
			if (code.length() < 4 || Utils.isNullOrEmpty(code)) {
				new ToastHelper(context, "blue", context
						.getString(ResourceUtil.getStringId(context,
								"yyrh_pls_input_right_code"))).show();
				return;
			}
			// The new password needs at least 6 characters, the same limit the login screen uses.
			if (password.length() < 6 || Utils.isNullOrEmpty(password)) {
				new ToastHelper(context, "blue", context
						.getString(ResourceUtil.getStringId(context,
								"yyrh_pwd_limit_6"))).show();
				return;
			}
			resetPassword((Activity) context, username, code, password);
		} else if (v.getId() == ResourceUtil.getViewId(context, "close_btn")) {
			// Closing goes back to the login screen without saving anything.
			new LoginDialog(context, dialog);
		} else if (v.getId() == ResourceUtil.getViewId(context, "down_eye_btn")) {
			if (!this.passwordVisible) {
				this.passwordVisible = true;
				this.passwordEdit
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				this.eyeButton.setImageResource(ResourceUtil.getMipmapId(
						context, "yyrh_eye_open"));
			} else {
				this.passwordVisible = false;
				this.passwordEdit
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				this.eyeButton.setImageResource(ResourceUtil.getMipmapId(
						context, "yyrh_eye_close"));
			}
		}
	}
}
