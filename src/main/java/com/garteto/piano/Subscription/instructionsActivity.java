/*
 * Shows the subscription terms screen with a back button. The terms text is built when the screen
 * is created and includes the one-month, three-month and one-year prices read from
 * AliPayCommonConfig.sharedCommonConfig.
 */
package com.garteto.piano.Subscription;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lafonapps.alipaycommon.base.AliPayCommonConfig;
import com.garteto.piano.R;

/**
 * Subscription terms; the plan prices come from the shared pay config.
 */
public class instructionsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView. Android rejects window features once content has been
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvInstructions = (TextView) findViewById(R.id.tv_instructions);
        // The prices are read once here. A later change in the config does not show until the
        // screen is recreated.
        tvInstructions.setText("订阅说明：\n"
                + "1. 一个月会员 " + AliPayCommonConfig.sharedCommonConfig.ONEMONTH_PRICE + "元\n"
                + "2. 三个月会员 " + AliPayCommonConfig.sharedCommonConfig.THREEMONTH_PRICE + "元\n"
                + "3. 一年会员 " + AliPayCommonConfig.sharedCommonConfig.ONEYEAR_PRICE + "元\n"
                + "4. 会员期间所有钢琴曲目全部解锁，并去除横幅广告。\n"
                + "5. 通过支付宝付款，会员到期后需重新开通。");
    }
}
