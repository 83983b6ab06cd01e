/*
 * Builds the exit dialog with a confirm and a cancel button. The layout is picked by screen
 * orientation, and each button forwards its click to the matching listener together with the
 * dialog and a BUTTON_POSITIVE or BUTTON_NEGATIVE code. Neither button closes the dialog itself,
 * so the listeners decide what happens next. The built dialog and its buttons are kept in static
 * fields that every build replaces.
 */
package com.ralvalix.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvalix.constant.GameConstants;
import com.ralvalix.util.ResourceUtil;

public class ExitDialog extends Dialog {
	private static Button confirmButton;
	private static Button cancelButton;
	private static ExitDialog instance;

	public ExitDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private DialogInterface.OnClickListener confirmListener;
		private DialogInterface.OnClickListener cancelListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setConfirmListener(
				DialogInterface.OnClickListener okListener) {
			this.confirmListener = okListener;
			return this;
		}

		public Builder setCancelListener(DialogInterface.OnClickListener listener) {
			this.cancelListener = listener;
			return this;
		}

		public ExitDialog build() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			instance = new ExitDialog(context, ResourceUtil.getStyleId(context,
					"yyrh_base_dialog"));
			String layout = "yyrh_exit_game_dialog";
			// In portrait the name gains the "_protrait" suffix, so "yyrh_exit_game_dialog"
			// becomes "yyrh_exit_game_dialog_protrait", and a layout must exist under that exact
			// name.
			if (!GameConstants.isLandscape) {
				layout += "_protrait";
			}

			View layoutView = inflater.inflate(ResourceUtil.getLayoutId(
					context, layout), null);
			instance.addContentView(layoutView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Buttons are found by id name in the inflated layout; a missing id yields null, and
			// that button is then left without a listener.
			confirmButton = instance
					.findViewById(ResourceUtil.getViewId(context,
							"find_pwd_confirm_btn"));
			cancelButton = instance
					.findViewById(ResourceUtil.getViewId(context,
							"find_pwd_cancel_btn"));
			if (confirmButton != null) {
				confirmButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The listener is called without a null check, so setConfirmListener must
						// be called before the dialog is shown; the same holds for the cancel
						// listener.
						confirmListener.onClick(instance,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			if (cancelButton != null) {
				cancelButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						cancelListener.onClick(instance,
								DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}

			return instance;
		}
	}
}
