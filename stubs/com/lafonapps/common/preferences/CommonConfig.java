// Stand-in for the lafonapps Common library, which is not served here: the shared settings the
// application fills at start (ad unit ids, display switches, market, statistics keys).
package com.lafonapps.common.preferences;

public class CommonConfig {

    public static final CommonConfig sharedCommonConfig = new CommonConfig();

    public String appID4Admob = "";
    public String bannerAdUnitID4Admob = "";
    public String nativeAdUnitID4Admob = "";
    public String nativeAdUnitID132H4Admob = "";
    public String nativeAdUnitID250H4Admob = "";
    public String splashAdUnitID4Admob = "";
    public String interstitialAdUnitID4Admob = "";

    public String appID4XiaoMi = "";
    public String bannerAdUnitID4XiaoMi = "";
    public String nativeAdUnitID4XiaoMi = "";
    public String nativeAdUnitID132H4XiaoMi = "";
    public String nativeAdUnitID250H4XiaoMi = "";
    public String splashAdUnitID4XiaoMi = "";
    public String interstitialAdUnitID4XiaoMi = "";

    public String appID4Tencent = "";
    public String bannerAdUnitID4Tencent = "";
    public String nativeAdUnitID4Tencent = "";
    public String nativeAdUnitID132H4Tencent = "";
    public String nativeAdUnitID250H4Tencent = "";
    public String splashAdUnitID4Tencent = "";
    public String interstitialAdUnitID4Tencent = "";

    public int numberOfTimesToPresentInterstitial;
    public String[] testDevices = new String[0];

    public boolean shouldShowAdButton;
    public boolean shouldShowRateButton;
    public boolean shouldShowBannerView;
    public boolean shouldShowSplashAd;
    public boolean shouldShowInterstitialAd;
    public boolean shouldComfirmBeforeDownloadAppOnBannerViewClick;
    public boolean shouldComfirmBeforeDownloadAppOnSplashAdClick;

    public String market = "";

    public String umengAppKey = "";
    public String leanCloudAppID = "";
    public String leanCloudAppKey = "";
}
