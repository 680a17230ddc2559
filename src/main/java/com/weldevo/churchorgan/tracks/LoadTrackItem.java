package com.weldevo.churchorgan.tracks;

/**
 * One saved track in the list: its name, its duration text (null for the old format) and its file.
 */
public class LoadTrackItem
{
    public String name;
    public String duration;
    /**
     * File that ChangeTrackName rewrites.
     */
    public String path;
}
