/*
 * Drives the Settings screen end to end under Robolectric. Each test starts the app through the
 * splash to the keyboard, then opens Settings from the side menu and picks an entry in one row's
 * dialog. It then brings the keyboard back to the front and checks both the stored preference and
 * what the keyboard now shows. The keyboard controller and its activity are set up fresh in start,
 * and choose uses both, so choose needs start to have run first.
 */
package com.weldevo.churchorgan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevo.churchorgan.options.Options;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    ActivityController<Piano> keyboard;
    Piano piano;

    @Before
    public void start() throws InterruptedException {
        keyboard = StartApp.keyboard();
        piano = keyboard.get();
    }

    /** Opens Settings from the side menu, picks a choice in a row's dialog and goes back. */
    Options choose(int row, int choice) {
        ListView menu = piano.findViewById(R.id.left_drawer);
        // Row 3 of the side menu starts Options, as PianoTest.sideMenuRows also checks. The intent
        // it started is taken from the shadow and handed to Options unchanged.
        menu.performItemClick(null, 3, 3);
        Intent settings = shadowOf(piano).getNextStartedActivity();
        // The keyboard goes to the background while Options is on top, as on a device, so that
        // restart and resume below replay a return to it.
        keyboard.pause().stop();
        Options options = Robolectric.buildActivity(Options.class, settings).setup().get();
        ListView list = options.findViewById(R.id.listview_list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // A negative choice skips the dialog, for rows that act at once instead of opening one,
        // such as row 3.
        if (choice >= 0)
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        keyboard.restart().start().resume();
        // Runs the work posted during resume, so the sizes and captions checked next are settled.
        PianoTest.idle(0);
        return options;
    }

    SharedPreferences prefs() {
        return piano.getSharedPreferences("myPreferences", 0);
    }

    int[] keySize() {
        View key = piano.findViewById(R.id.piano_buttonA);
        // The third value is a whole number: the scroll's width divided by one white key's width.
        return new int[]{key.getWidth(), key.getHeight(), piano.findViewById(R.id.piano_scroll).getWidth() / key.getWidth()};
    }

    @Test
    public void visibleKeysAreSavedAndApplied() {
        // Before any choice, 12 white keys fit across the screen.
        assertEquals(12, keySize()[2]);
        // Choice 0 in row 1 stores 8 visible keys; choice 13 below stores 21.
        choose(1, 0);
        assertEquals(8, prefs().getInt(Options.KEYS_COUNT, 0));
        assertEquals(8, keySize()[2]);
        assertEquals(160, keySize()[1]); // 8 keys fit: full height
        choose(1, 13);
        assertEquals(21, prefs().getInt(Options.KEYS_COUNT, 0));
        assertEquals(21, keySize()[2]);
        // With 21 keys the height follows the width at a ratio of four to one.
        assertEquals(4 * keySize()[0], keySize()[1]); // 21 don't: shrunk in proportion
    }

    @Test
    public void captionsAreSavedAndApplied() {
        View caption = piano.findViewById(R.id.piano_buttonC_text);
        assertEquals(View.INVISIBLE, caption.getVisibility());
        Options options = choose(2, 0);
        assertTrue(prefs().getBoolean(Options.SUBTITLES, false));
        assertEquals(View.VISIBLE, caption.getVisibility());
        assertEquals("C1", ((TextView) caption).getText().toString());
        // Picking a caption entry also closes Options.
        assertTrue(options.isFinishing());
    }

    @Test
    public void languageIsSavedAndApplied() {
        choose(0, 1);
        assertEquals("pl", prefs().getString(Options.LANGUAGE, ""));
        ListView menu = piano.findViewById(R.id.left_drawer);
        // After choice 1 stores "pl", the first side-menu row reads in Polish.
        assertEquals("Oceń nas", ((TextView) menu.getAdapter().getView(0, null, menu)).getText().toString());
    }

    @Test
    public void checkAppOpensTheStoreSearch() {
        Options options = choose(3, -1);
        // Row 3 starts a store search as soon as it is clicked.
        assertEquals("market://search?q=pub:SamplePublisher", shadowOf(options).getNextStartedActivity().getDataString());
    }

    @Test
    public void otherAppsOpenTheirStoreListings() {
        OtherApps apps = Robolectric.buildActivity(OtherApps.class).setup().get();
        apps.findViewById(R.id.metronom).performClick();
        assertEquals("market://details?id=com.weldevo.metronomedemo", shadowOf(apps).getNextStartedActivity().getDataString());
        // From here on, an intent that no installed activity handles fails to start. The gitara
        // click therefore ends in the not-found toast.
        shadowOf(apps.getApplication()).checkActivities(true);
        apps.findViewById(R.id.gitara).performClick();
        assertEquals(apps.getString(R.string.msg_browsernotfound), ShadowToast.getTextOfLatestToast());
    }
}
