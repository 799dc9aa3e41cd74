/*
 * Fills the shared CommonConfig and AliPayCommonConfig singletons once, when the application
 * starts. onCreate stores this instance in a static field and writes ad unit IDs for three
 * networks. It then sets display flags, the channel and analytics keys, and calls
 * Common.initialize. After that it sets the Alipay order details, prices and key. Last, it
 * rewrites the ad display flags based on what getProductIsValid reports. Order matters: any field
 * written after Common.initialize has not been set yet while that call runs.
 */
package com.garteto.piano;

import android.support.multidex.MultiDexApplication;

import com.lafonapps.alipaycommon.base.AliPayCommonConfig;
import com.lafonapps.common.Common;
import com.lafonapps.common.preferences.CommonConfig;

public class DemoApplication extends MultiDexApplication {

    private static final String TAG = DemoApplication.class.getCanonicalName();

    /**
     * Set only in onCreate and never cleared, so getSharedApplication returns null if called
     * before onCreate has run.
     */
    private static DemoApplication sharedApplication;

    public static DemoApplication getSharedApplication() {
        return sharedApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other work, so code reached from the calls below that uses
        // getSharedApplication already gets this instance.
        sharedApplication = this;
        // 以下为Common库配置

        // 1. Admob 相关配置
        CommonConfig.sharedCommonConfig.appID4Admob = "YOUR_ADMOB_APP_ID";
        // Each network block writes the same seven fields in the same order: app ID, then banner,
        // native, native 132H, native 250H, splash and interstitial unit IDs. Several of them are
        // left as empty strings.
        CommonConfig.sharedCommonConfig.bannerAdUnitID4Admob = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.nativeAdUnitID4Admob = "";
        CommonConfig.sharedCommonConfig.nativeAdUnitID132H4Admob = "";
        CommonConfig.sharedCommonConfig.nativeAdUnitID250H4Admob = "";
        CommonConfig.sharedCommonConfig.splashAdUnitID4Admob = "";
        CommonConfig.sharedCommonConfig.interstitialAdUnitID4Admob = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";

        // 2. 小米相关配置
        CommonConfig.sharedCommonConfig.appID4XiaoMi = "YOUR_XIAOMI_APP_ID";
        CommonConfig.sharedCommonConfig.bannerAdUnitID4XiaoMi = "YOUR_XIAOMI_BANNER_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.nativeAdUnitID4XiaoMi = "YOUR_XIAOMI_NATIVE_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.nativeAdUnitID132H4XiaoMi = "";
        CommonConfig.sharedCommonConfig.nativeAdUnitID250H4XiaoMi = "YOUR_XIAOMI_NATIVE_250H_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.splashAdUnitID4XiaoMi = "YOUR_XIAOMI_SPLASH_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.interstitialAdUnitID4XiaoMi = "";

        // 3. 腾讯广告相关配置，下面按渠道覆盖
        CommonConfig.sharedCommonConfig.appID4Tencent = "YOUR_TENCENT_APP_ID";
        CommonConfig.sharedCommonConfig.bannerAdUnitID4Tencent = "YOUR_TENCENT_BANNER_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.nativeAdUnitID4Tencent = "";
        CommonConfig.sharedCommonConfig.nativeAdUnitID132H4Tencent = "";
        CommonConfig.sharedCommonConfig.nativeAdUnitID250H4Tencent = "";
        CommonConfig.sharedCommonConfig.splashAdUnitID4Tencent = "YOUR_TENCENT_SPLASH_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.interstitialAdUnitID4Tencent = "";
        // The Tencent defaults above stay unless a channel block below matches. Each block
        // compares a channel name literal with "xiaomi" ignoring case, which is the same name
        // later stored in market. On a match it replaces all seven Tencent fields. With "vivo"
        // against "xiaomi" the comparison is false, so this block is skipped and the defaults
        // remain.
        if ("vivo".equalsIgnoreCase("xiaomi")) {
            CommonConfig.sharedCommonConfig.appID4Tencent = "YOUR_TENCENT_APP_ID";
            CommonConfig.sharedCommonConfig.bannerAdUnitID4Tencent = "YOUR_TENCENT_BANNER_AD_UNIT_ID_VIVO";
            CommonConfig.sharedCommonConfig.nativeAdUnitID4Tencent = "";
            CommonConfig.sharedCommonConfig.nativeAdUnitID132H4Tencent = "";
            CommonConfig.sharedCommonConfig.nativeAdUnitID250H4Tencent = "";
            CommonConfig.sharedCommonConfig.splashAdUnitID4Tencent = "YOUR_TENCENT_SPLASH_AD_UNIT_ID_VIVO";
            CommonConfig.sharedCommonConfig.interstitialAdUnitID4Tencent = "";
        }
        // Same pattern for huawei. Only the banner and splash IDs differ from the defaults.
        if ("huawei".equalsIgnoreCase("xiaomi")) {
            CommonConfig.sharedCommonConfig.appID4Tencent = "YOUR_TENCENT_APP_ID";
            CommonConfig.sharedCommonConfig.bannerAdUnitID4Tencent = "YOUR_TENCENT_BANNER_AD_UNIT_ID_HUAWEI";
            CommonConfig.sharedCommonConfig.nativeAdUnitID4Tencent = "";
            CommonConfig.sharedCommonConfig.nativeAdUnitID132H4Tencent = "";
            CommonConfig.sharedCommonConfig.nativeAdUnitID250H4Tencent = "";
            CommonConfig.sharedCommonConfig.splashAdUnitID4Tencent = "YOUR_TENCENT_SPLASH_AD_UNIT_ID_HUAWEI";
            CommonConfig.sharedCommonConfig.interstitialAdUnitID4Tencent = "";
        }
        // Same pattern for oppo, again changing only the banner and splash IDs.
        if ("oppo".equalsIgnoreCase("xiaomi")) {
            CommonConfig.sharedCommonConfig.appID4Tencent = "YOUR_TENCENT_APP_ID";
            CommonConfig.sharedCommonConfig.bannerAdUnitID4Tencent = "YOUR_TENCENT_BANNER_AD_UNIT_ID_OPPO";
            CommonConfig.sharedCommonConfig.nativeAdUnitID4Tencent = "";
            CommonConfig.sharedCommonConfig.nativeAdUnitID132H4Tencent = "";
            CommonConfig.sharedCommonConfig.nativeAdUnitID250H4Tencent = "";
            CommonConfig.sharedCommonConfig.splashAdUnitID4Tencent = "YOUR_TENCENT_SPLASH_AD_UNIT_ID_OPPO";
            CommonConfig.sharedCommonConfig.interstitialAdUnitID4Tencent = "";
        }
        // Same pattern for qihu360.
        if ("qihu360".equalsIgnoreCase("xiaomi")) {
            CommonConfig.sharedCommonConfig.appID4Tencent = "YOUR_TENCENT_APP_ID";
            CommonConfig.sharedCommonConfig.bannerAdUnitID4Tencent = "YOUR_TENCENT_BANNER_AD_UNIT_ID_QIHU360";
            CommonConfig.sharedCommonConfig.nativeAdUnitID4Tencent = "";
            CommonConfig.sharedCommonConfig.nativeAdUnitID132H4Tencent = "";
            CommonConfig.sharedCommonConfig.nativeAdUnitID250H4Tencent = "";
            CommonConfig.sharedCommonConfig.splashAdUnitID4Tencent = "YOUR_TENCENT_SPLASH_AD_UNIT_ID_QIHU360";
            CommonConfig.sharedCommonConfig.interstitialAdUnitID4Tencent = "";
        }
        // The samsung and baidu blocks write the same values as the defaults, so a match here
        // would leave the Tencent fields unchanged.
        if ("samsung".equalsIgnoreCase("xiaomi")) {
            CommonConfig.sharedCommonConfig.appID4Tencent = "YOUR_TENCENT_APP_ID";
            CommonConfig.sharedCommonConfig.bannerAdUnitID4Tencent = "YOUR_TENCENT_BANNER_AD_UNIT_ID";
            CommonConfig.sharedCommonConfig.nativeAdUnitID4Tencent = "";
            CommonConfig.sharedCommonConfig.nativeAdUnitID132H4Tencent = "";
            CommonConfig.sharedCommonConfig.nativeAdUnitID250H4Tencent = "";
            CommonConfig.sharedCommonConfig.splashAdUnitID4Tencent = "YOUR_TENCENT_SPLASH_AD_UNIT_ID";
            CommonConfig.sharedCommonConfig.interstitialAdUnitID4Tencent = "";
        }
        if ("baidu".equalsIgnoreCase("xiaomi")) {
            CommonConfig.sharedCommonConfig.appID4Tencent = "YOUR_TENCENT_APP_ID";
            CommonConfig.sharedCommonConfig.bannerAdUnitID4Tencent = "YOUR_TENCENT_BANNER_AD_UNIT_ID";
            CommonConfig.sharedCommonConfig.nativeAdUnitID4Tencent = "";
            CommonConfig.sharedCommonConfig.nativeAdUnitID132H4Tencent = "";
            CommonConfig.sharedCommonConfig.nativeAdUnitID250H4Tencent = "";
            CommonConfig.sharedCommonConfig.splashAdUnitID4Tencent = "YOUR_TENCENT_SPLASH_AD_UNIT_ID";
            CommonConfig.sharedCommonConfig.interstitialAdUnitID4Tencent = "";
        }

        // 3. 全屏广告展示频率设置
        CommonConfig.sharedCommonConfig.numberOfTimesToPresentInterstitial = 500;

        // 4. 设置广告测试设备的设备ID
        CommonConfig.sharedCommonConfig.testDevices = new String[]{"2C9270EC5E2399DACDF33A46E8DC2D6F", "9EA2D00F904827362B7884C4259751A8", "7D7F2B00AF6363FDC4543469FD795252","1F8E7AAC8E3CBC858BA898C9963E884D","22D7B6A3C02800E873B2425C7D75C9E0","18D6D8507C979FFCD21EEA591DFBE7E5","3CD790AC09E58F82294693C152077008","5B2520273C808958AEA3D428C06FCB76"};

        // 5. 控制“发布者广告”“应用评分”、横幅广告和开屏广告的显示
        CommonConfig.sharedCommonConfig.shouldShowAdButton = false;
        // These flags are in force when Common.initialize runs. Afterwards, shouldShowAdButton,
        // shouldShowBannerView and shouldShowSplashAd are written again by the purchase check at
        // the end of onCreate.
        CommonConfig.sharedCommonConfig.shouldShowRateButton = true;
        CommonConfig.sharedCommonConfig.shouldShowBannerView = true;
        CommonConfig.sharedCommonConfig.shouldShowSplashAd = true;

        // 6. 控制是否显示全屏广告界面
        CommonConfig.sharedCommonConfig.shouldShowInterstitialAd = false;

        // 7. 控制是否要从打开第三方应用前弹出询问框，设置为false，不显示询问框
        CommonConfig.sharedCommonConfig.shouldComfirmBeforeDownloadAppOnBannerViewClick = false;
        CommonConfig.sharedCommonConfig.shouldComfirmBeforeDownloadAppOnSplashAdClick = false;

        // 8. 应用发布的渠道
        CommonConfig.sharedCommonConfig.market = "xiaomi";

        // 9. 友盟统计的AppKey和LeanCloud的Appid和Appkey
        CommonConfig.sharedCommonConfig.umengAppKey = "YOUR_UMENG_APP_KEY";
        // Analytics keys must be set here, before Common.initialize, to be present when it runs.
        CommonConfig.sharedCommonConfig.leanCloudAppID = "YOUR_LEANCLOUD_APP_ID";
        CommonConfig.sharedCommonConfig.leanCloudAppKey = "YOUR_LEANCLOUD_APP_KEY";



        // Runs after every CommonConfig field above has been written. The Alipay setup and the
        // flag rewrite that follow have not happened yet at this point.
        Common.initialize(DemoApplication.this);

        // 以下为支付宝内购配置
        // 商品名称和渠道
        AliPayCommonConfig.sharedCommonConfig.setOrderInformation("模拟钢琴","xiaomi");
        // 支付宝的APPID
        AliPayCommonConfig.APPID = "YOUR_ALIPAY_APP_ID";

        // 用户在你的应用中购买商品的金额
        AliPayCommonConfig.sharedCommonConfig.ONEMONTH_PRICE = 2.99;
        // Prices are doubles in the same unit. Per month, one month costs 2.99, three months cost
        // 6.99 / 3 ≈ 2.33, and a year costs 25.99 / 12 ≈ 2.17.
        AliPayCommonConfig.sharedCommonConfig.THREEMONTH_PRICE = 6.99;
        AliPayCommonConfig.sharedCommonConfig.ONEYEAR_PRICE = 25.99;


        // RSA2的私钥
        AliPayCommonConfig.RSA2_PRIVATE = "YOUR_RSA2_PRIVATE_KEY";


        // **针对有内购和无内购的切换**
        if(AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)){// 有内购
            // When getProductIsValid returns true, the banner is hidden. Both branches keep the ad
            // button off and the splash ad on, so they differ only in shouldShowBannerView.
            CommonConfig.sharedCommonConfig.shouldShowAdButton = false;
            CommonConfig.sharedCommonConfig.shouldShowBannerView = false;
            CommonConfig.sharedCommonConfig.shouldShowSplashAd = true;
        }else{// 无内购
            // Otherwise the banner stays shown, matching the earlier setting.
            CommonConfig.sharedCommonConfig.shouldShowAdButton = false;
            CommonConfig.sharedCommonConfig.shouldShowBannerView = true;
            CommonConfig.sharedCommonConfig.shouldShowSplashAd = true;
        }

    }

}
