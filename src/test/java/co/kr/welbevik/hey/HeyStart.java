/*
 * Walks the app from its launcher through each activity it starts and prints every screen's
 * visible text.
 */
package co.kr.welbevik.hey;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (README): the stub backend, then the launcher activity under Robolectric,
 * printing each screen it passes through and what it shows. Run it alone with -Dtest=HeyStart.
 */
@RunWith(RobolectricTestRunner.class)
public class HeyStart {

    @Test
    public void start() {
        StubBackend.start();
        Activity screen = Robolectric.buildActivity(HeyLogoActivity.class).setup().get();
        StubBackend.settle();
        // follow() returns null once a screen starts nothing more, ending the walk.
        while (screen != null) {
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + StubBackend.shown(screen));
            screen = StubBackend.follow(screen);
        }
    }
}
