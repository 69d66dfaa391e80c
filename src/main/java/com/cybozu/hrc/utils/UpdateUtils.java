package com.cybozu.hrc.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UpdateUtils {

	static final int CURRENT_VERSION_ERROR = 1;
	static final int NET_VERSION_ERROR = 2;
	static final int FILE_IO_ERROR = 4;
	static final int NETWORK_ERROR = 8;
	private static int versionCurrent;
	private static int versionNet;
	private static int error = 0;
	private static boolean mExternalStorageAvailable = false;
	private static boolean mExternalStorageWriteable = false;
	private static boolean update = false;
	private static String url = "www.app-updates.example";

	public static int update(Context iContext) {
		byte[] buf = new byte[2];
		error = 0;
		update = false;

		// Get current version code
		try {
			PackageManager manager = iContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(iContext
					.getPackageName(), 0);
			versionCurrent = info.versionCode;
		} catch (Exception e) {
			// Error handler : swallowed exception
			error = CURRENT_VERSION_ERROR;
		}

		// Get update version code
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet("http://" + url + "/product/version.txt");
			HttpResponse response;
			response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				versionNet = Integer.valueOf(EntityUtils.toString(entity, "UTF-8").trim());
			}
		} catch (Exception e) {
			// Error handler : swallowed exception
			error = NET_VERSION_ERROR;
		}

		// Compare the two versions to see if update needed

		if (error == 0 && versionCurrent < versionNet) {
			update = true;
			// get updated file
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet("http://" + url + "/product/hrc.apk");
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				getExternalStorage();
				// Stream file in
				if (entity != null && mExternalStorageAvailable
						&& mExternalStorageWriteable) {
					File path = Environment.getExternalStorageDirectory();
					File download_path = new File(path, "/Download");
					download_path.mkdirs();
					File file = new File(download_path, "hrc.apk");
					file.createNewFile();
					OutputStream outstream = new FileOutputStream(file);
					InputStream instream = entity.getContent();
					int len;
					while ((len = instream.read(buf)) != -1) {
						outstream.write(buf, 0, len);
					}
					instream.close();
					outstream.close();
				} else {
					error = FILE_IO_ERROR;
				}
			} catch (IOException e) {
				// Error handler : swallowed exception
				error = FILE_IO_ERROR;
			} catch (Exception e) {
				// Error handler : swallowed exception
				error = NETWORK_ERROR;
			}
		}
		return (error == 0 && update) ? 0 : error + 1;
	}

	private static void getExternalStorage() {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageWriteable = true;
			mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
	}
}
