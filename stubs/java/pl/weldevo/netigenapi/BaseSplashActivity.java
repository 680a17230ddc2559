// Stand-in for the maker's ad/splash library: a splash activity base that shows the loader layout
// and, when loading is finished, starts the next activity. No ads are shown and no payment is made.
package pl.weldevo.netigenapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class BaseSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.weldevo.churchorgan.R.layout.loader);
        onInit();
    }

    /**
     * Starts the activity given by getIntentToLaunch and closes the splash.
     */
    public void onFinishLoading() {
        startActivity(getIntentToLaunch());
        finish();
    }

    public abstract Intent getIntentToLaunch();

    public abstract boolean setUpLoaderClass();

    public abstract boolean isNoAdsPaymentAvailable();

    public abstract void clickPay();

    public abstract String getAdmobAppID();

    public abstract String getBannerId();

    public abstract String getFullScreenId();

    public abstract boolean isMultiFullScreenApp();

    protected abstract void onInit();
}
