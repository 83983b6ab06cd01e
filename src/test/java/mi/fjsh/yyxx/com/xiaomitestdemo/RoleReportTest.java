/*
 * Checks what role uploads send: the demo's upload button reports a created role to the server,
 * bad roles send nothing, level-ups reach only the channel SDK, and a failing API call is logged
 * to the report server. Tests use SdkTestBase's launch and login, while role() builds a full
 * RoleInfo whose create time is the only field passed in.
 */
package mi.fjsh.yyxx.com.xiaomitestdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralvalix.constant.RoleInfo;
import com.ralvalix.sdk.SDKEntry;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Role upload and the report server's ad and error logs. */
public class RoleReportTest extends SdkTestBase {

    /**
     * Every field is filled, so a refusal traces to the create time or to the field a test blanks.
     */
    private RoleInfo role(String createTime) {
        RoleInfo role = new RoleInfo();
        role.setRoleId("r1");
        role.setRoleName("hero");
        role.setRoleLevel("12");
        role.setGender("m");
        role.setServerId("s1");
        role.setServerName("server one");
        role.setHasGold("100");
        role.setVipLevel("3");
        role.setRolePower("9000");
        role.setPartyId("p1");
        role.setPartyName("party");
        role.setRoleCreateTime(createTime);
        role.setReincarnationCount("0");
        return role;
    }

    @Test
    public void uploadButtonReportsTheCreatedRole() {
        launch();
        registerAndLogin("player10", "secret10");
        click(R.id.upload_btn);
        waitFor(() -> server.received("report_role_info").size() == 1);
        Map<String, String> sent = server.received("report_role_info").get(0);
        // These values come from the demo's upload button; uname is the account that just
        // registered.
        assertEquals("createRole", sent.get("report_role_type"));
        assertEquals("11002l1", sent.get("role_id"));
        assertEquals("战刀", sent.get("role_name"));
        assertEquals("1576548085", sent.get("role_ctime"));
        assertEquals("10000", sent.get("role_power"));
        assertEquals("3", sent.get("role_charge"));
        assertEquals("player10", sent.get("uname"));
        waitFor(() -> reported("\"action\":\"role_upload\""));
    }

    @Test
    public void badRolesSendNothing() {
        launch();
        registerAndLogin("player11", "secret11");
        // A 13-digit create time is refused with the ctime format toast, while the 10-digit
        // 1576548085 used below is accepted.
        SDKEntry.getSdkInstance().upLoadRoleInfo("UPLOADTYPE_CREATEROLE", activity, role("1576548085000"));
        assertEquals(string("yyrh_ctime_format_error"), lastToast());
        RoleInfo missing = role("1576548085");
        // An empty server name stops the upload before both the channel SDK and the server.
        missing.setServerName("");
        SDKEntry.getSdkInstance().upLoadRoleInfo("UPLOADTYPE_LEVELUP", activity, missing);
        assertNull(MiCommplatform.getInstance().lastRoleData);
        assertTrue(server.received("report_role_info").isEmpty());
    }

    @Test
    public void levelUpReachesTheChannelOnly() {
        launch();
        registerAndLogin("player12", "secret12");
        // A level-up updates the channel SDK's role data but sends no report_role_info to the
        // server.
        SDKEntry.getSdkInstance().upLoadRoleInfo("UPLOADTYPE_LEVELUP", activity, role("1576548085"));
        assertEquals("12", MiCommplatform.getInstance().lastRoleData.getLevel());
        assertEquals("r1", MiCommplatform.getInstance().lastRoleData.getRoleId());
        assertTrue(server.received("report_role_info").isEmpty());
    }

    @Test
    public void aFailedCallIsReportedAsAnErrorLog() {
        Application app = RuntimeEnvironment.getApplication();
        // Overwrites the API host that startServer set, pointing it at a path under which the
        // activate call does not reach the server's activate handler.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("yyrh_api_host", server.host() + "/missing");
        grantPermissions();
        // Built directly rather than through launch(), whose wait is for the init success toast;
        // this test waits for the error log instead.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The failure shows as an sdk_log_err report alongside the activate action, while the
        // server's activate handler sees no request.
        waitFor(() -> reported("\"log_type\":\"sdk_log_err\""));
        assertTrue(reported("\"action\":\"activate\""));
        assertTrue(server.received("activate").isEmpty());
    }
}
