package co.kr.welbevik.hey;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;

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

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area 2: the main screen, the left menu, today's dating, the first-run guides and the customer centre. */
@RunWith(RobolectricTestRunner.class)
public class MainDatingTest {

    private Store store;

    @Before
    public void setUp() throws Exception {
        store = StubBackend.start().store();
        // MatrixLocationManager keeps the first caller's context in a static; each test has a new application.
        Field instance = MatrixLocationManager.class.getDeclaredField("appInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    @Config(shadows = KoreanGeocoder.class)
    public void mainScreenSendsStartUpRequestsAndShowsTheirAnswers() {
        Store.Member me = store.addMember("M", "민수", "19900101", "", null);
        me.restrainMsg = "욕설 신고로 이용이 제한됩니다.";
        me.attendDates.addAll(java.util.Arrays.asList("2020-01-01", "2020-01-02", "2020-01-03"));
        store.addPopup("http://www.service.example/event/popup" + me.uid + ".html");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        KoreanGeocoder.line = "대한민국 서울특별시 강남구 역삼동";

        MainActivity main = open(me.uid, null);

        assertTrue(content(main) instanceof HeyDatingFragment);
        assertEquals("민수", HeyApplication.getInstance().getMyProfile().getUserNickName());
        assertFalse(me.token.isEmpty());
        Intent event = shadowOf(main).getNextStartedActivity();
        assertEquals(HeyAdWebActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("http://www.service.example/event/popup" + me.uid + ".html", event.getStringExtra("KEY_URL"));

        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(127.03);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        until(() -> me.addr.endsWith("대한민국 서울특별시 강남구 역삼동"));
        assertEquals("37.5", me.latitude);

        noticeButton(noticeWith("출석체크 완료!"), R.id.dialog_btn_ok).performClick();
        noticeButton(noticeWith("욕설 신고로 이용이 제한됩니다."), R.id.dialog_btn_ok).performClick();
        StubBackend.settle();
        assertTrue(me.attendDates.contains(MatrixUtil.getCurrentDate()));
        assertTrue(me.restrainAcked);

        noticeButton(noticeWith("헤이를 평가해 주세요"), R.id.dialog_btn_confirm_yes).performClick();
        Activity review = StubBackend.follow(main);
        assertTrue(review instanceof GoogleReviewActivity);
        review.findViewById(R.id.imgGoogleReview).performClick();
        StubBackend.settle();
        assertTrue(me.reviewed);
        assertTrue(StubBackend.shown(review).contains("리뷰에 참여해 주셔서 감사합니다."));
    }

    // ---------------------------------------------------------------------------------------------

    /** Robolectric's Geocoder answers per instance, and the app makes a new one per look-up. */
    @Implements(Geocoder.class)
    public static class KoreanGeocoder {
        static String line = "";

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.KOREA);
            address.setAddressLine(0, line);
            return Collections.singletonList(address);
        }
    }

    private MainActivity open(String uid, String page) {
        HeyApplication.getInstance().writeAccount(RuntimeEnvironment.getApplication(), uid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (page != null) {
            intent.putExtra(MainActivity.KEY_PAGE, page);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        StubBackend.settle();
        return main;
    }

    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void until(BooleanSupplier done) {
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
        if (view instanceof android.widget.TextView) {
            out.append(((android.widget.TextView) view).getText()).append('|');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.append(texts(g.getChildAt(i)));
            }
        }
        return out.toString();
    }
}
