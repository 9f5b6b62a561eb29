/*
 * Reacts to changes in the SMS provider by reading the newest inbox message and posting its sender
 * and body to the handler as an SMSDetail. Before querying, it drops raw-table notifications and
 * any URI equal to the last one seen. The last URI is kept in the static HPH_Appconfig fields, so
 * every observer instance shares it. Only the two-argument constructor sets the context. With the
 * other constructor, the query throws inside the try, the cursor stays null, and onChange returns
 * without posting.
 */
package com.seltevex.hphstacks.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.provider.Telephony.Sms;
import android.util.Log;

import com.seltevex.hphstacks.manager.HPH_Appconfig;

public class SMSContentObserver extends ContentObserver {

    private static final String TAG = SMSContentObserver.class.getSimpleName();

    private String[] mSmsColumn;
    private Uri mSmsUri;
    private Context mContext;
    private Handler mHandler;

    public SMSContentObserver(Handler handler) {
        super(handler);
        mHandler = handler;
    }

    public SMSContentObserver(Context context, Handler handler) {
        super(handler);
        mContext = context;
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Log.d("sms_check", "onChange() : uri.toString() = "+uri.toString());
        // Changes to the raw table are skipped, so only changes to stored messages reach the
        // query.
        if (uri.toString().equals("content://sms/raw")) {
            Log.d("sms_check", "onChange() : content://sms/raw : return");
            return;
        }

        HPH_Appconfig.id = uri.toString();
        Log.d("sms_check", "onChange() : id = "+HPH_Appconfig.id);
        Log.d("sms_check", "onChange() : previous_id = "+HPH_Appconfig.previous_id);

        boolean repeated = false;
        if (HPH_Appconfig.id != null && !HPH_Appconfig.id.isEmpty())
        {
            if (HPH_Appconfig.id.equals(HPH_Appconfig.previous_id))
            {
                repeated = true;
            }
        }

        // previous_id is updated even for a repeat, so the comparison is always against the
        // immediately preceding notification.
        HPH_Appconfig.previous_id = HPH_Appconfig.id;

        if (repeated) {
            Log.d("sms_check", "onChange() : repeated : return");
            return;
        }

        mSmsUri = Uri.parse("content://sms/inbox");
        mSmsUri = Telephony.Sms.Inbox.CONTENT_URI;
        Cursor cursor = null;

        String[] smsColumn = new String[3];
        smsColumn[0] = Sms._ID;
        smsColumn[1] = Sms.ADDRESS;
        smsColumn[2] = Sms.BODY;

        // The " limit 1" is appended to the sort order, so the provider returns at most one row,
        // the latest by date.
        try {
            // Newest message only
            cursor = mContext.getContentResolver().query(
                    mSmsUri,
                    smsColumn,
                    null,
                    null,
                    Sms.DATE + " DESC "
                            + " limit 1");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("sms_check", "onChange() : Exception = "+e);
        }

        // A failed query or a null result ends the call with nothing posted.
        if (cursor == null) {
            Log.d("sms_check", "onChange() : cursor is null");
            return;
        }

        // An empty inbox posts nothing, but the cursor is still closed below.
        if (cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndex(Sms._ID));
            String address = cursor.getString(cursor.getColumnIndex(Sms.ADDRESS));
            String body = cursor.getString(cursor.getColumnIndex(Sms.BODY));

            Log.d("sms_check", "onChange() : id = "+id);
            Log.d("sms_check", "onChange() : address = "+address);
            Log.d("sms_check", "onChange() : body received");

            // Only obj is set; what keeps its default of 0, so the handler tells messages apart by
            // the SMSDetail payload.
            Message msg = new Message();
            SMSDetail detail = new SMSDetail();
            detail.address = address;
            detail.body = body;
            msg.obj = detail;
            mHandler.sendMessage(msg);
        }

        cursor.close();
    }
}
