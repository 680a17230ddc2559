// Stand-in for Google's ad library AdSize: only the smart banner, taken as a plain 50dp banner.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    /**
     * The height is fixed at 50dp, unlike the library, whose smart banner height depends on the
     * screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int m_nHeightDp;

    private AdSize(int heightDp) {
        m_nHeightDp = heightDp;
    }

    public int getHeightInPixels(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(m_nHeightDp * density);
    }
}
