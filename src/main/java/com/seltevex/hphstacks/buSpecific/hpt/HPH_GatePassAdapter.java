/*
 * Shows a driver's gate-pass records as list rows with ticket, terminal/vessel/voyage, booking or
 * BL number, container and dates, plus a QR code and a star button that reserves or releases the
 * pass for that driver. Row data is read by position and field name from an HPH_Shippingjsondata;
 * getView fills a ViewHolder only when it inflates a new row and caches it as the view's tag. A
 * star click asks for confirmation in a dialog, then builds a JSON request with
 * getJSONObject_reserve_gatepass and hands it to the shared HPH_WebserviceManager. The driverId
 * from the constructor sets each star's state and goes into every QR payload and request, and
 * textSearch goes into every request.
 */
package com.seltevex.hphstacks.buSpecific.hpt;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.seltevex.hphstacks.HPH_Encoding;
import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Shippingjsondata;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter over a fixed data object; positions run from 0 to getCount() - 1 and index straight
 * into jsonData.
 */
public class HPH_GatePassAdapter extends BaseAdapter{

    private static final String TAG = "HPH_GatePassAdapter";

    /**
     * Driver the list is shown for; a row's star is on when the row's RESERVE_DRIVER_ID equals
     * this value exactly.
     */
    private String driverId;
    /**
     * Passed through unchanged as text_search in each reservation request.
     */
    private String textSearch;
    /**
     * Read from display preferences in the constructor; in this class it is only written to the
     * log.
     */
    private String fld_gate_pass;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Source of every row value; the adapter never changes it, and getCount and getViewTypeCount
     * both read its length.
     */
    private HPH_Shippingjsondata jsonData;

    /**
     * The Activity serves as inflater source, dialog context and resource lookup, and it must stay
     * alive while the list is shown.
     */
    public HPH_GatePassAdapter(Activity a, String driver_id, String text_search, HPH_Shippingjsondata d){

        activity = a;
        jsonData = d;
        driverId = driver_id;
        textSearch = text_search;
        inflater = activity.getLayoutInflater();
        fld_gate_pass = HPH_Appconfig.getDisplayPreferences(activity,HPH_Appconfig.fld_gate_pass);

        Log.d(TAG, String.format("HPH_GatePassAdapter ： fld_gate_pass = %s", fld_gate_pass));

    }

    @Override
    public int getCount() {
        // Row count comes from the data object, so an empty data set shows no rows.
        return jsonData.getlength();
    }

    @Override
    public Object getItem(int i) {
        // No item object is exposed; callers that need row data must read jsonData by position
        // themselves.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are stable only while the data set is unchanged.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Must be at least getCount, so that each position returned by getItemViewType is a valid
        // type index, and never below one.
        return  Math.max(1, jsonData.getlength());
    }

    // Every row has its own view type, so a recycled view always belongs to the same position.
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Builds and sends one reservation request for a single row. The reserve_status argument
     * carries the direction: "Y" reserves and "N" releases.
     */
    private void updateReserveDriverId(String driver_id, String fleet_job_order_id, String comp_job_order_id, String ticket_no, String book_code, String tran_gkey, String bl_no, String iso_size, String iso_type, String text_search, String reserve_status){

        final SharedPreferences sp = HPH_Appconfig.getSp(activity.getApplicationContext());
        // bu_key selects the environment; a missing key defaults to the empty string, which keeps
        // the production endpoint.
        String bu_key = sp.getString(HPH_Appconfig.bu_key, "");

        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = HPH_Appconfig.id_gatepass_reserve;
        data.url = "https://online.terminal-operator.example/hptpcs/api/dp/documents/eGatePassService/v1";
        // The one business-unit value checked here switches the request to a separate test
        // endpoint; any other value keeps the default.
        if (bu_key != null && bu_key.equals("hpt_uat")){
            data.url = "https://online.terminal-operator.example/hptpcs/esuat/api/dp/documents/eGatePassService/v1";
        }
        // The token is read from the manager singleton at send time, so the request carries
        // whatever token it holds at that moment.
        data.request_json = getJSONObject_reserve_gatepass("reserveGatePass",
                HPH_WebserviceManager.manager().hptdp_token,
                driver_id,
                fleet_job_order_id,
                comp_job_order_id,
                ticket_no,
                book_code,
                tran_gkey,
                bl_no,
                iso_size,
                iso_type,
                text_search,
                reserve_status
        );
        // The request id tells the manager which operation this is; the reply is not handled in
        // this method.
        HPH_WebserviceManager.manager().hph_request_hptdp(data);
    }

    /**
     * Static so the payload can be built without an adapter. Keys are fixed lowercase names
     * matching the parameters, and service_name picks the remote operation.
     */
    public static JSONObject getJSONObject_reserve_gatepass(String service_name,
                                                            String token,
                                                            String driver_id,
                                                            String fleet_job_order_id,
                                                            String comp_job_order_id,
                                                            String ticket_no,
                                                            String book_code,
                                                            String tran_gkey,
                                                            String bl_no,
                                                            String iso_size,
                                                            String iso_type,
                                                            String text_search,
                                                            String reserve_status){

        // With Android's JSONObject, putting a null value removes the key, so a null argument
        // leaves that field out of the payload.
        JSONObject json = new JSONObject();

        try {
            json.put("service_name", service_name);
            json.put("token", token);
            json.put("driver_id", driver_id);
            json.put("fleet_job_order_id", fleet_job_order_id);
            json.put("comp_job_order_id", comp_job_order_id);
            json.put("ticket_no", ticket_no);
            json.put("book_code", book_code);
            json.put("tran_gkey", tran_gkey);
            json.put("bl_no", bl_no);
            json.put("iso_size", iso_size);
            json.put("iso_type", iso_type);
            json.put("text_search", text_search);
            json.put("reserve_status", reserve_status);


        } catch (JSONException e) {
            // On failure the error is only printed, and the object is returned with the fields put
            // so far.
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Builds a row only when no recycled view is passed in; a recycled view is returned with its
     * cached holder and gets no new data.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        final int type = getItemViewType(position);

        // The tag was set when this view was first built, so the holder already holds its row
        // values, views and click listener. Values changed in jsonData since then are not picked
        // up here.
        if(convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            Log.d("GatePassAdapter","get holder position view = " + position + ", and type = " + type);

        }else{
            holder  = new ViewHolder();

            Log.d("GatePassAdapter","get position view = " + position + ", and type = " + type);

            // Inflated with a null parent, so the layout's root layout parameters are not applied
            // against the list.
            convertView = inflater.inflate(R.layout.hph_gatepass_listitem, null);

            // Every field is read once and kept as a String in the holder; the click listener
            // later uses these copies, not jsonData.
            holder.fleetJobOrderId = jsonData.getjson(position,"FLEET_JOB_ORDER_ID");
            holder.compJobOrderId = jsonData.getjson(position,"COMP_JOB_ORDER_ID");
            holder.ticketNo = jsonData.getjson(position,"TICKET_NO");
            holder.terminalId = jsonData.getjson(position,"TERMINAL_CODE");
            holder.vesselCode = jsonData.getjson(position,"VESSEL_CODE");
            holder.voyageCode = jsonData.getjson(position,"VOYAGE_CODE");
            holder.blNo = jsonData.getjson(position,"BL_NO");
            holder.tranGkey = jsonData.getjson(position,"TRAN_GKEY");
            holder.bookCode = jsonData.getjson(position,"BOOK_CODE");
            holder.customerName = jsonData.getjson(position,"CUSTOMER_NAME");
            holder.truckCompanyName = jsonData.getjson(position,"TRUCK_COMPANY_NAME");
            holder.containerNo = jsonData.getjson(position,"CONTAINER_NO");
            holder.isoSize = jsonData.getjson(position,"ISO_SIZE");
            holder.isoType = jsonData.getjson(position,"ISO_TYPE");
            holder.issueDate = jsonData.getjson(position,"ISSUE_DATE");
            holder.appointmentDate = jsonData.getjson(position,"APPOINTMENT_DATE");
            holder.expireDate = jsonData.getjson(position,"EXPIRE_DATE");
            holder.reserveDriverId = jsonData.getjson(position,"RESERVE_DRIVER_ID");

            // The star's text doubles as its reserve state ("On" or "Off"), and the click handler
            // reads that text back to choose which dialog to show.
            holder.bt_star = (Button) convertView.findViewById(R.id.star);

            // A horizontal text scale of zero draws no glyphs, so the state text stays in the
            // button but is never visible.
            holder.bt_star.setTextScaleX(0);

            // Example: with driverId "D1", a row whose RESERVE_DRIVER_ID is "D1" shows a filled
            // star and "On"; "D2" or "-" shows an empty star and "Off".
            if(holder.reserveDriverId.equals(driverId)){
                holder.bt_star.setBackground(AppCompatResources.getDrawable( activity,android.R.drawable.btn_star_big_on));
                holder.bt_star.setText("On");
            }else {
                holder.bt_star.setBackground(AppCompatResources.getDrawable( activity,android.R.drawable.btn_star_big_off));
                holder.bt_star.setText("Off");
            }

            // "-" marks an absent value. The title shows book code only when the BL number is absent.
            if(holder.blNo.equals("-")){
                holder.bookBlTitle = activity.getResources().getString(R.string.gatepass_book_code);
            }else{
                holder.bookBlTitle = activity.getResources().getString(R.string.gatepass_bl_no);
            }

            // Example: terminal "T1", vessel "V2", voyage "003" display as "T1/V2/003".
            String tml_vsl_voy = holder.terminalId + "/" + holder.vesselCode + "/" + holder.voyageCode;
            // Uses the same "-" test as the title, so the label and the value always match: book
            // code under the book title, BL number under the BL title.
            String book_bl = holder.blNo.equals("-")?holder.bookCode:holder.blNo;
            String iso_size_type = holder.isoSize + "/" + holder.isoType;

            holder.tv_ticket_no = (TextView) convertView.findViewById(R.id.gatepass_ticket_no);
            holder.tv_tml_vsl_voy = (TextView) convertView.findViewById(R.id.gatepass_tml_vsl_voy);
            holder.tv_book_bl_title = (TextView) convertView.findViewById(R.id.gatepass_book_bl_title);
            holder.tv_book_bl = (TextView) convertView.findViewById(R.id.gatepass_book_bl);
            holder.tv_customer_name = (TextView) convertView.findViewById(R.id.gatepass_customer_name);
            holder.tv_truck_company_name = (TextView) convertView.findViewById(R.id.gatepass_truck_company_name);
            holder.tv_assign_to = (TextView) convertView.findViewById(R.id.gatepass_assign_to);
            holder.tv_container_no = (TextView) convertView.findViewById(R.id.gatepass_container_no);
            holder.tv_iso_code = (TextView) convertView.findViewById(R.id.gatepass_iso_code);
            holder.tv_issue_date = (TextView) convertView.findViewById(R.id.gatepass_issue_date);
            holder.tv_appointment_date = (TextView) convertView.findViewById(R.id.gatepass_appointment_date);
            holder.tv_expire_date = (TextView) convertView.findViewById(R.id.gatepass_expire_date);

            holder.iv_qr_code = (ImageView) convertView.findViewById(R.id.gatepass_qrcode);

            holder.tv_ticket_no.setText(holder.ticketNo);
            holder.tv_tml_vsl_voy.setText(tml_vsl_voy);
            holder.tv_book_bl_title.setText(holder.bookBlTitle);
            holder.tv_book_bl.setText(book_bl);
            holder.tv_customer_name.setText(holder.customerName);
            holder.tv_truck_company_name.setText(holder.truckCompanyName);
            // The assignee label is the same fixed text on every row and does not depend on the
            // row data.
            holder.tv_assign_to.setText("Driver");
            holder.tv_container_no.setText(holder.containerNo);
            holder.tv_iso_code.setText(iso_size_type);
            holder.tv_issue_date.setText(holder.issueDate);
            holder.tv_appointment_date.setText(holder.appointmentDate);
            holder.tv_expire_date.setText(holder.expireDate);

            // QR payload is a small JSON string with keys p1 to p4: hex-encoded driver id, an
            // encoded generation time, the fixed word GATEPASS, and the hex-encoded ticket number.
            HPH_Encoding encoding = new HPH_Encoding();
            // Stays empty if any encoding step throws, since the exception is only printed.
            String dataEncode = "";
            try {
                // The time comes from encodetoHexGeneratedDatetime when the row is first built, so
                // a cached row keeps the code made at that moment.
                dataEncode = "{\"p1\":\"" + encoding.encodetoHex(driverId) + "\",\"p2\":\"" + encoding.encodetoHexGeneratedDatetime() +
                        "\",\"p3\":\"" + "GATEPASS" + "\",\"p4\":\"" + encoding.encodetoHex(holder.ticketNo) + "\"}";
            } catch (Exception e) {
                e.printStackTrace();
            }

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try {
                // Encodes a 480 by 480 module matrix; BarcodeEncoder then turns it into a bitmap
                // of that size.
                BitMatrix bitMatrix = multiFormatWriter.encode(dataEncode,BarcodeFormat.QR_CODE,480,480);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                holder.iv_qr_code.setImageBitmap(bitmap);


            } catch (WriterException e) {
                e.printStackTrace();
            }

            // The listener captures this row's holder, so each click acts on the values loaded for
            // this row.
            holder.bt_star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(holder.bt_star.getText().toString().equals("On")){

                        new AlertDialog.Builder(activity)
                                .setTitle(activity.getResources().getString(R.string.gatepass_unreservation_title))
                                .setMessage(activity.getResources().getString(R.string.gatepass_unreservation_desc))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // "N" asks the service to release this pass from the
                                        // driver.
                                        updateReserveDriverId(driverId,holder.fleetJobOrderId,holder.compJobOrderId,holder.ticketNo,holder.bookCode,holder.tranGkey,holder.blNo,holder.isoSize,holder.isoType,textSearch,"N");
                                    }})
                                .setNegativeButton(android.R.string.no, null).show();
                    }else if(holder.bt_star.getText().toString().equals("Off")){
                        new AlertDialog.Builder(activity)
                                .setTitle(activity.getResources().getString(R.string.gatepass_reservation_title))
                                .setMessage(activity.getResources().getString(R.string.gatepass_reservation_desc))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // "Y" asks the service to reserve this pass for the
                                        // driver.
                                        updateReserveDriverId(driverId,holder.fleetJobOrderId,holder.compJobOrderId,holder.ticketNo,holder.bookCode,holder.tranGkey,holder.blNo,holder.isoSize,holder.isoType,textSearch,"Y");
                                    }})
                                .setNegativeButton(android.R.string.no, null).show();
                    }
                }
            });

            // Storing the holder here is what lets the recycled branch above find it; the tag is
            // set once all views are filled.
            convertView.setTag(holder);
        }

        // Each view is set again to the value it already holds, so nothing shown on screen
        // changes.
        holder.bt_star.setBackground(holder.bt_star.getBackground());
        holder.bt_star.setText(holder.bt_star.getText().toString());
        holder.bt_star.setTextScaleX(0);
        holder.tv_ticket_no.setText(holder.tv_ticket_no.getText().toString());
        holder.tv_tml_vsl_voy.setText(holder.tv_tml_vsl_voy.getText().toString());
        holder.tv_book_bl_title.setText(holder.tv_book_bl_title.getText().toString());
        holder.tv_book_bl.setText(holder.tv_book_bl.getText().toString());
        holder.tv_customer_name.setText(holder.tv_customer_name.getText().toString());
        holder.tv_truck_company_name.setText(holder.tv_truck_company_name.getText().toString());
        holder.tv_assign_to.setText(holder.tv_assign_to.getText().toString());
        holder.tv_container_no.setText(holder.tv_container_no.getText().toString());
        holder.tv_iso_code.setText(holder.tv_iso_code.getText().toString());
        holder.tv_issue_date.setText(holder.tv_issue_date.getText().toString());
        holder.tv_appointment_date.setText(holder.tv_appointment_date.getText().toString());
        holder.tv_expire_date.setText(holder.tv_expire_date.getText().toString());

        // Reads the QR bitmap back from the ImageView's drawable and sets it again, which assumes
        // the view holds a BitmapDrawable.
        holder.iv_qr_code.setImageBitmap(((BitmapDrawable)holder.iv_qr_code.getDrawable()).getBitmap());

        // The same view object goes back to the list each time this position is asked for again.
        return convertView;
    }

    /**
     * Caches one row's raw field values next to its view references; the values feed the star's
     * requests and the views are filled once.
     */
    private static class ViewHolder {
        String fleetJobOrderId;
        String compJobOrderId;
        String ticketNo;
        String terminalId;
        String vesselCode;
        String voyageCode;
        String blNo;
        String tranGkey;
        String bookCode;
        String customerName;
        String truckCompanyName;
        String containerNo;
        String isoSize;
        String isoType;
        String issueDate;
        String appointmentDate;
        String expireDate;
        String reserveDriverId;
        String bookBlTitle;

        Button bt_star;
        TextView tv_ticket_no;
        TextView tv_tml_vsl_voy;
        TextView tv_book_bl_title;
        TextView tv_book_bl;
        TextView tv_customer_name;
        TextView tv_truck_company_name;
        TextView tv_assign_to;
        TextView tv_container_no;
        TextView tv_iso_code;
        TextView tv_issue_date;
        TextView tv_appointment_date;
        TextView tv_expire_date;
        ImageView iv_qr_code;
    }
}
