package co.kr.welbevik.hey;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plain slips of the chat and push area, each shown on the job's path. */
@RunWith(RobolectricTestRunner.class)
public class ChatSlipsTest {

    private Application app;
    private Store store;
    private Store.Member me;
    private Store.Member her;

    @Before
    public void setUp() {
        store = StubBackend.start().store();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        me = store.addMember("M", "철수", "19900101", "서울", "");
        her = store.addMember("F", "영희", "19920202", "부산", "");
        HeyApplication.getInstance().writeAccount(app, me.uid);
        HeyApplication.getInstance().getMyProfile().setUserIdx(me.uid);
        HeyApplication.getInstance().getMyProfile().setUserGender(me.sex);
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("MQTT_USERIDX", me.uid).commit();
    }

    @Test
    public void chatsOwnNotificationOfAnotherRoomOpensThatChatWithItsTitle() {
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        Store.Member third = store.addMember("F", "민지", "19950505", "대구", "");
        Store.ChatRoom other = store.openRoom(me.uid, third.uid);
        openChat(room, her).get();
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
        HeyTextChatActivity chat = openChat(room, her).get();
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
        ActivityController<HeyTextChatActivity> chat = openChat(room, her);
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
        HeyTextChatActivity chat = openChat(room, her).get();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        Object ftp = suspendStubFtp();
        try {
            takePicture(chat);
            ListView list = chat.findViewById(R.id.msglist);
            View resend = null;
            for (int i = 0; i < 200 && (resend == null || resend.getVisibility() != View.VISIBLE); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
                resend = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.img_chat_re_send);
            }
            assertEquals(View.VISIBLE, resend.getVisibility());
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            if (ftp != null) {
                ftp.getClass().getMethod("resume").invoke(ftp);
            }
        }
    }

    @Test
    public void twoPicturesSentOneAfterTheOtherBothKeepTheirBubbles() throws Exception {
        assumeTrue("needs the stub's FTP on the app's port 2121", StubBackend.start().ftpPort() == 2121);
        Store.ChatRoom room = store.openRoom(me.uid, her.uid);
        HeyTextChatActivity chat = openChat(room, her).get();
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

        HeyTextChatActivity again = openChat(room, her).get();
        ListView list = again.findViewById(R.id.msglist);
        int mine = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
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
        ActivityController<HeyTextChatActivity> chat = openChat(room, her);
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

    // ---------------------------------------------------------------- helpers

    private ActivityController<HeyTextChatActivity> openChat(Store.ChatRoom room, Store.Member partner) {
        Intent i = new Intent(app, HeyTextChatActivity.class)
                .putExtra(HeyTextChatActivity.TEXTCHAT_ROOM_IDX, room.idx)
                .putExtra(HeyTextChatActivity.TEXTCHAT_USER_IDX, partner.uid)
                .putExtra(HeyTextChatActivity.TEXTCHAT_USER_NICK, partner.nickname);
        ActivityController<HeyTextChatActivity> c = Robolectric.buildActivity(HeyTextChatActivity.class, i).setup();
        StubBackend.settle();
        return c;
    }

    private static String title(HeyTextChatActivity chat) {
        return ((TextView) chat.findViewById(R.id.txt_left_title)).getText().toString();
    }

    private void deliverPushes(Store.Member to) {
        for (String message : store.takePushes(to.uid)) {
            push(message);
        }
    }

    /** Delivers a push as the platform does: an intent with the GCM extras to the receiver. */
    private void push(String message) {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        gcm.addCategory(app.getPackageName());
        gcm.putExtra("from", "gcm_sender");
        gcm.putExtra("message", message);
        app.sendBroadcast(gcm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull("GcmBroadcastReceiver started no service", service);
        Robolectric.buildIntentService(GcmIntentService.class, service).create().get().onHandleIntent(service);
        StubBackend.settle();
    }

    private void topActivity(Class<?> top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, top);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    private Notification notification() {
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        assertNotNull("no chat notification", n);
        return n;
    }

    /** The screen a tap on the notification opens (the last intent of its task stack). */
    private static Intent tapped(Notification n) {
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    private static View rowView(ListView list, String text) {
        ListAdapter ad = list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            View v = ad.getView(i, null, list);
            StringBuilder sb = new StringBuilder();
            StubBackend.texts(v, sb);
            if (sb.toString().contains(text)) {
                return v;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Takes a camera picture in the chat as a user does: attach, camera, the camera app's answer. */
    private void takePicture(HeyTextChatActivity chat) throws Exception {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        chat.findViewById(R.id.btn_attach).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        try (FileOutputStream os = new FileOutputStream(out.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /**
     * Makes the app's FTP port 2121 refuse connections: when the stub's FTP server listens there
     * (tests run without -Dstub.ftpPort), its listener is suspended; returns it to resume, else null.
     */
    private static Object suspendStubFtp() throws Exception {
        StubServer server = StubBackend.start();
        if (server.ftpPort() != 2121) {
            return null;
        }
        Field f = StubServer.class.getDeclaredField("ftp");
        f.setAccessible(true);
        Object ftp = f.get(server);
        ftp.getClass().getMethod("suspend").invoke(ftp);
        return ftp;
    }
}
