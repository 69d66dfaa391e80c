package com.cybozu.hrc.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Fetches a picture from its URL as a Drawable, at once or into an ImageView in the background.
 */
public class PictureManager {

	/** Downloads the picture; null when it cannot be fetched or decoded. */
	public static Drawable getDrawable(String url, Context context) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Downloads the picture off the UI thread and shows it in the ImageView when it arrives. */
	public static void getDrawableLazy(final String url, final Context context,
			final ImageView imageView) {
		new AsyncTask<Void, Void, Drawable>() {
			@Override
			protected Drawable doInBackground(Void... params) {
				return getDrawable(url, context);
			}

			@Override
			protected void onPostExecute(Drawable result) {
				if (result != null) {
					imageView.setImageDrawable(result);
				}
			}
		}.execute();
	}
}
