/*
 * Robolectric tests of the matching cards, another member's profile screen and the editing of
 * one's own profile and photos, against the stub backend's store. signIn seeds a male member with
 * hearts and one speak, copies his uid, gender and hearts into the app's cached profile, stores
 * MATCH_GUIDE and registers a MediaStore provider. Helpers open HeyMatchingActivity in multi or
 * single mode from intent extras, while tap() and click() run a view's touch listener or click,
 * then settle, before the store is read. Camera and crop screens are answered by writing a real
 * JPEG to the intent's EXTRA_OUTPUT path and returning RESULT_OK.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.app.Dialog;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchingProfileTest {

    /**
     * The backend's store, which each test seeds and then reads to see what the screens sent.
     */
    private Store store;
    /**
     * The signed-in member, whose hearts, speaks and photos the tests set directly and then
     * compare with the screens.
     */
    private Store.Member me;

    @Before
    public void signIn() {
        store = StubBackend.start().store();
        // nanoTime % 1000 gives a suffix from 0 to 999, so the nickname varies from run to run.
        me = store.addMember("M", "철수" + System.nanoTime() % 1000, "1990-01-01", "서울 강남구", "http://web2.service.example/photos/me.jpg");
        // Five hearts in both the store and the cached profile keep the two in step; one hey
        // brings both to 4.
        me.hearts = 5;
        me.speaks = 1;
        HeyUser p = HeyApplication.getInstance().getMyProfile();
        p.setUserIdx(me.uid);
        p.setUserGender("M");
        p.setHeart("5");
        // MATCH_GUIDE is stored as "1" so that the matching screens, expected to start their guide
        // only while this is unset, open without it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("MATCH_GUIDE", "1").commit();
        // MediaScanner is registered under the MediaStore authority, so media-store calls made
        // while taking photos reach a provider.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    private Store.Member woman(String nick) {
        // A woman in Busan whose photo URL is named after her nickname, giving each card a
        // distinct main photo.
        return store.addMember("F", nick, "1995-05-05", "부산 해운대구", "http://web2.service.example/photos/" + nick + ".jpg");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A finger's press and release: the view's touch listener sees both, then the view clicks once,
     * as the platform's own touch handling does on release (Robolectric's View does not click from
     * dispatched touch events).
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        View.OnTouchListener touch = shadowOf(v).getOnTouchListener();
        // Both events are sent at point (1, 1), 50 ms apart, and the listener must return false
        // for each, leaving the click to follow.
        assertEquals(false, touch.onTouch(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertEquals(false, touch.onTouch(v, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0)));
        click(v);
    }

    private static void click(View v) {
        v.performClick();
        // Settling after each click lets the backend answer before the test reads the store or the
        // screen.
        StubBackend.settle();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private ActivityController<HeyMatchingActivity> matchListScreen(Store.Member... found) throws Exception {
        JSONArray list = new JSONArray();
        for (Store.Member m : found) {
            // Each found member becomes an object with search_uid and interest, the form the
            // multi-card screen takes in USER_LIST.
            list.put(new JSONObject().put("search_uid", m.uid).put("interest", "영화"));
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HeyMatchingActivity.class)
                .putExtra("TYPE", "TYPE_MULTI").putExtra("USER_LIST", list.toString());
        ActivityController<HeyMatchingActivity> c = Robolectric.buildActivity(HeyMatchingActivity.class, i).setup();
        StubBackend.settle();
        return c;
    }

    private HeyMatchingActivity matchList(Store.Member... found) throws Exception {
        return matchListScreen(found).get();
    }

    private HeyMatchingActivity matchOne(Store.Member m) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HeyMatchingActivity.class)
                .putExtra("TYPE", "TYPE_SINGLE").putExtra("USER_IDX", m.uid);
        HeyMatchingActivity a = Robolectric.buildActivity(HeyMatchingActivity.class, i).setup().get();
        StubBackend.settle();
        return a;
    }

    private int heysFromMe() {
        int n = 0;
        for (Store.Hey h : store.heys()) {
            // Only heys sent by the signed-in member count, so heys posted for another member are
            // left out.
            if (h.from.equals(me.uid)) {
                n++;
            }
        }
        return n;
    }

    // Job 1: browse matched users

    @Test
    public void browseCardsPageAndRateFirstImpression() throws Exception {
        Store.Member a = woman("영희");
        Store.Member b = woman("민지");
        HeyMatchingActivity m = matchList(a, b);
        assertTrue(text(m, R.id.profile_txt_nickname), text(m, R.id.profile_txt_nickname).contains("영희"));

        // The right and left arrows page between the two cards, and the nickname shows which card
        // is current.
        click(m.findViewById(R.id.profile_btn_right));
        assertTrue(text(m, R.id.profile_txt_nickname).contains("민지"));
        click(m.findViewById(R.id.profile_btn_left));
        assertTrue(text(m, R.id.profile_txt_nickname).contains("영희"));

        tap(m.findViewById(R.id.profile_btn_sexy));
        // The newest vote must target the card's member with type 2, which the sexy button sends;
        // only the sexy counter rises to 1.
        Store.Vote vote = store.votes().get(store.votes().size() - 1);
        assertEquals(a.uid, vote.target);
        assertEquals("2", vote.type);
        assertEquals("1", text(m, R.id.profile_txt_sexy_count));
        assertEquals("0", text(m, R.id.profile_txt_attr_count));
    }

    @Test
    public void oneTapSendsOneHeyThenSpeakSendsMessage() throws Exception {
        Store.Member a = woman("영희");
        HeyMatchingActivity m = matchList(a);

        tap(m.findViewById(R.id.profile_btn_send_hey));
        assertEquals(1, heysFromMe());
        // One hey costs one heart: 5 becomes 4 in the store and on the card.
        assertEquals(4, me.hearts);
        assertEquals("4", text(m, R.id.profile_txt_hey_count));
        assertTrue(StubBackend.shown(m).contains(m.getString(R.string.msg_sent_normal_hey)));
        dialog().dismiss();

        // A second tap on the same card opens the speak dialog instead of sending another hey.
        tap(m.findViewById(R.id.profile_btn_send_hey));
        Dialog speak = dialog();
        assertTrue(speak instanceof HeySpeakDialog);
        ((EditText) speak.findViewById(R.id.edt_speak_input)).setText("안녕하세요");
        click(speak.findViewById(R.id.btn_speak_send));
        // The newest room is the one the speak opened, and its first message is the text typed.
        Store.ChatRoom room = store.rooms().get(store.rooms().size() - 1);
        assertEquals("안녕하세요", store.messages(room.idx).get(0).msg);
        assertTrue(StubBackend.shown(m).contains(m.getString(R.string.msg_speak_send_ok)));
    }

    @Test
    public void reportFromCardIsStoredOnce() throws Exception {
        Store.Member a = woman("영희");
        HeyMatchingActivity m = matchList(a);
        // Counting before tapping makes the check independent of reports already in the store.
        int before = store.reports().size();

        tap(m.findViewById(R.id.profile_btn_report));
        Dialog report = dialog();
        assertTrue(report instanceof HeyReportDialog);
        ((EditText) report.findViewById(R.id.edt_input)).setText("욕설");
        click(report.findViewById(R.id.btn_report));
        assertEquals(before + 1, store.reports().size());
        assertEquals("욕설", store.reports().get(before).memo);
        assertTrue(StubBackend.shown(m).contains(m.getString(R.string.msg_report_success)));
    }

    @Test
    public void cardPhotoButtonOpensSliderWithMembersPhotos() throws Exception {
        Store.Member a = woman("영희");
        store.addPhoto(a.uid, "http://web2.service.example/photos/extra.jpg", false);
        HeyMatchingActivity m = matchList(a);
        ViewPager pager = (ViewPager) m.findViewById(R.id.pager);
        View page = pager.getChildAt(0);
        // The page shown is the child whose left edge equals the pager's scroll, with the first
        // child as the default.
        for (int k = 0; k < pager.getChildCount(); k++) {
            View c = pager.getChildAt(k);
            if (c.getLeft() == pager.getScrollX()) {
                page = c;
            }
        }
        click(page.findViewById(R.id.btn_edit_photo));
        Intent next = shadowOf(m).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HeyImageSliderActivity.class.getName(), next.getComponent().getClassName());
        // Two images: the member's main photo and the extra one added above.
        assertEquals(2, next.getStringArrayListExtra(HeyImageSliderActivity.KEY_IMAGES).size());
    }

    @Test
    public void profileButtonOpensProfileOnce() throws Exception {
        Store.Member a = woman("영희");
        HeyMatchingActivity m = matchList(a);
        tap(m.findViewById(R.id.profile_btn_yourprofile));
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(HeyYourProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(a.uid, next.getStringExtra("SEARCH_UID"));
        // No second intent follows, so one tap opens the profile only once.
        assertEquals(null, shadowOf(m).getNextStartedActivity());
    }

    @Test
    public void voteAnsweredAfterComingBackToTheListIsShown() throws Exception {
        ActivityController<HeyMatchingActivity> c = matchListScreen(woman("영희"));
        HeyMatchingActivity m = c.get();
        // performClick is used without settling, so the vote's answer is still on its way.
        m.findViewById(R.id.profile_btn_sexy).performClick();
        // The vote's answer waits for the main thread while the screen comes back and asks for the list again.
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("HttpManager"))) {
            Thread.sleep(5);
        }
        c.pause().resume();
        StubBackend.settle();
        assertEquals("1", text(m, R.id.profile_txt_sexy_count));
    }

    // Job 2: one member's card

    @Test
    public void singleCardShowsTheMemberAndALeftMemberClosesIt() {
        Store.Member a = woman("수진");
        HeyMatchingActivity m = matchOne(a);
        assertTrue(text(m, R.id.profile_txt_nickname).contains("수진"));
        // A single card hides the right arrow, as there is nothing to page to.
        assertEquals(View.GONE, m.findViewById(R.id.profile_btn_right).getVisibility());

        Store.Member gone = woman("탈퇴");
        // A withdrawn member's card shows a notice, and its OK closes the screen.
        gone.withdrawn = true;
        HeyMatchingActivity g = matchOne(gone);
        Dialog notice = dialog();
        assertTrue(notice.isShowing());
        click(notice.findViewById(R.id.dialog_btn_ok));
        assertTrue(g.isFinishing());
    }

    // Job 3: someone's profile

    private static HeyYourProfileActivity profile(Store.Member m) {
        // The profile screen takes the member by SEARCH_UID, with SEARCH_TYPE set to yes.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HeyYourProfileActivity.class)
                .putExtra("SEARCH_UID", m.uid).putExtra("SEARCH_TYPE", "yes");
        HeyYourProfileActivity p = Robolectric.buildActivity(HeyYourProfileActivity.class, i).setup().get();
        StubBackend.settle();
        return p;
    }

    /** Taps the profile's main photo and returns the photos the slider it opens is given. */
    private static List<String> mainPhotoSlides(HeyYourProfileActivity p) {
        click(p.findViewById(R.id.heyyourprofile_layout_photo_main));
        // follow is expected to return the activity the profile started, here the image slider
        // with its images extra.
        Activity slider = StubBackend.follow(p);
        assertTrue(slider instanceof HeyImageSliderActivity);
        return slider.getIntent().getStringArrayListExtra(HeyImageSliderActivity.KEY_IMAGES);
    }

    @Test
    public void profileShowsDetailKeywordsPhotosAndTakesAVote() {
        Store.Member a = woman("지은");
        a.job = "디자이너";
        store.addPhoto(a.uid, "http://web2.service.example/photos/sub.jpg", false);
        store.addKeyword(a.uid, "여행");
        store.addKeyword(me.uid, "여행");
        HeyYourProfileActivity p = profile(a);
        // The nickname is followed by an opening parenthesis, which the test checks without its
        // contents.
        assertTrue(text(p, R.id.heyyourprofile_txt_nickname).startsWith("지은("));
        assertEquals("디자이너", text(p, R.id.heyyourprofile_txt_job));
        assertTrue(StubBackend.shown(p).contains("여행"));
        // A shared keyword is shown, so the no-keyword text is hidden.
        assertEquals(View.GONE, p.findViewById(R.id.heyyourprofile_txt_no_keyword).getVisibility());

        click(p.findViewById(R.id.heyyourprofile_layout_cute));
        // The cute button sends vote type 3 and raises the cute counter to 1.
        assertEquals("3", store.votes().get(store.votes().size() - 1).type);
        assertEquals("1", text(p, R.id.heyyourprofile_txt_cute_count));

        // The slider gets the main photo and the sub photo.
        assertEquals(2, mainPhotoSlides(p).size());
    }

    @Test
    public void profileWithNoMainPhotoSlidesOnlyItsPhotos() {
        Store.Member a = woman("하나");
        // Giving the only photo flag S, the flag an added strip photo gets, leaves the member
        // without a main photo, so the slider shows just that photo's URL.
        a.photos.get(0).flag = "S";
        assertEquals(Arrays.asList(a.photos.get(0).url), mainPhotoSlides(profile(a)));
    }

    // Job 4: my profile, adding a photo from the strip

    /** Writes a small real JPEG where a camera or the crop screen would. */
    private static File jpeg(File f) throws Exception {
        // Parent directories are created because the output path may lie in a directory that does
        // not exist yet.
        f.getParentFile().mkdirs();
        // A 64 by 48 blue bitmap saved as JPEG at quality 90 gives a small file that decodes as a
        // real image.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Answers the camera the screen started with a picture written to its EXTRA_OUTPUT. */
    private static File shoot(Activity host) throws Exception {
        // The intent is peeked rather than consumed, so the same intent can be answered below.
        Intent cam = shadowOf(host).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File f = jpeg(new File(out.getPath()));
        // The result intent is empty, so the screen must find the picture at the EXTRA_OUTPUT path
        // it chose itself.
        shadowOf(host).receiveResult(cam, Activity.RESULT_OK, new Intent());
        StubBackend.settle();
        return f;
    }

    @Test
    public void myProfileShowsMeAndAddsACameraPhoto() throws Exception {
        me.job = "개발자";
        HeyApplication.getInstance().writeAccount(RuntimeEnvironment.getApplication(), me.uid);
        // Starting from the logo screen runs the normal sign-in path, which writeAccount set up,
        // and follow yields the main screen it starts.
        Activity logo = Robolectric.buildActivity(HeyLogoActivity.class).setup().get();
        StubBackend.settle();
        MainActivity main = (MainActivity) StubBackend.follow(logo);
        click(main.findViewById(R.id.layoutProfile));
        assertTrue(text(main, R.id.txt_nickname).contains(me.nickname));
        assertEquals("개발자", text(main, R.id.txt_user_job));
        LinearLayout strip = (LinearLayout) main.findViewById(R.id.layout_photo);
        int before = strip.getChildCount();

        // The last child in the strip is the add item; picking the first item in the list that
        // follows leads to the camera, which shoot asserts.
        click(strip.getChildAt(before - 1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        File shot = shoot(main);
        // The main photo plus the shot makes two; the shot is added with flag S.
        assertEquals(2, me.photos.size());
        Store.Photo added = me.photos.get(1);
        assertEquals("S", added.flag);
        // The stored file is found from the URL's part from /photos/ on, and its bytes must equal
        // the JPEG the camera wrote.
        String path = added.url.substring(added.url.indexOf("/photos/"));
        assertArrayEquals(java.nio.file.Files.readAllBytes(shot.toPath()), store.file(path));
        assertEquals(before + 1, strip.getChildCount());
        // The strip grows by one and the child at the old end is tagged ADD, so the add item stays
        // last.
        assertEquals("ADD", strip.getChildAt(before).getTag());
    }

    // Job 5: edit my profile

    private HeyMyProfileEditActivity edit() {
        HeyMyProfileEditActivity e = Robolectric.buildActivity(HeyMyProfileEditActivity.class).setup().get();
        StubBackend.settle();
        return e;
    }

    @Test
    public void editLoadsChangesAndSavesFields() {
        HeyMyProfileEditActivity e = edit();
        assertEquals(me.nickname, text(e, R.id.edit_profile_nickname));
        // The seeded member is expected to show a height of 170cm before any change.
        assertEquals("170cm", text(e, R.id.edit_profile_tall));

        ((EditText) e.findViewById(R.id.edit_profile_job)).setText("요리사");
        // Giving the height field focus opens the picker dialog; 181 is confirmed with the
        // positive button.
        e.findViewById(R.id.edit_profile_tall).requestFocus();
        StubBackend.settle();
        AlertDialog tall = ShadowAlertDialog.getLatestAlertDialog();
        ((net.simonvt.numberpicker.NumberPicker) tall.findViewById(R.id.number_picker)).setValue(181);
        click(tall.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("181cm", text(e, R.id.edit_profile_tall));
        e.findViewById(R.id.edit_profile_blood).requestFocus();
        StubBackend.settle();
        // Item 3 of the blood type list is expected to save as AB.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        StubBackend.settle();

        // Saving must send the job, height and blood type and close the screen; the height is
        // stored without its cm suffix.
        click(e.findViewById(R.id.btnSave));
        assertEquals("요리사", me.job);
        assertEquals("181", me.height);
        assertEquals("AB", me.blood);
        assertTrue(e.isFinishing());
    }

    @Test
    public void saveRefusalNamesTheField() {
        HeyMyProfileEditActivity e = edit();
        ((EditText) e.findViewById(R.id.edit_profile_name)).setText("");
        click(e.findViewById(R.id.btnSave));
        assertTrue(StubBackend.shown(e).contains(e.getString(R.string.info_fail_member_name)));
        assertTrue(!e.isFinishing());
    }

    @Test
    public void replaceMainPhotoThroughCropUploadsWithProgress() throws Exception {
        String oldUrl = me.mainPhotoUrl();
        HeyMyProfileEditActivity e = edit();
        click(e.findViewById(R.id.btnAddMain));
        // The notice is confirmed with OK and item 0 picks the camera, which shoot answers; the
        // crop screen follows.
        click(dialog().findViewById(R.id.dialog_btn_ok));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shoot(e);

        Intent crop = shadowOf(e).peekNextStartedActivityForResult().intent;
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The cropped picture is written where the crop intent asked, and its size is kept to
        // check the upload.
        File cropped = jpeg(new File(out.getPath()));
        long size = cropped.length();
        shadowOf(e).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        StubBackend.settle();

        // Replacing the main photo keeps one photo but gives it a new URL, whose stored bytes are
        // as long as the cropped file.
        assertEquals(1, me.photos.size());
        assertTrue(!oldUrl.equals(me.mainPhotoUrl()));
        assertEquals(size, store.file(me.mainPhotoUrl().substring(me.mainPhotoUrl().indexOf("/photos/"))).length);
        ProgressDialog progress = null;
        // The last progress dialog shown is kept, and its maximum and progress must both equal the
        // file size once it has closed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) {
                progress = (ProgressDialog) d;
            }
        }
        assertNotNull(progress);
        assertEquals(size, progress.getMax());
        assertEquals(size, progress.getProgress());
        assertTrue(!progress.isShowing());
    }

    @Test
    public void deleteSubPhoto() {
        Store.Photo sub = store.addPhoto(me.uid, "http://web2.service.example/photos/sub" + me.uid + ".jpg", false);
        HeyMyProfileEditActivity e = edit();
        LinearLayout row = (LinearLayout) e.findViewById(R.id.layout_photo_img);
        // The row holds three children, with the added sub photo at index 1.
        assertEquals(3, row.getChildCount());
        click(row.getChildAt(1));
        // Confirming the delete removes the sub photo from the store and its view from the row.
        click(dialog().findViewById(R.id.dialog_btn_confirm_yes));
        assertEquals(1, me.photos.size());
        assertTrue(!me.photos.contains(sub));
        assertEquals(2, row.getChildCount());
    }

    /** On the card shown: a heart (its notice closed), then the HEY button again, which asks to speak. */
    private static void heyThenSpeak(HeyMatchingActivity m) {
        click(m.findViewById(R.id.profile_btn_send_hey));
        // The heart's notice is dismissed so that the next dialog() returns what the second tap
        // opens.
        dialog().dismiss();
        click(m.findViewById(R.id.profile_btn_send_hey));
    }

    /** Asks to speak from the card shown; the speak dialog opens. */
    private static EditText openSpeak(HeyMatchingActivity m) {
        heyThenSpeak(m);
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
        me.speaks = 2;
        // A hey back: she sent me a hey, I answer from the search list.
        Store.Member a = woman("영희");
        // She sends me a hey through the backend before the list opens, so my heart on her card
        // answers her.
        StubBackend.post("hey.php", "{\"act\":\"send\",\"uid\":\"" + a.uid + "\",\"search_uid\":\"" + me.uid + "\",\"stype\":\"hart\"}");
        HeyMatchingActivity m = matchList(a);
        click(m.findViewById(R.id.profile_btn_send_hey));
        click(dialog().findViewById(R.id.dialog_btn_ok));
        // Confirming the notice leads to the chat request screen, whose photo must open her
        // profile.
        assertEquals(a.uid, requestPhotoOpens(m));

        // A room that is already there (she spoke to me after the list came), not yet open.
        Store.Member b = woman("민지");
        b.speaks = 1;
        HeyMatchingActivity n = matchList(b);
        // Her speak arrives after the list is loaded, so the card does not yet know about the
        // room.
        StubBackend.post("hey.php", "{\"act\":\"speak_send\",\"uid\":\"" + b.uid + "\",\"search_uid\":\"" + me.uid + "\",\"msg\":\"안녕\"}");
        click(n.findViewById(R.id.profile_btn_send_hey));
        click(dialog().findViewById(R.id.dialog_btn_ok));
        assertEquals(b.uid, requestPhotoOpens(n));
    }

    @Test
    public void heyButtonIsDoneAfterASpeak() throws Exception {
        me.speaks = 2;
        HeyMatchingActivity m = matchList(woman("영희"));
        speak(m, "안녕하세요");
        // Once a speak is sent, the card's HEY button is disabled.
        assertFalse(m.findViewById(R.id.profile_btn_send_hey).isEnabled());
    }

    @Test
    public void speakWithNoSpeaksLeftAsksToBuyHearts() throws Exception {
        me.speaks = 0;
        HeyMatchingActivity m = matchList(woman("영희"));
        heyThenSpeak(m);
        String shown = StubBackend.shown(m);
        // With no speaks left, the heart-shortage message must show, and the exit message must
        // not.
        assertTrue(shown, shown.contains(m.getString(R.string.msg_sent_hey_hart_short)));
        assertFalse(shown.contains(m.getString(R.string.msg_exit_down_user_s)));
    }

    @Test
    public void speakDialogForTheNextMemberStartsEmpty() throws Exception {
        me.speaks = 2;
        HeyMatchingActivity m = matchList(woman("영희"), woman("민지"));
        speak(m, "안녕하세요");
        click(m.findViewById(R.id.profile_btn_right));
        // Paging to the next member must clear the text typed for the previous one.
        assertEquals("", openSpeak(m).getText().toString());
    }

    @Test
    public void unratedMemberKeepsTheQuestionBadges() throws Exception {
        HeyMatchingActivity m = matchList(woman("영희"), woman("민지"));
        View badge = m.findViewById(R.id.profile_txt_attr_count);
        assertNotNull(badge.getBackground());
        // Voting on the first member and moving on must still show the question mark and its
        // background on the second member's badge.
        click(m.findViewById(R.id.profile_btn_sexy));
        click(m.findViewById(R.id.profile_btn_right));
        assertEquals("?", ((android.widget.TextView) badge).getText().toString());
        assertNotNull(badge.getBackground());
    }
}
