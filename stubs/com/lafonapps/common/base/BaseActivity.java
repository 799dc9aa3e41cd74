// Stand-in for the lafonapps Common library, which is not served here: the base of the app's
// screens. No ad network here: the banner is a plain "广告" placeholder put into the container the
// screen gives, or onAdFailedToLoad is called when the market has no banner unit id. Like an ad
// network's answer, the failure arrives later on the main thread, after onResume has returned.
package com.lafonapps.common.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lafonapps.common.ad.adapter.BannerViewAdapter;
import com.lafonapps.common.preferences.CommonConfig;

import java.util.Arrays;
import java.util.List;

public class BaseActivity extends Activity {

    private static final String TAG = "BaseActivity";
    private static final List<String> TENCENT_MARKETS =
            Arrays.asList("vivo", "huawei", "oppo", "qihu360", "samsung", "baidu");
    // AdMob's "no fill" code
    private static final int ERROR_CODE_NO_FILL = 3;

    private boolean mBannerLoaded;

    @Override
    protected void onResume() {
        super.onResume();
        // The content is set by now; the banner is loaded once per activity.
        if (!mBannerLoaded && CommonConfig.sharedCommonConfig.shouldShowBannerView) {
            mBannerLoaded = true;
            ViewGroup container = getBannerViewContainer();
            if (container != null) {
                loadBanner(container);
            }
        }
    }

    private void loadBanner(ViewGroup container) {
        TextView bannerView = new TextView(this);
        bannerView.setText("广告");
        bannerView.setTextColor(Color.WHITE);
        bannerView.setBackgroundColor(Color.GRAY);
        bannerView.setGravity(Gravity.CENTER);
        if (bannerAdUnitID().isEmpty()) {
            final BannerViewAdapter failed = new BannerViewAdapter();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        onAdFailedToLoad(failed, ERROR_CODE_NO_FILL);
                    }
                }
            });
            return;
        }
        container.addView(bannerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private String bannerAdUnitID() {
        CommonConfig config = CommonConfig.sharedCommonConfig;
        String market = config.market.toLowerCase();
        if ("xiaomi".equals(market)) {
            return config.bannerAdUnitID4XiaoMi;
        }
        if (TENCENT_MARKETS.contains(market)) {
            return config.bannerAdUnitID4Tencent;
        }
        return config.bannerAdUnitID4Admob;
    }

    /**
     * The area the banner goes into; null means the screen shows no banner.
     */
    protected ViewGroup getBannerViewContainer() {
        return null;
    }

    public void onAdFailedToLoad(BannerViewAdapter adapter, int errorCode) {
        Log.d(TAG, "onAdFailedToLoad: errorCode=" + errorCode);
    }
}
