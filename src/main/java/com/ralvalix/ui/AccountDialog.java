/*
 * Picks the first screen of the account dialog: when a username is saved in the "yyrh" preferences
 * the login screen fills it, otherwise the registration screen does.
 */
package com.ralvalix.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.ralvalix.util.Utils;

public class AccountDialog extends Dialog {

	public AccountDialog(Context context, int res) {
		super(context, res);
		SharedPreferences account = context.getSharedPreferences("yyrh",
				Context.MODE_PRIVATE);
		String username = account.getString("username", "");
		if(!Utils.isNullOrEmpty(username)){
			new LoginDialog(context, this);
		}else{
			new RegisterDialog(context, this);
		}
	}

}
