/*
 * Callback that receives a downloaded bitmap, possibly null, with its list position.
 */
package com.seltevex.hphstacks.manager;

import android.graphics.Bitmap;

public interface HPH_DownloadInterface {
	public void hph_download(Bitmap resultBitmap, int position);
}
