// Stand-in for the lafonapps Common library, which is not served here: the rate button of the
// main screen; a tap opens the store page for the attached activity.
package com.lafonapps.common.rate;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AppRateButton extends ImageView {

    private Activity mAttachedActivity;

    public AppRateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRater.defaultAppRater.goRating(mAttachedActivity);
            }
        });
    }

    public void setAttachedActivity(Activity activity) {
        mAttachedActivity = activity;
    }
}
