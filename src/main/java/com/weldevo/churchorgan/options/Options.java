/*
 * Shows a settings list and keeps the chosen settings both in SharedPreferences and in public
 * static fields that other classes read, such as bOptionsSubtitles in TextViewEx. Tapping a row
 * opens a dialog for language, key count or subtitles, or opens a store search. Each dialog choice
 * updates the static field, commits the preference and restarts this activity, so the list is
 * rebuilt from the new values. The static loadPreferences copies stored values back into the
 * fields, and the dialogs rely on the static preferences set in onCreate.
 */
package com.weldevo.churchorgan.options;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.weldevo.churchorgan.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class Options extends Activity implements AdapterView.OnItemClickListener
{
    private Context m_Context;
    private ListView m_ListView;

    private static final String PREFERENCES_NAME = "myPreferences";
    public static final String KEYS_COUNT = "keysCount";
    public static final String LANGUAGE = "choose_lang";
    public static final String SUBTITLES = "sub";

    /**
     * These values serve both as the fields' starting values and as defaults when a preference is
     * missing.
     */
    public static final int DEFAULT_KEYS_COUNT = 12;
    public static final Boolean DEFAULT_SUB = false;

    public static SharedPreferences preferences = null;
    public static boolean bConfigurationChanged = false;
    public static boolean bOptionsSubtitles = DEFAULT_SUB;
    public static boolean bShowFullKeyboard = false;
    public static int nOptionsKeysCount = DEFAULT_KEYS_COUNT;
    public static Locale mLocal = new Locale("en");
    public static Locale klawiszeLocale =new Locale("11");

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_Context = this;
        SetListView();

        preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    }


    private void SetListView()
    {
        setContentView(R.layout.listview_main);

        String primary = null;
        String secondary = null;
        // The language row shows Polish when the default locale's string contains pl, for example
        // pl_PL, and English otherwise.
        String primary2 = getString(Locale.getDefault().toString().contains("pl") ? R.string.options_lang_polish
                : R.string.options_lang_english);


        primary = getString(R.string.options_lang);
        secondary = primary2;
        OptionsItem lang = new OptionsItem(primary, secondary);

        primary = getString(R.string.options_keyscount);
        secondary = getString(R.string.options_keyscount_text) + " " + nOptionsKeysCount;
        OptionsItem keysnum = new OptionsItem(primary, secondary);

        primary = getString(R.string.options_subtitles);
        secondary = bOptionsSubtitles ? getString(R.string.enabled) : getString(R.string.disabled);
        OptionsItem subtitles = new OptionsItem(primary, secondary);

        primary = getString(R.string.app);
        secondary = getString(R.string.check_app);
        OptionsItem more = new OptionsItem(primary, secondary);

        // The row order must match the positions handled in onItemClick: 0 language, 1 key count,
        // 2 subtitles, 3 store search.
        OptionsItem[] items =
                new OptionsItem[]{lang, keysnum, subtitles, more};

        OptionsArray oAdapter = new OptionsArray(this, R.layout.options_item, items);

        m_ListView = (ListView)findViewById(R.id.listview_list);
        m_ListView.setOnItemClickListener(this);
        m_ListView.setAdapter(oAdapter);
    }


    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int nPos, long id)
    {
        // Clicks that come with no row view are ignored.
        if(view != null)
        {
            switch(nPos)
            {
                case 0:
                    SetLanguage();
                    break;
                case 1:
                    SetKeysCount();
                    break;
                case 2:
                    SetSubtitles();
                    break;
                case 3:
                    ShowApp();
                    Log.d("showapp1", "metoda show app");
                    break;
            }
        }
    }



    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Uses a piano_hits_tracks folder on external storage, falling back to the same folder name
     * under the app's files directory when the external one is still not a directory after mkdirs.
     */
    public File getExternalSDCardDirectory()
    {

        File dir = new File(Environment.getExternalStorageDirectory(), "/piano_hits_tracks");
        dir.mkdirs();
        if(!dir.isDirectory())
        {
            dir = new File(getFilesDir(), "/piano_hits_tracks");
            dir.mkdirs();
        }
        Log.d("SciezkaZapisu", "Załadowana scieżka: "+ dir);
        return dir;

    }
    @SuppressLint("NewApi")
    private void SetLanguage()
    {
        // The themed builder constructor is used only on SDK levels above 11.
        AlertDialog.Builder builder = Build.VERSION.SDK_INT > 11 ? new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT) : new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.options_lang));
        CharSequence[] items =
                new CharSequence[]{getString(R.string.options_lang_english), getString(R.string.options_lang_polish)};
        // Item 0 picks en and item 1 picks pl. The locale is applied, stored in its string form,
        // and then the activity restarts.
        builder.setItems(items, (dialog, item) -> {
            Locale locale;
            switch(item)
            {
                case 0:
                    locale = new Locale("en");
                    break;
                case 1:
                    locale = new Locale("pl");
                    break;
                default:
                    return;
            }
            setLocale(locale, getBaseContext());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(LANGUAGE, locale.toString());
            editor.commit();
            RestartActivity();
            finish();
        });
        AlertDialog alert = builder.create();
        alert.show();
    }



    /**
     * Changes both the JVM default locale and the context's resource configuration, so later
     * getString calls on that context use the new language.
     */
    private static void setLocale(Locale lang, Context context)
    {
        Locale.setDefault(lang);
        Configuration configuration = new Configuration();
        configuration.locale = lang;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }


    @SuppressLint("NewApi")
    private void SetKeysCount()
    {
        AlertDialog.Builder builder = Build.VERSION.SDK_INT > 11 ? new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT) : new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.options_alertkeys_title));
        CharSequence[] items =
                new CharSequence[]{"8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21"};
        builder.setItems(items, (dialog, item) -> {
            // The dialog index maps to a count by adding 8: index 0 gives 8, index 4 the default
            // 12, and index 13 gives 21.
            nOptionsKeysCount = item + 8;
            bConfigurationChanged = true;

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(KEYS_COUNT, nOptionsKeysCount);
            Log.d("klawisze2",Integer.toString(nOptionsKeysCount));
            editor.commit();
            RestartActivity();
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    @SuppressLint("NewApi")
    private void SetSubtitles()
    {
        AlertDialog.Builder builder = Build.VERSION.SDK_INT > 11 ? new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT) : new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.options_subtitles));
        CharSequence[] items =
                new CharSequence[]{getString(R.string.enabled), getString(R.string.disabled)};
        builder.setItems(items, (dialog, item) -> {
            // Index 0 is the enabled entry and 1 the disabled one, matching the order of items.
            switch(item)
            {
                case 0:
                    bOptionsSubtitles = true;
                    break;
                case 1:
                    bOptionsSubtitles = false;
                    break;
                default:
                    return;
            }
            bConfigurationChanged = true;

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(SUBTITLES, bOptionsSubtitles);
            editor.commit();
            RestartActivity();
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Sets the firstRun flag in the same preferences file and closes the activity.
     */
    private void ShowTutorial()
    {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("firstRun", true);
        editor.commit();
        finish();
    }


    /**
     * Starts a fresh Options with animations off and finishes this one, so SetListView runs again
     * and the rows show the updated static values.
     */
    private void RestartActivity()
    {
        Intent intent = new Intent(m_Context, Options.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        m_Context.startActivity(intent);
        ((Activity)m_Context).overridePendingTransition(0, 0);
        ((Activity)m_Context).finish();
    }


    private void ShowApp()
    {

        setIntent("market://search?q=pub:SamplePublisher");
        Log.d("showapp", "metoda show app");
    }

    /**
     * Opens the link with an ACTION_VIEW intent; if no activity can handle it, a short toast shows
     * instead and the exception goes no further.
     */
    private void setIntent(String link)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        try
        {
            startActivity(intent);
        }
        catch(ActivityNotFoundException e)
        {
            Toast.makeText(getBaseContext(), getString(R.string.msg_browsernotfound),
                           Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Public methods taking a View have the form a layout's android:onClick attribute calls; each
     * one passes an app id string resource to linkToApp.
     */
    public void clickIc1(View v)
    {
        linkToApp(getString(R.string.uri_app1));
    }


    public void clickIc2(View v)
    {
        linkToApp(getString(R.string.uri_app2));
    }


    public void clickIc3(View v)
    {
        linkToApp(getString(R.string.uri_app3));
    }


    public void clickIc4(View v)
    {
        linkToApp(getString(R.string.uri_app4));
    }


    public void clickIc5(View v)
    {
        linkToApp(getString(R.string.uri_app5));
    }


    /**
     * Builds a market details link from the id and opens it, with the same toast fallback as
     * setIntent.
     */
    private void linkToApp(String link)
    {
        String address = "market://details?id=" + link;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(address));
        try
        {
            startActivity(intent);
        }
        catch(ActivityNotFoundException e)
        {
            Toast.makeText(getBaseContext(), getString(R.string.msg_browsernotfound),
                           Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Static, so settings can be loaded without this activity. The language is applied only when
     * the stored string differs from the current default; when nothing is stored, the default
     * itself comes back and nothing changes. The key count and subtitles fall back to 12 and
     * false.
     */
    public static void loadPreferences(Context context)
    {
        SharedPreferences userPreferences = context.getSharedPreferences(PREFERENCES_NAME,
                                                                         Context.MODE_PRIVATE);
        Locale deflang = Locale.getDefault();
        String language = userPreferences.getString(LANGUAGE, deflang.toString());
        if(!deflang.toString().equals(language))
        {
            setLocale(new Locale(language), context);
        }
        nOptionsKeysCount = userPreferences.getInt(KEYS_COUNT, DEFAULT_KEYS_COUNT);
        bOptionsSubtitles = userPreferences.getBoolean(SUBTITLES, DEFAULT_SUB);
    }
}
