/*
 * Stores recorded tracks as files in a tracks folder under the app's files directory and reads
 * them back. Each file has a tag line and a name line, then a duration line for TRACK_TAG files
 * only. After that come an entry count and each entry's id, time and (new format only) duration,
 * each written as one character, and then a -1 character. LoadTracksList collects the name,
 * duration and path of each tagged file. ChangeTrackName rewrites one file with a new name,
 * SaveTrackToFile writes a new file under an unused title, and LoadTrack reads the file named by
 * LoadTrack.fTrack into the public g_ fields.
 */
package com.weldevo.churchorgan.filemanage;

import android.content.Context;

import com.weldevo.churchorgan.R;
import com.weldevo.churchorgan.tracks.LoadTrack;
import com.weldevo.churchorgan.tracks.LoadTrackItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class TracksTools {
    public static final String OLD_TRACK_TAG = "weldevoPianoTrack_v1.0";
    public static final String TRACK_TAG = "weldevoPianoTrack_v1.07";
    Context m_Context;

    /**
     * These fields are filled only by LoadTrack and keep their earlier values until a later call
     * reads a tagged file.
     */
    public Vector<RecordItem> g_loadedTrackData;
    public String g_loadedTrackName;
    public String g_loadedTrackDuration;

    public TracksTools(Context context) {
        m_Context = context;
    }

    /**
     * Returns null when the tracks folder cannot be made or listed. Otherwise it returns a vector,
     * possibly empty, with one item per file whose first line carries a tag. A file that throws
     * while being read is printed and skipped.
     */
    public Vector<LoadTrackItem> LoadTracksList() {
        File dir = new File(m_Context.getFilesDir(), "/tracks");
        dir.mkdirs();
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                Vector<LoadTrackItem> items = new Vector<LoadTrackItem>();
                for (String child : children) {
                    try {
                        File file = new File(dir, child);
                        BufferedReader br = new BufferedReader(new FileReader(file));
                        String text = br.readLine();
                        // TRACK_TAG is checked before OLD_TRACK_TAG only to decide whether a
                        // duration line follows; an empty file is skipped.
                        if (text != null && (text.contains(TracksTools.TRACK_TAG) || text.contains(TracksTools.OLD_TRACK_TAG))) {
                            LoadTrackItem Track = new LoadTrackItem();

                            Track.name = br.readLine();
                            // The old tag is a prefix of the new one, so the OLD_TRACK_TAG test
                            // also matches new files; only contains(TRACK_TAG) tells the two
                            // formats apart.
                            if( text.contains(TracksTools.TRACK_TAG) )
                                Track.duration = br.readLine();
                            else
                                Track.duration = null;
                            Track.path = file.getAbsolutePath();
                            items.add(Track);
                        }
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                }
                return items;
            }
        }
        return null;
    }

    /**
     * Rewrites the file with the new name, keeping the tag and duration lines; entries are written
     * back as id and time, with their durations in the TRACK_TAG format.
     */
    public void ChangeTrackName(LoadTrackItem Track) {
        String text = null;
        String duration = null;
        Vector<RecordItem> v = new Vector<RecordItem>();
        try {
            BufferedReader br = new BufferedReader(new FileReader(Track.path));
            text = br.readLine();

            if (text != null && (text.contains(TracksTools.TRACK_TAG) || text.contains(TracksTools.OLD_TRACK_TAG))) {
                // Skips the stored name, since Track.name replaces it when the file is written
                // back.
                br.readLine();
                if(text.contains(TracksTools.TRACK_TAG) )
                    duration = br.readLine();

                // The count is a single character from read(), so it is at most 65535. At end of
                // stream read() returns -1, which makes the loop run zero times.
                int nCount = br.read();
                for (int i = 0; i < nCount; i++) {
                    // For old-format files duration stays null, so each entry gets duration 0 and
                    // none is written back.
                    RecordItem recordItem = new RecordItem(br.read(), br.read(), duration != null ? br.read() : 0);
                    v.add(recordItem);
                }
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A file that could not be read, or is empty, is left as it is.
        if (text == null)
            return;
        String helpStr = text;
        helpStr += "\n";
        helpStr += Track.name;
        helpStr += "\n";
        // Only TRACK_TAG files get their duration line back, so the rewritten file matches the
        // format read above.
        if( text.contains(TracksTools.TRACK_TAG) ) {
            helpStr += duration;
            helpStr += "\n";
        }
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(Track.path));
            writer.write(helpStr);
            // write(int) writes one character holding the low 16 bits, so the count, id, time and
            // duration each take one char. For example, a time of 70000 is stored as 4464 (70000 -
            // 65536).
            writer.write(v.size());
            for (int i = 0; i < v.size(); i++) {
                writer.write(v.elementAt(i).id);
                writer.write((int) v.elementAt(i).time);
                if (duration != null)
                    writer.write((int) v.elementAt(i).duration);
            }
            // A trailing -1 (char 0xFFFF) follows the entries; the readers here stop after the
            // counted entries and never read it.
            writer.write(-1);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first entry whose id is -1, or null when there is none.
     */
    private RecordItem getRecordItemByNegativeId(Vector<RecordItem> v) {
        for (RecordItem recordItem : v) {
            if (recordItem.id == -1)
                return recordItem;
        }
        return null;
    }

    public boolean SaveTrackToFile(String trackName, String trackDuration, Vector<RecordItem> v) {
        String helpStr;
        // The -1 entry is removed from the caller's own vector, so it is neither counted nor
        // saved. When none is found, remove(null) is called instead.
        RecordItem efRec = getRecordItemByNegativeId(v);
        v.remove(efRec);

        // The file is named after the current time in milliseconds; the title shown to the user is
        // stored inside the file, not in its name.
        String fileName = String.valueOf(System.currentTimeMillis());
        String[] trackTitles;
        try {
            File dir = new File(m_Context.getFilesDir(), "/tracks");
            dir.mkdirs();
            if (!dir.isDirectory()) {
                throw new IOException(m_Context.getString(R.string.msg_directoryerror));
            }
            File[] trackNames = dir.listFiles();
            // There is one slot per file, and nTitles advances for every file, so slots for
            // untagged files stay null and never equal a name.
            trackTitles = new String[trackNames.length];
            int nTitles = 0;
            for (File file : trackNames) {
                try {
                    BufferedReader br = new BufferedReader(new FileReader(file));

                    String text = br.readLine();

                    if (text != null && (text.contains(TracksTools.TRACK_TAG) || text.contains(TracksTools.OLD_TRACK_TAG))) {
                        trackTitles[nTitles] = br.readLine();
                    }
                    br.close();
                    nTitles++;
                } catch (IOException e) {
                    e.printStackTrace();
                    // Any unreadable existing file aborts the save and returns false before
                    // anything is written.
                    return false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        String trackToCheck = trackName;

        //szukanie podobnej ścieżki
        int i=1;
        boolean bFoundTrack;
        // Passes over all titles repeat until one pass finds no match; each match replaces the
        // candidate with the base name plus the next number. With existing titles Hymn and Hymn
        // (1), Hymn becomes Hymn (1) and then Hymn (2), in one pass or two depending on their
        // order.
        do {
            bFoundTrack=false;
            for (String track : trackTitles) {
                if (trackToCheck.equals(track)) {
                    trackToCheck = trackName + " ("+ i + ")";
                    i++;
                    bFoundTrack=true;
                }
            }
        }
        while (bFoundTrack == true);
        // The do-while exits only with bFoundTrack false, so this branch runs each time the loop
        // ends.
        if(bFoundTrack == false){
            helpStr = "";
            // New files are always written in the TRACK_TAG format, with a duration line and a
            // duration per entry.
            helpStr += TracksTools.TRACK_TAG;
            helpStr += "\n";
            helpStr += trackToCheck;
            helpStr += "\n";
            helpStr += trackDuration;
            helpStr += "\n";

            try {
                File path = new File(m_Context.getFilesDir() + "/tracks", fileName + ".snd");
                BufferedWriter writer = new BufferedWriter(new FileWriter(path));
                writer.write(helpStr);
                writer.write(v.size());
                for (int j = 0; j < v.size(); j++) {
                    writer.write(v.elementAt(j).id);
                    writer.write((int) v.elementAt(j).time);
                    writer.write((int) v.elementAt(j).duration);

                }
                writer.write(-1);
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Reads the file in LoadTrack.fTrack into the g_ fields. It returns true whenever no
     * IOException occurs, including for a file without a tag, which leaves the fields as they
     * were. An old-format file also leaves g_loadedTrackDuration unchanged.
     */
    public boolean LoadTrack()
    {
        try {
            BufferedReader br = new BufferedReader(new FileReader(LoadTrack.fTrack));
            String text = br.readLine();
            if (text != null && (text.contains(TracksTools.TRACK_TAG) || text.contains(TracksTools.OLD_TRACK_TAG))) {
                g_loadedTrackName = br.readLine();

                if( text.contains(TracksTools.TRACK_TAG) )
                    g_loadedTrackDuration = br.readLine();

                // The count and the entries are single characters as SaveTrackToFile writes them;
                // the trailing -1 is left unread.
                int nCount = br.read();
                g_loadedTrackData = new Vector<RecordItem>();
                for (int i = 0; i < nCount; i++) {
                    // Arguments are evaluated left to right, so the order is id, time, duration,
                    // as written by SaveTrackToFile; OLD_TRACK_TAG files hold no duration.
                    RecordItem recordItem = new RecordItem(br.read(), br.read(), text.contains(TracksTools.TRACK_TAG) ? br.read() : 0);
                    g_loadedTrackData.add(recordItem);
                }
            }
            br.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }
}
