package com.seltevex.hphstacks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONObject;

/**
 * The launcher. A first run goes to the tutorial video (or, once seen, the walkthrough) and from
 * there to registration. A registered user gets the business unit's service address and a session
 * token back and, when the terminal's GDPR text is newer than the one accepted, HPH_Gdpr; then the
 * notification count is asked for and the promotion, if the server has one, is shown before
 * HPH_Home, which receives the push extras this screen was opened with.
 */
public class HPH_AppLaunchScreen extends HPH_FragmentActivity {
    private static final String TAG = "HPH_AppLaunchScreen";

    /** Set once this screen has asked for the notification list; the first shipping tab then skips it. */
    public static boolean isNotiCenterCountIsCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        SharedPreferences sp = HPH_Appconfig.getSp(this);
        if (!sp.getBoolean(HPH_Appconfig.first_key, false)) {
            Class<?> next = sp.getBoolean(HPH_Appconfig.video_key, false) ? HPH_WalkThrough.class : HPH_Video_Tutorial.class;
            startActivity(new Intent(this, next).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            return;
        }
        HPH_WebserviceManager.manager().bu_url = sp.getString(HPH_Appconfig.bu_service_prefix_key, "");
        HPH_WebserviceManager.manager().dev_url = sp.getString(HPH_Appconfig.dev_service_prefix_key, "");
        HPH_WebserviceManager.manager().setcallback(this, this);
        // No version check of its own: HPH_Home runs it on create (the walkthrough on a first run),
        // and a second one would show its alert twice.
        HPH_WebserviceManager.manager().getlogin(HPH_Appconfig.getuserid(this), "");
    }

    @Override
    public void hph_response(HPH_WebserviceData data) {
        if (data.id == HPH_Appconfig.id_login) {
            JSONObject reply = data.success ? data.json.optJSONObject("data") : null;
            if (reply != null) {
                HPH_WebserviceManager.manager().token = reply.optString("token");
                HPH_Appconfig.setuserhash(this, reply.optString("user_hash"));
            }
            checkGdpr();
        } else if (data.id == HPH_Appconfig.id_promotion) {
            JSONObject promotion = data.success && data.json.optJSONObject("data") != null
                    ? data.json.optJSONObject("data").optJSONObject("promotion") : null;
            if (promotion != null && !promotion.optString("url").isEmpty()) {
                startActivity(new Intent(this, HPH_Advert.class)
                        .putExtra("url", promotion.optString("url"))
                        .putExtra("image_id", promotion.optString("image_id"))
                        .putExtra("image", promotion.optString("image"))
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            } else {
                openHome();
            }
        } else if (data.id == HPH_Appconfig.id_notifications_list) {
            // The list came back before the home screen took the callback over: its first tab must ask itself.
            isNotiCenterCountIsCalled = false;
        }
    }

    /** Asks for the terminal's GDPR text; a version newer than the accepted one must be accepted first. */
    private void checkGdpr() {
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.url = HPH_Appconfig.url_cms_gdpr;
        data.request_json = HPH_WebserviceManager.getJSONObject_gdpr(HPH_Appconfig.getSp(this).getString(HPH_Appconfig.app_language_key, "en"));
        HPH_WebserviceManager.manager().hph_request_other(data, this, new HPH_WebserviceInterface() {
            @Override
            public void hph_response(HPH_WebserviceData reply) {
                SharedPreferences sp = HPH_Appconfig.getSp(HPH_AppLaunchScreen.this);
                String bu = sp.getString(HPH_Appconfig.bu_key, "");
                JSONObject gdpr = reply.success && reply.json.optJSONObject("data") != null
                        ? reply.json.optJSONObject("data").optJSONObject("gdpr") : null;
                String lastUpdate = gdpr == null ? "" : gdpr.optString("last_update");
                String accepted = sp.getString(HPH_Appconfig.getGdprLastAcceptedKey(new String[]{bu}, 0), "");
                Log.d(TAG, "gdpr " + lastUpdate + " accepted " + accepted);
                if (lastUpdate.compareTo(accepted) > 0) {
                    HPH_Appconfig.waitForGdprAcceptance(new Runnable() {
                        @Override
                        public void run() {
                            afterGdpr();
                        }
                    });
                    Intent intent = new Intent(HPH_AppLaunchScreen.this, HPH_Gdpr.class)
                            .putExtra("business_type", sp.getInt(bu + HPH_Appconfig.postFix_port_businessType, -1))
                            .putExtra("mBu", bu)
                            .putExtra("mlanguage", sp.getString(HPH_Appconfig.app_language_key, ""))
                            .putExtra("isNewUser", false);
                    startActivityForResult(intent, HPH_Appconfig.id_act_back_finish_gdpr);
                } else {
                    afterGdpr();
                }
            }
        });
    }

    private void afterGdpr() {
        HPH_WebserviceManager.manager().setcallback(this, this);
        HPH_WebserviceManager.manager().isLaunchedApp = false;
        HPH_Appconfig.setDisplayPreferences(this, HPH_Appconfig.is_launch_app_key, "0");
        HPH_WebserviceManager.manager().getnotifications_list(HPH_Appconfig.getuserid(this));
        isNotiCenterCountIsCalled = true;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("controller")) {
            openHome();
            return;
        }
        Display display = getWindowManager().getDefaultDisplay();
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = HPH_Appconfig.id_promotion;
        data.url = HPH_Appconfig.url_promotion;
        data.request_json = HPH_WebserviceManager.getpromotionjson(HPH_Appconfig.getdeviceid(), "android",
                display.getWidth() + "", display.getHeight() + "");
        HPH_WebserviceManager.manager().hph_request_other(data);
    }

    private void openHome() {
        Intent intent = new Intent(this, HPH_Home.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
