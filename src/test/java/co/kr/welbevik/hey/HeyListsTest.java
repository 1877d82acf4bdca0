/*
 * Robolectric tests drive the app's hey, alarm, visitor, rater and keyword screens against an
 * in-process stub backend whose Store holds members, heys, visits, alarms, rooms and keywords.
 * Each test seeds the Store through posts or direct field edits, logs in through the launcher, and
 * opens a screen from the sliding menu or an alarm row. It then clicks and scrolls, and checks
 * both what the views show and what the Store recorded. The first member() call starts the
 * backend, so it must come before anything reads store. Seeding must finish before login(),
 * because the lists load when they open, and StubBackend.settle() after each action lets pending
 * answers land before assertions.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sent and received heys, alarms, visitors and first impressions, keywords. */
@RunWith(RobolectricTestRunner.class)
public class HeyListsTest {

    /**
     * Set lazily by the first member() call and null until then; every test starts with member(),
     * so the other helpers can read it.
     */
    private Store store;

    // ---------------------------------------------------------------------------------------
    // Jobs
    // ---------------------------------------------------------------------------------------

    @Test
    public void receivedHeysPageGroupByDateAndDeleteOneTick() {
        Store.Member me = member("M", "철수");
        List<Store.Member> senders = new ArrayList<>();
        // Twenty-one senders is one more than the twenty-cell first page, so the oldest entry only
        // arrives with the second page.
        for (int i = 0; i < 21; i++) {
            Store.Member o = member("F", "영희" + i);
            senders.add(o);
            hey(o.uid, me.uid, "hart");
        }
        // Back-dating the first two senders' heys creates a second date group, and newest-first
        // ordering puts those heys on page two, so page one shows only today's header.
        for (Store.Hey h : store.heys()) {
            if (h.from.equals(senders.get(0).uid) || h.from.equals(senders.get(1).uid)) {
                h.date = "2024-01-02";
            }
        }
        MainActivity main = login(me);
        Fragment fragment = openFromMenu(main, R.id.layoutRecvHey, "7");
        GridView grid = (GridView) fragment.getView().findViewById(R.id.list_users);
        StickyGridAdapter adapter = adapter(grid);
        assertEquals(20, adapter.getCount());
        // Newest first: the sender created last, index 20, heads the page.
        assertEquals("영희20", adapter.getItem(0).getUserNickName());
        assertEquals(today() + " | ", headers(grid));

        // Scrolling to the last cell asks for the next page, which adds the twenty-first hey and
        // the older date header.
        scrollToEnd(grid);
        assertEquals(21, adapter.getCount());
        assertTrue(headers(grid), headers(grid).contains("2024-01-02"));

        // Edit mode puts a check box on each cell; the settles after each step let the grid
        // rebuild its cells before the next lookup.
        fragment.getView().findViewById(R.id.recvhey_btn_edit).performClick();
        StubBackend.settle();
        grid.setSelection(0);
        StubBackend.settle();
        checkBoxOf(grid, "영희20").performClick();
        // scroll away and back: the tick must still be there
        scrollToEnd(grid);
        grid.setSelection(0);
        StubBackend.settle();
        // The cells were rebuilt by the scroll, so the check must be restored from the item rather
        // than kept by the old view.
        assertTrue(checkBoxOf(grid, "영희20").isChecked());

        fragment.getView().findViewById(R.id.recvhey_btn_delete).performClick();
        StubBackend.settle();
        for (Store.Hey h : store.heys()) {
            if (h.to.equals(me.uid)) {
                // Only the hey from sender index 20 is flagged deleted by the receiver; every
                // other received hey stays unflagged.
                assertEquals(h.from.equals(senders.get(20).uid), h.deletedByReceiver);
            }
        }
        assertEquals(20, adapter.getCount());
        // With the newest removed, index 19 moves to the head.
        assertEquals("영희19", adapter.getItem(0).getUserNickName());
    }

    @Test
    public void sentHeysSelectAllDeletesEveryLoadedOneIncludingOffScreen() {
        Store.Member me = member("M", "철수");
        me.hearts = 30;
        for (int i = 0; i < 24; i++) {
            hey(me.uid, member("F", "영희" + i).uid, "hart");
        }
        MainActivity main = login(me);
        Fragment fragment = openFromMenu(main, R.id.layoutSendHey, "6");
        GridView grid = (GridView) fragment.getView().findViewById(R.id.grid_view);
        // Twenty-four heys were sent but only twenty are loaded.
        assertEquals(20, adapter(grid).getCount());
        assertTrue(shown(grid).contains("영희23"));
        // The trailing space matches the nick as a whole entry, because shown() follows each text
        // with " | ".
        assertFalse(shown(grid).contains("영희4 "));
        assertEquals(today() + " | ", headers(grid));

        View root = fragment.getView();
        root.findViewById(R.id.btn_edit).performClick();
        // Select-all flips the button to its unselect label, which the next assertion checks.
        root.findViewById(R.id.btn_select).performClick();
        assertEquals(main.getString(R.string.unselect_all), ((TextView) root.findViewById(R.id.btn_select)).getText().toString());
        root.findViewById(R.id.btn_delete).performClick();
        StubBackend.settle();
        int deleted = 0;
        for (Store.Hey h : store.heys()) {
            deleted += h.from.equals(me.uid) && h.deletedBySender ? 1 : 0;
        }
        // Select-all covers exactly the twenty loaded heys, including cells scrolled off screen;
        // the four never loaded keep their flag unset.
        assertEquals(20, deleted);
        // The grid reloads after deleting, leaving the four oldest (indexes 3 down to 0), each
        // followed by the age text in parentheses.
        assertEquals("영희3 | (" + age(me) + ") | 영희2 | (" + age(me) + ") | 영희1 | (" + age(me) + ") | 영희0 | (" + age(me) + ") | ", shown(grid));
    }

    @Test
    public void alarmsListReadAnswerSpeakAndDelete() {
        Store.Member me = member("F", "영희");
        Store.Member a = member("M", "철수");
        Store.Member b = member("M", "민수");
        b.speaks = 1;
        hey(a.uid, me.uid, "hart");
        // The speak posted here gives the receiver a message alarm and the chat room that roomOf()
        // finds later.
        StubBackend.post("hey.php", "{\"act\":\"speak_send\",\"uid\":\"" + b.uid + "\",\"search_uid\":\"" + me.uid + "\",\"msg\":\"안녕하세요\"}");
        MainActivity main = login(me);
        Fragment fragment = openFromMenu(main, R.id.layoutAlarm, "2");
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        String text = shown(list);
        assertTrue(text, text.contains("철수님이 헤이를 보냈어요."));
        assertTrue(text, text.contains("민수님이 말을 걸었어요: 안녕하세요"));
        // left and shown again twice before the list came back: each alarm is listed once
        android.app.Instrumentation host = new android.app.Instrumentation();
        // Nothing is settled between the cycles, so both reloads are still pending when settle()
        // runs below.
        for (int k = 0; k < 2; k++) {
            host.callActivityOnStop(main);
            host.callActivityOnRestart(main);
            host.callActivityOnStart(main);
        }
        StubBackend.settle();
        assertEquals(2, list.getAdapter().getCount());

        // Clicking the speak alarm opens the text chat with the room index and "nick(age)", marks
        // the room open and marks the alarm read.
        rowOf(list, "민수님이").findViewById(R.id.LinearAlarm).performClick();
        StubBackend.settle();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(HeyTextChatActivity.class.getName(), chat.getComponent().getClassName());
        Store.ChatRoom room = roomOf(me);
        assertEquals(room.idx, chat.getStringExtra("ROOM_IDX"));
        assertEquals("민수(" + age(b) + ")", chat.getStringExtra("USER_NICK"));
        assertTrue(room.open);
        assertTrue(alarmAbout(me, b).read);

        // Edit mode exposes each row's delete image; deleting one alarm must leave the other
        // untouched.
        fragment.getView().findViewById(R.id.main_button_edit).performClick();
        rowOf(list, "철수님이").findViewById(R.id.ImageDelete).performClick();
        StubBackend.settle();
        assertTrue(alarmAbout(me, a).deleted);
        assertFalse(alarmAbout(me, b).deleted);
        assertFalse(shown(list).contains("철수님이"));
    }

    @Test
    public void visitorsTodayAndTotalPagedAndOpenCard() {
        Store.Member me = member("F", "영희");
        List<Store.Member> visitors = new ArrayList<>();
        // Each profile-info request made as another member records one visit to the receiver,
        // giving 22 visits.
        for (int i = 0; i < 22; i++) {
            visitors.add(member("M", "방문" + i));
            StubBackend.post("profile_info.php", "{\"act\":\"info\",\"uid\":\"" + visitors.get(i).uid + "\",\"search_uid\":\"" + me.uid + "\"}");
        }
        for (Store.Visit v : store.visits()) {
            if (v.visitor.equals(visitors.get(0).uid)) {
                v.date = "2024-01-02";
                // The first visitor's visit gets an older date and a time three days earlier
                // (3·24·60·60·1000 ms), so today counts 21 while the total counts 22.
                v.time -= 3L * 24 * 60 * 60 * 1000;
            }
        }
        MainActivity main = login(me);
        Fragment alarms = openFromMenu(main, R.id.layoutAlarm, "2");
        ListView list = (ListView) alarms.getView().findViewById(android.R.id.list);
        // The newest visitor's alarm leads to the visitor screen; follow() returns the activity it
        // started.
        rowOf(list, "방문21님이 프로필을 방문했어요.").findViewById(R.id.LinearAlarm).performClick();
        Activity screen = StubBackend.follow(main);
        assertTrue(screen instanceof HeyMyVisitorActivity);
        TextView total = (TextView) screen.findViewById(R.id.btnVisitorTotal);
        TextView today = (TextView) screen.findViewById(R.id.btnVisitorToday);
        assertTrue(total.getText().toString().trim().endsWith("22"));
        assertTrue(today.getText().toString().trim().endsWith("21"));
        GridView grid = (GridView) screen.findViewById(R.id.gridViewList);
        assertEquals(20, grid.getAdapter().getCount());

        View scroll = screen.findViewById(R.id.scrollViewParent);
        // The grid sits inside a scroll view; scrolling that parent far past its end is what loads
        // the next page, taking 20 to 22.
        scroll.scrollTo(0, 100000);
        StubBackend.settle();
        assertEquals(22, grid.getAdapter().getCount());

        today.performClick();
        StubBackend.settle();
        // The today tab holds 21 visits, so its first page is again 20.
        assertEquals(20, grid.getAdapter().getCount());
        // The first cell is the newest visitor, index 21, and its click opens that member's card.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.layout_row).performClick();
        Intent card = shadowOf(screen).getNextStartedActivity();
        assertEquals(HeyMatchingActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(visitors.get(21).uid, card.getStringExtra("USER_IDX"));
    }

    @Test
    public void visitorTabsSwitchedBackQuicklyNeverShowTheOtherTab() throws InterruptedException {
        Store.Member me = member("F", "영희");
        for (int i = 0; i < 3; i++) {
            StubBackend.post("profile_info.php", "{\"act\":\"info\",\"uid\":\"" + member("M", "손님" + i).uid + "\",\"search_uid\":\"" + me.uid + "\"}");
        }
        // The third visit from the end, the first of the three guests, gets an older date, so
        // today shows two visits and the total shows three.
        store.visits().get(store.visits().size() - 3).date = "2024-01-02";
        login(me);
        // The screen is built directly with this extra rather than from an alarm, and it opens on
        // the list of all three visits.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HeyMyVisitorActivity.class).putExtra("KEY_TYPE", 6);
        Activity screen = Robolectric.buildActivity(HeyMyVisitorActivity.class, open).setup().get();
        StubBackend.settle();
        GridView grid = (GridView) screen.findViewById(R.id.gridViewList);
        assertEquals(3, grid.getAdapter().getCount());

        // Two quick clicks leave both tab requests in flight at once.
        screen.findViewById(R.id.btnVisitorToday).performClick();
        screen.findViewById(R.id.btnVisitorTotal).performClick();
        // Waits until no thread whose name starts with HttpManager remains, so both answers are
        // queued on the main looper before any of them runs.
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("HttpManager"))) {
            Thread.sleep(5);
        }
        // whatever order the two answers come in, the total tab never shows today's two
        org.robolectric.shadows.ShadowLooper main = shadowOf(android.os.Looper.getMainLooper());
        // Running one task at a time checks every intermediate state; a count of two would mean
        // today's answer was drawn under the total tab.
        while (!main.isIdle()) {
            main.runOneTask();
            assertTrue(grid.getAdapter().getCount() != 2);
        }
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void firstImpressionRatersPerTypeFromTheAlarm() {
        Store.Member me = member("F", "영희");
        Store.Member a = member("M", "철수");
        Store.Member b = member("M", "민수");
        Store.Member c = member("M", "준호");
        // Two votes of one type and one of another make the counts the two tab labels show.
        vote(a.uid, me.uid, "2");
        vote(b.uid, me.uid, "2");
        vote(c.uid, me.uid, "4");
        MainActivity main = login(me);
        Fragment alarms = openFromMenu(main, R.id.layoutAlarm, "2");
        ListView list = (ListView) alarms.getView().findViewById(android.R.id.list);
        // The alarm at position 0 opens the raters screen on the tab the next assertion checks,
        // with its single rater.
        list.getAdapter().getView(0, null, list).findViewById(R.id.LinearAlarm).performClick();
        Activity raters = StubBackend.follow(main);
        assertTrue(raters instanceof HeyMyVisitorActivity);
        assertTrue(((android.widget.RadioButton) raters.findViewById(R.id.btnFirstPure)).isChecked());
        GridView grid = (GridView) raters.findViewById(R.id.gridViewList);
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(((TextView) raters.findViewById(R.id.btnFirstSexy)).getText().toString().startsWith("2"));
        assertTrue(((TextView) raters.findViewById(R.id.btnFirstPure)).getText().toString().startsWith("1"));

        // Switching tabs reloads the grid with the two raters of the other type.
        raters.findViewById(R.id.btnFirstSexy).performClick();
        StubBackend.settle();
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(StubBackend.shown(raters).contains("민수"));
        assertTrue(StubBackend.shown(raters).contains("철수"));
    }

    @Test
    public void keywordsShowAddRefuseAndDelete() {
        Store.Member me = member("F", "영희");
        Store.Member other = member("M", "철수");
        // The other member's keyword is what fills the hot list; the receiver starts with one
        // keyword of her own.
        store.addKeyword(other.uid, "여행");
        store.addKeyword(me.uid, "영화");
        MainActivity main = login(me);
        main.findViewById(R.id.layoutProfile).performClick();
        StubBackend.settle();
        main.findViewById(R.id.btn_keyword).performClick();
        Intent open = null;
        // Drains every started intent and keeps the last one aimed at the keyword screen; intents
        // without a component are skipped by the null check.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (HeyKeywordActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                open = next;
            }
        }
        assertNotNull(open);
        Activity keywords = Robolectric.buildActivity(HeyKeywordActivity.class, open).setup().get();
        StubBackend.settle();
        ViewGroup hot = (ViewGroup) keywords.findViewById(R.id.keyword_btn_hot);
        ViewGroup mine = (ViewGroup) keywords.findViewById(R.id.keyword_linear_mykeyword);
        assertTrue(shown(hot).contains("여행"));
        assertEquals("영화 | ", shown(mine));

        // Tapping a hot keyword fills the input, and OK adds it to the Store, shows it in the list
        // and clears the input.
        hot.getChildAt(indexOf(hot, "여행")).performClick();
        keywords.findViewById(R.id.keyword_ok_button).performClick();
        StubBackend.settle();
        assertEquals(2, mine.getChildCount());
        assertEquals("[영화, 여행]", store.keywords(me.uid).toString());
        assertEquals("", ((EditText) keywords.findViewById(R.id.keyword_editText_inputkheyword)).getText().toString());

        // OK with the input already cleared must show the input error.
        keywords.findViewById(R.id.keyword_ok_button).performClick();
        StubBackend.settle();
        assertTrue(StubBackend.shown(keywords).contains(keywords.getString(R.string.INPUT_KEYWORD_ERROR_MSG01)));

        ((ViewGroup) mine.getChildAt(0)).getChildAt(1).performClick();
        // The second child of the first keyword row deletes it, leaving only the added keyword in
        // the Store and on screen.
        StubBackend.settle();
        assertEquals("[여행]", store.keywords(me.uid).toString());
        assertEquals("여행 | ", shown(mine));
    }

    // ---------------------------------------------------------------------------------------
    // Rules and error paths
    // ---------------------------------------------------------------------------------------

    @Test
    public void heyListsPageAgainAfterARefusedPage() {
        Store.Member me = member("M", "철수");
        me.hearts = 30;
        // Each list gets 21 entries, one more than a page.
        for (int i = 0; i < 21; i++) {
            hey(member("F", "영희" + i).uid, me.uid, "hart");
            hey(me.uid, member("F", "순이" + i).uid, "hart");
        }
        MainActivity main = login(me);
        // Each pair is a menu item and the grid its screen shows.
        int[][] lists = {{R.id.layoutRecvHey, R.id.list_users}, {R.id.layoutSendHey, R.id.grid_view}};
        for (int[] list : lists) {
            Fragment fragment = openFromMenu(main, list[0], list[0] == R.id.layoutRecvHey ? "7" : "6");
            GridView grid = (GridView) fragment.getView().findViewById(list[1]);
            me.withdrawn = true; // the server refuses the next page once
            scrollToEnd(grid);
            me.withdrawn = false;
            // The refused page leaves the first twenty in place, and scrolling back up and down
            // again must retry and load the twenty-first.
            assertEquals(20, adapter(grid).getCount());
            grid.setSelection(0);
            scrollToEnd(grid);
            assertEquals(21, adapter(grid).getCount());
        }
    }

    @Test
    public void alarmMoveTypesOpenTheirScreens() {
        Store.Member me = member("F", "영희");
        Store.Member a = member("M", "철수");
        Store.Member b = member("M", "민수");
        me.hearts = 10;
        hey(a.uid, me.uid, "hart");
        hey(me.uid, b.uid, "hart");
        // The reply from the member who received a hey makes the alarm whose row opens the chat
        // request screen.
        hey(b.uid, me.uid, "back");
        MainActivity main = login(me);
        Fragment fragment = openFromMenu(main, R.id.layoutAlarm, "2");
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);

        // The move icon starts the member card at once, so no settle is needed before reading the
        // intent.
        rowOf(list, "철수님이").findViewById(R.id.ImageMove).performClick();
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(HeyMatchingActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(a.uid, card.getStringExtra("USER_IDX"));

        rowOf(list, "민수님이").findViewById(R.id.LinearAlarm).performClick();
        StubBackend.settle();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(HeyChatRequestActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(roomOf(me).idx, request.getStringExtra("ROOM"));
        assertEquals(b.uid, request.getStringExtra("UID"));
    }

    @Test
    public void menuItemWhoseTouchTurnsIntoAScrollIsNotLeftMarked() {
        MainActivity main = login(member("F", "영희"));
        main.getSlidingMenu().showMenu();
        View item = main.findViewById(R.id.layoutAlarm);
        // A down event at (5,5) marks the item; a cancel, as sent when a parent takes over for a
        // scroll, must clear it.
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(item.isSelected());
        item.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_CANCEL, 5, 60, 0));
        assertFalse(item.isSelected());
    }

    @Test
    public void answeringAnAlarmWhoseSenderLeftShowsNoticeAndReloads() {
        Store.Member me = member("F", "영희");
        Store.Member b = member("M", "민수");
        b.speaks = 1;
        StubBackend.post("hey.php", "{\"act\":\"speak_send\",\"uid\":\"" + b.uid + "\",\"search_uid\":\"" + me.uid + "\",\"msg\":\"안녕\"}");
        MainActivity main = login(me);
        Fragment fragment = openFromMenu(main, R.id.layoutAlarm, "2");
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // The sender is marked out of the room after the list has loaded, so the alarm is still
        // shown while the Store sees the sender gone.
        roomOf(me).out.add(b.uid);

        rowOf(list, "민수님이").findViewById(R.id.LinearAlarm).performClick();
        StubBackend.settle();
        assertTrue(dialogsShow(main.getString(R.string.notice_message_shop)));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // Instead of opening a chat, the list reloads and still holds its one alarm.
        assertEquals(1, list.getAdapter().getCount());
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    private Store.Member member(String sex, String nick) {
        if (store == null) {
            // Starts the backend on first use, so each test gets its own Store.
            store = StubBackend.start().store();
        }
        // Every member shares one birth date and region and gets a photo address built from the
        // nick.
        return store.addMember(sex, nick, "19950101", "서울 강남구", "http://web2.service.example/photos/" + nick + ".jpg");
    }

    private static String today() {
        // Matches the date text the grid headers show.
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.KOREA).format(new java.util.Date());
    }

    private static String age(Store.Member m) {
        // Counts the birth year as one: thirty years after 1995 gives 31.
        return String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1995 + 1);
    }

    private MainActivity login(Store.Member me) {
        // Storing the uid as the saved account lets the launcher go on to the main screen, which
        // follow() must return.
        HeyApplication.getInstance().writeAccount(RuntimeEnvironment.getApplication(), me.uid);
        Activity logo = Robolectric.buildActivity(HeyLogoActivity.class).setup().get();
        StubBackend.settle();
        Activity next = StubBackend.follow(logo);
        assertTrue(String.valueOf(next), next instanceof MainActivity);
        return (MainActivity) next;
    }

    /** Opens a screen from the left menu, as the user taps it. */
    private Fragment openFromMenu(MainActivity main, int menuItem, String tag) {
        // Empties the started-activity queue so later reads see only what the tests' own clicks
        // start.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the main screen opened on its own (the guide)
        }
        // The menu is shown first, as a user would, then the fragment is found by the tag given.
        main.getSlidingMenu().showMenu();
        main.findViewById(menuItem).performClick();
        StubBackend.settle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(fragment);
        return fragment;
    }

    private void hey(String from, String to, String stype) {
        // Values are placed into the JSON unescaped, so they must not contain quotes.
        StubBackend.post("hey.php", "{\"act\":\"send\",\"uid\":\"" + from + "\",\"search_uid\":\"" + to + "\",\"stype\":\"" + stype + "\"}");
    }

    private void vote(String from, String to, String type) {
        StubBackend.post("hey.php", "{\"act\":\"type\",\"uid\":\"" + from + "\",\"search_uid\":\"" + to + "\",\"type\":\"" + type + "\"}");
    }

    private static StickyGridAdapter adapter(GridView grid) {
        StickyGridAdapter found = null;
        // Scans every fragment and keeps the adapter of the last hey list found, read by
        // reflection; returns null when neither list is open.
        for (Fragment f : ((MainActivity) grid.getContext()).getSupportFragmentManager().getFragments()) {
            if (f instanceof HeyRecvHeyFragment || f instanceof HeySendHeyFragment) {
                found = (StickyGridAdapter) field(f, "stickyGridAdapter");
            }
        }
        return found;
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only at the runtime class, so the field must be declared
            // there; reflection failures are rethrown unchecked.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void scrollToEnd(GridView grid) {
        // Selecting the last cell scrolls to the end, and settle lets the page request that causes
        // be answered.
        grid.setSelection(grid.getAdapter().getCount() - 1);
        StubBackend.settle();
    }

    private static CheckBox checkBoxOf(GridView grid, String nick) {
        // Only cells currently on screen are searched; the error lists what is shown.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            TextView name = (TextView) cell.findViewById(R.id.txt_user_nick);
            if (name != null && nick.equals(name.getText().toString())) {
                return (CheckBox) cell.findViewById(R.id.check_delete);
            }
        }
        throw new AssertionError(nick + " not on screen: " + shown(grid));
    }

    private static View rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView builds a fresh row for every position, so rows off screen are
            // found too, wired to the adapter's listeners.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.TextTitle)).getText().toString().contains(text)) {
                return row;
            }
        }
        throw new AssertionError(text + " not listed: " + shown(list));
    }

    private Store.ChatRoom roomOf(Store.Member me) {
        // Returns the first room that has the member.
        for (Store.ChatRoom r : store.rooms()) {
            if (r.has(me.uid)) {
                return r;
            }
        }
        throw new AssertionError("no room of " + me.nickname);
    }

    /** The texts of the date headers the grid shows (the library keeps each header view as its filler's tag). */
    private static String headers(GridView grid) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Children whose tag is not a View are ordinary cells and are skipped.
            if (grid.getChildAt(i).getTag() instanceof View) {
                StubBackend.texts((View) grid.getChildAt(i).getTag(), out);
            }
        }
        return out.toString();
    }

    private Store.Alarm alarmAbout(Store.Member owner, Store.Member from) {
        // Returns the first of the owner's alarms from that member.
        for (Store.Alarm a : store.alarms(owner.uid)) {
            if (a.fromUid.equals(from.uid)) {
                return a;
            }
        }
        throw new AssertionError("no alarm from " + from.nickname);
    }

    private static int indexOf(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            // Only TextView children can match.
            if (group.getChildAt(i) instanceof TextView && text.equals(((TextView) group.getChildAt(i)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(text);
    }

    private static boolean dialogsShow(String text) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in the shown list, so isShowing filters them out.
            if (d.isShowing() && shown(d.getWindow().getDecorView()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Visible texts under a view. */
    private static String shown(View view) {
        StringBuilder out = new StringBuilder();
        StubBackend.texts(view, out);
        return out.toString();
    }
}
