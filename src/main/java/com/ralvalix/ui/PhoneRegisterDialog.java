/*
 * Turns a shared AccountDialog into a phone-number registration form. The constructor sets a
 * landscape or portrait layout, depending on GameConstants.isLandscape, and routes every view's
 * click to onClick. The get-code button asks SdkApi for an SMS captcha and, on success, locks
 * itself for a 60-second countdown. The register button validates the fields, RSA-encrypts
 * "phone|password", locks itself for 3 seconds and calls SdkApi.phoneRegister. Success dismisses
 * the dialog, logs in through SdkManager with the plain phone, password and token, and notifies
 * the SDK's ad callback; close swaps the same dialog back to the RegisterDialog form.
 */
package com.ralvalix.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvalix.api.SdkApi;
import com.ralvalix.constant.GameConstants;
import com.ralvalix.sdk.SDKEntry;
import com.ralvalix.sdk.SdkManager;
import com.ralvalix.ui.webview.WebViewDialog;
import com.ralvalix.util.CryptoUtil;
import com.ralvalix.util.ResourceUtil;
import com.ralvalix.util.ToastHelper;
import com.ralvalix.util.Utils;

public class PhoneRegisterDialog implements View.OnClickListener{

    private Context context;
    /**
     * This dialog is supplied by the caller and shared by the form classes; each form only
     * replaces its content view.
     */
    private AccountDialog dialog;
    /**
     * Starts false, so the first eye tap reveals the password.
     */
    private boolean passwordVisible = false;

    private EditText phoneEdit,codeEdit,passwordEdit;
    private TextView userAgreementText,privacyPolicyText;

    private Button registerButton,getCodeButton;
    private ImageView closeButton;

    private ImageView eyeButton;
    private CheckBox agreementCheckBox;


    public PhoneRegisterDialog(Context context,AccountDialog dialog) {
        this.context = context;
        this.dialog = dialog;
        // Replacing the content view throws away the previous form's views, so every field below
        // must be looked up again in the new layout.
        dialog.setContentView(ResourceUtil.getLayoutId(context,GameConstants.isLandscape?"yyrh_phone_register_dialog":"yyrh_phone_register_dialog_protrait"));

        phoneEdit=dialog.findViewById(ResourceUtil.getViewId(context,"et_user_phone"));
        codeEdit=dialog.findViewById(ResourceUtil.getViewId(context,"et_user_code"));
        passwordEdit=dialog.findViewById(ResourceUtil.getViewId(context, "et_user_pwd"));

        getCodeButton=dialog.findViewById(ResourceUtil.getViewId(context,"btn_get_code"));
        registerButton=dialog.findViewById(ResourceUtil.getViewId(context,"et_reg_compete_btn"));
        eyeButton=dialog.findViewById(ResourceUtil.getViewId(context,"down_eye_btn"));
        agreementCheckBox =dialog.findViewById(ResourceUtil.getViewId(context,"cb_register"));

        closeButton=dialog.findViewById(ResourceUtil.getViewId(context,"close_btn"));

        userAgreementText =dialog.findViewById(ResourceUtil.getViewId(context,"tv_user_protocol"));
        userAgreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userAgreementText.getPaint().setAntiAlias(true);

        privacyPolicyText =dialog.findViewById(ResourceUtil.getViewId(context,"tv_private_policy"));
        privacyPolicyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyText.getPaint().setAntiAlias(true);
        privacyPolicyText.setOnClickListener(this);


        eyeButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        userAgreementText.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    /**
     * Shows the seconds left on the get-code button, then restores its enabled state, green
     * background and label.
     */
    class CodeCountDown extends CountDownTimer {
        public CodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            getCodeButton.setEnabled(true);
            getCodeButton.setBackgroundResource(ResourceUtil.getDrawableId(context,"yyrh_radius_green_3dp"));
            getCodeButton.setText(ResourceUtil.getStringId(context, "yyrh_get_phone_code"));
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时进行中
            // Integer division truncates, so 59999 ms left shows "59" and 999 ms shows "0".
            getCodeButton.setText(millisUntilFinished / 1000 + "");

        }
    }

    /**
     * Locks the register button for a short fixed time, then re-enables it whether or not the
     * request has answered.
     */
    class RegisterCountDown extends CountDownTimer {
        public RegisterCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            registerButton.setEnabled(true);
            registerButton.setBackgroundResource(ResourceUtil.getColorId(context,"yyrh_btn1_color"));
            // The restored label comes from the yyrh_register_success string resource.
            registerButton.setText(ResourceUtil.getStringId(context, "yyrh_register_success"));
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时进行中
            registerButton.setText(millisUntilFinished / 1000 + "");

        }
    }

    /**
     * Called only from the captcha success callback, so a failed request leaves the button usable
     * at once.
     */
    private void startCodeCountdown(){
        getCodeButton.setEnabled(false);
        getCodeButton.setText("");
        getCodeButton.setBackgroundResource(ResourceUtil.getDrawableId(context,"yyrh_radius_main_color_1dp"));
        // 60000 ms total with 1000 ms ticks gives about one label update per second for a minute.
        CodeCountDown codeCountDown=new CodeCountDown(60000,1000);
        codeCountDown.start();
    }

    /**
     * Checks the fields in order phone, password, code, agreement; the first failing check shows a
     * toast and returns before anything is sent.
     */
    private void submitRegister(Activity activity){
        final String code = codeEdit.getText().toString();
        final String phone=phoneEdit.getText().toString();
        final String pwd=passwordEdit.getText().toString();

        // Phone needs at least 10 characters, so "123456789" (9) is rejected; an empty field
        // already fails the length test.
        if (phone.length() < 10 || Utils.isNullOrEmpty(phone)) {
            new ToastHelper(context, "blue", context.getString(ResourceUtil.getStringId(context, "yyrh_pls_input_right_phone"))).show();
            return;
        }

        // Password needs at least 6 characters, so "abc12" is rejected.
        if (pwd.length() < 6|| Utils.isNullOrEmpty(pwd)) {
            new ToastHelper(context, "blue", context.getString(ResourceUtil.getStringId(context,"yyrh_pwd_limit_6"))).show();
            return;
        }

        // Code needs at least 4 characters.
        if (code.length() < 4  || Utils.isNullOrEmpty(code)) {
            new ToastHelper(context, "blue", context.getString(ResourceUtil.getStringId(context,"yyrh_pls_input_right_code"))).show();
            return;
        }

        if (!agreementCheckBox.isChecked()){
            new ToastHelper(context, "blue", context.getString(ResourceUtil.getStringId(context,"yyrh_pls_agree_protocol"))).show();
            return;
        }

        // If encryption throws, the stack trace is printed and the request below still goes out
        // with this initial value.
        String encryptPwd="";
        try {
            // The first argument is a fixed public key string. The plaintext joins phone and
            // password with "|", so phone 0912345678 with password secret1 becomes
            // "0912345678|secret1".
            encryptPwd = CryptoUtil.rsaEncrypt("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDcD6b4G3P51koluCDcZ1oMq5vYjD4oOVUSwz25oL9P3sodyL0ZfW6a8CM/X/V0jNhHF1wm3kMbW7kj2xr+0IWQJAqZODbLyrXRL27G4k4GplwShkwyhLOMLNALe6M5fmvWLlFu/1f3rPfNtuQxUC9BAELkOVL7mwaikIKoM+UpzQIDAQAB",phone+"|"+pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The countdown starts before the request so that taps in the next 3 seconds can't submit
        // again.
        startRegisterCountdown();
        // The phone number reaches SdkApi only inside the encrypted payload; the code is sent as
        // typed.
        SdkApi.phoneRegister(activity, code, encryptPwd, new PhoneRegisterCallback() {
            @Override
            public void onSuccess(String token) {
                // 注册成功
                dialog.dismiss();
                // Logs in with the unencrypted phone and password captured above, after the dialog
                // has closed.
                SdkManager.getInstance(context).handleLogin(context,phone,pwd,token);
                SDKEntry.getSdkInstance().adSdkCallback.onRegisterSuccess(phone);
            }

            @Override
            public void onFailure(String errorMessage) {
                // 注册失败
                new ToastHelper(context, "blue", errorMessage).show();
            }
        });
    }

    /**
     * Type tells the captcha request which flow it is for; onClick passes "register".
     */
    private void  sendCode(Activity activity,String account,String type){
        SdkApi.requestPhoneCaptcha(activity, account, type, new SendCodeCallback() {
            @Override
            public void onSuccess(String message) {
               startCodeCountdown();
               new ToastHelper(context, "green", context.getString(ResourceUtil.getStringId(context, "yyrh_send_code_success"))).show();
            }

            @Override
            public void onFailure(String errorMessage) {
                new ToastHelper(context, "blue", errorMessage).show();
            }
        });
    }

    private void startRegisterCountdown(){
        registerButton.setEnabled(false);
        registerButton.setText("");
        registerButton.setBackgroundResource(ResourceUtil.getColorId(context,"yyrh_black_color_40"));
        RegisterCountDown registerCountDown=new RegisterCountDown(3000,1000);
        registerCountDown.start();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // View ids are resolved by name through ResourceUtil on each comparison rather than read
        // from constants.
        if (id == ResourceUtil.getViewId(context, "btn_get_code")) {
            String phoneStr = phoneEdit.getText().toString();

            // Before a code is requested, only the phone's length is checked, with the same
            // 10-character minimum as submitRegister.
            if (phoneStr.length() < 10){
                new ToastHelper(context, "blue", context.getString(ResourceUtil.getStringId(context, "yyrh_pls_input_right_phone"))).show();
                return;
            }
            // The cast requires the context passed to the constructor to be an Activity; anything
            // else throws ClassCastException.
            sendCode((Activity)context,phoneStr,"register");
        } else if (id == ResourceUtil.getViewId(context, "et_reg_compete_btn")) {
            submitRegister((Activity)context);
        } else if (id == ResourceUtil.getViewId(context, "close_btn")) {
            // Rebuilds the account registration form inside the same dialog, replacing this form's
            // views.
            new RegisterDialog(context,dialog);
        } else if (id == ResourceUtil.getViewId(context, "tv_user_protocol")) {
            // The query carries GameConstants.gcpCode and gameCode, for example host +
            // "/protocol.html?gcp_code=G&game_code=H".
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
        }else if (id == ResourceUtil.getViewId(context,"down_eye_btn")){
            // HideReturnsTransformationMethod shows the text plainly, PasswordTransformationMethod
            // masks it, and the eye icon is switched to match.
            if (!passwordVisible) {
                passwordVisible = true;
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                eyeButton.setImageResource(ResourceUtil.getMipmapId(context, "yyrh_eye_open"));
            } else {
                passwordVisible = false;
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                eyeButton.setImageResource(ResourceUtil.getMipmapId(context, "yyrh_eye_close"));
            }
        }
    }

    public interface SendCodeCallback {
        void onSuccess(String message); // 成功请求验证码
        void onFailure(String errorMessage); // 请求验证码失败
    }

    /**
     * The token passed to onSuccess is the one later handed to SdkManager.handleLogin.
     */
    public interface PhoneRegisterCallback {
        void onSuccess(String token); // 注册成功
        void onFailure(String errorMessage); // 注册失败
    }
}
