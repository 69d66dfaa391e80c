package com.cybozu.hrc.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cybozu.hrc.R;

/**
 * Full-screen help of the check-in screen. Its button closes it.
 */
public class CheckInTDialog extends Dialog {
    public CheckInTDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkdialog);
        findViewById(R.id.checi_dialog_know).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
