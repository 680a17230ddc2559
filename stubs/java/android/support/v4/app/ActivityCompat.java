// Stand-in for the support library's ActivityCompat (replaces r7's class of that name): the
// permission calls, handed on to the platform (minSdk 23).
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class ActivityCompat {

    private ActivityCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
