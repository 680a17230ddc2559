package com.weldevo.churchorgan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

public class OtherApps extends Activity {

    /**
     * These row views are looked up in initListeners, and each must exist in otherapps_layout or
     * the setOnClickListener call that follows throws a NullPointerException.
     */
    LinearLayout piano_lessons, piano, perkusja, metronom, flet, gitara;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.otherapps_layout);

        initListeners();
    }

    private void initListeners() {

        piano_lessons = (LinearLayout) findViewById(R.id.piano_lessons);
        piano = (LinearLayout) findViewById(R.id.piano);
        perkusja = (LinearLayout) findViewById(R.id.perkusja);
        metronom = (LinearLayout) findViewById(R.id.metronom);
        flet = (LinearLayout) findViewById(R.id.flet);
        gitara = (LinearLayout)findViewById(R.id.gitara);

        piano_lessons.setOnClickListener(v -> linkToApp("pl.weldevo.pianolessons"));
        piano.setOnClickListener(v -> linkToApp("com.weldevo.piano"));
        perkusja.setOnClickListener(v -> linkToApp("com.weldevo.bestpercussion"));
        metronom.setOnClickListener(v -> linkToApp("com.weldevo.metronomedemo"));
        flet.setOnClickListener(v -> linkToApp("pl.weldevo.flute"));
        gitara.setOnClickListener(v -> linkToApp("pl.weldevo.bestclassicguitarfree"));
    }

    private void linkToApp(String app) {
        String url = "market://details?id=" + app;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // ActivityNotFoundException means no installed app accepts the link, so the user sees
            // the msg_browsernotfound text.
            Toast.makeText(
                    getBaseContext(),
                    getString(R.string.msg_browsernotfound),
                    Toast.LENGTH_SHORT).show();
        }
    }

}
