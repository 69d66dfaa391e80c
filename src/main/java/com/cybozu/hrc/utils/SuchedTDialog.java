/*
 * A Dialog subclass that adds nothing; each constructor passes straight to Dialog.
 */
package com.cybozu.hrc.utils;

import android.app.Dialog;
import android.content.Context;

public class SuchedTDialog extends Dialog {
    public SuchedTDialog(Context context) {
        super(context);
    }

    public SuchedTDialog(Context context, int theme) {
        super(context, theme);
    }
}
