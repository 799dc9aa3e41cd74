// Stand-in for the RxPermissions library, which is not served here: for each upstream item,
// emits true when every named permission is granted; otherwise asks the platform for the missing
// ones and emits false.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

public class RxPermissions {

    private static final int REQUEST_CODE = 42;

    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public ObservableTransformer<Object, Boolean> ensure(final String... permissions) {
        return new ObservableTransformer<Object, Boolean>() {
            @Override
            public ObservableSource<Boolean> apply(Observable<Object> upstream) {
                return upstream.map(new Function<Object, Boolean>() {
                    @Override
                    public Boolean apply(Object o) {
                        List<String> missing = new ArrayList<>();
                        for (String permission : permissions) {
                            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                                missing.add(permission);
                            }
                        }
                        if (missing.isEmpty()) {
                            return true;
                        }
                        // Unlike RxPermissions, which waits for the user's answer before emitting
                        // whether all were granted, this stub emits false at once, so a grant made
                        // in the dialog reaches no subscriber.
                        ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]), REQUEST_CODE);
                        return false;
                    }
                });
            }
        };
    }
}
