/*
 * Shows a dialog with a label and an image that spins while shown, styled by CustomProgressDialog.
 * The label defaults to "加载中" and can be changed before or while showing. Every show call attaches
 * and restarts the rotation animation before the dialog appears, and show(label) sets the text
 * first.
 */
package com.mivaza.wai.view;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaza.wai.R;

public class MyProgressDialog extends Dialog {
    private ImageView loadImageView;
    private TextView labelTextView;
    private Animation animation;

    public MyProgressDialog(Context context, String label) {
        super(context, R.style.CustomProgressDialog);
        setCancelable(false);
        setContentView(R.layout.dialog_progress_my);
        // This later call overrides the earlier setCancelable(false), so the dialog can be
        // cancelled.
        setCancelable(true);
        loadImageView = (ImageView) findViewById(R.id.progress_img);
        labelTextView = (TextView) findViewById(R.id.progress_label);
        labelTextView.setText(label);
        animation = AnimationUtils.loadAnimation(context,
                R.anim.progress_rotate);
    }

    public void setLabel(String label) {
        labelTextView.setText(label);
    }

    public MyProgressDialog(Context context) {
        this(context, "加载中");
    }

    @Override
    public void show() {
        loadImageView.setAnimation(animation);
        animation.start();
        super.show();
    }

    public void show(String label) {
        setLabel(label);
        this.show();
    }
}
