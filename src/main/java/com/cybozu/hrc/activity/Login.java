package com.cybozu.hrc.activity;

import android.app.Activity;

public class Login extends Activity {

}
