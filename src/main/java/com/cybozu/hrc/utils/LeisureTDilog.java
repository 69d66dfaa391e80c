package com.cybozu.hrc.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cybozu.hrc.R;

/**
 * Full-screen help of the nearby screen. Its button closes it.
 */
public class LeisureTDilog extends Dialog {
    public LeisureTDilog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leisuredilog);
        findViewById(R.id.l_dialog_know).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
