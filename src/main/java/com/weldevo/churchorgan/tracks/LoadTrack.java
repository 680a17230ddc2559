/*
 * Shows the saved tracks in a list and, when one is tapped, records that track's file in static
 * fields and closes the screen. TracksTools supplies the track items. Those items feed both the
 * adapter and the click lookup, so list positions and vector indexes match. The chosen file and a
 * loading flag are left in static fields, which outlive this activity instance.
 */
package com.weldevo.churchorgan.tracks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevo.churchorgan.R;
import com.weldevo.churchorgan.filemanage.TracksTools;

import java.io.File;
import java.util.Vector;

public class LoadTrack extends Activity implements AdapterView.OnItemClickListener
{
    /**
     * Set to true when a track is picked; nothing in this class ever resets it to false.
     */
    public static boolean bFileLoading = false;
    public static File    fTrack;

    Context               m_Context;
    ListView              m_ListView;
    Vector<LoadTrackItem> m_Tracks;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        m_Context = this;
        SetListView();
    }

    private void SetListView()
    {
        setContentView(R.layout.listview_main);

        TracksTools tools = new TracksTools(m_Context);
        m_Tracks = tools.LoadTracksList();

        // The adapter takes an array, so the vector is copied in order, keeping index i the same
        // in both.
        LoadTrackItem[] items = new LoadTrackItem[m_Tracks.size()];

        int i = 0;
        for (LoadTrackItem item : m_Tracks)
        {
            items[i++] = item;
        }

        TextView header = (TextView) findViewById(R.id.listview_header);
        header.setText(getString(R.string.load_title));

        LoadTrackArray adapter = new LoadTrackArray(m_Context, R.layout.loadtrack_item, items);

        m_ListView = (ListView) findViewById(R.id.listview_list);
        m_ListView.setOnItemClickListener(this);
        m_ListView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        bFileLoading = true;
        // Position indexes m_Tracks directly, which works because the adapter's array was filled
        // in the same order.
        fTrack = new File(m_Tracks.elementAt(position).path);
        ((Activity) m_Context).finish();
    }
}
