/*
 * Full-screen activity that shows a promotion image which opens a link when tapped. It takes the
 * link, image id and image path from intent extras; if any is missing or empty, it asks the
 * webservice manager for a promotion, and the reply comes back through hph_response. Both paths
 * end in handlePromotion, which wires the tap handler and loads the bitmap on a background thread,
 * either from the cache directory or by downloading and caching it. The close button always
 * returns to the home screen.
 */
package com.seltevex.hphstacks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HPH_Advert extends HPH_FragmentActivity implements HPH_WebserviceInterface{

	private static final String TAG = "HPH_Advert";
	String url;
	String image_id;
	String image;
	private Bitmap bm;
	private ImageView im_promotion;
	/**
	 * Registers this activity with the manager again on every resume, so responses are delivered
	 * here after the activity comes back.
	 */
	public void onResume() {
		HPH_WebserviceManager.manager().setcallback(this, this);
		super.onResume();	
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		HPH_WebserviceManager.manager().setcallback(this, this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Set full screen view
		getWindow().setFlags(1024, 1024);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.hph_advert_view);
		
		// If the intent has no extras, getExtras() returns null and the exception is caught, which
		// leaves all three fields null and sends control to the server request below.
		try{
			url		 = getIntent().getExtras().getString("url");
			image_id = getIntent().getExtras().getString("image_id");
			image	 = getIntent().getExtras().getString("image");
			
			Log.v("handlePromotion", TAG + ": onCreate() : url = "+url);
			Log.v("handlePromotion", TAG + ": onCreate() : image_id = "+image_id);
			Log.v("handlePromotion", TAG + ": onCreate() : image = "+image);		
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		HPH_Appconfig.context = this;
		im_promotion = (ImageView) findViewById(R.id.im_promotion);
		HPH_WebserviceManager.manager().setcallback(this, this);
		Display display = getWindowManager().getDefaultDisplay(); 
		
		// One null or empty value is enough to discard all three extras and fetch the promotion
		// from the server, sending the device id, "android" and the screen width and height as
		// strings.
		if (url == null || url.isEmpty() || image_id==null || image_id.isEmpty() || image == null || image.isEmpty())
		{
			HPH_WebserviceData data = new HPH_WebserviceData();
			data.url = HPH_Appconfig.url_promotion;
			data.id = HPH_Appconfig.id_promotion;
			
			data.request_json = HPH_WebserviceManager.getpromotionjson(HPH_Appconfig.getdeviceid(), "android",  display.getWidth()+"",display.getHeight()+"");
			
			HPH_WebserviceManager.manager().hph_request_other(data);
		}
		else
		{
			handlePromotion(url, image_id, image);
		} 
		
		Button btn_close = (Button)findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_Advertisement, HPH_Appconfig.ga_action_touch , "Close advertisement");
				Intent intent = new Intent(HPH_Advert.this, HPH_Home.class);
				// Clearing the task makes Home the only activity, so Back cannot return to this
				// advert.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);

			}
		});
		
		//add Accessibility
		HPH_Appconfig.setContentDescription(im_promotion, "iv_promotion");
		HPH_Appconfig.setContentDescription(btn_close, "btn_close");
		
	}
	
	@Override
	public void hph_response(HPH_WebserviceData data) {
		
		if (data.success) {		
			// Only responses tagged with the promotion request id are handled; all others are
			// ignored.
			if(data.id == HPH_Appconfig.id_promotion) {
				Log.v("hph_request2", "hph_request" + data.json.toString());
			    try {			    	
					// Reads data.promotion.url, image_id and image from the reply; if any key is
					// missing, the exception is caught and no image or tap handler is set.
					handlePromotion(data.json.getJSONObject("data").getJSONObject("promotion").getString("url"),
							data.json.getJSONObject("data").getJSONObject("promotion").getString("image_id"),
							data.json.getJSONObject("data").getJSONObject("promotion").getString("image"));
			    } catch (Exception e) {
			    	e.printStackTrace();
			    }
			}
		}
	}
	
	private void handlePromotion(final String url, final String image_id, final String image) {
		
		try{
			im_promotion.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					HPH_Appconfig.setga(HPH_Appconfig.ga_Advertisement, HPH_Appconfig.ga_action_touch , "View advertisement");
					try {
						// A failed ad log is caught, so the browser still opens.
						HPH_WebserviceManager.manager().getad_log(image_id);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent show_browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(show_browser);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Intent intent = new Intent(this, HPH_Home.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
		
		// Get bitmap from the cache file, or download it from URL and cache it
		Thread thread = new Thread() {
			@Override
			public void run() {
				try{
					String path = image;
	
					// The cache name is the text from the last slash up to the last dot, so a path
					// ending "/img/banner.jpg" gives "/banner", a file named banner in the cache
					// directory. If the last dot comes before the last slash, substring throws and
					// no image is shown.
					File f = new File(getCacheDir(), path.substring(path.lastIndexOf("/"),
							path.lastIndexOf(".")));
					
					if (f.exists()) {
						Log.d(TAG, "File exist");
						bm = BitmapFactory.decodeFile(f.getPath());
					} else {
						Log.d(TAG, "File not exist");
						InputStream in = (InputStream) new URL(
								image).getContent();
						try {
							bm = BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
						// Only a successfully decoded bitmap is written to the cache; PNG is
						// lossless, so Android ignores the quality value of 70.
						if (bm != null) {
							FileOutputStream out = new FileOutputStream(f);
							try {
								bm.compress(Bitmap.CompressFormat.PNG, 70, out);
							} finally {
								out.close();
							}
						}
					}
					
					// The ImageView may only be changed on the UI thread. If decoding failed, bm
					// is null and the view is left without an image.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							im_promotion.setImageBitmap(bm);
						}
					});
				}
				catch(IOException e) {
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
}
