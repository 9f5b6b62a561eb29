/*
 * Builds the app-information screen, a fragment whose rows open other screens of the app or hand
 * off to the dialer, the store, the web or an email app. onCreateView inflates the layout once,
 * caches it in v_main and runs initial, which reads the version label and binds one click listener
 * per row. Before launching, each handler except the home-screen one logs a touch event through
 * HPH_Appconfig.setga. Every time the fragment resumes, onResume registers it as the callback of
 * the shared HPH_WebserviceManager.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Fragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HPH_Information extends HPH_Fragment {
    /**
     * Activity captured on the first onCreateView; the click handlers use it to build intents, and
     * the version lookup uses it to query the package manager.
     */
    private Activity act = null;
    private LinearLayout ll_learn_about_the_app, ll_faqs, ll_set_my_home_screen, ll_my_profile, ll_email_us,
            ll_rate_the_app, ll_share_app_by_tweet, ll_share_app_by_email, ll_terms_of_use, ll_privacy_policy;
    private TextView tx_learn_app, tx_faq, tx_contact_us, tx_rate_app,
            tx_share_app_email, tx_share_app_tweet, tx_terms_of_use, tx_privacy_policy, tx_version_number;
    /**
     * Cached root view, which stays non-null after the first inflate, so the lookups and listeners
     * in initial are set up once per fragment instance.
     */
    private View v_main = null;

    /**
     * Registration is redone before super.onResume on each resume, so the manager's callback
     * points at this fragment whenever it is visible again.
     */
    public void onResume() {
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        super.onResume();
    }

    public void onCreate(Bundle savedInstanceState) {
        fragment = this;

        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The screen hit is logged on every onCreateView call, including calls that return the
        // cached view.
        HPH_Appconfig.setga_screen(getActivity(), "App Information");
        // On later calls the earlier root view is returned as it is, with its listeners and labels
        // from the first call still in place.
        if (v_main == null) {
            act = getActivity();
            v_main = inflater.inflate(R.layout.hph_informationview, container, false);
            HPH_Appconfig.setContentDescription(v_main, "view_app_info");
            initial();
        }

        return v_main;
    }

    /**
     * Needs v_main and act to be set first. It looks up the rows and labels, fills the version
     * text, then gives each row a click listener, the same background drawable and a
     * content-description key.
     */
    private void initial() {
        ll_learn_about_the_app = (LinearLayout) v_main.findViewById(R.id.ll_learn_about_the_app);
        ll_faqs = (LinearLayout) v_main.findViewById(R.id.ll_faqs);
        ll_set_my_home_screen = (LinearLayout) v_main.findViewById(R.id.ll_set_my_home_screen);
        ll_my_profile = (LinearLayout) v_main.findViewById(R.id.ll_my_profile);
        ll_email_us = (LinearLayout) v_main.findViewById(R.id.ll_email_us);
        ll_rate_the_app = (LinearLayout) v_main.findViewById(R.id.ll_rate_the_app);
        ll_share_app_by_tweet = (LinearLayout) v_main.findViewById(R.id.ll_share_app_by_tweet);
        ll_share_app_by_email = (LinearLayout) v_main.findViewById(R.id.ll_share_app_by_email);
        ll_terms_of_use = (LinearLayout) v_main.findViewById(R.id.ll_terms_of_use);
        ll_privacy_policy = (LinearLayout) v_main.findViewById(R.id.ll_privacy_policy);

        tx_learn_app = (TextView) v_main.findViewById(R.id.tx_learn_app);
        tx_faq = (TextView) v_main.findViewById(R.id.tx_faq);
        tx_contact_us = (TextView) v_main.findViewById(R.id.tx_contact_us);
        tx_rate_app = (TextView) v_main.findViewById(R.id.tx_rate_app);
        tx_share_app_tweet = (TextView) v_main.findViewById(R.id.tx_share_app_tweet);
        tx_share_app_email = (TextView) v_main.findViewById(R.id.tx_share_app_email);
        tx_terms_of_use = (TextView) v_main.findViewById(R.id.tx_terms_of_use);
        tx_privacy_policy = (TextView) v_main.findViewById(R.id.tx_privacy_policy);

        tx_version_number = (TextView) v_main.findViewById(R.id.version_number);
        // Version label built from getVersionNo; if that returns "2.1", the label reads "V2.1".
        tx_version_number.setText("V" + HPH_Appconfig.getVersionNo());
        // When showBuildNo is set, the installed build number is appended to the version text.
        if(HPH_Appconfig.showBuildNo)
            try {
                // With showBuildNo on and an installed versionCode of 35, the label becomes
                // "V2.1(35)". If the package lookup throws NameNotFoundException, the plain "V2.1"
                // text set above remains.
                tx_version_number.setText("V" + HPH_Appconfig.getVersionNo() + "(" + act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode + ")");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        ll_learn_about_the_app.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The category and action are the same in every handler; only the label changes,
                // which tells the logged touches apart.
                HPH_Appconfig.setga( HPH_Appconfig.ga_App_Information, HPH_Appconfig.ga_action_touch, "Learn about the App");

                startActivity(new Intent(act, HPH_WalkThrough.class));
            }
        });

        ll_learn_about_the_app.setBackground(getResources().getDrawable(R.drawable.follow_white_btn));

        ll_faqs.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                HPH_Appconfig.setga( HPH_Appconfig.ga_App_Information, HPH_Appconfig.ga_action_touch,"FAQs");
                startActivity(new Intent(act, HPH_FAQs.class));
            }
        });

        ll_faqs.setBackground(getResources().getDrawable(R.drawable.follow_white_btn));

        ll_set_my_home_screen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // This row starts its screen without logging an analytics event first.
                startActivity(new Intent(act, HPH_SetMyHomescreen.class));
            }
        });

        ll_set_my_home_screen.setBackground(getResources().getDrawable(R.drawable.follow_white_btn));

        ll_email_us.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The number comes from the display preferences under app_info_contact_no_key, and
                // the literal is used only when no value is stored.
                String contact_no = HPH_Appconfig.getDisplayPreferences(getActivity(), HPH_Appconfig.app_info_contact_no_key, "15550100000");

                HPH_Appconfig.setga( HPH_Appconfig.ga_App_Information, HPH_Appconfig.ga_action_touch,"Contact Us");
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so the user still has to confirm it.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:"+contact_no));
                startActivity(callIntent);
            }
        });

        ll_email_us.setBackground(getResources().getDrawable(R.drawable.follow_white_btn));

        ll_rate_the_app.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga( HPH_Appconfig.ga_App_Information, HPH_Appconfig.ga_action_touch,"Rate the App");
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The market: scheme is handled by an installed store app. If no activity can
                // handle it, startActivity throws ActivityNotFoundException, which is caught here,
                // so the tap does nothing beyond the stack trace.
                i.setData(Uri.parse("market://details?id=com.hph.odt.stacks"));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        ll_rate_the_app.setBackground(getResources().getDrawable(R.drawable.follow_white_btn));

        ll_share_app_by_tweet.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga( HPH_Appconfig.ga_App_Information, HPH_Appconfig.ga_action_touch,"Share App by Tweet");
                String url = "";
                try {
                    // The share text is URL-encoded as UTF-8 so that spaces and symbols form a
                    // valid query parameter. UTF-8 is a charset every Java platform must support,
                    // so the catch below is needed only because the exception is checked.
                    url = "https://twitter.com/share?text="
                            + URLEncoder.encode(getString(R.string.share_hint),
                            "UTF-8");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        ll_share_app_by_tweet.setBackground(getResources().getDrawable(R.drawable.follow_white_btn));

        ll_share_app_by_email.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga( HPH_Appconfig.ga_App_Information, HPH_Appconfig.ga_action_touch,"Share App by Email");
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type marks the content as an email message, so the chooser
                // offers apps that handle that type; the subject and body are filled in but no
                // recipient is set.
                sendIntent.setType("message/rfc822")
                        .putExtra(Intent.EXTRA_SUBJECT, "Harbour Terminal Group")
                        .putExtra(Intent.EXTRA_TEXT, getString(R.string.mail_hint));
                // createChooser shows the app picker with the title "E-mail" each time, rather
                // than going straight to a default app.
                startActivity(Intent.createChooser(sendIntent, "E-mail"));

            }
        });

        ll_share_app_by_email.setBackground(getResources().getDrawable(R.drawable.follow_white_btn));

        ll_terms_of_use.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                HPH_Appconfig.setga( HPH_Appconfig.ga_App_Information, HPH_Appconfig.ga_action_touch,"Terms of Use");
                startActivity(new Intent(act, HPH_TermsOfUse.class));
            }
        });

        ll_terms_of_use.setBackground(getResources().getDrawable(R.drawable.follow_white_btn));

        ll_privacy_policy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                HPH_Appconfig.setga( HPH_Appconfig.ga_App_Information, HPH_Appconfig.ga_action_touch,"Privacy Policy");
                // HPH_PrivacyPolicy shows the terminal's privacy policy (bu_privacy_policy_key).
                startActivity(new Intent(act, HPH_PrivacyPolicy.class));
            }
        });

        ll_privacy_policy.setBackground(getResources().getDrawable(R.drawable.follow_white_btn));

        HPH_Appconfig.setContentDescription(ll_learn_about_the_app, "btn_walkthrough");
        HPH_Appconfig.setContentDescription(ll_faqs, "btn_faq");
        HPH_Appconfig.setContentDescription(ll_email_us, "btn_contact_us");
        HPH_Appconfig.setContentDescription(ll_rate_the_app, "btn_rate");
        HPH_Appconfig.setContentDescription(ll_share_app_by_tweet, "btn_tweet");
        HPH_Appconfig.setContentDescription(ll_share_app_by_email, "btn_email");
        HPH_Appconfig.setContentDescription(ll_terms_of_use, "btn_tou");
        HPH_Appconfig.setContentDescription(ll_privacy_policy, "btn_privacy_policy");
        HPH_Appconfig.setContentDescription(tx_version_number, "tv_version");

    }

}
