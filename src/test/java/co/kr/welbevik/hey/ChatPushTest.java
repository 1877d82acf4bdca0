/*
 * Robolectric tests of chat against the stub backend: the room list in the main screen's right
 * menu, paid chat requests, text and picture messages, polling by the chat screen and by
 * HeyService, GCM pushes, toks bought with hearts and package removal. setUp adds two members and
 * signs in as the first; switchPhone and login change which member the app acts as. Pushes the
 * stub queues for a member reach the app only through deliverPushes or push, which broadcast the
 * GCM intent and run GcmIntentService on the test thread. Time-driven work runs only when a test
 * idles the main looper.
 */
package co.kr.welbevik.hey;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat rooms, chat request, text chat, polling, pushes, tok change, package removal. */
@RunWith(RobolectricTestRunner.class)
public class ChatPushTest {

    /**
     * Test state rebuilt for every test: the application, the stub's store and two members, with
     * me signed in.
     */
    private Application app;
    private Store store;
    private Store.Member me;
    private Store.Member her;

    @Before
    public void setUp() {
        store = StubBackend.start().store();
        app = RuntimeEnvironment.getApplication();
        // The app reads the phone state and needs the permission granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        me = store.addMember("M", "철수", "19900101", "서울", "");
        her = store.addMember("F", "영희", "19920202", "부산", "");
        login(me);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void chatRoomListShowsRoomsOpensAndLeaves() {
        // Covers the right-menu room list: rows show the partner, the last message and the unread
        // count. An open room goes straight to the chat, a closed one to the request screen after
        // a server check, and deleting a room in edit mode makes the member leave it.
        Store.ChatRoom open = store.openRoom(me.uid, her.uid);
        store.sendChat(open.idx, her.uid, "안녕하세요");
        Store.Member third = store.addMember("F", "민지", "19950505", "대구", "");
        Store.ChatRoom closed = store.openRoom(third.uid, me.uid);
        closed.open = false;

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubBackend.settle();
        main.getSlidingMenu().showSecondaryMenu(false);
        StubBackend.settle();
        ListView list = main.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        String rows = rowTexts(list);
        assertTrue(rows, rows.contains("영희") && rows.contains("안녕하세요") && rows.contains("1"));
        assertTrue(rows, rows.contains("민지"));

        // an open room goes straight to the chat
        int openRow = rowTexts(list, 0).contains("영희") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(openRow, null, list), openRow, openRow);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(HeyTextChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(open.idx, chat.getStringExtra(HeyTextChatActivity.TEXTCHAT_ROOM_IDX));

        // a closed room is checked with the server and leads to the request screen
        list.performItemClick(list.getAdapter().getView(1 - openRow, null, list), 1 - openRow, 1 - openRow);
        // settle comes before reading the started intent because the closed room is first checked
        // with the server.
        StubBackend.settle();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(HeyChatRequestActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(closed.idx, request.getStringExtra(HeyChatRequestActivity.REQUEST_ROOM));

        // edit mode, delete the open room
        main.findViewById(R.id.sfc_chat_btn_edit).performClick();
        View row = list.getAdapter().getView(openRow, null, list);
        row.findViewById(R.id.btnDeleteItem).performClick();
        clickDialog(R.id.dialog_btn_confirm_yes);
        StubBackend.settle();
        // Deleting only adds this member to the room's out set; the room itself stays in the
        // store.
        assertTrue(store.room(open.idx).out.contains(me.uid));
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(rowTexts(list).contains("민지"));
    }

    @Test
    public void chatRequestPaysToOpenAndEntersChat() {
        Store.ChatRoom room = closedRoom();
        me.hearts = 50;
        HeyChatRequestActivity req = openRequest(room);
        assertTrue(StubBackend.shown(req).contains("영희"));

        req.findViewById(R.id.btnChatOpen).performClick();
        StubBackend.settle();
        clickDialog(R.id.dialog_btn_confirm_yes);
        StubBackend.settle();
        assertTrue(store.room(room.idx).open);
        assertTrue(me.hearts < 50);
        Intent chat = shadowOf(req).getNextStartedActivity();
        assertEquals(HeyTextChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(her.uid, chat.getStringExtra(HeyTextChatActivity.TEXTCHAT_USER_IDX));
        assertTrue(req.isFinishing());
    }

    @Test
    public void chatRequestWithTooFewHeartsOffersStore() {
        Store.ChatRoom room = closedRoom();
        me.hearts = 0;
        HeyChatRequestActivity req = openRequest(room);
        req.findViewById(R.id.btnChatOpen).performClick();
        StubBackend.settle();
        clickDialog(R.id.dialog_btn_confirm_yes);
        StubBackend.settle();
        assertFalse(store.room(room.idx).open);
        assertTrue(StubBackend.shown(req).contains(req.getString(R.string.heart_not_enough)));
        // This second clickDialog hits the not-enough-hearts dialog, which is now the latest one.
        clickDialog(R.id.dialog_btn_confirm_yes);
        assertEquals(HeyStoreActivity.class.getName(),
                shadowOf(req).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chatRequestAsksPartnerToOpen() {
        login(her);
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        room.open = false;
        // Here the request screen's partner is me, because the app is signed in as her.
        HeyChatRequestActivity req = openRequest(room, me);
        TextView ask = req.findViewById(R.id.txtRequestChat);
        assertEquals(View.VISIBLE, ask.getVisibility());
        ask.performClick();
        StubBackend.settle();
        assertTrue(store.room(room.idx).pressed.contains(her.uid));
        assertEquals(View.GONE, ask.getVisibility());
        assertTrue(StubBackend.shown(req).contains(req.getString(R.string.chat_request_sent)));
    }

    @Test
    public void textChatShowsHistorySendsAndReceivesByPolling() {
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        store.sendChat(room.idx, her.uid, "먼저 인사");
        HeyTextChatActivity chat = openChat(room, her);
        assertTrue(bubbles(chat).contains("먼저 인사"));

        // & and % would be mangled by naive form encoding, so the stored text must match exactly.
        type(chat, "반가워요 & 100%");
        chat.findViewById(R.id.send).performClick();
        StubBackend.settle();
        Store.ChatMessage sent = last(room);
        assertEquals("반가워요 & 100%", sent.msg);
        assertEquals(me.uid, sent.from);
        assertTrue(bubbles(chat).contains("반가워요 & 100%"));

        store.sendChat(room.idx, her.uid, "폴링으로 온 글");
        poll();
        assertTrue(bubbles(chat).contains("폴링으로 온 글"));
        // the chat told the server it read the partner's messages
        assertTrue(store.messages(room.idx).get(0).read);
        assertTrue(store.messages(room.idx).get(2).read);
    }

    @Test
    public void twoMembersChattingThroughTheStubSeeEachOthersMessages() {
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        HeyTextChatActivity mine = openChat(room, her);
        type(mine, "영희씨 안녕");
        mine.findViewById(R.id.send).performClick();
        StubBackend.settle();

        switchPhone(her);
        HeyTextChatActivity hers = openChat(room, me);
        assertTrue(leftBubbles(hers).contains("영희씨 안녕"));
        type(hers, "철수씨도 안녕");
        hers.findViewById(R.id.send).performClick();
        StubBackend.settle();

        switchPhone(me);
        mine = openChat(room, her);
        assertTrue(leftBubbles(mine).contains("철수씨도 안녕"));
        // A member's own message is not a left bubble but is still listed.
        assertFalse(leftBubbles(mine).contains("영희씨 안녕"));
        assertTrue(bubbles(mine).contains("영희씨 안녕"));
    }

    @Test
    public void textChatSendsPictureOverFtpAndStubServesIt() throws Exception {
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        HeyTextChatActivity chat = openChat(room, her);
        takePicture(chat);

        Store.ChatMessage pic = null;
        // Polls for up to 400 × 25 ms = 10 s, idling the main looper each time, because the upload
        // runs on a background thread.
        for (int i = 0; i < 400 && pic == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            Store.ChatMessage c = store.messages(room.idx).isEmpty() ? null : last(room);
            pic = c != null && !c.msgUrl.isEmpty() ? c : null;
        }
        assertNotNull("picture message not sent", pic);
        StubBackend.settle();
        assertTrue(pic.msgUrl, pic.msgUrl.startsWith("http://images.chat.example/chat/" + room.idx + "/"));
        HttpURLConnection conn = (HttpURLConnection) new URL(pic.msgUrl).openConnection();
        try (InputStream in = conn.getInputStream()) {
            assertEquals(200, conn.getResponseCode());
            // More than 1000 bytes shows real image data was served, not an error page.
            assertTrue(in.readAllBytes().length > 1000);
        }
        // the partner is told by a TCHAT push carrying the picture URL
        assertTrue(store.pushes(her.uid).toString().contains(pic.msgUrl.replace("/", "\\/"))
                || store.pushes(her.uid).toString().contains(pic.msgUrl));
    }

    @Test
    public void failedMessageCancelRemovesTheFailedBubbleOnly() {
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        HeyTextChatActivity chat = openChat(room, her);
        sendOffline(chat, "가지 않는 글");
        ListView list = chat.findViewById(R.id.msglist);
        int rows = list.getAdapter().getCount();
        View failed = rowView(list, "가지 않는 글");
        assertEquals(View.VISIBLE, failed.findViewById(R.id.img_chat_cancel).getVisibility());
        failed.findViewById(R.id.img_chat_cancel).performClick();
        StubBackend.settle();
        assertEquals(rows - 1, list.getAdapter().getCount());
        assertFalse(bubbles(chat).contains("가지 않는 글"));
        assertTrue(bubbles(chat).contains(MatrixUtil.getCurrentDate()));
    }

    @Test
    public void failPushShowsResendAndResendDeliversAgain() {
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        HeyTextChatActivity chat = openChat(room, her);
        type(chat, "다시 보낼 글");
        chat.findViewById(R.id.send).performClick();
        StubBackend.settle();
        Store.ChatMessage sent = last(room);
        // Empties the partner's queue, so the later check only sees the push from the resend.
        store.takePushes(her.uid);

        push("{\"push_type\":\"TCHAT/FAIL\",\"webidx\":[\"" + sent.idx + "\"]}");
        // The screen-on broadcast is part of what the app needs before it shows the failed state.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        StubBackend.settle();
        ListView list = chat.findViewById(R.id.msglist);
        View failed = rowView(list, "다시 보낼 글");
        assertEquals(View.VISIBLE, failed.findViewById(R.id.img_chat_re_send).getVisibility());
        failed.findViewById(R.id.img_chat_re_send).performClick();
        StubBackend.settle();
        assertTrue(store.pushes(her.uid).toString().contains("다시 보낼 글"));
        assertEquals(View.GONE, rowView(list, "다시 보낼 글").findViewById(R.id.img_chat_re_send).getVisibility());
    }

    @Test
    public void readReceiptPushClearsUnreadMarker() {
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        HeyTextChatActivity chat = openChat(room, her);
        type(chat, "읽어 주세요");
        chat.findViewById(R.id.send).performClick();
        StubBackend.settle();
        ListView list = chat.findViewById(R.id.msglist);
        assertEquals(View.VISIBLE, rowView(list, "읽어 주세요").findViewById(R.id.img_unread_count).getVisibility());

        // the partner's app reports it read the message: the stub pushes TCHAT/READ to me
        String herPhone = "act=check&uid=" + her.uid + "&chat_list_idx=" + last(room).idx;
        get(HeyWebProtocol.getChatUrl(app) + "?" + herPhone);
        assertTrue(last(room).read);
        deliverPushes(me);
        assertEquals(View.GONE, rowView(list, "읽어 주세요").findViewById(R.id.img_unread_count).getVisibility());
    }

    @Test
    public void chatMenuBlocksReportsAndLeaves() {
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        HeyTextChatActivity chat = openChat(room, her);
        chat.findViewById(R.id.btn_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.edt_input)).setText("욕설");
        report.findViewById(R.id.btn_report).performClick();
        StubBackend.settle();
        assertTrue(store.reports().stream().anyMatch(r -> r.uid.equals(me.uid) && "욕설".equals(r.memo)));
        assertTrue(StubBackend.shown(chat).contains(chat.getString(R.string.report_success)));

        chat.findViewById(R.id.btn_block).performClick();
        clickDialog(R.id.dialog_btn_confirm_yes);
        StubBackend.settle();
        assertTrue(store.blocks().stream().anyMatch(b -> b.uid.equals(me.uid) && b.blocked.equals(her.uid)));
        // After the block is confirmed an OK dialog follows; the chat finishes only once it is
        // dismissed.
        clickDialog(R.id.dialog_btn_ok);
        assertTrue(chat.isFinishing());

        Store.Member third = store.addMember("F", "민지", "19950505", "대구", "");
        Store.ChatRoom other = store.openRoom(me.uid, third.uid);
        store.sendChat(other.idx, third.uid, "나갈 방");
        HeyTextChatActivity leaving = openChat(other, third);
        leaving.findViewById(R.id.btn_exit).performClick();
        clickDialog(R.id.dialog_btn_confirm_yes);
        StubBackend.settle();
        assertTrue(store.room(other.idx).out.contains(me.uid));
        assertTrue(leaving.isFinishing());
        assertTrue(new TextChatDBHelper(app).selectComments(
                "SELECT idx, webidx, room, alignType, userFrom, userTo, date, time, profile, picture, msg, userFromNick, unread, sendFail FROM tx_textChat WHERE room='"
                        + other.idx + "'").isEmpty());
    }

    @Test
    public void heyServiceStartedByMainPollsStoresAndNotifies() {
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        store.sendChat(room.idx, her.uid, "서비스가 받은 글");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubBackend.settle();
        Intent started = null;
        // Drains every started service and keeps the last HeyService intent, since the main screen
        // may start other services too.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && HeyService.class.getName().equals(i.getComponent().getClassName())) {
                started = i;
            }
        }
        assertNotNull(started);
        assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("CHAT_ROOM", false));
        // Posing the main screen as the top activity makes the app notify instead of showing the
        // message in an open chat.
        topActivity(MainActivity.class);
        Robolectric.buildService(HeyService.class, started).create().startCommand(0, 1);
        // Four seconds of looper time let the service's first poll run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        StubBackend.settle();

        assertTrue(dbTexts(room).contains("서비스가 받은 글"));
        Notification n = notification();
        // Notification id 2 carries the partner's nickname as title and the message as text.
        assertEquals("영희", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("서비스가 받은 글", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue(last(room).read);
        assertNotNull(main);
    }

    @Test
    public void tchatPushStoresMessageNotifiesAndReachesOpenChat() {
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        topActivity(MainActivity.class);
        store.sendChat(room.idx, her.uid, "푸시로 온 글");
        deliverPushes(me);
        assertTrue(dbTexts(room).contains("푸시로 온 글"));
        assertEquals("푸시로 온 글", String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue(last(room).read);

        HeyTextChatActivity chat = openChat(room, her);
        topActivity(HeyTextChatActivity.class);
        // Clears earlier notifications so the null check only concerns this second push.
        app.getSystemService(NotificationManager.class).cancelAll();
        store.sendChat(room.idx, her.uid, "열린 방에 온 글");
        deliverPushes(me);
        assertTrue(bubbles(chat).contains("열린 방에 온 글"));
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2));
    }

    @Test
    public void otherPushesNotifyAndOpenTheirPage() {
        topActivity(MainActivity.class);
        String[][] pushes = {
            {"{\"push_type\":\"PUSH\",\"msg\":\"공지 알림\",\"url\":\"\"}", MainActivity.PAGE_MAIN},
            {"{\"push_type\":\"MANTOMAN\",\"msg\":\"답변 알림\",\"url\":\"\"}", MainActivity.PAGE_MTM},
            {"{\"push_type\":\"EVENT\",\"type\":\"E\",\"title\":\"이벤트\",\"msg\":\"이벤트 알림\",\"url\":\"\"}", MainActivity.PAGE_EVENT},
            {"{\"push_type\":\"ALARM\",\"type\":\"hart\",\"from_user\":\"" + her.uid + "\",\"msg\":\"하트 알림\",\"url\":\"\"}", MainActivity.PAGE_ALARM},
        };
        int badge = HeyApplication.getInstance().getBadgeCount();
        for (String[] p : pushes) {
            push(p[0]);
            Notification n = null;
            // Keeps the last notification the shadow lists, taken as the one the latest push
            // posted.
            for (Notification each : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
                n = each;
            }
            assertNotNull(p[0], n);
            assertTrue(p[0], String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).endsWith("알림"));
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(p[0], p[1], tap.getStringExtra(MainActivity.KEY_PAGE));
        }
        // Four pushes, four badge increments.
        assertEquals(badge + 4, HeyApplication.getInstance().getBadgeCount());
    }

    @Test
    public void pushActivityShowsMessageOverLockScreenAndCloses() {
        Intent i = new Intent(app, HeyPushActivity.class).putExtra(HeyPushActivity.KEY_MSG, "새 메시지");
        HeyPushActivity push = Robolectric.buildActivity(HeyPushActivity.class, i).setup().get();
        assertEquals("새 메시지", ((TextView) push.findViewById(R.id.push_txt_msg)).getText().toString());
        assertTrue((push.getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(push.isFinishing());
    }

    @Test
    public void changeTokConvertsHeartsToToks() {
        me.hearts = 100;
        int toks = me.toks;
        HeyApplication.getInstance().getMyProfile().setHeart("100");
        HeyChangeTokActivity tok = openTok();
        tok.findViewById(R.id.layoutPlus3).performClick();
        tok.findViewById(R.id.layoutPlus1).performClick();
        // The +3 and +1 buttons add up, 3 + 1 = 4.
        assertEquals("4", ((TextView) tok.findViewById(R.id.txtPlusTok)).getText().toString());
        tok.findViewById(R.id.btnChangeHey).performClick();
        StubBackend.settle();
        assertEquals(toks + 4, me.toks);
        assertTrue(me.hearts < 100);
        assertTrue(tok.isFinishing());
    }

    @Test
    public void changeTokWithTooFewHeartsOffersStore() {
        me.hearts = 0;
        int toks = me.toks;
        HeyChangeTokActivity tok = openTok();
        tok.findViewById(R.id.layoutPlus10).performClick();
        tok.findViewById(R.id.btnChangeHey).performClick();
        StubBackend.settle();
        assertEquals(toks, me.toks);
        assertTrue(StubBackend.shown(tok).contains(tok.getString(R.string.tok_change_heart_short)));
        clickDialog(R.id.dialog_btn_confirm_yes);
        assertEquals(HeyStoreActivity.class.getName(),
                shadowOf(tok).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void packageRemovedNamingThisAppStopsServiceAndSendsUninstall() {
        // The profile's uid is what the uninstall request names.
        HeyApplication.getInstance().getMyProfile().setUserIdx(me.uid);
        Intent other = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.other.app"));
        new PackageReceiver().onReceive(app, other);
        StubBackend.settle();
        assertFalse(me.uninstalled);

        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + app.getPackageName()));
        new PackageReceiver().onReceive(app, removed);
        StubBackend.settle();
        assertTrue(me.uninstalled);
        assertEquals(HeyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- faults in rules and branches

    @Test
    public void sendToPartnerWhoLeftRemovesBubbleAndShowsReason() {
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        HeyTextChatActivity chat = openChat(room, her);
        room.out.add(her.uid);
        type(chat, "떠난 사람에게");
        chat.findViewById(R.id.send).performClick();
        StubBackend.settle();
        assertFalse(bubbles(chat).contains("떠난 사람에게"));
        assertTrue(StubBackend.shown(chat).contains("상대방이 대화방을 나갔습니다."));
        assertTrue(store.messages(room.idx).isEmpty());
    }

    @Test
    public void leftRoomInListShowsNoticeInsteadOfOpening() {
        Store.ChatRoom room = closedRoom();
        store.sendChat(room.idx, her.uid, "방을 나갔습니다");
        room.out.add(her.uid);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubBackend.settle();
        // Empties the started-activity queue so the final null check only covers the tap.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the guide MainActivity opens on start
        }
        ListView list = main.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        StubBackend.settle();
        String shown = StubBackend.shown(main);
        // Only the text after the "[dialog] " marker is searched, so the message must be in a
        // dialog and not only in the row.
        assertTrue(shown, shown.contains("[dialog] ") && shown.substring(shown.indexOf("[dialog] ")).contains("방을 나갔습니다"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void chatsOwnNotificationOfAnotherRoomOpensThatChatWithItsTitle() {
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        Store.Member third = store.addMember("F", "민지", "19950505", "대구", "");
        Store.ChatRoom other = store.openRoom(me.uid, third.uid);
        openChat(room, her);
        topActivity(HeyTextChatActivity.class);
        store.sendChat(other.idx, third.uid, "다른 방 글");
        deliverPushes(me);

        HeyTextChatActivity opened = Robolectric.buildActivity(HeyTextChatActivity.class, tapped(notification())).setup().get();
        StubBackend.settle();
        assertEquals("민지", title(opened));
    }

    @Test
    public void chatOpenedAfterPinLockHasThePartnersTitle() {
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(HeyApplication.KEY_USER_LOCK, "1").putString("USER_LOCK_PASSWORD", "1234").commit();
        topActivity(MainActivity.class);
        store.sendChat(room.idx, her.uid, "잠금 중 온 글");
        deliverPushes(me);

        Intent tap = tapped(notification());
        assertEquals(HeySettingPinLockActivity.class.getName(), tap.getComponent().getClassName());
        HeySettingPinLockActivity lock = Robolectric.buildActivity(HeySettingPinLockActivity.class, tap).setup().get();
        ((EditText) lock.findViewById(R.id.edt_setting_lock_num_1)).setText("1");
        ((EditText) lock.findViewById(R.id.edt_setting_lock_num_2)).setText("2");
        ((EditText) lock.findViewById(R.id.edt_setting_lock_num_3)).setText("3");
        ((EditText) lock.findViewById(R.id.edt_setting_lock_num_4)).setText("4");
        // No settle is needed: the fourth digit alone makes the gate start the chat.
        Intent next = shadowOf(lock).getNextStartedActivity();
        assertEquals(HeyTextChatActivity.class.getName(), next.getComponent().getClassName());
        HeyTextChatActivity chat = Robolectric.buildActivity(HeyTextChatActivity.class, next).setup().get();
        StubBackend.settle();
        assertEquals("영희", title(chat));
    }

    @Test
    public void readReceiptOfAnotherRoomKeepsThisRoomsUnreadMarker() {
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        Store.Member third = store.addMember("F", "민지", "19950505", "대구", "");
        Store.ChatRoom other = store.openRoom(me.uid, third.uid);
        Store.ChatMessage elsewhere = store.sendChat(other.idx, me.uid, "다른 방에 보낸 글");
        HeyTextChatActivity chat = openChat(room, her);
        ((EditText) chat.findViewById(R.id.editTxt)).setText("읽어 주세요");
        chat.findViewById(R.id.send).performClick();
        StubBackend.settle();
        ListView list = chat.findViewById(R.id.msglist);
        assertEquals(View.VISIBLE, rowView(list, "읽어 주세요").findViewById(R.id.img_unread_count).getVisibility());

        push("{\"push_type\":\"TCHAT/READ\",\"room\":\"" + other.idx + "\",\"webidx\":[\"" + elsewhere.idx + "\"]}");
        assertEquals(View.VISIBLE, rowView(list, "읽어 주세요").findViewById(R.id.img_unread_count).getVisibility());
    }

    @Test
    public void closedChatStopsPollingSoNewMessagesStayUnread() {
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        ActivityController<HeyTextChatActivity> chat = chatController(room, her);
        chat.get().findViewById(R.id.btn_back).performClick();
        chat.pause().stop().destroy();
        StubBackend.settle();

        store.sendChat(room.idx, her.uid, "닫은 뒤 온 글");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        StubBackend.settle();
        List<Store.ChatMessage> messages = store.messages(room.idx);
        assertFalse(messages.get(messages.size() - 1).read);
    }

    @Test
    public void pictureWhoseFtpConnectIsRefusedShowsResend() throws Exception {
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        HeyTextChatActivity chat = openChat(room, her);
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions from background threads, which would otherwise go unnoticed by the
        // test.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        Object ftp = suspendStubFtp();
        try {
            takePicture(chat);
            ListView list = chat.findViewById(R.id.msglist);
            View resend = null;
            // Waits up to 200 × 25 ms = 5 s for the last row's resend icon to turn visible.
            for (int i = 0; i < 200 && (resend == null || resend.getVisibility() != View.VISIBLE); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
                resend = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.img_chat_re_send);
            }
            assertEquals(View.VISIBLE, resend.getVisibility());
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            // Restores the handler and resumes the FTP listener even on failure, so later tests
            // get FTP back.
            Thread.setDefaultUncaughtExceptionHandler(before);
            if (ftp != null) {
                ftp.getClass().getMethod("resume").invoke(ftp);
            }
        }
    }

    @Test
    public void twoPicturesSentOneAfterTheOtherBothKeepTheirBubbles() throws Exception {
        // Skipped unless the stub's FTP is on the app's fixed port.
        assumeTrue("needs the stub's FTP on the app's port 2121", StubBackend.start().ftpPort() == 2121);
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        HeyTextChatActivity chat = openChat(room, her);
        takePicture(chat);
        // the first upload ends and its answer waits on the main thread while the second is taken
        for (int i = 0; i < 400 && store.messages(room.idx).size() < 1; i++) {
            Thread.sleep(25);
        }
        Thread.sleep(1100);
        takePicture(chat);
        for (int i = 0; i < 400 && store.messages(room.idx).size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        StubBackend.settle();
        assertEquals(2, store.messages(room.idx).size());

        HeyTextChatActivity again = openChat(room, her);
        ListView list = again.findViewById(R.id.msglist);
        int mine = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows with an unread marker are this member's own bubbles; each must show its
            // picture.
            if (row.findViewById(R.id.img_unread_count) != null) {
                mine++;
                assertEquals("picture of bubble " + mine, View.VISIBLE, row.findViewById(R.id.layout_img).getVisibility());
            }
        }
        assertEquals(2, mine);
    }

    @Test
    public void chatBackFromAnotherScreenShowsAMessageOnce() {
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        ActivityController<HeyTextChatActivity> chat = chatController(room, her);
        chat.pause().stop().restart().resume();   // back from the gallery or a profile
        StubBackend.settle();
        topActivity(HeyTextChatActivity.class);
        store.sendChat(room.idx, her.uid, "한 번만");
        deliverPushes(me);

        ListAdapter rows = ((ListView) chat.get().findViewById(R.id.msglist)).getAdapter();
        int shown = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            StringBuilder sb = new StringBuilder();
            StubBackend.texts(rows.getView(i, null, null), sb);
            shown += sb.toString().contains("한 번만") ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    @Test
    public void heyServiceStartedAgainKeepsOnePollingChainAndDestroyedPollsNoMore() {
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        // HeyService only polls while this flag is set.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("CHAT_ROOM", true).commit();
        ServiceController<HeyService> service = Robolectric.buildService(HeyService.class).create().startCommand(0, 1);
        idleMinutes(10);
        service.startCommand(0, 2);   // the restart alarm starts it again
        idleMinutes(0);
        store.sendChat(room.idx, her.uid, "다음 폴링에 올 글");
        idleMinutes(20);
        // Read at this point would mean a second chain started at the second start command had
        // polled.
        assertFalse("a second chain polled", last(room).read);
        idleMinutes(11);
        assertTrue(last(room).read);

        service.destroy();
        store.sendChat(room.idx, her.uid, "멈춘 뒤 온 글");
        idleMinutes(61);
        assertFalse("the destroyed service polled", last(room).read);
    }

    @Test
    public void failedMessageTypedAgainThenCancelledKeepsTheDeliveredOne() {
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        HeyTextChatActivity chat = openChat(room, her);
        sendOffline(chat, "다시 쓴 글");
        type(chat, "다시 쓴 글");
        chat.findViewById(R.id.send).performClick();
        StubBackend.settle();
        Store.ChatMessage sent = last(room);

        rowView(chat.findViewById(R.id.msglist), "다시 쓴 글").findViewById(R.id.img_chat_cancel).performClick();
        StubBackend.settle();
        assertFalse(sent.deleted);
        assertTrue(bubbles(chat).contains("다시 쓴 글"));
    }

    @Test
    public void resendRefusedByTheServerShowsResendAgain() {
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        HeyTextChatActivity chat = openChat(room, her);
        sendOffline(chat, "거절될 글");
        ListView list = chat.findViewById(R.id.msglist);
        rowView(list, "거절될 글").findViewById(R.id.img_chat_re_send).performClick();
        StubBackend.settle();
        assertTrue(store.messages(room.idx).isEmpty());
        assertEquals(View.VISIBLE, rowView(list, "거절될 글").findViewById(R.id.img_chat_re_send).getVisibility());
    }

    @Test
    public void unreadableCameraPictureShowsAnErrorAndNoBubble() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // unreadable data decodes to null, as on a phone
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        HeyTextChatActivity chat = openChat(room, her);
        int rows = ((ListView) chat.findViewById(R.id.msglist)).getAdapter().getCount();
        Intent camera = openCamera(chat);
        // An empty file at the camera's output path stands for a picture that can't be read.
        new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).close();
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows, ((ListView) chat.findViewById(R.id.msglist)).getAdapter().getCount());
        assertEquals(chat.getString(R.string.noFiles), ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- helpers

    private void login(Store.Member m) {
        // Sets every place the app reads the signed-in member from: the stored account, the
        // profile's uid and gender, and the MQTT_USERIDX preference.
        HeyApplication.getInstance().writeAccount(app, m.uid);
        HeyApplication.getInstance().getMyProfile().setUserIdx(m.uid);
        HeyApplication.getInstance().getMyProfile().setUserGender(m.sex);
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("MQTT_USERIDX", m.uid).commit();
    }

    /** The other member's phone: its own account and its own local chat database. */
    private void switchPhone(Store.Member m) {
        // Deleting the local chat database gives the other member an empty history, as on a
        // separate phone.
        app.deleteDatabase("DatingHey");
        login(m);
    }

    private Store.ChatRoom closedRoom() {
        // A room that exists on the server but is not open yet.
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        room.open = false;
        return room;
    }

    private HeyChatRequestActivity openRequest(Store.ChatRoom room) {
        return openRequest(room, her);
    }

    private HeyChatRequestActivity openRequest(Store.ChatRoom room, Store.Member partner) {
        // Fills the extras the request screen reads; title and nickname both take the partner's
        // nickname.
        Intent i = new Intent(app, HeyChatRequestActivity.class)
                .putExtra(HeyChatRequestActivity.REQUEST_TITLE, partner.nickname)
                .putExtra(HeyChatRequestActivity.REQUEST_NICK, partner.nickname)
                .putExtra(HeyChatRequestActivity.REQUEST_PROFILE, partner.mainPhotoUrl())
                .putExtra(HeyChatRequestActivity.REQUEST_ROOM, room.idx)
                .putExtra(HeyChatRequestActivity.REQUEST_UID, partner.uid);
        HeyChatRequestActivity a = Robolectric.buildActivity(HeyChatRequestActivity.class, i).setup().get();
        StubBackend.settle();
        return a;
    }

    private HeyTextChatActivity openChat(Store.ChatRoom room, Store.Member partner) {
        return chatController(room, partner).get();
    }

    private ActivityController<HeyTextChatActivity> chatController(Store.ChatRoom room, Store.Member partner) {
        // The extras the chat screen needs: room, partner uid and partner nickname for the title.
        Intent i = new Intent(app, HeyTextChatActivity.class)
                .putExtra(HeyTextChatActivity.TEXTCHAT_ROOM_IDX, room.idx)
                .putExtra(HeyTextChatActivity.TEXTCHAT_USER_IDX, partner.uid)
                .putExtra(HeyTextChatActivity.TEXTCHAT_USER_NICK, partner.nickname);
        // The controller is returned so tests can drive the lifecycle; setup runs create, start
        // and resume.
        ActivityController<HeyTextChatActivity> c = Robolectric.buildActivity(HeyTextChatActivity.class, i).setup();
        StubBackend.settle();
        return c;
    }

    private HeyChangeTokActivity openTok() {
        // The free-tok extra is fixed at "3".
        Intent i = new Intent(app, HeyChangeTokActivity.class).putExtra(HeyChangeTokActivity.KEY_FREETOK, "3");
        HeyChangeTokActivity a = Robolectric.buildActivity(HeyChangeTokActivity.class, i).setup().get();
        StubBackend.settle();
        return a;
    }

    private void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.editTxt)).setText(text);
    }

    /** Lets the chat screen's 20 s polling run once. */
    private void poll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        StubBackend.settle();
    }

    /** Lets the given minutes of the main looper's time pass, then the requests they started. */
    private void idleMinutes(int minutes) {
        // Four seconds past each span let work that comes due right at its end run too; settle
        // then finishes the requests it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes).plusSeconds(4));
        StubBackend.settle();
    }

    /** Sends a message while the server can't be reached: its bubble is marked failed. */
    private void sendOffline(Activity chat, String text) {
        // The send happens inside offline, so its request fails and the bubble is marked failed.
        StubBackend.offline(() -> {
            type(chat, text);
            chat.findViewById(R.id.send).performClick();
        });
    }

    private void clickDialog(int buttonId) {
        // Unlike BoardSettingsTest's helper this one only idles the main looper; callers settle
        // themselves when requests follow.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        d.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Store.ChatMessage last(Store.ChatRoom room) {
        // Throws on an empty room, so callers check for messages first where that can happen.
        List<Store.ChatMessage> l = store.messages(room.idx);
        return l.get(l.size() - 1);
    }

    /** Delivers the member's queued pushes as the platform does: an intent with the GCM extras to the receiver. */
    private void deliverPushes(Store.Member to) {
        // takePushes removes the pushes it returns, so each is delivered once.
        for (String message : store.takePushes(to.uid)) {
            push(message);
        }
    }

    private void push(String message) {
        // The category, "from" and "message" extras match what GcmBroadcastReceiver reads; the
        // receiver only starts GcmIntentService.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        gcm.addCategory(app.getPackageName());
        gcm.putExtra("from", "gcm_sender");
        gcm.putExtra("message", message);
        app.sendBroadcast(gcm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull("GcmBroadcastReceiver started no service", service);
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        // onHandleIntent runs on the test thread, so the push is fully handled before settle.
        Robolectric.buildIntentService(GcmIntentService.class, service).create().get().onHandleIntent(service);
        StubBackend.settle();
    }

    private void topActivity(Class<?> top) {
        // The app asks ActivityManager for the top task to choose between notifying and updating
        // an open chat; this fakes that answer.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, top);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    private Notification notification() {
        // Id 2 is the chat notification's id; other push types post under other ids.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        assertNotNull("no chat notification", n);
        return n;
    }

    private String dbTexts(Store.ChatRoom room) {
        StringBuilder sb = new StringBuilder();
        // Ordered by local idx, so the texts come out in the order they were stored.
        for (TextComment c : new TextChatDBHelper(app).selectComments(
                "SELECT idx, webidx, room, alignType, userFrom, userTo, date, time, profile, picture, msg, userFromNick, unread, sendFail FROM tx_textChat WHERE room='"
                        + room.idx + "' ORDER BY idx")) {
            sb.append(c.getComment()).append(" | ");
        }
        return sb.toString();
    }

    private static String get(String url) {
        try {
            // Blocking GET; the body is read as UTF-8, and any failure is rethrown unchecked.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // -- what list rows show

    private static String rowTexts(ListView list) {
        // Rows are joined with " || " so assertion messages show where each row ends.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(rowTexts(list, i)).append(" || ");
        }
        return sb.toString();
    }

    private static String rowTexts(ListView list, int i) {
        StringBuilder sb = new StringBuilder();
        StubBackend.texts(list.getAdapter().getView(i, null, list), sb);
        return sb.toString();
    }

    private static View rowView(ListView list, String text) {
        ListAdapter ad = list.getAdapter();
        // Returns the first row whose texts contain the given text; rows are rebuilt with no
        // convert view each time.
        for (int i = 0; i < ad.getCount(); i++) {
            View v = ad.getView(i, null, list);
            StringBuilder sb = new StringBuilder();
            StubBackend.texts(v, sb);
            if (sb.toString().contains(text)) {
                return v;
            }
        }
        throw new AssertionError("no row shows " + text + ": " + rowTexts(list));
    }

    private static String bubbles(Activity chat) {
        return rowTexts((ListView) chat.findViewById(R.id.msglist));
    }

    /** The texts of the partner's (left) bubbles. */
    private static String leftBubbles(Activity chat) {
        ListView list = chat.findViewById(R.id.msglist);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            // Only the partner's bubbles carry a nickname view, which is how left bubbles are told
            // apart.
            if (v.findViewById(R.id.txt_nickname) != null) {
                StubBackend.texts(v, sb);
            }
        }
        return sb.toString();
    }

    private static String title(HeyTextChatActivity chat) {
        return ((TextView) chat.findViewById(R.id.txt_left_title)).getText().toString();
    }

    /** The screen a tap on the notification opens (the last intent of its task stack). */
    private static Intent tapped(Notification n) {
        // The last saved intent is the screen that opens; the ones before it are the back stack
        // under it.
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    /** Takes a camera picture in the chat as a user does: attach, camera, the camera app's answer. */
    private void takePicture(HeyTextChatActivity chat) throws Exception {
        Intent camera = openCamera(chat);
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A solid 1280 × 960 image saved as JPEG at quality 90, large enough that the served file
        // is over 1000 bytes.
        Bitmap photo = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        try (FileOutputStream os = new FileOutputStream(out.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Attach, camera: the intent the camera app gets. */
    private Intent openCamera(HeyTextChatActivity chat) {
        // Registers MediaScanner under the MediaStore authority so the chat can get its output
        // file from the provider.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        chat.findViewById(R.id.btn_attach).performClick();
        // Item 0 of the attach dialog is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        return camera;
    }

    /**
     * Makes the app's FTP port 2121 refuse connections: when the stub's FTP server listens there
     * (tests run without -Dstub.ftpPort), its listener is suspended; returns it to resume, else null.
     */
    private static Object suspendStubFtp() throws Exception {
        StubServer server = StubBackend.start();
        // Any other port means the stub's listener is not on the app's port, so there is nothing
        // to suspend.
        if (server.ftpPort() != 2121) {
            return null;
        }
        // The listener is read from the private ftp field by reflection and suspended through its
        // suspend method.
        Field f = StubServer.class.getDeclaredField("ftp");
        f.setAccessible(true);
        Object ftp = f.get(server);
        ftp.getClass().getMethod("suspend").invoke(ftp);
        return ftp;
    }
}
