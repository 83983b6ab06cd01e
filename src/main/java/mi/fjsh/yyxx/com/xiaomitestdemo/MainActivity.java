/*
 * Demo screen that drives an SDK reached through SDKEntry. onCreate initializes the SDK and
 * registers a logout listener. Each button then triggers one SDK call (login, payment, role
 * upload, logout or a permission request), and results show as toasts. Every activity lifecycle
 * callback, activity result, new intent and configuration change is forwarded to the SDK. The back
 * key goes into the SDK's exit flow instead of closing the activity directly.
 */
package mi.fjsh.yyxx.com.xiaomitestdemo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ralvalix.constant.RoleInfo;
import com.ralvalix.sdk.SDKEntry;
import com.ralvalix.sdk.callback.ExitCallback;
import com.ralvalix.sdk.callback.InitCallback;
import com.ralvalix.sdk.callback.LoginCallback;
import com.ralvalix.sdk.callback.LogoutCallback;
import com.ralvalix.sdk.callback.PayCallback;
import com.ralvalix.util.PermissionUtil;

import java.util.HashMap;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * All eight buttons are bound in onCreate and routed to onClick with this activity as
     * listener; four of them share one action.
     */
    private Button login_btn, upload_btn, pay_btn, logOut, userCenter, permission, user_loading, user_logo;

    /**
     * Assigned in onCreate before any click or later callback can run, so the methods below use it
     * without a null check.
     */
    private SDKEntry sdk;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        login_btn = findViewById(R.id.login_btn);
        upload_btn = findViewById(R.id.upload_btn);
        pay_btn = findViewById(R.id.pay_btn);
        logOut = findViewById(R.id.logout_btn);
        userCenter = findViewById(R.id.user_btn);
        permission = findViewById(R.id.permission);
        user_loading = findViewById(R.id.user_loading);
        user_logo = findViewById(R.id.user_logo);


        user_loading.setOnClickListener(this);
        upload_btn.setOnClickListener(this);
        pay_btn.setOnClickListener(this);
        logOut.setOnClickListener(this);
        userCenter.setOnClickListener(this);
        permission.setOnClickListener(this);
        user_logo.setOnClickListener(this);
        login_btn.setOnClickListener(this);


        sdk = SDKEntry.getSdkInstance();
        // Success, failure and error all just show the message text supplied with the callback.
        sdk.initSdk(this, new InitCallback() {
            @Override
            public void onInitSuccess(String msg) {
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onInitFailed(String msg) {
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onInitError(String msg) {
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onGetOaid(boolean isSuccess, String oaid) {

            }
        }, false);
        // sdkOnCreate follows initSdk, so the SDK receives the saved state only after init has
        // been requested.
        sdk.sdkOnCreate(this, savedInstanceState);

        sdk.setSDKLogoutListener(this, new LogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                Toast.makeText(MainActivity.this, "退出成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onLogoutFailed() {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id; an id not listed here does nothing.
        switch (v.getId()) {
            case R.id.login_btn:
                sdk.login(this, new LoginCallback() {
                    @Override
                    public void onLoginSuccess(String sid) {
                        Toast.makeText(MainActivity.this, "onLoginSuccess:" + sid, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onLoginFailed(String msg) {
                        Toast.makeText(MainActivity.this, "LoginFailed:msg=" + msg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onLoginError(String msg) {
                        Toast.makeText(MainActivity.this, "LoginError:msg=" + msg, Toast.LENGTH_LONG).show();
                    }

                });
                break;
            case R.id.pay_btn:
                // All values are strings, including amount, level and ids.
                HashMap<String, Object> map = new HashMap<>();
                map.put("role_id", "11");
                map.put("role_name", "solo");
                map.put("role_level", "1");
                map.put("server_id", "1");
                map.put("server_name", "1");
                // The current time in milliseconds as text, so presses in different milliseconds
                // send different game_no values.
                map.put("game_no", System.currentTimeMillis() + "");
                map.put("pay_money", "100");
                map.put("order_desc", "111");
                map.put("order_name", "111");
                map.put("product_name", "钻石");
                map.put("ext", "111");
                map.put("productId", "111");
                // The activity goes last, after the callback, unlike login where it comes first.
                sdk.pay(map, new PayCallback() {
                    @Override
                    public void onPaySuccess(String msg) {
                        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onPayFailed(String msg) {
                        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }, MainActivity.this);
                break;
            case R.id.upload_btn:
                // Fixed sample role data; numeric fields such as level, power and creation time
                // are still set as strings.
                RoleInfo roleInfo = new RoleInfo();
                roleInfo.setRoleId("11002l1"); //角色编号
                roleInfo.setRoleName("战刀"); //角色名字
                roleInfo.setRoleLevel("11");  //角色等级
                roleInfo.setGender("男");    //性别
                roleInfo.setServerId("100"); //区服id
                roleInfo.setServerName("1服"); //区服名字
                roleInfo.setHasGold("10元宝");
                roleInfo.setVipLevel("1");          //vip等级
                roleInfo.setRolePower("10000");            //战斗力
                roleInfo.setCharge("3");
                roleInfo.setPartyName("帮派名");     //帮派名称
                roleInfo.setRoleCreateTime("1576548085"); //创建角色
                roleInfo.setPartyId("1");         //帮派id
                roleInfo.setReincarnationCount("0");       //转身次数
                // The upload type is passed as a literal string, and no callback is given, so
                // nothing reports the outcome here.
                sdk.upLoadRoleInfo("UPLOADTYPE_CREATEROLE", this, roleInfo);

                break;
            // Four buttons share the same permission request, all with the second argument 2.
            case R.id.user_btn:
            case R.id.permission:
            case R.id.user_loading:
            case R.id.user_logo:
                PermissionUtil.requestPermission(this, 2);
                break;
            case R.id.logout_btn:
                // logout takes no callback; only the listener registered in onCreate shows a
                // toast.
                sdk.logout();

                break;
        }
    }

    @Override
    protected void onStart() {
        // The SDK is notified before the framework's onStart, while onResume notifies it after.
        // Like onStop and onResume, this fetches the instance from SDKEntry again instead of using
        // the field.
        SDKEntry.getSdkInstance().sdkOnStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Notified before super.onStop, mirroring the order in onStart.
        SDKEntry.getSdkInstance().sdkOnStop(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKEntry.getSdkInstance().sdkOnResume(this);
    }

    @Override
    protected void onDestroy() {
        // SDK teardown runs before super.onDestroy, while the activity has not yet been destroyed.
        sdk.sdkOnDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pause is forwarded after the framework's own handling, the reverse of onStop.
        super.onPause();
        sdk.sdkOnPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.sdkOnRestart(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwarded after super, passing along the same intent object.
        sdk.sdkOnNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code, with nothing filtered here.
        sdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back only closes the activity when the exit
        // callback reports show as true; with false the activity stays open.
        sdk.exitGame(this, new ExitCallback() {
            @Override
            public void onExit(boolean show) {
                if (show) {
                    MainActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded after the framework applies the new configuration.
        sdk.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only defers to super; unlike the other overrides, focus changes are not passed to the
        // SDK.
        super.onWindowFocusChanged(hasFocus);
    }
}
