/*
 * Holds shared constants: menu item ids, key counts, recorder states, timings, button-image state
 * codes, parallel resource-id tables for the piano desk and octave layouts, and a permission
 * request code. Fields in an interface are implicitly public, static and final, so any class can
 * read them by name.
 */
package com.weldevo.churchorgan;

public interface PianoConst {
    static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    static final String ADMOB_BANNER_ID = "YOUR_ADMOB_BANNER_ID";
    static final String ADMOB_FULL_SCREEN_ID = "YOUR_ADMOB_FULL_SCREEN_ID";

    static final boolean GOOGLE = true;

    /**
     * It starts with a slash because SplashActivity both concatenates it onto the external storage
     * path and passes it to File as a child name.
     */
    static final String FOLDER_NAME = "/piano_hits_tracks";

    // Menu
    static final int MENU_SETTINGS = 1;
    static final int MENU_OUR_APPLICTIONS = 2;
    static final int MENU_ABOUT = 3;
    static final int MENU_EXIT = 4;

    // Piano
    static final int PIANOWHITEKEYSCOUNT = 52;
    /**
     * Together with the 52 white keys, this gives 88 keys in total.
     */
    static final int PIANOBLACKKEYSCOUNT = 36;

    // Recorder
    static final int IDLE = 0;
    static final int RECORDING = 1;
    static final int PLAYING = 2;

    // Player
    static final int PLAYER_KEYSFADINGTIME = 80;

    static final int SCALED_BUTTON_OFF = 0; // scaledButton OFF
    static final int SCALED_BUTTON_ON = 1; // scaledButton ON
    static final int SCALED_SMALLBUTTON_OFF = 2; // scaledSmallButton OFF
    static final int SCALED_SMALLBUTTON_ON = 3; // scaledSmallButton ON
    static final int SCALED_BUTTON_WRONG = 4; // scaledButton WRONG
    static final int SCALED_SMALLBUTTON_WRONG = 5; // scaledSmallButton WRONG

    // Piano Desk and Octaves
    static final int[] LIST_DESKITEMS = new int[]{R.id.piano_banner,
            R.id.piano_play, R.id.piano_record, R.id.piano_save,
            R.id.piano_load, R.id.piano_minipiano_left1,
            R.id.piano_minipiano_left8, R.id.piano_minipiano_right1,
            R.id.piano_minipiano_right8, R.id.piano_minipiano};
    /**
     * This table runs parallel to LIST_DESKITEMS. Both hold ten entries in the same order, so
     * index i pairs a desk view id with its initial drawable, and reordering one list without the
     * other mismatches them.
     */
    static final int[] LIST_DESKDRAWABLES = new int[]{R.drawable.piano_banner,
            R.drawable.piano_play_off, R.drawable.piano_record_off,
            R.drawable.piano_save_off, R.drawable.piano_load_off,
            R.drawable.piano_minipiano_left1_off,
            R.drawable.piano_minipiano_left8_off,
            R.drawable.piano_minipiano_right1_off,
            R.drawable.piano_minipiano_right8_off, R.drawable.piano_minipiano};
    /**
     * Holds nine octave layouts, listed in order from octave0 to octave8, so each index matches
     * the number in its name.
     */
    static final int[] LIST_OCTAVES = new int[]{R.layout.piano_octave0,
            R.layout.piano_octave1, R.layout.piano_octave2,
            R.layout.piano_octave3, R.layout.piano_octave4,
            R.layout.piano_octave5, R.layout.piano_octave6,
            R.layout.piano_octave7, R.layout.piano_octave8};

    // Recorder
    static final int RECORDER_BLINKINGTIME = 250;

    /**
     * SplashActivity passes this code to requestPermissions and checks for it in
     * onRequestPermissionsResult to recognise the storage-read reply.
     */
    static final int REQUEST_READ_STORAGE = 33;
}
