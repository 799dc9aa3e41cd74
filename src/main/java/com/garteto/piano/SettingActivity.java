/*
 * Settings screen whose rows open the survey, the suggestion dialog, app rating, the subscription
 * screen and an update check. onCreate calls initView, which binds the views and fills the version
 * row, then setListener, which attaches throttled click streams to those fields and so needs them
 * set first. The version row is filled once at creation from VersionAutoUpdater, and the update
 * row asks it again on each tap.
 */
package com.garteto.piano;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.rxbinding2.view.RxView;
import com.lafonapps.common.base.BaseActivity;
import com.lafonapps.common.feedback.FeedBack;
import com.lafonapps.common.rate.AppRater;
import com.lafonapps.common.update.VersionAutoUpdater;
import com.lafonapps.common.update.bean.Version;
import com.garteto.piano.Subscription.SubscriptionActivity;
import com.garteto.piano.Subscription.WenJuanActivity;
import com.garteto.piano.view.RedTipImageButton;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class SettingActivity extends BaseActivity {

    ImageView ivBack;
    RedTipImageButton arrowIv;
    RelativeLayout rlWenJuan;
    RelativeLayout rlJianYi;
    RelativeLayout rlPingJia;
    private RedTipImageButton rtib_buttom;
    private TextView tv_new_version;
    /**
     * Latest result of VersionAutoUpdater.hasNewVersion, refreshed at creation and on each update
     * tap.
     */
    private boolean isHasNewVersion;
    RelativeLayout rl_upload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // initView runs first because setListener subscribes to clicks on the fields it fills.
        initView();
        setListener();
    }

    private void setListener() {
        // Each row's clicks pass through throttleFirst, which lets the first tap through and drops
        // any others for the next second, so two taps 300 ms apart act once rather than twice.
        RxView.clicks(ivBack).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        finish();
                    }
                });
        // 问卷调查
        RxView.clicks(rlWenJuan).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Intent intent = new Intent(SettingActivity.this, WenJuanActivity.class);
                        startActivity(intent);
                    }
                });
        // 用户建议
        RxView.clicks(rlJianYi).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        FeedBack.showSuggestionDialog(SettingActivity.this);
                    }
                });
        // 我要评价
        RxView.clicks(rlPingJia).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        AppRater.defaultAppRater.goRating(SettingActivity.this);
                    }
                });

        RxView.clicks(arrowIv).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        rlWenJuan = (RelativeLayout) findViewById(R.id.rlWenJuan);
        rlJianYi = (RelativeLayout) findViewById(R.id.rlJianYi);
        rlPingJia = (RelativeLayout) findViewById(R.id.rlPingJia);
        arrowIv = findViewById(R.id.right_icon_iv);
        tv_new_version = findViewById(R.id.tv_new_version);
        rtib_buttom = findViewById(R.id.rtib_buttom);
        rl_upload = findViewById(R.id.rl_upload);
        // The red tip position is set only when the view exists in the layout.
        if (arrowIv!=null){
            arrowIv.setRedTipPosition(2);
        }
        if (rtib_buttom!=null){
            rtib_buttom.setRedTipPosition(2);
        }

        // An update check is triggered before hasNewVersion is read. When an update is known, the
        // row shows the red tip and the version text; otherwise the tip is hidden and the text
        // cleared.
        VersionAutoUpdater.autoUpdateOnce(this);
        isHasNewVersion = VersionAutoUpdater.hasNewVersion();
        Log.i("是否有最新版本", isHasNewVersion + "");
        if (VersionAutoUpdater.hasNewVersion()) {
            rtib_buttom.setVisibility(View.VISIBLE);
            Version newVersion = VersionAutoUpdater.getNewVersion();
            // String concatenation turns the Version into its toString form.
            tv_new_version.setText(newVersion + "");
        } else {
            rtib_buttom.setVisibility(View.GONE);
            tv_new_version.setText("");
        }
        rl_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks again on each tap, so an update found after creation is still offered; with
                // none, a toast says the app is already on the latest version.
                isHasNewVersion = VersionAutoUpdater.hasNewVersion();
                if (isHasNewVersion) {
                    VersionAutoUpdater.autoUpdateOnce(SettingActivity.this);
                } else {
                    Toast.makeText(SettingActivity.this, "您已是最新版本！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //开通会员
        findViewById(R.id.vip_relative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the subscription screen directly, without the throttle used for the rows
                // in setListener.
                Intent intent = new Intent(SettingActivity.this, SubscriptionActivity.class);
                startActivity(intent);
            }
        });

    }
}
