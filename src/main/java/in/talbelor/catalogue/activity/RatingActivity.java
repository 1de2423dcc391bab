/*
 * Collects a 1-to-5 star rating, a title and a review for one product, and posts them with the
 * stored customer id. Five check boxes act as a star bar: each listener ticks the stars below it
 * or unticks those above. The nested setChecked calls re-enter the other listeners, and the last
 * assignment decides rating. getValue validates the inputs, checkInternet tests connectivity, and
 * RatingReviewAsy sends the request; on SUCCESS it closes the screen with result code 2.
 * getIntentValue runs before assign and needs a numeric ProductID extra, since parseInt throws
 * otherwise.
 */
package in.talbelor.catalogue.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.constant.Config;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;
import in.talbelor.catalogue.utility.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingActivity extends AppCompatActivity {

    CheckBox ch_rate1,ch_rate2,ch_rate3,ch_rate4,ch_rate5;
    EditText ed_review,ed_title;
    Button bt_submit;
    ImageButton imbt_back;
    /**
     * Parsed from the ProductID string extra and sent as an integer product_id.
     */
    int product_id;
    ProgressDialog progressDialog;

    String status="",response="",title="",review="",message="";
    /**
     * 0 means no star is selected. The listeners keep it between 0 and 5, and getValue refuses 0.
     */
    int rating;
    JSONParser jsonParser;
    ConnectionDetector conn;
    boolean value=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        setUI();
        getIntentValue();
        assign();
        imbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getValue();
            }
        });
        // setChecked calls a listener only when the state actually changes, so the calls below can
        // re-enter other star listeners. For a first tap on star 1, rating becomes 1 and the
        // unticks change nothing.
        ch_rate1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    rating=1;
                }
                ch_rate2.setChecked(false);
                ch_rate3.setChecked(false);
                ch_rate4.setChecked(false);
                ch_rate5.setChecked(false);
                // Unticking the first star leaves none, once the unticks above have run.
                if(!isChecked){
                    rating=0;
                }
            }
        });
        // Ticking star 2 first ticks star 1, whose listener sets rating to 1 and unticks star 2.
        // That untick runs this listener with false; then setChecked(true) ticks star 2 again and
        // rating ends at 2.
        ch_rate2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              if(isChecked){
                  ch_rate1.setChecked(true);
                  ch_rate2.setChecked(true);
                  rating=2;
              }else {
                  // Unticking star 2 cascades through the listeners for stars 3 to 5, which set
                  // ratings 4, 3 and 2 on the way. The final assignment here leaves 1, since star
                  // 1 stays ticked.
                  ch_rate3.setChecked(false);
                  ch_rate4.setChecked(false);
                  ch_rate5.setChecked(false);
                  rating=1;
              }
            }
        });
        // Same pattern for three stars. Tapping star 3 with none ticked passes through ratings 1
        // and 2 in the re-entered listeners, then settles with stars 1 to 3 ticked and rating 3.
        ch_rate3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    ch_rate1.setChecked(true);
                    ch_rate2.setChecked(true);
                    ch_rate3.setChecked(true);  rating=3;
                }else {
                    ch_rate4.setChecked(false);
                    ch_rate5.setChecked(false);
                    rating=2;
                }
            }
        });
        ch_rate4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               if(isChecked){
                   ch_rate1.setChecked(true);
                   ch_rate2.setChecked(true);
                   ch_rate3.setChecked(true);
                   ch_rate4.setChecked(true);
                   rating=4;
               }else {
                   ch_rate5.setChecked(false);
                   rating=3;
               }
            }
        });
        ch_rate5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               if(isChecked){
                   ch_rate1.setChecked(true);
                   ch_rate2.setChecked(true);
                   ch_rate3.setChecked(true);
                   ch_rate4.setChecked(true);
                   ch_rate5.setChecked(true);
                   rating=5;
               }else {
                   // Only star 5 is cleared, and stars 1 to 4 stay ticked, so the rating drops to
                   // 4.
                   rating=4;
               }
            }
        });
    }
    public void setUI(){
        imbt_back=findViewById(R.id.imbt_back);
        ch_rate1=  findViewById(R.id.ch_rating1);
        ch_rate2=  findViewById(R.id.ch_rating2);
        ch_rate3=  findViewById(R.id.ch_rating3);
        ch_rate4=  findViewById(R.id.ch_rating4);
        ch_rate5=  findViewById(R.id.ch_rating5);
        ed_review= findViewById(R.id.ed_review);
        ed_title= findViewById(R.id.ed_title);
        bt_submit= findViewById(R.id.bt_submit);

    }
    /**
     * Checks run in order and stop at the first failure: a star, then a non-empty title, then a
     * review of at least 15 characters. Text is not trimmed, so spaces count toward both lengths.
     */
    public void getValue(){
        title=ed_title.getText().toString();
        review=ed_review.getText().toString();
        if(rating==0){
            Toast.makeText(getApplicationContext(),"Please select your star rating!",Toast.LENGTH_LONG).show();
        }else  if(title.length()==0){
            Toast.makeText(getApplicationContext(),"Please enter title!",Toast.LENGTH_LONG).show();
        }else  if(review.length()<15){
            Toast.makeText(getApplicationContext(),"Please type your review!",Toast.LENGTH_LONG).show();
        }else {
            checkInternet();
        }
    }
    public void assign(){
        jsonParser = new JSONParser();
        conn = new ConnectionDetector(this);
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Processing...");
        progressDialog.setCanceledOnTouchOutside(false);
    }
    public void getIntentValue(){
     product_id =Integer.parseInt(getIntent().getStringExtra("ProductID"));
    }
    public void checkInternet(){
        value=conn.isConnectingToInternet();
        if(!value){
            Toast.makeText(getApplicationContext(),"Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
        }else {
            new RatingReviewAsy().execute();
        }
    }

    class RatingReviewAsy extends AsyncTask<String, Void, String> {
        JSONObject jsonObject;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            String url= Url.RATEREVIEW_URL;
            // Read from shared preferences on the background thread. 0 is sent if no USERID was
            // stored.
            int ID=getUSERID();
            JSONObject obj = new JSONObject();
            try {
                obj.put("customer_id", ID);
                obj.put("product_id",  product_id);
                obj.put("star_rating", rating);
                obj.put("review_tittle",title);
                obj.put("review_description",  review);
                response=jsonParser.sendPostRequest(url, obj);
                jsonObject=new JSONObject(response);
                status=jsonObject.getString("sTATUS");
                if(!status.equals("SUCCESS")){
                    message=jsonObject.getString("mSG");
                }
            } catch (JSONException e) {

                e.printStackTrace();
            } catch (NullPointerException e){
                e.printStackTrace();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // The response is returned, but onPostExecute decides from the status field instead.
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // status and message are fields. If the request or parsing throws, they keep their
            // values from before this run, and the alert shows that message.
            if(status.equals("SUCCESS")){
                Intent intent=new Intent();
                // Result code 2 tells the caller the review was accepted.
                setResult(2,intent);
                finish();
            }else {
                conn.showAlertDialog(RatingActivity.this, "Error!", message);
            }
        }
    }
    /**
     * The stored id is kept under the USERID key in the Config.MY_PREFS_NAME preferences file.
     */
    private int getUSERID() {
        SharedPreferences sharedpreferences;
        sharedpreferences = getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE);
        return sharedpreferences.getInt("USERID", 0);
    }
}
