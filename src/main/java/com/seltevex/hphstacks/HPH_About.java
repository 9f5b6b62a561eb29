/*
 * Builds an About screen that fetches one about record from the webservice and fills a looping
 * image carousel, contact and services text, a gate timetable, and gate markers on an embedded
 * Google map. onCreateView inflates or reuses the root view, binds the widgets and sends the
 * request, and hph_response parses the reply into those widgets. Carousel images are fetched page
 * by page as the pager scrolls and arrive in hph_download. A Handler advances the carousel every
 * 2000 ms and is re-armed each time scrolling settles. Map markers are placed only once both
 * onMapReady and a parsed response have supplied their part.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.seltevex.hphstacks.adapter.HPH_PageAdapter;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_DownloadInterface;
import com.seltevex.hphstacks.manager.HPH_LoadImageTask;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_TextView;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HPH_About extends HPH_Fragment implements HPH_WebserviceInterface, HPH_DownloadInterface, OnMapReadyCallback
{
    private static final String TAG = "HPH_About";
    private WebView wv_about;
    private ScrollView scrollView;
    /**
     * Root view kept across onCreateView calls, so the layout and its MapView are inflated only
     * once per fragment instance.
     */
    private View v_main = null;
    private ViewPager viewPager;
    private LayoutInflater mInflater;
    private LayoutInflater inflater;
    private MapView mapView;
    private RelativeLayout rl_find_us;
    private RelativeLayout rl_loading_view;
    private LinearLayout ll_gate_scope;
    private ImageView iv_tp;
    private GoogleMap mMap;
    private ImageView iv_carousel_left, iv_carousel_right;
    /**
     * Handler for the pending auto-advance step; it is replaced on every loadCarouselImage call,
     * and carousel_runnable is the one step it may still hold.
     */
    private Handler carousel_handler;
    private Runnable carousel_runnable;

    private TextView tv_info_addr, tv_info_phone, tv_info_website,
            tv_services_title, tv_services_desc, tv_find_us;


    /**
     * Carousel page views, where list index equals pager position, so hph_download can put a
     * bitmap on the page it was requested for.
     */
    private ArrayList<View> arr;

    /**
     * Kept as text because it is spliced straight into map URIs; until a response arrives, both
     * coordinates stay "0".
     */
    private String terminalLat = "0";
    private String terminalLng = "0";
    private static final int edgePadding = 160;
    /**
     * Pager position the buttons and auto-advance step from; onPageSelected keeps it in step with
     * swipes.
     */
    private int currentPage = 0;
    /**
     * Image count plus two extra wrap pages, set in updateCarouselPics; 0 until the first
     * response.
     */
    private int totalPage = 0;
    /**
     * Set by a carousel button press and cleared only when scrolling goes idle, so further presses
     * are ignored while a page change is animating.
     */
    private boolean interruptFlag = false;
    /**
     * Kept so the previous listener can be detached before a new one is added when another
     * response rebuilds the carousel.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Parallel to gateMarkerIcons: entry k of each list gives the position and drawable of the
     * same marker.
     */
    private ArrayList<LatLng> gateMarkerPositions = new ArrayList<>();
    private ArrayList<Integer> gateMarkerIcons = new ArrayList<>();
    /**
     * Camera bounds waiting for the map; non-null means markers from the latest response have not
     * been placed yet.
     */
    private LatLngBounds gateBounds;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        fragment = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        this.inflater = inflater;

        HPH_Appconfig.setga_screen(getActivity(), "About");


        // prevent duplication layout and maps' node
        if (v_main != null) {
            // A view can have only one parent, so the retained root is removed from the container
            // it was last attached to before it is returned again.
            ViewGroup parent = (ViewGroup) v_main.getParent();
            if (parent != null)
                parent.removeView(v_main);
        }

        //View Binding
        if (v_main == null)
            v_main = inflater.inflate(R.layout.hph_aboutview, container, false);

        // Runs on every view creation, so all widget references and listeners are bound again to
        // the retained views.
        initial();

        // Gets the MapView from the XML layout and creates it
        mapView = (MapView) v_main.findViewById(R.id.map);
        try {
            // MapView needs its host's lifecycle forwarded, starting with onCreate; getMapAsync
            // later delivers the map to onMapReady.
            mapView.onCreate(savedInstanceState);
            // Gets to GoogleMap from the MapView and does initialization stuff
            mapView.getMapAsync(this);

            mapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick");
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
            });

        } catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "onCreateView() : Exception = " + e.getMessage());
        }

        mInflater = getActivity().getLayoutInflater();
        // Cancels any auto-advance step left from an earlier view before a new request rebuilds
        // the carousel.
        if(carousel_handler != null) {
            carousel_handler.removeCallbacksAndMessages(null);
            carousel_handler.removeCallbacks(carousel_runnable);
        }

        //callback
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        // The reply comes back through hph_response, keyed by HPH_Appconfig.id_about.
        HPH_WebserviceManager.manager().getabout(HPH_Appconfig.getuserid(getActivity()));

        HPH_Appconfig.setContentDescription(v_main, "view_about");
        HPH_Appconfig.setContentDescription(tv_info_addr, "tv_info_addr");
        HPH_Appconfig.setContentDescription(tv_info_phone, "tv_info_phone");
        HPH_Appconfig.setContentDescription(tv_info_website, "tv_info_url");
        HPH_Appconfig.setContentDescription(tv_services_title, "tv_service_title");
        HPH_Appconfig.setContentDescription(tv_services_desc, "tv_service_desc");
        HPH_Appconfig.setContentDescription(rl_find_us, "btn_find_us");
        HPH_Appconfig.setContentDescription(tv_find_us, "btn_find_us.text");

        return v_main;
    }

    @Override
    public void onResume() {
        // Registers this fragment as the callback again before it resumes, so replies that arrive
        // while the screen is shown are sent to hph_response.
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        super.onResume();
        // mapView is set in onCreateView, which always runs before onResume, so no null check is
        // made here.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        // Null-checked because the fragment can be destroyed without onCreateView ever having run.
        if (mapView != null)
            mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    /**
     * Finds every widget in v_main and wires its listeners; it must run after v_main is inflated
     * and before anything else touches the text views or the pager.
     */
    private void initial() {

        wv_about = (WebView) v_main.findViewById(R.id.wv_about);
        wv_about.getSettings().setJavaScriptEnabled(true);
        wv_about.setWebChromeClient(new WebChromeClient());
        viewPager = (ViewPager) v_main.findViewById(R.id.carousel_view);

        iv_carousel_left = (ImageView) v_main.findViewById(R.id.carousel_left_btn);
        iv_carousel_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HPH_Appconfig.setga(HPH_Appconfig.ga_about, HPH_Appconfig.ga_action_touch, "Left button of Carousel images");

                // The first press starts a page change and blocks further presses;
                // onPageScrollStateChanged clears the flag when the pager goes idle.
                if (!interruptFlag){
                    interruptFlag = true;

                    // currentPage decrement
                    if (currentPage > 0) {
                        --currentPage;
                        viewPager.setCurrentItem(currentPage, true);
                    } else {
                        // From the first page, wrap to the last extra page, which shows the same
                        // image as page 1; on idle it is swapped for page 1 with no animation.
                        currentPage = totalPage - 1;
                        viewPager.setCurrentItem(currentPage, true);
                    }

                    // Restarts the 2000 ms auto-advance timer so it counts from this manual step.
                    loadCarouselImage();
                }

            }
        });
        iv_carousel_right = (ImageView) v_main.findViewById(R.id.carousel_right_btn);
        iv_carousel_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HPH_Appconfig.setga(HPH_Appconfig.ga_about, HPH_Appconfig.ga_action_touch, "Right button of Carousel images");

                if (!interruptFlag){
                    interruptFlag = true;

                    // currentPage increment
                    if (totalPage - 1 > currentPage) {
                        ++currentPage;
                        viewPager.setCurrentItem(currentPage, true);
                    } else {
                        // Jumps to page 1 rather than 0 because page 0 is an extra wrap page
                        // showing the same image as page totalPage - 2.
                        currentPage = 1;
                        viewPager.setCurrentItem(currentPage, true);
                    }



                    loadCarouselImage();

                }
            }
        });

        tv_info_addr = (TextView) v_main.findViewById(R.id.info_addr);


        tv_info_phone = (TextView) v_main.findViewById(R.id.info_phone);
        tv_info_phone.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_info_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_about, HPH_Appconfig.ga_action_touch, "Tel number");
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                launchTelephone(tv_info_phone.getText().toString());
            }
        });

        tv_info_website = (TextView) v_main.findViewById(R.id.info_website);
        tv_info_website.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_info_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_about, HPH_Appconfig.ga_action_touch, "Website");
                String url = tv_info_website.getText().toString();

                if (url.indexOf("http") == -1)
                    url = "http://"+ url;

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });

        tv_services_title = (TextView) v_main.findViewById(R.id.services_title);
        tv_services_desc = (TextView) v_main.findViewById(R.id.services_desc);
        tv_find_us = (TextView) v_main.findViewById(R.id.find_us_tx);
        tv_find_us.setText(getResources().getString(R.string.about_find_us).toUpperCase());
        rl_find_us = (RelativeLayout) v_main.findViewById(R.id.find_us_btn);
        rl_find_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_about, HPH_Appconfig.ga_action_touch, "Find Us");
                launchDirectionUri();
            }
        });

        // Swaps the button's background and text color while a finger is down and restores them on
        // up or cancel.
        rl_find_us.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(final View v, MotionEvent event) {

                if (event.getAction()==MotionEvent.ACTION_DOWN) {
                    rl_find_us.setBackgroundResource(R.drawable.pressed_button_background);
                    tv_find_us.setTextColor(getResources().getColor(R.color.highlight_blue));
                }
                else if (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) {
                    rl_find_us.setBackgroundResource(R.color.highlight_blue);
                    tv_find_us.setTextColor(getResources().getColor(R.color.white_dnm));
                }
                // Returning false leaves the event unconsumed, so the click listener still fires
                // and launches directions.
                return false;
            }

        });


        ll_gate_scope = (LinearLayout) v_main.findViewById(R.id.ll_gate_scope);
        scrollView = (ScrollView) v_main.findViewById(R.id.about_scroll);
        // Posted so the scroll reset runs after layout, making the screen open at the top.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
        iv_tp = (ImageView) v_main.findViewById(R.id.tp_img);
        // On down and move, the scroll view is told not to intercept, so a drag that starts on
        // this image is not taken over as a page scroll; up lifts that request again.
        iv_tp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "OnTouch iv");
                switch (event.getAction()){
                    case MotionEvent.ACTION_MOVE:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return false;
                    case MotionEvent.ACTION_UP:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_DOWN:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    default:
                        return true;
                }
            }
        });

        rl_loading_view = (RelativeLayout) v_main.findViewById(R.id.about_loading_view);
        // Stays visible until a successful about response is parsed; a failed parse leaves it
        // shown.
        rl_loading_view.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a geo URI only to test whether the Maps app can handle it; either branch then opens a
     * maps URL with the terminal as destination. With lat "10.5" and lng "20.25", the query
     * becomes daddr=10.5,20.25.
     */
    private void launchDirectionUri() {

        String displayName = HPH_Appconfig.getDisplayPreferences(getActivity(), HPH_Appconfig.bu_short_key);
        Uri gmm = Uri.parse("geo:"+terminalLat+","+terminalLng+"?q="+terminalLat+","+terminalLng+"("+displayName+")");

        Log.d(TAG, "launchDirectionUri() : gmm = "
                + "geo:" + terminalLat + "," + terminalLng + "?q=" + terminalLat +","+ terminalLng + "(" + displayName + ")");
        Intent intent = new Intent(Intent.ACTION_VIEW, gmm);
        intent.setPackage("com.google.android.apps.maps");
        // When the Maps app resolves, the URL is pinned to that package; otherwise the same kind
        // of URL is opened unpinned, so any app that handles it can show it.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            String str = "http://maps.google.com/maps?daddr=";
            str += terminalLat + "," + terminalLng;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
            i.setPackage("com.google.android.apps.maps");
            startActivity(i);
        } else {
            String uri = "http://maps.google.com?daddr=";
            uri += terminalLat + "," + terminalLng;
            Intent map  = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(map);
        }
    }


    /**
     * Builds a tel: URI from the displayed number as is, without reformatting it.
     */
    private void launchTelephone( String tel ) {
        Intent i  = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+tel));
        startActivity(i);
    }

    /**
     * Rebuilds the pager with two more pages than images so scrolling can loop. With 3 images,
     * totalPage is 5: pages 0 to 2 show images 0 to 2, page 3 shows image 0 and page 4 shows image
     * 1. Views are made on the UI thread, and images are requested only as pages come near.
     */
    private void updateCarouselPics(final ArrayList<String> arrayList) {

        Log.d(TAG, "updateCarouselPics(): arrayList.size() = " + arrayList.size());
        // Set before the UI runnable so that totalPage already holds the new count when
        // loadCarouselImage runs right after this call.
        totalPage = 2 + arrayList.size();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                arr = new ArrayList<>();
                // One flag per page, marking that its image has already been requested, so
                // scrolling back and forth does not fetch it again.
                final Boolean[] dlFlag = new Boolean[arrayList.size()+2];

                for (int n = 0; n < arrayList.size() + 2; n ++) {
                    View v = mInflater.inflate(R.layout.hph_pager_item, null);
                    arr.add(v);
                    dlFlag[n] = false;
                }

                HPH_PageAdapter pageAdapter = new HPH_PageAdapter(arr);

                viewPager.setAdapter(pageAdapter);
                // The listener consumes nothing, so the pager still handles swipes itself.
                viewPager.setOnTouchListener(new View.OnTouchListener(){
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });

                // Without removing the old listener, each response would add one more, and each
                // would change pages and arm the timer.
                if (pageChangeListener != null) {
                    viewPager.removeOnPageChangeListener(pageChangeListener);
                }

                pageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        try {
                            // Fires on every scroll frame and requests the current page and the
                            // next one. Indexes below totalPage - 2 map one to one onto the image
                            // list.
                            if (!dlFlag[position] && position < totalPage -2) {
                                Log.d(TAG, "A Scrolled position = "+position );
                                dlFlag[position] = true;
                                getImageRequest(arrayList.get(position), position);
                            }


                            if (!dlFlag[position + 1]  && position + 1 < totalPage -2) {
                                Log.d(TAG, "A Scrolled position = "+(position+1) );
                                dlFlag[position + 1] = true;
                                getImageRequest(arrayList.get(position + 1), position + 1);
                            }

                            // the extra page before the last wraps to the first image
                            if (!dlFlag[position + 1] && position +1 == totalPage - 2) {
                                Log.d(TAG, "B Scrolled position = "+(position +1));
                                dlFlag[position + 1] = true;
                                getImageRequest(arrayList.get(0), position + 1);
                            }

                            // the last page wraps to the second image
                            if (!dlFlag[position + 1] && position + 1 == totalPage -1) {
                                Log.d(TAG, "C Scrolled position = "+(position +1));
                                dlFlag[position + 1] = true;
                                getImageRequest(arrayList.get(1), position + 1);
                            }
                        } catch (Exception e){
                            // Any exception from the lookups here, such as an index past the end
                            // of the flag array, is printed and not thrown further.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {
                        Log.d(TAG, "ViewPager view selected. Current position = " + position);
                        // Keeps currentPage matched to swipes, so buttons and auto-advance
                        // continue from where the user left off.
                        currentPage = position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        switch (state) {


                            // Once scrolling stops, a wrap page is swapped for the real page
                            // showing the same image without animation. Buttons are unlocked and
                            // the next auto-advance is armed.
                            case ViewPager.SCROLL_STATE_IDLE:
                                Log.d(TAG, "ViewPager state changed. Current page = " + currentPage);

                                // Page 0 shows image 0, the same as page totalPage - 2, and the
                                // last page shows image 1, the same as page 1, so the jump is not
                                // visible.
                                if (currentPage == 0) {
                                    viewPager.setCurrentItem(totalPage - 2, false);
                                } else if (currentPage == totalPage - 1) {
                                    viewPager.setCurrentItem(1, false);
                                }

                                interruptFlag = false;
                                loadCarouselImage();
                                break;

                            // Dragging or settling cancels the pending auto-advance, so it cannot
                            // fire in the middle of a scroll; idle arms it again.
                            default:
                                if (carousel_handler != null)
                                    carousel_handler.removeCallbacks(carousel_runnable);
                                break;
                        }


                    }
                };
                viewPager.addOnPageChangeListener(pageChangeListener);
            }
        });
    }

    /**
     * Hands this fragment as the download callback together with the page index, which comes back
     * unchanged in hph_download.
     */
    private void getImageRequest(String imgUrl, int position) {

        HPH_LoadImageTask loadTask = new HPH_LoadImageTask(imgUrl, getActivity(), this, position);
        loadTask.start();
    }

    /**
     * Arms a single auto-advance step. The runnable does not post itself again; the next step
     * comes from the idle state after the scroll it starts.
     */
    private void loadCarouselImage() {

        if (carousel_handler != null) {
            carousel_handler.removeCallbacks(carousel_runnable);
        }

        // A new Handler is made on each call, after the old one's pending runnable was removed, so
        // at most one step is waiting.
        carousel_handler = new Handler();
        carousel_runnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Runnable started");
                // Same stepping as the right button: from the last page it moves to page 1, not 0,
                // because page 0 is a wrap page.
                if (totalPage - 1 > currentPage) {
                    ++currentPage;
                    Log.d(TAG, "currentPage increment = " + currentPage);
                    viewPager.setCurrentItem(currentPage, true);
                } else {
                    currentPage = 1;
                    Log.d(TAG, "currentPage reset = " + currentPage);
                    viewPager.setCurrentItem(currentPage, true);
                }
            }
        };

        carousel_handler.postDelayed(carousel_runnable, 2000);
    }

    private int convertDpToPx(int dp) {
        // Multiplies by the screen density and truncates: 55 dp gives 110 px at density 2.0 and 82
        // px at 1.5.
        int px = (int) (dp * Resources.getSystem().getDisplayMetrics().density);
        return px;
    }

    private void showDialog(String message) {

        // The OK listener does nothing; pressing the button only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
            }
        });
        builder.show();
    }

    /**
     * Handles every webservice reply sent to this fragment. An about reply refills the whole
     * screen, a notifications reply updates the stored list and count, and anything else,
     * including a failure, shows a network error alert.
     */
    @Override
    public void hph_response(HPH_WebserviceData response) {

        if(response.success && response.id == HPH_Appconfig.id_about) {
            Log.v("hph_request2", "hph_request" + response.json.toString());
            try {

                // Clears the rows and markers from any earlier reply first, so a second reply
                // replaces the timetable instead of adding to it.
                ll_gate_scope.removeAllViews();
                gateMarkerPositions.clear();
                gateMarkerIcons.clear();
                final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // Every value sits under data.about; if any key is missing the parse throws, and
                // control moves to the error dialog below.
                terminalLat = response.json.getJSONObject("data").getJSONObject("about").getString("terminal_lat");
                terminalLng = response.json.getJSONObject("data").getJSONObject("about").getString("terminal_lng");
                final JSONArray carousel_array = response.json.getJSONObject("data").getJSONObject("about").getJSONArray("carousel");
                final JSONObject general_info = response.json.getJSONObject("data").getJSONObject("about").getJSONObject("general_info");
                final JSONObject services_offer = response.json.getJSONObject("data").getJSONObject("about").getJSONObject("services_offer");
                final JSONArray gate_timetable = response.json.getJSONObject("data").getJSONObject("about").getJSONArray("gate_timetable");


                //fit all gate markers in one view
                builder.include(new LatLng(Double.parseDouble(terminalLat), Double.parseDouble(terminalLng)));

                // Starts the carousel on page 0; the loop logic later swaps that page for its twin
                // at totalPage - 2.
                currentPage = 0;
                ArrayList<String> arrayList = new ArrayList<>();
                for (int n = 0; n < carousel_array.length(); n++){
                    arrayList.add(n, (String) carousel_array.get(n));
                }

                updateCarouselPics(arrayList);

                //launch carousel
                loadCarouselImage();

                //General Info
                tv_info_addr.setText(general_info.getString("address"));
                tv_info_phone.setText(general_info.getString("telephone"));
                tv_info_website.setText(general_info.getString("website"));

                //Services offer
                tv_services_title.setText(services_offer.getString("services_title"));
                tv_services_desc.setText(services_offer.getString("services_description"));


                //Gate scope Timetable
                {


                    // The timetable rows are built for every response; the gate markers and the
                    // camera are applied once onMapReady has run (mMap).
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, convertDpToPx(55));
                    // A 2 px full-width line placed under each timetable row as a divider.
                    RelativeLayout.LayoutParams line_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);

                    for (int i = 0 ; i < gate_timetable.length(); i++) {
                        ImageView iv_circle = new ImageView(getActivity());
                        iv_circle.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_5), getResources().getDimensionPixelSize(R.dimen.margin_indicator_padding), 0,
                                getResources().getDimensionPixelSize(R.dimen.margin_indicator_padding));

                        ImageView b_line = new ImageView(getActivity());
                        b_line.setLayoutParams(line_param);
                        b_line.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_25), 0, getResources().getDimensionPixelSize(R.dimen.margin_25), 0);
                        b_line.setBackgroundColor(getResources().getColor(R.color.background_grey));
                        b_line.setImageResource(R.color.key_line_grey);
                        // Order values from A to E pick both the circle image and the marker icon;
                        // any other value leaves the circle empty and the icon id at 0.
                        int CallImage = 0;

                        final String img_order = gate_timetable.getJSONObject(i).getString("order");
                        if (img_order.equals("A")) {
                            iv_circle.setImageResource(R.drawable.ubi_image_button_location_and_directions_location_and_directions_circle_a);
                            CallImage = R.drawable.ubi_image_button_location_and_directions_a;
                        }
                        else if (img_order.equals("B")) {
                            iv_circle.setImageResource(R.drawable.ubi_image_button_location_and_directions_location_and_directions_circle_b);
                            CallImage = R.drawable.ubi_image_button_location_and_directions_b;
                        }
                        else if (img_order.equals("C")) {
                            iv_circle.setImageResource(R.drawable.ubi_image_button_location_and_directions_location_and_directions_circle_c);
                            CallImage = R.drawable.ubi_image_button_location_and_directions_c;
                        }
                        else if (img_order.equals("D")) {
                            iv_circle.setImageResource(R.drawable.ubi_image_button_location_and_directions_location_and_directions_circle_d);
                            CallImage = R.drawable.ubi_image_button_location_and_directions_d;
                        }
                        else if (img_order.equals("E")) {
                            iv_circle.setImageResource(R.drawable.ubi_image_button_location_and_directions_location_and_directions_circle_e);
                            CallImage = R.drawable.ubi_image_button_location_and_directions_e;
                        }


                        // Each marker is stored with its gate's icon and added to the bounds, so
                        // the camera can show every gate at once.
                        final JSONArray markers = gate_timetable.getJSONObject(i).getJSONArray("markers");
                        for (int j = 0; j < markers.length(); j++) {
                            String marker_lat = markers.getJSONObject(j).getString("marker_lat");
                            String marker_lng = markers.getJSONObject(j).getString("marker_lng");

                            LatLng ltlng = new LatLng(Double.parseDouble(marker_lat), Double.parseDouble(marker_lng));
                            gateMarkerPositions.add(ltlng);
                            gateMarkerIcons.add(CallImage);
                            builder.include(ltlng);
                        }

                        LinearLayout ll_scope_content = new LinearLayout(getActivity());
                        ll_scope_content.setOrientation(LinearLayout.HORIZONTAL);
                        ll_scope_content.setBackgroundColor(getResources().getColor(R.color.white));
                        ll_scope_content.setGravity(Gravity.CENTER_VERTICAL);
                        ll_scope_content.setLayoutParams(param);

                        HPH_TextView ll_zone_desc = new HPH_TextView(getActivity());
                        ll_zone_desc.setGravity(Gravity.CENTER_VERTICAL);
                        ll_zone_desc.setText(gate_timetable.getJSONObject(i).getString("access_hours_description"));
                        // Loads the font from assets again for each row.
                        Typeface myTypeface_R = Typeface.createFromAsset(getActivity().getAssets(),
                                "fonts/montserrat_regular.otf");
                        ll_zone_desc.setTypeface(myTypeface_R);
                        ll_zone_desc.setTextSize(12.0f);
                        ll_zone_desc.setTextColor(ContextCompat.getColor(getContext(), R.color.reg_text_grey_1));

                        ll_scope_content.addView(iv_circle);
                        ll_scope_content.addView(ll_zone_desc);

                        ll_gate_scope.addView(ll_scope_content);
                        ll_gate_scope.addView(b_line);

                        // Tags each row with its gate order, for example "timetable;B".
                        HPH_Appconfig.setContentDescription(ll_scope_content, String.format("timetable;%s", img_order));
                        HPH_Appconfig.setContentDescription(ll_zone_desc, "tv_timetable_desc");
                    }

                    // Bounds are stored and not applied directly, because the map may not be ready
                    // yet; applyGateMarkers places them now or onMapReady does later.
                    final LatLngBounds bounds = builder.build();
                    gateBounds = bounds;
                    applyGateMarkers();
                }

                Log.d(TAG, "Response About: " +
                        "carousel = " + carousel_array.toString() + ", ");

                rl_loading_view.setVisibility(View.GONE);


            }catch (Exception e){
                // Shows the server's error.message when the reply has one; otherwise it falls back
                // to the generic connection error text.
                try {
                    showDialog(response.json.getJSONObject("error").getString("message"));
                } catch (Exception e1) {
                    showDialog(getResources().getString(R.string.connection_error));
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }
        else if(response.success && response.id == HPH_Appconfig.id_notifications_list) {
            // Stores the notification list and refreshes the count; any failure here is only
            // printed.
            Log.v("hph_request2", "hph_request" + response.json.toString());
            try {
                Log.d("Shipping", "Get notification list success");
                HPH_Appconfig.set_notifications_list(response.json);
                HPH_Appconfig.set_count(getActivity());

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else{
            // Covers both unsuccessful replies and successful ones with any other id.
            HPH_Appconfig.showNetErrAlert(getContext());
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Whichever arrives second, map or parsed response, is the one that actually places the
        // markers.
        mMap = map;
        applyGateMarkers();
    }

    /**
     * Needs both the map and pending bounds. Clearing gateBounds first means one response's
     * markers are added only once, even though both onMapReady and hph_response call this.
     */
    private void applyGateMarkers() {
        if (mMap == null || gateBounds == null)
            return;
        LatLngBounds bounds = gateBounds;
        gateBounds = null;
        for (int k = 0; k < gateMarkerPositions.size(); k++)
            mMap.addMarker(new MarkerOptions().position(gateMarkerPositions.get(k)).icon(BitmapDescriptorFactory.fromResource(gateMarkerIcons.get(k))));
        // Map padding of 160 px at the top and 60 px at the bottom keeps the fitted markers clear
        // of those edges, so the bounds update itself uses 0 padding.
        mMap.setPadding(0, 160, 0, 60);
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
        mMap.getUiSettings().setMapToolbarEnabled(false);
    }

    @Override
    public void hph_download(final Bitmap bitmap, final int position) {
        if (bitmap != null) {
            Activity activity = getActivity();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View view = arr.get(position);
                        ((ImageView)view.findViewById(R.id.carousel_image)).setImageBitmap(bitmap);
                    }
                });
            }

        } else {
            Log.d(TAG, "Bitmap is null");
        }
    }
}
