/*
 * Drives MainActivity through the SDK's pay paths, the channel SDK's login, logout and exit, the
 * float menu, permission requests and lifecycle forwarding, all against the SdkServer that
 * SdkTestBase starts. Each test sets server switches such as sdkPay, sdkLogin or bswitch before
 * launch(), then clicks the demo's buttons and waits on toasts, dialogs, server requests or report
 * lines. The private helpers build on each other: uploadRole supplies the role that pay requires,
 * markPaid tells the server an order is paid, and floatMenu with find locates the menu in the
 * window's view tree. Timed retries are reached by advancing the main looper's clock rather than
 * by sleeping.
 */
package mi.fjsh.yyxx.com.xiaomitestdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ralvalix.constant.GameConstants;
import com.ralvalix.pay.PayWebDialog;
import com.ralvalix.sdk.SDKEntry;
import com.ralvalix.sdk.callback.PayCallback;
import com.ralvalix.ui.webview.FloatMenuView;
import com.ralvalix.ui.webview.WebViewDialog;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

/** Pay, the Xiaomi channel's login and exit, the float menu, permissions and lifecycle. */
public class PayChannelTest extends SdkTestBase {

    /**
     * Uploads the demo's role and waits until the server holds exactly one report_role_info
     * request; the count is checked with ==, so a second call in the same test would time out.
     */
    private void uploadRole() {
        click(R.id.upload_btn);
        waitFor(() -> server.received("report_role_info").size() == 1);
    }

    /**
     * POSTs the form body order_id=<id> to the URL; getResponseCode sends the request, and any
     * answer other than HTTP 200 fails the test.
     */
    private static void markPaid(String url, String orderId) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("order_id=" + orderId).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, conn.getResponseCode());
    }

    /**
     * Searches the activity's whole decor view, so a menu added anywhere in the window is found;
     * null once the menu has been removed.
     */
    private static FloatMenuView floatMenu(Activity activity) {
        return find(decor(activity));
    }

    /**
     * Depth-first search in child order: returns the first FloatMenuView found, descending into
     * each ViewGroup child, and null when no branch holds one.
     */
    private static FloatMenuView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof FloatMenuView) {
                return (FloatMenuView) child;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
                return find((ViewGroup) child);
            }
        }
        return null;
    }

    @Test
    public void payNeedsALoginARoleAndEveryOrderField() {
        launch();
        click(R.id.pay_btn);
        // Paying before login stops at the login check with the yyrh_login2pay toast.
        assertEquals(string("yyrh_login2pay"), lastToast());
        registerAndLogin("player20", "secret20");
        click(R.id.pay_btn);
        // Logged in but with no role uploaded yet, pay stops at the role check.
        assertEquals(string("yyrh_pls_upload_roleinfo_frist"), lastToast());
        uploadRole();
        // An order holding only game_no and pay_money is incomplete, so no recharge_init request
        // may reach the server.
        HashMap<String, Object> order = new HashMap<>();
        order.put("game_no", "g1");
        order.put("pay_money", "100");
        SDKEntry.getSdkInstance().pay(order, null, activity);
        assertTrue(server.received("recharge_init").isEmpty());

        // A recharge_init answer of plain "oops" must end in the network error toast.
        server.replies.put("recharge_init", "oops");
        click(R.id.pay_btn);
        waitFor(() -> string("yyrh_network_error_tip").equals(lastToast()));
    }

    @Test
    public void webPayOpensThePageAndQueriesThePaidOrder() throws Exception {
        launch();
        // QUERY_ORDER=YES is written before login; with it one order_query is expected after the
        // pay finishes, checked at the end.
        activity.getSharedPreferences("yyrh", Context.MODE_PRIVATE).edit().putString("QUERY_ORDER", "YES").commit();
        registerAndLogin("player21", "secret21");
        uploadRole();
        click(R.id.pay_btn);
        waitFor(() -> latestDialog() instanceof PayWebDialog);
        // channelPay false shows the web route was taken; the order sent carries product_id 111
        // from the demo's pay button.
        assertFalse(GameConstants.channelPay);
        assertEquals("111", server.received("recharge_init").get(0).get("product_id"));
        waitFor(() -> reported("\"action\":\"create_order\""));

        PayWebDialog dialog = (PayWebDialog) latestDialog();
        WebView web = inDialog("wb_with_xd");
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.startsWith(server.host() + "/pay.html?order_id="));
        // The order id is everything after the first '=', e.g. .../pay.html?order_id=O9 gives O9.
        String orderId = url.substring(url.indexOf('=') + 1);
        // Calls the page's JavaScript bridge registered as yyrhsdk by reflection, as the page
        // would call zfOrder.
        Object bridge = shadowOf(web).getJavascriptInterface("yyrhsdk");
        bridge.getClass().getMethod("zfOrder", String.class).invoke(bridge, orderId);
        markPaid(server.host() + "/pay_confirm", orderId);

        // a payment-app link carries its code_url in Base64 JSON
        String code = Base64.getEncoder().encodeToString("{\"code_url\":\"weixin://wxpay/1\"}".getBytes(StandardCharsets.UTF_8));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "yyrhsdk://pay?data=" + code));
        assertEquals("weixin://wxpay/1", shadowOf(activity).getNextStartedActivity().getDataString());
        // pay_success closes the dialog, but no order query is sent until the looper clock moves
        // on 5 s.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "yyrhsdk://pay_success"));
        assertFalse(dialog.isShowing());
        assertTrue(server.received("order_query").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> reported("\"action\":\"pay_finish\""));
        // Exactly one order_query follows the pay_finish report.
        assertEquals(1, server.received("order_query").size());
    }

    @Test
    public void channelPayAnswersUnpaidUnlessTheTestPays() {
        // Set before launch() so pay goes through the channel SDK, as the channelPay assertion
        // confirms.
        server.sdkPay = 1;
        launch();
        registerAndLogin("player22", "secret22");
        uploadRole();
        click(R.id.pay_btn);
        // By default MiCommplatform answers the purchase as unpaid, so the first pay ends in the
        // pay failed toast.
        waitFor(() -> toastShown("pay failed"));
        assertTrue(GameConstants.channelPay);
        // The purchase's extra info carries the balance, VIP level and party name of the uploaded
        // role.
        Bundle extra = MiCommplatform.getInstance().lastBuyInfo.getExtraInfo();
        assertEquals("10元宝", extra.getString("balance"));
        assertEquals("1", extra.getString("vip"));
        assertEquals("帮派名", extra.getString("partyName"));

        // With answer 0 the same button now ends in pay success.
        MiCommplatform.getInstance().setPayAnswer(0);
        click(R.id.pay_btn);
        waitFor(() -> toastShown("pay success"));
    }

    @Test
    public void payNotifyRetriesUntilTheServerConfirms() {
        launch();
        List<String> results = new ArrayList<>();
        // pay() keeps the game's callback even when it stops at the login check
        SDKEntry.getSdkInstance().pay(new HashMap<>(), new PayCallback() {
            @Override
            public void onPaySuccess(String msg) {
                results.add(msg);
            }

            @Override
            public void onPayFailed(String msg) {
                results.add("failed");
            }
        }, activity);
        // The server refuses the first pay_notify, so no callback result may arrive yet.
        server.notifyFailures = 1;
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", "O1");
        params.put("money", "100");
        SDKEntry.getSdkInstance().tCallBack.onPayExtParamCallback(params, server.host() + "/pay_notify");
        waitFor(() -> server.received("pay_notify").size() == 1);
        assertTrue(results.isEmpty());
        // the retry waits 10 s on the main looper's clock
        waitFor(() -> {
            // Each round advances the clock 10 s so the retry fires; the server then confirms and
            // onPaySuccess records "pay success", making 2 pay_notify requests in all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return results.size() == 1;
        });
        assertEquals("pay success", results.get(0));
        assertEquals(2, server.received("pay_notify").size());

        // a server that never confirms: the game hears of failure after the fifth retry
        server.notifyFailures = 6;
        // With 6 failures every attempt is refused: the first try plus five retries adds 6
        // requests, so the count goes from 2 to 8 and onPayFailed records "failed".
        SDKEntry.getSdkInstance().tCallBack.onPayExtParamCallback(params, server.host() + "/pay_notify");
        waitFor(() -> {
            // Advancing a minute per round passes however long each retry waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            return results.size() == 2;
        });
        assertEquals("failed", results.get(1));
        assertEquals(8, server.received("pay_notify").size());
    }

    @Test
    public void channelLoginLogoutAndExit() {
        // sdkLogin = 1 before launch puts login through the channel SDK, so channelLogin is true.
        server.sdkLogin = 1;
        launch();
        assertTrue(GameConstants.channelLogin);
        click(R.id.login_btn);
        waitFor(() -> toastShown("onLoginSuccess:"));
        String uid = MiCommplatform.getInstance().lastAccount.getUid();
        // The account name is the channel uid with the mi_ prefix; for uid 123 it is mi_123, while
        // channelUid keeps the bare 123.
        assertEquals("mi_" + uid, GameConstants.accountName);
        assertEquals(uid, GameConstants.channelUid);

        click(R.id.logout_btn);
        waitFor(() -> toastShown("退出成功"));
        // Counting the logout toasts catches a logout callback delivered twice.
        assertEquals("one logout, one callback", 1, toasts().stream().filter("退出成功"::equals).count());
        // Back on the main activity is the exit path and must finish it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedChannelLoginFails() {
        server.sdkLogin = 1;
        server.channelLoginOpen = false;
        launch();
        // A channel answer of -12 fails at once with its code in the toast, and no channel_login
        // request is made.
        MiCommplatform.getInstance().loginAnswer = -12;
        click(R.id.login_btn);
        assertEquals("login failed:-12", lastToast());
        assertTrue(server.received("channel_login").isEmpty());

        // The channel accepts, but the server, with channelLoginOpen false, refuses verification;
        // the failure toast carries the server's message and no account name is set.
        MiCommplatform.getInstance().loginAnswer = 0;
        click(R.id.login_btn);
        waitFor(() -> toastShown("LoginFailed:msg=渠道登录验证失败"));
        assertEquals("", GameConstants.accountName);
    }

    @Test
    public void floatMenuFollowsLifecycleAndItsItems() {
        // bswitch 2 is binary 10, only bit 1, the float menu bit, so the menu appears after login.
        server.bswitch = 2;
        launch();
        registerAndLogin("player23", "secret23");
        FloatMenuView menu = floatMenu(activity);
        assertNotNull(menu);
        // The menu hides on pause and shows again on resume.
        controller.pause();
        assertEquals(View.GONE, menu.getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, menu.getVisibility());

        // Child 0 opens the menu; child 1 is the item row, whose items act, in order, as hide,
        // logout and user info in the steps below.
        menu.getChildAt(0).performClick();
        LinearLayout items = (LinearLayout) menu.getChildAt(1);
        assertEquals(3, items.getChildCount());
        // The user info item opens a WebViewDialog on list.html and closes the menu.
        items.getChildAt(2).performClick();
        assertTrue(latestDialog() instanceof WebViewDialog);
        WebView web = inDialog("wb_user_info");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.host() + "/list.html?"));
        assertFalse(menu.isMenuOpen());

        menu.getChildAt(0).performClick();
        // Hide removes the menu from the window, not just its visibility.
        items.getChildAt(0).performClick();
        assertNull("hide removes the menu", floatMenu(activity));

        // Logging out and in again brings a new menu back.
        click(R.id.logout_btn);
        waitFor(() -> toastShown("退出成功"));
        loginAgainFromTheLoginScreen();
        menu = floatMenu(activity);
        // The logout item removes the menu and clears the account name.
        menu.getChildAt(0).performClick();
        ((LinearLayout) menu.getChildAt(1)).getChildAt(1).performClick();
        waitFor(() -> floatMenu(activity) == null && "".equals(GameConstants.accountName));

        loginAgainFromTheLoginScreen();
        assertNotNull(floatMenu(activity));
        // Destroying the activity removes the menu.
        controller.pause().stop().destroy();
        assertNull(floatMenu(activity));
    }

    /**
     * Logs in again through the login dialog's enter button; only toasts shown after the click
     * count, since the earlier login's onLoginSuccess toast would otherwise satisfy the wait at
     * once.
     */
    private void loginAgainFromTheLoginScreen() {
        int before = toasts().size();
        click(R.id.login_btn);
        clickInDialog("yyrh_enter_btn");
        waitFor(() -> toasts().subList(before, toasts().size()).stream().anyMatch(t -> t != null && t.startsWith("onLoginSuccess:")));
    }

    @Test
    public void permissionButtonsAskForPhoneState() {
        launch();
        // Each of the four buttons must request READ_PHONE_STATE with request code 2.
        for (int id : new int[]{R.id.user_btn, R.id.permission, R.id.user_loading, R.id.user_logo}) {
            click(id);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(2, request.requestCode);
            assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        }
    }

    @Test
    public void startWithoutPermissionsAsksThenGoesOn() {
        // No permissions are granted here, so the start asks for them through an activity for
        // result instead of going on with init.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(asked);
        // No activate request is made until the permission answer arrives.
        assertTrue(server.received("activate").isEmpty());
        Intent answer = new Intent();
        // The answer denies both permissions; init still goes on and sends exactly one activate.
        answer.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        answer.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        waitFor(() -> "init success".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.received("activate").size());
    }

    @Test
    public void everyLifecycleEventIsForwarded() {
        launch();
        // Every lifecycle step, a new intent, a configuration change and an activity result are
        // driven through the activity; the channel SDK holds the activity while it lives and drops
        // it on destroy.
        controller.pause().stop().restart().start().resume();
        controller.newIntent(new Intent());
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        assertTrue(MiCommplatform.getInstance().mainActivity == activity);
        controller.pause().stop().destroy();
        assertNull(MiCommplatform.getInstance().mainActivity);
    }
}
