package mi.fjsh.yyxx.com.xiaomitestdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.ralvalix.constant.GameConstants;
import com.ralvalix.ui.SplashDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends SdkTestBase {

    @Test
    public void initSucceedsAgainstTheServer() {
        launch();
        assertEquals(1, server.received("activate").size());
        // the device id fell back to DeviceInfo (no OAID) and was sent as ifa
        assertFalse(GameConstants.ifa.isEmpty());
        assertEquals(GameConstants.ifa, server.received("activate").get(0).get("ifa"));
        assertEquals("demo_game", server.received("activate").get(0).get("game_code"));
        // sdk_login 0: the SDK's own account system
        assertFalse(GameConstants.channelLogin);
        // the splash shows the start image from the assets
        Dialog splash = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof SplashDialog).findFirst().get();
        assertNotNull(((ImageView) splash.findViewById(id("yyrh_splash_image"))).getDrawable());
    }

    @Test
    public void anOaidGivenAtOnceIsTheDeviceId() {
        MdidSdkHelper.oaid = "oaid-1";
        launch();
        assertEquals("oaid-1", GameConstants.ifa);
        assertEquals("oaid-1", server.received("activate").get(0).get("ifa"));
    }

    @Test
    public void aReplyWithoutDataShowsTheErrorDialog() {
        server.replies.put("activate", "{\"code\":1}");
        launchToTheErrorDialog();
    }

    @Test
    public void serverDownShowsTheErrorDialogAndInitError() {
        server.stop();
        launchToTheErrorDialog();
    }

    private void launchToTheErrorDialog() {
        grantPermissions();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String error = string("yyrh_network_error_tip");
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        TextView content = inDialog("content");
        assertNotNull(content);
        assertEquals(error, content.getText().toString());
    }
}
