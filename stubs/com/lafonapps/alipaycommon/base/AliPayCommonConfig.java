// Stand-in for the lafonapps AliPayCommon library, which is not served here: the in-app purchase
// settings. There is no Alipay here, so pay always answers unpaid ("6002"). The purchase is valid
// while a deadline stored in SharedPreferences "alipay_common" lies ahead, and only tests store
// one, through setDeadTime.
package com.lafonapps.alipaycommon.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AliPayCommonConfig {

    private static final String TAG = "AliPayCommonConfig";
    private static final String KEY_DEAD_TIME = "deadTime";

    public static final AliPayCommonConfig sharedCommonConfig = new AliPayCommonConfig();

    public static String APPID;
    public static String RSA2_PRIVATE;

    public double ONEMONTH_PRICE;
    public double THREEMONTH_PRICE;
    public double ONEYEAR_PRICE;

    private String mProductName;
    private String mMarket;

    public void setOrderInformation(String productName, String market) {
        mProductName = productName;
        mMarket = market;
    }

    public void pay(String productType, Activity activity, PayCallBack callBack) {
        Log.i(TAG, "pay: " + mProductName + " " + productType + " (" + mMarket + "): no Alipay here");
        callBack.payFailure("6002");
    }

    public boolean getProductIsValid(Context context) {
        return getDeadTimeMillis(context) > System.currentTimeMillis();
    }

    public String getDeadTime(Context context) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(getDeadTimeMillis(context)));
    }

    /**
     * For tests only: nothing in the app calls this, so a purchase can only be made valid here.
     */
    public void setDeadTime(Context context, long millis) {
        prefs(context).edit().putLong(KEY_DEAD_TIME, millis).apply();
    }

    private long getDeadTimeMillis(Context context) {
        return prefs(context).getLong(KEY_DEAD_TIME, 0);
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("alipay_common", Context.MODE_PRIVATE);
    }
}
