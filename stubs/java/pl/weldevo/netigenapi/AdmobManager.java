// Stand-in for the maker's ad library's ad manager: there is never a full-screen ad to show, so
// the requested activity is started at once.
package pl.weldevo.netigenapi;

import android.app.Activity;
import android.content.Intent;

public class AdmobManager {
    private final Activity m_Activity;

    public AdmobManager(Activity activity) {
        m_Activity = activity;
    }

    /**
     * No ad is available, so this goes straight on to the intent. The flag is ignored.
     */
    public void showFullScreenIfAvailable(Intent intent, boolean flag) {
        m_Activity.startActivity(intent);
    }
}
