/*
 * Loads one image on its own thread. It looks for a cached copy named after the URL's last path
 * segment, downloads and caches a low-quality JPEG when that copy is missing or unreadable, and
 * hands the bitmap and the caller's position to an HPH_DownloadInterface. The callback runs on
 * this worker thread and receives null when the download or decode fails. Construct it, then call
 * start().
 */
package com.seltevex.hphstacks.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class HPH_LoadImageTask extends Thread {

	private static final String TAG = "TaskThread";
	private String urlString;
	private Context context;
	private HPH_DownloadInterface dlInterface;
	private int position;

	public HPH_LoadImageTask(String url, Context context,
			HPH_DownloadInterface dlInterface, int position) {
		this.urlString = url;
		this.context = context;
		this.dlInterface = dlInterface;
		this.position = position;
	}

	@Override
	public void run() {
		getUrlData(urlString);
	}

	private String getImageNameFromUrl(String string) {
		String[] splits = string.split("/");
		return splits[splits.length - 1];
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void getUrlData(String url) {
		Log.d(TAG, "Url on " + position + " = " + url);

		File theDir = new File(context.getCacheDir() + HPH_Appconfig.cache_dir);
		if (!theDir.exists()) {
			theDir.mkdirs();
		}

		File file = new File(context.getCacheDir() + HPH_Appconfig.cache_dir,
				getImageNameFromUrl(url));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Subsamples on decode so the returned bitmap is smaller than the source image; the
		// cache-hit decode below passes no options.
		options.inSampleSize = 3;
		Bitmap bi = null;
		if (!file.exists()) {
			Log.d(TAG, "File doesn't exist, url = " + url);
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL resource = new URL(url);
				is = (InputStream) resource.getContent();
				bi = BitmapFactory.decodeStream(is, null, options);
				fos = new FileOutputStream(file);
				// Re-encodes at JPEG quality 20 into the cache, so later loads of this URL return
				// the recompressed copy. If decodeStream returned null, this call throws the
				// NullPointerException caught below.
				bi.compress(Bitmap.CompressFormat.JPEG, 20, fos);
				fos.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(is);
				closeQuietly(fos);
				// Removes the empty file created before a failed decode, so a later run downloads
				// again.
				if (bi == null) {
					file.delete();
				}
			}
		} else {
			try {
				Log.d(TAG, "File do exist");
				// A null result means the file exists but does not decode, and is turned into an
				// exception so the catch below downloads again and overwrites it.
				bi = BitmapFactory.decodeFile(context.getCacheDir()
						+ HPH_Appconfig.cache_dir + "/"
						+ getImageNameFromUrl(url));
				if (bi == null) {
					throw new IOException("Cached image could not be decoded");
				}
			} catch (Exception e) {
				// Any failure reading the cached file falls back to downloading the image again.
				e.printStackTrace();
				Log.d(TAG, "File doesn't exist, url = " + url);
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					URL resource = new URL(url);
					is = (InputStream) resource.getContent();
					bi = BitmapFactory.decodeStream(is, null, options);
					fos = new FileOutputStream(file);
					bi.compress(Bitmap.CompressFormat.JPEG, 20, fos);
					fos.close();
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (NullPointerException e1) {
					e1.printStackTrace();
				} finally {
					closeQuietly(is);
					closeQuietly(fos);
					if (bi == null) {
						file.delete();
					}
				}
			}
		}

		dlInterface.hph_download(bi, position);
		System.gc();
		this.interrupt();
	}
}
