/*
 * Robolectric tests that sign a member in through the splash screen against the stub backend and
 * then work the main screen's left menu: events, FAQ, 1:1 questions, alarm, lock, block-list and
 * account settings. Each test calls signIn first; that sets the store and uid fields that
 * questionsOf, blocksOf and block read afterwards. The helpers open screens by clicking, call
 * StubBackend.settle to let the requests they start finish, and then check both the screen and the
 * stub's store. Failure paths are made by flagging the member as withdrawn in the store just
 * before an action.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Events, FAQ, 1:1 questions and the settings screens, driven from the main screen's menus. */
@RunWith(RobolectricTestRunner.class)
public class BoardSettingsTest {

    /**
     * Set by signIn, so every test has to call signIn before any helper that reads the store or
     * the member's uid.
     */
    private Store store;
    private String uid;

    /** A signed-up member starts the app from the splash and lands on the main screen. */
    private MainActivity signIn() {
        // Members added to this store are the ones the app's requests see; the tests read it back
        // to check what the app changed on the server.
        store = StubBackend.start().store();
        uid = store.addMember("M", "철수", "19900101", "서울", null).uid;
        // Saving the uid as the device's account is what lets the splash screen skip the login
        // screen.
        HeyApplication.getInstance().writeAccount(RuntimeEnvironment.getApplication(), uid);
        Activity logo = Robolectric.buildActivity(HeyLogoActivity.class).setup().get();
        StubBackend.settle();
        // follow returns the activity the splash screen started; the assertion message names it
        // when it isn't the main screen.
        Activity next = StubBackend.follow(logo);
        assertTrue(String.valueOf(next), next instanceof MainActivity);
        return (MainActivity) next;
    }

    /** Taps an entry of the left menu and returns the fragment it placed under the tag. */
    private View menu(MainActivity main, int button, String tag) {
        // The menu is opened first, as a user would, before its entry is clicked.
        main.getSlidingMenu().showMenu();
        main.findViewById(button).performClick();
        StubBackend.settle();
        // The tag is the one under which the main screen places that menu's fragment; a missing
        // fragment fails the test here rather than at a later null view.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(fragment);
        return fragment.getView();
    }

    /** Taps a view and starts the screen it asked for. */
    private Activity open(Activity from, View tap) {
        // settle runs before follow so that screens started from a server answer are also found.
        tap.performClick();
        StubBackend.settle();
        return StubBackend.follow(from);
    }

    private Activity openSetting(MainActivity main, int row) {
        // Settings rows live in the fragment placed under tag "4".
        return open(main, menu(main, R.id.btnSetting, "4").findViewById(row));
    }

    private static void clickDialog(int button) {
        // Takes the most recently created dialog, so it has to be called right after the action
        // that shows the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        StubBackend.settle();
    }

    // ---------------------------------------------------------------------------------------
    // Jobs
    // ---------------------------------------------------------------------------------------

    @Test
    public void eventListOpensTheEventPage() {
        // Covers tapping an event, which opens it in the web screen with its URL and counts the
        // view on the server. It also covers two quick taps, which open two different pages.
        MainActivity main = signIn();
        Store.Event event = store.addEvent("봄맞이 하트 이벤트", "http://www.service.example/event/spring.html");
        View events = menu(main, R.id.btnEvent, "9");
        assertTrue(StubBackend.shown(main).contains("봄맞이 하트 이벤트"));

        ListView list = (ListView) events.findViewById(android.R.id.list);
        // Position 0 is tapped with no row view; only the position and id reach the list's
        // item-click handler.
        list.performItemClick(null, 0, 0);
        StubBackend.settle();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(HeyWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(event.url, page.getStringExtra(HeyWebActivity.KEY_URL));
        // The tapped event's view count on the server goes up to exactly 1, so a tap is counted
        // once.
        assertEquals(1, store.events().get(store.events().size() - 1).views);

        // two taps before the first answer open each page once
        store.addEvent("여름 하트 이벤트", "http://www.service.example/event/summer.html");
        events = menu(main, R.id.btnEvent, "9");
        list = (ListView) events.findViewById(android.R.id.list);
        // Both taps happen before settle, so both requests are pending at once; each must still
        // start its own page, which the differing URLs check.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        StubBackend.settle();
        String first = shadowOf(main).getNextStartedActivity().getStringExtra(HeyWebActivity.KEY_URL);
        assertNotEquals(first, shadowOf(main).getNextStartedActivity().getStringExtra(HeyWebActivity.KEY_URL));
    }

    @Test
    public void faqShowsQuestionsWithTheirAnswers() {
        // Checks that the FAQ list shows a stored question and that expanding it shows the answer
        // text.
        MainActivity main = signIn();
        store.addFaq("사진은 몇 장까지 올리나요?", "프로필 사진은 여섯 장까지 올릴 수 있습니다.");
        View info = menu(main, R.id.btnNoticePost, "10");
        Activity faq = open(main, info.findViewById(R.id.txt_Faq));
        assertTrue(faq instanceof HeyFaqActivity);
        assertTrue(StubBackend.shown(faq).contains("사진은 몇 장까지 올리나요?"));

        ExpandableListView list = (ExpandableListView) faq.findViewById(R.id.listFaq);
        // Assumes the list shows FAQs in the store's order, so the last stored FAQ is the last
        // group.
        list.expandGroup(store.faqs().size() - 1);
        StubBackend.settle();
        assertTrue(StubBackend.shown(faq).contains("프로필 사진은 여섯 장까지 올릴 수 있습니다."));
    }

    @Test
    public void oneToOneQuestionIsWrittenListedAnsweredAndDeleted() {
        // Covers a 1:1 question through its whole life: written on the write tab, listed as
        // waiting, answered by the stub, shown as answered, then deleted in edit mode after
        // confirming.
        MainActivity main = signIn();
        View info = menu(main, R.id.btnNoticePost, "10");
        HeyManToManActivity mtm = (HeyManToManActivity) open(main, info.findViewById(R.id.btn_MantoMan));
        assertNotNull(mtm);

        // Tab 1 is the write form and tab 0 is the list.
        mtm.changeTab(1);
        StubBackend.settle();
        ((EditText) mtm.findViewById(R.id.edtMessage)).setText("하트가 충전되지 않아요");
        mtm.findViewById(R.id.btnSubmit).performClick();
        StubBackend.settle();
        assertEquals(1, questionsOf(uid).size());
        // back on the list tab, which alone fills the tab content
        String shown = StubBackend.shown(mtm);
        assertTrue(shown, shown.contains("하트가 충전되지 않아요"));
        // A null submit button shows the write form is no longer inflated after sending, so only
        // the list fills the tab content.
        assertNull(mtm.findViewById(R.id.btnSubmit));
        assertEquals(HeyQnaItem.STATE_READY, groupOfList(mtm).getReplyStatus());

        store.answerQna(questionsOf(uid).get(0).idx, "충전 내역을 확인해 드렸습니다.");
        // Switching to tab 1 and back to tab 0 makes the list load again and pick up the answer
        // the store now holds.
        mtm.changeTab(1);
        mtm.changeTab(0);
        StubBackend.settle();
        assertEquals(HeyQnaItem.STATE_FINISH, groupOfList(mtm).getReplyStatus());
        ((ExpandableListView) mtm.findViewById(R.id.listReply)).expandGroup(0);
        StubBackend.settle();
        assertTrue(StubBackend.shown(mtm).contains("충전 내역을 확인해 드렸습니다."));

        // The delete icon on a row only appears in edit mode, so btnEdit is clicked first.
        mtm.findViewById(R.id.btnEdit).performClick();
        StubBackend.settle();
        mtm.findViewById(R.id.qna_btn_img_del).performClick();
        clickDialog(R.id.dialog_btn_confirm_yes);
        assertTrue(questionsOf(uid).isEmpty());
        assertEquals(View.VISIBLE, mtm.findViewById(R.id.layoutNoReply).getVisibility());
    }

    private List<Store.Qna> questionsOf(String member) {
        // Keeps only this member's questions, because the store can hold rows of other members.
        List<Store.Qna> mine = new ArrayList<>();
        for (Store.Qna q : store.qnas()) {
            if (q.uid.equals(member)) {
                mine.add(q);
            }
        }
        return mine;
    }

    private List<Store.Block> blocksOf(String member) {
        List<Store.Block> mine = new ArrayList<>();
        for (Store.Block b : store.blocks()) {
            if (b.uid.equals(member)) {
                mine.add(b);
            }
        }
        return mine;
    }

    private static HeyQnaItem groupOfList(Activity mtm) {
        ExpandableListView list = (ExpandableListView) mtm.findViewById(R.id.listReply);
        // Group 0 is the first question in the list, which is the only one these tests create.
        return (HeyQnaItem) list.getExpandableListAdapter().getGroup(0);
    }

    @Test
    public void settingsMenuOpensEachSettingsScreen() {
        // Each click is followed at once by getNextStartedActivity, so one started screen is
        // expected per row, with no server round trip in between. The rows mix button and text
        // ids; both must open the screen.
        MainActivity main = signIn();
        View settings = menu(main, R.id.btnSetting, "4");
        int[] rows = {R.id.btnSettingAlarm, R.id.txtSettingLock, R.id.btnSettingAccount, R.id.txtSettingBlockList};
        Class<?>[] screens = {HeySettingAlarmActivity.class, HeySettingLockActivity.class,
                HeySettingAccountActivity.class, HeySettingBlockActivity.class};
        for (int k = 0; k < rows.length; k++) {
            settings.findViewById(rows[k]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[k].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void alarmSettingsAreStoredAndShownAgain() {
        // Covers changing the alarm switches and do-not-disturb times: the values are saved on the
        // server and shown again when the screen is reopened.
        MainActivity main = signIn();
        Activity alarm = openSetting(main, R.id.txtSettingAlarm);
        ToggleButton hey = (ToggleButton) alarm.findViewById(R.id.setting_alarm_toggle_hey);
        // The hey alarm starts switched on, so one click turns it off.
        assertTrue(hey.isChecked());

        hey.performClick();
        alarm.findViewById(R.id.setting_alarm_toggle_deny).performClick();
        StubBackend.settle();
        alarm.findViewById(R.id.setting_alarm_txt_deny_start).performClick();
        pickTime(23, 30);
        alarm.findViewById(R.id.setting_alarm_txt_deny_end).performClick();
        pickTime(7, 0);
        // After the picks the server holds "N" for the turned-off push, "Y" for the alarm and the
        // start time as HH:mm.
        assertEquals("N", store.member(uid).settings.get("push_setup"));
        assertEquals("Y", store.member(uid).settings.get("alarm_setup"));
        assertEquals("23:30", store.member(uid).settings.get("alarm_deny_stime"));

        alarm.findViewById(R.id.setting_alarm_btn_back).performClick();
        Activity again = openSetting(main, R.id.btnSettingAlarm);
        assertFalse(((ToggleButton) again.findViewById(R.id.setting_alarm_toggle_hey)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.setting_alarm_toggle_chat)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.setting_alarm_toggle_deny)).isChecked());
        assertEquals("23:30", ((TextView) again.findViewById(R.id.setting_alarm_txt_deny_start)).getText().toString());
        // An end time of 7:00 comes back zero-padded as "07:00".
        assertEquals("07:00", ((TextView) again.findViewById(R.id.setting_alarm_txt_deny_end)).getText().toString());
    }

    private static void pickTime(int hour, int minute) {
        // The latest dialog is the picker that the time row just opened; a later dialog would
        // break the cast.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubBackend.settle();
    }

    @Test
    public void appLockSetsAPinGuardsStartAndChatAndTurnsOff() {
        MainActivity main = signIn();
        Activity lock = openSetting(main, R.id.btnSettingLock);
        Activity pin = open(lock, lock.findViewById(R.id.toggleLock));
        assertTrue(pin instanceof HeySettingPinLockActivity);
        // Null lookups prove the PIN entry is a separate screen and not part of the lock settings
        // layout.
        assertNull(pin.findViewById(R.id.toggleLock));
        assertNull(lock.findViewById(R.id.edt_setting_lock_num_1));
        typePin(pin, "1234");
        assertTrue(StubBackend.shown(pin).contains(pin.getString(R.string.setting_lock_repeat)));
        // A different second entry shows the new-password prompt and leaves the lock off ("0").
        typePin(pin, "4321");
        assertTrue(StubBackend.shown(pin).contains(pin.getString(R.string.setting_lock_password_new)));
        assertTrue(pin.getString(R.string.setting_lock_password_new).contains("처음 입력한 비밀번호"));
        assertEquals("0", HeyApplication.getInstance().loadLock());
        // The third entry matches the first, which finishes the screen and turns the lock on
        // ("1").
        typePin(pin, "1234");
        assertTrue(pin.isFinishing());
        assertEquals("1", HeyApplication.getInstance().loadLock());

        // the splash now asks for the PIN before the main screen
        Activity logo = Robolectric.buildActivity(HeyLogoActivity.class).setup().get();
        StubBackend.settle();
        Activity gate = StubBackend.follow(logo);
        assertTrue(gate instanceof HeySettingPinLockActivity);
        // Clears the intents recorded before, so the next check sees only what the gate starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        typePin(gate, "9999");
        assertTrue(StubBackend.shown(gate).contains(gate.getString(R.string.setting_lock_password)));
        // A wrong PIN shows the password prompt and starts nothing.
        assertNull(shadowOf(gate).getNextStartedActivity());
        typePin(gate, "1234");
        assertEquals(MainActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());

        // a chat notification opens the gate before the text chat
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), HeySettingPinLockActivity.class)
                .putExtra("USER_LOCK_TYPE", 2).putExtra("ROOM_IDX", "7").putExtra("USER_IDX", "3").putExtra("BACK_STACK", "1");
        Activity chatGate = Robolectric.buildActivity(HeySettingPinLockActivity.class, chat).setup().get();
        typePin(chatGate, "1111");
        assertNull(shadowOf(chatGate).getNextStartedActivity());
        typePin(chatGate, "1234");
        Intent room = shadowOf(chatGate).getNextStartedActivity();
        assertEquals(HeyTextChatActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("7", room.getStringExtra("ROOM_IDX"));

        ActivityController<HeySettingLockActivity> again = Robolectric.buildActivity(HeySettingLockActivity.class).setup();
        ToggleButton toggle = (ToggleButton) again.get().findViewById(R.id.toggleLock);
        assertTrue(toggle.isChecked());
        // The toggle is shown checked because the lock is on; clicking it turns the stored lock
        // back to "0".
        toggle.performClick();
        assertEquals("0", HeyApplication.getInstance().loadLock());
    }

    private static void typePin(Activity pin, String digits) {
        // Writes one digit per box; digits needs at least four characters or substring throws.
        // settle runs only after the fourth box.
        int[] boxes = {R.id.edt_setting_lock_num_1, R.id.edt_setting_lock_num_2, R.id.edt_setting_lock_num_3, R.id.edt_setting_lock_num_4};
        for (int k = 0; k < 4; k++) {
            ((EditText) pin.findViewById(boxes[k])).setText(digits.substring(k, k + 1));
        }
        StubBackend.settle();
    }

    @Test
    public void blockListShowsBlockedMembersOnceAndUnblocks() {
        // Covers the block list showing two blocked members, still listing each once after the
        // screen is left and resumed, and removing both in edit mode.
        MainActivity main = signIn();
        block("영희");
        block("순이");
        menu(main, R.id.btnSetting, "4").findViewById(R.id.btnSettingBlock).performClick();
        // The menu click only records the intent, so the screen is built from it here to keep its
        // controller for the later lifecycle calls.
        ActivityController<HeySettingBlockActivity> screen =
                Robolectric.buildActivity(HeySettingBlockActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        StubBackend.settle();
        Activity blocks = screen.get();
        String shown = StubBackend.shown(blocks);
        assertTrue(shown, shown.contains("영희") && shown.contains("순이"));

        // leaving the screen and coming back lists each member once
        screen.pause().stop().restart().resume();
        StubBackend.settle();
        shown = StubBackend.shown(blocks);
        // split with limit −1 keeps trailing empty parts, so parts − 1 is the number of times the
        // name occurs; "x영희y" gives 2 parts, so 1.
        assertEquals(shown, 1, shown.split("영희", -1).length - 1);
        assertEquals(shown, 1, shown.split("순이", -1).length - 1);

        blocks.findViewById(R.id.btnTopEdit).performClick();
        StubBackend.settle();
        ViewGroup grid = (ViewGroup) blocks.findViewById(R.id.sticky_grid);
        // Only rows that show a check box are ticked; header rows of the grid have none.
        for (int k = 0; k < grid.getChildCount(); k++) {
            View tick = grid.getChildAt(k).findViewById(R.id.check_delete);
            if (tick != null) {
                tick.performClick();
            }
        }
        blocks.findViewById(R.id.btnBlockDelete).performClick();
        StubBackend.settle();
        assertTrue(blocksOf(uid).isEmpty());
        // With every block removed the screen shows its no-data message.
        assertEquals(View.VISIBLE, blocks.findViewById(R.id.layoutNoDataMsg).getVisibility());
    }

    /** A new member opens a chat with me and I block them from the chat screen's menu. */
    private void block(String nickname) {
        // Each call adds a new member, opens a room between the two and sends the chat block
        // request through the app's own HttpManager with request code 70008, so the block is
        // stored as the app stores it.
        String other = store.addMember("W", nickname, "19920202", "서울", null).uid;
        Store.ChatRoom room = store.openRoom(uid, other);
        HttpManager http = new HttpManager(RuntimeEnvironment.getApplication());
        // An empty callback, because only the stored block matters here.
        http.setOnHttpCallback((json, code) -> { });
        http.sendRequest(HeyWebProtocol.getHeyUrl(RuntimeEnvironment.getApplication()),
                HeyDataObject.getChatBlock(uid, other, room.idx), 70008);
        StubBackend.settle();
    }

    @Test
    public void accountPausesResumesAndWithdraws() {
        // Covers pausing and resuming the account from its settings screen, then withdrawing: the
        // member is flagged on the server, the stored account is cleared and the splash screen
        // sends the user to login.
        MainActivity main = signIn();
        Activity account = openSetting(main, R.id.txtSettingAccount);
        ToggleButton pause = (ToggleButton) account.findViewById(R.id.toggleService);
        // The service toggle starts unchecked; checking it stores "Y" as the member's stop flag on
        // the server.
        assertFalse(pause.isChecked());
        pause.performClick();
        StubBackend.settle();
        assertEquals("Y", store.member(uid).stop);
        account.findViewById(R.id.buttonBack).performClick();

        account = openSetting(main, R.id.btnSettingAccount);
        assertTrue(((ToggleButton) account.findViewById(R.id.toggleService)).isChecked());
        account.findViewById(R.id.toggleService).performClick();
        StubBackend.settle();
        assertEquals("N", store.member(uid).stop);

        Activity out = open(account, account.findViewById(R.id.buttonServiceOut));
        assertTrue(out instanceof HeySettingAccountOutActivity);
        out.findViewById(R.id.account_out_btn_withdraw).performClick();
        clickDialog(R.id.dialog_btn_confirm_yes);
        assertTrue(store.member(uid).withdrawn);
        // An empty stored account is what makes the splash screen open login instead of the main
        // screen.
        assertEquals("", HeyApplication.getInstance().readAccount(out));
        assertEquals(HeyLoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        Activity logo = Robolectric.buildActivity(HeyLogoActivity.class).setup().get();
        StubBackend.settle();
        assertTrue(StubBackend.follow(logo) instanceof HeyLoginActivity);
    }

    // ---------------------------------------------------------------------------------------
    // Paging and refusals the jobs rest on
    // ---------------------------------------------------------------------------------------

    @Test
    public void blockListLoadsTheNextPageAtTheEnd() {
        // Covers the block grid's paging: scrolling to the last row asks for the next page. A
        // refused request followed by scrolling to the end again must not lose a page.
        MainActivity main = signIn();
        // 23 blocks are more than one page, so the earliest blocks come only with a later page.
        for (int k = 0; k < 23; k++) {
            block("회원" + k);
        }
        HeySettingBlockActivity blocks = (HeySettingBlockActivity) openSetting(main, R.id.btnSettingBlock);
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) blocks.findViewById(R.id.sticky_grid);
        // A withdrawn flag makes the stub refuse the request for the next page.
        store.member(uid).withdrawn = true; // the server refuses the next page once
        // The grid's adapter is the library's wrapper, so its count also includes header
        // positions; count − 1 is the last position.
        grid.setSelection(grid.getAdapter().getCount() - 1);
        StubBackend.settle();
        store.member(uid).withdrawn = false;
        // Scrolling to the top and back to the end fires the end-of-list request again.
        grid.setSelection(0);
        grid.setSelection(grid.getAdapter().getCount() - 1);
        StubBackend.settle();
        // The earliest block (index 0) must not be shown until the next page has been asked for.
        assertFalse(StubBackend.shown(blocks).contains("회원0"));
        // the end of the first page asked for the second, which holds the earliest blocks
        grid.setSelection(grid.getAdapter().getCount() - 1);
        StubBackend.settle();
        String shown = StubBackend.shown(blocks);
        // Both index 0 and index 2 appear, so the whole second page was merged in.
        assertTrue(shown, shown.contains("회원0") && shown.contains("회원2"));
    }

    @Test
    public void refusedAccountStatusClosesTheLoadingSaysSoAndUndoesTheToggle() {
        // Covers a refused pause: the toggle goes back, the loading dialog closes, and the server
        // error is shown. Reopening the screen while still refused shows the error again without
        // leaving the loading dialog up.
        MainActivity main = signIn();
        Activity account = openSetting(main, R.id.btnSettingAccount);
        ToggleButton pause = (ToggleButton) account.findViewById(R.id.toggleService);
        store.member(uid).withdrawn = true;
        pause.performClick();
        StubBackend.settle();
        assertFalse(pause.isChecked());
        assertFalse(loadingShown());
        assertTrue(StubBackend.shown(account).contains(account.getString(R.string.msg_server_error)));

        Activity again = openSetting(main, R.id.btnSettingAccount);
        assertFalse(loadingShown());
        assertTrue(StubBackend.shown(again).contains(again.getString(R.string.msg_server_error)));
    }

    private static boolean loadingShown() {
        // Checks every dialog shown so far, since a loading dialog that is still showing may not
        // be the latest one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof HeyLoadingDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void emptyQuestionIsRefusedAndTheFormStays() {
        // A question of spaces only must not reach the server, and the write form stays on screen.
        MainActivity main = signIn();
        View info = menu(main, R.id.btnNoticePost, "10");
        HeyManToManActivity mtm = (HeyManToManActivity) open(main, info.findViewById(R.id.txt_MantoMan));
        mtm.changeTab(1);
        StubBackend.settle();
        ((EditText) mtm.findViewById(R.id.edtMessage)).setText("   ");
        mtm.findViewById(R.id.btnSubmit).performClick();
        StubBackend.settle();
        assertTrue(questionsOf(uid).isEmpty());
        assertNotNull(mtm.findViewById(R.id.btnSubmit));
    }

    @Test
    public void refusedWithdrawShowsANoticeAndKeepsTheAccount() {
        MainActivity main = signIn();
        Activity account = openSetting(main, R.id.btnSettingAccount);
        Activity out = open(account, account.findViewById(R.id.txtServiceOut));
        store.member(uid).withdrawn = true;
        out.findViewById(R.id.account_out_btn_withdraw).performClick();
        clickDialog(R.id.dialog_btn_confirm_yes);
        assertTrue(StubBackend.shown(out).contains(out.getString(R.string.account_out_fail)));
        assertEquals(uid, HeyApplication.getInstance().readAccount(out));
        assertFalse(out.isFinishing());
    }
}
