// Stand-in for the maker's ad library: an activity base that sets the content view and gives an
// ad manager. No banner is loaded, so the banner area stays empty.
package pl.weldevo.netigenapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

public abstract class BaseBannerActivity extends Activity {
    private AdmobManager m_AdmobManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewID());
    }

    public AdmobManager getAdmobManager() {
        if (m_AdmobManager == null) {
            m_AdmobManager = new AdmobManager(this);
        }
        return m_AdmobManager;
    }

    public abstract String getAdmobAppID();

    public abstract RelativeLayout getBannerRelativeLayout();

    public abstract String getBannerId();

    public abstract String getFullScreenId();

    public abstract int getContentViewID();

    public abstract boolean isMultiFullScreenApp();
}
