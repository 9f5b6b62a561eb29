/*
 * Each request method packs its call into a VerCheckApiInfo through request(), which either parks
 * it in blockedApis or hands it to send(). send() fixes the address, Authorization token and body
 * on the calling thread. post() then runs the HTTP exchange on the single worker and writes the
 * outcome into the same HPH_WebserviceData, after which deliver() runs on the main thread. The
 * public session fields token, bu_url and dev_url are shared with other classes and are read when
 * a request is sent. setcallback() should come first: it supplies the activity, the fallback
 * callback and the saved prefixes. The static body builders only produce JSON that callers put
 * into request_json.
 */
package com.seltevex.hphstacks.manager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.seltevex.hphstacks.HPH_Home;
import com.seltevex.hphstacks.analytics.AnalyticsApplication;
import com.seltevex.hphstacks.entity.truckManifest.ChassisContainerPosition;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TruckManifestForm;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TruckManifestObject;
import com.seltevex.hphstacks.model.HPH_Followdata;
import com.seltevex.hphstacks.model.HPH_WebserviceData;
import com.seltevex.hphstacks.version_check.VerCheckApiInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * The app's client of the terminal's web service. Every request is a JSON POST of
 * data.request_json to bu_url + dev_url + data.url, sent on a background thread; the same
 * HPH_WebserviceData comes back on the main thread with success, response_code and json filled,
 * to the callback passed with the request or else to the one setcallback registered last.
 * While HPH_Appconfig.isApiBlocked() (forced update or GDPR acceptance pending) requests are kept
 * as VerCheckApiInfo and sent by sendBlockedApis().
 */
public class HPH_WebserviceManager {
    /**
     * Log tag, also used as the name of the worker thread.
     */
    private static final String TAG = "HPH_WebserviceManager";

    // Endpoints only the manager calls (the convenience requests below).
    private static final String url_user_login = "/user/login";
    /**
     * Relative paths; getRequestUrl() puts the BU and dev prefixes in front of each of them.
     */
    private static final String url_user_register_push = "/user/register_push";
    private static final String url_user_read = "/user/read";
    /**
     * deliver() compares data.url with this exact string to recognise a notification list answer,
     * so a change here changes which answers are passed to HPH_Appconfig.
     */
    private static final String url_notifications_list = "/notifications/list";
    /**
     * Answers to this path keep it in data.url, so deliver() does not treat them as the
     * notification list, even though getactive() gives them the list's id.
     */
    private static final String url_notifications_active = "/notifications/active";
    private static final String url_notifications_view_follow = "/notifications/view_follow";
    private static final String url_notifications_unfollow = "/notifications/unfollow";
    private static final String url_cms_about = "/cms/about";
    private static final String url_cms_faqs = "/cms/faqs";
    private static final String url_cms_termsofuse = "/cms/termsofuse";
    private static final String url_promotion_ad_log = "/promotion/ad_log";

    /**
     * Used for both the connect and the read timeout, in milliseconds. The two apply separately
     * and the read timeout applies to each blocking read, so one request can last well over 30
     * seconds.
     */
    private static final int timeout_ms = 30000;

    /**
     * Created lazily by manager() and not replaced afterwards, so every caller shares the same
     * fields, blocked queue and worker.
     */
    private static HPH_WebserviceManager instance;

    /**
     * Session bearer token, written by other classes. send() uses it when a request passes a null
     * token; an empty value means no Authorization header is sent.
     */
    public String token = "";
    public String hptdp_token = "";
    /**
     * BU service prefix for relative paths. While it is empty, setcallback() reloads it from the
     * preferences, and getRequestUrl() falls back to url_first_arr[0].
     */
    public String bu_url = "";
    /**
     * Placed between bu_url and the path; getRequestUrl() treats a null here as empty.
     */
    public String dev_url = "";
    public boolean isLaunchedApp = false;
    public boolean isFollowAnnouncement = false;
    public boolean isFollowOperationalStatus = false;
    public boolean isFollowUpdates = false;
    public int totalAmountOfNotifications = 0;

    /**
     * Read by the check_follow methods below; this class does not write these lists itself.
     */
    public ArrayList<HPH_Followdata> list_shipping = new ArrayList<HPH_Followdata>();
    public ArrayList<HPH_Followdata> list_haulier = new ArrayList<HPH_Followdata>();
    public ArrayList<HPH_Followdata> list_rail = new ArrayList<HPH_Followdata>();
    public ArrayList<HPH_Followdata> list_port = new ArrayList<HPH_Followdata>();

    /**
     * Activity from the last setcallback(). Requests made through overloads without an activity
     * take whatever is stored here at request time, and setcallback() uses it to read the
     * preferences.
     */
    private Activity act;
    /**
     * Fallback receiver, read at delivery time. A request without its own callback is answered to
     * whichever callback is registered when its answer arrives.
     */
    private HPH_WebserviceInterface callback;

    // Requests kept while the app is blocked, in the order they were made.
    private final ArrayList<VerCheckApiInfo> blockedApis = new ArrayList<VerCheckApiInfo>();

    // One worker, so requests go out and come back in the order they were made.
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, TAG);
            // As a daemon thread the worker does not hold the JVM open when only daemon threads
            // remain.
            t.setDaemon(true);
            return t;
        }
    });

    // Answers that nobody waits for (push token registration, advert click log).
    private static final HPH_WebserviceInterface no_callback = new HPH_WebserviceInterface() {
        // Empty. Passing it as a request's own callback keeps the answer from reaching the shared
        // callback, because deliver() falls back only when the request's callback is null.
        @Override
        public void hph_response(HPH_WebserviceData response) {
        }
    };

    /**
     * Synchronized, so two threads calling this for the first time at once cannot each create an
     * instance.
     */
    public static synchronized HPH_WebserviceManager manager() {
        if (instance == null) {
            instance = new HPH_WebserviceManager();
        }
        return instance;
    }

    /**
     * Private, so manager() is the only way to get the instance.
     */
    private HPH_WebserviceManager() {
    }

    /**
     * Registers the shared callback. On a cold start the BU prefixes saved at registration are
     * taken back from the preferences.
     */
    public void setcallback(Activity act, HPH_WebserviceInterface callback) {
        // Both are stored even when null; a null callback leaves answers without their own
        // callback undelivered.
        this.act = act;
        this.callback = callback;
        // The prefixes are reloaded only while bu_url is empty, so a value already set by
        // registration or by another class is not overwritten. dev_url is reloaded together with
        // it.
        if (TextUtils.isEmpty(bu_url) && act != null) {
            SharedPreferences sp = HPH_Appconfig.getSp(act);
            // Missing keys give an empty string, which leaves getRequestUrl() to fall back to
            // url_first_arr[0].
            bu_url = sp.getString(HPH_Appconfig.bu_service_prefix_key, "");
            dev_url = sp.getString(HPH_Appconfig.dev_service_prefix_key, "");
        }
    }

    // ---------------------------------------------------------------------------------------
    // Requests
    // ---------------------------------------------------------------------------------------

    public void hph_request_other(HPH_WebserviceData data) {
        // Uses the manager's activity, prefixes, session token and shared callback.
        request(VerCheckApiInfo.type_request_other, act, data, null, null, null, null, null);
    }

    /**
     * Its own callback and activity; prefixes and token come from the manager.
     */
    public void hph_request_other(HPH_WebserviceData data, Activity act, HPH_WebserviceInterface cb) {
        request(VerCheckApiInfo.type_request_other, act, data, null, null, null, cb, null);
    }

    /**
     * The prefixes apply to this request only; the session token is still sent.
     */
    public void hph_request_other(HPH_WebserviceData data, String bu_url, String dev_url) {
        request(VerCheckApiInfo.type_request_other, act, data, bu_url, dev_url, null, null, null);
    }

    /**
     * A token of "" sends no Authorization header, while null would mean the session token.
     */
    public void hph_request_other(HPH_WebserviceData data, String bu_url, String dev_url, String token) {
        request(VerCheckApiInfo.type_request_other, act, data, bu_url, dev_url, token, null, null);
    }

    /**
     * A given token, with the manager's prefixes, and the answer goes to cb.
     */
    public void hph_request_other(HPH_WebserviceData data, String token, Activity act, HPH_WebserviceInterface cb) {
        request(VerCheckApiInfo.type_request_other, act, data, null, null, token, cb, null);
    }

    /**
     * Every setting is given by the caller; nulls still fall back as described on request().
     */
    public void hph_request_other(HPH_WebserviceData data, String bu_url, String dev_url, String token, Activity act, HPH_WebserviceInterface cb) {
        request(VerCheckApiInfo.type_request_other, act, data, bu_url, dev_url, token, cb, null);
    }

    /**
     * Registration: the body is built from data.param (business type, device type, language)
     * when no request_json is set.
     */
    public void hph_request(HPH_WebserviceData data, String bu_url, String dev_url) {
        // Only type_request gets its body from data.param. Other types whose request_json is null
        // send an empty object.
        request(VerCheckApiInfo.type_request, act, data, bu_url, dev_url, null, null, null);
    }

    /**
     * Sends the logout; on a reply the local login is cleared, and when the request is over
     * logoutCallback is called on the main thread.
     */
    public void hph_request_logout(HPH_WebserviceData data, HPH_Home.LogoutCallback logoutCallback) {
        // The logout callback travels inside the VerCheckApiInfo, so a logout parked during a
        // block still calls it once sendBlockedApis() sends it.
        request(VerCheckApiInfo.type_request_logout, act, data, null, null, null, null, logoutCallback);
    }

    /**
     * The HPT document services: data.url is absolute and their own token is in the body, so the
     * session token is not sent.
     */
    public void hph_request_hptdp(HPH_WebserviceData data) {
        // The "" token makes post() leave out the Authorization header. getRequestUrl() moves an
        // absolute data.url onto url_first_arr[0] and keeps its path and query.
        request(VerCheckApiInfo.type_request_other, act, data, null, null, "", null, null);
    }

    /**
     * Follows the same sending rules as hph_request_hptdp().
     */
    public void hph_request_hptdp_auth(HPH_WebserviceData data) {
        request(VerCheckApiInfo.type_request_other, act, data, null, null, "", null, null);
    }

    /**
     * Sends every request kept while the app was blocked, in order. Called by
     * HPH_Appconfig.resumeBlockedApi() once the block is lifted.
     */
    public void sendBlockedApis() {
        ArrayList<VerCheckApiInfo> list;
        // The list is copied and emptied under the lock. Requests parked while these are being
        // sent go into the emptied queue, not into the copy being iterated.
        synchronized (blockedApis) {
            list = new ArrayList<VerCheckApiInfo>(blockedApis);
            blockedApis.clear();
        }
        Log.d("app_version_check", "HPH_WebserviceManager : sendBlockedApis() : count = " + list.size());
        for (VerCheckApiInfo info : list) {
            // send() does not check the block again, so each copied request goes out even if
            // isApiBlocked() has turned true in the meantime.
            send(info);
        }
    }

    /**
     * bu_url, dev_url and token left null mean the manager's values at the time of sending; a
     * null cb means the shared callback at the time of the answer.
     */
    private void request(int type, Activity act, HPH_WebserviceData data, String bu_url, String dev_url,
                         String token, HPH_WebserviceInterface cb, HPH_Home.LogoutCallback logoutCallback) {
        // The arguments are packed as they are, so a parked request can later be sent exactly as
        // it was asked for.
        VerCheckApiInfo info = new VerCheckApiInfo();
        info.type = type;
        info.act = act;
        info.wsdata = data;
        info.bu_url = bu_url;
        info.dev_url = dev_url;
        info.token = token;
        info.wsinterface = cb;
        info.logoutCallback = logoutCallback;

        // A request with ignoreVersionCheck set goes out at once, even while the app is blocked.
        if (!data.ignoreVersionCheck && HPH_Appconfig.isApiBlocked()) {
            Log.d("app_version_check", "HPH_WebserviceManager : request blocked : url = " + data.url);
            // Locked because sendBlockedApis() copies and clears the same list.
            synchronized (blockedApis) {
                blockedApis.add(info);
            }
            // Nothing is delivered for a parked request until it is sent, so its callback waits
            // until then.
            return;
        }
        send(info);
    }

    private void send(final VerCheckApiInfo info) {
        final HPH_WebserviceData data = info.wsdata;
        // The address and token are resolved here on the caller's thread. A parked request
        // therefore uses the prefixes and session token that are current when sendBlockedApis()
        // runs.
        final String url = getRequestUrl(data.url, info.bu_url, info.dev_url);
        final String auth = info.token != null ? info.token : token;
        // request_json is used when set. Otherwise a type_request gets the param body, and any
        // other type sends {}.
        final JSONObject body = data.request_json != null ? data.request_json
                : (info.type == VerCheckApiInfo.type_request ? getParamJson(data.param) : new JSONObject());

        // The single worker runs these post() calls one at a time, in the order they were
        // submitted.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // post() catches every exception and sets success to false, so the main-thread
                // step is queued in every case.
                post(data, url, auth, body);
                // deliver() is posted to the main looper only after post() returns, so it sees the
                // fields post() wrote. Answers are queued on the main thread in request order.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(info);
                    }
                });
            }
        });
    }

    /**
     * Absolute addresses keep their path and query but go to url_first_arr[0], so nothing leaves
     * the configured service. Paths are put after the BU prefixes.
     */
    private String getRequestUrl(String path, String bu, String dev) {
        // A null path becomes "", so the result is just the prefixes.
        if (path == null) {
            path = "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            try {
                // getFile() returns the path plus the query. For example, an absolute address with
                // path /doc/get and query ?a=1 goes to url_first_arr[0] + "/doc/get?a=1", dropping
                // its own host and port.
                return HPH_Appconfig.url_first_arr[0] + new URL(path).getFile();
            } catch (Exception e) {
                Log.e(TAG, "getRequestUrl() : bad url = " + path);
                // The address is returned unchanged. post() then fails to parse it as well, and
                // the request is delivered with success false.
                return path;
            }
        }
        // A null argument falls back to the manager's bu_url. An empty value, whether passed in or
        // inherited, falls back to url_first_arr[0].
        if (bu == null) {
            bu = bu_url;
        }
        if (TextUtils.isEmpty(bu)) {
            bu = HPH_Appconfig.url_first_arr[0];
        }
        // dev is resolved the same way, but it ends at "" rather than at a default prefix.
        if (dev == null) {
            dev = dev_url;
        }
        if (dev == null) {
            dev = "";
        }
        // Plain concatenation with no slash handling. bu "P", dev "Q" and path "/user/read" give
        // "PQ/user/read", so the prefixes must carry their own separators.
        return bu + dev + path;
    }

    private void post(HPH_WebserviceData data, String url, String auth, JSONObject body) {
        Log.v("hph_request", "request : " + url);
        HttpURLConnection connection = null;
        try {
            // openConnection() does not connect yet; the request is made when getOutputStream() is
            // called below.
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The custom trust manager and host verifier are installed only for HTTPS connections
            // with data.useIntermediateCertPin set. Other requests keep the platform's default
            // checks.
            if (connection instanceof HttpsURLConnection && data.useIntermediateCertPin) {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{new CustomTrustManager()}, null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(new CustomHostVerifier());
            }
            connection.setConnectTimeout(timeout_ms);
            connection.setReadTimeout(timeout_ms);
            connection.setRequestMethod("POST");
            // Required for the POST to carry a body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            // A null or empty auth sends no Authorization header at all.
            if (!TextUtils.isEmpty(auth)) {
                connection.setRequestProperty("Authorization", "Bearer " + auth);
            }
            OutputStream out = connection.getOutputStream();
            // The body is encoded as UTF-8 to match the charset in Content-Type.
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            // Read before the body. For codes of 400 and up the body is on the error stream, and
            // getInputStream() would throw there.
            data.response_code = connection.getResponseCode();
            // getErrorStream() can return null. The buffer then stays empty, the parse below fails
            // and success becomes false.
            InputStream in = data.response_code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // Reads to the end of the stream in 4096-byte chunks.
            while (in != null && (n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            if (in != null) {
                in.close();
            }
            String text = buffer.toString("UTF-8");
            Log.v("hph_request", "response : " + data.response_code + " : " + text);
            // The whole answer must be one JSON object. An array, plain text or an empty body
            // throws here and leaves success false, even with code 200. A 4xx or 5xx whose body is
            // a JSON object gives success true, so callers must check response_code.
            data.json = new JSONObject(text);
            // Set only after json is assigned, so success true means json is not null; deliver()
            // relies on this.
            data.success = true;
        } catch (Exception e) {
            Log.e(TAG, "request failed : " + url + " : " + e);
            // response_code keeps its earlier value when the failure happened before a code was
            // read. json is cleared, so an old answer in a reused data object is not delivered.
            data.success = false;
            data.json = null;
        } finally {
            if (connection != null) {
                // Runs after success and failure alike, releasing the connection.
                connection.disconnect();
            }
        }
    }

    /**
     * Runs on the main thread. The notification list fills the follow lists, the count and the
     * port follow flags before it is handed on; the logout clears the local login.
     */
    private void deliver(VerCheckApiInfo info) {
        HPH_WebserviceData data = info.wsdata;

        // Matched by URL, not by id, and only for a successful answer that has a data key. success
        // is checked first, so data.json is not null when has() runs.
        if (url_notifications_list.equals(data.url) && data.success && data.json.has("data")) {
            // Exceptions from the two HPH_Appconfig calls are printed and swallowed, so the
            // callback below still gets the answer.
            try {
                HPH_Appconfig.set_notifications_list(data.json);
                HPH_Appconfig.setPortUpdatesNotifications(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Logout answers never reach a request callback or the shared callback; only
        // logoutCallback is called.
        if (info.type == VerCheckApiInfo.type_request_logout) {
            // The local login is cleared only when the server answered with a data key. After a
            // failure logoutCallback still runs and the login is kept.
            if (data.success && data.json.has("data")) {
                HPH_Appconfig.logout(AnalyticsApplication.baseContext);
            }
            if (info.logoutCallback != null) {
                info.logoutCallback.logoutCallback();
            }
            return;
        }

        // The fallback is read now, so the callback registered last also gets answers to requests
        // made before it was registered.
        HPH_WebserviceInterface cb = info.wsinterface != null ? info.wsinterface : callback;
        // When neither callback is set, the answer is dropped.
        if (cb != null) {
            cb.hph_response(data);
        }
    }

    /**
     * param must not be null, and missing entries become "". For example, a list of "2" and
     * "android" gives type_of_business "2", device_type "android" and language "".
     */
    private static JSONObject getParamJson(ArrayList<String> param) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type_of_business", param.size() > 0 ? param.get(0) : "");
            obj.put("device_type", param.size() > 1 ? param.get(1) : "");
            obj.put("language", param.size() > 2 ? param.get(2) : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    // ---------------------------------------------------------------------------------------
    // Convenience requests
    // ---------------------------------------------------------------------------------------

    private HPH_WebserviceData getData(int id, String url, JSONObject request_json) {
        // Each call makes a new data object, because post() writes the answer into it.
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = id;
        data.url = url;
        data.request_json = request_json;
        return data;
    }

    /**
     * org.json's put() removes the key for a null value, so a null userId gives an empty body.
     */
    private static JSONObject getUserJson(String userId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Asks for a session token of a user registered on this device; answers id_login with
     * data.token and data.user_hash.
     */
    public void getlogin(String userId, String password) {
        // Null prefixes mean the manager's own, as in request().
        getlogin(userId, password, null, null);
    }

    public void getlogin(String userId, String password, String bu_url, String dev_url) {
        JSONObject obj = getUserJson(userId);
        try {
            obj.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The empty token keeps any current session token out of the login request. The answer
        // goes to the shared callback.
        request(VerCheckApiInfo.type_request_other, act, getData(HPH_Appconfig.id_login, url_user_login, obj),
                bu_url, dev_url, "", null, null);
    }

    /**
     * Sends the push token; nobody waits for the answer.
     */
    public void getregister(String userId, String deviceToken) {
        JSONObject obj = getUserJson(userId);
        try {
            obj.put("device_token", deviceToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // type_request_gcm is not matched in send() or deliver(), so here it is sent like
        // type_request_other. The id is -1, and no_callback swallows the answer.
        request(VerCheckApiInfo.type_request_gcm, act, getData(-1, url_user_register_push, obj),
                null, null, null, no_callback, null);
    }

    public void getuser_read(String userId) {
        // Answered to the shared callback under id_user_read, with the session token sent.
        hph_request_other(getData(HPH_Appconfig.id_user_read, url_user_read, getUserJson(userId)));
    }

    /**
     * Reads the user on another BU's service, so the session token is not sent.
     */
    public void getuser_read_byUrl(String userId, String bu_url, String dev_url) {
        // The empty token sends no Authorization header. Null prefixes here would mean the
        // manager's own.
        hph_request_other(getData(HPH_Appconfig.id_user_read, url_user_read, getUserJson(userId)), bu_url, dev_url, "");
    }

    public void getnotifications_list(String userId) {
        // A successful answer with a data key goes to HPH_Appconfig.set_notifications_list() and
        // setPortUpdatesNotifications() before the shared callback gets it.
        hph_request_other(getData(HPH_Appconfig.id_notifications_list, url_notifications_list, getUserJson(userId)));
    }

    public void getnotifications_list(String userId, Activity act, HPH_WebserviceInterface cb) {
        // Handled the same way, but answered to cb instead of the shared callback.
        hph_request_other(getData(HPH_Appconfig.id_notifications_list, url_notifications_list, getUserJson(userId)), act, cb);
    }

    /**
     * Switches the notifications of a category on or off (0 haulier, 1 shipping, 2 rail, 3 port,
     * 4 TAS app, 5 TAS email); the answer is the full notification list.
     */
    public void getactive(String userId, int category) {
        JSONObject obj = getUserJson(userId);
        try {
            // The category is sent as text, so 3 becomes "3".
            obj.put("category", category + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the list's id but the active path, so deliver()'s URL check does not pass this
        // answer to HPH_Appconfig; only the callback sees it.
        hph_request_other(getData(HPH_Appconfig.id_notifications_list, url_notifications_active, obj));
    }

    /**
     * The latest notifications of the followed items of a category (0 haulier, 1 shipping,
     * 2 rail, 3 port).
     */
    public void getview_follow(String userId, int category) {
        // A category outside 0 to 3 keeps id -1 and is still sent.
        int id = -1;
        if (category == 0) {
            id = HPH_Appconfig.id_haulier_view;
        } else if (category == 1) {
            id = HPH_Appconfig.id_shipping_view;
        } else if (category == 2) {
            id = HPH_Appconfig.id_rail_view;
        } else if (category == 3) {
            id = HPH_Appconfig.id_port_view;
        }
        JSONObject obj = getUserJson(userId);
        try {
            obj.put("category", category + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hph_request_other(getData(id, url_notifications_view_follow, obj));
    }

    /**
     * Unfollows the given items; the answer is the full notification list.
     */
    public void getunfollow(String userId, ArrayList<HPH_Followdata> list) {
        // list must not be null. An empty list sends an empty notification_ids array.
        JSONObject obj = getUserJson(userId);
        try {
            JSONArray ids = new JSONArray();
            for (HPH_Followdata item : list) {
                // The ids keep the order of the list.
                ids.put(item.getnotification_id());
            }
            obj.put("notification_ids", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hph_request_other(getData(HPH_Appconfig.id_unfollow, url_notifications_unfollow, obj));
    }

    public void getabout(String userId) {
        // The CMS pages send only the user, and each is answered to the shared callback under its
        // own id.
        hph_request_other(getData(HPH_Appconfig.id_about, url_cms_about, getUserJson(userId)));
    }

    public void getfaqs(String userId) {
        hph_request_other(getData(HPH_Appconfig.id_faqs, url_cms_faqs, getUserJson(userId)));
    }

    public void gettermsofuse(String userId) {
        hph_request_other(getData(HPH_Appconfig.id_termsofuse, url_cms_termsofuse, getUserJson(userId)));
    }

    /**
     * Logs a click on the promotion image; nobody waits for the answer.
     */
    public void getad_log(String imageId) {
        // Only image_id is sent; no user is included.
        JSONObject obj = new JSONObject();
        try {
            obj.put("image_id", imageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // no_callback keeps the answer away from the shared callback.
        hph_request_other(getData(-1, url_promotion_ad_log, obj), act, no_callback);
    }

    // ---------------------------------------------------------------------------------------
    // Follow state
    // ---------------------------------------------------------------------------------------

    public boolean check_follow(ArrayList<HPH_Followdata> list, String id) {
        // Linear search by id. TextUtils.equals treats two nulls as equal, so a null id matches an
        // item whose id is null.
        for (HPH_Followdata item : list) {
            if (TextUtils.equals(item.getid(), id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Haulier items carry the tab in notification_type: "0" collections, "1" deliveries.
     */
    public boolean check_follow(ArrayList<HPH_Followdata> list, String id, int tab_id) {
        for (HPH_Followdata item : list) {
            // tab_id is compared as text, so tab 1 matches notification_type "1".
            if (TextUtils.equals(item.getid(), id) && TextUtils.equals(item.getnotification_type(), tab_id + "")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Haulier items are described by their container number.
     */
    public boolean check_follow_name(ArrayList<HPH_Followdata> list, String containerNo) {
        // Matches on description, not on id.
        for (HPH_Followdata item : list) {
            if (TextUtils.equals(item.getdescription(), containerNo)) {
                return true;
            }
        }
        return false;
    }

    public boolean check_follow_name(ArrayList<HPH_Followdata> list, String containerNo, int tab_id) {
        for (HPH_Followdata item : list) {
            // Both the description and the tab must match; tab 0 matches notification_type "0".
            if (TextUtils.equals(item.getdescription(), containerNo) && TextUtils.equals(item.getnotification_type(), tab_id + "")) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Request bodies
    // ---------------------------------------------------------------------------------------

    /**
     * Builds an object from name/value pairs.
     */
    private static JSONObject getJson(Object... pairs) {
        JSONObject obj = new JSONObject();
        try {
            // Walks the pairs two at a time. A trailing name without a value is ignored, so
            // getJson("a", 1, "b") gives {"a":1}.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                // Names must be Strings, or a ClassCastException escapes this method. A null value
                // removes the key, so absent optional fields are left out of the body. JSONArray
                // and JSONObject values nest inside it.
                obj.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    private static JSONObject getManifestJson(HPH_TruckManifestObject mo) {
        try {
            // Goes through Gson's JSON text, so the manifest nests as an object under its key,
            // with field names following Gson's mapping of HPH_TruckManifestObject.
            return new JSONObject(new Gson().toJson(mo));
        } catch (JSONException e) {
            e.printStackTrace();
            // Text that does not parse as a JSON object gives {}, so the request still goes out.
            return new JSONObject();
        }
    }

    // Access checks and other requests that carry only the user
    public static JSONObject getJSONObject_copinoAccess(String userId) {
        return getJson("user_id", userId);
    }

    public static JSONObject getJSONObject_userIdOnly(String userId) {
        return getJson("user_id", userId);
    }

    /**
     * A null driverId leaves driver_id out of the body.
     */
    public static JSONObject getJSONObject_copinoApprove(String userId, String driverId) {
        return getJson("user_id", userId, "driver_id", driverId);
    }

    /**
     * type: "1" neither option, "2" driver, "3" agent.
     */
    public static JSONObject getJSONObject_tasApprove(String userId, String type, String driverId, String companyEmail) {
        return getJson("user_id", userId, "type", type, "driver_id", driverId, "company_email", companyEmail);
    }

    public static JSONObject getJSONObject_vesselProductivityApprove(String userId, String lineCode) {
        return getJson("user_id", userId, "line_code", lineCode);
    }

    public static JSONObject getJSONObject_vgmApprove(String userId) {
        return getJson("user_id", userId);
    }

    /**
     * authChannel "email" (phone fields empty) or "phone" (email empty).
     */
    public static JSONObject getJSONObject_userAuth_2(String email, String countryCode, String phoneNumber, String password, String authChannel) {
        return getJson("email", email, "country_code", countryCode, "phone_number", phoneNumber,
                "password", password, "auth_channel", authChannel);
    }

    public static JSONObject getJSONObject_userCountriesList(String userId) {
        return getJson("user_id", userId);
    }

    /**
     * Service flags are "1" (asked for) or "0".
     */
    public static JSONObject getJSONObject_userFullregister(String firstName, String lastName, String residenceId, String bayanCode,
                                                           String companyName, String position, String email, String password,
                                                           String tas, String tasDriver, String tasAgent, String gateInSlip,
                                                           String copino, String eir, String vesselOperations, String vgm,
                                                           String truckManifest, String driverId, String companyEmail,
                                                           String countryCode, String phoneNumber, String verificationMethod) {
        // Twenty-two keys, one for each argument. A null argument drops its key instead of sending
        // an empty value.
        return getJson("first_name", firstName, "last_name", lastName, "residence_id", residenceId,
                "bayan_code", bayanCode, "company_name", companyName, "position", position,
                "email", email, "password", password,
                "tas", tas, "tas_driver", tasDriver, "tas_agent", tasAgent, "gate_in_slip", gateInSlip,
                "copino", copino, "eir", eir, "vessel_operations", vesselOperations, "vgm", vgm,
                "truck_manifest", truckManifest, "driver_id", driverId, "company_email", companyEmail,
                "country_code", countryCode, "phone_number", phoneNumber, "verification_method", verificationMethod);
    }

    public static JSONObject getJSONObjcet_userSendverify(String email) {
        return getJson("email", email);
    }

    public static JSONObject getJSONObjcet_userSendverify_2(String email, String countryCode, String phoneNumber, String verificationMethod) {
        return getJson("email", email, "country_code", countryCode, "phone_number", phoneNumber,
                "verification_method", verificationMethod);
    }

    /**
     * Sends the code against the id the registration step returned.
     */
    public static JSONObject getJSONObjcet_userVerifySms(String registerUserId, String verificationCode) {
        return getJson("register_user_id", registerUserId, "verification_code", verificationCode);
    }

    public static JSONObject getJSONObjcet_userResendVerifySms(String registerUserId, String smsVerifyType) {
        return getJson("register_user_id", registerUserId, "sms_verify_type", smsVerifyType);
    }

    public static JSONObject getJSONObjcet_userResetRegPwd(String resetPasswordHash, String password) {
        return getJson("reset_password_hash", resetPasswordHash, "password", password);
    }

    /**
     * The user is the one the session token was issued to.
     */
    public static JSONObject getJSONObjcet_userAddRegEmail(String email) {
        return getJson("email", email);
    }

    public static JSONObject getJSONObject_userLogout(String userId, String userHash) {
        return getJson("user_id", userId, "user_hash", userHash);
    }

    public static JSONObject getJSONObject_myProfileGet(String version) {
        return getJson("version", version);
    }

    public static JSONObject getJSONObject_myProfileRead(String buCode) {
        return getJson("bu_code", buCode);
    }

    /**
     * data.param: business type, email, device type, language.
     */
    public static JSONObject getupdatejson(String userId, HPH_WebserviceData data) {
        ArrayList<String> param = data.param;
        // param must not be null, and missing trailing entries become "". A three-entry list, for
        // example, sends language "".
        return getJson("user_id", userId,
                "type_of_business", param.size() > 0 ? param.get(0) : "",
                "email", param.size() > 1 ? param.get(1) : "",
                "device_type", param.size() > 2 ? param.get(2) : "",
                "language", param.size() > 3 ? param.get(3) : "");
    }

    /**
     * As getupdatejson, with the contact change: email is the e-mail to add ("" for none),
     * removePhone "1" removes the phone.
     */
    public static JSONObject getupdatejson_2(String userId, HPH_WebserviceData data, String countryCode, String phoneNumber, String email, String removePhone) {
        // Starts from getupdatejson()'s body and then replaces its email with the email argument;
        // a null argument removes the key instead.
        JSONObject obj = getupdatejson(userId, data);
        try {
            obj.put("country_code", countryCode);
            obj.put("phone_number", phoneNumber);
            obj.put("email", email);
            obj.put("remove_phone", removePhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static JSONObject getpromotionjson(String deviceId, String os, String width, String height) {
        return getJson("device_id", deviceId, "os", os, "width", width, "height", height);
    }

    // Notifications
    public static JSONObject getJSONObject_notifications(String userId, String notificationId) {
        return getJson("user_id", userId, "notification_id", notificationId);
    }

    public static JSONObject getJSONObject_notifications(String userId, String notificationId, String email) {
        return getJson("user_id", userId, "notification_id", notificationId, "email", email);
    }

    public static JSONObject getJSONObject_notifications(String userId, String notificationId, String email, String verificationCode) {
        return getJson("user_id", userId, "notification_id", notificationId, "email", email,
                "verification_code", verificationCode);
    }

    public static JSONObject getJSONObject_gdpr(String language) {
        return getJson("language", language);
    }

    // Haulier information
    public static JSONObject getJSONObject_haulier(String userId, String containerNo) {
        return getJson("user_id", userId, "container_no", containerNo);
    }

    public static JSONObject getJSONObject_haulierCollection(String containerId, String containerNo) {
        return getJson("container_id", containerId, "container_no", containerNo);
    }

    public static JSONObject getJSONObject_container_follow(String userId, String containerId) {
        return getJson("user_id", userId, "container_id", containerId);
    }

    public static JSONObject getJSONObject_containerIdOnly(String containerId) {
        return getJson("container_id", containerId);
    }

    public static JSONObject getJSONObject_vgm(String containerNo, String containerId) {
        return getJson("container_no", containerNo, "container_id", containerId);
    }

    // Shipping, rail and port
    public static JSONObject getJSONObject_shipping(String userId) {
        return getJson("user_id", userId);
    }

    public static JSONObject getJSONObject_shipping_detail(String userId, String voyageId) {
        return getJson("user_id", userId, "voyage_id", voyageId);
    }

    public static JSONObject getJSONObject_rail_detail(String userId, String railScheduleId) {
        return getJson("user_id", userId, "rail_schedule_id", railScheduleId);
    }

    public static JSONObject getJSONObject_portUpdateRead(String userId, String portUpdateId) {
        return getJson("user_id", userId, "port_update_id", portUpdateId);
    }

    // EIR, vessel operations, gate-in slip
    public static JSONObject getJSONObject_eirRead(String userId, String visitId) {
        return getJson("user_id", userId, "visit_id", visitId);
    }

    public static JSONObject getJSONObject_qc(String vesselCode, String voyageCode, String companyCode, String commenceTime) {
        return getJson("vessel_code", vesselCode, "voyage_code", voyageCode, "company_code", companyCode,
                "commence_time", commenceTime);
    }

    public static JSONObject getJSONObject_vesselOperationsCheck(String userId, String lineCode) {
        return getJson("user_id", userId, "line_code", lineCode);
    }

    /**
     * Flags are sent as "1" or "0".
     */
    public static JSONObject getJSONObject_cmsAccess(String userId, boolean isRtgc, boolean isFromPush, boolean isController8) {
        // For example, isRtgc true with the other two false gives is_rtgc "1", is_from_push "0"
        // and is_controller_8 "0".
        return getJson("user_id", userId, "is_rtgc", isRtgc ? "1" : "0", "is_from_push", isFromPush ? "1" : "0",
                "is_controller_8", isController8 ? "1" : "0");
    }

    // TAS
    /**
     * A null pageNo asks for the first page.
     */
    public static JSONObject getJSONObject_tas(String userId, String timezone, String pageNo) {
        // Only null becomes "1"; an empty pageNo is sent as it is.
        return getJson("user_id", userId, "timezone", timezone, "page_no", pageNo == null ? "1" : pageNo);
    }

    public static JSONObject getJSONObject_tas_appointment_new(String userId) {
        return getJson("user_id", userId);
    }

    public static JSONObject getJSONObject_tas_appointment_read(String appointmentId, String appointmentDate, String appointmentTime,
                                                                String containerId, String containerMode, String timezone) {
        return getJson("appointment_id", appointmentId, "appointment_date", appointmentDate,
                "appointment_time", appointmentTime, "container_id", containerId,
                "container_mode", containerMode, "timezone", timezone);
    }

    public static JSONObject getJSONObject_tas_search_cntr(String jobType, String containerNo, String bookingNo, String coreorNumber,
                                                           String lineCode, String containerSize, String containerType, String driverId) {
        return getJson("job_type", jobType, "container_no", containerNo, "booking_no", bookingNo,
                "coreor_number", coreorNumber, "line_code", lineCode, "container_size", containerSize,
                "container_type", containerType, "driver_id", driverId);
    }

    public static JSONObject getJSONObject_tas_check_availability(String appointmentDate, String timezone, String terminalId,
                                                                  JSONArray containers, JSONArray pickup, JSONArray dropoff,
                                                                  String countryCode, String phoneNumber, String driverId) {
        // The three arrays nest in the body; a null array drops its key.
        return getJson("appointment_date", appointmentDate, "timezone", timezone, "terminal_id", terminalId,
                "containers", containers, "pickup", pickup, "dropoff", dropoff,
                "country_code", countryCode, "phone_number", phoneNumber, "driver_id", driverId);
    }

    public static JSONObject getJSONObject_tas_appointment_create(String appointmentDate, String timezone, String appointmentTime,
                                                                  String terminalId, String driverId, JSONArray containers,
                                                                  JSONArray pickup, JSONArray dropoff, String countryCode,
                                                                  String phoneNumber) {
        // Same layout as the availability check, plus the chosen appointment_time.
        return getJson("appointment_date", appointmentDate, "timezone", timezone, "appointment_time", appointmentTime,
                "terminal_id", terminalId, "driver_id", driverId, "containers", containers,
                "pickup", pickup, "dropoff", dropoff, "country_code", countryCode, "phone_number", phoneNumber);
    }

    public static JSONObject getJSONObject_tas_appointment_update(String appointmentId, String appointmentDate, String timezone,
                                                                  String appointmentTime, String driverId, JSONArray containers,
                                                                  JSONArray pickup, JSONArray dropoff, String countryCode,
                                                                  String phoneNumber) {
        return getJson("appointment_id", appointmentId, "appointment_date", appointmentDate, "timezone", timezone,
                "appointment_time", appointmentTime, "driver_id", driverId, "containers", containers,
                "pickup", pickup, "dropoff", dropoff, "country_code", countryCode, "phone_number", phoneNumber);
    }

    public static JSONObject getJSONObject_tas_appointment_delete(String appointmentId, String appointmentDate, String appointmentTime,
                                                                  String containerId, String containerMode, String driverId) {
        return getJson("appointment_id", appointmentId, "appointment_date", appointmentDate,
                "appointment_time", appointmentTime, "container_id", containerId,
                "container_mode", containerMode, "driver_id", driverId);
    }

    public static JSONObject getJSONObject_tas_appointment_detail(String appointmentId, String appointmentDate, String containerId, String timezone) {
        return getJson("appointment_id", appointmentId, "appointment_date", appointmentDate,
                "container_id", containerId, "timezone", timezone);
    }

    public static JSONObject getJSONObject_tas_appointment_search(String userId, String startDateTime, String endDateTime,
                                                                  String containerNo, String operationMode, String status) {
        return getJson("user_id", userId, "start_date_time", startDateTime, "end_date_time", endDateTime,
                "container_no", containerNo, "operation_mode", operationMode, "status", status);
    }

    public static JSONObject getJSONObject_tas_appointment_alert(String language) {
        return getJson("language", language);
    }

    // Container inquiry and NBis
    public static JSONObject getJSONObject_containerInquiryContainerNumberSearch(String containerNo) {
        return getJson("container_no", containerNo);
    }

    public static JSONObject getJSONObject_containerInquiryBolSearch(String bol) {
        return getJson("bol", bol);
    }

    public static JSONObject getJSONObject_containerInquiryShipBillSearch(String shipBill) {
        return getJson("ship_bill", shipBill);
    }

    /**
     * fieldName is "cntr_no", "bol" or "ship_bill": the one of the three values searched for.
     */
    public static JSONObject getJSONObject_nBisPaymentDraftInvoiceCheckRequest(String fieldName, String cntrNo, String bol, String shipBill, String paidThrough) {
        return getJson("field_name", fieldName, "cntr_no", cntrNo, "bol", bol, "ship_bill", shipBill,
                "paid_through", paidThrough);
    }

    public static JSONObject getJSONObject_nbisFinalInvoiceVerificationCheck(String invoiceNo) {
        return getJson("invoice_no", invoiceNo);
    }

    // Truck manifest; the manifest goes as its Gson form under "manifest"
    public static JSONObject getJSONObject_truckManifestGet(String userId) {
        return getJson("user_id", userId);
    }

    public static JSONObject getJSONObject_truckManifestDelete(String manifestId) {
        return getJson("manifest_id", manifestId);
    }

    public static JSONObject getJSONObject_truckManifestUpdate(HPH_TruckManifestObject mo) {
        return getJSONObject_truckManifestUpdate(mo, false);
    }

    /**
     * confirmation "1" submits the manifest, "0" only saves the step.
     */
    public static JSONObject getJSONObject_truckManifestUpdate(HPH_TruckManifestObject mo, boolean confirmation) {
        // The manifest nests as an object, not as a string of JSON.
        return getJson("manifest", getManifestJson(mo), "confirmation", confirmation ? "1" : "0");
    }

    public static JSONObject getJSONObject_truckManifestCheckAvailability(String date, String timezone, HPH_TruckManifestObject mo) {
        // Nests the manifest in the same way, with the date and timezone to check.
        return getJson("date", date, "timezone", timezone, "manifest", getManifestJson(mo));
    }

    /**
     * The appointments that can go to the chassis position being filled.
     */
    public static JSONObject getJSONObject_truckManifestAppointmentsList(HPH_TruckManifestForm form) {
        // The form must have a selected position, or reading its fields below throws
        // NullPointerException before any body is built.
        ChassisContainerPosition position = form.getTempSelectedChassisContainerPosition();
        // The manifest sent is the one from getActiveTruckManifestCopy(). The mode and position
        // are sent as the text of their values.
        return getJson("manifest", getManifestJson(form.getActiveTruckManifestCopy()),
                "container_mode", position.containerMode.getText(),
                "container_position", position.containerPosition.getText());
    }
}
