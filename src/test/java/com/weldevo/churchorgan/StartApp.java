package com.weldevo.churchorgan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.weldevo.churchorgan.Common.PlaySound;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as a device does: the launcher opens SplashActivity, the user allows storage
 * access, the audio system reports each sound loaded, and the splash hands over to Piano. Only
 * the host's and the user's part is done here; the tests reuse it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static ActivityController<SplashActivity> launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /** The user answers the permission dialog that the splash opened. */
    static void answerStorage(SplashActivity splash, boolean allow) {
        // The permission request is recorded as a started activity. Taking it off lets later calls
        // find the next screen.
        shadowOf(splash).getNextStartedActivity(); // the dialog
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (allow)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        splash.onRequestPermissionsResult(PianoConst.REQUEST_READ_STORAGE, permissions,
                new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** The audio system reports sounds from..to-1 as loaded; the splash polls every 333 ms. */
    static void reportLoaded(int from, int to) throws InterruptedException {
        // Piano.snd is set from the splash's background work; until then there is no pool to
        // report to.
        while (Piano.snd == null)
            Thread.sleep(10); // the splash makes the pool in the background
        SoundPool pool = ReflectionHelpers.getField(Piano.snd, "m_SoundPool");
        ShadowSoundPool shadow = shadowOf(pool);
        for (int i = from; i < to; ++i)
            shadow.notifyResourceLoaded(rawKey(i), true);
        // One polling period, so the splash shows the new count once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(333));
    }

    static int rawKey(int key) {
        // The same lookup PlaySound uses to load key i.
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("key" + key, "raw", BuildConfig.APPLICATION_ID);
    }

    /** Starts the app, lets it load every sound and opens the keyboard screen it hands over to. */
    static ActivityController<Piano> keyboard() throws InterruptedException {
        SplashActivity splash = launch().get();
        answerStorage(splash, true);
        reportLoaded(0, PlaySound.soundsCount);
        // The intent the splash started, so Piano gets what the splash passed on.
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(Piano.class, next).setup();
    }

    /**
     * Prints a walk-through of start-up for reading; it asserts nothing.
     */
    @Test
    public void start() throws InterruptedException {
        SplashActivity splash = launch().get();
        System.out.println("Screen: SplashActivity, asking for "
                + shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        answerStorage(splash, true);
        TextView info = splash.findViewById(R.id.info_text);
        int n = 0;
        // Batches of 22: 0-22, 22-44 and 44-66 here, then 66-88 below.
        for (; n + 22 < PlaySound.soundsCount; n += 22) {
            reportLoaded(n, n + 22);
            System.out.println("Splash shows: " + info.getText());
        }
        reportLoaded(n, PlaySound.soundsCount);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash finished: " + splash.isFinishing() + ", next: "
                + next.getComponent().getShortClassName());
        Piano piano = Robolectric.buildActivity(Piano.class, next).setup().get();
        // Runs layout so the keys have widths.
        shadowOf(Looper.getMainLooper()).idle();
        View scroll = piano.findViewById(R.id.piano_scroll);
        View key = piano.findViewById(R.id.piano_buttonA);
        System.out.println("Screen: " + piano.getLocalClassName() + ", white keys visible: "
                + scroll.getWidth() / key.getWidth() + " of " + PianoConst.PIANOWHITEKEYSCOUNT);
    }
}
