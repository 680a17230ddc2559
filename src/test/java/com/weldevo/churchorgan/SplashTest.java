/*
 * Checks the splash screen's loading flow. After storage access is allowed, it shows how many of
 * the 88 sounds have loaded and opens the keyboard only once all have. It opens nothing if
 * destroyed first, and waits with an empty text when storage is denied. Each batch of loads goes
 * through StartApp, which fires the pool's load callbacks and then advances the main looper by one
 * 333 ms poll.
 */
package com.weldevo.churchorgan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.TextView;

import com.weldevo.churchorgan.Common.PlaySound;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void countsTheSoundsThenOpensTheKeyboard() throws InterruptedException {
        SplashActivity splash = StartApp.launch().get();
        StartApp.answerStorage(splash, true);
        TextView info = splash.findViewById(R.id.info_text);
        StartApp.reportLoaded(0, 50);
        // 50 of 88 loaded updates the text but starts nothing yet.
        assertEquals("Loaded sounds: 50/88", info.getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        StartApp.reportLoaded(50, PlaySound.soundsCount);
        // The last batch makes the splash start Piano and finish itself.
        assertEquals(Piano.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void closedWhileLoadingItOpensNothing() throws InterruptedException {
        ActivityController<SplashActivity> controller = StartApp.launch();
        SplashActivity splash = controller.get();
        StartApp.answerStorage(splash, true);
        StartApp.reportLoaded(0, 50);
        // The splash is destroyed before the last batch, so the finished load must start nothing.
        controller.pause().stop().destroy();
        StartApp.reportLoaded(50, PlaySound.soundsCount);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // A zero result means no task is queued, so no delayed step, such as the logo, survives
        // the destroy.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); // nor the logo
    }

    @Test
    public void staysWhenStorageIsDenied() {
        SplashActivity splash = StartApp.launch().get();
        // On launch the splash asks for READ_EXTERNAL_STORAGE before doing anything else checked
        // here.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        StartApp.answerStorage(splash, false);
        // After a denial, five simulated seconds pass with no count shown and no move to the
        // keyboard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("", ((TextView) splash.findViewById(R.id.info_text)).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
