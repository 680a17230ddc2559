// Stand-in for the maker's library helpers: opens an app's page in the store.
package pl.weldevo.netigenapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class Utils {
    private static final String TAG = "Utils";

    private Utils() {
    }

    public static void openMarketLink(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No store app to open " + packageName, e);
        }
    }
}
