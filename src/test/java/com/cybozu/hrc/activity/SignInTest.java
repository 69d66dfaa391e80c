package com.cybozu.hrc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.SharedPreferences;

import com.cybozu.hrc.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void newUserSignsInFromLoginAndReachesHrc() throws Exception {
        Intent next = AppRun.signIn("alice", "1");
        assertEquals(HRC.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.cybozu.hrc.preference", 0);
        Store.User alice = Store.byToken(prefs.getString("hrc.token", ""));
        assertNotNull(alice);
        assertEquals(alice.hrcId, prefs.getString("user.hrcId", ""));
        assertEquals(alice.weiboId, prefs.getString("settings.userid", ""));
        assertEquals("alice", prefs.getString("user.screenName", ""));
    }
}
