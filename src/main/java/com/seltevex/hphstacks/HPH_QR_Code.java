/*
 * Shows a QR code built from the signed-in user's driver id, valid for a limited time. onResume
 * hides both panels and requests the user record. hph_response then shows the no-driver panel or
 * the code panel, depending on driver_id. With a driver id, it builds a two-field JSON text from
 * the encoded id and a generated time, draws it as a QR bitmap and starts a two-minute countdown.
 * The view is inflated once and reused. The timer is cancelled on pause, during view setup and
 * before a new one starts, and the refresh icon rebuilds everything by detaching and re-attaching
 * the fragment.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class HPH_QR_Code extends HPH_Fragment implements HPH_WebserviceInterface{
    private static final String TAG = "HPH_QR_Code" ;
	/**
	 * Stays null until a user_read reply is parsed, then holds the last id received.
	 */
	String driverId = null;
	/**
	 * Inflated on the first onCreateView and returned again on later calls.
	 */
	private View v_main = null;
	private Activity activity = null;
	private FragmentTabHost mTabHost;
	private TextView tv_qr_no_driver_desc;
	/**
	 * Each place that starts a new timer cancels the previous one first, so old timers do not keep
	 * writing the counter.
	 */
	CountDownTimer countDownTimer = null;

	private LinearLayout viewQrcodeLayout;
	private RelativeLayout noScopeLayout;
	private TextView tv_qr_expiring_counter;
	private ImageView iv_qr_code;
	private ImageView iv_refresh;
	private TextView title;

	@Override
	public void onResume() {
		HPH_WebserviceManager.manager().setcallback(getActivity(), this);
		super.onResume();
		// Both panels start hidden so the panel from an earlier visit does not show before the new
		// reply picks one.
		viewQrcodeLayout.setVisibility(View.INVISIBLE);
		noScopeLayout.setVisibility(View.INVISIBLE);
		// The reply comes back through hph_response with id_user_read.
		getDriverId();
	}

	@Override
	public void onPause() {
		// Null until the first successful reply, so it is checked before cancelling.
		if(countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onPause();


	}


	@Override
	public void onCreate (Bundle savedInstanceState) {
		// The refresh listener uses this field to detach and attach the fragment.
		fragment = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		HPH_WebserviceManager.manager().setcallback(getActivity(), this);
		HPH_Appconfig.setga_screen(getActivity(), "qr_code");

		// Reuse the cached view; detach it from any previous parent first
		if (v_main != null) {
			ViewGroup parent = (ViewGroup) v_main.getParent();
			if (parent != null)
				parent.removeView(v_main);
		}
		if (v_main == null) {
			activity = getActivity();
			// The container only supplies layout parameters here, because attachToRoot is false.
			v_main = inflater.inflate(R.layout.hph_qrcodeview, container, false);
		}

		// Runs on every call, so the view lookups are refreshed even when v_main is reused, and
		// any running timer is stopped.
		initView();

		HPH_Appconfig.setContentDescription(v_main, "view_qr_code");
		return v_main;
	}

	private void initView() {
		if(countDownTimer != null) {
			countDownTimer.cancel();
		}
		mTabHost = (FragmentTabHost)getActivity().findViewById(android.R.id.tabhost);
		// The header lives in the host activity's layout, not in v_main, so it is looked up
		// through getActivity.
		title = (TextView) getActivity().findViewById(R.id.tv_header);
		title.setText(this.getResources().getString(R.string.qr_code));

		viewQrcodeLayout = v_main.findViewById(R.id.ll_qrcode_scope);
		noScopeLayout = v_main.findViewById(R.id.rl_no_qrcode_scope);
		tv_qr_expiring_counter = v_main.findViewById(R.id.tv_qr_expiring_counter);
		tv_qr_no_driver_desc = v_main.findViewById(R.id.tv_qrcode_no_driver_desc);
		iv_qr_code = v_main.findViewById(R.id.iv_qr_code);
		iv_refresh = v_main.findViewById(R.id.iv_refresh);

	}

	/**
	 * Despite the name, nothing is returned; this only sends the user read request.
	 */
	public void getDriverId() {
		String userId = HPH_Appconfig.getuserid(getActivity());
				HPH_WebserviceManager.manager().getuser_read(userId);
	}

	@Override
	public void hph_response(HPH_WebserviceData rs) {
		if (rs.success) {
			if (rs.id == HPH_Appconfig.id_user_read) {
				try {
					JSONObject data = rs.json.getJSONObject("data");
					Log.d(TAG, "Get JSON response = " + rs.json.toString());
					JSONObject user = data.getJSONObject("user");
					driverId = user.getString("driver_id");
					// An empty driver_id shows the no-driver panel. A missing key throws and is
					// only logged, so both panels stay hidden.
					if (driverId == null || driverId.equals("")) {
						noScopeLayout.setVisibility(View.VISIBLE);
						tv_qr_no_driver_desc.setText(getResources().getString(R.string.qr_code_driver_not_found_desc));
					} else {
						viewQrcodeLayout.setVisibility(View.VISIBLE);
						HPH_Encoding encoding = new HPH_Encoding();
						try {
							// Any exception from the encoding, the timer or the listener setup
							// falls to the catch below and is only printed.
							String encodedDriverId = encoding.encodetoHex(driverId);
							String generatedDate = encoding.encodetoHexGeneratedDatetime();
							// The result has the form
							// {"p1":"<encodedDriverId>","p2":"<generatedDate>"}, with both values
							// inserted as they are.
							String barcodeText = "{\"p1\":\"" + encodedDriverId + "\",\"p2\":\"" + generatedDate + "\"}";
							iv_refresh.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(countDownTimer != null) {
										countDownTimer.cancel();
									}
									// Detach and re-attach this fragment to rebuild the QR code
									// Detach then attach re-runs onCreateView and onResume. That
									// sends a new request, builds a new code and starts a new
									// timer. They go in two transactions: the fragment library
									// runs a detach and attach of one transaction as nothing.
									getFragmentManager().beginTransaction().detach(fragment).commitNow();
									getFragmentManager().beginTransaction().attach(fragment).commitNow();

								}
							});
							if(countDownTimer != null) {
								countDownTimer.cancel();
							}
							// 2 * 60 * 1000 gives 120000 ms of lifetime, with one tick every 1000
							// ms.
							countDownTimer = new CountDownTimer(2 * 60 * 1000, 1000) {
								public void onTick(long millisUntilFinished) {
									// For 95000 ms left, toMinutes gives 1 and toSeconds gives 95
									// - 60 = 35, so the counter reads "01:35".
									String qr_code_expiring_counter = String.format("%02d:%02d",
											TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
											TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
													TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
									);
									tv_qr_expiring_counter.setText(qr_code_expiring_counter + "");
								}

								public void onFinish() {
									String qr_code_expiring_counter = "";
									// The fragment may already be detached when the timer ends;
									// then the counter is cleared to an empty string.
									if(getActivity() != null && getActivity().getResources() != null) {
										qr_code_expiring_counter = getActivity().getResources().getString(R.string.qr_code_expiring_counter);
									}
									tv_qr_expiring_counter.setText(qr_code_expiring_counter);
								}
							}.start();
							MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
							try {
								// The code is rendered at 900 by 900 pixels. If encoding fails,
								// the image view keeps its previous bitmap.
								BitMatrix bitMatrix = multiFormatWriter.encode(barcodeText, BarcodeFormat.QR_CODE, 900, 900);
								BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
								Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
								iv_qr_code.setImageBitmap(bitmap);
							} catch (WriterException e) {
								e.printStackTrace();
							}

						} catch(Exception e) {
							e.printStackTrace();
						}

					}
				} catch (Exception e) {
					// Covers JSON errors such as a missing data or user object. It only logs, so
					// the panels stay as they were.
					Log.d(TAG, "hph_response : error " + e);
				}
			}
		}
	}

}
