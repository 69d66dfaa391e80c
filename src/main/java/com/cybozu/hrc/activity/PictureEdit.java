package com.cybozu.hrc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cybozu.hrc.R;
import com.cybozu.hrc.TextAttrDialog;
import com.cybozu.hrc.utils.ChangePicToScreen;
import com.cybozu.hrc.utils.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Writes text on a picture in the chosen colour and size, saves it to the HRC folder of the
 * external storage and returns the saved picture's Uri to the caller.
 */
public class PictureEdit extends Activity {

	private static final int GET_PIC = 0;

	private View mEditView;
	private ImageView mPic;
	private EditText mText;
	private Bitmap mBitmap;
	private Uri mSavedUri;
	private int mColor = Color.RED;
	private int mSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEditView = getLayoutInflater().inflate(R.layout.pictureedit, null);
		setContentView(mEditView);
		mPic = (ImageView) findViewById(R.id.pic_layout);
		mText = (EditText) findViewById(R.id.edit_area);
		mText.setTextColor(mColor);
		mText.setTextSize(mSize);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, Const.Menu_SelectPic, 1, getText(R.string.pic_select)).setIcon(R.drawable.picture_select);
		menu.add(Menu.NONE, Const.Menu_EditPic, 2, getText(R.string.pic_edit)).setIcon(R.drawable.picture_edit);
		menu.add(Menu.NONE, Const.Menu_SavePic, 3, getText(R.string.save_pic)).setIcon(R.drawable.picture_save);
		menu.add(Menu.NONE, Const.Menu_ComfirmPic, 4, getText(R.string.pic_confirm));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Const.Menu_SelectPic:
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.setType("image/*");
			startActivityForResult(getImage, GET_PIC);
			break;
		case Const.Menu_EditPic:
			setContentView(mEditView);
			new TextAttrDialog(this, mColor, mSize, new TextAttrDialog.onConfirmListener() {
				public void setText(int color, int size) {
					mColor = color;
					mSize = size;
					mText.setTextColor(color);
					mText.setTextSize(size);
				}
			}).show();
			break;
		case Const.Menu_SavePic:
			savePic();
			break;
		case Const.Menu_ComfirmPic:
			// Nothing saved yet leaves the result cancelled.
			if (mSavedUri != null) {
				setResult(RESULT_OK, new Intent().setData(mSavedUri));
			}
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GET_PIC && resultCode == RESULT_OK && data != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				mBitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				setContentView(mEditView);
				mPic.setImageBitmap(mBitmap);
				mSavedUri = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws the text line by line from the top left of a copy of the picture, writes it as a JPEG
	 * and shows the result.
	 */
	private void savePic() {
		try {
			Bitmap pic = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(pic);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(mColor);
			paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mSize,
					getResources().getDisplayMetrics()));
			float y = 0;
			for (String line : mText.getText().toString().split("\n")) {
				y += paint.getTextSize();
				canvas.drawText(line, 10, y, paint);
			}
			File dir = new File(Environment.getExternalStorageDirectory(), "HRC");
			dir.mkdirs();
			File file = new File(dir, System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			pic.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			mSavedUri = Uri.fromFile(file);
			setContentView(R.layout.picturedetail);
			((ChangePicToScreen) findViewById(R.id.image_content)).SetBitmapImage(pic);
			Toast.makeText(this, getText(R.string.save_pic_success), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(this, getText(R.string.save_pic_failure), Toast.LENGTH_SHORT).show();
		}
	}
}
