/*
 * Shows a title-less, dialog-style prompt with two buttons. Each click logs a Baidu StatService
 * event and then closes the activity; the unlock button also opens SubscriptionActivity.
 */
package com.garteto.piano;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;

import com.baidu.mobstat.StatService;
import com.garteto.piano.Subscription.SubscriptionActivity;

import mehdi.sakout.fancybuttons.FancyButton;

public class DialogActivity extends Activity implements View.OnClickListener {

    private FancyButton fbt_continue;
    private FancyButton fbt_deblocking_all;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 请求窗口特征：把activity设置成dialog形式（没有标题）
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 要写在setContentView()方法之前才生效
        setContentView(R.layout.dialog_hint);
        // A tap outside the window does not close it, so the user leaves through one of the two
        // buttons.
        setFinishOnTouchOutside(false);//点击空白处不消失
        initView();
    }

    /**
     * Must run after setContentView, since findViewById looks up views in the layout that call
     * inflated.
     */
    private void initView() {
        fbt_continue = (FancyButton) findViewById(R.id.fbt_continue);
        fbt_deblocking_all = (FancyButton) findViewById(R.id.fbt_deblocking_all);
        fbt_continue.setOnClickListener(this);
        fbt_deblocking_all.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fbt_continue:
                // The event is logged before finish(), so it is recorded even though the screen
                // then closes.
                StatService.onEvent(DialogActivity.this, "钢琴曲目界面-解锁-付费引导弹窗-我知道了按钮", "notunlockiknow", 1);
                finish();
                break;

            case R.id.fbt_deblocking_all:
                StatService.onEvent(DialogActivity.this, "钢琴曲目界面-解锁-付费引导弹窗-快速解锁按钮", "fastunlock", 1);
                // SubscriptionActivity is started before finish(), so this prompt is no longer in
                // the back stack when the user backs out of subscription.
                startActivity(new Intent(DialogActivity.this, SubscriptionActivity.class));
                finish();
                break;
        }
    }
}
