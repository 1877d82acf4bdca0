/*
 * Checks where the launch screen leads: HeyLogoActivity is built, the stub backend settles, and
 * the activity it asked for is launched in its place. A fresh install with no stored account ends
 * on the login screen, while a device holding a known member's uid ends on MainActivity, whose
 * sliding menu must open on both sides.
 */
package co.kr.welbevik.hey;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Settling before following lets the splash delay and start-up requests finish, so the logo
     * screen has already asked for its next activity.
     */
    private Activity startFromLogo() {
        Activity logo = Robolectric.buildActivity(HeyLogoActivity.class).setup().get();
        StubBackend.settle();
        return StubBackend.follow(logo);
    }

    @Test
    public void newInstallLandsOnLogin() {
        StubBackend.start();
        Activity next = startFromLogo();
        assertNotNull(next);
        assertEquals(HeyLoginActivity.class, next.getClass());
    }

    @Test
    public void knownMemberLandsOnMainWithMenus() {
        Store store = StubBackend.start().store();
        String uid = store.addMember("M", "철수", "19900101", "서울", "").uid;
        // Writing the uid before the logo screen is built is what makes start-up treat the device
        // as signed in.
        HeyApplication.getInstance().writeAccount(RuntimeEnvironment.getApplication(), uid);
        Activity next = startFromLogo();
        assertTrue(next instanceof MainActivity);
        MainActivity main = (MainActivity) next;
        main.getSlidingMenu().showMenu();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        main.getSlidingMenu().showSecondaryMenu(false);
        assertTrue(main.getSlidingMenu().isSecondaryMenuShowing());
        StubBackend.settle();
    }
}
