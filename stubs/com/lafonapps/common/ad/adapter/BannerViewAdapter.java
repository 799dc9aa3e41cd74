// Stand-in for the lafonapps Common library, which is not served here: the banner that
// BaseActivity hands to onAdFailedToLoad. It only holds the banner view.
package com.lafonapps.common.ad.adapter;

import android.view.View;

public class BannerViewAdapter {

    private final View mAdView;

    public BannerViewAdapter(View adView) {
        mAdView = adView;
    }

    public View getAdView() {
        return mAdView;
    }
}
