/*
 * Hosts a single fragment chosen by an integer id in the intent extras, below a header with a
 * title and a back button that finishes the activity. createIntent builds the launching intent.
 * onCreate reads the id and passes the same extras bundle on as the fragment's arguments. The
 * fragment is added only on a fresh start, and an unknown or missing id leaves the container
 * empty.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;

public class HPH_FragmenetContainer extends HPH_FragmentActivity {

    public static final String fragment_id_key = "fragment_id";
    public static final int fragment_id_HaulierInformation = 1;
    public static final int fragment_id_Login = 17;
    public static final int fragment_id_Apply = 18;
    public static final int fragment_id_WaitingApproval = 20;

    private final String TAG = this.getClass().getSimpleName();
    //Header
    private TextView title = null;
    private Button btn_back = null;
    private FrameLayout fl_fragmenet_container = null;

    public void onResume() {
        // Registers the activity as webservice callback again on resume, since hosted fragments
        // register themselves when their views are created.
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate(): entry");
        activity = this;
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hph_fragmenet_container);
        // Must run after setContentView, which provides the header views it looks up.
        connectLayout();
        try {
            Bundle bundle = getIntent().getExtras();
            // A missing id gives -1, which matches no case in pushView, so no fragment is added. A
            // launch without extras makes getExtras() return null, and the exception is caught and
            // logged.
            int fragment_id = bundle.getInt(fragment_id_key, -1);
            Log.d(TAG, "onCreate(): bundle = " + bundle);
            // On recreation the FragmentManager restores the fragment it had, so adding another
            // one would stack a second copy in the container.
            if (savedInstanceState == null)
                pushView(fragment_id, bundle);
        } catch (Exception e) {
            Log.e(TAG, "onCreate(): error " + e.toString());
            e.printStackTrace();
        }

        btn_back.setOnClickListener(onClickListener);
        Log.d(TAG, "onCreate(): exit");
    }

    private void connectLayout() {
        title = (TextView) findViewById(R.id.tv_header);
        btn_back = (Button) findViewById(R.id.btn_back);
        fl_fragmenet_container = (FrameLayout) findViewById(R.id.fl_fragmenet_container);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.btn_back){
                finish();
            }
        }
    };

    /**
     * Stores the id in the given bundle, overwriting any earlier value under that key, so all of
     * the caller's extras also reach the fragment as its arguments. A null bundle is replaced with
     * an empty one.
     */
    public static Intent createIntent(Activity context, int fragment_id, Bundle bundle) {
        if (bundle == null)
            bundle = new Bundle();
        bundle.putInt(HPH_FragmenetContainer.fragment_id_key, fragment_id);
        return new Intent(context, HPH_FragmenetContainer.class).putExtras(bundle);
    }

    /**
     * Each call adds a fragment on top of whatever the container already holds, and the
     * transaction is not put on the back stack. Unknown ids are ignored.
     */
    public void pushView(int fragment_id, Bundle args) {
        Log.d(TAG, "pushView(): entry. fragmentId = " + fragment_id);
        HPH_Fragment fragment = null;
        switch (fragment_id) {
            case fragment_id_HaulierInformation:
                fragment = new HPH_HaulierInformation();
                break;
            case fragment_id_Login:
                fragment = new HPH_Login();
                break;
            case fragment_id_Apply:
                fragment = new HPH_Apply();
                break;
            case fragment_id_WaitingApproval:
                fragment = new HPH_WaitingApprovalView();
                break;
        }
        if (fragment != null) {
            fragment.setArguments(args);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.fl_fragmenet_container, fragment);
            ft.commit();
        }
    }

    /**
     * An overload taking a String, so calls with a String argument set the header text view
     * instead of going to Activity.setTitle.
     */
    public void setTitle(String title) {
        this.title.setText(title);
    }
}
