/*
 * Activity that shows one terminal update as HTML and offers a button to follow or unfollow
 * terminal updates. onCreate reads the update id from the launch intent and sends a read request.
 * It styles the follow button from the manager's shared isFollowUpdates flag, and a display
 * preference decides whether the button is shown. Both requests go through the shared webservice
 * manager without their own callback. Replies come back to this activity's hph_response, which was
 * registered in onCreate and again in onResume and tells the requests apart by data.id. A follow
 * reply rebuilds the manager's shared list_port and sets isFollowUpdates from the reply message.
 */
package com.seltevex.hphstacks;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Followdata;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONArray;
import org.json.JSONObject;

public class HPH_PortUpdateDetail extends HPH_FragmentActivity implements HPH_WebserviceInterface
{
	private static final String TAG = "HPH_PortUpdateDetail";

    private Button btn_follow;

    private WebView webView;
	private TextView tv_header;
    private Button btn_back;

    /**
     * Holds the id of the update to show; it stays empty if the intent extra is missing.
     */
    private String post_update_id="";

    private LinearLayout margin_view;

    @Override
    public void onResume()
    {
        // Registers again on resume so that replies come back to this activity after another
        // screen has taken the callback.
        HPH_WebserviceManager.manager().setcallback(this,this);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        this.activity=this;

        //set the callback and the screen
        HPH_WebserviceManager.manager().setcallback(this,this);
        HPH_Appconfig.setga_screen(this, "Terminal Updates Detail View");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.hph_port_update_detail);

        // getString falls back to "" when the extras have no port_update_id key.
        this.post_update_id = getIntent().getExtras().getString("port_update_id","");

        margin_view = (LinearLayout) findViewById(R.id.margin_view);

        //initialise the back button
        btn_back = (Button)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        //end initialise the back button

        btn_follow = (Button)findViewById(R.id.follow_update_btn);
        btn_follow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                followUpdates();
            }
        });
        // The touch listener only tints the text. It returns false so the event carries on to the
        // click listener and followUpdates still runs.
        btn_follow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

                // Down darkens the text to grey_2, and up or cancel restores grey_1, which matches
                // the colour set for both follow states.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    btn_follow.setTextColor(getResources().getColor(R.color.reg_text_grey_2_dnm));
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    btn_follow.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));

                return false;// reject event
            }
        });
        webView = (WebView)findViewById(R.id.port_update_web_view);

        //change title
        tv_header = (TextView)findViewById(R.id.tv_header);
        tv_header.setText(getResources().getString(R.string.terminal_updates));
        //end change title

        //get update content
        getUpdateContent(this.post_update_id);
        //end get update content

        //checking for the follow function
        if(HPH_WebserviceManager.manager().isFollowUpdates)
        {
            //followed
            btn_follow.setText(getString(R.string.port_update_unfollow_terminal_updates));
            btn_follow.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn_dnm));
            btn_follow.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
        }
        else
        {
            //not following
            btn_follow.setText(getString(R.string.port_update_follow_terminal_updates));
            btn_follow.setBackground(getResources().getDrawable(R.drawable.follow_btn_dnm));
            btn_follow.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
        }
        //end checking for the follow function

		boolean updatesFollowIsVisible = HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.terminal_updates_updates_follow_display_key).equals("1");

        btn_follow.setVisibility(updatesFollowIsVisible ? View.VISIBLE : View.GONE);
        margin_view.setVisibility(updatesFollowIsVisible ? View.VISIBLE : View.GONE);

        // AUTOTEST ::
        HPH_Appconfig.setContentDescription(findViewById(R.id.view_terminal_updates_detail), "view_terminal_updates_detail");
        HPH_Appconfig.setContentDescription(findViewById(R.id.scroll_webview), "wv");
        HPH_Appconfig.setContentDescription(btn_follow, "btn_follow_action");
    }

    private void getUpdateContent(String pu_id)
    {
        String temp_userid = HPH_Appconfig.getuserid(this);

        //request the update content
        HPH_WebserviceData data = new HPH_WebserviceData();
        // The id tags the request so hph_response can route its reply; no per-request callback is
        // passed.
        data.id = HPH_Appconfig.id_port_update_read;
        data.url = HPH_Appconfig.url_port_update_read;
        data.request_json = HPH_WebserviceManager.getJSONObject_portUpdateRead(temp_userid, pu_id);
        HPH_WebserviceManager.manager().hph_request_other(data);
    }

    private void followUpdates()
    {
        String temp_userid = HPH_Appconfig.getuserid(this);

        HPH_WebserviceData data = new HPH_WebserviceData();
		data.id=HPH_Appconfig.id_port_update_follow;
		data.url=HPH_Appconfig.url_port_update_follow;
		// The request carries only the user id and no wanted state; the new state is read from the
		// reply's message.
		data.request_json= HPH_WebserviceManager.getJSONObject_copinoAccess(temp_userid);
		HPH_WebserviceManager.manager().hph_request_other(data);
    }

    @Override
    public void hph_response(HPH_WebserviceData data)
    {
        // Replies that failed or carry another id fall through both branches without any feedback.
        if(data.success && data.id == HPH_Appconfig.id_port_update_read)
        {
            try
            {
                Log.d(TAG, "Response update read = "+data.json.toString());
                JSONObject temp_json_header = data.json.getJSONObject("data");
                JSONObject temp_json = temp_json_header.getJSONObject("port_update");
                String content = temp_json.getString("content");
                // A null base URL with an explicit UTF-8 charset renders the HTML string as given.
                webView.loadDataWithBaseURL(null, content, "text/html; charset=utf-8", "UTF-8", null);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(data.success && data.id == HPH_Appconfig.id_port_update_follow)
        {
            Log.d(TAG, "Response update follow = "+data.json.toString());

            try
            {
            	JSONObject temp_json_header = data.json.getJSONObject("data");
            	JSONObject temp_json = temp_json_header.getJSONObject("notifications");

            	JSONArray port_json = temp_json.getJSONArray("port");
                // Emptied before refilling so the list holds only this reply's ports; an exception
                // partway leaves just the entries added before it.
                HPH_WebserviceManager.manager().list_port.clear();

            	for(int i=0;i<port_json.length();i++)
            	{
            		// Each port object must have all eight string keys; a missing key throws and
            		// ends the loop.
            		HPH_WebserviceManager.manager().list_port.add(new HPH_Followdata(port_json.getJSONObject(i).getString("description"), port_json.getJSONObject(i).getString("email_notification"), port_json.getJSONObject(i).getString("email_notification_email"), port_json.getJSONObject(i).getString("notification_id"), port_json.getJSONObject(i).getString("notification_type"), port_json.getJSONObject(i).getString("push_notification"), port_json.getJSONObject(i).getString("port_id"), port_json.getJSONObject(i).getString("notification_count")));
            	}
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // A separate try, so the button still updates when parsing the notification list
            // failed.
            try
            {
                JSONObject temp_json = data.json.getJSONObject("data");
                // Only the exact message "Follow Success" switches to the followed look; any other
                // message sets the unfollowed state.
                if(temp_json.getString("message").equals("Follow Success"))
                {

                    //followed
                    btn_follow.setText(getString(R.string.port_update_unfollow_terminal_updates));
                    btn_follow.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn_dnm));
                    btn_follow.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                    HPH_WebserviceManager.manager().isFollowUpdates = true;
                }
                else
                {
                    //unfollow
                    btn_follow.setText(getString(R.string.port_update_follow_terminal_updates));
                    btn_follow.setBackground(getResources().getDrawable(R.drawable.follow_btn_dnm));
                    btn_follow.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                    HPH_WebserviceManager.manager().isFollowUpdates = false;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
