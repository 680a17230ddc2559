/*
 * Binds each track item to a row that shows its name and duration, with two icons for renaming and
 * deleting. Each icon opens a confirmation dialog. On OK, a rename updates the item and passes it
 * to TracksTools, while a delete removes the file from disk. Either action then restarts the
 * LoadTrack screen, which reloads the list from storage. The context is cast to Activity for
 * inflating, restarting and finishing, so it must be an Activity.
 */
package com.weldevo.churchorgan.tracks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevo.churchorgan.R;
import com.weldevo.churchorgan.filemanage.TracksTools;

import java.io.File;

public class LoadTrackArray extends ArrayAdapter<LoadTrackItem>
{
    Context            m_Context;
    int                m_nLayoutID;
    LoadTrackItem[]    m_Data = null;

    public LoadTrackArray(Context context, int layoutResourceID, LoadTrackItem[] data)
    {
        // The same array goes to the base adapter, so the row count is data.length and positions
        // index m_Data.
        super(context, layoutResourceID, data);
        m_Context = context;
        m_nLayoutID = layoutResourceID;
        m_Data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View           row = convertView;
        LoadTrackContainer holder = null;

        // A new row is inflated only when there is no recycled view. Its child views are cached in
        // a holder stored as the row's tag, so later binds skip the findViewById lookups.
        if (row == null)
        {
            LayoutInflater inflater = ((Activity) m_Context).getLayoutInflater();
            row = inflater.inflate(m_nLayoutID, parent, false);

            holder = new LoadTrackContainer();
            holder.primary = (TextView) row.findViewById(R.id.loadtrack_item_primary);
            holder.secondary = (TextView) row.findViewById(R.id.loadtrack_item_secondary);
            holder.removeBar = (ImageView) row.findViewById(R.id.loadtrack_item_removebar);
            holder.changeBar = (ImageView) row.findViewById(R.id.loadtrack_item_changebar);

            row.setTag(holder);
        } else
        {
            holder = (LoadTrackContainer) row.getTag();
        }

        LoadTrackItem item = m_Data[position];
        holder.primary.setText(item.name);

        // A null duration clears the text, so a recycled row does not keep the previous item's
        // duration.
        if (item.duration != null)
            holder.secondary.setText(m_Context.getResources().getString(R.string.duration) + " " + item.duration);
        else
            holder.secondary.setText("");

        // New listeners are attached on every bind, so a recycled row always acts on the item it
        // now shows.
        holder.changeBar.setOnClickListener(new OnChangeTrackName(item));
        holder.removeBar.setOnClickListener(new OnRemoveTrack(item));

        return row;
    }

    private void ChangeName(LoadTrackItem trackItem)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(m_Context);
        alert.setTitle(m_Context.getString(R.string.msg_edittitle));
        alert.setMessage(m_Context.getString(R.string.msg_edit));

        final EditText input = new EditText(m_Context);
        input.setText(trackItem.name);
        alert.setView(input);

        // @formatter:off
        alert.setPositiveButton(m_Context.getString(R.string.ok),
                                (dialog, whichButton) ->
                                {
                                    // The item is changed in place before it is saved. The restart
                                    // then rebuilds the list from storage, not from this object.
                                    trackItem.name = input.getText().toString();
                                    TracksTools tools = new TracksTools(m_Context);
                                    tools.ChangeTrackName(trackItem);
                                    RestartActivity();
                                });
        // @formatter:on

        alert.setNegativeButton(m_Context.getString(R.string.cancel), null);
        alert.create().show();
    }

    private void RemoveTrack(LoadTrackItem trackItem)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(m_Context);
        alert.setTitle(m_Context.getString(R.string.msg_deletetitle));
        alert.setMessage(m_Context.getString(R.string.msg_delete));

        // @formatter:off
        alert.setPositiveButton(m_Context.getString(R.string.ok),
                                (dialog, whichButton) ->
                                {
                                    // After the file is removed, the restart reloads the list, so
                                    // the deleted track no longer appears.
                                    File file = new File(trackItem.path);
                                    file.delete();
                                    RestartActivity();
                                });
        // @formatter:on

        alert.setNegativeButton(m_Context.getString(R.string.cancel), null);
        alert.create().show();
    }

    /**
     * Starts a fresh LoadTrack and finishes this one, so onCreate reloads the track list. The
     * no-animation flag together with overridePendingTransition(0, 0) makes the swap look like an
     * in-place refresh.
     */
    private void RestartActivity()
    {
        Intent intent = new Intent(m_Context, LoadTrack.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        m_Context.startActivity(intent);
        ((Activity) m_Context).overridePendingTransition(0, 0);

        ((Activity) m_Context).finish();
    }

    /**
     * Caches a row's child views; it is stored as the row tag so it can be reused for that row.
     */
    private static class LoadTrackContainer
    {
        public TextView  primary;
        public TextView  secondary;
        public ImageView removeBar;
        public ImageView changeBar;
    }

    private class OnChangeTrackName implements View.OnClickListener
    {
        private LoadTrackItem track;

        public OnChangeTrackName(LoadTrackItem track)
        {
            this.track = track;
        }

        @Override
        public void onClick(View v)
        {
            // Sets the pencil icon, then posts the same icon again after 80 ms through a Handler
            // on the calling looper. The rename dialog opens right away.
            final ImageView imgView = (ImageView) v;
            imgView.setImageResource(R.drawable.pencil);

            Handler handler = new Handler();
            Runnable r = () -> imgView.setImageResource(R.drawable.pencil);
            handler.postDelayed(r, 80);

            ChangeName(track);
        }
    }

    private class OnRemoveTrack implements View.OnClickListener
    {
        private LoadTrackItem track;

        public OnRemoveTrack(LoadTrackItem track)
        {
            this.track = track;
        }

        @Override
        public void onClick(View v)
        {
            // Sets the trash icon, then posts the same icon again after 80 ms. The delete
            // confirmation opens right away.
            final ImageView imgView = (ImageView) v;
            imgView.setImageResource(R.drawable.trash);

            Handler handler = new Handler();
            Runnable r = () -> imgView.setImageResource(R.drawable.trash);
            handler.postDelayed(r, 80);

            RemoveTrack(track);
        }
    }
}
