/*
 * Sends an access-check request for the service currently stored in HPH_Appconfig, then moves the
 * activity's tab host to the screen that the returned status selects. The sequence runs
 * onCreateView, initView, getServiceResponse, the web service manager, and finally hph_response on
 * this fragment. That callback only reaches this fragment because onCreateView and onResume
 * register it with HPH_WebserviceManager before any request is sent. The static fields
 * clickHaulierPage and clickVgmBtn, plus the stored current service and status, are shared state
 * through which the VGM branches pass information to later screens and to the next onResume.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTabHost;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONObject;

/**
 * Serves as the loading screen of the tab host and as the web service callback for its own access
 * request.
 */
public class HPH_LoadingFragment extends  HPH_Fragment implements HPH_WebserviceInterface {
    private static final String TAG  = "LoadingFragment";
    /**
     * Inflated view kept across onCreateView calls so the same view object is reused when the
     * fragment's view is recreated.
     */
    private View v_main = null;
    /**
     * Activity captured on first inflation; the service lookup and most setservicestatus calls
     * read from it instead of calling getActivity() again.
     */
    private Activity activity = null;

    /**
     * Registers the callback again on resume, so a response that arrives after another screen took
     * the callback is delivered here once this fragment is visible again.
     */
    @Override
    public void onResume() {
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        super.onResume();
        Log.d(TAG, "onResume()");
        // Only a root fragment consumes the clickHaulierPage flag, which the VGM status "1"
        // branches set before leaving for the VGM activity.
        if(isRootFragment) clickHaulierPage();
    }

    /**
     * One-shot jump to tab 0: when the static flag is set it selects tab 0 and then clears the
     * flag, so a later resume does nothing. The inner catch means the flag is cleared even when
     * selecting the tab throws, for example while mTabHost is still null.
     */
    public void clickHaulierPage() {
        try {
            if (!HPH_Appconfig.clickHaulierPage) return;
            try {
                Log.v("vgm_check", "HPH_LoadingFragment : clickHaulierPage() : click");
                mTabHost.setCurrentTab(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HPH_Appconfig.clickHaulierPage = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TextView title;

    /**
     * Tab host found in the activity's layout by initView; it stays null until the first
     * onCreateView has run.
     */
    private FragmentTabHost mTabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The inherited fragment field is assigned before the base class onCreate runs, so that
        // method already sees it set.
        fragment = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering before initView matters because initView sends the request immediately, and
        // the response must come back to this fragment.
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);

        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned again; otherwise adding it to the new container would throw
        // IllegalStateException.
        if (v_main != null) {
            ViewGroup parent = (ViewGroup) v_main.getParent();
            if (parent != null)
                parent.removeView(v_main);
        }

        if (v_main == null) {
            activity = getActivity();
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            v_main = inflater.inflate(R.layout.hph_loadingview, container, false);
        }
        // Runs on every view creation, including reuse of the cached view, so each time the view
        // is recreated a fresh access request is sent.
        initView();
        return v_main;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initView() {
        Log.d(TAG, "initView()");

        // Both views are looked up in the activity's hierarchy rather than in v_main, because the
        // tab host and the header belong to the hosting activity.
        mTabHost = (FragmentTabHost)getActivity().findViewById(android.R.id.tabhost);
        title = (TextView)getActivity().findViewById(R.id.tv_header);

        getServiceResponse();
    }
    /**
     * Maps the stored current-service tag to a request id and URL; hph_response later dispatches
     * on that same id. For example, "COPINO" gives id_copino_access, and "QR Code" gives the
     * literal id 340, which the 340 branch of hph_response matches. When no tag matches, id and
     * url keep whatever HPH_WebserviceData sets at construction. Every service uses the same
     * request body, built from the stored user id.
     */
    private void getServiceResponse(){
        String cur_service = HPH_Appconfig.getcurrentservice(activity);
        HPH_WebserviceData wsd = new HPH_WebserviceData();
        if (cur_service.equals("TAS")) {
            wsd.id = HPH_Appconfig.id_tas_access;
            wsd.url = HPH_Appconfig.url_tas_access;
        }else if (cur_service.equals("COPINO")){
            wsd.id = HPH_Appconfig.id_copino_access;
            wsd.url = HPH_Appconfig.url_copino_access;
        }else if (cur_service.equals("EIR")){
            wsd.id = HPH_Appconfig.id_eir_access;
            wsd.url = HPH_Appconfig.url_eir_access;
        }else if (cur_service.equals("Cms")){
            wsd.id = HPH_Appconfig.id_slip_access;
            wsd.url = HPH_Appconfig.url_slip_access;
        }else if (cur_service.equals("VP")){
            wsd.id = HPH_Appconfig.id_vesselproductivity_access;
            wsd.url = HPH_Appconfig.url_vesselproductivity_access;
        }else if (cur_service.equals(HPH_Appconfig.tag_cur_ser_vcm_collections)){
            wsd.id = HPH_Appconfig.id_haulier_collections_vgm_access;
            wsd.url = HPH_Appconfig.url_haulier_collections_vgm_access;
        }else if (cur_service.equals(HPH_Appconfig.tag_cur_ser_vcm_deliveries)){
            wsd.id =HPH_Appconfig.id_haulier_deliveries_vgm_access;
            wsd.url = HPH_Appconfig.url_haulier_deliveries_vgm_access;
        }else if (cur_service.equals(HPH_Appconfig.tag_cur_ser_truck_manifest)){
            wsd.id =HPH_Appconfig.id_truck_manifest_access;
            wsd.url = HPH_Appconfig.url_truck_manifest_access;
        }else if ( cur_service.equals("QR Code") ) {
            wsd.id = 340;
            wsd.url = HPH_Appconfig.url_qr_code_access;
        }else if(cur_service.equals("MORE")) {
            wsd.id = 341;
            wsd.url = HPH_Appconfig.url_more_feature_access;
        }
        wsd.request_json = HPH_WebserviceManager.getJSONObject_copinoAccess(HPH_Appconfig.getuserid(getActivity()));
        // The request is asynchronous with respect to this method; its result arrives later
        // through hph_response.
        HPH_WebserviceManager.manager().hph_request_other(wsd);
    }
    /**
     * Shows a simple message; the OK button only closes the dialog.
     */
    private void showDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(
                R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
        alertDialog.show();
    }
    /**
     * Opens the VGM activity for collections, passing the container number held statically in
     * HPH_HaulierInformation and type "0"; the deliveries variant differs only in passing type
     * "1". The notification request code tags the result that comes back to this fragment.
     */
    private void goToVgmPage_collections() {

        Log.d("noti_check", "HPH_LoadingFragment : goToVgmPage_collections()");

        Bundle bundle = new Bundle();

        try {
            bundle.putString("container_no", HPH_HaulierInformation.vgm_container);
            bundle.putString("type", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivityForResult(new Intent(getActivity(), HPH_VGM.class).putExtras(bundle), HPH_Appconfig.activity_request_code_noti);

    }
    private void goToVgmPage_deliveries() {

        Log.d("noti_check", "HPH_LoadingFragment : goToVgmPage_deliveries()");

        Bundle bundle = new Bundle();

        try {
            bundle.putString("container_no", HPH_HaulierInformation.vgm_container);
            bundle.putString("type", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivityForResult(new Intent(getActivity(), HPH_VGM.class).putExtras(bundle), HPH_Appconfig.activity_request_code_noti);
    }
    /**
     * Dispatches on the id echoed in wsd, and only for successful responses. Each branch reads
     * data.status, stores it through setservicestatus, and then picks a tab. The usual mapping is
     * "0" to tab 17 with notification_verify_key reset to "0", "2" and "4" to tab 18, "3" to tab
     * 20, and "1" to the service's own tab. A missing "data" or "status" key throws a
     * JSONException, which is printed and leaves the current tab unchanged.
     */
    @Override
    public void hph_response(HPH_WebserviceData wsd){
        Log.d(TAG, "hph_response(): entry. data.id = " + wsd.id);
        // Worked example: TAS with status "1" selects tab 3, while status "4" selects tab 18, the
        // same tab as status "2".
        if(wsd.success == true && wsd.id == HPH_Appconfig.id_tas_access){
            try{
                JSONObject data = wsd.json.getJSONObject("data");
                String stat_tas = data.getString("status");
                // Besides recording the status, the TAS branch keeps the whole data object in a
                // static HPH_Appconfig field.
                HPH_Appconfig.apply_tas_access = wsd.json.getJSONObject("data");
                Log.d(TAG, "Get JSON response = " + wsd.json.toString());

                HPH_Appconfig.setservicestatus(activity, stat_tas);

                if(stat_tas.equals("0")){
                    mTabHost.setCurrentTab(17);
                    HPH_Appconfig.setDisplayPreferences(getActivity(),HPH_Appconfig.notification_verify_key,"0");
                }else if(stat_tas.equals("1")){
                    mTabHost.setCurrentTab(3);
                }else if(stat_tas.equals("2")){
                    mTabHost.setCurrentTab(18);
                }else if(stat_tas.equals("3")){
                    mTabHost.setCurrentTab(20);
                }else if(stat_tas.equals("4")){
                    mTabHost.setCurrentTab(18);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(wsd.success == true && wsd.id == HPH_Appconfig.id_copino_access){
            try{
                JSONObject data = wsd.json.getJSONObject("data");
                String stat_copino = data.getString("status");
                Log.d(TAG, "Get JSON response = " + wsd.json.toString());
                HPH_Appconfig.setservicestatus(activity,stat_copino);
                if(stat_copino.equals("0")){
                    Log.d("Home", "HPH_LoadingFragment : id_copino_access : set 17 start");
                    mTabHost.setCurrentTab(17);
                    Log.d("Home", "HPH_LoadingFragment : id_copino_access : set 17 end");
                    HPH_Appconfig.setDisplayPreferences(getActivity(),HPH_Appconfig.notification_verify_key,"0");
                }else if(stat_copino.equals("1")){
                    mTabHost.setCurrentTab(4);
                }else if(stat_copino.equals("2")){
                    mTabHost.setCurrentTab(18);
                }else if(stat_copino.equals("3")){
                    mTabHost.setCurrentTab(20);
                }else if(stat_copino.equals("4")){
                    mTabHost.setCurrentTab(18);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(wsd.success == true && wsd.id == HPH_Appconfig.id_eir_access){
            try{
                JSONObject data = wsd.json.getJSONObject("data");
                String stat_eir = data.getString("status");
                Log.d(TAG, "Get JSON response = " + wsd.json.toString());
                HPH_Appconfig.setservicestatus(activity, stat_eir);
                if(stat_eir.equals("0")) {
                    mTabHost.setCurrentTab(17);
                    HPH_Appconfig.setDisplayPreferences(getActivity(),HPH_Appconfig.notification_verify_key,"0");
                }else if(stat_eir.equals("1")){
                    mTabHost.setCurrentTab(6);
                }else if(stat_eir.equals("2")){
                    mTabHost.setCurrentTab(18);
                }else if(stat_eir.equals("3")){
                    mTabHost.setCurrentTab(20);
                }else if(stat_eir.equals("4")){
                    mTabHost.setCurrentTab(18);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(wsd.success == true && wsd.id == HPH_Appconfig.id_slip_access){
            try{
                JSONObject data = wsd.json.getJSONObject("data");
                String stat_slip = data.getString("status");
                Log.d(TAG, "Get JSON response = " + wsd.json.toString());
                HPH_Appconfig.setservicestatus(activity, stat_slip);
                if(stat_slip.equals("0")) {
                    mTabHost.setCurrentTab(17);
                    HPH_Appconfig.setDisplayPreferences(getActivity(),HPH_Appconfig.notification_verify_key,"0");
                }
                else if(stat_slip.equals("1")){
                    // For this service, status "1" reselects whichever tab HPH_Home reports as
                    // current rather than a fixed index, and the cast requires the host to be
                    // HPH_Home.
                    mTabHost.setCurrentTab(((HPH_Home)getActivity()).getCurrentTab());
                }else if(stat_slip.equals("2")){
                    mTabHost.setCurrentTab(18);
                }else if(stat_slip.equals("3")){
                    mTabHost.setCurrentTab(20);
                }else if(stat_slip.equals("4")){
                    mTabHost.setCurrentTab(18);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(wsd.success == true && wsd.id == HPH_Appconfig.id_vesselproductivity_access){
            try{
                JSONObject data = wsd.json.getJSONObject("data");
                String stat_vp = data.getString("status");
                Log.d(TAG, "Get JSON response = " + wsd.json.toString());
                HPH_Appconfig.setservicestatus(activity, stat_vp);
                if(stat_vp.equals("0")){
                    mTabHost.setCurrentTab(17);
                    HPH_Appconfig.setDisplayPreferences(getActivity(),HPH_Appconfig.notification_verify_key,"0");
                }else if(stat_vp.equals("1")){
                    mTabHost.setCurrentTab(7);
                }else if(stat_vp.equals("2")){
                    mTabHost.setCurrentTab(18);
                }else if(stat_vp.equals("3")){
                    mTabHost.setCurrentTab(20);
                }else if(stat_vp.equals("4")){
                    mTabHost.setCurrentTab(18);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(wsd.success == true && wsd.id == HPH_Appconfig.id_haulier_collections_vgm_access){
            try {
                JSONObject data = wsd.json.getJSONObject("data");
                String stat_vcm = data.getString("status");
                Log.d("hph_request2", "Get JSON response = " + wsd.json.toString());
                HPH_Appconfig.setservicestatus(getActivity(), stat_vcm);
                Log.d(TAG, "id_haulier_collections_vgm_access(): isRootFragment = " + isRootFragment);
                // Statuses "0", "2" and "3" store the collections service tag and set clickVgmBtn
                // to 0 before switching tabs; any other status except "1" leaves both the tab and
                // those fields unchanged.
                if (stat_vcm.equals("0")) {
                    HPH_Appconfig.setcurrentservice(getActivity(),HPH_Appconfig.tag_cur_ser_vcm_collections);
                    HPH_Appconfig.clickVgmBtn = 0;
                    mTabHost.setCurrentTab(17);
                    HPH_Appconfig.setDisplayPreferences(getActivity(),HPH_Appconfig.notification_verify_key,"0");
                } else if (stat_vcm.equals("1")) {
                    // Status "1" sets clickVgmBtn to -1 and raises clickHaulierPage so that, when
                    // a root instance resumes later, it switches to tab 0. It then starts the VGM
                    // activity and, when this is the root fragment, pops it from HPH_Home.
                    HPH_Appconfig.clickVgmBtn = -1;
                    HPH_Appconfig.clickHaulierPage = true;
                    goToVgmPage_collections();

                    if(isRootFragment) {
                        ((HPH_Home)getActivity()).popFragment();
                        Log.d(TAG, "id_haulier_deliveries_vgm_access():  popped");
                    }
                } else if (stat_vcm.equals("2")) {
                    HPH_Appconfig.setcurrentservice(getActivity(),HPH_Appconfig.tag_cur_ser_vcm_collections);
                    HPH_Appconfig.clickVgmBtn = 0;
                    mTabHost.setCurrentTab(18);
                } else if (stat_vcm.equals("3")) {
                    HPH_Appconfig.setcurrentservice(getActivity(),HPH_Appconfig.tag_cur_ser_vcm_collections);
                    HPH_Appconfig.clickVgmBtn = 0;
                    mTabHost.setCurrentTab(20);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(wsd.success == true && wsd.id == HPH_Appconfig.id_haulier_deliveries_vgm_access) {
            try {
                JSONObject data = wsd.json.getJSONObject("data");
                String stat_vcm = data.getString("status");
                Log.d("hph_request2", "Get JSON response = " + wsd.json.toString());
                HPH_Appconfig.setservicestatus(getActivity(), stat_vcm);
                Log.d(TAG, "id_haulier_deliveries_vgm_access(): isRootFragment = " + isRootFragment);
                if (stat_vcm.equals("0")) {
                    HPH_Appconfig.setcurrentservice(getActivity(),HPH_Appconfig.tag_cur_ser_vcm_deliveries);
                    HPH_Appconfig.clickVgmBtn = 1;
                    mTabHost.setCurrentTab(17);
                    HPH_Appconfig.setDisplayPreferences(getActivity(),HPH_Appconfig.notification_verify_key,"0");
                } else if (stat_vcm.equals("1")) {
                    HPH_Appconfig.clickVgmBtn = -1;
                    HPH_Appconfig.clickHaulierPage = true;
                    goToVgmPage_deliveries();

                    if(isRootFragment) {
                        ((HPH_Home)getActivity()).popFragment();
                        Log.d(TAG, "id_haulier_deliveries_vgm_access():  popped");
                    }
                } else if (stat_vcm.equals("2")) {
                    HPH_Appconfig.setcurrentservice(getActivity(),HPH_Appconfig.tag_cur_ser_vcm_deliveries);
                    HPH_Appconfig.clickVgmBtn = 1;
                    mTabHost.setCurrentTab(18);
                } else if (stat_vcm.equals("3")) {
                    HPH_Appconfig.setcurrentservice(getActivity(),HPH_Appconfig.tag_cur_ser_vcm_deliveries);
                    HPH_Appconfig.clickVgmBtn = 1;
                    mTabHost.setCurrentTab(20);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(wsd.success == true && wsd.id == HPH_Appconfig.id_vesselproductivity_access){
            try{
                JSONObject data = wsd.json.getJSONObject("data");
                String stat_vp = data.getString("status");
                Log.d(TAG, "Get JSON response = " + wsd.json.toString());
                HPH_Appconfig.setservicestatus(activity, stat_vp);
                if(stat_vp.equals("0")){
                    mTabHost.setCurrentTab(17);
                }else if(stat_vp.equals("1")){
                    mTabHost.setCurrentTab(1);
                }else if(stat_vp.equals("2")){
                    mTabHost.setCurrentTab(1);
                }else if(stat_vp.equals("3")){
                    mTabHost.setCurrentTab(1);
                }else if(stat_vp.equals("4")){
                    mTabHost.setCurrentTab(1);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(wsd.success == true && wsd.id == HPH_Appconfig.id_truck_manifest_access){
            try{
                JSONObject data = wsd.json.getJSONObject("data");
                String stat_tm = data.getString("status");
                Log.d(TAG, "Get JSON response = " + wsd.json.toString());

                HPH_Appconfig.setservicestatus(activity, stat_tm);

                if(stat_tm.equals("0")){
                    mTabHost.setCurrentTab(17);
                    HPH_Appconfig.setDisplayPreferences(getActivity(),HPH_Appconfig.notification_verify_key,"0");
                }else if(stat_tm.equals("1")){
                    mTabHost.setCurrentTab(25);
                }else if(stat_tm.equals("2")){
                    mTabHost.setCurrentTab(18);
                }else if(stat_tm.equals("3")){
                    mTabHost.setCurrentTab(20);
                }else if(stat_tm.equals("4")){
                    mTabHost.setCurrentTab(18);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(wsd.success == true && wsd.id == 340){
            try{
                JSONObject data = wsd.json.getJSONObject("data");
                String stat_vp = data.getString("status");
                Log.d(TAG, "Get JSON response = " + wsd.json.toString());
                HPH_Appconfig.setservicestatus(activity, stat_vp);
                if(stat_vp.equals("0")){
                    mTabHost.setCurrentTab(17);
                    HPH_Appconfig.setDisplayPreferences(getActivity(),HPH_Appconfig.notification_verify_key,"0");
                }else{
                    mTabHost.setCurrentTab(Integer.parseInt("31"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(wsd.success == true && wsd.id == 341){
            try{
                JSONObject data = wsd.json.getJSONObject("data");
                String stat_vp = data.getString("status");
                Log.d(TAG, "Get JSON response = " + wsd.json.toString());
                HPH_Appconfig.setservicestatus(activity, stat_vp);
                if(stat_vp.equals("0")){
                    mTabHost.setCurrentTab(17);
                    HPH_Appconfig.setDisplayPreferences(getActivity(),HPH_Appconfig.notification_verify_key,"0");
                }else{
                    mTabHost.setCurrentTab(Integer.parseInt("32"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            Log.w(TAG, "hph_response(): else case");
            showDialog(getResources().getString(R.string.connection_error));
        }
        Log.d(TAG, "hph_response(): exit");
    }
}
