/*
 * Shows the account-and-password registration form inside a shared AccountDialog, prefilled with a
 * random account starting "yyrh" and a random numeric password. Tapping register first locks the
 * button for 3 seconds; submitRegister then validates the fields and calls SdkApi.fastRegister. On
 * success it tries to save a screenshot of the dialog, dismisses it, sets GameConstants.isRealName
 * to false and logs in through SdkManager with the same name and password, then notifies the SDK's
 * ad callback. Other views switch the same dialog to LoginDialog or PhoneRegisterDialog, or open
 * the agreement and privacy pages in a WebViewDialog.
 */
package com.ralvalix.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvalix.api.SdkApi;
import com.ralvalix.constant.GameConstants;
import com.ralvalix.sdk.SDKEntry;
import com.ralvalix.sdk.SdkManager;
import com.ralvalix.sdk.callback.RegisterCallback;
import com.ralvalix.ui.webview.WebViewDialog;
import com.ralvalix.util.ResourceUtil;
import com.ralvalix.util.ScreenshotUtil;
import com.ralvalix.util.ToastHelper;
import com.ralvalix.util.Utils;

public class RegisterDialog implements View.OnClickListener{

    private Context context;
    private AccountDialog dialog;
    private EditText accountEdit,passwordEdit;
    private Button phoneButton,registerButton,backButton;
    private CheckBox agreementCheckBox;
    private TextView userAgreementText,privacyPolicyText;

    public RegisterDialog(Context context, AccountDialog dialog) {
        this.dialog=dialog;
        this.context = context;
        // Replacing the content view discards whatever form the dialog held before, which is how
        // the forms switch within one dialog.
        dialog.setContentView(ResourceUtil.getLayoutId(context,GameConstants.isLandscape?"yyrh_register_dialog":"yyrh_register_dialog_protrait"));

        backButton =dialog.findViewById(ResourceUtil.getViewId(context,"reg_back_btn"));
        registerButton=dialog.findViewById(ResourceUtil.getViewId(context,"reg_compete_btn"));
        accountEdit=dialog.findViewById(ResourceUtil.getViewId(context,"reg_account_edit"));
        passwordEdit=dialog.findViewById(ResourceUtil.getViewId(context, "reg_pwd_edit"));

        agreementCheckBox =dialog.findViewById(ResourceUtil.getViewId(context,"cb_register"));

        userAgreementText =dialog.findViewById(ResourceUtil.getViewId(context,"tv_user_protocol"));
        userAgreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userAgreementText.getPaint().setAntiAlias(true);

        privacyPolicyText =dialog.findViewById(ResourceUtil.getViewId(context,"tv_private_policy"));
        privacyPolicyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyText.getPaint().setAntiAlias(true);
        privacyPolicyText.setOnClickListener(this);

        phoneButton=dialog.findViewById(ResourceUtil.getViewId(context,"reg_phone_btn"));

        //randomly generated account and password
        accountEdit.setText("yyrh"+Utils.randomDigits(7));
        // The prefill is "yyrh" plus 7 digits, 11 characters, with a 7-digit password, so both
        // pass the 6–20 length checks in submitRegister unchanged.
        passwordEdit.setText(Utils.randomDigits(7));

        backButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        userAgreementText.setOnClickListener(this);
        phoneButton.setOnClickListener(this);

    }



    /**
     * Re-enables the register button after the countdown and labels it with the
     * yyrh_register_success string.
     */
    class RegisterCountDown extends CountDownTimer {
        public RegisterCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            registerButton.setEnabled(true);
            registerButton.setBackgroundResource(ResourceUtil.getColorId(context,"yyrh_btn1_color"));
            registerButton.setText(ResourceUtil.getStringId(context,"yyrh_register_success"));
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时进行中
            registerButton.setText(millisUntilFinished / 1000 + "");

        }
    }

    /**
     * onClick calls this before validating, so rejected input also locks the button for 3 seconds.
     */
    private void startRegisterCountdown(){
        registerButton.setEnabled(false);
        registerButton.setText("");
        registerButton.setBackgroundResource(ResourceUtil.getColorId(context,"yyrh_black_color_40"));

        RegisterCountDown registerCountDown=new RegisterCountDown(3000,1000);
        registerCountDown.start();
    }

    /**
     * Checks run in order: agreement, empty name, numeric name, empty password, name length,
     * password length; the first failure toasts and returns.
     */
    private void submitRegister(String name,String pwd){
        if (!agreementCheckBox.isChecked()){
            new ToastHelper(context, "blue", context.getString(ResourceUtil.getStringId(context,"yyrh_pls_agree_protocol"))).show();
            return;
        }

        if(Utils.isNullOrEmpty(name)){
            new ToastHelper(context, "blue", context.getString(ResourceUtil.getStringId(context, "yyrh_band_need_account"))).show();
            return;
        }
        // Names that Utils.isNumeric accepts are refused, so the account can't be digits alone;
        // the "yyrh" prefix of the prefill keeps it from matching.
        if(Utils.isNumeric(name)){
            new ToastHelper(context, "blue", context.getString(ResourceUtil.getStringId(context, "yyrh_acount_not_only_number"))).show();
            return;
        }

        if(Utils.isNullOrEmpty(pwd)){
            new ToastHelper(context, "blue", context.getString(ResourceUtil.getStringId(context, "yyrh_band_need_pwd"))).show();
            return;
        }


        // Both bounds are inclusive: 6 and 20 characters pass, 5 or 21 are rejected.
        if(!((name.length()>=6&&name.length()<=20))){
            new ToastHelper(context, "blue", context.getString(ResourceUtil.getStringId(context,"yyrh_regist_account_error"))).show();
            return;
        }

        if(!((pwd.length()>=6&&pwd.length()<=20))){
            new ToastHelper(context, "blue", context.getString(ResourceUtil.getStringId(context,"yyrh_regist_pwd_error"))).show();
            return;
        }

        SdkApi.fastRegister((Activity)context, name, pwd, new RegisterCallback() {
            @Override
            public void onRegisterSuccess(String token) {
                // The screenshot is taken while the dialog, with the new credentials, is still on
                // screen. The toast appears only if saving reports true, and registration
                // continues either way.
                if (ScreenshotUtil.saveScreenshot(context, dialog)) {
                    new ToastHelper(context, "green", context.getString(ResourceUtil.getStringId(context,"yyrh_register_screen_tip"))).show();
                }
                dialog.dismiss();
                // Marks the new account as not real-name verified before login runs.
                GameConstants.isRealName=false;
                SdkManager.getInstance(context).handleLogin(context, name, pwd, token);
                SDKEntry.getSdkInstance().adSdkCallback.onRegisterSuccess(name);
            }

            @Override
            public void onRegisterFailed(String errorMessage) {
                new ToastHelper(context, "blue", errorMessage).show();
            }

        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceUtil.getViewId(context, "reg_compete_btn")) {
            startRegisterCountdown();
            // Fields are read at tap time, so any edits to the prefilled values are what gets
            // registered.
            submitRegister(accountEdit.getText().toString(),passwordEdit.getText().toString());
        } else if (id == ResourceUtil.getViewId(context, "reg_back_btn")) {
            // Switches the same dialog back to the login form.
            new LoginDialog(context,dialog);
        } else if (id == ResourceUtil.getViewId(context, "tv_user_protocol")) {
            String url =
                    GameConstants.h5WebHost+"/protocol.html"
                            +"?gcp_code="+ GameConstants.gcpCode
                            +"&game_code="+ GameConstants.gameCode;

            WebViewDialog userProtocolDialog = new WebViewDialog(context,
                                                                ResourceUtil.getStyleId(context, "yyrh_base_dialog"),
                                                                "用户服务协议",
                                                                url);
            userProtocolDialog.show();
        } else if (id == ResourceUtil.getViewId(context, "tv_private_policy")) {
            String url =
                    GameConstants.h5WebHost+"/privacy_policy.html"
                            +"?gcp_code="+ GameConstants.gcpCode
                            +"&game_code="+ GameConstants.gameCode;

            WebViewDialog policyDialog = new WebViewDialog(context,
                                                        ResourceUtil.getStyleId(context, "yyrh_base_dialog"),
                                                        "",
                                                        url);
            policyDialog.show();
        }else if(id ==ResourceUtil.getViewId(context,"reg_phone_btn")){
            // Switches the same dialog to the phone registration form, whose close button comes
            // back here.
            new PhoneRegisterDialog(context,dialog);
        }

    }
}
