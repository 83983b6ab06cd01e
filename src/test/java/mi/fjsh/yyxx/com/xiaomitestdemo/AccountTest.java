/*
 * Robolectric tests that drive the SDK's own account screens against a test server. They check
 * results in three places: toasts, the server's stored accounts and received requests, and local
 * storage, meaning the "yyrh" preferences and the user history table read through SqlLogger. Each
 * test launches the activity, clicks the login button, fills dialog fields by their resource names
 * and waits for an expected toast or state. Together they cover fast and phone registration, login
 * after logout, auto login, history, password reset, the protocol and real-name pages, real-name
 * queries, unreadable replies and the exit dialog.
 */
package mi.fjsh.yyxx.com.xiaomitestdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvalix.api.SdkApi;
import com.ralvalix.constant.GameConstants;
import com.ralvalix.sdk.SDKEntry;
import com.ralvalix.sdk.callback.LoginCallback;
import com.ralvalix.sdk.callback.RegisterCallback;
import com.ralvalix.ui.AccountDialog;
import com.ralvalix.ui.AutoLoginDialog;
import com.ralvalix.ui.ExitDialog;
import com.ralvalix.ui.PhoneFindPwdHelper;
import com.ralvalix.ui.PhoneRegisterDialog;
import com.ralvalix.ui.history.SqlLogger;
import com.ralvalix.ui.webview.WebViewDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The SDK's own account system: the server answers sdk_login 0. */
public class AccountTest extends SdkTestBase {

    /**
     * The preferences the SDK keeps the last username and password in. Tests seed them to trigger
     * auto login and read them back after a change.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("yyrh", Context.MODE_PRIVATE);
    }

    /**
     * Reads the history table newest first by its time column, opening and closing its own
     * connection so it sees what the SDK has just written.
     */
    private List<String> historyNames() {
        List<String> names = new ArrayList<>();
        SQLiteDatabase db = new SqlLogger(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor cursor = db.rawQuery("select name from user order by time desc", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return names;
    }

    /**
     * Waits for the onLoginSuccess: toast, the signal these tests use for a finished login.
     */
    private void waitForLogin() {
        waitFor(() -> toastShown("onLoginSuccess:"));
    }

    /**
     * Logs out through the demo button and waits for the confirmation toast, so the next login
     * click starts from a logged-out state.
     */
    private void logout() {
        click(R.id.logout_btn);
        waitFor(() -> toastShown("退出成功"));
    }

    @Test
    public void fastRegisterLogsInSavesAndListsTheAccount() {
        launch();
        click(R.id.login_btn);
        assertTrue(latestDialog() instanceof AccountDialog);
        String suggested = ((EditText) inDialog("reg_account_edit")).getText().toString();
        // The suggested account must not be all digits, the same rule
        // registerRulesShowTheirMessages checks with 12345678.
        assertFalse("the suggested account passes the own rule", suggested.matches("\\d+"));

        register("player01", "secret01");
        waitForLogin();
        // After registering, the server holds the typed password, the preferences and accountName
        // hold the new name, and history has exactly one row.
        assertEquals("secret01", server.password("player01"));
        assertEquals("player01", prefs().getString("username", ""));
        assertEquals("player01", GameConstants.accountName);
        assertEquals(1, historyNames().size());
        // The register ad report is awaited rather than asserted at once, so it may arrive after
        // the login toast.
        waitFor(() -> server.reports.stream().anyMatch(r -> r.contains("\"action\":\"register\"")));
    }

    @Test
    public void registerRulesShowTheirMessages() {
        launch();
        click(R.id.login_btn);
        // 12345678 is refused as digits only and abc as a malformed account, each with its own
        // string resource.
        register("12345678", "secret01");
        assertEquals(string("yyrh_acount_not_only_number"), lastToast());
        register("abc", "secret01");
        assertEquals(string("yyrh_regist_account_error"), lastToast());
        type("reg_account_edit", "player02");
        ((CheckBox) inDialog("cb_register")).setChecked(false);
        // With the agreement box unticked, registration stops on the client, so the server never
        // receives fast_register.
        clickInDialog("reg_compete_btn");
        assertEquals(string("yyrh_pls_agree_protocol"), lastToast());
        assertTrue(server.received("fast_register").isEmpty());
    }

    @Test
    public void aTakenNameIsRefusedByTheServer() {
        // Seeding player03 makes the server refuse the name. Its password stays secret03, showing
        // the failed attempt changed nothing.
        server.addAccount("player03", "secret03");
        launch();
        click(R.id.login_btn);
        register("player03", "other003");
        waitFor(() -> "账号已存在".equals(lastToast()));
        assertEquals("secret03", server.password("player03"));
    }

    @Test
    public void phoneRegisterNeedsTheCaptcha() {
        launch();
        click(R.id.login_btn);
        clickInDialog("reg_phone_btn");
        type("et_user_phone", "13800000001");
        clickInDialog("btn_get_code");
        waitFor(() -> string("yyrh_send_code_success").equals(lastToast()));
        type("et_user_pwd", "phonepw1");
        ((CheckBox) inDialog("cb_register")).setChecked(true);

        // Picks a code that surely differs from the server's: 111111 if the real one is 000000,
        // otherwise 000000.
        type("et_user_code", "000000".equals(server.captcha("13800000001")) ? "111111" : "000000");
        clickInDialog("et_reg_compete_btn");
        waitFor(() -> "验证码错误".equals(lastToast()));

        // The real captcha registers the phone number itself as the account and logs it in.
        type("et_user_code", server.captcha("13800000001"));
        clickInDialog("et_reg_compete_btn");
        waitForLogin();
        assertEquals("phonepw1", server.password("13800000001"));
        assertEquals("13800000001", prefs().getString("username", ""));
    }

    @Test
    public void loginScreenAfterLogoutChecksThePassword() {
        launch();
        click(R.id.login_btn);
        register("player04", "secret04");
        waitForLogin();
        logout();
        // Logout clears accountName to an empty string, not to null.
        assertEquals("", GameConstants.accountName);

        click(R.id.login_btn);
        // After an explicit logout, the saved account only fills the form and no automatic login
        // happens.
        assertNotNull("the login screen shows, not auto login", inDialog("yyrh_enter_btn"));
        assertEquals("player04", ((EditText) inDialog("yyrh_user_edit")).getText().toString());
        type("yyrh_pwd_edit", "");
        clickInDialog("yyrh_enter_btn");
        // An empty password is refused on the client with yyrh_band_need_pwd, while a wrong one
        // reaches the server and fails the login.
        assertEquals(string("yyrh_band_need_pwd"), lastToast());
        type("yyrh_pwd_edit", "wrong04");
        clickInDialog("yyrh_enter_btn");
        waitFor(() -> toastShown("LoginFailed:msg=账号或密码错误"));

        type("yyrh_pwd_edit", "secret04");
        clickInDialog("yyrh_enter_btn");
        waitFor(() -> "player04".equals(GameConstants.accountName));
        // A successful form login sets loginAction to LOGIN.
        assertEquals("LOGIN", GameConstants.loginAction);
    }

    @Test
    public void autoLoginUsesTheSavedAccountAndCancelOpensTheScreens() {
        server.addAccount("player05", "secret05");
        // commit writes synchronously, so the credentials are stored before launch.
        prefs().edit().putString("username", "player05").putString("password", "secret05").commit();
        launch();
        click(R.id.login_btn);
        // Saved credentials make the login click open the auto-login dialog, which logs in without
        // any input.
        assertTrue(latestDialog() instanceof AutoLoginDialog);
        waitForLogin();
        assertEquals("player05", GameConstants.accountName);

        click(R.id.login_btn);
        // Cancelling auto login falls back to the account dialog with its password form.
        clickInDialog("yyrh_autoLogin_cancel_Btn");
        assertTrue(latestDialog() instanceof AccountDialog);
        assertNotNull(inDialog("yyrh_enter_btn"));
    }

    @Test
    public void historyListsNewestFirstPicksAndDeletes() {
        launch();
        click(R.id.login_btn);
        register("player06", "secret06");
        waitForLogin();
        logout();
        click(R.id.login_btn);
        clickInDialog("yyrh_reg_btn");
        register("player07", "secret07");
        // Waits on accountName, which names this exact account, rather than a success toast.
        waitFor(() -> "player07".equals(GameConstants.accountName));
        logout();

        click(R.id.login_btn);
        clickInDialog("down_btn");
        ListView list = inDialog("account_listview");
        assertEquals(View.VISIBLE, list.getVisibility());
        // Two accounts, newest first: row 0 is player07 and row 1 is player06, so clicking row 1
        // fills both fields with player06's credentials.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        assertEquals("player06", ((EditText) inDialog("yyrh_user_edit")).getText().toString());
        assertEquals("secret06", ((EditText) inDialog("yyrh_pwd_edit")).getText().toString());

        View row = list.getAdapter().getView(0, null, list);
        // Deleting row 0 removes player07 from both the list and the table. Because it was the
        // saved account, the preferences username is cleared too.
        row.findViewById(id("item_close")).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(List.of("player06"), historyNames());
        assertEquals("the deleted account was the saved one", "", prefs().getString("username", ""));
    }

    @Test
    public void findPasswordByPhoneResetsAndLogsIn() {
        server.addAccount("13800000002", "oldpass2");
        prefs().edit().putString("username", "13800000002").putString("password", "oldpass2").commit();
        launch();
        // Set to LOGOUT before the click, with the saved credentials still present, so the
        // forget-password button is reachable.
        GameConstants.loginAction = "LOGOUT";
        click(R.id.login_btn);
        clickInDialog("yyrh_forget_pwd_btn");
        type("et_user_phone", "13800000002");
        clickInDialog("btn_get_code");
        waitFor(() -> string("yyrh_send_code_success").equals(lastToast()));
        type("et_user_code", server.captcha("13800000002"));
        type("et_user_pwd", "newpass2");
        clickInDialog("reg_compete_btn");
        // Waits for both the server's new password and the returned login form, then checks that
        // the new password also reached the preferences and the field.
        waitFor(() -> "newpass2".equals(server.password("13800000002")) && inDialog("yyrh_enter_btn") != null);

        assertEquals("newpass2", prefs().getString("password", ""));
        assertEquals("newpass2", ((EditText) inDialog("yyrh_pwd_edit")).getText().toString());
        clickInDialog("yyrh_enter_btn");
        waitFor(() -> "13800000002".equals(GameConstants.accountName));
    }

    @Test
    public void protocolLinksOpenTheH5HostPages() {
        launch();
        click(R.id.login_btn);
        clickInDialog("tv_user_protocol");
        assertTrue(latestDialog() instanceof WebViewDialog);
        WebView web = inDialog("wb_user_info");
        // The user protocol link loads protocol.html with a query string, under the test server's
        // host.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.host() + "/protocol.html?"));
    }

    @Test
    public void realNamePageBridgeRecordsAndLoginFollowsOnClose() throws Exception {
        // With bswitch at 1, the auto login first opens user_info_bind.html, and no login success
        // toast appears while that page is open.
        server.bswitch = 1;
        server.addAccount("player08", "secret08");
        prefs().edit().putString("username", "player08").putString("password", "secret08").commit();
        launch();
        click(R.id.login_btn);
        waitFor(() -> latestDialog() instanceof WebViewDialog);
        Dialog page = latestDialog();
        WebView web = inDialog("wb_user_info");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.host() + "/user_info_bind.html?"));
        assertFalse(toastShown("onLoginSuccess:"));

        // The page's JavaScript bridge is registered as yyrhsdk. The test holds it only as an
        // Object, so its methods are called through reflection.
        Object bridge = shadowOf(web).getJavascriptInterface("yyrhsdk");
        bridge.getClass().getMethod("usrRn", String.class).invoke(bridge, "1990-01-01");
        assertEquals("1990-01-01", GameConstants.realNameInfo);
        bridge.getClass().getMethod("showJsMsg", String.class).invoke(bridge, "hello");
        assertEquals("hello", lastToast());
        bridge.getClass().getMethod("modifyPwd", String.class).invoke(bridge, "changed8");
        assertEquals("changed8", prefs().getString("password", ""));
        // zfColse closes the page, after which the held-back login finishes and its login report
        // is sent.
        bridge.getClass().getMethod("zfColse").invoke(bridge);
        waitForLogin();
        assertFalse(page.isShowing());
        waitFor(() -> server.reports.stream().anyMatch(r -> r.contains("\"action\":\"login\"")));
    }

    @Test
    public void realNameQueryNeedsALoginAndAnswersTheRecord() {
        launch();
        List<Object[]> answers = new ArrayList<>();
        // Before any login, the query only shows yyrh_login2pay and never answers.
        SDKEntry.getSdkInstance().getRealNameInfo(activity, (ok, info) -> answers.add(new Object[]{ok, info}));
        assertEquals(string("yyrh_login2pay"), lastToast());
        assertTrue(answers.isEmpty());

        click(R.id.login_btn);
        register("player09", "secret09");
        waitForLogin();
        SDKEntry.getSdkInstance().getRealNameInfo(activity, (ok, info) -> answers.add(new Object[]{ok, info}));
        // A fresh account has no real-name record, so the first answer is false.
        assertEquals(false, answers.get(0)[0]);
        // the channel reports a real name; the server keeps it as the account's rn_bd
        SDKEntry.getSdkInstance().tCallBack.onGetChannelRealNameCallback(true, "name", "110101199001011234");
        // The channel event brings a second answer, true, carrying the ID number.
        waitFor(() -> answers.size() == 2);
        assertEquals(true, answers.get(1)[0]);
        assertEquals("110101199001011234", answers.get(1)[1]);
        SDKEntry.getSdkInstance().getRealNameInfo(activity, (ok, info) -> answers.add(new Object[]{ok, info}));
        // A later query returns the stored number straight away, without another channel event.
        assertEquals("110101199001011234", answers.get(2)[1]);

        // an unreadable record reply: the upload keeps quiet, the query answers false
        server.replies.put("user_rn_record", "oops");
        SDKEntry.getSdkInstance().tCallBack.onUploadUserRealNameInfo("name", "110101199001011234");
        // The upload here plus the earlier channel event make two user_rn_record requests in all.
        waitFor(() -> server.received("user_rn_record").size() == 2);
        SDKEntry.getSdkInstance().tCallBack.onGetChannelRealNameCallback(true, "name", "110101199001011234");
        // With the record reply unreadable, the fourth answer is false.
        waitFor(() -> answers.size() == 4);
        assertEquals(false, answers.get(3)[0]);
        // and so does a server that can't be reached
        server.stop();
        SDKEntry.getSdkInstance().tCallBack.onGetChannelRealNameCallback(true, "name", "110101199001011234");
        waitFor(() -> answers.size() == 5);
        // An unreachable server likewise yields a fifth answer, false.
        assertEquals(false, answers.get(4)[0]);
    }

    @Test
    public void unreadableRepliesFailTheRequest() {
        launch();
        List<String> results = new ArrayList<>();
        RegisterCallback register = new RegisterCallback() {
            public void onRegisterSuccess(String token) { results.add("success"); }
            public void onRegisterFailed(String msg) { results.add(msg); }
        };
        PhoneRegisterDialog.PhoneRegisterCallback phone = new PhoneRegisterDialog.PhoneRegisterCallback() {
            public void onSuccess(String scopeId) { results.add("success"); }
            public void onFailure(String msg) { results.add(msg); }
        };
        LoginCallback login = new LoginCallback() {
            public void onLoginSuccess(String sid) { results.add("success"); }
            public void onLoginFailed(String msg) { results.add(msg); }
            public void onLoginError(String msg) { results.add("error"); }
        };
        HashMap<String, Object> order = new HashMap<>();
        order.put("query_params", "q1");
        // Each client call runs twice, first against the unreadable body oops and then against
        // code 1 with msg ok. order_query gets no callback, so only the server's request count
        // shows it was sent.
        for (String body : new String[]{"oops", "{\"code\":1,\"msg\":\"ok\"}"}) {
            for (String endpoint : new String[]{"fast_register", "phone_register", "user_login", "order_query"}) {
                server.replies.put(endpoint, body);
            }
            // asked is the result count before this round, so each wait expects exactly one more
            // answer per call.
            int asked = results.size();
            SdkApi.queryOrder("O1", order);
            SdkApi.fastRegister(activity, "player30", "secret30", register);
            waitFor(() -> results.size() == asked + 1);
            SdkApi.phoneRegister(activity, "123456", "13800000030|secret30", phone);
            waitFor(() -> results.size() == asked + 2);
            SdkApi.userLogin(true, activity, "player30", "secret30", login);
            waitFor(() -> results.size() == asked + 3);
        }
        // Unreadable replies give each call's fixed failure text. A code 1 reply also counts as a
        // failure, with its msg ok passed through.
        assertEquals(List.of("注册失败", "手机注册失败", "登录失败", "ok", "ok", "ok"), results);
        // order_query is sent in both rounds, although neither round produces a callback.
        assertEquals(2, server.received("order_query").size());

        server.replies.put("phone_reset_pwd", "oops");
        SdkApi.resetPhonePassword(activity, "13800000030", "123456", "secret30", new PhoneFindPwdHelper.ResultCallback() {
            public void onError(String msg) { results.add("reset failed"); }
            public void onSuccess(String msg) { results.add("reset"); }
        });
        waitFor(() -> results.size() == 7);
        // An unreadable reset reply reaches onError.
        assertEquals("reset failed", results.get(6));
    }

    @Test
    public void backShowsTheExitDialog() {
        launch();
        // Back opens the exit dialog. Its cancel button keeps the activity running, while its
        // confirm button finishes it.
        activity.onBackPressed();
        assertTrue(latestDialog() instanceof ExitDialog);
        clickInDialog("find_pwd_cancel_btn");
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        clickInDialog("find_pwd_confirm_btn");
        assertTrue(activity.isFinishing());
    }
}
