package co.kr.welbevik.hey;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plain slips of the matching screen, each shown through the screens a member uses. */
@RunWith(RobolectricTestRunner.class)
public class ProfileListSlipsTest {

    private Store store;
    private Store.Member me;

    @Before
    public void signIn() {
        store = StubBackend.start().store();
        me = store.addMember("M", "철수" + System.nanoTime() % 1000, "1990-01-01", "서울 강남구", "http://web2.service.example/photos/me.jpg");
        me.hearts = 5;
        me.speaks = 2;
        HeyUser p = HeyApplication.getInstance().getMyProfile();
        p.setUserIdx(me.uid);
        p.setUserGender("M");
        p.setHeart("5");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("MATCH_GUIDE", "1").commit();
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    private Store.Member woman(String nick) {
        return store.addMember("F", nick, "1995-05-05", "부산 해운대구", "http://web2.service.example/photos/" + nick + ".jpg");
    }

    private static void click(View v) {
        v.performClick();
        StubBackend.settle();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private HeyMatchingActivity matchList(Store.Member... found) throws Exception {
        JSONArray list = new JSONArray();
        for (Store.Member m : found) {
            list.put(new JSONObject().put("search_uid", m.uid).put("interest", "영화"));
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HeyMatchingActivity.class)
                .putExtra("TYPE", "TYPE_MULTI").putExtra("USER_LIST", list.toString());
        HeyMatchingActivity a = Robolectric.buildActivity(HeyMatchingActivity.class, i).setup().get();
        StubBackend.settle();
        return a;
    }

    /** On the card shown: a heart (its notice closed), then the HEY button again, which opens the speak dialog. */
    private static EditText openSpeak(HeyMatchingActivity m) {
        click(m.findViewById(R.id.profile_btn_send_hey));
        dialog().dismiss();
        click(m.findViewById(R.id.profile_btn_send_hey));
        Dialog speak = dialog();
        assertTrue(speak instanceof HeySpeakDialog);
        return (EditText) speak.findViewById(R.id.edt_speak_input);
    }

    /** Sends a speak from the card shown and confirms the sent notice. */
    private static void speak(HeyMatchingActivity m, String text) {
        EditText input = openSpeak(m);
        input.setText(text);
        click(input.getRootView().findViewById(R.id.btn_speak_send));
        assertTrue(StubBackend.shown(m).contains(m.getString(R.string.msg_speak_send_ok)));
        click(dialog().findViewById(R.id.dialog_btn_ok));
    }

    /** Another member's app calling the backend. */
    private static String post(String page, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example/api/" + page).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(body);
            }
            String reply = body.toString("UTF-8");
            assertTrue(reply, reply.contains("S000"));
            return reply;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the request screen's photo and returns the member whose profile it opens. */
    private static String requestPhotoOpens(HeyMatchingActivity m) {
        Activity request = StubBackend.follow(m);
        assertTrue(String.valueOf(request), request instanceof HeyChatRequestActivity);
        click(request.findViewById(R.id.imgProfile));
        Intent profile = shadowOf(request).getNextStartedActivity();
        assertEquals(HeyYourProfileActivity.class.getName(), profile.getComponent().getClassName());
        return profile.getStringExtra("SEARCH_UID");
    }

    @Test
    public void chatRequestFromListCardKnowsTheMember() throws Exception {
        // A hey back: she sent me a hey, I answer from the search list.
        Store.Member a = woman("영희");
        post("hey.php", "{\"act\":\"send\",\"uid\":\"" + a.uid + "\",\"search_uid\":\"" + me.uid + "\",\"stype\":\"hart\"}");
        HeyMatchingActivity m = matchList(a);
        click(m.findViewById(R.id.profile_btn_send_hey));
        click(dialog().findViewById(R.id.dialog_btn_ok));
        assertEquals(a.uid, requestPhotoOpens(m));

        // A room that is already there (she spoke to me after the list came), not yet open.
        Store.Member b = woman("민지");
        b.speaks = 1;
        HeyMatchingActivity n = matchList(b);
        post("hey.php", "{\"act\":\"speak_send\",\"uid\":\"" + b.uid + "\",\"search_uid\":\"" + me.uid + "\",\"msg\":\"안녕\"}");
        click(n.findViewById(R.id.profile_btn_send_hey));
        click(dialog().findViewById(R.id.dialog_btn_ok));
        assertEquals(b.uid, requestPhotoOpens(n));
    }

    @Test
    public void heyButtonIsDoneAfterASpeak() throws Exception {
        HeyMatchingActivity m = matchList(woman("영희"));
        speak(m, "안녕하세요");
        assertFalse(m.findViewById(R.id.profile_btn_send_hey).isEnabled());
    }

    @Test
    public void speakDialogForTheNextMemberStartsEmpty() throws Exception {
        HeyMatchingActivity m = matchList(woman("영희"), woman("민지"));
        speak(m, "안녕하세요");
        click(m.findViewById(R.id.profile_btn_right));
        assertEquals("", openSpeak(m).getText().toString());
    }

    @Test
    public void unratedMemberKeepsTheQuestionBadges() throws Exception {
        HeyMatchingActivity m = matchList(woman("영희"), woman("민지"));
        View badge = m.findViewById(R.id.profile_txt_attr_count);
        assertNotNull(badge.getBackground());
        click(m.findViewById(R.id.profile_btn_sexy));
        click(m.findViewById(R.id.profile_btn_right));
        assertEquals("?", ((android.widget.TextView) badge).getText().toString());
        assertNotNull(badge.getBackground());
    }
}
