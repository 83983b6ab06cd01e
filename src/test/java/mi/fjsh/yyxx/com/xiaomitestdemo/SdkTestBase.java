/*
 * Shared Robolectric setup for the SDK tests: before each test a new SdkServer starts, static SDK
 * state is cleared by reflection, and the app's yyrh_api_host and yyrh_report_host metadata point
 * at the server, which stops after the test. Subclasses call launch() to build MainActivity with
 * permissions granted, drive it with click, register and the dialog helpers, and check results
 * with waitFor, the toast readers and server.received. waitFor is the helper that repeats until
 * worker-thread HTTP replies have reached the main looper; click and clickInDialog idle the looper
 * only once.
 */
package mi.fjsh.yyxx.com.xiaomitestdemo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.ralvalix.constant.GameConstants;
import com.ralvalix.util.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * Starts the server replacement, points the app's host settings at it, and launches MainActivity
 * as the program does. Singletons and GameConstants are reset so every test starts fresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Started fresh per test; tests read its received requests and reports and set its switches
     * before launch().
     */
    protected SdkServer server;
    /**
     * Set by launch(); left null in tests that build the activity another way.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // each test has its own server: no connection is kept alive across them
        System.setProperty("http.keepAlive", "false");
        server = SdkServer.start(0);
        // Cleared before the activity exists, so no SDK object or flag from an earlier test
        // remains.
        resetStatics();
        Application app = RuntimeEnvironment.getApplication();
        // Writes into the package info Robolectric gives the app, so metadata read during the
        // launch sees this server's host.
        Bundle meta = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString("yyrh_api_host", server.host());
        meta.putString("yyrh_report_host", server.host() + "/report");
        // a device has an ANDROID_ID; Robolectric's settings start without one
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Nulls the static field named instance on each listed class and the progress helper's dialog,
     * then puts the GameConstants flags back to the values tests assume; a missing class or field
     * throws and fails setup.
     */
    private static void resetStatics() throws Exception {
        String[] singletons = {"com.ralvalix.sdk.SDKEntry", "com.ralvalix.sdk.SdkManager",
                "com.ralvalix.channel.InitHelper", "com.valbetro.sdk.ChannelSDK",
                "com.ralvalix.advertisement.AdvertiseManager", "com.xiaomi.gamecenter.sdk.MiCommplatform"};
        for (String name : singletons) {
            setStatic(Class.forName(name), "instance", null);
        }
        setStatic(Class.forName("com.ralvalix.ui.ProgressDialogHelper"), "dialog", null);
        MdidSdkHelper.oaid = null;
        GameConstants.channelLogin = true;
        GameConstants.channelPay = true;
        GameConstants.accountName = "";
        GameConstants.channelUid = "";
        GameConstants.realNameInfo = "";
        GameConstants.isRealName = true;
        GameConstants.loginAction = "LOGIN";
        GameConstants.h5WebHost = "";
    }

    /**
     * getDeclaredField finds only fields declared on that exact class; setAccessible lets private
     * statics be written, and the null receiver needs the field to be static.
     */
    private static void setStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Launches MainActivity with the permissions granted and waits for the init answer. */
    protected void launch() {
        // Granted before the build; without them the start asks for permissions first, as
        // startWithoutPermissionsAsksThenGoesOn shows.
        grantPermissions();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Tests begin only after init has answered; waitFor fails after 10 s with the last toast
        // in its message.
        waitFor(() -> "init success".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Sets the text of an EditText in the latest dialog, found by resource name.
     */
    protected static void type(String view, String text) {
        ((EditText) inDialog(view)).setText(text);
    }

    /** Register screen: fills the account, ticks the agreement and registers. */
    protected static void register(String name, String password) {
        type("reg_account_edit", name);
        type("reg_pwd_edit", password);
        ((CheckBox) inDialog("cb_register")).setChecked(true);
        // Registers only after both fields and the agreement box are set.
        clickInDialog("reg_compete_btn");
    }

    /** Own account: registers a new account through the register screen and waits for the login. */
    protected void registerAndLogin(String name, String password) {
        click(R.id.login_btn);
        register(name, password);
        // toastShown scans every toast so far, so an earlier onLoginSuccess toast would let this
        // return at once; loginAgainFromTheLoginScreen counts only newer ones.
        waitFor(() -> toastShown("onLoginSuccess:"));
    }

    /**
     * True when any report the server received contains the text, such as the JSON fragment
     * "action":"role_upload".
     */
    protected boolean reported(String field) {
        return server.reports.stream().anyMatch(r -> r.contains(field));
    }

    /** Runs the main looper until the condition holds; HTTP answers arrive from worker threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 s of wall-clock time; the condition may itself move the looper clock,
        // as the pay notify test does.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs work that worker threads posted to the main looper before the condition
            // is checked, so a condition already true passes after one idle.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time; last toast: " + lastToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void click(int id) {
        // Idles once after the click; work waiting on an HTTP reply still needs waitFor.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast, plain or the SDK's own (ToastHelper's view). */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // SDK toasts carry a custom view whose yyrh_toast_text holds the message; a custom view
        // without it gives null.
        if (toast.getView() != null) {
            View text = toast.getView().findViewById(id("yyrh_toast_text"));
            return text == null ? null : ((TextView) text).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of every toast shown so far, plain or the SDK's own. */
    protected static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            View text = toast.getView() == null ? null : toast.getView().findViewById(id("yyrh_toast_text"));
            // Toasts without a yyrh_toast_text view fall back to the text stored in the toast's
            // shadow.
            texts.add(text != null ? ((TextView) text).getText().toString() : plainText(toast));
        }
        return texts;
    }

    private static String plainText(Toast toast) {
        try {
            // Reads the private text field of the toast's shadow by reflection; if Robolectric
            // lacks that field the test fails with a RuntimeException.
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            return (String) text.get(Shadow.extract(toast));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Prefix match over every toast shown so far, not only the latest; null texts are skipped.
     */
    protected static boolean toastShown(String prefix) {
        for (String text : toasts()) {
            if (text != null && text.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    protected static int id(String name) {
        // Resolves a view id from its resource name through ResourceUtil.
        return ResourceUtil.getViewId(RuntimeEnvironment.getApplication(), name);
    }

    protected static String string(String name) {
        return RuntimeEnvironment.getApplication().getString(
                ResourceUtil.getStringId(RuntimeEnvironment.getApplication(), name));
    }

    /** The newest dialog on screen, passing over the progress dialog. */
    protected static Dialog latestDialog() {
        // Scans from the newest, skipping dialogs no longer showing and any holding
        // id_tv_loadingmsg; when none qualifies it falls back to the latest dialog, which may be
        // hidden or null.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && dialog.findViewById(id("id_tv_loadingmsg")) == null) {
                return dialog;
            }
        }
        return ShadowDialog.getLatestDialog();
    }

    /** A view in the latest dialog. */
    protected static <T extends View> T inDialog(String name) {
        // The result type is unchecked: a mismatch throws ClassCastException where the caller
        // assigns it, and a missing view gives null.
        return latestDialog().findViewById(id(name));
    }

    protected static void clickInDialog(String name) {
        inDialog(name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static boolean permissionGranted(String permission) {
        // Checks against PERMISSION_GRANTED on the application context.
        return RuntimeEnvironment.getApplication().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    protected static ViewGroup decor(android.app.Activity activity) {
        // The decor view is the root of the whole window, so searches from it cover views added
        // outside the content layout.
        return (ViewGroup) activity.getWindow().getDecorView();
    }
}
