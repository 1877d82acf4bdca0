/*
 * Drives the purchase and item screens end to end against the stub backend and a billing service
 * that records its calls. Each test adds a member to the shared Store and signs them in through
 * main(). It then taps views and waits with settle() or await() before checking the screen text
 * from StubBackend.shown, the Store's counts and the recorded billing calls. Helpers that read
 * started intents pop them from the activity's queue, so each intent can be matched only once. No
 * purchase screen is ever started, so a tap that reaches getBuyIntent grants nothing unless a
 * purchase was recorded beforehand.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /** The billing stand-in, noting the calls the app makes on it. */
    static class Billing extends InAppBillingStandIn {
        /**
         * Synchronized because the app may call the service from its own threads while the test
         * reads the list; each entry holds the call name and its sku, type or token so tests can
         * match it exactly.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        /**
         * Each override records the call and then defers to the superclass, so the answers stay
         * those of InAppBillingStandIn and only the record is added.
         */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            calls.add("getBuyIntent " + sku);
            return super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            calls.add("getPurchases " + type);
            return super.getPurchases(apiVersion, packageName, type, continuationToken);
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            calls.add("consumePurchase " + purchaseToken);
            return super.consumePurchase(apiVersion, packageName, purchaseToken);
        }
    }

    private Store store;
    private Billing billing;

    @Before
    public void setUp() {
        store = StubBackend.start().store();
        // Recorded purchases are kept on the class rather than on an instance, so they are cleared
        // here; otherwise an earlier test's purchase would be found and paid at start-up.
        InAppBillingStandIn.clearPurchases();
        // StubBackend.start() has just bound a plain InAppBillingStandIn; registering this one
        // afterwards replaces it, so the app's calls land on the recording subclass.
        billing = new Billing();
        // What the app's implicit bind to com.android.vending reaches under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                billing);
    }

    /**
     * Each call adds another member to the Store, so tests can make several, such as a partner for
     * the unmet screen or a withdrawn one.
     */
    private Store.Member member() {
        return store.addMember("M", "철수", "19900101", "서울", "http://web2.service.example/photos/p.jpg");
    }

    /** Signs the member in on this device and starts the app from its launcher, up to the main screen. */
    private MainActivity main(Store.Member m) {
        // The stored uid is what routes start-up to MainActivity; the cast fails if start-up lands
        // anywhere else.
        HeyApplication.getInstance().writeAccount(RuntimeEnvironment.getApplication(), m.uid);
        Activity logo = Robolectric.buildActivity(HeyLogoActivity.class).setup().get();
        StubBackend.settle();
        return (MainActivity) StubBackend.follow(logo);
    }

    /** Runs the main looper until the condition holds (work on the app's own threads), then settles. */
    private static void await(BooleanSupplier done) {
        // At most 250 rounds with 20 ms of real sleep each, about five seconds; if the condition
        // never holds, the loop simply ends and the assertions that follow report the failure.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Settling afterwards lets the requests and delayed tasks set off by that work finish as
        // well.
        StubBackend.settle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        StubBackend.settle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Pops the started intents until one for the class; null if there is none. */
    private static Intent startedFor(Activity from, Class<?> cls) {
        Intent next;
        // Intents that don't match are popped and dropped along the way, so a later call on the
        // same activity will not see them again.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                return next;
            }
        }
        return null;
    }

    /** Whether the activity started anything for a billing result (the Play purchase screen). */
    private static boolean purchaseUiStarted(Activity a) {
        ShadowActivity.IntentForResult next;
        // This also empties the queue as it goes; a request code of either billing kind counts,
        // and any other result request is skipped.
        while ((next = shadowOf(a).getNextStartedActivityForResult()) != null) {
            if (next.requestCode == HeyStoreActivity.BILLING_INAPP_REQUEST || next.requestCode == HeyStoreActivity.BILLING_SUBS_REQUEST) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the purchase JSON the billing service hands back; the token is reused in the order
     * id, and the sku is repeated as productId, which decides what the backend grants in the
     * recorded-purchase tests.
     */
    private static String purchase(String sku, String token) {
        return "{\"orderId\":\"GPA." + token + "\",\"packageName\":\"co.kr.welbevik.hey\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":\"1700000000000\",\"purchaseState\":\"0\",\"developerPayload\":\"p\","
                + "\"purchaseToken\":\"" + token + "\"}";
    }

    @Test
    public void storeFromMenuShowsItemsAndAnUnpaidTapGrantsNothing() {
        Store.Member m = member();
        // The balance is taken before start-up so the end of the test proves the tap changed
        // nothing.
        int hearts = m.hearts;
        MainActivity main = main(m);
        // The start-up check of pending purchases asks for both kinds and finds none.
        await(() -> billing.calls.size() >= 2);
        assertTrue(billing.calls.contains("getPurchases inapp"));
        assertTrue(billing.calls.contains("getPurchases subs"));

        // MainActivity registers the store fragment under tag "8" in its fragment manager.
        click(main, R.id.btnHeyStore);
        Fragment store8 = main.getSupportFragmentManager().findFragmentByTag("8");
        assertTrue(store8 instanceof HeyStoreFragment);
        assertTrue(StubBackend.shown(main).contains("하트 10개"));

        // The heart-10 tap reaches getBuyIntent, but no billing request follows, the screen text
        // stays identical, and neither hearts nor purchases change.
        String before = StubBackend.shown(main);
        main.findViewById(R.id.fragment_store_layout_heart_10).performClick();
        StubBackend.settle();
        assertTrue(billing.calls.contains("getBuyIntent 1_heart_10_4900"));
        assertFalse(purchaseUiStarted(main));
        assertEquals(before, StubBackend.shown(main));
        assertEquals(hearts, store.member(m.uid).hearts);
        assertTrue(paidBy(m).isEmpty());
    }

    @Test
    public void recordedPurchaseIsPaidAtStartConsumedAndItsHeartsShowInMyItems() {
        Store.Member m = member();
        int hearts = m.hearts;
        // Recorded before start-up, so the check of pending purchases finds it; the token contains
        // the uid so the consume call can be matched to this member.
        InAppBillingStandIn.recordPurchase("inapp", "1_heart_10_4900", purchase("1_heart_10_4900", "tok-" + m.uid), "sig");
        MainActivity main = main(m);
        // Start-up pays the recorded purchase: the Store gains a purchase for this member, 10
        // hearts are added, the token is consumed, and the profile held by HeyApplication carries
        // the new total.
        await(() -> !paidBy(m).isEmpty());

        assertEquals("1_heart_10_4900", paidBy(m).get(0).productId);
        assertEquals(hearts + 10, store.member(m.uid).hearts);
        assertTrue(billing.calls.contains("consumePurchase tok-" + m.uid));
        assertTrue(StubBackend.shown(main).contains("구매가 완료되었습니다."));
        assertEquals(String.valueOf(hearts + 10), HeyApplication.getInstance().getMyProfile().getHeart());

        // The item box shows the same total, so the new balance reaches screens opened later too.
        Activity items = myItems(main);
        assertEquals(String.valueOf(hearts + 10), text(items, R.id.heart_count_textView_myitem));
    }

    @Test
    public void recordedPurchaseOfAnUnknownProductIsRefusedWithTheServersMessage() {
        Store.Member m = member();
        int hearts = m.hearts;
        // The backend does not sell this sku; the server's message must appear, and no purchase or
        // hearts may be added.
        InAppBillingStandIn.recordPurchase("inapp", "1_heart_7_0", purchase("1_heart_7_0", "tok-" + m.uid), "sig");
        MainActivity main = main(m);
        await(() -> StubBackend.shown(main).contains("알 수 없는 상품입니다."));
        assertTrue(StubBackend.shown(main).contains("알 수 없는 상품입니다."));
        assertTrue(paidBy(m).isEmpty());
        assertEquals(hearts, store.member(m.uid).hearts);
    }

    /** My profile (left menu), then its item box; storage was granted earlier, so the profile asks nothing. */
    private static Activity myItems(MainActivity main) {
        shadowOf(main.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // The profile opens inside MainActivity, so the item-box button is found on main and its
        // intent is popped from main's queue.
        click(main, R.id.layoutProfile);
        main.findViewById(R.id.btn_item_box).performClick();
        Intent next = startedFor(main, HeyMyItemActivity.class);
        assertNotNull(next);
        // Robolectric does not start activities by itself, so the item screen is built by hand
        // from the popped intent.
        Activity items = Robolectric.buildActivity(HeyMyItemActivity.class, next).setup().get();
        StubBackend.settle();
        return items;
    }

    /**
     * The Store's purchase list lives as long as the stub server and so spans tests; this keeps
     * only the entries for this member's uid.
     */
    private List<Store.Purchase> paidBy(Store.Member m) {
        List<Store.Purchase> l = new ArrayList<>();
        for (Store.Purchase p : store.purchases()) {
            if (p.uid.equals(m.uid)) {
                l.add(p);
            }
        }
        return l;
    }

    @Test
    public void freeHeartsFromMenuChangeBalloonsAndRefuseTooFew() {
        Store.Member m = member();
        // 25 balloons: one heart leaves 15, so the three-heart exchange is then refused; the
        // tok-screen test shows three hearts costing all 30.
        m.balloons = 25;
        int hearts = m.hearts;
        MainActivity main = main(m);
        click(main, R.id.layoutFreeStore);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("11") instanceof HeyFreeStoreFragment);
        assertEquals("25", text(main, R.id.txtUserBallon));
        assertEquals(String.valueOf(hearts), text(main, R.id.txtUserHeart));

        click(main, R.id.layoutHeart1);
        assertTrue(StubBackend.shown(main).contains("하트 1개로 교환되었습니다."));
        assertEquals("15", text(main, R.id.txtUserBallon));
        assertEquals(String.valueOf(hearts + 1), text(main, R.id.txtUserHeart));

        click(main, R.id.layoutHeart3);
        assertTrue(StubBackend.shown(main).contains("풍선이 부족합니다."));
        assertEquals(15, store.member(m.uid).balloons);

        // Logs are cleared so the first InnovalueSDK entry is the one this tap writes, and it must
        // name this member's uid.
        ShadowLog.clear();
        click(main, R.id.btnChangeHeart);
        assertTrue(ShadowLog.getLogsForTag("InnovalueSDK").get(0).msg.contains("user " + m.uid));
    }

    @Test
    public void freeHeartsScreenFromTheTokScreenChangesThreeHearts() {
        Store.Member m = member();
        m.balloons = 30;
        int hearts = m.hearts;
        main(m);
        // HeyChangeTokActivity is built directly with KEY_FREETOK set to "3"; main() still runs
        // first so the account and profile are loaded.
        Activity tok = Robolectric.buildActivity(HeyChangeTokActivity.class,
                new Intent().putExtra(HeyChangeTokActivity.KEY_FREETOK, "3")).setup().get();
        StubBackend.settle();
        tok.findViewById(R.id.layoutFreeStore).performClick();
        Activity free = StubBackend.follow(tok);
        assertTrue(free instanceof HeyFreeStoreActivity);
        assertEquals("30", text(free, R.id.txtBallonCnt));

        click(free, R.id.layoutHeart3);
        assertTrue(StubBackend.shown(free).contains("하트 3개로 교환되었습니다."));
        assertEquals("0", text(free, R.id.txtBallonCnt));
        assertEquals(String.valueOf(hearts + 3), text(free, R.id.mainHeyCount));
    }

    @Test
    public void changeTokWithTheConnectionLostSaysSo() {
        Store.Member m = member();
        m.hearts = 100;
        int toks = m.toks;
        main(m);
        Activity tok = Robolectric.buildActivity(HeyChangeTokActivity.class,
                new Intent().putExtra(HeyChangeTokActivity.KEY_FREETOK, "3")).setup().get();
        StubBackend.settle();
        tok.findViewById(R.id.layoutPlus1).performClick();
        // Only the send tap runs with the proxy pointed at a dead port; the plus tap and the
        // activity's start-up used the live stub.
        StubBackend.offline(() -> tok.findViewById(R.id.btnChangeHey).performClick());
        assertTrue(StubBackend.shown(tok).contains(tok.getString(R.string.msg_server_error)));
        // On the error the screen must stay open and the member's toks must be unchanged.
        assertFalse(tok.isFinishing());
        assertEquals(toks, m.toks);
    }

    @Test
    public void myItemsShowCountsAndItsStoreTapIsUnpaid() {
        Store.Member m = member();
        m.speaks = 2;
        m.glasses = 4;
        MainActivity main = main(m);
        Activity items = myItems(main);
        assertEquals(String.valueOf(m.hearts), text(items, R.id.heart_count_textView_myitem));
        assertEquals("2", text(items, R.id.dash_count_textView_myitem));
        assertEquals("4", text(items, R.id.glass_count_textView_myitem));

        // The store link in the item box opens HeyStoreActivity, where a glass purchase likewise
        // ends unpaid and the count stays at 4.
        items.findViewById(R.id.myitem_store_LinearLayout).performClick();
        Activity shop = StubBackend.follow(items);
        assertTrue(shop instanceof HeyStoreActivity);
        click(shop, R.id.layoutItemGlass3);
        assertTrue(billing.calls.contains("getBuyIntent 1_glass_03_2900"));
        assertFalse(purchaseUiStarted(shop));
        assertEquals(4, store.member(m.uid).glasses);
    }

    private Activity unmet(Store.Member me, Store.Member other) {
        main(me);
        // KEY_SEARCH_UID carries the other member's uid; the activity is built directly instead of
        // being reached through the menus.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HeyUnMeetActivity.class)
                .putExtra(HeyUnMeetActivity.KEY_SEARCH_UID, other.uid);
        Activity a = Robolectric.buildActivity(HeyUnMeetActivity.class, intent).setup().get();
        StubBackend.settle();
        return a;
    }

    @Test
    public void unmetPersonShowsGlassesAndAGlassOpensTheProfile() {
        Store.Member me = member();
        me.glasses = 2;
        Store.Member other = store.addMember("F", "영희", "19920202", "부산", "http://web2.service.example/photos/u.jpg");
        Activity a = unmet(me, other);
        assertEquals("2", text(a, R.id.txt_unmeet_glass_count));
        assertTrue(a.findViewById(R.id.btn_unmeet_send).isEnabled());

        // With 2 glasses, sending opens HeyMatchingActivity for that uid as a single match and
        // spends one glass, leaving 1.
        click(a, R.id.btn_unmeet_send);
        Intent next = startedFor(a, HeyMatchingActivity.class);
        assertNotNull(next);
        assertEquals(other.uid, next.getStringExtra("USER_IDX"));
        assertEquals("TYPE_SINGLE", next.getStringExtra("TYPE"));
        assertEquals(1, store.member(me.uid).glasses);
    }

    @Test
    public void unmetPersonWithoutGlassesIsToldSoAndOffered() {
        Store.Member me = member();
        me.glasses = 1;
        Store.Member other = store.addMember("F", "영희", "19920202", "부산", null);
        Activity a = unmet(me, other);
        me.glasses = 0; // spent elsewhere meanwhile
        // The screen started with 1 glass, so the shortage is found only on sending; no matching
        // screen may open and no loading dialog may be left showing.
        click(a, R.id.btn_unmeet_send);
        assertTrue(StubBackend.shown(a).contains("돋보기 아이템이 부족합니다"));
        assertNull(startedFor(a, HeyMatchingActivity.class));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof HeyLoadingDialog && shown.isShowing());
        }

        // The glass-5 offer on the same screen reaches billing, and with no purchase screen the
        // count stays 0.
        click(a, R.id.layout_unmeet_glass_5);
        assertTrue(billing.calls.contains("getBuyIntent 1_glass_05_4400"));
        assertEquals(0, store.member(me.uid).glasses);
    }

    @Test
    public void unmetGlassButtonLosesItsGrayWhenGlassesComeBack() {
        Store.Member me = member();
        me.glasses = 0;
        Activity a = unmet(me, store.addMember("F", "영희", "19920202", "부산", null));
        View use = a.findViewById(R.id.btn_unmeet_send);
        assertFalse(use.isEnabled());
        // The disabled background is kept to prove that the button is redrawn and not only
        // re-enabled.
        android.graphics.drawable.Drawable gray = use.getBackground();

        me.glasses = 3; // bought on the store screen, then back here
        // Stop, restart and start replay a return from another screen; the screen must re-read the
        // count of 3, enable the button and swap its background.
        android.app.Instrumentation host = new android.app.Instrumentation();
        host.callActivityOnStop(a);
        host.callActivityOnRestart(a);
        host.callActivityOnStart(a);
        StubBackend.settle();
        assertTrue(use.isEnabled());
        assertNotSame(gray, use.getBackground());
    }

    @Test
    public void unmetUnknownPersonSaysSo() {
        Store.Member me = member();
        Store.Member gone = member();
        // Marking the member withdrawn makes the lookup fail, and the not-found message must be
        // shown.
        gone.withdrawn = true;
        Activity a = unmet(me, gone);
        assertTrue(StubBackend.shown(a).contains("상대방의 아이디가 존재하지 않습니다"));
    }

    @Test
    public void leavingTheAppLoadsTheInterstitialAndFinishesWithoutAnAd() {
        MainActivity main = main(member());
        // Two back presses are needed before MainActivity finishes, and on leaving it starts
        // HeyAdmobFullActivity.
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        Intent next = startedFor(main, HeyAdmobFullActivity.class);
        assertNotNull(next);

        Activity ad = Robolectric.buildActivity(HeyAdmobFullActivity.class, next).setup().get();
        assertNotNull(new AdManager(ad).getAd());
        // 150 ms of virtual time lets the load attempt end; with no ad loaded, the activity
        // finishes instead of showing one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertFalse(new AdManager(ad).getAd().isLoaded());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void eventPageOpensOnMainAndDontShowAgainKeepsItShut() throws Exception {
        // nanoTime makes the page unique, so an entry that another test left in the JVM-wide
        // pop-up list cannot match it.
        String url = "http://web2.service.example/event/" + System.nanoTime() + ".html";
        store.addPopup(url);
        try {
            Store.Member m = member();
            MainActivity main = main(m);
            Intent next = startedFor(main, HeyAdWebActivity.class);
            assertNotNull(next);
            assertEquals(url, next.getStringExtra(HeyAdWebActivity.KEY_URL));

            Activity web = Robolectric.buildActivity(HeyAdWebActivity.class, next).setup().get();
            assertTrue(StubBackend.shown(web).contains("다시 보지 않기"));
            web.findViewById(R.id.btnNotAgain).performClick();
            assertTrue(web.isFinishing());
            // The button stores "1" under the page's URL in the default preferences; the default
            // "0" means the page was not refused yet.
            assertEquals("1", PreferenceManager.getDefaultSharedPreferences(web).getString(url, "0"));

            MainActivity again = main(m);
            Intent shown;
            // A second start may still open other pages from the shared list, but none with this
            // URL.
            while ((shown = startedFor(again, HeyAdWebActivity.class)) != null) {
                assertNotEquals(url, shown.getStringExtra(HeyAdWebActivity.KEY_URL));
            }
        } finally {
            // Runs even when an assertion fails, so later tests never get this page.
            removePopup(url);
        }
    }

    /** The stub's pop-up list lives for the JVM: take this test's page out again. */
    @SuppressWarnings("unchecked")
    private void removePopup(String url) throws Exception {
        // Reflection reaches the Store's private popups list, and the removal happens while
        // holding the store's monitor.
        Field f = Store.class.getDeclaredField("popups");
        f.setAccessible(true);
        synchronized (store) {
            ((List<String>) f.get(store)).remove(url);
        }
    }
}
