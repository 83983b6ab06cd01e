/*
 * Turns an AccountDialog into the login screen. It fills the username and password from the saved
 * "yyrh" preferences, lists past accounts from the user table newest first, and sends clicks on
 * all its buttons through one onClick. The arrow shows or hides the account list, and the eye
 * button shows or masks the password. The register and forgot-password buttons pass the same
 * dialog to RegisterDialog or PhoneFindPwdHelper, which replace its content. Enter checks the
 * input, locks the button for a three second countdown and calls the SDK login; on success the
 * dialog closes and the SDK manager gets the result.
 */
package com.ralvalix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvalix.api.SdkApi;
import com.ralvalix.constant.GameConstants;
import com.ralvalix.sdk.SDKEntry;
import com.ralvalix.sdk.SdkManager;
import com.ralvalix.sdk.callback.LoginCallback;
import com.ralvalix.ui.history.HistoryAdapter;
import com.ralvalix.ui.history.HistoryItem;
import com.ralvalix.ui.history.SqlLogger;
import com.ralvalix.util.ResourceUtil;
import com.ralvalix.util.ToastHelper;
import com.ralvalix.util.Utils;

import java.util.ArrayList;

public class LoginDialog implements View.OnClickListener {
	private Button enterButton;
	private Button regButton;
	private ImageView arrowButton;
	private ImageView eyeButton;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private ListView accountList;
	private AccountDialog dialog;
	private boolean listExpanded = false;
	private boolean passwordVisible = false;
	private Context context = null;
	private HistoryAdapter accountAdapter;
	SqlLogger sqlLogger;
	public TextView emptyText;
	private Button forgetButton;

	/**
	 * Shows the seconds left on the enter button and re-enables it at the end; integer division
	 * truncates, so 2999 ms left shows as "2".
	 */
	class LoginCountdownTimer extends CountDownTimer {
		public LoginCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			enterButton.setEnabled(true);
			enterButton.setBackgroundResource(ResourceUtil.getColorId(context,
					"yyrh_btn1_color"));
			enterButton.setText(ResourceUtil.getStringId(context,
					"yyrh_enter_game"));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			enterButton.setText(millisUntilFinished / 1000 + "");
		}
	}

	public LoginDialog(Context context, AccountDialog dialog) {
		this.context = context;
		this.dialog = dialog;
		String layout = "yyrh_login_dialog";
		if (!GameConstants.isLandscape) {
			layout += "_protrait";
		}
		// setContentView replaces whatever the dialog showed before, which is how the screens take
		// turns in the same AccountDialog.
		dialog.setContentView(ResourceUtil.getLayoutId(context, layout));
		enterButton = dialog.findViewById(ResourceUtil.getViewId(
				context, "yyrh_enter_btn"));
		regButton = dialog.findViewById(ResourceUtil.getViewId(
				context, "yyrh_reg_btn"));
		accountList = dialog.findViewById(ResourceUtil.getViewId(
				context, "account_listview"));
		usernameEdit = dialog.findViewById(ResourceUtil.getViewId(
				context, "yyrh_user_edit"));
		passwordEdit = dialog.findViewById(ResourceUtil.getViewId(
				context, "yyrh_pwd_edit"));
		arrowButton = dialog.findViewById(ResourceUtil.getViewId(
				context, "down_btn"));
		eyeButton = dialog.findViewById(ResourceUtil.getViewId(
				context, "down_eye_btn"));
		emptyText = dialog.findViewById(ResourceUtil.getViewId(
				context, "list_text"));
		forgetButton = dialog.findViewById(ResourceUtil.getViewId(
				context, "yyrh_forget_pwd_btn"));

		// Every button shares this listener, so onClick tells them apart by comparing view ids.
		arrowButton.setOnClickListener(this);
		enterButton.setOnClickListener(this);
		regButton.setOnClickListener(this);
		eyeButton.setOnClickListener(this);
		forgetButton.setOnClickListener(this);
		SharedPreferences account = context.getSharedPreferences("yyrh",
				Context.MODE_PRIVATE);
		usernameEdit.setText(account.getString("username", ""));
		passwordEdit.setText(account.getString("password", ""));
		// The password starts masked, which matches passwordVisible starting as false.
		this.passwordEdit
				.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
		// The account list is loaded once here and is not reloaded while this screen stays open.
		accountAdapter = new HistoryAdapter(this, context, loadAccounts());
		accountList.setAdapter(accountAdapter);
		accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Picking a row copies that row's stored name and password into the fields and
				// closes the list.
				usernameEdit
						.setText(accountAdapter.items.get(position).username);
				passwordEdit
						.setText(accountAdapter.items.get(position).password);
				collapseList();
			}
		});
	}

	/**
	 * With no saved accounts only the empty-state text is shown and the list stays hidden;
	 * listExpanded becomes true either way, so the next arrow click collapses.
	 */
	private void updateListVisibility() {
		if (accountAdapter.items.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			accountList.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
		}
		listExpanded = true;
	}

	/**
	 * The checks run in order and the first failure shows its toast and stops: empty username,
	 * empty password, username under 6 characters, password under 6. For example "abc12" has 5
	 * characters and is rejected before any request.
	 */
	private void login(final String username, final String password) {
		if (Utils.isNullOrEmpty(username)) {
			new ToastHelper(context, "blue", context
					.getString(ResourceUtil.getStringId(context,
							"yyrh_band_need_account"))).show();
			return;
		}
		if (Utils.isNullOrEmpty(password)) {
			new ToastHelper(context, "blue", context
					.getString(ResourceUtil.getStringId(context,
							"yyrh_band_need_pwd"))).show();
			return;
		}
		if (username.length() < 6) {
			new ToastHelper(context, "blue", context.getString(ResourceUtil
					.getStringId(context, "yyrh_account_limit_6"))).show();
			return;
		}
		if (password.length() < 6) {
			new ToastHelper(context, "blue", context
					.getString(ResourceUtil.getStringId(context,
							"yyrh_pwd_limit_6"))).show();
			return;
		}
		// The countdown starts before the request is sent, so the button unlocks after three
		// seconds whether or not an answer has come back.
		startCountdown();
		SdkApi.userLogin(true, (Activity) context, username, password,
				new LoginCallback() {

					@Override
					public void onLoginSuccess(String userId) {
						dialog.dismiss();
						SdkManager.getInstance(context).handleLogin(context,
								username, password, userId);
					}

					@Override
					public void onLoginError(String msg) {
						new ToastHelper(context, "blue", msg).show();
					}

					@Override
					public void onLoginFailed(String msg) {
						new ToastHelper(context, "blue", msg).show();

						// Only a failure is also reported to the SDK entry's login callback; an
						// error just shows a toast.
						SDKEntry.getSdkInstance().loginCall.onLoginFailed(msg);
					}
				});
	}

	private void collapseList() {
		accountList.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);
		listExpanded = false;
		arrowButton.setImageResource(ResourceUtil.getMipmapId(context,
				"yyrh_arrow_normal"));
	}

	/**
	 * Reads name and pwd from every row of the user table, newest time first, into history items;
	 * the cursor and database are closed before the list is returned, and the SqlLogger stays in a
	 * field.
	 */
	private ArrayList<HistoryItem> loadAccounts() {
		ArrayList<HistoryItem> list = new ArrayList<HistoryItem>();
		sqlLogger = new SqlLogger(context);
		SQLiteDatabase db = sqlLogger.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select name,pwd from user order by time desc", null);
		while (cursor.moveToNext()) {
			HistoryItem item = new HistoryItem();
			item.username = cursor.getString(0);
			item.password = cursor.getString(1);
			list.add(item);
		}
		cursor.close();
		db.close();
		return list;
	}

	private void startCountdown() {
		enterButton.setEnabled(false);
		enterButton.setText("");
		enterButton.setBackgroundResource(ResourceUtil.getColorId(context,
				"yyrh_black_color_40"));
		// 3000 ms in total with a tick every 1000 ms.
		new LoginCountdownTimer(3 * 1000, 1000).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getViewId(context, "yyrh_enter_btn")) {
			login(usernameEdit.getText().toString(), passwordEdit.getText()
					.toString());
		} else if (v.getId() == ResourceUtil.getViewId(context, "yyrh_reg_btn")) {
			new RegisterDialog(context, dialog);
		} else if (v.getId() == ResourceUtil.getViewId(context, "yyrh_forget_pwd_btn")) {
			new PhoneFindPwdHelper(context, dialog);
		} else if (v.getId() == ResourceUtil.getViewId(context,
				"down_eye_btn")) {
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
		} else if (v.getId() == ResourceUtil
				.getViewId(context, "down_btn")) {
			// The arrow image and the list state flip together, so listExpanded decides whether
			// this click opens or closes the list.
			if (!listExpanded) {
				arrowButton.setImageResource(ResourceUtil.getMipmapId(context,
						"yyrh_arrow_select"));
				updateListVisibility();
			} else {
				arrowButton.setImageResource(ResourceUtil.getMipmapId(context,
						"yyrh_arrow_normal"));
				collapseList();
			}
		}
	}
}
