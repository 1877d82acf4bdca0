package co.kr.welbevik.hey;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.kakao.usermgmt.UserManagement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Slips on the start, sign-up and main screens that showed a wrong result. */
@RunWith(RobolectricTestRunner.class)
public class StartMainSlipsTest {

    private Store store;

    @Before
    public void setUp() {
        store = StubBackend.start().store();
        UserManagement.setStandInProfile(null);
        Session.clearStandInAccount();
        Session.setActiveSession(null);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("SKTelecom");
    }

    @Test
    public void changingSexAfterTheIdealTypeKeepsTheType() {
        Store.Member m = store.addMember("F", "성별변경", "19930303", "서울", "http://web2.service.example/photos/sex.jpg");
        m.type = "2";
        m.profileComplete = false;
        HeyMemberShipActivity form = (HeyMemberShipActivity) fromLogo(m.uid);
        form.findViewById(R.id.radio_male).performClick();
        View ok = form.findViewById(R.id.btnOk);
        assertTrue(ok.isEnabled());
        gpsOn();
        ok.performClick();
        StubBackend.settle();
        assertFalse(StubBackend.shown(form).contains(app().getString(R.string.msg_not_allow_password)));
        assertTrue(m.profileComplete);
        assertEquals("M", m.sex);
        assertEquals("2", m.type);
    }

    @Test
    public void mobileScreenCancelledOrRefusedClosesTheLoading() {
        HeyLoginActivity login = loginScreen("dev-cancel", "01012340000");
        login.findViewById(R.id.btn_login_phone).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        Activity mobile = Robolectric.buildActivity(HeyMemberShipMobileActivity.class, asked.intent).setup().get();
        mobile.findViewById(R.id.btn_back).performClick();
        shadowOf(login).receiveResult(asked.intent, shadowOf(mobile).getResultCode(), shadowOf(mobile).getResultIntent());
        StubBackend.settle();
        assertFalse(loadingShown());

        HeyLoginActivity noSim = loginScreen("dev-nosim-loading", null);
        noSim.findViewById(R.id.btn_login_phone).performClick();
        asked = shadowOf(noSim).getNextStartedActivityForResult();
        mobile = Robolectric.buildActivity(HeyMemberShipMobileActivity.class, asked.intent).setup().get();
        mobile.findViewById(R.id.ok_button_membership_mobile).performClick();
        shadowOf(noSim).receiveResult(asked.intent, shadowOf(mobile).getResultCode(), shadowOf(mobile).getResultIntent());
        StubBackend.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        StubBackend.settle();
        assertFalse(loadingShown());
    }

    @Test
    public void agreementContractsKeepTheirLineBreaks() throws IOException {
        HeyAgreementActivity agree = (HeyAgreementActivity) fromLogo(store.addJoinedMember("dev-agree-lines", "01012342222").uid);
        String[] lines = asset("service_contract.txt").split("\n");
        String shown = ((TextView) agree.findViewById(R.id.txt_service_contract)).getText().toString();
        assertTrue(shown.contains(lines[0] + "\n" + lines[1]));
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private Activity fromLogo(String uid) {
        HeyApplication.getInstance().writeAccount(app(), uid);
        Activity logo = Robolectric.buildActivity(HeyLogoActivity.class).setup().get();
        StubBackend.settle();
        return StubBackend.follow(logo);
    }

    /** The login screen on a phone with the given device id and SIM number, permissions granted. */
    private HeyLoginActivity loginScreen(String deviceId, String phone) {
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId(deviceId);
        shadowOf(tm).setLine1Number(phone);
        HeyLoginActivity login = Robolectric.buildActivity(HeyLoginActivity.class).setup().get();
        StubBackend.settle();
        return login;
    }

    private static boolean loadingShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof HeyLoadingDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static void gpsOn() {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static String asset(String name) throws IOException {
        java.io.InputStream in = app().getAssets().open(name);
        String text = new String(in.readAllBytes(), "UTF-8");
        in.close();
        return text;
    }
}
