/*
 * Carries a check-in's picture end to end: NearbyTest.open and CheckInTest.checkIn reach a
 * SceneCheckIn, and a PicSelectDialog hosted on it offers camera, gallery and editor, each checked
 * by the intent it starts for a result. PictureEdit is then given a fake picture and text, its
 * colour and size dialog is applied, and it saves and confirms. Its result intent goes back to
 * SceneCheckIn through receiveResult, and the sent check-in must reach the stub server with a
 * picture.
 */
package com.cybozu.hrc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.cybozu.hrc.AppRun;
import com.cybozu.hrc.PicSelectDialog;
import com.cybozu.hrc.R;
import com.cybozu.hrc.utils.Const;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Nothing in the app opens PicSelectDialog: the test hosts it on SceneCheckIn, whose picture it fills. */
@RunWith(RobolectricTestRunner.class)
public class PictureToolsTest {

    /** Lets the background work this test started finish inside it. */
    @After
    public void settle() throws Exception {
        AppRun.settle();
    }

    @Test
    public void editedPictureReachesCheckInWithTheChosenTextColourAndSize() throws Exception {
        // The coordinates only give the nearby tab a position; the check-in screen is reached from
        // that tab.
        SceneCheckIn screen = CheckInTest.checkIn(NearbyTest.open("p4_pe", 31.25, 121.45));
        PicSelectDialog choose = new PicSelectDialog(screen);
        choose.show();
        ListView list = (ListView) choose.findViewById(R.id.more_list);
        // Positions 0, 1 and 2 are camera, gallery and editor; each click only records an intent
        // started for a result, which the next getNextStartedActivityForResult takes.
        list.performItemClick(null, 0, 0);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told to write to SceneCheckIn.imageUri, the static Uri the screen holds.
        assertEquals(SceneCheckIn.imageUri, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        list.performItemClick(null, 1, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        list.performItemClick(null, 2, 2);
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PictureEdit.class.getName(), edit.getComponent().getClassName());

        PictureEdit editor = Robolectric.buildActivity(PictureEdit.class, edit).setup().get();
        shadowOf(editor).clickMenuItem(Const.Menu_SelectPic);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The gallery pick is answered with an 80 by 60 picture that AppRun.picture serves at this
        // content URI.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(AppRun.picture("content://pictures/2", 80, 60)));
        EditText text = (EditText) editor.findViewById(R.id.edit_area);
        text.setText("你好");

        shadowOf(editor).clickMenuItem(Const.Menu_EditPic);   // OK untouched keeps the colour and size
        ShadowDialog.getLatestDialog().findViewById(R.id.attr_ok).performClick();
        // The untouched dialog keeps the defaults: red text at size 20.
        assertEquals(Color.RED, text.getCurrentTextColor());
        assertEquals(20f, text.getTextSize(), 0.01f);
        shadowOf(editor).clickMenuItem(Const.Menu_EditPic);
        Dialog attr = ShadowDialog.getLatestDialog();
        ((SeekBar) attr.findViewById(R.id.text_size)).setProgress(2);    // below 5 counts as 5
        ((SeekBar) attr.findViewById(R.id.text_red)).setProgress(0);
        ((SeekBar) attr.findViewById(R.id.text_green)).setProgress(128);
        attr.findViewById(R.id.attr_ok).performClick();
        // Red 0 and green 128, with blue at 0, give 0xff008000; size progress 2 is raised to the
        // minimum 5.
        assertEquals(0xff008000, text.getCurrentTextColor());
        assertEquals(5f, text.getTextSize(), 0.01f);

        shadowOf(editor).clickMenuItem(Const.Menu_SavePic);
        assertEquals(editor.getText(R.string.save_pic_success), ShadowToast.getTextOfLatestToast());
        shadowOf(editor).clickMenuItem(Const.Menu_ComfirmPic);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor's result is handed back to the check-in screen by hand, which then shows the
        // picture view.
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.checkin_msg_img).getVisibility());
        CheckInTest.send(screen, "编辑过的");
        // The last post of this user on the stub server carries a picture.
        assertNotNull(AppRun.lastPost("p4_pe").pic);
    }
}
