// Stand-in for the lafonapps Common library, which is not served here: the banner that
// BaseActivity hands to onAdFailedToLoad.
package com.lafonapps.common.ad.adapter;

public class BannerViewAdapter {
}
