/*
 * Shows the challenge hint dialog from dialog_hint_challenge with yes and no text buttons, both
 * handled by the dialog's own onClick. Each tap calls its matching listener if one is set. The
 * listeners are read at click time, so they can be set before or after show.
 */
package com.garteto.piano.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garteto.piano.R;

/**
 * Back-key dialog inviting the user to the song challenge. The buttons only call their listeners;
 * the caller dismisses the dialog.
 */
public class HintDialog extends Dialog implements View.OnClickListener {

    private onYesOnclickListener mYesOnclickListener;
    private onNoOnclickListener mNoOnclickListener;

    public HintDialog(Context context) {
        // Uses the ActionSheetDialogStyle theme for its look.
        super(context, R.style.ActionSheetDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hint_challenge);
        // A touch outside does not close the dialog.
        setCanceledOnTouchOutside(false);
        TextView tvYes = (TextView) findViewById(R.id.tv_yes);
        TextView tvNo = (TextView) findViewById(R.id.tv_no);
        tvYes.setOnClickListener(this);
        tvNo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap with no listener set does nothing.
        switch (v.getId()) {
            case R.id.tv_yes:
                if (mYesOnclickListener != null) {
                    mYesOnclickListener.onYesClick();
                }
                break;
            case R.id.tv_no:
                if (mNoOnclickListener != null) {
                    mNoOnclickListener.onNoClick();
                }
                break;
            default:
                break;
        }
    }

    public void setYesOnclickListener(onYesOnclickListener yesOnclickListener) {
        mYesOnclickListener = yesOnclickListener;
    }

    public void setNoOnclickListener(onNoOnclickListener noOnclickListener) {
        mNoOnclickListener = noOnclickListener;
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
