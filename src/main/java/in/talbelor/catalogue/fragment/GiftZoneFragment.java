/*
 * Shows the customer's gifts in a list filtered by a spinner, and offers a form to claim a gift
 * with invoice details and a photo. Picking a spinner entry either loads one of three gift lists
 * through checkInternet and GiftListAsy, or hides the list and shows the claim form. GiftListAsy
 * posts the stored user id and fills gift_list, which the adapter displays. The claim button
 * checks the form in getValue, and if every check passes, ClaimGiftAsy posts the fields with the
 * Base64 photo that TakePhoto builds from the camera result. setUI, assign and setAdapters must
 * run before any listener fires, because the listeners and tasks use the views, parser, connection
 * detector and adapter those methods create.
 */
package in.talbelor.catalogue.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.activity.MainActivity;
import in.talbelor.catalogue.adapter.GiftListAdapter;
import in.talbelor.catalogue.constant.Config;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;
import in.talbelor.catalogue.utility.JSONParser;
import in.talbelor.catalogue.utility.SpinAdapter;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftZoneFragment extends Fragment {

    View view;
    RecyclerView recycle_gift;
    SwipeRefreshLayout swipe_layout;

    ImageButton imbt_back;
    JSONParser jsonParser;
    ConnectionDetector conn;

    /**
     * response is written by both tasks; status and message here are used only by ClaimGiftAsy,
     * since GiftListAsy declares its own.
     */
    String response = "", status = "", message = "";
    boolean value = false;
    TextView tx_emplty;
    ArrayList<JSONObject> gift_list = new ArrayList<>();
    GiftListAdapter giftListAdapter;

    Spinner spinner_gift;
    /**
     * One-based spinner index (1 All, 2 Eligible, 3 Confirmed, 4 Claim Gift); it stays 0 until the
     * first selection arrives.
     */
    int pos;

    /**
     * The order of these entries fixes the pos values that the spinner listener and the refresh
     * listener branch on.
     */
    String[] spin_gift = {"All", "Eligible", "Confirmed", "Claim Gift"};
    LinearLayout ly_claim_gift;
    EditText ed_date,ed_dealer,ed_invoice,ed_price,ed_product;
    TextView tx_add_image;
    Button bt_claim;
    String dealer,product,invoice,date,price;

    private int mYear, mMonth, mDay;
    /**
     * Holds the Base64 JPEG of the last photo taken; it stays empty until a photo arrives, and
     * getValue refuses to send a claim while it is empty.
     */
    String _image = "";
    ImageView imageView;
    /**
     * Nothing in this class assigns it, so it keeps its default 0; that same value both starts the
     * camera and matches its result in onActivityResult.
     */
    private static int CAMERA_REQUEST;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_gift_zone, container, false);
        /*** assign id */
        setUI(view);
        // Must run before the listeners below can fire, because checkInternet and the claim button
        // both call conn.
        assign();
        setSpinner();
        /*** set recycler adapter */
        setAdapters();
        // Going back shows the main toolbar again, pops this fragment off the back stack and
        // unlocks the drawer.
        imbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.TOOLBAR_MAIN.setVisibility(View.VISIBLE);
                getActivity().getSupportFragmentManager().popBackStack();
                MainActivity.DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        });
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the list the spinner shows.
                checkInternet(pos == 2 ? Url.Eligible_gift + "" : pos == 3 ? Url.confirmed_gift_ + "" : Url.All_gift + "");
            }
        });
        bt_claim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The claim goes out only when a connection is present; otherwise only a toast is
                // shown and the form keeps its values.
                value = conn.isConnectingToInternet();
                if (!value) {
                    Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                } else {
                    getValue();
                }
            }
        });
        tx_add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API levels below M this branch does nothing, so the camera is reached only on
                // M and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                            getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissionalertDialog();
                    } else {
                        // The camera returns a small bitmap in the result intent, which
                        // onActivityResult hands to TakePhoto.
                        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(cameraIntent, CAMERA_REQUEST);
                    }
                }
            }
        });

        ed_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePicker();
            }
        });
        // Loading of the list is driven entirely by this listener, so each selection refetches
        // from the server.
        spinner_gift.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position is shifted by one, so position 1 (Eligible) gives pos 2 and loads
                // Url.Eligible_gift.
                pos = (position + 1);
                if (pos == 1) {
                    ly_claim_gift.setVisibility(View.GONE);
                    swipe_layout.setVisibility(View.VISIBLE);
                    checkInternet(Url.All_gift + "");
                } else if (pos == 2) {
                    ly_claim_gift.setVisibility(View.GONE);
                    swipe_layout.setVisibility(View.VISIBLE);
                    checkInternet(Url.Eligible_gift + "");
                } else if (pos == 3) {
                    ly_claim_gift.setVisibility(View.GONE);
                    swipe_layout.setVisibility(View.VISIBLE);
                    checkInternet(Url.confirmed_gift_ + "");
                } else {
                    // The claim form replaces the list, so the empty-list text is hidden as well,
                    // in case an earlier load had shown it.
                    tx_emplty.setVisibility(View.GONE);
                    ly_claim_gift.setVisibility(View.VISIBLE);
                    swipe_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    /**
     * SpinAdapter supplies the item views for the four entries in spin_gift.
     */
    public void setSpinner() {
        try {
            SpinAdapter spinnerAdapter = new SpinAdapter(getActivity(), spin_gift);
            spinner_gift.setAdapter(spinnerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUI(View view) {
        recycle_gift = view.findViewById(R.id.recycle_gift);
        swipe_layout = view.findViewById(R.id.swipe_layout);
        tx_emplty = view.findViewById(R.id.tx_emplty);
        spinner_gift = view.findViewById(R.id.spin_gift);
        ly_claim_gift = view.findViewById(R.id.ly_claim_gift);

        imageView = view.findViewById(R.id.image_photo);
        imbt_back = view.findViewById(R.id.imbt_back);
        ed_date = view.findViewById(R.id.ed_date);
        ed_dealer = view.findViewById(R.id.ed_dealer);
        ed_invoice = view.findViewById(R.id.ed_invoice);
        ed_price = view.findViewById(R.id.ed_price);
        ed_product = view.findViewById(R.id.ed_product);
        tx_add_image = view.findViewById(R.id.tx_add_image);
        bt_claim = view.findViewById(R.id.bt_claim);

    }

    /**
     * The adapter is bound to gift_list itself, so later changes to that list appear once
     * notifyDataSetChanged is called.
     */
    public void setAdapters() {
        try {
            giftListAdapter = new GiftListAdapter(gift_list, getActivity());
            recycle_gift.setItemAnimator(new DefaultItemAnimator());
            recycle_gift.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recycle_gift.setAdapter(giftListAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void assign() {
        try {
            jsonParser = new JSONParser();
            conn = new ConnectionDetector(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the spinner and swipe-refresh paths; url picks which of the gift lists the server
     * returns.
     */
    public void checkInternet(String url) {
        try {
            value = conn.isConnectingToInternet();
            if (!value) {
                Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
            } else {
                // Clearing and notifying before the task starts keeps the previous filter's rows
                // from showing while the new load runs.
                gift_list.clear();
                giftListAdapter.notifyDataSetChanged();
                new GiftListAsy().execute(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the rows in its own list off the main thread; onPostExecute puts them into
     * gift_list, the list the adapter holds, and notifies the adapter.
     */
    class GiftListAsy extends AsyncTask<String, Void, ArrayList<JSONObject>> {

        /**
         * These are per-task fields, written in doInBackground and read in onPostExecute.
         */
        JSONObject row, jsonObject;
        JSONArray jsonArray;
        ArrayList<JSONObject> rows = new ArrayList<>();
        // Each load has its own status and message, so a load that overlaps another (a filter
        // picked while one runs) neither reads nor clears the other's.
        String status = "", message = "Something went wrong. Please refresh again!";

        /**
         * Runs on the main thread before the request and shows the refresh indicator until
         * onPostExecute hides it.
         */
        public void onPreExecute() {
            super.onPreExecute();
            swipe_layout.setRefreshing(true);
        }

        @Override
        protected ArrayList<JSONObject> doInBackground(String... urls) {

            try {
                String URL = urls[0];
                // The customer id comes from shared preferences and is 0 when none is stored.
                int id = getUSERID();
                JSONObject body = new JSONObject();
                body.put("customer_id", id);
                response = jsonParser.sendPostRequest(URL, body);
                jsonObject = new JSONObject(response);
                // The server reports the outcome under the key sTATUS, with the error text under
                // mSG.
                status = jsonObject.getString("sTATUS");
                if (status.equalsIgnoreCase("SUCCESS")) {
                    // Each element of gift_list is kept as a whole JSONObject, and GiftListAdapter
                    // reads the row fields from it.
                    jsonArray = jsonObject.getJSONArray("gift_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        row = jsonArray.getJSONObject(i);
                        rows.add(row);
                    }
                } else {
                    message = jsonObject.getString("mSG");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If any step threw, status stays empty and onPostExecute takes the error branch with
            // the task's default message.
            return gift_list;
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> gifts) {
            super.onPostExecute(gifts);
            swipe_layout.setRefreshing(false);
            // gifts is the same object as gift_list, because doInBackground returns it, so the
            // size check after addAll counts the new rows: three rows hide the empty text, and
            // zero rows show it.
            if (status.equalsIgnoreCase("SUCCESS")) {
                gift_list.clear();
                gift_list.addAll(rows);
                giftListAdapter.notifyDataSetChanged();
                if (gifts.size() == 0) {
                    tx_emplty.setVisibility(View.VISIBLE);
                } else {
                    tx_emplty.setVisibility(View.GONE);
                }
            } else {
                // The alert shows the server's mSG, or the task's default message when the request
                // or parsing failed.
                conn.showAlertDialog(getActivity(), "Error!", message);
            }
        }
    }

    /**
     * The preview is cropped to 600 by 600 for display only; the claim encodes the full bitmap
     * that the camera returned.
     */
    public void TakePhoto(Bitmap photo) {
        try {
            Glide.with(this).load(photo).apply(new RequestOptions().override(600, 600).centerCrop())
                    .into(imageView);
            _image = encodeToBase64(photo, Bitmap.CompressFormat.JPEG, 50);
            // Base64.DEFAULT breaks its output into lines, and removing the newlines leaves a
            // single-line string for the JSON field.
            _image = _image.replace("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bitmap is compressed into memory and the bytes are Base64-encoded; quality 50 makes a
     * smaller JPEG than higher values.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so only one toast appears per
     * tap.
     */
    public void getValue(){

        try {
            dealer = ed_dealer.getText().toString();
            product = ed_product.getText().toString();
            invoice = ed_invoice.getText().toString();
            date = ed_date.getText().toString();
            price = ed_price.getText().toString();
            // Only the invoice is checked without trimming, so an invoice of spaces alone passes
            // this check.
            if(invoice.length() == 0){
                Toast.makeText(getActivity(), "Please enter invoice number!", Toast.LENGTH_LONG).show();
            }else if(dealer.trim().length() == 0){
                Toast.makeText(getActivity(), "Please enter  dealer name!", Toast.LENGTH_LONG).show();
            }else if(product.trim().length() == 0){
                Toast.makeText(getActivity(), "Please enter  product name!", Toast.LENGTH_LONG).show();
            }else if(price.trim().length() < 2){
                Toast.makeText(getActivity(), "Please enter price!", Toast.LENGTH_LONG).show();
            }else if(date.trim().length() ==0){
                Toast.makeText(getActivity(), "Please select purchased  date!", Toast.LENGTH_LONG).show();
            }else if(_image.trim().length() ==0){
                Toast.makeText(getActivity(), "Please select product image!", Toast.LENGTH_LONG).show();
            }else{
                // The form fields were copied into member fields above, and ClaimGiftAsy reads
                // them from there on its background thread.
                new ClaimGiftAsy().execute();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the claim form and reports the outcome; unlike GiftListAsy, it writes the fragment's
     * shared status and message fields.
     */
    class ClaimGiftAsy extends AsyncTask<String, Void, String> {

        JSONObject jsonObject;
        public void onPreExecute() {
            super.onPreExecute();
            swipe_layout.setRefreshing(true);
        }

        @Override
        protected String doInBackground(String... strings) {

            // drop the status of any earlier request
            status = "";
            message = "Something went wrong! Please try again!";
            try {
                String URL =  Url.CLAIM_GIFT;
                int  id = getUSERID();
                JSONObject body = new JSONObject();
                // The request body carries the five form values together with the customer id and
                // the Base64 image.
                body.put("dealer_details", dealer);
                body.put("product_details", product);
                body.put("customer_id", id);
                body.put("invoice_number", invoice);
                body.put("product_image", _image);
                body.put("date", date);
                body.put("price", price);

                response = jsonParser.sendPostRequest(URL, body);
                jsonObject = new JSONObject(response);
                status = jsonObject.getString("sTATUS");

                if (!status.equalsIgnoreCase("SUCCESS")) {
                    message = jsonObject.getString("mSG");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return value is not used; onPostExecute reads the status field instead.
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            swipe_layout.setRefreshing(false);
            // This comparison is case-sensitive, while doInBackground compares ignoring case, so
            // only the exact text SUCCESS shows the toast.
            if (status.equals("SUCCESS")) {
                Toast.makeText(getActivity(), "Claim gift request send Successfully!", Toast.LENGTH_LONG).show();

            } else {
                conn.showAlertDialog(getActivity(), "Error!", message);
            }

        }
    }

    /**
     * Returns 0 when no USERID is stored or the activity cannot be reached, and that 0 is then
     * sent as customer_id.
     */
    private int getUSERID() {
        int id = 0;
        try {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE);
            id = sharedPreferences.getInt("USERID", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
    /**
     * Opens on today's date and writes the chosen day into ed_date.
     */
    public void DatePicker() {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // DatePicker months start at 0, as Calendar months do, so they can be passed
                // straight to set; day 5 of month index 2 is formatted as 05/03/ followed by the
                // four-digit year.
                calendar.set(year, monthOfYear, dayOfMonth);
                String dateIs = new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
                ed_date.setText(dateIs);
            }
        }, mYear, mMonth, mDay);
        // Setting the maximum to now stops a future purchase date from being picked.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }
    /**
     * The only button opens this app's system settings page, where storage permission can be
     * granted by hand.
     */
    public void permissionalertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Permission Required");
        builder.setMessage("Talbelor App needs storage permission for this. " +
                "Please allow this permission on the next screen.");
        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(), null)));
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Request code 100 starts the camera when the first permission was granted, and shows the
     * settings prompt when it was not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// permission granted
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                } else {
                    permissionalertDialog();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying the camera request code are handled; everything else is ignored
        // here.
        if (requestCode == CAMERA_REQUEST) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
                // The camera places a thumbnail bitmap in the data extra of the result intent.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                TakePhoto(photo);
            }
        }
    }

}
