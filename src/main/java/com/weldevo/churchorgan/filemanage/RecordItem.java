/*
 * Holds one recorded entry: its id, time, optional duration and playing flag. Any field a
 * constructor leaves unset stays 0 or false.
 */
package com.weldevo.churchorgan.filemanage;

public class RecordItem {
    public int id;
    public long time;
    public long duration;
    public boolean playing;

    public RecordItem(int nId, boolean bPlaying) {
        id = nId;
        playing = bPlaying;
    }

    public RecordItem(int nId, long nTime) {
        id = nId;
        time = nTime;
    }

    public RecordItem(int nId, long nTime, long nDuration) {
        id = nId;
        time = nTime;
        duration = nDuration;
    }
}
