/*
 * Robolectric tests that drive the sign-up flow: splash routing, the version check, login by
 * mobile, Kakao and Facebook, event pop-ups, the agreement screen and the membership form. setUp
 * starts a StubBackend and keeps its Store, which tests seed with members, pop-ups and app info
 * and later read to see what the app sent. After any step that reaches the server,
 * StubBackend.settle must run before asserting. The helpers read started intents from shadow
 * activities; getNextStartedActivity consumes them, so each check drains the list and a second
 * check sees only newer intents.
 */
package co.kr.welbevik.hey;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.response.model.UserProfile;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * The backend's data for this test; members and pop-ups are seeded here, and submitted
     * profiles and photos are read back from it.
     */
    private Store store;

    @Before
    public void setUp() {
        // Each test takes the store from a backend started here, before any activity is built.
        store = StubBackend.start().store();
        // The SDK profile, account and session are held statically and outlive a test, so they are
        // cleared before each one.
        UserManagement.setStandInProfile(null);
        Session.clearStandInAccount();
        Session.setActiveSession(null);
        // Granted up front so screens run as if the user had already allowed them; the
        // denied-permission test revokes one itself.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The operator name stays fixed for every test; tests vary only the device id and line
        // number, through phone().
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("SKTelecom");
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    // ---------------------------------------------------------------------------------------
    // Jobs
    // ---------------------------------------------------------------------------------------

    @Test
    public void splashRoutesEachAccountState() {
        // With no account written, the splash goes to login.
        assertEquals(HeyLoginActivity.class, fromLogo(null).getClass());
        // A joined member who has not yet agreed goes to the agreement screen.
        assertEquals(HeyAgreementActivity.class, fromLogo(store.addJoinedMember("dev-s4", "01000000004").uid).getClass());

        // Agreed but without a complete profile, so the membership form follows.
        Store.Member pending = store.addJoinedMember("dev-s5", "01000000005");
        pending.agreed = true;
        assertEquals(HeyMemberShipActivity.class, fromLogo(pending.uid).getClass());

        // With USER_LOCK stored as "1" in the package-named preferences, a full member goes to the
        // PIN lock screen.
        app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE).edit().putString("USER_LOCK", "1").commit();
        assertEquals(HeySettingPinLockActivity.class, fromLogo(store.addMember("F", "영희", "19920202", "서울", null).uid).getClass());
    }

    @Test
    public void newerMarketVersionAsksToUpdateAndOpensTheMarket() {
        // Server version "2" is newer, so the update alert appears; finally puts "1" back so later
        // tests see the usual entry.
        store.setAppInfo("co.kr.welbevik.hey", "2", "market://details?id=co.kr.welbevik.hey");
        try {
            Activity logo = Robolectric.buildActivity(HeyLogoActivity.class).setup().get();
            StubBackend.settle();
            assertTrue(StubBackend.shown(logo).contains(app().getString(R.string.alert_update)));
            // OK must both finish the splash and start a VIEW intent on the market link.
            clickDialog(R.id.dialog_btn_ok);
            assertTrue(logo.isFinishing());
            Intent market = shadowOf(app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertEquals("market://details?id=co.kr.welbevik.hey", market.getDataString());
        } finally {
            store.setAppInfo("co.kr.welbevik.hey", "1", "market://details?id=co.kr.welbevik.hey");
        }
    }

    /** The version check refused (the package unknown to the server) or answered without a version. */
    @Test
    @SuppressWarnings("unchecked")
    public void failedVersionCheckSaysSoAndLeaves() throws ReflectiveOperationException {
        // The private appInfo map is read by reflection, so the app's entry can be removed and
        // later restored as the same array.
        Field field = Store.class.getDeclaredField("appInfo");
        field.setAccessible(true);
        Map<String, String[]> appInfo = (Map<String, String[]>) field.get(store);
        String[] info = appInfo.remove("co.kr.welbevik.hey");
        try {
            // Round 0 runs with no entry at all; round 1 runs after setAppInfo with a null version
            // and the entry's URL from info[1]. Both must end in the server error dialog with
            // nothing started.
            for (int round = 0; round < 2; round++) {
                Activity logo = Robolectric.buildActivity(HeyLogoActivity.class).setup().get();
                StubBackend.settle();
                assertTrue(StubBackend.shown(logo).contains(app().getString(R.string.msg_server_error)));
                clickDialog(R.id.dialog_btn_ok);
                assertTrue(logo.isFinishing());
                assertNull(shadowOf(logo).getNextStartedActivity());
                store.setAppInfo("co.kr.welbevik.hey", null, info[1]);
            }
        } finally {
            // Puts the original array back even when an assertion failed.
            appInfo.put("co.kr.welbevik.hey", info);
        }
    }

    @Test
    public void suspendedMemberSeesTheServersMessageAndLeaves() {
        Store.Member m = store.addMember("M", "정지", "19900101", "서울", null);
        // The dialog must show this suspendMsg text exactly as the server holds it.
        m.suspendMsg = "이용이 정지된 계정입니다.";
        // Writing the uid makes the splash start as this member, the same step fromLogo takes.
        HeyApplication.getInstance().writeAccount(app(), m.uid);
        Activity logo = Robolectric.buildActivity(HeyLogoActivity.class).setup().get();
        StubBackend.settle();
        assertTrue(StubBackend.shown(logo).contains("이용이 정지된 계정입니다."));
        clickDialog(R.id.dialog_btn_ok);
        assertTrue(logo.isFinishing());
        assertNull(shadowOf(logo).getNextStartedActivity());
    }

    @Test
    public void mobileJoinCreatesMemberThenKnownMemberGoesToMain() {
        // joinByMobile returns the screen the login went to once the join was done.
        HeyLoginActivity login = loginScreen("dev-mobile", "01011112222");
        Activity next = joinByMobile(login);
        assertEquals(HeyMemberShipActivity.class, next.getClass());
        Store.Member m = store.memberByDevice("dev-mobile");
        assertEquals("01011112222", m.phone);
        // The new member's uid is stored as this device's account.
        assertEquals(m.uid, HeyApplication.getInstance().readAccount(app()));

        // With the profile flagged complete, the same device logging in again goes straight to
        // MainActivity.
        m.profileComplete = true;
        HeyLoginActivity again = loginScreen("dev-mobile", "01011112222");
        assertEquals(MainActivity.class, nextStarted(joinFrom(again)));
    }

    @Test
    public void kakaoAndFacebookLogInJoinTheNamedAccount() {
        // The Kakao profile the SDK hands back on click; its nickname is expected to become the
        // member's snsName.
        UserManagement.setStandInProfile(new UserProfile(777001L, "카카오친구", null));
        HeyLoginActivity login = loginScreen("dev-kakao", "01022223333");
        login.findViewById(R.id.btn_login_kakao).performClick();
        StubBackend.settle();
        assertEquals(HeyMemberShipActivity.class, nextStarted(login));
        Store.Member kakao = store.memberByDevice("dev-kakao");
        assertEquals("c_join", kakao.joinType);
        assertEquals("카카오친구", kakao.snsName);

        // The Facebook account, given as id, name, email, gender and locale; the id and email end
        // up on the member.
        Session.setStandInAccount("fb-9001", "Kim", "kim@mail.example", "male", "ko_KR");
        HeyLoginActivity fb = loginScreen("dev-facebook", "01033334444");
        fb.findViewById(R.id.btn_login_facebook).performClick();
        StubBackend.settle();
        assertEquals(HeyMemberShipActivity.class, nextStarted(fb));
        Store.Member face = store.memberByDevice("dev-facebook");
        assertEquals("fb-9001", face.snsId);
        assertEquals("kim@mail.example", face.snsEmail);
        assertEquals(face.uid, HeyApplication.getInstance().readAccount(app()));
    }

    @Test
    public void kakaoLogInAfterGoingBackStartsTheFormOnce() {
        // Both rounds use the same Kakao profile, so round 1 logs in as the member round 0
        // created.
        UserManagement.setStandInProfile(new UserProfile(777002L, "다시온친구", null));
        phone("dev-kakao-again", "01055556666");
        Intent intent = new Intent(app(), HeyLoginActivity.class);
        // Round 0 starts from a plain login intent and round 1 from the intent the form's back
        // confirmation started, so a login after going back must still start exactly one form.
        for (int round = 0; round < 2; round++) {
            ActivityController<HeyLoginActivity> login = Robolectric.buildActivity(HeyLoginActivity.class, intent).setup();
            StubBackend.settle();
            // Drops anything started during setup, so only what the click starts is counted.
            shadowOf(app()).clearNextStartedActivities();
            login.get().findViewById(R.id.btn_login_kakao).performClick();
            StubBackend.settle();
            List<Intent> forms = started(login.get(), HeyMemberShipActivity.class);
            assertEquals(1, forms.size());
            // The login is torn down before the form is built.
            login.pause().stop().destroy();

            Activity form = Robolectric.buildActivity(HeyMemberShipActivity.class, forms.get(0)).setup().get();
            StubBackend.settle();
            form.findViewById(R.id.btnBack).performClick();
            // Confirming the back dialog must finish the form and start a login screen, whose
            // intent feeds the next round.
            clickDialog(R.id.dialog_btn_confirm_yes);
            assertTrue(form.isFinishing());
            intent = started(form, HeyLoginActivity.class).get(0);
        }
    }

    @Test
    public void logInWithNoAccountNamedStaysWithoutLoading() {
        // setUp cleared the Kakao profile and Facebook account, so both buttons must leave the
        // screen open, show no loading dialog and create no member.
        HeyLoginActivity login = loginScreen("dev-nobody", "01044445555");
        login.findViewById(R.id.btn_login_kakao).performClick();
        StubBackend.settle();
        assertFalse(login.isFinishing());
        assertFalse(loadingShown());
        login.findViewById(R.id.btn_login_facebook).performClick();
        StubBackend.settle();
        assertFalse(login.isFinishing());
        assertFalse(loadingShown());
        assertNull(store.memberByDevice("dev-nobody"));
    }

    @Test
    public void refusedLogInSaysSoAndStays() {
        // This account has no id; the test expects the join-failure toast, no form and the login
        // still open.
        Session.setStandInAccount("", "Lee", "lee@mail.example", "male", "ko_KR");
        HeyLoginActivity login = loginScreen("dev-refused", "01012343333");
        login.findViewById(R.id.btn_login_facebook).performClick();
        StubBackend.settle();
        assertEquals(app().getString(R.string.join_fail_message), ShadowToast.getTextOfLatestToast());
        assertTrue(started(login, HeyMemberShipActivity.class).isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void eventPopUpsOpenOnceUntilDismissedForGood() {
        // Two pop-ups are seeded, and a fresh login must open both.
        store.addPopup("http://web2.service.example/event/a.html");
        store.addPopup("http://web2.service.example/event/b.html");
        HeyLoginActivity login = loginScreen("dev-event", "01055556666");
        List<String> first = popupUrls(login);
        assertTrue(first.contains("http://web2.service.example/event/a.html"));
        assertTrue(first.contains("http://web2.service.example/event/b.html"));

        Intent a = new Intent(app(), HeyAdWebActivity.class).putExtra(HeyAdWebActivity.KEY_URL, "http://web2.service.example/event/a.html");
        Activity ad = Robolectric.buildActivity(HeyAdWebActivity.class, a).setup().get();
        // btnNotAgain finishes the ad; the second login then shows that a.html no longer opens for
        // this device while b.html still does.
        ad.findViewById(R.id.btnNotAgain).performClick();
        assertTrue(ad.isFinishing());

        List<String> second = popupUrls(loginScreen("dev-event", "01055556666"));
        assertFalse(second.contains("http://web2.service.example/event/a.html"));
        assertTrue(second.contains("http://web2.service.example/event/b.html"));
    }

    @Test
    public void agreementShowsContractsAndMovesToMembership() throws IOException {
        // A joined member who has not agreed, so fromLogo returns the agreement screen.
        Store.Member m = store.addJoinedMember("dev-agree", "01066667777");
        HeyAgreementActivity agree = (HeyAgreementActivity) fromLogo(m.uid);
        String service = ((TextView) agree.findViewById(R.id.txt_service_contract)).getText().toString();
        // Each contract view must hold the first line of its matching asset file.
        assertTrue(service.contains(firstLine("service_contract.txt")));
        assertTrue(((TextView) agree.findViewById(R.id.txt_personal_contract)).getText().toString().contains(firstLine("personal_contract.txt")));
        assertTrue(((TextView) agree.findViewById(R.id.txt_location_contract)).getText().toString().contains(firstLine("location_contract.txt")));
        // Running onStart again and settling must leave the service text exactly as it was.
        ShadowInstrumentation.getInstrumentation().callActivityOnStart(agree);
        StubBackend.settle();
        assertEquals(service, ((TextView) agree.findViewById(R.id.txt_service_contract)).getText().toString());

        View next = agree.findViewById(R.id.btnNext);
        ((CheckBox) agree.findViewById(R.id.check_service)).performClick();
        ((CheckBox) agree.findViewById(R.id.check_personal)).performClick();
        // Two of the three boxes are not enough; next enables only once location is checked too.
        assertFalse(next.isEnabled());
        ((CheckBox) agree.findViewById(R.id.check_location)).performClick();
        assertTrue(next.isEnabled());
        next.performClick();
        StubBackend.settle();
        // The agreement is stored on the member before the form starts.
        assertTrue(m.agreed);
        assertEquals(HeyMemberShipActivity.class, nextStarted(agree));
    }

    @Test
    public void policyLinksOpenTheContractPages() {
        HeyLoginActivity login = loginScreen("dev-links", "01077778888");
        login.findViewById(R.id.txt_agreement_info).performClick();
        // Each policy link starts a view of the URL that HeyWebProtocol gives for that contract.
        assertEquals(HeyWebProtocol.getContractInfo(login), shadowOf(login).getNextStartedActivity().getDataString());
        login.findViewById(R.id.txt_agreement_person).performClick();
        assertEquals(HeyWebProtocol.getContractPerson(login), shadowOf(login).getNextStartedActivity().getDataString());
        login.findViewById(R.id.txt_agreement_gps).performClick();
        assertEquals(HeyWebProtocol.getContractGPS(login), shadowOf(login).getNextStartedActivity().getDataString());
    }

    @Test
    public void membershipProfileWithPhotosIsSubmitted() throws IOException {
        // The form is the screen a fresh mobile join opens, and m is the member that join created.
        HeyMemberShipActivity form = (HeyMemberShipActivity) joinByMobile(loginScreen("dev-profile", "01088889999"));
        Store.Member m = store.memberByDevice("dev-profile");
        ((EditText) form.findViewById(R.id.editUserName)).setText("홍길동");
        ((EditText) form.findViewById(R.id.editNickName)).setText("길동이");
        ((EditText) form.findViewById(R.id.editJob)).setText("개발자");

        // focus opens the date picker; updateDate takes a zero-based month, so (1991, 4, 5) is
        // saved as "1991-05-05".
        focus(form, R.id.editBirthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1991, 4, 5);
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();

        focus(form, R.id.editUserTall);
        AlertDialog tall = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) tall.findViewById(R.id.sex_number_picker)).setValue(177);
        tall.getButton(Dialog.BUTTON_POSITIVE).performClick();

        focus(form, R.id.editUserBlood);
        // Item 1 of the blood list is expected to be saved as "B".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);

        form.findViewById(R.id.radio_male).performClick();
        // Male is saved as "M", and this ideal type is expected as type "3".
        form.findViewById(R.id.radio_ideal_cute).performClick();

        // main photo: picked from the gallery, cropped, uploaded
        form.findViewById(R.id.btnAddMain).performClick();
        // An OK dialog comes first, then the source list, where item 1 starts the gallery pick.
        clickDialog(R.id.dialog_btn_ok);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity shadow = shadowOf(form);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // The pick result points at a 64x64 JPEG in the cache dir, and the form then asks for a
        // crop.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(new File(app().getCacheDir(), "picked.jpg")))));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop request names its own output file; the test writes a JPEG there before
        // returning the result.
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(cropped.getPath()));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        StubBackend.settle();
        Store.Photo main = m.mainPhoto();
        assertNotNull(main);
        // The uploaded photo's idx is kept as the main button's tag.
        assertEquals(main.idx, form.findViewById(R.id.btnAddMain).getTag());
        // The file sits under /photos/<uid>/ with the last path segment of the photo URL as its
        // name; a non-empty body shows the bytes arrived.
        assertTrue(store.file("/photos/" + m.uid + "/" + main.url.substring(main.url.lastIndexOf('/') + 1)).length > 0);

        // extra photo from the camera, then deleted
        LinearLayout photos = (LinearLayout) form.findViewById(R.id.layout_Photo);
        // The view count before the extra photo; adding it must add exactly one child.
        int before = photos.getChildCount();
        form.findViewById(R.id.btnAddProfile).performClick();
        // Item 0 starts the camera; the test fills the output file it names, and the result
        // carries no intent, so the form must read that file.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        StubBackend.settle();
        // The main photo plus the camera one.
        assertEquals(2, m.photos.size());
        assertEquals(before + 1, photos.getChildCount());
        // Tapping the child at index before - 1 and confirming must remove one photo from the
        // server and one view from the layout.
        photos.getChildAt(before - 1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        StubBackend.settle();
        assertEquals(1, m.photos.size());
        assertEquals(before, photos.getChildCount());

        // Every submit in these tests is made with the GPS provider switched on first.
        gpsOn();
        View ok = form.findViewById(R.id.btnOk);
        assertTrue(ok.isEnabled());
        ok.performClick();
        StubBackend.settle();
        assertEquals(MainActivity.class, nextStarted(form));
        assertTrue(m.profileComplete);
        assertEquals("길동이", m.nickname);
        // The picker's zero-based May, month 4, comes back as -05-.
        assertEquals("1991-05-05", m.birthday);
        assertEquals("177", m.height);
        assertEquals("B", m.blood);
        assertEquals("M", m.sex);
        assertEquals("3", m.type);
    }

    // ---------------------------------------------------------------------------------------
    // Rules and error paths
    // ---------------------------------------------------------------------------------------

    @Test
    public void heldBackProfileIsPrefilledAndRefusalsShow() {
        // A female member with a main photo URL and type "2" whose profile is incomplete, so the
        // splash leads to the form, filled from the server.
        Store.Member m = store.addMember("F", "다시입력", "19930303", "서울", "http://web2.service.example/photos/held.jpg");
        m.type = "2";
        m.profileComplete = false;
        HeyMemberShipActivity form = (HeyMemberShipActivity) fromLogo(m.uid);
        String shown = StubBackend.shown(form);
        assertTrue(shown.contains("다시입력"));
        assertTrue(shown.contains("19930303"));
        assertEquals(m.mainPhoto().idx, form.findViewById(R.id.btnAddMain).getTag());
        View ok = form.findViewById(R.id.btnOk);
        assertTrue(ok.isEnabled());

        EditText nick = (EditText) form.findViewById(R.id.editNickName);
        nick.setText("");
        // An empty nickname must disable OK; it is restored before submitting.
        assertFalse(ok.isEnabled());
        nick.setText("다시입력");

        gpsOn();
        // Withdrawing the member after the form loaded makes the submit fail, which must show the
        // server error and start nothing.
        m.withdrawn = true;
        ok.performClick();
        StubBackend.settle();
        assertTrue(StubBackend.shown(form).contains(app().getString(R.string.msg_server_error)));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void phoneNumberMissingRefusesMobileJoin() {
        // No line number is set, so the mobile join must show the missing-number message and
        // create no member.
        HeyLoginActivity login = loginScreen("dev-nosim", null);
        joinFrom(login);
        assertTrue(StubBackend.shown(login).contains(app().getString(R.string.mobile_noninput_msg)));
        assertNull(store.memberByDevice("dev-nosim"));
    }

    @Test
    public void deniedPhonePermissionClosesLoginWithoutEvents() {
        store.addPopup("http://web2.service.example/event/denied.html");
        // setUp granted READ_PHONE_STATE, so it is revoked here, and the callback gets the denial
        // by hand (-1 is PackageManager.PERMISSION_DENIED); the login must finish without opening
        // the seeded pop-up.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        HeyLoginActivity login = Robolectric.buildActivity(HeyLoginActivity.class).setup().get();
        login.onRequestPermissionsResult(1001, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {-1});
        StubBackend.settle();
        assertTrue(login.isFinishing());
        assertTrue(popupUrls(login).isEmpty());
    }

    @Test
    public void changingSexAfterTheIdealTypeKeepsTheType() {
        // The member is female with type "2"; switching to male must still submit, keep type "2"
        // and not show the not-allowed message.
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
        // First case: the mobile screen's back button, with its result code and intent handed back
        // to the login.
        login.findViewById(R.id.btn_login_phone).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        Activity mobile = Robolectric.buildActivity(HeyMemberShipMobileActivity.class, asked.intent).setup().get();
        mobile.findViewById(R.id.btn_back).performClick();
        shadowOf(login).receiveResult(asked.intent, shadowOf(mobile).getResultCode(), shadowOf(mobile).getResultIntent());
        StubBackend.settle();
        assertFalse(loadingShown());

        // Second case: no line number, so confirming leads to an error dialog; once that is
        // dismissed, the loading dialog must be gone too.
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
        // The first two asset lines must appear joined by a newline, so the shown text keeps the
        // asset's line breaks.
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

    /**
     * Writes the account only when uid is given, runs the splash, and returns the activity that
     * StubBackend.follow builds from where the splash went.
     */
    private Activity fromLogo(String uid) {
        if (uid != null) {
            HeyApplication.getInstance().writeAccount(app(), uid);
        }
        Activity logo = Robolectric.buildActivity(HeyLogoActivity.class).setup().get();
        StubBackend.settle();
        return StubBackend.follow(logo);
    }

    /** The login screen on a phone with the given device id and SIM number, permissions granted. */
    private HeyLoginActivity loginScreen(String deviceId, String phone) {
        // The SIM values are set before the activity is built, so setup already sees them.
        phone(deviceId, phone);
        HeyLoginActivity login = Robolectric.buildActivity(HeyLoginActivity.class).setup().get();
        StubBackend.settle();
        return login;
    }

    /** The phone's device id and SIM number. */
    private static void phone(String deviceId, String phone) {
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId(deviceId);
        shadowOf(tm).setLine1Number(phone);
    }

    /** Taps the phone button, confirms on the mobile screen and hands its result back. */
    private HeyLoginActivity joinFrom(HeyLoginActivity login) {
        // The newest for-result intent the button started is taken as the mobile screen's request.
        login.findViewById(R.id.btn_login_phone).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        Activity mobile = Robolectric.buildActivity(HeyMemberShipMobileActivity.class, asked.intent).setup().get();
        mobile.findViewById(R.id.ok_button_membership_mobile).performClick();
        // The mobile screen must finish on OK, so its result code and intent are final when handed
        // back.
        assertTrue(mobile.isFinishing());
        shadowOf(login).receiveResult(asked.intent, shadowOf(mobile).getResultCode(), shadowOf(mobile).getResultIntent());
        StubBackend.settle();
        return login;
    }

    /** Joins by mobile and starts the screen the login screen went on to. */
    @SuppressWarnings("unchecked")
    private Activity joinByMobile(HeyLoginActivity login) {
        Intent next = lastStarted(joinFrom(login));
        try {
            // The class is loaded by the component name in the intent, so whichever screen the
            // login went to is built with its own extras.
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            StubBackend.settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The last activity a screen started, leaving out the event pop-ups it opened on the way
     * (Robolectric hands the started intents back newest first).
     */
    private static Intent lastStarted(Activity from) {
        Intent last = null;
        Intent next;
        // Drains the whole list; since the newest intent comes first, the first one with a
        // component that is not a pop-up is kept, and the assert fails when there is none.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (last == null && next.getComponent() != null && !next.getComponent().getClassName().equals(HeyAdWebActivity.class.getName())) {
                last = next;
            }
        }
        assertNotNull(last);
        return last;
    }

    /** Every started activity of the given class, taking all started intents off the list. */
    private static List<Intent> started(Activity from, Class<? extends Activity> screen) {
        List<Intent> found = new java.util.ArrayList<>();
        Intent next;
        // Intents that do not match are taken off too, so one call empties the list.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                found.add(next);
            }
        }
        return found;
    }

    private static Class<?> nextStarted(Activity from) {
        try {
            // Like lastStarted, this drains every started intent.
            return Class.forName(lastStarted(from).getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> popupUrls(Activity from) {
        List<String> urls = new java.util.ArrayList<>();
        // Uses started, so reading the URLs also clears every started intent.
        for (Intent popup : started(from, HeyAdWebActivity.class)) {
            urls.add(popup.getStringExtra(HeyAdWebActivity.KEY_URL));
        }
        return urls;
    }

    private static void clickDialog(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The newest dialog's button is clicked and the backend settled, since the click may send
        // a request.
        dialog.findViewById(buttonId).performClick();
        StubBackend.settle();
    }

    private static boolean loadingShown() {
        // Checks every dialog shown so far, since the loading dialog need not be the newest.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof HeyLoadingDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static void focus(Activity activity, int id) {
        View field = activity.findViewById(id);
        Dialog before = ShadowDialog.getLatestDialog();
        field.requestFocus();
        // If requestFocus opened no new dialog, the focus listener is called by hand so the picker
        // still appears.
        if (ShadowDialog.getLatestDialog() == before) {
            field.getOnFocusChangeListener().onFocusChange(field, true);
        }
    }

    private static void gpsOn() {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is switched on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static File jpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        // Makes parent dirs first, then writes a black 64x64 RGB JPEG, so the app finds an image
        // it can decode at the path it named.
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private static String asset(String name) throws IOException {
        java.io.InputStream in = app().getAssets().open(name);
        // Decoded as UTF-8 whatever the platform default.
        String text = new String(in.readAllBytes(), "UTF-8");
        in.close();
        return text;
    }

    private static String firstLine(String asset) throws IOException {
        // Trimmed so spaces or a trailing carriage return do not break the contains checks.
        return asset(asset).split("\n")[0].trim();
    }
}
