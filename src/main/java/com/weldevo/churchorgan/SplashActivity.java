/*
 * Runs the splash screen. Once read access to external storage is granted, it copies bundled song
 * files to a storage folder, animates a logo and loads sounds in the background while showing
 * progress. Control enters through onCreate, or through onRequestPermissionsResult after a
 * permission prompt, and both paths reach loadSongsAndStart, which does the copy, builds the logo
 * views and starts the sound loader. A single Handler carries both the logo frame posts and a
 * progress poll that calls onFinishLoading once every sound has loaded, and onDestroy clears it. A
 * wake lock is held from onStart to onStop.
 */
package com.weldevo.churchorgan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevo.churchorgan.Common.PlaySound;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pl.weldevo.netigenapi.BaseSplashActivity;

/**
 * Klasa służąca do obsługi initLoadera. Uruchamiana jest animacja logo,
 * wczytanie sampelków w tle, a potem odpalenie Piano
 */

public class SplashActivity extends BaseSplashActivity {
  // sharedPreferences-Variable
  private static final String PREFERENCES_NAME = "myPreferences";
  /**
   * This boolean key stays true until copyAssets has copied every bundled file. When the key is
   * absent it reads as true.
   */
  private static final String PREFERENCES_FIRST_RUN = "firstRun";
  private static final String RUNS_COUNT = "count";
  /**
   * This main-thread handler is shared by the logo animation and the loading poll, so onDestroy
   * can drop all of their pending callbacks at once.
   */
  Handler handler = new Handler();
  TextView infoTextView;
  // ScreenSize
  private int screenWidth;
  private int screenHeight;
  /**
   * These are fractions of the screen size used to size the logo and the text image. For example,
   * on a 1280-pixel-wide screen the logo frames decode at 1280 × 0.232 = 296.96, truncated to 296
   * pixels square.
   */
  private final double LOGO_DIM_X = 0.232;
  private final double LOGO_DIM_Y = 0.413;
  private final double TEXT_DIM_X = 0.329;
  private final double TEXT_DIM_Y = 0.178;
  private ImageView logo;
  private Bitmap[] logoBitmaps;
  private final boolean logoAnim = true;
  /**
   * Each animation cycle waits ANIM_PAUSE ms and then shows the ten frames ANIM_FREQ ms apart, so
   * one full cycle takes 2000 + 10 × 100 = 3000 ms.
   */
  private final int ANIM_FRAMES = 10;
  private final int ANIM_PAUSE = 2000;
  private final int ANIM_FREQ = 100;
  private PowerManager pm;
  private Runnable runnable;
  private boolean isFirstRun;
  private SharedPreferences preferences;
  // Keep the device awake
  private PowerManager.WakeLock wl;
  // flagi loadera
  enum State{
    STARTED, LOADED, STOPPED;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    infoTextView = (TextView) findViewById(R.id.info_text);

    // The hardware volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    screenWidth = displayMetrics.widthPixels;
    screenHeight = displayMetrics.heightPixels;

    // When permission is missing, checkReadPermission has already shown the prompt, and loading
    // resumes in onRequestPermissionsResult instead.
    if (checkReadPermission()){
      loadSongsAndStart();
    }
  }

  private void loadSongsAndStart() {
    preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    final SharedPreferences.Editor editor = preferences.edit();
    isFirstRun = preferences.getBoolean(PREFERENCES_FIRST_RUN, true);
    File path = new File(Environment.getExternalStorageDirectory() + PianoConst.FOLDER_NAME);
    // The copy runs on the first launch, or whenever the folder is missing from external storage,
    // so deleting the folder brings the files back on the next start.
    if (isFirstRun || !path.isDirectory()) {
      // firstRun is cleared only when every file copies, so a failed copy leaves it true and the
      // next launch tries again. commit writes synchronously in either case.
      if (copyAssets("Free")) {
        editor.putBoolean(PREFERENCES_FIRST_RUN, false);
      }
      editor.commit();
    }

    // Order matters here: logoAnimStuff sizes its bitmaps from screenWidth and screenHeight set in
    // onCreate, and StartLoadingStuff begins the poll that ends the splash.
    logoAnimStuff();

    StartLoadingStuff();
  }

  /**
   * Returns true when the permission is already held. Otherwise it starts the asynchronous system
   * prompt and returns false, leaving the caller to wait for the result callback.
   */
  private boolean checkReadPermission() {
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
      Log.d("test", "checkReadPermission() called with: ");
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
              PianoConst.REQUEST_READ_STORAGE);
      return false;
    }
    return true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String permissions[], @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only a grant for this request code continues loading. A denial, or an empty result array
    // from a cancelled prompt, only logs, so nothing is loaded.
    if (requestCode == PianoConst.REQUEST_READ_STORAGE && grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      loadSongsAndStart();
    }else {
      Log.d("splash", "onRequestPermissionsResult: false");
    }
  }

  private void logoAnimStuff() {
    loadLogos();
    setUpLayout();
    // Uruchamianie obrazka przez SplashActivity
    if (logoAnim) {
      startLogoAnimation();
    }
  }

  @Override
  public Intent getIntentToLaunch() {
    return new Intent(getBaseContext(), Piano.class);
  }

  private void StartLoadingStuff() {
    // zwolnij wcześniej wczytane sample
    if (Piano.snd != null) {
      Piano.snd.release();
      Piano.snd = null;
    }

    // The counter is reset so the progress poll counts from zero for the new PlaySound.
    PlaySound.loadedSoundsCount = 0;


    new LoadSounds().execute();
    runnable = new Runnable() {
      @SuppressLint("SetTextI18n")
      @Override
      public void run() {
        // The poll re-posts itself every 333 ms while sounds remain, showing text such as "Loaded
        // sounds: 12/40". Once loadedSoundsCount reaches soundsCount it stops re-posting and calls
        // onFinishLoading.
        if (PlaySound.loadedSoundsCount < PlaySound.soundsCount) {
          infoTextView.setText("Loaded sounds: " + PlaySound.loadedSoundsCount + "/" + PlaySound.soundsCount);
          handler.postDelayed(this, 333);
        } else {
          onFinishLoading();
        }
      }
    };
    handler.postDelayed(runnable, 333);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }




  @Override
  protected void onDestroy() {
    super.onDestroy();

    // The frames are recycled here because only one of them is attached to the logo view at a
    // time, so clearMemory alone would miss the rest.
    if (logoBitmaps != null) {
      for (final Bitmap logoBitmap : logoBitmaps) {
        if (logoBitmap != null && !logoBitmap.isRecycled()) {
          logoBitmap.recycle();
        }
      }
    }
    clearMemory((ViewGroup) findViewById(R.id.loader_root));
    // Removing every pending message cancels the remaining logo frame posts and the progress poll,
    // so none of them touch views after destruction.
    handler.removeCallbacksAndMessages(null);
    runnable = null;
  }

  /**
   * Decodes in three steps. The first pass reads only the bounds, the second decodes with a
   * power-of-two sample size, and a final exact scale follows. A scaledWidth of 0 keeps the aspect
   * ratio from the height: a decoded 400×200 image with scaledHeight 100 gives ratio 2 and width
   * 200.
   */
  private Bitmap getScaledBitmap(final int id, int scaledWidth, final int scaledHeight) {
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(getResources(), id, options);
    options.inSampleSize = calculateInSampleSize(options, scaledWidth, scaledHeight);
    options.inJustDecodeBounds = false;

    Bitmap tmpBitmap = BitmapFactory.decodeResource(getResources(), id, options);
    final double ratio = (double) tmpBitmap.getHeight() / scaledHeight;
    if (scaledWidth == 0) {
      scaledWidth = (int) (tmpBitmap.getWidth() / ratio);
    }
    tmpBitmap = Bitmap.createScaledBitmap(tmpBitmap, scaledWidth, scaledHeight, true);
    return tmpBitmap;
  }

  private int calculateInSampleSize(final BitmapFactory.Options options, final int requiredWidth, final int requiredHeight) {
    final int imageHeight = options.outHeight;
    final int imageWidth = options.outWidth;
    int inSampleSize = 1;

    if (imageHeight > requiredHeight || imageWidth > requiredWidth) {
      final int halfHeight = imageHeight / 2;
      final int halfWidth = imageWidth / 2;

      // The factor doubles while both halved dimensions still exceed the target. For example, a
      // 2000×1200 image with target 464×464 has halves 1000 and 600: a factor of 1 passes, 2 gives
      // 300, which is below 464, so it returns 2.
      while ((halfHeight / inSampleSize) > requiredHeight && (halfWidth / inSampleSize) > requiredWidth) {
        inSampleSize *= 2;
      }
    }
    return inSampleSize;
  }

  /**
   * Walks every descendant recursively. ImageView children release their bitmap, and nested
   * ViewGroups are walked in turn.
   */
  private void clearMemory(final ViewGroup parent) {
    for (int i = 0; i < parent.getChildCount(); i++) {
      final View child = parent.getChildAt(i);
      if (child instanceof ImageView) {
        releaseBitmap((ImageView) child);
      }
      if (child instanceof ViewGroup) {
        clearMemory((ViewGroup) child);
      }
    }
  }
  private void releaseBitmap(final ImageView imageView) {
    if (imageView != null) {
      // Each ImageView's drawable is expected to be a BitmapDrawable, as setImageBitmap produces,
      // because any other drawable type makes this cast throw.
      final BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
      if (bitmapDrawable != null) {
        final Bitmap bitmap = bitmapDrawable.getBitmap();
        // The bitmap is detached from the view before it is recycled, so the view never draws a
        // recycled bitmap.
        imageView.setImageBitmap(null);
        if (bitmap != null) {
          bitmap.recycle();
        }
      }
    }
  }

  // Ustawienie bitmap'
  // logo
  private void loadLogos() {
    logoBitmaps = new Bitmap[ANIM_FRAMES];

    for (int i = 0; i < ANIM_FRAMES; i++) {
      // Frames are looked up by the names loader_logo1 to loader_logo10, so the drawables must
      // follow that numbering. getIdentifier returns 0 for a missing name.
      final int id = getResources().getIdentifier("loader_logo" + (i + 1), "drawable", getPackageName());
      logoBitmaps[i] = getScaledBitmap(id, (int) (screenWidth * LOGO_DIM_X), (int) (screenWidth * LOGO_DIM_X));
    }
  }

  // Przypisanie ImageViewsom bitmap oraz ustalenie ich wielkości
  private void setUpLayout() {
    //Bg
    final ImageView imageViewBg = (ImageView) findViewById(R.id.loader_bg);
    imageViewBg.setImageBitmap(getScaledBitmap(R.drawable.loader_bg_landscape, screenWidth, screenHeight));

    // Weldevo
    // layout
    final ImageView imageView = (ImageView) findViewById(R.id.loader_weldevo);
    LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams((int) (screenWidth * TEXT_DIM_X), (int) (screenHeight * TEXT_DIM_Y));
    imageViewParams.gravity = Gravity.CENTER;
    imageView.setLayoutParams(imageViewParams);
    // image
    imageView.setImageBitmap(getScaledBitmap(R.drawable.loader_weldevo, (int) (screenWidth * TEXT_DIM_X), (int) (screenHeight * TEXT_DIM_Y)));

    // logo
    // layout
    logo = (ImageView) findViewById(R.id.loader_logo);
    imageViewParams = new LinearLayout.LayoutParams((int) (screenWidth * LOGO_DIM_X), (int) (screenHeight * LOGO_DIM_Y));
    imageViewParams.gravity = Gravity.CENTER;
    logo.setLayoutParams(imageViewParams);
    // image
    logo.setImageBitmap(logoBitmaps[0]);

  }

  // Uruchomienie animacji logo
  private void startLogoAnimation() {
    // n accumulates absolute delays. Frame 0 is posted at 2000 ms and frame 9 at 2900 ms, which
    // brings n to 3000. The next cycle adds the pause, so frame 0 follows at 5000 ms. Posting 95
    // cycles queues 950 messages up front.
    int n = 0;
    for (int i = 0; i < 95 * ANIM_FRAMES; i++) {
      if (i % ANIM_FRAMES == 0) {
        n += ANIM_PAUSE;
      }
      final int j = i % ANIM_FRAMES;
      // j is copied into a final local so each posted lambda shows its own frame index.
      handler.postDelayed(() -> logo.setImageBitmap(logoBitmaps[j]), n);

      n += ANIM_FREQ;
    }
  }

  // wczytanie sampów w tle (AsyncTask)
  class LoadSounds extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... arg0) {
      // Runs on the background thread and constructs a PlaySound only when none exists, which is
      // why StartLoadingStuff nulls the old one first.
      if (Piano.snd == null) {
        Piano.snd = new PlaySound(getApplicationContext());
      }
      return null;
    }
  }

  /**
   * Copies each top-level file of the given asset folder into getExternalSDCardDirectory,
   * overwriting files with the same name. It returns false if listing fails or at the first file
   * that fails, and files copied before that point stay in place.
   */
  private boolean copyAssets(String path) {
    AssetManager assetManager = this.getAssets();
    String[] files = null;
    try {
      files = assetManager.list(path);
      Log.e("Assets", "List: " + files);
    } catch (IOException e) {
      Log.e("tag", "Failed to get asset file list.", e);
    }
    if (files == null) {
      return false;
    }
    for (String filename : files) {
      try {
        InputStream in = assetManager.open(path + "/" + filename);
        final File outFile = new File(getExternalSDCardDirectory(), filename);
        OutputStream out = new FileOutputStream(outFile);
        copyFile(in, out);
        in.close();
        out.flush();
        out.close();
      } catch (IOException e) {
        Log.e("tag", "Failed to copy asset file: " + filename, e);
        return false;
      }
    }
    return true;
  }

  private void copyFile(InputStream in, OutputStream out) throws IOException {
    // Copies in 1 KB chunks until read returns -1 at end of stream. Writing only the bytes that
    // were read keeps stale data at the end of the buffer out of the file.
    final byte[] buffer = new byte[1024];
    int read;
    while ((read = in.read(buffer)) != -1) {
      out.write(buffer, 0, read);
    }
  }

  /**
   * Prefers FOLDER_NAME under external storage and falls back to the app's private files directory
   * when no directory exists there after mkdirs. An existing folder makes mkdirs return false, but
   * isDirectory is still true, so that folder is reused.
   */
  public File getExternalSDCardDirectory() {
    File file = new File(Environment.getExternalStorageDirectory(), PianoConst.FOLDER_NAME);
    file.mkdirs();
    if (file.isDirectory() == false) {
      file = new File(getFilesDir(), PianoConst.FOLDER_NAME);
      file.mkdirs();
    }
    Log.d("SciezkaZapisu", "Załadowana scieżka: " + file);
    return file;
  }

  @Override
  public boolean setUpLoaderClass() {
    return true;
  }

  @Override
  public boolean isNoAdsPaymentAvailable() {
    return false;
  }

  @Override
  public void clickPay() {

  }

  @Override
  public String getAdmobAppID() {
    return PianoConst.ADMOB_APP_ID;
  }

  @Override
  public String getBannerId() {
    return PianoConst.ADMOB_BANNER_ID;
  }

  @Override
  public String getFullScreenId() {
    return PianoConst.ADMOB_FULL_SCREEN_ID;
  }

  @Override
  public boolean isMultiFullScreenApp() {
    return true;
  }

  @Override
  protected void onInit() {

  }

  @Override
  protected void onStop() {
    // Releases the lock acquired in onStart. The pair keeps the screen on, possibly dimmed, only
    // while the activity is visible.
    wl.release();
    super.onStop();
  }

  @Override
  protected void onStart() {
    pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    // A new lock is created on each start, so each onStop releases the lock from the matching
    // onStart.
    wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
    wl.acquire();
    super.onStart();
  }

}
