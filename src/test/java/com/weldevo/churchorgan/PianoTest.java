/*
 * Exercises the keyboard screen through real touch and key events. It covers pressing, sliding and
 * multi-finger play, the scroll arrows and mini keyboard, recording, playback with pause, saving,
 * the side menu, the back key and the banner. The SoundPool shadow is replaced by one that also
 * logs stopped streams, so a test can tell when a held note ends. A key's state is read from its
 * tag under R.string.tag_id, which holds the drawable it shows; sound is read from the pool
 * shadow's record of played resources. The main looper only moves when idle advances it, so
 * recording and playback run on a simulated clock.
 */
package com.weldevo.churchorgan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldevo.churchorgan.filemanage.TracksTools;
import com.weldevo.churchorgan.options.Options;
import com.weldevo.churchorgan.tracks.LoadTrack;
import com.weldevo.churchorgan.tracks.LoadTrackItem;

import java.io.File;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Config applies StoppingSoundPool to every SoundPool the app creates in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PianoTest.StoppingSoundPool.class)
public class PianoTest {

    /** Records the streams that the app stops (Robolectric's SoundPool keeps no such list). */
    @Implements(SoundPool.class)
    public static class StoppingSoundPool extends ShadowSoundPool {
        /**
         * Static because Robolectric creates the shadow itself and the tests read the list through
         * the class. start clears it, so each test begins with none.
         */
        static final List<Integer> stopped = new ArrayList<>();

        @Implementation
        protected void stop(int streamId) {
            // Only records the stream; the parent shadow's stop is not called.
            stopped.add(streamId);
        }
    }

    Piano piano;
    ImageView[] white, black;

    @Before
    public void start() throws InterruptedException {
        StoppingSoundPool.stopped.clear();
        piano = StartApp.keyboard().get();
        // Lets layout and posted work finish, so the keys have sizes and screen positions before
        // the tests measure them.
        idle(0);
        // The keyboard's private arrays: white keys in m_Buttons, black keys in m_SmallButtons.
        white = ReflectionHelpers.getField(piano, "m_Buttons");
        black = ReflectionHelpers.getField(piano, "m_SmallButtons");
    }

    static void idle(long ms) {
        // Runs every main-looper task due within ms while advancing the simulated clock by that
        // much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger on the screen at (x, y), through the window as a device delivers it. */
    void touch(int action, int x, int y) {
        fingers(action, new int[]{x, y});
    }

    /** Fingers on the screen at the given points, in the order they came down. */
    void fingers(int action, int[]... points) {
        // Pointer ids follow the order in the array, so the finger that came down first is id 0.
        // Every event carries all fingers still down, so callers pass the full set each time, as a
        // device would.
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; ++i) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = points[i][0];
            at[i].y = points[i][1];
        }
        // Sent through the decor view, so the window's own hit testing picks the key, as with a
        // real touch.
        piano.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                points.length, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** Screen point on a key: low on a white key (below the black ones), high on a black one. */
    static int[] on(ImageView key, float depth) {
        int[] p = new int[2];
        key.getLocationOnScreen(p);
        // depth is a fraction of the key's height. For a key 160 px tall, 0.9 gives a point 144 px
        // below its top, under the black keys; 0.3 gives a point 48 px down, on a black key.
        return new int[]{p[0] + key.getWidth() / 2, p[1] + (int) (key.getHeight() * depth)};
    }

    static void tap(View v) {
        long now = SystemClock.uptimeMillis();
        // Unlike touch, this goes straight to the view at its local point (1, 1), with no hit
        // testing.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(0);
    }

    boolean sounded(int key) {
        SoundPool pool = ReflectionHelpers.getField(Piano.snd, "m_SoundPool");
        // True if that key's raw resource was played at any time since the pool's record was last
        // cleared.
        return shadowOf(pool).wasResourcePlayed(StartApp.rawKey(key));
    }

    static Object state(ImageView key) {
        return key.getTag(R.string.tag_id);
    }

    View view(int id) {
        return piano.findViewById(id);
    }

    @Test
    public void keysSoundWhileHeld() {
        // white[23] is C4, the key the keyboard starts scrolled to. white_button is its pressed
        // look and white_button_off its released one.
        int[] c4 = on(white[23], 0.9f);
        touch(MotionEvent.ACTION_DOWN, c4[0], c4[1]);
        assertEquals(R.drawable.white_button, state(white[23]));
        assertTrue(sounded(23));
        // While the key is held, nothing has been stopped yet; releasing it stops exactly one
        // stream.
        assertTrue(StoppingSoundPool.stopped.isEmpty());
        touch(MotionEvent.ACTION_UP, c4[0], c4[1]);
        assertEquals(R.drawable.white_button_off, state(white[23]));
        assertEquals(1, StoppingSoundPool.stopped.size());

        // Sound 68 belongs to black[16]: the black keys' sounds follow the 52 white ones, and 52 +
        // 16 = 68.
        int[] cis4 = on(black[16], 0.3f); // C#4 lies over C4 and D4
        touch(MotionEvent.ACTION_DOWN, cis4[0], cis4[1]);
        assertEquals(R.drawable.black_button_on, state(black[16]));
        assertEquals(R.drawable.white_button_off, state(white[23])); // black keys are hit first
        assertEquals(R.drawable.white_button_off, state(white[24]));
        assertTrue(sounded(68));
        touch(MotionEvent.ACTION_UP, cis4[0], cis4[1]);
        assertEquals(R.drawable.black_button, state(black[16]));
    }

    @Test
    public void slidingMovesThePress() {
        int[] c4 = on(white[23], 0.9f), d4 = on(white[24], 0.9f);
        // Moving the finger from C4 onto D4 releases C4 and presses D4 without lifting.
        touch(MotionEvent.ACTION_DOWN, c4[0], c4[1]);
        touch(MotionEvent.ACTION_MOVE, d4[0], d4[1]);
        assertEquals(R.drawable.white_button_off, state(white[23]));
        assertEquals(R.drawable.white_button, state(white[24]));
        assertTrue(sounded(24));

        // more fingers on E4 and G4; the middle one slides to F4
        int[] e4 = on(white[25], 0.9f), f4 = on(white[26], 0.9f), g4 = on(white[27], 0.9f);
        // The pointer index shifted into the action's upper bits names the finger that just came
        // down: 1 is E4 and 2 is G4. The move then takes only finger 1 from E4 to F4, so E4 is
        // released and D4 and G4 stay pressed.
        fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, d4, e4);
        fingers(MotionEvent.ACTION_POINTER_DOWN | 2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, d4, e4, g4);
        fingers(MotionEvent.ACTION_MOVE, d4, f4, g4);
        assertEquals(R.drawable.white_button, state(white[24]));
        assertEquals(R.drawable.white_button_off, state(white[25]));
        assertEquals(R.drawable.white_button, state(white[26]));
        assertEquals(R.drawable.white_button, state(white[27]));
    }

    @Test
    public void arrowsRewindsAndMiniPianoMoveTheKeyboard() {
        View scroll = view(R.id.piano_scroll);
        int w = white[0].getWidth(), x = scroll.getScrollX();
        // The scroll starts 23 white keys in, so C4 is at the left edge.
        assertEquals(23 * w, x); // starts at C4
        tap(view(R.id.piano_minipiano_right1));
        assertEquals(x + w, scroll.getScrollX());
        tap(view(R.id.piano_minipiano_left8));
        // right1 then left8 moves +1 - 8 = -7 keys; left1 then right8 moves -1 + 8 = +7, so the
        // scroll ends where it began.
        assertEquals(x - 7 * w, scroll.getScrollX());
        tap(view(R.id.piano_minipiano_left1));
        tap(view(R.id.piano_minipiano_right8));
        assertEquals(x, scroll.getScrollX());

        View mini = view(R.id.piano_minipiano), left = view(R.id.piano_minipiano_shadow_left);
        long now = SystemClock.uptimeMillis();
        // A touch at x = 0 on the mini keyboard scrolls to the very start and leaves the left
        // shade at zero width.
        mini.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 1, 0));
        idle(0);
        assertEquals(0, scroll.getScrollX());
        assertEquals(0, left.getLayoutParams().width);
        mini.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, mini.getWidth() / 2, 1, 0));
        idle(0);
        // Touching the middle of the mini keyboard centres the view on white key 26 of 52, so
        // scrollX is 26 keys less half the viewport, give or take one key. The left shade ends
        // where the viewport's share of the mini width begins: half the mini width minus half of
        // (mini width × viewport / all 52 keys), within 2 px.
        assertEquals(26 * w - scroll.getWidth() / 2, scroll.getScrollX(), w);
        assertEquals(mini.getWidth() / 2 - mini.getWidth() * scroll.getWidth() / (52 * w) / 2,
                left.getLayoutParams().width, 2);
    }

    /**
     * Each key goes down 100 ms after the last event and is held 200 ms; 500 ms pass before
     * recording stops. For keys 23 and 24: C4 sounds from 100 to 300 ms, D4 from 400 to 600 ms,
     * and the take ends at 1100 ms.
     */
    void record(int... keys) {
        tap(view(R.id.piano_record));
        for (int key : keys) {
            idle(100);
            int[] p = on(white[key], 0.9f);
            touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
            idle(200);
            touch(MotionEvent.ACTION_UP, p[0], p[1]);
        }
        idle(500);
        tap(view(R.id.piano_record));
    }

    @Test
    public void recordNamesTheTake() {
        tap(view(R.id.piano_record));
        // m_nCurrentState is 1 while recording, 2 while playing and 0 when idle.
        assertEquals(1, piano.m_nCurrentState);
        assertEquals(View.VISIBLE, view(R.id.piano_timer).getVisibility());
        tap(view(R.id.piano_play));
        assertEquals(piano.getString(R.string.msg_cannotduringrecord), ShadowToast.getTextOfLatestToast());
        // 125 000 ms is 2 min 5 s, shown in the track name as (02:05).
        idle(125_000);
        tap(view(R.id.piano_record));
        assertEquals(0, piano.m_nCurrentState);
        assertEquals("New track (02:05)", ((TextView) view(R.id.piano_trackname)).getText().toString());
    }

    @Test
    public void playAndPauseTheTake() {
        tap(view(R.id.piano_play)); // no track yet: the track list opens
        assertEquals(LoadTrack.class.getName(), shadowOf(piano).getNextStartedActivity().getComponent().getClassName());

        record(23, 24); // C4 at 100 ms held 200 ms, D4 at 400 ms; the take lasts 1100 ms
        SoundPool pool = ReflectionHelpers.getField(Piano.snd, "m_SoundPool");
        // Clears the sounds played while recording, so sounded only sees the playback.
        shadowOf(pool).clearPlayed();
        tap(view(R.id.piano_play));
        assertEquals(R.drawable.pause, state((ImageView) view(R.id.piano_play)));
        // At 150 ms C4, down from 100 ms, is pressed and D4, due at 400 ms, is not yet. At 450 ms
        // C4 has been let go and D4 has sounded. At 1150 ms the 1100 ms take is over.
        idle(150);
        assertEquals(R.drawable.white_button, state(white[23]));
        assertTrue(sounded(23));
        assertFalse(sounded(24));
        idle(300);
        assertEquals(R.drawable.white_button_off, state(white[23]));
        assertTrue(sounded(24));
        assertEquals(2, piano.m_nCurrentState);
        idle(700);
        assertEquals(0, piano.m_nCurrentState); // ends with the take
        assertEquals(R.drawable.play, state((ImageView) view(R.id.piano_play)));

        tap(view(R.id.piano_play));
        // The pause comes at 450 ms and play restarts from zero. The check at 450 + 700 = 1150 ms
        // is past the first run's end at 1100 ms but before the new run's end at 1550 ms, so
        // playback must still be on.
        idle(450);
        tap(view(R.id.piano_play)); // pause
        assertEquals(0, piano.m_nCurrentState);
        assertEquals(R.drawable.play, state((ImageView) view(R.id.piano_play)));
        tap(view(R.id.piano_play)); // from the start again, not cut short by the paused run's end
        idle(700);
        assertEquals(2, piano.m_nCurrentState);
    }

    @Test
    public void saveWritesTheTake() {
        tap(view(R.id.piano_save));
        // Saving with nothing recorded only shows the notrackloaded toast.
        assertEquals(piano.getString(R.string.notrackloaded), ShadowToast.getTextOfLatestToast());

        record(23);
        tap(view(R.id.piano_save));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        // The suggested name is a date and time: dd-dd-dddd dd:dd.
        assertTrue(name.getText().toString().matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d"));
        name.setText("An organ piece that is far too long");
        // The name field keeps at most 25 characters, so the longer text is cut to 25.
        assertEquals(25, name.getText().length());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(piano.getString(R.string.msg_successsave), ShadowToast.getTextOfLatestToast());
        Vector<LoadTrackItem> saved = new TracksTools(piano).LoadTracksList();
        assertEquals("An organ piece that is fa", saved.get(0).name);
        // This single-key take lasts 100 + 200 + 500 = 800 ms and is stored as 00:00.
        assertEquals("00:00", saved.get(0).duration);
        assertTrue(saved.get(0).path.startsWith(new File(piano.getFilesDir(), "tracks").getPath()));
    }

    void menuRow(int position) {
        ListView list = (ListView) view(R.id.left_drawer);
        // Every row click must also close the drawer, which this helper checks after idling.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle(0);
        assertFalse(((DrawerLayout) view(R.id.drawer_layout)).isDrawerOpen(list));
    }

    ViewPager pager() {
        // Idles first, so a pager that a row click just added is in place before the lookup.
        idle(0);
        return (ViewPager) view(R.id.pager);
    }

    void assertStore(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.weldevo.churchorgan", intent.getDataString());
    }

    @Test
    public void sideMenuRows() {
        ListView list = (ListView) view(R.id.left_drawer);
        DrawerLayout drawer = (DrawerLayout) view(R.id.drawer_layout);
        // The settings button opens the drawer, and the menu key then closes it.
        view(R.id.piano_settings).performClick();
        assertTrue(drawer.isDrawerOpen(list));
        assertEquals("Rate us", ((TextView) list.getAdapter().getView(0, null, list)).getText());
        key(KeyEvent.KEYCODE_MENU);
        assertFalse(drawer.isDrawerOpen(list));

        // Rows 0 and 2 lead to the store, row 2 by way of the pager's RateUsYes page at index 0.
        // Row 1 shows pager page 1, row 3 starts Options and row 4 opens an About popup. Row 5 is
        // only checked for closing the drawer.
        menuRow(0);
        assertStore(shadowOf(piano).getNextStartedActivity());
        menuRow(1);
        assertEquals(1, pager().getCurrentItem());
        menuRow(2);
        assertEquals(0, pager().getCurrentItem());
        pager().findViewWithTag("RateUsYes").performClick();
        assertStore(shadowOf(piano).getNextStartedActivity());
        menuRow(3);
        assertEquals(Options.class.getName(), shadowOf(piano).getNextStartedActivity().getComponent().getClassName());
        menuRow(4);
        PopupWindow about = shadowOf(piano.getApplication()).getLatestPopupWindow();
        assertTrue(about.isShowing());
        about.getContentView().findViewById(R.id.buttonOK).performClick();
        assertFalse(about.isShowing());
        view(R.id.piano_settings).performClick();
        menuRow(5);
    }

    void key(int code) {
        // A full key press: down, then up, both dispatched through the activity.
        piano.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        piano.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    void back() {
        key(KeyEvent.KEYCODE_BACK);
    }

    @Test
    public void backClosesMenuThenAsksForRatingThenLeaves() {
        view(R.id.piano_settings).performClick();
        // The first back closes the open drawer and shows no pager. The second shows the rating
        // page at index 0 and leaves the activity open. The third finishes the activity.
        back();
        assertFalse(((DrawerLayout) view(R.id.drawer_layout)).isDrawerOpen(view(R.id.left_drawer)));
        assertNull(view(R.id.pager));
        back();
        assertEquals(0, pager().getCurrentItem());
        assertFalse(piano.isFinishing());
        back();
        assertTrue(piano.isFinishing());
    }

    @Test
    public void bannerOpensItsLink() {
        tap(view(R.id.piano_banner));
        assertEquals(piano.getString(R.string.banner_url), shadowOf(piano).getNextStartedActivity().getDataString());
        // After this, the same tap finds no browser to open the link and shows the not-found toast
        // instead.
        shadowOf(piano.getApplication()).checkActivities(true);
        tap(view(R.id.piano_banner));
        assertEquals(piano.getString(R.string.msg_browsernotfound), ShadowToast.getTextOfLatestToast());
    }
}
