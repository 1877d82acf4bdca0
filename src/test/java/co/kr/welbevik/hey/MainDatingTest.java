/*
 * Robolectric tests that drive MainActivity and the screens it starts against a stub backend,
 * whose Store the tests seed with members, rooms, keywords and votes and later inspect. Each test
 * seeds the store, opens the main screen through open(), acts on views, and then checks the store,
 * the started intents, the toasts and the shown dialogs. Location is faked in two parts: the
 * KoreanGeocoder shadow returns whatever address line the test set, and locate() simulates a GPS
 * fix and polls until the store holds that address. setUp and tearDown clear the location
 * manager's static instance and switch the default time zone to Asia/Seoul, then restore it.
 */
package co.kr.welbevik.hey;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, the left menu, today's dating, the first-run guides and the customer centre. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainDatingTest.KoreanGeocoder.class)
public class MainDatingTest {

    /**
     * The backend's store, which each test seeds before opening a screen and reads afterwards to
     * see what the app sent.
     */
    private Store store;
    /**
     * The JVM default time zone as it was before setUp, kept so tearDown can put it back.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        store = StubBackend.start().store();
        // Cleared before as well as after each test, so an instance kept from an earlier test
        // class never holds an application that no longer exists.
        forgetLocationManager();
        // A phone in Korea that has granted the location permission before: dating searches by area.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The previous default is saved first so that tearDown can restore it; the Seoul zone
        // makes date-based checks such as today's attendance use Korean dates.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
    }

    @After
    public void tearDown() throws Exception {
        // Restored so that later tests in the same JVM do not inherit the Seoul zone.
        TimeZone.setDefault(zone);
        forgetLocationManager();
    }

    /** MatrixLocationManager keeps the first caller's context in a static; each test has a new application. */
    private static void forgetLocationManager() throws Exception {
        // getDeclaredField finds the field whatever its access, and setAccessible lets the test
        // write it; the null receiver works because the field is static.
        Field instance = MatrixLocationManager.class.getDeclaredField("appInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void mainScreenSendsStartUpRequestsAndShowsTheirAnswers() {
        // The arguments are gender, nickname, birth date, area and photo URL, as the calls in
        // these tests use them; a null photo URL leaves the member without one.
        Store.Member me = store.addMember("M", "민수", "19900101", "", null);
        me.restrainMsg = "욕설 신고로 이용이 제한됩니다.";
        me.attendDates.addAll(java.util.Arrays.asList("2020-01-01", "2020-01-02", "2020-01-03"));
        // The popup URL carries the member's uid, so the check below can tell this test's popup
        // from any other in the store.
        store.addPopup("http://www.service.example/event/popup" + me.uid + ".html");

        // A null page leaves out KEY_PAGE, so the activity opens on its default content, the
        // dating fragment.
        MainActivity main = open(me.uid, null);

        assertTrue(content(main) instanceof HeyDatingFragment);
        assertEquals("민수", HeyApplication.getInstance().getMyProfile().getUserNickName());
        assertFalse(me.token.isEmpty());
        // The first activity the screen starts is expected to be the event popup, which loads the
        // stored URL from the KEY_URL extra.
        Intent event = shadowOf(main).getNextStartedActivity();
        assertEquals(HeyAdWebActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("http://www.service.example/event/popup" + me.uid + ".html", event.getStringExtra("KEY_URL"));

        locate(main, "대한민국 서울특별시 강남구 역삼동");
        // 35.16 is the latitude of the fix that locate() simulates, so this shows the app uploaded
        // the fix itself as well as the geocoded address.
        assertEquals("35.16", me.latitude);

        // Each notice is closed in turn with its OK button; settling afterwards lets the store
        // record today's attendance and the acknowledged restriction.
        noticeButton(noticeWith("출석체크 완료!"), R.id.dialog_btn_ok).performClick();
        noticeButton(noticeWith("욕설 신고로 이용이 제한됩니다."), R.id.dialog_btn_ok).performClick();
        StubBackend.settle();
        assertTrue(me.attendDates.contains(MatrixUtil.getCurrentDate()));
        assertTrue(me.restrainAcked);

        // Accepting the rating notice leads to the review screen, and tapping its image must mark
        // the member as reviewed and show the thank-you text.
        noticeButton(noticeWith("헤이를 평가해 주세요"), R.id.dialog_btn_confirm_yes).performClick();
        Activity review = StubBackend.follow(main);
        assertTrue(review instanceof GoogleReviewActivity);
        review.findViewById(R.id.imgGoogleReview).performClick();
        StubBackend.settle();
        assertTrue(me.reviewed);
        assertTrue(StubBackend.shown(review).contains("리뷰에 참여해 주셔서 감사합니다."));
    }

    /** A push comes in after the badge file was left empty (a failed write): it still notifies and counts. */
    @Test
    public void pushAfterAnEmptyBadgeFileStillNotifies() throws IOException {
        HeyApplication app = HeyApplication.getInstance();
        // Opening and closing the stream at once leaves badge.txt as an existing zero-byte file.
        new FileOutputStream(app.getHeyInternalDir(app) + "badge.txt").close();
        Intent push = new Intent().putExtra("message", "{\"push_type\":\"PUSH\",\"msg\":\"공지 알림\",\"url\":\"\"}");
        // create() runs the service's onCreate, and onHandleIntent is then called directly with
        // the same intent, so the push is handled on the test thread.
        Robolectric.buildIntentService(GcmIntentService.class, push).create().get().onHandleIntent(push);
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(GcmIntentService.MQTT_NOTIFICATION_UPDATE);
        assertNotNull(n);
        assertEquals("공지 알림", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // An empty badge file is expected to count as zero, so one push brings the badge to 1.
        assertEquals(1, app.getBadgeCount());
    }

    @Test
    public void leftMenuShowsBadgesAndPhotoAndOpensEachScreenInTheOneContentFrame() {
        Store.Member me = store.addMember("M", "준호", "19910101", "", "http://web2.service.example/photos/me.jpg");
        Store.Member her = store.addMember("F", "지은", "19920202", "", null);
        // A single unread message from her is expected to set the chat badge to 1 when the menu
        // opens.
        store.sendChat(store.openRoom(her.uid, me.uid).idx, her.uid, "안녕하세요");
        MainActivity main = open(me.uid, null);

        main.getSlidingMenu().showMenu();
        StubBackend.settle();
        TextView chatBadge = main.findViewById(R.id.txtChatNew);
        assertEquals(View.VISIBLE, chatBadge.getVisibility());
        assertEquals("1", chatBadge.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.txtAlarmNew).getVisibility());
        assertEquals("http://web2.service.example/photos/me.jpg", HeyApplication.getInstance().getMyProfile().getUserProfileUrl());

        // Settings must replace the content in the one container and close the menu; Back then
        // returns to dating instead of finishing the activity.
        main.findViewById(R.id.btnSetting).performClick();
        StubBackend.settle();
        assertTrue(content(main) instanceof HeySettingFragment);
        assertFalse(main.getSlidingMenu().isMenuShowing());
        main.onBackPressed();
        StubBackend.settle();
        assertTrue(content(main) instanceof HeyDatingFragment);
        assertFalse(main.isFinishing());

        main.getSlidingMenu().showMenu();
        // Choosing matching while dating is already shown must not add a second dating fragment,
        // which datingFragments counts.
        main.findViewById(R.id.btnMatching).performClick();
        StubBackend.settle();
        assertEquals(1, datingFragments(main));
    }

    @Test
    public void notificationPagesOpenOverDatingAndBackTwiceLeavesThroughTheAdScreen() {
        Store.Member me = store.addMember("M", "태호", "19890101", "", null);
        // Each page constant passed through KEY_PAGE picks the fragment that fills the container
        // at start.
        assertTrue(content(open(me.uid, MainActivity.PAGE_ALARM)) instanceof HeyAlarmFragment);
        assertTrue(content(open(me.uid, MainActivity.PAGE_EVENT)) instanceof HeyEventFragment);
        MainActivity main = open(me.uid, MainActivity.PAGE_MTM);
        assertTrue(content(main) instanceof HeyInformationFragment);

        // The first Back leaves the notification page for dating, the second only shows the
        // back_end_msg toast, and the third starts the full-screen ad and finishes.
        main.onBackPressed();
        StubBackend.settle();
        assertTrue(content(main) instanceof HeyDatingFragment);
        main.onBackPressed();
        assertEquals(main.getString(R.string.back_end_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertNotNull(started(main, HeyAdmobFullActivity.class));
        assertTrue(main.isFinishing());
    }

    @Test
    public void datingShowsHeartsAndToksAndCountsDownToTheNextFreeTok() {
        Store.Member me = store.addMember("M", "동훈", "19880101", "", null);
        me.hearts = 7;
        me.toks = 1;
        // The free tok was recharged ten minutes ago; the pattern accepts 50:00 or 49:ss, so the
        // countdown is expected to run one hour from tokRechargeAt, with the seconds the test has
        // taken already gone.
        me.tokRechargeAt = System.currentTimeMillis() - 10 * 60_000L;
        MainActivity main = open(me.uid, null);

        assertEquals("7", text(main, R.id.txtHeyCount));
        assertEquals("1", text(main, R.id.txtTokCount));
        assertTrue(text(main, R.id.txtTokTime), text(main, R.id.txtTokTime).matches("(49|50):\\d\\d"));

        Store.Member full = store.addMember("M", "상우", "19880202", "", null);
        // A member left at the store's defaults is expected to hold the maximum number of toks, so
        // the countdown shows MAX.
        main = open(full.uid, null);
        assertEquals("MAX", text(main, R.id.txtTokTime));
    }

    @Test
    public void searchByMyAreaOpensMatchingWithTheFoundWomenAndFillsTheUnmetStrip() {
        Store.Member me = store.addMember("M", "영수", "19900303", "", null);
        // Only near is a woman whose area matches the Busan Haeundae fix; far is a woman in Seoul
        // and man has the wrong gender.
        Store.Member near = store.addMember("F", "수진", "19930303", "Asia/Seoul 대한민국 부산광역시 해운대구", "http://web2.service.example/photos/sujin.jpg");
        Store.Member far = store.addMember("F", "민지", "19930404", "Asia/Seoul 대한민국 서울특별시 종로구", null);
        Store.Member man = store.addMember("M", "철민", "19930505", "Asia/Seoul 대한민국 부산광역시 수영구", null);
        MainActivity main = open(me.uid, null);
        locate(main, "대한민국 부산광역시 해운대구 우동");

        tapHey(main);
        StubBackend.settle();
        Intent matching = started(main, HeyMatchingActivity.class);
        assertNotNull(matching);
        String found = matching.getStringExtra("USER_LIST");
        // The uids are matched with their quotes, so a uid such as 12 cannot match inside 123.
        assertTrue(found, found.contains("\"" + near.uid + "\""));
        assertFalse(found.contains("\"" + far.uid + "\""));
        assertFalse(found.contains("\"" + man.uid + "\""));
        // The cached profile's tok count must equal the store's after the search, so any tok the
        // search spends shows on the phone.
        assertEquals(String.valueOf(store.member(me.uid).toks), HeyApplication.getInstance().getMyProfile().getUserTok());

        // Showing the matching screen once is expected to leave its members in the unmet strip
        // that the reopened main screen shows.
        Robolectric.buildActivity(HeyMatchingActivity.class, matching).setup();
        StubBackend.settle();
        main = open(me.uid, null);
        LinearLayout strip = main.findViewById(R.id.layoutChance);
        assertEquals(View.VISIBLE, strip.getVisibility());
        View nearFace = null;
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Each face in the strip carries its HeyUser as the view tag, which is how the face
            // for near is found.
            if (near.uid.equals(((HeyUser) strip.getChildAt(i).getTag()).getUserIdx())) {
                nearFace = strip.getChildAt(i);
            }
        }
        assertNotNull(nearFace);
        nearFace.performClick();
        assertEquals(near.uid, started(main, HeyUnMeetActivity.class).getStringExtra("SEARCH_UID"));
    }

    @Test
    public void searchByChosenAreaIdealTypeAndKeywordFindsOnlyWomenWhoFitAll() {
        Store.Member me = store.addMember("M", "현우", "19900606", "", null);
        // Adding the member's uid makes the keyword his alone, so no member seeded by another test
        // shares it.
        String keyword = "스쿠버" + me.uid;
        store.addKeyword(me.uid, keyword);
        Store.Member fits = store.addMember("F", "하나", "19940101", "제주 서귀포시", null);
        Store.Member otherType = store.addMember("F", "두리", "19940202", "제주 제주시", null);
        Store.Member noKeyword = store.addMember("F", "세리", "19940303", "제주 제주시", null);
        store.addKeyword(fits.uid, keyword);
        store.addKeyword(otherType.uid, keyword);
        // Type 3 is the vote that the profile test shows the cute button sends; otherType gets
        // type 1, and noKeyword gets type 3 but lacks the keyword.
        vote(me.uid, fits.uid, "3");
        vote(me.uid, otherType.uid, "1");
        vote(me.uid, noKeyword.uid, "3");
        MainActivity main = open(me.uid, null);
        // GPS is switched on without a fix; a search by a chosen area does not wait for a
        // location.
        gps(main, true);

        main.findViewById(R.id.btnArea).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.radioJeju).performClick();
        main.findViewById(R.id.btnIdeal).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.radioCute).performClick();
        main.findViewById(R.id.btnKeyword).performClick();
        StubBackend.settle();
        // The keyword button only becomes selected once the backend has answered that the member
        // has a keyword.
        assertTrue(main.findViewById(R.id.btnKeyword).isSelected());
        tapHey(main);
        StubBackend.settle();

        String found = started(main, HeyMatchingActivity.class).getStringExtra("USER_LIST");
        assertTrue(found, found.contains("\"" + fits.uid + "\""));
        assertTrue(found, found.contains(keyword));
        assertFalse(found.contains("\"" + otherType.uid + "\""));
        assertFalse(found.contains("\"" + noKeyword.uid + "\""));
    }

    /** With an area saved, the user picks nearby, opens the area dialog and backs out of it: nearby stays. */
    @Test
    public void areaDialogShowsTheSavedAreaWithoutChoosingIt() {
        Store.Member me = store.addMember("M", "지역", "19900707", "", null);
        MainActivity main = open(me.uid, null);
        // Choosing Jeju here saves it as the member's area, which the second main screen reads.
        main.findViewById(R.id.btnArea).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.radioJeju).performClick();

        main = open(me.uid, null);
        main.findViewById(R.id.btnNear).performClick();
        main.findViewById(R.id.btnArea).performClick();
        Dialog area = ShadowDialog.getLatestDialog();
        // The saved area is shown checked in the dialog, but backing out must keep nearby search
        // selected rather than switching to the area.
        assertTrue(((RadioButton) area.findViewById(R.id.radioJeju)).isChecked());
        area.onBackPressed();
        assertFalse(area.isShowing());
        assertTrue(main.findViewById(R.id.btnNear).isSelected());
        assertFalse(main.findViewById(R.id.btnArea).isSelected());
    }

    @Test
    public void searchRefusalsShowTheirMessageOrLeadToBuyingToks() {
        Store.Member me = store.addMember("M", "재석", "19870101", "", null);
        MainActivity main = open(me.uid, null);
        gps(main, false);
        // No started intent names android.app.Activity itself, so this drains every intent started
        // so far and leaves the settings intent as the next one.
        started(main, Activity.class);
        tapHey(main);
        // With GPS off, Hey asks whether to open the location settings, and yes starts
        // ACTION_LOCATION_SOURCE_SETTINGS.
        noticeButton(noticeWith(main.getString(R.string.str_msg_errCityInfor)), R.id.dialog_btn_confirm_yes).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        gps(main, true);
        main.findViewById(R.id.btnKeyword).performClick();
        StubBackend.settle();
        // With no keyword of his own, the keyword button shows a notice whose OK leads to the
        // keyword screen.
        noticeButton(noticeWith(main.getString(R.string.str_msg_notmykeyword)), R.id.dialog_btn_ok).performClick();
        assertNotNull(started(main, HeyKeywordActivity.class));

        // The keyword is unique to him, so a keyword search finds nobody and the not-found message
        // is shown.
        store.addKeyword(me.uid, "외계어" + me.uid);
        main.findViewById(R.id.btnKeyword).performClick();
        StubBackend.settle();
        tapHey(main);
        StubBackend.settle();
        assertTrue(StubBackend.shown(main).contains(main.getString(R.string.str_msg_notfoundperson)));

        // With no toks left, Hey is expected to open the tok purchase screen with 3 as the
        // KEY_FREETOK extra.
        me.toks = 0;
        tapHey(main);
        StubBackend.settle();
        assertEquals("3", started(main, HeyChangeTokActivity.class).getStringExtra(HeyChangeTokActivity.KEY_FREETOK));
    }

    @Test
    public void firstRunGuidesShowOnceAndClose() {
        Store.Member me = store.addMember("M", "guide", "19900101", "", null);
        MainActivity main = open(me.uid, null);
        // The first main screen starts the guide; tapping its layout finishes it, and a later main
        // screen must not start it again.
        Activity guide = Robolectric.buildActivity(HeyGuideActivity.class, started(main, HeyGuideActivity.class)).setup().get();
        guide.findViewById(R.id.layoutGuide).performClick();
        assertTrue(guide.isFinishing());
        assertNull(started(open(me.uid, null), HeyGuideActivity.class));

        Intent list = new Intent(main, HeyMatchingActivity.class);
        list.putExtra("TYPE", "TYPE_MULTI");
        // An empty JSON list is enough to open the matching screen in multi mode, which is
        // expected to start its match guide once.
        list.putExtra("USER_LIST", "[]");
        Activity matching = Robolectric.buildActivity(HeyMatchingActivity.class, list).setup().get();
        Activity matchGuide = Robolectric.buildActivity(HeyMatchGuideActivity.class, started(matching, HeyMatchGuideActivity.class)).setup().get();
        matchGuide.findViewById(R.id.imgbtnClose).performClick();
        assertTrue(matchGuide.isFinishing());
        assertNull(started(Robolectric.buildActivity(HeyMatchingActivity.class, list).setup().get(), HeyMatchGuideActivity.class));
    }

    @Test
    public void customerCentreOpensFaqAndOneToOneQuestions() {
        Store.Member me = store.addMember("M", "고객", "19900101", "", null);
        MainActivity main = open(me.uid, null);
        main.getSlidingMenu().showMenu();
        // The customer centre is the information fragment, and its two buttons start the FAQ and
        // one-to-one question screens.
        main.findViewById(R.id.btnNoticePost).performClick();
        StubBackend.settle();
        assertTrue(content(main) instanceof HeyInformationFragment);

        main.findViewById(R.id.btn_Faq).performClick();
        assertNotNull(started(main, HeyFaqActivity.class));
        main.findViewById(R.id.btn_MantoMan).performClick();
        assertNotNull(started(main, HeyManToManActivity.class));
    }

    // ---------------------------------------------------------------------------------------------

    /** Robolectric's Geocoder answers per instance, and the app makes a new one per look-up. */
    @Implements(Geocoder.class)
    public static class KoreanGeocoder {
        /**
         * Static, so every Geocoder the app creates returns the address line the test last set.
         */
        static String line = "";

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Whatever the coordinates or maxResults, it returns one Korean-locale address whose
            // first line is the test's line.
            Address address = new Address(Locale.KOREA);
            address.setAddressLine(0, line);
            return Collections.singletonList(address);
        }
    }

    private static MainActivity open(String uid, String page) {
        // The account is written for the uid, and the cached user index is cleared so that the new
        // activity takes the member from the account.
        HeyApplication.getInstance().writeAccount(RuntimeEnvironment.getApplication(), uid);
        HeyApplication.getInstance().getMyProfile().setUserIdx(""); // a fresh start reads the account
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (page != null) {
            intent.putExtra(MainActivity.KEY_PAGE, page);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Settling before returning lets the start-up requests be answered, so tests see the
        // screen as loaded.
        StubBackend.settle();
        return main;
    }

    private static Fragment content(MainActivity main) {
        // The fragment currently in the one content frame, R.id.container.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps Hey as a user does; taps closer than 300 ms of real time are a double tap, which the button ignores. */
    private static void tapHey(MainActivity main) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        main.findViewById(R.id.btnHey).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int datingFragments(MainActivity main) {
        // Only added fragments are counted, so a dating fragment already removed but still known
        // to the manager does not count.
        int n = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HeyDatingFragment && f.isAdded()) {
                n++;
            }
        }
        return n;
    }

    /** The next activity of that class the screen started (others started meanwhile are passed over), or null. */
    private static Intent started(Activity from, Class<? extends Activity> cls) {
        // Each getNextStartedActivity call consumes an intent, so intents of other classes passed
        // over here are gone for later checks.
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                return next;
            }
        }
        return null;
    }

    private static void gps(MainActivity main, boolean on) {
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Turning the GPS provider on or off through the shadow decides whether the app finds
        // location enabled.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** A GPS fix whose address the geocoder gives as the line; waits until the app has sent it. */
    private void locate(MainActivity main, String line) {
        // The line is set before the fix, because the app geocodes the fix when it arrives.
        KoreanGeocoder.line = line;
        gps(main, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.16);
        fix.setLongitude(129.16);
        // The fix is stamped with the current time, and its coordinates give the 35.16 latitude
        // that the start-up test expects.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The uid is read from the profile, which open() has caused the activity to fill, and the
        // wait ends when the store's address ends with the line.
        String uid = HeyApplication.getInstance().getMyProfile().getUserIdx();
        until(() -> store.member(uid).addr.endsWith(line));
    }

    /** Another member's first-impression vote, sent as that member's app sends it. */
    private static void vote(String rater, String target, String type) {
        try {
            // The request goes straight to the app's server URL with the same JSON body the app
            // builds, so no screen of the rater's is needed.
            HttpURLConnection c = (HttpURLConnection) new URL(HeyWebProtocol.getHeyUrl(RuntimeEnvironment.getApplication())).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            c.getOutputStream().write(HeyDataObject.getIdealPerson(rater, target, type).getBytes(StandardCharsets.UTF_8));
            // The test fails unless the response body contains S000; an IOException is rethrown
            // unchecked so callers need not declare it.
            assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("S000"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void until(BooleanSupplier done) {
        // At most 50 rounds of settling and a 20 ms sleep, about one second plus settle time; the
        // final assertion reports a condition that never became true.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            StubBackend.settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** The showing notice dialog whose title or messages contain the text. */
    private static Dialog noticeWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only notice dialogs still showing are searched, and the text may be in the title or
            // in any message within the dialog's view tree.
            if (d instanceof HeyNoticeDialog && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                return d;
            }
        }
        throw new AssertionError("no dialog shows " + text);
    }

    private static View noticeButton(Dialog dialog, int id) {
        View button = dialog.findViewById(id);
        assertNotNull(button);
        return button;
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Every TextView's text is added with a '|' after it, so texts of neighbouring views
        // cannot run together into a false match.
        if (view instanceof android.widget.TextView) {
            out.append(((android.widget.TextView) view).getText()).append('|');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            // Recurses depth first through every child, so texts nested at any depth are included.
            for (int i = 0; i < g.getChildCount(); i++) {
                out.append(texts(g.getChildAt(i)));
            }
        }
        return out.toString();
    }
}
