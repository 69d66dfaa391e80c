package com.cybozu.hrc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows a fixed SMS registration message in the shared content_dialog layout.
 */
public class SmsDialog extends Dialog {
	private TextView tv;

	public SmsDialog(Context context) {
		super(context);
		setTitle(getContext().getText(R.string.sms_reg));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_dialog);

		tv = (TextView) findViewById(R.id.content_text);
		// This text is a literal rather than a string resource like ContentDialog's bodies, so
		// locale resources never replace it.
		tv
				.setText("\ufffd\ufffd\u00e3\ufffd\ufffd\ufffd\ufffd\ufffd\u05e2\ufffd\ufffd\ufffd\u0473\u0279\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04ea\ufffd\ufffd\ufffd\ufffd\u02210.1\u052a\ufffd\ufffd\ufffd\u0177\ufffd\ufffd\u00e1\ufffd\n\ufffd\ufffd\ufffd\ufffd\ufffd1\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03b4\ufffd\u0575\ufffd\ufffd\u0638\ufffd\ufffd\ufffd\ufffd\ufffd\u02b9\ufffd\u00f1\ufffd\ufffd\u05bb\ufffd\ufffd\u03aa\ufffd\u00fb\ufffd\ufffd\ufffd\ufffd\u05bb\ufffd\ufffd\ufffd\ufffd\u03bb\ufffd\ufffd\u03aa\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ub863\n\ufffd\ufffd\ufffd\ufffd\ufffd\u063c\ufffd\u0621\ufffd");
	}
}
