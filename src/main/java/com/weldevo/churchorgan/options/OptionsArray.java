/*
 * Adapts an OptionsItem array to list rows of two text lines. Recycled rows are reused through a
 * holder kept in the row's tag, so each inflated row looks up its TextViews only once. The context
 * must be an Activity, because its layout inflater is used.
 */
package com.weldevo.churchorgan.options;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldevo.churchorgan.R;

public class OptionsArray extends ArrayAdapter<OptionsItem>
{
    Context m_Context;
    int m_nLayoutID;
    OptionsItem m_Elements[] = null;


    public OptionsArray(Context context, int layoutResourceID, OptionsItem[] elements)
    {
        super(context, layoutResourceID, elements);
        this.m_nLayoutID = layoutResourceID;
        this.m_Context = context;
        this.m_Elements = elements;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        OptionsHolder holder;

        // A recycled convertView already carries its holder. A new row is inflated without
        // attaching it to parent, since the list adds it itself.
        if(row == null)
        {
            LayoutInflater inflater = ((Activity)m_Context).getLayoutInflater();
            row = inflater.inflate(m_nLayoutID, parent, false);

            holder = new OptionsHolder();
            holder.primary = (TextView)row.findViewById(R.id.options_item_primary);
            holder.secondary = (TextView)row.findViewById(R.id.options_item_secondary);

            row.setTag(holder);
        }
        else
        {
            holder = (OptionsHolder)row.getTag();
        }

        // Reads from the array given to the constructor, so position must be below its length.
        OptionsItem item = m_Elements[position];
        holder.primary.setText(item.primary);
        holder.secondary.setText(item.secondary);

        return row;
    }


    static class OptionsHolder
    {
        TextView primary;
        TextView secondary;
    }

}
