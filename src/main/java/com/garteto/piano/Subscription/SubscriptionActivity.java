/*
 * Shows three subscription plans and starts a purchase through the shared AliPayCommonConfig when
 * one is tapped, reporting the outcome in toasts. onCreate routes the plan views to this
 * activity's onClick, which maps each view id to a product key and passes it to pay along with one
 * shared callback. onResume rewrites the status text each time the screen returns to the
 * foreground, showing the subscription end time while the product is valid and a promotional line
 * otherwise.
 */
package com.garteto.piano.Subscription;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lafonapps.alipaycommon.base.AliPayCommonConfig;
import com.lafonapps.alipaycommon.base.PayCallBack;
import com.garteto.piano.R;

public class SubscriptionActivity extends AppCompatActivity implements View.OnClickListener{

    TextView timeText;

    private TextView tv_yuanjia1;
    private TextView tv_yuanjia2;
    private TextView tv_yuanjia3;

    /**
     * One callback serves all three plans. In payFailure, only codes "6002" and "6001" show a
     * message, and any other code shows nothing. errorCode is dereferenced, so it must be
     * non-null.
     */
    private PayCallBack payCallBack = new PayCallBack() {

        @Override
        public void paySuccess() {
            Toast.makeText(SubscriptionActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void payFailure(String errorCode) {
            if (errorCode.equals("6002")) {
                Toast.makeText(SubscriptionActivity.this, "支付失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
            if (errorCode.equals("6001")) {
                Toast.makeText(SubscriptionActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        // All three plan views share this activity as their listener, so onClick tells them apart
        // by view id.
        findViewById(R.id.oneMonth).setOnClickListener(this);
        findViewById(R.id.ThreeMonth).setOnClickListener(this);
        findViewById(R.id.oneYear).setOnClickListener(this);

        // Tapping the subscription-notes text opens instructionsActivity on top of this screen.
        TextView textView = (TextView) findViewById(R.id.dingyueshuoming);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SubscriptionActivity.this,instructionsActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.sub_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscriptionActivity.this.finish();
            }
        });
        // timeText is only read in onResume, which always runs after onCreate, so it is set before
        // use.
        timeText = (TextView) findViewById(R.id.dingyueTime);
    }

    @Override
    public void onClick(View v) {
        // The id ThreeMonth maps to the lower-case key "threeMonth", and the keys are passed to
        // pay exactly as written; views with other ids fall to default and do nothing.
        switch (v.getId()){
            case R.id.oneMonth:
                AliPayCommonConfig.sharedCommonConfig.pay("oneMonth", this, payCallBack);
                break;
            case R.id.ThreeMonth:
                AliPayCommonConfig.sharedCommonConfig.pay("threeMonth", this, payCallBack);
                break;
            case R.id.oneYear:
                AliPayCommonConfig.sharedCommonConfig.pay("oneYear", this, payCallBack);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The validity check runs here rather than in onCreate, so the text is refreshed every
        // time the activity comes back to the foreground.
        if (timeText != null) {
            if (AliPayCommonConfig.sharedCommonConfig.getProductIsValid(SubscriptionActivity.this)) {
                timeText.setText("您的订阅截至时间:" + AliPayCommonConfig.sharedCommonConfig.getDeadTime(SubscriptionActivity.this));
            } else {
                timeText.setText("VIP限时降价：订阅提供以下时间段");
            }
        }
    }

}
