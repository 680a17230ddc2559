/*
 * Runs the main keyboard screen: a sideways-scrolled row of nine inflated octave layouts holding
 * 88 key views, with white keys numbered from 0 and black keys from the white-key count upward.
 * Around it sit a bottom panel for play, record, save and load, a mini keyboard that shows and
 * sets the visible range, and a side drawer menu. Touches on the keys are turned into key indices
 * through screen rectangles cached in m_KeysArea. SetClick then swaps the key bitmap, stores the
 * key in m_nLastClicked for that pointer slot, and starts or stops its sound through the shared
 * static PlaySound. m_nCurrentState moves between IDLE, RECORDING and PLAYING: while recording,
 * each press adds or completes a RecordItem in m_vectRecords, and playback posts one press and one
 * release per item to m_PlayHandler. onCreate must call InitBackground, InitPianoButtons and
 * InitConfiguration in that order, because each reads arrays the one before fills.
 */
package com.weldevo.churchorgan;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.weldevo.churchorgan.Common.LockedScrollView;
import com.weldevo.churchorgan.Common.PlaySound;
import com.weldevo.churchorgan.filemanage.RecordItem;
import com.weldevo.churchorgan.filemanage.TracksTools;
import com.weldevo.churchorgan.options.Options;
import com.weldevo.churchorgan.tracks.LoadTrack;

import java.util.Calendar;
import java.util.Vector;

import pl.weldevo.netigenapi.BaseBannerActivity;
import pl.weldevo.netigenapi.Utils;

/**
 * Serves as the touch listener for the bottom-panel and mini-keyboard views through onTouch, while
 * touches on the keys reach onTouchEvent through the scroll view's own listener; PianoConst
 * supplies the state values, key counts and bitmap slot indices used throughout.
 */
public class Piano extends BaseBannerActivity implements View.OnTouchListener, PianoConst {

    private static final String TAG = "TEST_PLAY_GAMES";
    private static final String PREFERENCES_NAME = "myPreferences";
    /**
     * The position follows the order of leftMenuItemsArray: 0 opens the store page for this
     * package, 1 and 2 open the pager fragment on pages 1 and 0, 3 hands an Options intent to the
     * ad manager's showFullScreenIfAvailable, and 4 shows the about popup; every branch, the
     * default included, closes the drawer.
     */
    private final AdapterView.OnItemClickListener drawerMenuClickListener = (parent, view, position, id) -> {
        switch (position) {
            case 0:
                openRateUs();
                closeDrawerMenu();
                break;
            case 1:
                openMoreApps();
                closeDrawerMenu();
                break;
            case 2:
                openRating();
                closeDrawerMenu();
                break;
            case 3:
                getAdmobManager().showFullScreenIfAvailable(new Intent(Piano.this, Options.class), false);
                closeDrawerMenu();
                break;
            case 4:
                ShowAbout();
                closeDrawerMenu();
                break;
            case 5:
                closeDrawerMenu();
                break;
            default:
                closeDrawerMenu();
                break;
        }
    };
    /**
     * Display size in pixels, refreshed by InitScreen on each resume; onTouchEvent adds
     * screenHeight / 2 to view-relative y values so they can be compared with the screen
     * rectangles in m_KeysArea.
     */
    int screenWidth;
    int screenHeight;
    PowerManager pm;
    /**
     * System.nanoTime() taken when playback starts; setPlay zeroes it first and sets it again only
     * when a track actually begins.
     */
    long tStart;
    LockedScrollView klawisze;
    public static final String MyPREFERENCES = "MyPrefs" ;
    /**
     * One player shared by every key press and release; if calling it throws, for example while it
     * is still null, playSound opens SplashActivity and finishes this activity.
     */
    public static PlaySound snd;
    private LinearLayout m_Layout;
    /**
     * Nine octave layouts placed side by side: 0 holds A and H plus one black key, 1 to 7 each
     * hold seven white and five black keys, and 8 holds only C.
     */
    private RelativeLayout[] m_Octaves;
    /**
     * Panel views in the order of the ids in InitBackground; index 1 is the play button, whose
     * image and tag setPlay and stopPlay switch between play and pause.
     */
    private View[] m_DeskItems;
    /**
     * White keys by key index, black keys by key index minus the white-key count; each view's
     * tag_sound equals its key index, so recorded ids can be passed straight back to SetClick.
     */
    private ImageView[] m_Buttons, m_SmallButtons;
    /**
     * Screen rectangles of the 88 keys, built by CalculateTouchArea; entries for keys that were
     * off screen stay null, and setting the field to null makes the next touch rebuild it.
     */
    private Rect[] m_KeysArea;
    private Context m_Context;
    private LockedScrollView m_svScroll;
    /**
     * Four scaled key bitmaps indexed by the SCALED_ constants, rebuilt by SetScaledBitmaps
     * whenever the number of visible keys changes and shared by every key view.
     */
    private Bitmap[] m_scaledButtons;
    /**
     * Slot of m_nLastClicked used for keys pressed by playback; InitConfiguration sets it to 5,
     * while touch pointers use their pointer index as the slot.
     */
    int nPlayerKey;
    private boolean[] m_KeysVisible;
    private String m_sTrackName, m_sTrackDuration;
    /**
     * Notes of the current take or loaded track; null means nothing to play or save, which is how
     * setPlay and setSave decide to open LoadTrack or show a message.
     */
    Vector<RecordItem> m_vectRecords;
    /**
     * elapsedRealtime when recording began; every RecordItem time is an offset in milliseconds
     * from it.
     */
    private long m_lRecStartTime;
    /**
     * Scroll position saved by TurnFullKeyboard before showing all keys, restored when it switches
     * back.
     */
    private int m_nPianoPosition;
    /**
     * Number of white keys scaled to fill the screen width, and the count to return to after
     * full-keyboard playback.
     */
    private int m_nVisibleKeysCount, m_nVisibleKeysCountOld;
    /**
     * Blink phase of the recording indicator, toggled between 0 and 1.
     */
    private int m_nTick;
    /**
     * Key index held by each of the ten pointer slots, or -1 for an empty slot.
     */
    private int[] m_nLastClicked;
    /**
     * How many unscaled white keys fit across the screen; SetScaledBitmaps scales heights only
     * when more keys than this must fit.
     */
    private int nMaxKeysPerScreen;
    private int m_nDeviceHeight, m_nDeviceWidth;
    /**
     * Pixel sizes of the white and black key images as first laid out, read once by
     * GetBitmapsSize.
     */
    private int whiteKeyHeight, whiteKeyWidth;
    private int m_nWhiteKeyWidth;
    private int blackKeyHeight, blackKeyWidth;
    /**
     * Ratios kept so scaled keys keep their proportions: white to black width, and height to width
     * for each colour.
     */
    private double keysWidthScalar, whiteKeysHeightScalar, blackKeysHeightScalar;
    private Bitmap bitmapButtonOff, bitmapButtonOn, bitmapSmallButtonOff, bitmapSmallButtonOn;
    private FragmentTransaction fragmentTransaction;
    /**
     * Set by the first Back press that opens the rating page, so the next Back press reaches the
     * default handling.
     */
    private boolean shouldBeClosed;
    /**
     * True between onStart and onStop; fragment transactions are begun only while it holds.
     */
    private boolean canCommitFragments;
    private DrawerLayout drawerMenuLayout;
    private ListView drawerMenuList;
    private SharedPreferences preferences;
    private int bannerHeightPixels;
    /**
     * The pager fragment currently shown, or null; isViewPagerOpened relies on it.
     */
    private ViewPagerFragment viewPagerFragment;
    /**
     * Self-reposting chain that flashes the recording indicator every RECORDER_BLINKINGTIME
     * milliseconds; setRecord starts it, and it ends once m_nCurrentState is no longer RECORDING,
     * because the repost sits inside that branch.
     */
    private Runnable blinkRecorder = new Runnable() {
        public void run() {

            View recorderView = m_Layout.findViewById(R.id.piano_recorder);

            // Without the indicator view the chain stops here and is not posted again.
            if (recorderView == null)
                return;

            if (m_nCurrentState == RECORDING) { // nagrywanie

                if (m_nTick == 1) {
                    m_nTick = 0;
                    recorderView.setVisibility(View.INVISIBLE);
                } else {
                    m_nTick = 1;
                    recorderView.setVisibility(View.VISIBLE);
                }
                new Handler().postDelayed(blinkRecorder, RECORDER_BLINKINGTIME);
            }
        }
    };
    long m_lCurrentPlayTime;
    int m_nCurrentPlayPos;
    /**
     * One handler for every note callback of a playback, so stopPlay can cancel them all at once
     * with removeCallbacksAndMessages(null); callbacks posted on separate new Handler() instances
     * are not cancelled by it.
     */
    final Handler m_PlayHandler = new Handler();
    /**
     * Key index that changePianoPos scrolls to, set just before it is posted.
     */
    protected int m_nChangePos;
    /**
     * IDLE, RECORDING or PLAYING; setPlay, setRecord, setSave and setLoad switch on it, and
     * stopPlay and stopRecord return it to IDLE.
     */
    int m_nCurrentState;
    /**
     * Scrolls the keyboard so the key in m_nChangePos becomes visible; ids outside 0 to 88 are
     * ignored, so the end marker with id -1 never moves the view.
     */
    Runnable changePianoPos = new Runnable() {
        public void run() {
            // (wyœweitla piano dla konkretnego klawisza)
            if (m_nChangePos < 0 || m_nChangePos > 88)
                return;

            // Black-key ids become an approximate white-key position: an id 8 above the white-key
            // count becomes 8 * 1.44 = 11.52, which the compound assignment truncates to 11.
            if (m_nChangePos > 51) {
                m_nChangePos -= PIANOWHITEKEYSCOUNT;
                m_nChangePos *= 1.44;
            }

            LockedScrollView klawisze = (LockedScrollView) m_Layout.findViewById(R.id.piano_scroll); //pobiera scrollView
            //wysz, ile klawiszy widaæ obecnie
            int nPos = klawisze.getScrollX() / m_nWhiteKeyWidth;
            // nPos is the white key at the left edge; the view moves only when the target is at or
            // before it, or at or past the last visible key, and never while the full-keyboard
            // option is on.
            if ((m_nChangePos <= nPos || m_nChangePos >= nPos + m_nVisibleKeysCount - 1) && !Options.bShowFullKeyboard) {
                // Scrolls by the difference to a position that puts the key's left edge at
                // mid-screen: with 100 px keys, key 30, a 1000 px wide screen and scrollX 500, it
                // scrolls by 2000 to 2500, and key 30 then starts at 3000 - 2500 = 500.
                klawisze.scrollBy(m_nChangePos * m_nWhiteKeyWidth - m_nDeviceWidth / 2 - klawisze.getScrollX(), 0);

                SetMiniPiano(); //po przesuniêciu klawiszy zmienia polo¿enie og¹da
            }

        }
    };
    /**
     * Handles one item of m_vectRecords per run: it reposts itself for the next item's time minus
     * the time elapsed since tStart, schedules that item's release at its duration, queues a
     * scroll towards it, then lights the current item's key on a rotating playback slot.
     */
    Runnable startPlaying = new Runnable() {

        // metoda przypisywana Runnable
        // (do powtarzania w interwalach czasowych. to zapewnia prawid³owy podgl¹d grania piosenek.)
        public void run() {
            boolean bSetNextTime = false;

            if (m_nCurrentState != PLAYING) // jesli stan nie jest grajacy, to zakoncz.
                return;

            m_lCurrentPlayTime = m_vectRecords.elementAt(m_nCurrentPlayPos).time; // na jakiej pozycji w czasie (czy przejœcia miêdzy nutami) teraz jesteœmy
            m_nCurrentPlayPos++; // zmienna okreœla pozycjê w kolekcji zapamiêtanych klawiszy.

            if (m_nCurrentPlayPos < m_vectRecords.size()) //czy s¹ jeszcze klawisze do przeczytania ?(czy dosz³em do koñca zaspisu)
            {
                bSetNextTime = true;
                long tElapsedTimeNano = System.nanoTime() - tStart;
                long tElapsedTimeMilli = tElapsedTimeNano / 1000000;
                final int nCurrentPlayPosRec = m_nCurrentPlayPos;

                // zacznij odgrywaæ nastêpne dŸwiêki
                new Handler().postDelayed(startPlaying, m_vectRecords.elementAt(m_nCurrentPlayPos).time - tElapsedTimeMilli);
                // zakoñcz odgrywanie obecnych dŸwiêków

                //musi byæ final, bo klasa anoniminowa
                new Handler().postDelayed(() -> stopSound(m_vectRecords.elementAt(nCurrentPlayPosRec).id), m_vectRecords.elementAt(nCurrentPlayPosRec).duration - tElapsedTimeMilli);

                int nDiff = (int) (m_vectRecords.elementAt(m_nCurrentPlayPos).time - m_lCurrentPlayTime);

                // The gap to the next item only sets the delay before scrolling: over 1000 ms
                // waits 100 ms, over 100 ms waits 40, over 40 waits 20, otherwise 1; a 250 ms gap
                // gives 40.
                if (nDiff > 1000)
                    nDiff = 100;
                else if (nDiff > 100)
                    nDiff = 40;
                else if (nDiff > 40)
                    nDiff = 20;
                else
                    nDiff = 1;

                m_nChangePos = m_vectRecords.elementAt(m_nCurrentPlayPos).id;
                new Handler().postDelayed(changePianoPos, nDiff);
            }

            // zagraæ obecnie odtwarzane nuty
            int nKey = m_vectRecords.elementAt(m_nCurrentPlayPos - 1).id; // klawisz
            // The range check leaves out the end marker, whose id is -1.
            if (nKey > -1 && nKey < 88) {

                nPlayerKey++;
                // Playback slots rotate through 5 to 9; on reaching 10 the slot wraps to 5 and all
                // lit keys are cleared first.
                if (nPlayerKey == 10) {
                    nPlayerKey = 5;
                    UnclickAll();
                }

                SetClick(nKey, nPlayerKey, true); //klikanie przez playera
                new Handler().postDelayed(() -> SetClick(-1, nPlayerKey, false), PLAYER_KEYSFADINGTIME);
            }

            if (!bSetNextTime)
                stopPlay();

        }
    };

    @Override
    public String getAdmobAppID() {
        return "ca-app-pub-0000000000000000~0000000000";
    }

    @Override
    public RelativeLayout getBannerRelativeLayout() {
        // Container the base activity puts the banner in.
        return findViewById(R.id.adsLayout);
    }

    @Override
    public String getBannerId() {
        return "ca-app-pub-0000000000000000/0000000000";
    }

    @Override
    public String getFullScreenId() {
        return "ca-app-pub-0000000000000000/0000000000";
    }

    @Override
    public int getContentViewID() {
        return R.layout.piano;
    }

    @Override
    public boolean isMultiFullScreenApp() {
        return true;
    }

    // ----------------------------------------------------------------------------------------
    // onCreate, onResume, onConfigurationChanged
    // ----------------------------------------------------------------------------------------

    /**
     * Tworzy okno z klawiaturà
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the views in a fixed order: InitBackground fills m_Layout, m_DeskItems and
        // m_Octaves, InitPianoButtons reads m_Octaves to fill the key arrays, and
        // InitConfiguration sizes and scales those keys.
        super.onCreate(savedInstanceState);

        m_Context = this;

        // Options statics such as the subtitles flag and the visible-key count must be loaded
        // before InitConfiguration reads them.
        Options.loadPreferences(this);
        preferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        m_nTick = 0;

        InitBackground(); //metoda inicjalizuj¹ca ogólny background
        InitPianoButtons();  //metoda inicjalizuj¹ca wszystkie przyciski
        InitConfiguration();

        // Starts from IDLE with the timer hidden and every key released.
        stopPlay();

        Options.bConfigurationChanged = false;
        // Key rectangles are dropped because the keys are not laid out yet; the first touch
        // measures them again.
        m_KeysArea = null;

        // LoadTrack raises this flag when a track has been chosen; setTrack clears it and starts
        // playback.
        if (LoadTrack.bFileLoading)
            setTrack(); // wczytaj utwór

    }

    /**
     * Runs from onResume, so the list width, adapter and listeners are set again after every
     * resume and configuration change.
     */
    private void initDrawerMenu() {
        String[] drawerMenuItems = getResources().getStringArray(R.array.leftMenuItemsArray);

        drawerMenuList = (ListView) findViewById(R.id.left_drawer);
        drawerMenuLayout = findViewById(R.id.drawer_layout);

        // Set drawer width
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The drawer list is half the screen width, for example 540 px on a 1080 px wide display.
        int drawerWidth = screenWidth / 2;
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) drawerMenuList.getLayoutParams();
        layoutParams.width = drawerWidth;
        drawerMenuList.setLayoutParams(layoutParams);

        // Set behavior of Navigation drawer
        drawerMenuLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            // While sliding, the drawer is brought to the front and the layout is redone and
            // redrawn so it stays above the keyboard views.
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Respond when the drawer's position changes
                drawerMenuLayout.bringChildToFront(drawerView);
                drawerMenuLayout.requestLayout();
                drawerMenuLayout.invalidate();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Called when a drawer has settled in a completely open state
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Called when a drawer has settled in a completely closed state
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Called when the drawer motion state changes. The new state will be one of STATE_IDLE, STATE_DRAGGING or STATE_SETTLING.
            }
        });
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.drawer_list_item, drawerMenuItems);
        drawerMenuList.setAdapter(adapter);
        drawerMenuList.setOnItemClickListener(drawerMenuClickListener);
        ImageView settingsButton = findViewById(R.id.piano_settings);
        // The settings icon toggles the drawer, as the Menu key does in onKeyDown.
        settingsButton.setOnClickListener(v -> showHideDrawerMenu());

    }

    private void showHideDrawerMenu() {
        if (isDrawerMenuOpen()) {
            closeDrawerMenu();
        } else {
            openDrawerMenu();
        }
    }

    private void openDrawerMenu() {
        Log.d("test4", "lista");
        drawerMenuLayout.openDrawer(drawerMenuList);
    }

    private boolean isDrawerMenuOpen() {
        return drawerMenuLayout.isDrawerOpen(drawerMenuList);
    }

    /**
     * Click handler for views with a string tag: RateUsYes opens the store page for this package,
     * and RateUsNo does nothing.
     */
    public void buttonClick(View view) {
        String tag = (String) view.getTag();
        switch (tag) {
            case "RateUsYes":
                Utils.openMarketLink(this, getPackageName());
                break;
            case "RateUsNo":
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Plays key 51 (C8 in the note table) on the muted path; a NullPointerException from
            // it, as when snd is not set, is swallowed so the rest of onResume still runs.
            playMutedSound(51);
        } catch (NullPointerException e) {
        }

        // Any running playback ends on resume and the state returns to IDLE.
        stopPlay();
        // Visible keys and captions changed in Options are applied here, before the flag is
        // cleared.
        if (Options.bConfigurationChanged) {
            SetKeySubtitles(Options.bOptionsSubtitles);
            SetScaledBitmaps(Options.nOptionsKeysCount);
            SetNewPianoSize();
        }
        Options.bConfigurationChanged = false;
        // Keys may have moved on screen while the activity was away, so their rectangles are
        // measured again on the next touch.
        m_KeysArea = null;

        if (LoadTrack.bFileLoading)
            setTrack(); // wczytaj utwór

        // InitScreen sizes the panel from the current display metrics, so it runs on each resume
        // and, through onConfigurationChanged, after rotation.
        InitScreen();
        initDrawerMenu();
    }

    private void InitScreen() {
        // The banner area's height is the smart-banner height for this screen plus 2 px.
        bannerHeightPixels = AdSize.SMART_BANNER.getHeightInPixels(this) + 2;
        RelativeLayout startLayout = m_Layout.findViewById(R.id.adsLayout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeightPixels);
        startLayout.setGravity(Gravity.TOP);
        startLayout.setLayoutParams(params);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        klawisze = findViewById(R.id.piano_scroll);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) klawisze.getLayoutParams();
        // The keyboard takes half the screen height; the screenHeight / 2 offset in onTouchEvent
        // gives screen y only while this view starts halfway down the screen.
        lp.height = (screenHeight / 2);
        klawisze.setLayoutParams(lp);

        // Every touch on the key strip goes to onTouchEvent and is consumed, so the scroll view
        // never handles it itself.
        klawisze.setOnTouchListener((v, event) -> {
            Log.d("TEST_PLAY_GAMES", "onTouch: ");
            onTouchEvent(event);
            return true;

        });

        //Panel bottom
        int[] IDsBottom = {R.id.piano_settings, R.id.piano_play, R.id.piano_record,
                R.id.piano_save, R.id.piano_load};

        // Panel buttons are squares one sixth of the screen height, for example 120 by 120 px on a
        // 720 px tall screen.
        float bottomBoxWidth = screenHeight / (float) (5 + 1);
        for (int ID : IDsBottom) {
            ImageView bt = findViewById(ID);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) bt.getLayoutParams();
            params1.width = (int) bottomBoxWidth;
            params1.height = (int) (screenHeight / (float) (5 + 1));
            bt.setLayoutParams(params1);
        }
        //Panel Piano
        float bottomBoxWidth2 = screenHeight * 0.6466165f / (5 + 1);
        // Arrow buttons keep the panel height but are narrower: at 720 px, 720 * 0.6466165 / 6
        // gives 77 px wide by 120 px tall.
        int[] IDsBottom2 = {R.id.piano_minipiano_left1, R.id.piano_minipiano_left8,
                R.id.piano_minipiano_right1, R.id.piano_minipiano_right8};
        for (int ID : IDsBottom2) {
            ImageView bt = findViewById(ID);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) bt.getLayoutParams();
            params1.width = (int) bottomBoxWidth2;
            params1.height = screenHeight / (5 + 1);
            bt.setLayoutParams(params1);
        }
        //Banner
        ImageView banner = findViewById(R.id.piano_banner);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        // The banner is one fifth of the screen height tall and 2.1321838 times that wide: 144 by
        // 307 px at a 720 px height.
        params2.width = (int) (screenHeight * 2.1321838f / 5);
        params2.height = screenHeight / 5;
        banner.setLayoutParams(params2);

        // Mini piano background
        ImageView mini = findViewById(R.id.piano_minipiano);
        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) mini.getLayoutParams();
        // The mini keyboard takes 45% of the screen width and one sixth of its height.
        params3.width = (int) (screenWidth * 0.45f);
        params3.height = screenHeight / (5 + 1);
        mini.setLayoutParams(params3);

        //Cienie
        int[] shadows = {R.id.piano_minipiano_shadow_left, R.id.piano_minipiano_shadow_right};
        for (int ID : shadows) {
            ImageView minishadow = findViewById(ID);
            RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) minishadow.getLayoutParams();
            params4.height = (int) (screenHeight / (float) (5 + 1));
            minishadow.setLayoutParams(params4);
        }
        SetMiniPiano();


        // Posted so it runs after layout, when the strip has content to scroll: it resets to 0,
        // then moves 23 white keys right, so key 23 (C4 in the note table) sits at the left edge.
        m_svScroll.post(() -> {

            m_svScroll.scrollBy(-m_svScroll.getScrollX(), 0);
            m_svScroll.scrollBy(m_nWhiteKeyWidth * 23, 0);
            SetMiniPiano();

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {

        // Playback callbacks are cancelled before the activity pauses, so none fire while it is
        // hidden.
        if (m_nCurrentState == PLAYING) { // odtwarzanie
            stopPlay();
        }

        super.onPause();
    }

    /**
     * Shows the about layout in a focusable popup as wide as the screen, centred over the main
     * layout; its OK button dismisses it.
     */
    private void ShowAbout() {
        // Inflate the about layout
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.about, null);

        // Creating the PopupWindow
        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new BitmapDrawable());


        // Getting a reference to Close button, and close the popup when clicked.
        Button close = (Button) layout.findViewById(R.id.buttonOK);
        close.setOnClickListener(v -> popup.dismiss());


        popup.setFocusable(true);
        View anchor = findViewById(R.id.main_relative_layout);
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);

    }


    // -----------------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------------
    //              METODY INICJALIZUJĄCE ELEMENTY PIANINKA
    // ----------------------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------

    /**
     * Pobiera layout i podstawia komponenty
     * (dziêki czemu mo¿na b¹dŸ potem zmieniaæ ich wartoœci)
     */
    private void InitBackground() {
        //Przypisanie komponentów z obiektów layout.

        int[] IDs = {R.id.piano_banner, R.id.piano_play, R.id.piano_record, R.id.piano_save, R.id.piano_load,
                R.id.piano_minipiano_left1, R.id.piano_minipiano_left8, R.id.piano_minipiano_right1, R.id.piano_minipiano_right8,
                R.id.piano_minipiano};

        // Drawables matched to IDs entry for entry; each panel view stores its drawable id under
        // tag_id and onTouch dispatches on that tag, so the tag must change whenever the image
        // does. The record button starts with the rec_on tag.
        int[] ImageIDs = {R.drawable.piano_banner, R.drawable.play, R.drawable.rec_on, R.drawable.save, R.drawable.folder,
                R.drawable.arrow_left, R.drawable.rewind_left, R.drawable.arrow_right, R.drawable.rewind_right,
                R.drawable.piano_minipiano};

        int[] layoutIDs = {R.layout.piano_octave0, R.layout.piano_octave1, R.layout.piano_octave2, R.layout.piano_octave3,
                R.layout.piano_octave4, R.layout.piano_octave5, R.layout.piano_octave6, R.layout.piano_octave7, R.layout.piano_octave8};

        // Panel and keyboard views are looked up inside the main linear layout of the drawer
        // layout.
        m_Layout = findViewById(R.id.drawer_layout)
                .findViewById(R.id.mainLinearLayout);
        m_DeskItems = new View[IDs.length];

        int i = 0;
        for (int ID : IDs) {
            m_DeskItems[i] = m_Layout.findViewById(ID);
            // All ten views, the mini keyboard included, send their touches to onTouch.
            m_DeskItems[i].setOnTouchListener(this); //ustawienie onTouch - GUZIKI DOLNEGO MENU!
            m_DeskItems[i].setTag(R.string.tag_id, ImageIDs[i]);
            ++i;
        }

        TextView tv = (TextView) m_Layout.findViewById(R.id.piano_trackname);
        if (tv != null)
            tv.setText(m_sTrackName);

        // The timer and the recording indicator stay hidden until recording or playback starts.
        Chronometer cr = (Chronometer) m_Layout.findViewById(R.id.piano_timer);
        if (cr != null)
            cr.setVisibility(View.INVISIBLE);

        View recorder = m_Layout.findViewById(R.id.piano_recorder);
        if (recorder != null)
            recorder.setVisibility(View.INVISIBLE);

        m_svScroll = (LockedScrollView) m_Layout.findViewById(R.id.piano_scroll);
        // The strip moves only from code through scrollBy: the arrows, the mini keyboard,
        // changePianoPos and full-keyboard switching.
        m_svScroll.setScrollingEnabled(false);
        // A new LinearLayout lays out its children horizontally by default, so the nine octaves
        // form one row.
        LinearLayout ll = new LinearLayout(this);
        ll.setGravity(Gravity.TOP);
        m_Octaves = new RelativeLayout[layoutIDs.length];

        i = 0;
        for (int layoutID : layoutIDs) {
            m_Octaves[i] = (RelativeLayout) getLayoutInflater().inflate(layoutID,
                    null);
            ll.addView(m_Octaves[i]);
            ++i;
        }

        //Dodanie wszystkich oktaw
        m_svScroll.addView(ll);
    }

    /**
     * Przypisuje guzikom wartoœci (dŸwiêki)
     */
    private void InitPianoButtons() {
        // -----GUZIKI-----
        final String[] sNotes = {"A0", "H0", //0
                "C1", "D1", "E1", "F1", "G1", "A1", "H1", //2
                "C2", "D2", "E2", "F2", "G2", "A2", "H2", //9
                "C3", "D3", "E3", "F3", "G3", "A3", "H3", //16
                "C4", "D4", "E4", "F4", "G4", "A4", "H4", //23
                "C5", "D5", "E5", "F5", "G5", "A5", "H5", //30
                "C6", "D6", "E6", "F6", "G6", "A6", "H6", //37
                "C7", "D7", "E7", "F7", "G7", "A7", "H7", //44
                "C8"}; //51

        // m_Buttons is filled in key order, each key with white_button_off under tag_id and its
        // own index under tag_sound, and each caption gets the sNotes entry at the same index.
        m_Buttons = new ImageView[PIANOWHITEKEYSCOUNT];
        m_SmallButtons = new ImageView[PIANOBLACKKEYSCOUNT];

        // A missing view throws NullPointerException here; the trace is printed and any keys after
        // it stay unassigned.
        try {
            // -----KOLEJNE OKTAWY-----

            // G£ÓWNE (52)

            int btCounter = 0;

            //ID guzikow
            int[] btIDs = {R.id.piano_buttonA, R.id.piano_buttonH};
            int[] subIDs = {R.id.piano_buttonA_text, R.id.piano_buttonH_text};

            // Octave 0 supplies keys 0 and 1.
            for (int ID : btIDs) {
                m_Buttons[btCounter] = (ImageView) m_Octaves[0].findViewById(ID);
                m_Buttons[btCounter].setTag(R.string.tag_id,
                        R.drawable.white_button_off);
                m_Buttons[btCounter].setTag(R.string.tag_sound, btCounter);
                // oblicza id dŸwieku przypisanego do guzika
                TextView tv = (TextView) m_Octaves[0].findViewById(subIDs[btCounter]);
                tv.setText(sNotes[btCounter]);
                ++btCounter;
            }

            // BOCZNE (36)
            m_SmallButtons[0] = (ImageView) m_Octaves[0].findViewById(R.id.piano_buttonAx);
            // Octave 0's only black key takes black index 0, and its sound id is the white-key
            // count.
            m_SmallButtons[0].setTag(R.string.tag_id, R.drawable.black_button);
            m_SmallButtons[0].setTag(R.string.tag_sound, PIANOWHITEKEYSCOUNT);
            // natomiast guziki boczne zaczynaj¹ od id: 52

            // Id czarnych guzików w oktawie
            int[] smallIDs = {R.id.piano_buttonCx, R.id.piano_buttonDx,
                    R.id.piano_buttonFx, R.id.piano_buttonGx, R.id.piano_buttonAx};

            // Id bia³ych guzików („C”, ”D”, „E”, „F”, „G”, „A”, „H”)
            int[] btIDs2 = {R.id.piano_buttonC, R.id.piano_buttonD, R.id.piano_buttonE,
                    R.id.piano_buttonF, R.id.piano_buttonG, R.id.piano_buttonA,
                    R.id.piano_buttonH};

            //ID napisów wyœwietlanych z DŸwiêkiem
            int[] subIDs3 = {R.id.piano_buttonC_text, R.id.piano_buttonD_text, R.id.piano_buttonE_text,
                    R.id.piano_buttonF_text, R.id.piano_buttonG_text, R.id.piano_buttonA_text,
                    R.id.piano_buttonH_text};

            // k runs alongside j, so octave j starts its white keys at index 2 + (j - 1) * 7.
            int k = 1;
            for (int j = 1; j < 8; ++j) {

                btCounter = 0;
                for (int ID : btIDs2) {
                    // oktawy 1-7 zaczynaj¹ siê od indeksu 2 (po A0 i H0)
                    m_Buttons[btCounter + 2 + (k - 1) * 7] = (ImageView) m_Octaves[j].findViewById(ID);
                    // For example octave 3, G at position 4: 4 + 2 + 2 * 7 = 20, and sNotes[20] is
                    // G3.
                    m_Buttons[btCounter + 2 + (k - 1) * 7].setTag(R.string.tag_id, R.drawable.white_button_off);
                    m_Buttons[btCounter + 2 + (k - 1) * 7].setTag(R.string.tag_sound, btCounter + 2 + (k - 1) * 7);

                    TextView tv = (TextView) m_Octaves[j]
                            .findViewById(subIDs3[btCounter]);
                    tv.setText(sNotes[btCounter + 2 + (k - 1) * 7]);

                    ++btCounter;
                }

                btCounter = 1;
                // Octave j's black keys take black indices 5j - 4 to 5j in the order Cx, Dx, Fx,
                // Gx, Ax; for octave 2, Cx is index 6 and its sound id is the white-key count plus
                // 6.
                for (int ID : smallIDs) {
                    m_SmallButtons[btCounter + (j - 1) * 5] = (ImageView) m_Octaves[j].findViewById(ID);
                    m_SmallButtons[btCounter + (j - 1) * 5].setTag(R.string.tag_id, R.drawable.black_button);
                    m_SmallButtons[btCounter + (j - 1) * 5].setTag(R.string.tag_sound, btCounter + PIANOWHITEKEYSCOUNT + (j - 1) * 5);
                    ++btCounter;
                }

                ++k;
            }

            // Octave 8 adds only C8, as key 2 + 7 * 7 = 51.
            k = 8; // ostatnia oktawa
            btCounter = 0;// dla ostatniej oktawy mamy tylko 1 klawisz
            m_Buttons[btCounter + 2 + (k - 1) * 7] = (ImageView) m_Octaves[k]
                    .findViewById(R.id.piano_buttonC);
            m_Buttons[btCounter + 2 + (k - 1) * 7].setTag(R.string.tag_id,
                    R.drawable.white_button_off);
            m_Buttons[btCounter + 2 + (k - 1) * 7].setTag(R.string.tag_sound,
                    btCounter + 2 + (k - 1) * 7);

            TextView tv = (TextView) m_Octaves[k]
                    .findViewById(R.id.piano_buttonC_text);
            tv.setText(sNotes[btCounter + 2 + (k - 1) * 7]);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }


    /**
     * Order matters: GetBitmapsSize runs before SetScaledBitmaps, which uses its ratios and
     * decoded bitmaps, and SetScaledBitmaps runs before SetNewPianoSize, which applies
     * m_scaledButtons.
     */
    private void InitConfiguration() {
        SetKeySubtitles(Options.bOptionsSubtitles);
        GetBitmapsSize(); // szerokoœæ i wysokoœæ guzików, skalar
        SetScaledBitmaps(Options.nOptionsKeysCount); // N prawid³owo skalowanych przyciskow
        SetMiniPiano();
        SetNewPianoSize();

        // Same start position as in InitScreen, posted so it runs after layout.
        m_svScroll.post(() -> {

            m_svScroll.scrollBy(-m_svScroll.getScrollX(), 0);
            m_svScroll.scrollBy(m_nWhiteKeyWidth * 23, 0);
            SetMiniPiano();

        });

        // Ten pointer slots, all empty.
        m_nLastClicked = new int[10];
        for (int i = 0; i < m_nLastClicked.length; ++i)
            m_nLastClicked[i] = -1;
        nPlayerKey = 5;
    }

    // ------------------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------------------
    //                        NASŁUCHIWANIE ZDARZEŃ - TOUCH
    // ------------------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------------------

    // ------------------------------------------------------------------------------------------
    // onKeyDown
    // ------------------------------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu toggles the drawer.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                showHideDrawerMenu();
                return true;
            // Back closes an open drawer first. If the pager is already open, the first press
            // closes it. Otherwise the first press opens the rating page and sets shouldBeClosed,
            // and any later press goes to the default handling even while the pager is open,
            // because shouldBeClosed is checked before the pager.
            case KeyEvent.KEYCODE_BACK:
                if (isDrawerMenuOpen()) {
                    closeDrawerMenu();
                    return true;
                }
                if (shouldBeClosed)
                    return super.onKeyDown(keyCode, event);
                if (isViewPagerOpened()) {
                    closeViewPagerFragment();
                    return true;
                }
                openRating();
                shouldBeClosed = true;
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ------------------------------------------------------------------------------------------
    // onTouch
    // ------------------------------------------------------------------------------------------
    @Override
    public boolean onTouch(View v, MotionEvent me) {

        // Only views given a drawable id under tag_id are handled here.
        Object obj = v.getTag(R.string.tag_id);
        if (obj == null)
            return false;

        int nTagId = ((Integer) obj).intValue();

        // A press only swaps images, and the actions run when the finger lifts; the mini keyboard
        // is the exception, scrolling on press and on drag.
        switch (me.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                switch (nTagId) {

                    case R.drawable.piano_banner:
                        setBanner();
                        break;

                    case R.drawable.settings_icon:
                        setItemResource(v, R.drawable.settings_icon);
                        break;

                    case R.drawable.play:
                        setItemResource(v, R.drawable.play);
                        break;

                    // The record button's tag alternates. The first tap finds rec_on, shows
                    // rec_off on release and starts recording. The next tap finds rec_off, shows
                    // rec_on while held and rec_off again on release, which ends the take.
                    case R.drawable.rec_off:
                        setItemResource(v, R.drawable.rec_on);
                        break;

                    case R.drawable.save:
                        setItemResource(v, R.drawable.save);
                        break;

                    case R.drawable.folder:
                        setItemResource(v, R.drawable.folder);
                        break;

                    case R.drawable.arrow_left:
                        setItemResource(v, R.drawable.arrow_left);
                        break;

                    case R.drawable.rewind_left:
                        setItemResource(v, R.drawable.rewind_left);
                        break;

                    case R.drawable.arrow_right:
                        setItemResource(v, R.drawable.arrow_right);
                        break;

                    case R.drawable.rewind_right:
                        setItemResource(v, R.drawable.rewind_right);
                        break;

                    case R.drawable.pause:
                        setItemResource(v, R.drawable.pause);
                        break;

                    case R.drawable.piano_minipiano:
                        onTouchMiniPiano(me);
                        break;
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (nTagId == R.drawable.piano_minipiano)
                    onTouchMiniPiano(me);
                return true;

            // Release runs the action tied to the view's current tag; the play button carries the
            // pause tag during playback, and both tags call setPlay, which starts or stops
            // depending on the state.
            case MotionEvent.ACTION_UP:
                switch (nTagId) {

                    case R.drawable.settings_icon:
                        setItemResource(v, R.drawable.settings_icon);
                    case R.drawable.pause:
                        setItemResource(v, R.drawable.pause);
                        setPlay();
                        break;

                    case R.drawable.play:
                        setItemResource(v, R.drawable.play);
                        setPlay();
                        break;

                    case R.drawable.save:
                        setItemResource(v, R.drawable.save);
                        setSave();
                        break;

                    case R.drawable.rec_on:
                        setItemResource(v, R.drawable.rec_off);
                        setRecord();
                        break;

                    case R.drawable.folder:
                        setItemResource(v, R.drawable.folder);
                        setLoad();
                        break;

                    // Arrows move by one white key and rewind buttons by eight; SetMiniPiano then
                    // updates the shadows and key rectangles for the new position.
                    case R.drawable.arrow_left:
                        setItemResource(v, R.drawable.arrow_left);
                        m_svScroll.scrollBy(-m_nWhiteKeyWidth, 0);
                        SetMiniPiano();
                        break;

                    case R.drawable.rewind_left:
                        setItemResource(v, R.drawable.rewind_left);
                        m_svScroll.scrollBy(-m_nWhiteKeyWidth * 8, 0);
                        SetMiniPiano();
                        break;

                    case R.drawable.arrow_right:
                        setItemResource(v, R.drawable.arrow_right);
                        m_svScroll.scrollBy(m_nWhiteKeyWidth, 0);
                        SetMiniPiano();
                        break;

                    case R.drawable.rewind_right:
                        setItemResource(v, R.drawable.rewind_right);
                        m_svScroll.scrollBy(m_nWhiteKeyWidth * 8, 0);
                        SetMiniPiano();
                        break;

                }
                return true;
        }

        // Cancel and other actions are not consumed.
        return false;
    }

    /**
     * Centres the keyboard on the point touched on the mini keyboard image.
     */
    private void onTouchMiniPiano(MotionEvent event) {
        ImageView miniPiano = (ImageView) m_Layout
                .findViewById(R.id.piano_minipiano);
        LockedScrollView piano = (LockedScrollView) m_Layout
                .findViewById(R.id.piano_scroll);
        RelativeLayout.LayoutParams params = (
                RelativeLayout.LayoutParams) miniPiano.getLayoutParams();

        int bitmapWidth, pointerX;
        bitmapWidth = ((BitmapDrawable) miniPiano.getDrawable()).getBitmap()
                .getWidth();

        pointerX = (int)(event.getX(event.getActionIndex())) - params.leftMargin;

        // Ratio of full keyboard width to image width: a 5200 px keyboard over a 520 px image
        // gives 10, so a touch at x 100 aims at 1000; minus half of a 1000 px screen, that is
        // scroll position 500, which puts pixel 1000 at mid-screen.
        double nScalar = (PIANOWHITEKEYSCOUNT * m_nWhiteKeyWidth) * 1.0 / bitmapWidth;
        piano.scrollBy((int)(pointerX * nScalar) - m_nDeviceWidth/2 - piano.getScrollX(), 0);

        SetMiniPiano();
    }


    // -----------------------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------
    //                  DOTYK NA KLAWISZU
    // -----------------------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The masked action tells first-pointer events from extra-pointer events.
        final int nAction = event.getActionMasked(); //getActionMasked pozwala zlapac multitouch
        int nButton = -1, nResult;
        int nPtrIndex = event.getActionIndex();

        // zmienna nButton to numer guzika: i 0-51 (naturalne, podrêczne jak na pianinie), 52 - 87 (pó³tony).

        int nX = (int) event.getRawX();
        // Raw coordinates of the first pointer, used for ACTION_MOVE.
        int nY = (int) event.getRawY();

        final int posX = (int) event.getX(nPtrIndex);
        // Event coordinates are relative to the key strip, so half the screen height is added to
        // reach screen y for the acting pointer.
        final int posY = (int) event.getY(nPtrIndex) + screenHeight / 2;

        // Rectangles are measured on the first touch after they were dropped.
        if (m_KeysArea == null)
            CalculateTouchArea();


        Log.d(TAG, "onTouchEvent: " + LookForHit(posX, posY));

        switch (nAction) {
            // The first finger down presses its key on slot 0.
            case MotionEvent.ACTION_DOWN:
                nButton = LookForHit(posX, posY);
                if (nButton > -1)
                    onTouchButtonsDown(nButton, 0, event);
                break;

            case MotionEvent.ACTION_MOVE:

                // The first pointer may slide onto another key on slot 0; each extra pointer p,
                // with indices 1 to count - 1, is checked the same way on slot p.
                nButton = LookForHit(nX, nY);
                if (nButton > -1) {
                    onTouchButtonsMove(nButton, 0, event);
                    int nPointersNum = event.getPointerCount();
                    if (nPointersNum > 1) {
                        for (int i = 2; i < nPointersNum + 1; ++i) {
                            nResult = LookForHit((int) event.getX(i - 1), (int) event.getY(i - 1) + screenHeight / 2);
                            if (nResult > -1)
                                onTouchButtonsMove(nResult, i - 1, event);
                        }
                    }
                } else {
                    // With the first pointer off every key, its slot is released, and so is the
                    // slot of each extra pointer that is also off the keys.
                    SetClick(-1, 0, false);
                    int nPointersNum = event.getPointerCount();
                    if (nPointersNum > 1) {
                        for (int i = 2; i < nPointersNum + 1; ++i) {
                            nResult = LookForHit((int) event.getX(i - 1), (int) event.getY(i - 1) + screenHeight / 2);
                            if (nResult == -1)
                                SetClick(-1, i - 1, false);
                        }
                    }
                }
                break;
            // The last finger up releases slot 0 and then clears every key.
            case MotionEvent.ACTION_UP:
                nButton = LookForHit(posX, posY);
                if (nButton > -1)
                    onTouchButtonsUp(nButton, event);
                break;

            // An extra finger uses its pointer index as its slot, so the index must stay below 10.
            case MotionEvent.ACTION_POINTER_DOWN:
                nButton = LookForHit(posX, posY);
                if (nButton > -1)
                    onTouchButtonsDown(nButton, nPtrIndex, event);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                nButton = LookForHit(posX, posY);
                if (nButton > -1)
                    onTouchButtonsUp(nButton, nPtrIndex, event);
                break;

            // Other actions fall back to the activity default.
            default:
                return super.onTouchEvent(event);
        }

        return true;
    }

    /**
     * Presses only a key shown as off, so a key that is already down is not started again.
     */
    private void onTouchButtonsDown(int nButton, int nPointer,
                                    MotionEvent event) {
        if (nButton < PIANOWHITEKEYSCOUNT) {
            int nTagID = ((Integer) m_Buttons[nButton].getTag(R.string.tag_id))
                    .intValue();
            if (nTagID != R.drawable.white_button_off)
                return;
        } else {
            int nTagID = ((Integer) m_SmallButtons[nButton - PIANOWHITEKEYSCOUNT]
                    .getTag(R.string.tag_id)).intValue();
            if (nTagID != R.drawable.black_button)
                return;
        }
        SetClick(nButton, nPointer, true);
    }

    /**
     * Used for the last finger: after slot 0 is released, every lit key is cleared as well.
     */
    private void onTouchButtonsUp(int nButton, MotionEvent event) {
        onTouchButtonsUp(nButton, 0, event);
        UnclickAll();
    }

    private void onTouchButtonsUp(int nButton, int nPointer, MotionEvent event) {
        int nTagID;

        // An empty slot means this pointer holds nothing to release.
        if (m_nLastClicked[nPointer] == -1)
            return;

        // Releases only a key shown as on, so a key already cleared is not stopped twice.
        if (nButton < PIANOWHITEKEYSCOUNT) {
            nTagID = ((Integer) m_Buttons[nButton].getTag(R.string.tag_id)).intValue();
            if (nTagID != R.drawable.white_button) return;
            SetClick(nButton, nPointer, false);
        } else {
            nTagID = ((Integer) m_SmallButtons[nButton - PIANOWHITEKEYSCOUNT]
                    .getTag(R.string.tag_id)).intValue();
            if (nTagID != R.drawable.black_button_on) return;
            SetClick(nButton, nPointer, false);
        }
    }

    /**
     * Entering a key that is off moves the slot over to it; staying on the key already held does
     * nothing, because that key shows as on.
     */
    private void onTouchButtonsMove(int nButton, int nPointer,
                                    MotionEvent event) {
        if (nButton < PIANOWHITEKEYSCOUNT) {
            int nTagID = ((Integer) m_Buttons[nButton].getTag(R.string.tag_id))
                    .intValue();
            if (nTagID != R.drawable.white_button_off)
                return;
        } else {
            int nTagID = ((Integer) m_SmallButtons[nButton - PIANOWHITEKEYSCOUNT]
                    .getTag(R.string.tag_id)).intValue();
            if (nTagID != R.drawable.black_button)
                return;
        }

        // The old key is released before the new one is pressed, since a release with -1 looks up
        // the slot's current key.
        SetClick(-1, nPointer, false);
        SetClick(nButton, nPointer, true);
    }

    // -----------------------------------------------------------------------------------------
    // Uruchamianie dŸwiêku
    // -----------------------------------------------------------------------------------------
    private void playSound(int nID) {
        // While recording, a press adds an item with its start offset and no release yet; a press
        // 1200 ms after recording began stores time 1200.
        if (m_nCurrentState == RECORDING) { // jesli nagrywasz,
            RecordItem item = new RecordItem(nID, SystemClock.elapsedRealtime() - m_lRecStartTime);
            m_vectRecords.add(item);
        }

        // Any exception from the shared player sends the user to SplashActivity and closes this
        // screen.
        try{
            if (!snd.playSound(this, nID))
                Log.d("soundPlay error", "sound  not played");
        }catch (Exception e){
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }

    }

    /**
     * Called on touch release and on playback release; while recording it completes the matching
     * item before the sound stops.
     */
    final void stopSound(int buttonId) {

        if (m_nCurrentState == RECORDING) { //jesli nagrywasz

            // Finds the held item for this key.
            RecordItem item = getVectRecordsById(buttonId);
            if (item != null) {
                // The third value is the release offset from the start of recording, not a length:
                // pressed at 1200 ms and released at 1500 ms gives time 1200 and duration 1500,
                // and setPlay posts the release at that offset.
                RecordItem ready_item = new RecordItem(buttonId, item.time, SystemClock.elapsedRealtime() - m_lRecStartTime);
                // The completed item moves to the end of the vector. Playback schedules each item
                // by its own times, so this order does not matter, and the end marker still comes
                // last because stopRecord adds it after this happens.
                m_vectRecords.remove(item);
                m_vectRecords.add(ready_item);
            }

        }
        snd.stopPlay(buttonId);
    }

    /**
     * Returns the earliest item for this key whose duration is still 0, meaning its key is still
     * held, or null when there is none.
     */
    private RecordItem getVectRecordsById(int nID) {

        for (RecordItem record : m_vectRecords) {
            if (nID == record.id && record.duration == 0)
                return record;
        }

        return null;
    }

    // odtwarza wyciszony dŸwiêk
    private void playMutedSound(int nID) {

        // Recorded the same way as in playSound; only a false result is logged, and exceptions
        // reach the caller.
        if (m_nCurrentState == RECORDING) { // jesli nagrywasz,
            RecordItem item = new RecordItem(nID, SystemClock.elapsedRealtime() - m_lRecStartTime);
            m_vectRecords.add(item);
        }

        if (!snd.playMutedSound(nID))
            Log.d("soundPlay error", "sound  not played");

    }
    // -----------------------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------
    //                    ZDARZENIA ( PRZESZUKIWANIE MENU )
    // -----------------------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------
    private void setBanner() {
        // Opens banner_url with ACTION_VIEW; if no app can handle it, a short message is shown
        // instead.
        String url = getString(R.string.banner_url);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        try {
            startActivity(i);
        } catch (ActivityNotFoundException exc) {
            Toast.makeText(getBaseContext(),
                    getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT).show();
        }
    }

    // START
    private void setPlay() {
        // Plays the whole track by posting every note up front rather than stepping through the
        // items.
        tStart = 0;

        switch (m_nCurrentState) {
            case IDLE: // bezczynny
                // With no track loaded, pressing play opens LoadTrack instead.
                if (m_vectRecords == null) {
                    startActivity(new Intent(this, LoadTrack.class));
                    break;
                }
                // stopPlay clears the timer and keys and leaves IDLE, so PLAYING is set only after
                // it.
                if (m_nCurrentPlayPos == 0) { // Je¿eli jest w trybie STOP, to
                    // rozpocznij odtwarzanie
                    stopPlay();
                    m_nCurrentState = PLAYING; // odtwarzanie

                    // With the full-keyboard option on, all white keys are squeezed onto the
                    // screen for playback.
                    TurnFullKeyboard(true); // tworzony jest full keyboard

                    ((ImageView) m_DeskItems[1]).setImageResource(R.drawable.pause);
                    // The play button becomes pause, image and tag together, so the next tap
                    // reaches the pause case in onTouch.
                    m_DeskItems[1].setTag(R.string.tag_id, R.drawable.pause);

                    Chronometer cr = (Chronometer) m_Layout.findViewById(R.id.piano_timer);//znajduje dodawany wczeœniej do layout'a timer
                    if (cr != null) {
                        cr.setBase(SystemClock.elapsedRealtime()); //pobiera czas systemowy (stoper)
                        cr.setTextColor(0xff888888);
                        cr.setVisibility(View.VISIBLE);
                        cr.start();
                    }

                    tStart = System.nanoTime();

                    // Each item gets a press at its time and a release at its duration offset,
                    // both on m_PlayHandler; all playback keys share slot nPlayerKey, so each
                    // release names its key explicitly.
                    for (RecordItem item : m_vectRecords) {
                        m_PlayHandler.postDelayed(() -> {
                            if (m_nCurrentState == PLAYING) {
                                // When 10 or more items are flagged as playing, all lit keys are
                                // cleared before the next one is pressed.
                                if (getNumberOfActiveStreams(m_vectRecords) >= 10)
                                    UnclickAll();
                                SetClick(item.id, nPlayerKey, true);
                                item.playing = true;
                            }
                        }, item.time);

                        // postDelayed returns false when the message cannot be queued, and that
                        // case is only logged.
                        if (!m_PlayHandler.postDelayed(() -> {
                            if (item.playing && m_nCurrentState == PLAYING){
                                SetClick(item.id, nPlayerKey, false);
                                item.playing = false;
                            }
                        }, item.duration)){
                            Log.d("Sound not stopped", "Sound not stopped during playback " + item.id);
                        }
                    }

                    // The last item is the end marker, whose duration is the full length of the
                    // take, so playback ends there: the keys fade after PLAYER_KEYSFADINGTIME and
                    // stopPlay resets the state.
                    m_PlayHandler.postDelayed(() -> {
                        new Handler().postDelayed(() -> SetClick(-1, nPlayerKey, false), PLAYER_KEYSFADINGTIME);
                        stopPlay();
                    }, m_vectRecords.lastElement().duration);

                    // m_nCurrentPlayPos is 0 here, so the view scrolls towards the first recorded
                    // key.
                    m_nChangePos = m_vectRecords.elementAt(m_nCurrentPlayPos).id;
                    new Handler().postDelayed(changePianoPos, 1);
                }
                break;
            // Playback is refused during recording.
            case RECORDING: // nagrywanie
                Toast.makeText(this, getString(R.string.msg_cannotduringrecord),
                        Toast.LENGTH_LONG).show();
                break;
            // A second tap, arriving with the pause tag, stops playback.
            case PLAYING: // Je¿eli jest w trybie PLAY to zatrzymaj.
                stopPlay();
                break;
        }
    }

    /**
     * Counts the items flagged as sounding by the playback press callbacks.
     */
    private int getNumberOfActiveStreams(Vector<RecordItem> items) {
        int count = 0;

        for (RecordItem item : items) {
            if (item.playing)
                count++;
        }

        return count;
    }

    // Nagrywanie
    private void setRecord() {

        switch (m_nCurrentState) {
            // From PLAYING it stops and recurses once; that call finds IDLE and starts recording.
            case PLAYING: // obecny stan (czy gral, czy nagrywal), gdy przy grze wiêc:
                stopPlay(); // zatrzymaj grê
                setRecord(); // i ustal nagrywanie,
                break;

            case IDLE: // jesli nie gra ani nie nagrywa:
                // gotowoœæ do nagrywania
                m_nCurrentState = RECORDING;
                // The old name and notes are discarded when a new take starts.
                m_sTrackName = "";

                TextView tv = (TextView) m_Layout.findViewById(R.id.piano_trackname);

                if (tv != null) {
                    tv.setText(m_sTrackName);
                    tv.invalidate();
                }
                // A fresh vector for each take, holding only key items until stopRecord appends
                // the end marker.
                m_vectRecords = new Vector<RecordItem>();
                // Start offset shared by the timer's base and every RecordItem time.
                m_lRecStartTime = SystemClock.elapsedRealtime();

                Chronometer cr = (Chronometer) m_Layout.findViewById(R.id.piano_timer);
                if (cr != null) {
                    cr.setTextColor(Color.RED);
                    cr.setVisibility(View.VISIBLE);
                    cr.setBase(m_lRecStartTime);
                    cr.start();
                }

                // Starts the indicator blink chain.
                new Handler().postDelayed(blinkRecorder, RECORDER_BLINKINGTIME);
                break;

            // A second tap ends the take; stopRecord sets the name shown for the new track.
            case RECORDING: // nagrywanie
                stopRecord();
                if (m_sTrackName.length() > 0)
                    Toast.makeText(this, getString(R.string.tracksaved), Toast.LENGTH_SHORT).show();
                break;
        }

    }

    // Zapis
    private void setSave() {
        // Saving needs notes; from RECORDING or PLAYING it stops first, then recurses once into
        // this IDLE branch.
        switch (m_nCurrentState) {
            case IDLE: // bezczynny
                if (m_vectRecords == null) {
                    Toast.makeText(this, getString(R.string.notrackloaded), Toast.LENGTH_LONG).show();
                    break;
                }
                SaveDialog();
                break;

            case RECORDING: // jak nagrywasz to stopuj i zacznij
                // savowanie
                stopRecord();
                setSave();
                break;

            case PLAYING: // jak grasz, tóżto stopuj i zacznij savowaæ
                stopPlay();
                setSave();
                break;
        }
    }

    // Wgrywanie
    private void setLoad() {
        // From IDLE it opens LoadTrack; otherwise it stops the recording or playback first and
        // recurses once into IDLE.
        switch (m_nCurrentState) {
            case IDLE: // bezczynny
                startActivity(new Intent(this, LoadTrack.class));
                break;

            case RECORDING:
                // jak nagrywasz jak wiê¿ stopuj i za³aduj
                stopRecord();
                setLoad();
                break;

            case PLAYING:
                stopPlay();
                setLoad(); //metoda rekurencyjna, która za tym razem bêdzie w stanie bezczynnym i zostanie wykonany odpowiedni warunek
                break;
        }
    }

    // STOP
    final void stopPlay() {
        // Cancels only callbacks on m_PlayHandler; the 80 ms and fading callbacks posted on other
        // handlers still run.
        m_PlayHandler.removeCallbacksAndMessages(null);
        m_lCurrentPlayTime = 0;
        m_nCurrentPlayPos = 0;

        Chronometer cr = (Chronometer) m_Layout.findViewById(R.id.piano_timer);
        if (cr != null) {
            cr.stop();
            cr.setBase(SystemClock.elapsedRealtime());
            cr.setVisibility(View.INVISIBLE);
        }

        // The play button's image is reset only when leaving PLAYING, so no pause icon stays after
        // playback.
        if (m_nCurrentState == PLAYING)
            setItemResource(m_DeskItems[1], R.drawable.play);

        // Does nothing unless the full keyboard is showing; otherwise it restores the saved key
        // count and scroll position.
        TurnFullKeyboard(false);
        UnclickAll();
        m_nCurrentState = IDLE;
    }

    // metody dla zakoñczenia nagrywania
    private void stopRecord() {

        // The end marker has id -1, and its time and duration are the full length of the
        // recording, so playback ends when the take ends.
        RecordItem endItem = new RecordItem(-1, SystemClock.elapsedRealtime() - m_lRecStartTime);
        endItem.duration = endItem.time;

        m_vectRecords.add(endItem);

        // Track length as mm:ss: 125,400 ms gives 125 s, which is 2 minutes and 5 seconds, so
        // "02:05"; 0 + String.valueOf(5) is string concatenation and yields "05".
        long lDurationSec = endItem.time / 1000;
        long lMinutes = (lDurationSec / 60);
        long lSeconds = (lDurationSec % 60);

        m_sTrackDuration = (lMinutes < 10 ? "0" + (String.valueOf(lMinutes)) : "" + lMinutes)
                + ":" + (lSeconds < 10 ? 0 + String.valueOf(lSeconds)
                : String.valueOf(lSeconds));

        // The shown name is the newtrack string followed by the length in brackets.
        if (m_vectRecords.size() > 0) {
            m_sTrackName = getString(R.string.newtrack) + " ("
                    + m_sTrackDuration + ")";
            TextView tv = (TextView) m_Layout
                    .findViewById(R.id.piano_trackname);

            if (tv != null) {
                tv.setText(m_sTrackName);
                tv.setVisibility(View.VISIBLE);
            }
        }

        Chronometer cr = (Chronometer) m_Layout.findViewById(R.id.piano_timer);
        if (cr != null) {
            cr.setVisibility(View.INVISIBLE);
            cr.stop();
        }

        View recorder = m_Layout.findViewById(R.id.piano_recorder);
        if (recorder != null)
            recorder.setVisibility(View.INVISIBLE);

        // The state returns to IDLE without touching the record button's image.
        m_nCurrentState = IDLE;
        m_lCurrentPlayTime = 0;
        m_nCurrentPlayPos = 0;
    }

    /**
     * Asks for a name, prefilled with GetCurrentTime, then writes the name, length and notes
     * through TracksTools.
     */
    private void SaveDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.save_title));
        alert.setMessage(getString(R.string.save_message));

        // Ustaw pole TextBox do wprowadzenia
        final EditText input = new EditText(this);
        input.setText(GetCurrentTime()); //wpisuje w polu EditText wpisuje GetCurrentTime
        // LengthFilter cuts typed or pasted text to 25 characters.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        alert.setView(input);

        // Button, który uruchomi 'OK' jak klikniesz na niego
        alert.setPositiveButton(getString(R.string.save),
                (dialog, whichButton) -> {
                    // The typed name replaces m_sTrackName; m_sTrackDuration is whatever the last
                    // recording or load set.
                    m_sTrackName = input.getText().toString();//bierze to co wpisaliœmy w input
                    TracksTools tt = new TracksTools(m_Context);//context ze strony g³ównej
                    String message;

                    // The boolean from SaveTrackToFile chooses the success or error message.
                    if (tt.SaveTrackToFile(m_sTrackName, m_sTrackDuration, m_vectRecords))
                        message = getString(R.string.msg_successsave);
                    else
                        message = getString(R.string.msg_errorsave);

                    Toast.makeText(m_Context, message, Toast.LENGTH_SHORT).show();

                    m_sTrackName = "";
                    // Notes are dropped after a save attempt whatever its result, so the next play
                    // tap opens LoadTrack.
                    m_vectRecords = null;

                    TextView tv = (TextView) m_Layout
                            .findViewById(R.id.piano_trackname);

                    if (tv != null) {
                        tv.setText("");
                        tv.invalidate();
                    }

                    // stopPlay resets the panel and the state after saving.
                    stopPlay();
                });

        // Button który anuluje rêcznie dialog gdy kliknie na niego
        alert.setNegativeButton(getString(R.string.cancel), null);

        alert.create().show();
    }

    // -----------------------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------
    //                          METODY ROBOCZE
    // -----------------------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------

    private void TurnFullKeyboard(boolean bFullKeyboard) {
        // Runs only with the full-keyboard option on.
        if (!Options.bShowFullKeyboard)
            return; // jak nie ma opcji, to od razu return

        // Entering applies only when fewer than all keys are on screen; this count check makes a
        // second call while already full do nothing.
        if (m_nVisibleKeysCount != PIANOWHITEKEYSCOUNT && bFullKeyboard) // jak nie ma pe³nego kilatora
        {
            // The scroll position and key count are saved before rescaling, for the way back.
            m_nPianoPosition = m_svScroll.getScrollX();
            m_nVisibleKeysCountOld = m_nVisibleKeysCount;
            if (Options.bOptionsSubtitles)
                SetKeySubtitles(false);
            // Scroll goes to 0 first, because the full keyboard is scaled to exactly one screen
            // width.
            m_svScroll.scrollBy(-m_svScroll.getScrollX(), 0);
            SetScaledBitmaps(PIANOWHITEKEYSCOUNT);
            SetNewPianoSize();
            SetMiniPiano();

        } else if (m_nVisibleKeysCount == PIANOWHITEKEYSCOUNT && !bFullKeyboard) {
            // Leaving restores the captions, if they are enabled, and the saved key count.
            if (Options.bOptionsSubtitles)
                SetKeySubtitles(true);
            SetScaledBitmaps(m_nVisibleKeysCountOld);
            SetNewPianoSize();

            // The saved position is applied after layout, once the strip has its restored width.
            m_svScroll.post(() -> {
                //funkcja do scrollowania (konkretne wartoœci ! )
                m_svScroll.scrollBy(-m_svScroll.getScrollX(), 0);
                m_svScroll.scrollBy(m_nPianoPosition, 0);
                SetMiniPiano();
            });

        }
    }

    /**
     * Shows or hides the _sub and _text views of each octave layout, using the set of keys that
     * layout holds.
     */
    private void SetKeySubtitles(boolean bShow) {

        int visibility = View.INVISIBLE;
        if (bShow)
            visibility = View.VISIBLE;

        // Przyciski g³ówne
        int[] subIDs1 = {R.id.piano_buttonA_sub, R.id.piano_buttonH_sub,
                R.id.piano_buttonA_text, R.id.piano_buttonH_text};

        for (int ID : subIDs1)
            m_Octaves[0].findViewById(ID).setVisibility(visibility);

        int[] subIDs2 = {R.id.piano_buttonC_sub, R.id.piano_buttonD_sub,
                R.id.piano_buttonE_sub, R.id.piano_buttonF_sub, R.id.piano_buttonG_sub,
                R.id.piano_buttonA_sub, R.id.piano_buttonH_sub, R.id.piano_buttonC_text,
                R.id.piano_buttonD_text, R.id.piano_buttonE_text, R.id.piano_buttonF_text,
                R.id.piano_buttonG_text, R.id.piano_buttonA_text, R.id.piano_buttonH_text};

        for (int i = 1; i < 8; ++i) {
            for (int ID : subIDs2)
                m_Octaves[i].findViewById(ID).setVisibility(visibility);
        }

        int[] subIDs3 = {R.id.piano_buttonC_sub, R.id.piano_buttonC_text};
        for (int ID : subIDs3)
            m_Octaves[8].findViewById(ID).setVisibility(visibility);
    }

    /**
     * Reads sizes from the first white and black key images before any scaling; a later call would
     * read the scaled sizes that SetNewPianoSize puts on those views.
     */
    private void GetBitmapsSize() {// metoda sprawdzaj¹ca wysokoœæ i szerokoœæ, obliczaj¹ca skalary
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // wysokoœæ i szerokoœæ urz¹dzenia (n o w e)
        m_nDeviceHeight = displaymetrics.heightPixels;// pobiera szerokoœæ i wysokoœæ ekranu w pikselach
        m_nDeviceWidth = displaymetrics.widthPixels;

        Bitmap bitmapButton = ((BitmapDrawable) m_Buttons[0].getDrawable()).getBitmap();// pobiera i konwertuje na bitmapê bia³y guzik
        whiteKeyHeight = bitmapButton.getHeight();
        whiteKeyWidth = bitmapButton.getWidth();

        bitmapButton = ((BitmapDrawable) m_SmallButtons[0].getDrawable()).getBitmap();
        blackKeyHeight = bitmapButton.getHeight();
        blackKeyWidth = bitmapButton.getWidth();

        // For example, a 120 px wide white image and a 70 px black one give a width ratio of about
        // 1.71.
        keysWidthScalar = ((double) whiteKeyWidth) / ((double) blackKeyWidth);// stosunek szerokoœci bia³ych do czarnych
        whiteKeysHeightScalar = ((double) whiteKeyHeight) / ((double) whiteKeyWidth);// stosunek wysokoœci do szerokoœci bia³ych klawiszy
        blackKeysHeightScalar = ((double) blackKeyHeight) / ((double) blackKeyWidth);

        // Each decode is retried until it gives a bitmap; the attempt counter carries over between
        // the four loops and is reset only when a loop gives up after more than 10 tries.
        int nAttempt = 0;
        // The while condition skips decoding when the field already holds a bitmap.
        while (bitmapButtonOff == null) {// dekoduj zasoby, przypisuj pamiêci
            bitmapButtonOff = BitmapFactory.decodeResource(getResources(),
                    R.drawable.white_button_off);

            if (++nAttempt > 10) {
                nAttempt = 0;
                break;
            }
        }

        while (bitmapButtonOn == null) {
            bitmapButtonOn = BitmapFactory.decodeResource(getResources(),
                    R.drawable.white_button);

            if (++nAttempt > 10) {
                nAttempt = 0;
                break;
            }
        }

        while (bitmapSmallButtonOff == null) {
            bitmapSmallButtonOff = BitmapFactory.decodeResource(getResources(),
                    R.drawable.black_button);

            if (++nAttempt > 10) {
                nAttempt = 0;
                break;
            }
        }

        while (bitmapSmallButtonOn == null) {
            bitmapSmallButtonOn = BitmapFactory.decodeResource(getResources(),
                    R.drawable.black_button_on);

            if (++nAttempt > 10)
                break;
        }

        // Integer division: a 1080 px screen with 120 px white keys gives 9.
        nMaxKeysPerScreen = m_nDeviceWidth / whiteKeyWidth;
    }

    private void SetScaledBitmaps(int nCount) { // skaluje bitmapy klawiszy do liczby widocznych klawiszy
        // The white width is the screen width split evenly: 10 keys on 1080 px give 108 px, and
        // with a 1.71 width ratio the black keys get 63 px.
        int nWhiteWidth = m_nDeviceWidth / nCount;
        int nBlackWidth = (int) (nWhiteWidth / keysWidthScalar);
        int nWhiteHeight, nBlackHeight;

        // Above nMaxKeysPerScreen the keys are narrower than the source, so heights follow the
        // aspect ratios; otherwise the original heights stay and only the width changes.
        if (nCount > nMaxKeysPerScreen) {
            nWhiteHeight = (int) (nWhiteWidth * whiteKeysHeightScalar);
            nBlackHeight = (int) (nBlackWidth * blackKeysHeightScalar);
        } else {
            nWhiteHeight = whiteKeyHeight;
            nBlackHeight = blackKeyHeight;
        }

        m_scaledButtons = new Bitmap[4];
        Log.d("debug", "" + bitmapButtonOff);

        // The same shared retry budget as in GetBitmapsSize covers all four scaled bitmaps.
        int nAttempt = 0;

        Bitmap bitmapButtonOff2;
        while (true) {
            bitmapButtonOff2 = Bitmap.createScaledBitmap(bitmapButtonOff,
                    nWhiteWidth, nWhiteHeight, false);
            if (bitmapButtonOff2 != null)
                break;
            if (++nAttempt > 10) {
                nAttempt = 0;
                break;
            }
        }
        m_scaledButtons[SCALED_BUTTON_OFF] = bitmapButtonOff2;

        Bitmap bitmapButtonOn2;
        while (true) {
            bitmapButtonOn2 = Bitmap.createScaledBitmap(bitmapButtonOn,
                    nWhiteWidth, nWhiteHeight, false);
            if (bitmapButtonOn2 != null)
                break;
            if (++nAttempt > 10) {
                nAttempt = 0;
                break;
            }
        }
        m_scaledButtons[SCALED_BUTTON_ON] = bitmapButtonOn2;

        Bitmap bitmapSmallButtonOff2;
        while (true) {
            // Black keys are scaled with filtering, white keys without it.
            bitmapSmallButtonOff2 = Bitmap.createScaledBitmap(bitmapSmallButtonOff,
                    nBlackWidth, nBlackHeight, true);
            if (bitmapSmallButtonOff2 != null)
                break;
            if (++nAttempt > 10) {
                nAttempt = 0;
                break;
            }
        }
        m_scaledButtons[SCALED_SMALLBUTTON_OFF] = bitmapSmallButtonOff2;

        Bitmap bitmapSmallButtonOn2;
        do {
            bitmapSmallButtonOn2 = Bitmap.createScaledBitmap(bitmapSmallButtonOn,
                    nBlackWidth, nBlackHeight, true);
        } while (bitmapSmallButtonOn2 == null && ++nAttempt <= 10);
        m_scaledButtons[SCALED_SMALLBUTTON_ON] = bitmapSmallButtonOn2;

        // m_nWhiteKeyWidth drives every scroll step, the mini keyboard mapping and changePianoPos.
        m_nWhiteKeyWidth = nWhiteWidth;
        m_nVisibleKeysCount = nCount;
    }

    // ustawia rozmiar pianina
    private void SetNewPianoSize() { // ostateczne ustawienia, dla wy³¹cznie 2 bitmap
        // Every key gets the off image; white keys also get a layout width equal to the bitmap
        // width, so the strip is the white-key count times the scaled width.
        Bitmap scaledButtonOff = m_scaledButtons[SCALED_BUTTON_OFF],
                scaledSmallButtonOff = m_scaledButtons[SCALED_SMALLBUTTON_OFF];

        int nBitmapWidth = scaledButtonOff.getWidth();

        int nNegative = scaledSmallButtonOff.getWidth() / 2;

        for (int i = 0; i < PIANOWHITEKEYSCOUNT; ++i) {
            RelativeLayout.LayoutParams layoutParams;
            m_Buttons[i].setAdjustViewBounds(false);
            m_Buttons[i].setImageBitmap(scaledButtonOff);

            layoutParams = (
                    RelativeLayout.LayoutParams) m_Buttons[i].getLayoutParams();

            layoutParams.width = ((BitmapDrawable) m_Buttons[i].getDrawable())
                    .getBitmap().getWidth();
            m_Buttons[i].setLayoutParams(layoutParams);
        }

        // Black keys only swap images; their layout params are left unchanged.
        for (int i = 0; i < PIANOBLACKKEYSCOUNT; ++i) {
            m_SmallButtons[i].setImageBitmap(scaledSmallButtonOff);
        }
    }

    /**
     * Covers the parts of the mini keyboard outside the visible range with the two shadow views,
     * then rebuilds the key rectangles, because scrolling moves the keys on screen.
     */
    private void SetMiniPiano() { // aktualizuj pozycjê Mini pianina przy akcjach u¿ywaj¹cych przewijanie
        ImageView miniPiano = (ImageView) m_Layout
                .findViewById(R.id.piano_minipiano);
        int nWidth = miniPiano.getWidth(), nHeight = miniPiano
                .getHeight();

        // Keyboard pixels per mini-keyboard pixel, as in onTouchMiniPiano.
        double wScalar = (PIANOWHITEKEYSCOUNT * m_nWhiteKeyWidth) * 1.0 / nWidth;
        // oblicz skalar dla miniPiano (czy bezpoœrednio max. Dlugosc pianina przy obecnym stanie klawiszy
        RelativeLayout.LayoutParams layoutParams;
        // miniPiano w lewo (ona maleje)
        ImageView leftShadow = (ImageView) m_Layout
                .findViewById(R.id.piano_minipiano_shadow_left);
        layoutParams = (
                RelativeLayout.LayoutParams) leftShadow.getLayoutParams();
        layoutParams.height = nHeight;

        // For example, a 520 px mini image over a 5200 px keyboard (ratio 10), scrollX 1000 and a
        // 1080 px screen give a 100 px left shadow and a 520 - 2080 / 10 = 312 px right shadow;
        // with all keys shown, both are 0.
        if (m_nVisibleKeysCount == PIANOWHITEKEYSCOUNT)
            layoutParams.width = 0;
        else
            layoutParams.width = (int) (m_svScroll.getScrollX() / wScalar);
        leftShadow.setLayoutParams(layoutParams);

        // miniPiano w prawo (ona wzrasta)
        ImageView rightShadow = (ImageView) m_Layout
                .findViewById(R.id.piano_minipiano_shadow_right);
        layoutParams = (
                RelativeLayout.LayoutParams) rightShadow.getLayoutParams();
        layoutParams.height = nHeight;
        if (m_nVisibleKeysCount == PIANOWHITEKEYSCOUNT)
            layoutParams.width = 0;
        else
            layoutParams.width = nWidth
                    - (int) ((m_svScroll.getScrollX() + m_nDeviceWidth) / wScalar);
        rightShadow.setLayoutParams(layoutParams);

        // Key screen positions change with every scroll, so the rectangles are rebuilt here.
        CalculateTouchArea();
    }

    /**
     * Default save name in DD-MM-YYYY hh:mm form with zero padding.
     */
    private String GetCurrentTime() {
        Calendar c = Calendar.getInstance();
        String sDate = "";

        sDate += c.get(Calendar.DAY_OF_MONTH) < 10 ? "0"
                + Integer.toString(c.get(Calendar.DAY_OF_MONTH)) : ""
                + Integer.toString(c.get(Calendar.DAY_OF_MONTH));
        sDate += "-";
        // Calendar.MONTH is zero-based, hence the + 1.
        sDate += c.get(Calendar.MONTH) + 1 < 10 ? "0"
                + Integer.toString(c.get(Calendar.MONTH) + 1) : ""
                + Integer.toString(c.get(Calendar.MONTH) + 1);
        sDate += "-";
        sDate += Integer.toString(c.get(Calendar.YEAR));
        sDate += " ";
        // Calendar.HOUR is the 12-hour field, 0 to 11, so 14:07 shows as 02:07 with no marker.
        sDate += c.get(Calendar.HOUR) < 10 ? "0" + Integer.toString(c.get(Calendar.HOUR))
                : "" + Integer.toString(c.get(Calendar.HOUR));
        sDate += ":";
        sDate += c.get(Calendar.MINUTE) < 10 ? "0"
                + Integer.toString(c.get(Calendar.MINUTE)) : ""
                + Integer.toString(c.get(Calendar.MINUTE));

        return sDate;
    }

    private void setTrack() {
        // The flag is cleared first, so a later resume does not load the same track again.
        LoadTrack.bFileLoading = false;
        m_sTrackName = "";
        TracksTools tt = new TracksTools(this);
        // On success the loaded notes, length and name replace the current ones, the name is shown
        // with its length, and playback starts at once; on failure the previous notes stay.
        if (tt.LoadTrack()) {
            m_vectRecords = tt.g_loadedTrackData;
            m_sTrackDuration = tt.g_loadedTrackDuration;
            String sName = tt.g_loadedTrackName;


            if (m_sTrackDuration != null)
                sName += " (" + m_sTrackDuration + ")";

            TextView tv = (TextView) m_Layout.findViewById(R.id.piano_trackname);
            if (tv != null)
                tv.setText(sName);

            setPlay();

        } else{
            Toast.makeText(m_Context, getString(R.string.msg_errorload), Toast.LENGTH_SHORT).show(); //error loading
        }

    }

    /**
     * Image and tag change together, since onTouch reads the tag to choose the action.
     */
    private void setItemResource(View v, int id) {
        ((ImageView) v).setImageResource(id);
        v.setTag(R.string.tag_id, id);
    }

    // przygotowuje obszary onTouch i ich wyliczanie potrzebne do sprawdzanie
    // dotkniêcia dla guzików
    private void CalculateTouchArea() {
        // Rebuilt from scratch; a key without a rectangle has a false visibility flag.
        m_KeysArea = new Rect[88];
        m_KeysVisible = new boolean[88];

        Rect rDevice = new Rect(0, 0, m_nDeviceWidth, m_nDeviceHeight);
        for (int i = 0; i < PIANOWHITEKEYSCOUNT; ++i) {
            int nKey[] = {0, 0};
            // Positions are absolute screen coordinates, matching the raw and offset coordinates
            // used in onTouchEvent.
            m_Buttons[i].getLocationOnScreen(nKey);
            int nWidth = m_Buttons[i].getWidth(), nHeight = m_Buttons[i]
                    .getHeight();

            // A key with no size has not been laid out yet and is skipped.
            if (nWidth == 0 && nHeight == 0) {
                m_KeysVisible[i] = false;
                continue;
            }

            // A key counts as visible when its top-left or bottom-right corner is on the display,
            // so a key cut off at either edge still gets a rectangle.
            if (rDevice.contains(nKey[0], nKey[1]) || rDevice.contains(nKey[0] + nWidth, nKey[1] + nHeight)) {
                m_KeysVisible[i] = true;
                m_KeysArea[i] = new Rect();
                m_KeysArea[i].left = nKey[0];
                m_KeysArea[i].right = nKey[0] + nWidth;
                m_KeysArea[i].top = nKey[1];
                m_KeysArea[i].bottom = nKey[1] + nHeight;
            } else
                m_KeysVisible[i] = false;
        }

        // Black keys use indices from the white-key count up to 87, each reading the
        // m_SmallButtons entry at that index minus the white-key count.
        for (int i = PIANOWHITEKEYSCOUNT; i < 88; ++i) {
            int nKey[] = {0, 0};
            m_SmallButtons[i - PIANOWHITEKEYSCOUNT].getLocationOnScreen(nKey);
            int nWidth = m_SmallButtons[i - PIANOWHITEKEYSCOUNT].getWidth(), nHeight = m_SmallButtons[i - PIANOWHITEKEYSCOUNT]
                    .getHeight();

            if (nWidth == 0 && nHeight == 0) {
                m_KeysVisible[i] = false;
                continue;
            }

            if (rDevice.contains(nKey[0], nKey[1])
                    || rDevice.contains(nKey[0] + nWidth, nKey[1] + nHeight)) {
                m_KeysVisible[i] = true;
                m_KeysArea[i] = new Rect();
                m_KeysArea[i].left = nKey[0];
                m_KeysArea[i].right = nKey[0] + nWidth;
                m_KeysArea[i].top = nKey[1];
                m_KeysArea[i].bottom = nKey[1] + nHeight;
            } else
                m_KeysVisible[i] = false;
        }
    }

    // patrzy przez które klawisze przebiega punkt touch na ekranie
    private int LookForHit(int x, int y) {
        // Black keys are checked first because they sit over parts of the white keys, so a touch
        // there picks the black key; the visibility test comes first, so null rectangles are never
        // read.
        for (int i = PIANOWHITEKEYSCOUNT; i < 88; ++i) {
            Log.d(TAG, "LookForHit: " + m_KeysArea[i]);
            if (m_KeysVisible[i] && m_KeysArea[i].contains(x, y))
                return i;
        }

        for (int i = 0; i < PIANOWHITEKEYSCOUNT; ++i) {
            Log.d(TAG, "LookForHit: " + m_KeysArea[i]);
            if (m_KeysVisible[i] && m_KeysArea[i].contains(x, y))
                return i;
        }

        // -1 when no visible key contains the point.
        return -1;
    }

    // sprawdza jaki klawisz jest wciœniêty i uruchamia klikniêcie.
    final void SetClick(int nClickKey, int nPointer, boolean bClick) {
        // Presses or releases one key on one pointer slot and starts or stops its sound.
        int nID;
        try {

            if (bClick) {
                // On press the slot remembers the key, the key gets the on image and tag, and its
                // tag_sound id is played.
                m_nLastClicked[nPointer] = nClickKey;
                if (nClickKey < PIANOWHITEKEYSCOUNT) {
                    m_Buttons[nClickKey].setImageBitmap(m_scaledButtons[SCALED_BUTTON_ON]);
                    m_Buttons[nClickKey].setTag(R.string.tag_id,
                            R.drawable.white_button);
                    nID = ((Integer) m_Buttons[nClickKey]
                            .getTag(R.string.tag_sound)).intValue();
                } else {
                    m_SmallButtons[nClickKey - PIANOWHITEKEYSCOUNT]
                            .setImageBitmap(m_scaledButtons[SCALED_SMALLBUTTON_ON]);
                    m_SmallButtons[nClickKey - PIANOWHITEKEYSCOUNT]
                            .setTag(R.string.tag_id, R.drawable.black_button_on);
                    nID = ((Integer) m_SmallButtons[nClickKey - PIANOWHITEKEYSCOUNT]
                            .getTag(R.string.tag_sound)).intValue();
                }


                playSound(nID);

            } else {
                // On release, -1 means whatever key the slot holds, and an empty slot means there
                // is nothing to do.
                if (nClickKey == -1) {
                    nClickKey = m_nLastClicked[nPointer];
                    if (nClickKey == -1)
                        return;
                }

                // The slot is emptied before the sound stops.
                m_nLastClicked[nPointer] = -1;

                if (nClickKey < PIANOWHITEKEYSCOUNT) {
                    m_Buttons[nClickKey].setImageBitmap(m_scaledButtons[SCALED_BUTTON_OFF]);
                    m_Buttons[nClickKey]
                            .setTag(R.string.tag_id, R.drawable.white_button_off);
                    nID = ((Integer) m_Buttons[nClickKey]
                            .getTag(R.string.tag_sound)).intValue();
                    Log.d("Klikanie", "Puszczono ID: " + nID);
                    stopSound(nID);

                } else {
                    m_SmallButtons[nClickKey - PIANOWHITEKEYSCOUNT]
                            .setImageBitmap(m_scaledButtons[SCALED_SMALLBUTTON_OFF]);
                    m_SmallButtons[nClickKey - PIANOWHITEKEYSCOUNT].setTag(R.string.tag_id, R.drawable.black_button);
                    nID = ((Integer) m_SmallButtons[nClickKey - PIANOWHITEKEYSCOUNT]
                            .getTag(R.string.tag_sound)).intValue();
                    Log.d("Klikanie", "Puszczono ID: " + nID);
                    stopSound(nID);

                }

            }
        } catch (Exception exc) {
            // Any failure here, such as an index out of range, is printed and otherwise ignored.
            exc.printStackTrace();
        }
    }

    final void UnclickAll() { //przy wielodotyku - odklikuje "niewyklikane"

        // Sounds held by any slot are stopped 80 ms later, unless the slot has taken another key
        // since. The key images below are reset immediately.
        final int[] nLastClicked = m_nLastClicked.clone();
        new Handler().postDelayed(() -> {
            for (int i = 0; i < m_nLastClicked.length; ++i) {
                if (m_nLastClicked[i] != -1 && m_nLastClicked[i] == nLastClicked[i])
                    SetClick(-1, i, false);
            }
        }, 80);

        int nTagID;

        // Resetting the images also resets the tags, so these keys can be pressed again at once
        // even though their sounds stop later.
        for (int i = 0; i < PIANOWHITEKEYSCOUNT; ++i) {
            nTagID = ((Integer) m_Buttons[i].getTag(R.string.tag_id)).intValue();

            if (nTagID == R.drawable.white_button) {
                m_Buttons[i].setImageBitmap(m_scaledButtons[SCALED_BUTTON_OFF]);
                m_Buttons[i]
                        .setTag(R.string.tag_id, R.drawable.white_button_off);
            }
        }

        for (int i = PIANOWHITEKEYSCOUNT; i < 88; ++i) {
            nTagID = ((Integer) m_SmallButtons[i - PIANOWHITEKEYSCOUNT]
                    .getTag(R.string.tag_id)).intValue();
            if (nTagID == R.drawable.black_button_on) {
                m_SmallButtons[i - PIANOWHITEKEYSCOUNT].setImageBitmap(m_scaledButtons[SCALED_SMALLBUTTON_OFF]);
                m_SmallButtons[i - PIANOWHITEKEYSCOUNT].setTag(R.string.tag_id,
                        R.drawable.black_button);
            }
        }
    }

    /**
     * Reruns the onResume sizing with the new display metrics instead of recreating the activity.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onResume();
    }

    protected void onStart() {
        Log.d("Maniak", "onStart()");
        super.onStart();
        // Fragments may be committed from here until onStop.
        canCommitFragments = true;
        Log.d(TAG, "onStart(): connecting");
    }

    protected void onStop() {
        Log.d("Maniak", "onStop()");
        canCommitFragments = false;
        super.onStop();
    }

    // menu listener
    public void openMoreApps() {

        // Page 1 is set on the pager's static state before the fragment is created.
        ViewPagerFragment.setCurrentItem(1);
        openViewPager();
    }

    private void openViewPager() {
        try {
            // Outside the onStart-to-onStop window nothing opens; exceptions from the transaction
            // are ignored.
            if (canCommitFragments) {
                fragmentTransaction = getFragmentManager().beginTransaction();
                // A new fragment replaces whatever is in the placeholder each time.
                viewPagerFragment = new ViewPagerFragment();
                fragmentTransaction.replace(R.id.fragments_placeholder, viewPagerFragment).commit();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Based on this class's own reference, which only closeViewPagerFragment clears.
     */
    private boolean isViewPagerOpened() {
        return viewPagerFragment != null;
    }

    private void openRating() {
        ViewPagerFragment.setCurrentItem(0);
        openViewPager();
    }

    private void openRateUs() {
        Utils.openMarketLink(this, getPackageName());
    }

    private void closeViewPagerFragment() {
        // After onStop, both the fragment and the reference are left in place.
        if (viewPagerFragment != null && canCommitFragments) {
            fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(viewPagerFragment);
            fragmentTransaction.commit();
            viewPagerFragment = null;
        }
    }

    private void closeDrawerMenu() {
        drawerMenuLayout.closeDrawer(drawerMenuList);
    }

}
