package com.weldevo.churchorgan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevo.churchorgan.filemanage.RecordItem;
import com.weldevo.churchorgan.filemanage.TracksTools;
import com.weldevo.churchorgan.tracks.LoadTrack;
import com.weldevo.churchorgan.tracks.LoadTrackItem;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TrackListTest {
    final Context context = RuntimeEnvironment.getApplication();
    final TracksTools tools = new TracksTools(context);

    static Vector<RecordItem> take() {
        Vector<RecordItem> v = new Vector<>();
        v.add(new RecordItem(23, 100, 300));
        v.add(new RecordItem(70, 400, 900));
        v.add(new RecordItem(-1, 1100)); // the end marker, dropped on saving
        return v;
    }

    static List<String> notes(Vector<RecordItem> v) {
        List<String> out = new ArrayList<>();
        for (RecordItem item : v)
            out.add(item.id + "@" + item.time + "-" + item.duration);
        return out;
    }

    Vector<RecordItem> load(String path) {
        LoadTrack.fTrack = new File(path);
        assertTrue(tools.LoadTrack());
        return tools.g_loadedTrackData;
    }

    LoadTrack openList() {
        return Robolectric.buildActivity(LoadTrack.class).setup().get();
    }

    View row(LoadTrack list, int position) {
        ListView view = list.findViewById(R.id.listview_list);
        return view.getAdapter().getView(position, null, view);
    }

    void confirm(String name) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (name != null)
            ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PianoTest.idle(0);
    }

    @Test
    public void pickLoadsAndPlaysTheTrack() throws InterruptedException {
        tools.SaveTrackToFile("Hymn", "00:01", take());
        ActivityController<Piano> keyboard = StartApp.keyboard();
        Piano piano = keyboard.get();
        PianoTest.tap(piano.findViewById(R.id.piano_load));
        LoadTrack list = openList();
        assertEquals(LoadTrack.class.getName(), shadowOf(piano).getNextStartedActivity().getComponent().getClassName());
        View row = row(list, 0);
        assertEquals("Hymn", ((TextView) row.findViewById(R.id.loadtrack_item_primary)).getText().toString());
        assertEquals("Duration: 00:01", ((TextView) row.findViewById(R.id.loadtrack_item_secondary)).getText().toString());
        ListView view = list.findViewById(R.id.listview_list);
        view.performItemClick(row, 0, 0);
        assertTrue(list.isFinishing());

        keyboard.pause().stop().restart().start().resume();
        assertEquals("Hymn (00:01)", ((TextView) piano.findViewById(R.id.piano_trackname)).getText().toString());
        assertEquals(2, piano.m_nCurrentState);
        PianoTest.idle(150);
        ImageView c4 = ((ImageView[]) ReflectionHelpers.getField(piano, "m_Buttons"))[23];
        assertEquals(R.drawable.white_button, PianoTest.state(c4));
    }

    @Test
    public void renameKeepsTheNotesAndDeleteRemovesTheFile() {
        tools.SaveTrackToFile("Hymn", "00:01", take());
        String path = tools.LoadTracksList().get(0).path;
        List<String> before = notes(load(path));

        LoadTrack list = openList();
        row(list, 0).findViewById(R.id.loadtrack_item_changebar).performClick();
        confirm("Psalm");
        assertTrue(list.isFinishing());
        LoadTrackItem renamed = tools.LoadTracksList().get(0);
        assertEquals("Psalm", renamed.name);
        assertEquals("00:01", renamed.duration);
        assertEquals(before, notes(load(path)));

        list = openList();
        row(list, 0).findViewById(R.id.loadtrack_item_removebar).performClick();
        confirm(null);
        assertFalse(new File(path).exists());
        assertTrue(tools.LoadTracksList().isEmpty());
    }

    @Test
    public void savedTrackLoadsWithItsDurationsAndWithoutTheEndMarker() {
        assertTrue(tools.SaveTrackToFile("Hymn", "00:01", take()));
        assertEquals(List.of("23@100-300", "70@400-900"), notes(load(tools.LoadTracksList().get(0).path)));
        assertEquals("Hymn", tools.g_loadedTrackName);
        assertEquals("00:01", tools.g_loadedTrackDuration);
    }

    @Test
    public void namesInUseAreNumbered() throws InterruptedException {
        for (int i = 0; i < 3; ++i) {
            tools.SaveTrackToFile("Hymn", "00:01", take());
            Thread.sleep(5); // files are named by the time
        }
        List<String> names = new ArrayList<>();
        for (LoadTrackItem item : tools.LoadTracksList())
            names.add(item.name);
        names.sort(null);
        assertEquals(List.of("Hymn", "Hymn (1)", "Hymn (2)"), names);
    }

    @Test
    public void emptyAndUntaggedFilesAreSkippedAndOldTracksKeepTwoValuesANote() throws IOException {
        File dir = new File(context.getFilesDir(), "tracks");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "notes.txt"))) {
            w.write("shopping list\n");
        }
        File empty = new File(dir, "empty.snd"); // an interrupted save
        assertTrue(empty.createNewFile());
        File old = new File(dir, "old.snd");
        try (FileWriter w = new FileWriter(old)) {
            w.write(TracksTools.OLD_TRACK_TAG + "\nOld\n");
            w.write(new char[]{2, 23, 100, 24, 300, (char) -1});
        }
        Vector<LoadTrackItem> items = tools.LoadTracksList();
        assertEquals(1, items.size());
        assertEquals(null, items.get(0).duration);
        assertEquals(List.of("23@100-0", "24@300-0"), notes(load(old.getPath())));
        assertTrue(tools.SaveTrackToFile("Hymn", "00:01", take()));

        items.get(0).name = "Older";
        tools.ChangeTrackName(items.get(0));
        assertEquals(TracksTools.OLD_TRACK_TAG + "\nOlder\n\u0002\u0017\u0064\u0018\u012c\uffff",
                new String(java.nio.file.Files.readAllBytes(old.toPath()), "UTF-8"));
        LoadTrackItem emptyItem = new LoadTrackItem();
        emptyItem.name = "Lost";
        emptyItem.path = empty.getPath();
        tools.ChangeTrackName(emptyItem);
        assertEquals(0, empty.length());
    }
}
