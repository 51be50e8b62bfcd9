/*
 * Shows one friends-and-family subscriber, read by index from static lists held by
 * FriendsandFamily, and lets the user flip two per-subscriber alert switches or delete the
 * subscriber. onCreate takes the "position" extra as that index and fills the photo, name, phone,
 * mail and switch images from the lists. A switch tap or a confirmed delete builds a parameter map
 * and runs Asynctask_Executer, which shows a progress dialog, posts to the server off the UI
 * thread, then re-enables the switches, dismisses the dialog and toasts based on the response's
 * header status. The back key, the home button and the return row each start another activity and
 * finish this one.
 */
package com.belrirex.alertinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.belrirex.serverutilities.HttpUtilites;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsandFamilyDisplay extends Activity implements View.OnClickListener
{
    ImageView proPic,crowdSwitchBtn,subscriberSwitchBtn,homeBtn;
    /**
     * SWITCH_STATE tracks the crowd switch (sent as user_generated_alert) and SWITCH_STATE_1 the
     * subscriber switch (sent as user_proximity_alert), 0 meaning off and 1 on. Both are seeded in
     * onCreate and flipped locally before a request is sent; the response only produces a toast
     * and leaves them as they are.
     */
    int SWITCH_STATE = 0,SWITCH_STATE_1=0;
    /**
     * Static, so it outlives this instance: if the activity is started without extras, the index
     * from the previous launch is reused for every list lookup.
     */
    static int subscriberPosition;
    TextView nameTxt,mobileTxt,mailTxt,editBtn,deleteBtn;
    protected ImageLoader  imageLoader;
    /**
     * Assigned in the task's onPreExecute and dismissed in its onPostExecute, so it always refers
     * to the most recently started task's progress dialog.
     */
    private ProgressDialog dialog;
    DisplayImageOptions options;
    TableRow returnToFrndScreen;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_and_family_display);
        // The loader is set up for this context before getInstance, and that instance loads the
        // profile picture below.
        UILApplication.initImageLoader(FriendsandFamilyDisplay.this);
        imageLoader = ImageLoader.getInstance();
        AppsFlyerLib.sendTracking(this);
        // The same placeholder appears while loading, for an empty URI and on failure. Images are
        // cached in memory and on disc, and RGB_565 stores 2 bytes per pixel instead of the 4 used
        // by ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.alert_ic_no_img)
                .showImageForEmptyUri(R.drawable.alert_ic_no_img)
                .showImageOnFail(R.drawable.alert_ic_no_img)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        proPic = (ImageView)findViewById(R.id.alert_friends_and_family_subscriber_display_pro_pic);

        crowdSwitchBtn = (ImageView)findViewById(R.id.alert_friends_and_family_subscriber_crowd_switch);
        subscriberSwitchBtn = (ImageView)findViewById(R.id.alert_friends_and_family_subscriber_subscriber_switch);
        homeBtn = (ImageView)findViewById(R.id.alert_friends_and_family_subscriber_home_button);

        nameTxt = (TextView)findViewById(R.id.alert_friends_and_family_subscriber_display_name);
        mobileTxt = (TextView)findViewById(R.id.alert_friends_and_family_subscriber_display_mobile_number);
        mailTxt = (TextView)findViewById(R.id.alert_friends_and_family_subscriber_display_mail_id);

        editBtn = (TextView)findViewById(R.id.alert_friends_and_family_subscriber_display_edit_btn);
        // The edit button stays registered as a click listener below but is hidden, so it cannot
        // be tapped.
        editBtn.setVisibility(View.INVISIBLE);
        deleteBtn = (TextView)findViewById(R.id.alert_friends_and_family_subscriber_display_delete_btn);

        returnToFrndScreen=(TableRow)findViewById(R.id.alert_friends_and_family_subscriber_return_to_friends_and_family);
        // With the return row hidden, the back key override is the way back to the list.
        returnToFrndScreen.setVisibility(View.INVISIBLE);

        crowdSwitchBtn.setOnClickListener(this);
        subscriberSwitchBtn.setOnClickListener(this);
        homeBtn.setOnClickListener(this);
        editBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        returnToFrndScreen.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();

        // Bundle.getInt returns 0 when "position" is absent, so extras without that key show the
        // first subscriber.
        if (extras != null)
        {
            subscriberPosition = extras.getInt("position");
        }

        // Every FriendsandFamily list is read with this one index, so the lists must stay aligned
        // entry for entry.
        imageLoader.displayImage(FriendsandFamily.ProfilePic.get(subscriberPosition), proPic,options);

        // The try block below sets the name again, so this account name only remains if that block
        // throws before reaching its setText.
        if (FriendsandFamily.SubscriberStatus.get(subscriberPosition).equals("green"))
        {
            nameTxt.setText(FriendsandFamily.FirstName.get(subscriberPosition)+" "+FriendsandFamily.LastName.get(subscriberPosition));
        }

        try
        {
            // The subscriber's own name fields win unless both are empty. Example: subscriber
            // first "" and last "Lee" takes the else branch, the first name becomes "No Name", and
            // "No Name Lee" is passed to doSuffixBold.
            if (FriendsandFamily.SubscriberFirstName.get(subscriberPosition).equals("")&&FriendsandFamily.SubscriberLastName.get(subscriberPosition).equals(""))
            {
                String  firstName=FriendsandFamily.FirstName.get(subscriberPosition);
                String	lastName=FriendsandFamily.LastName.get(subscriberPosition);
                // The literal text "null", in any case, is treated as a missing value, just like
                // an empty string.
                if(firstName.equals("")||firstName.equalsIgnoreCase("null")||firstName==null)
                {
                    firstName="No Name";
                }
                if(lastName.equals("")||lastName.equalsIgnoreCase("null")||lastName==null)
                {
                    lastName="";
                }

                // The result is passed to Html.fromHtml, so doSuffixBold's output is read as HTML
                // markup rather than plain text. Example: first "Ann" and last "null" gives "Ann "
                // as its input.
                String  name=Utilities.doSuffixBold(firstName + " "+lastName);
                if (name.equals("")||name.equalsIgnoreCase("null")||name==null)
                {
                    name="No Name";
                }
                nameTxt.setText(Html.fromHtml(name));
            }
            else
            {
                String  firstName=FriendsandFamily.SubscriberFirstName.get(subscriberPosition);
                String	lastName=FriendsandFamily.SubscriberLastName.get(subscriberPosition);

                if(firstName.equals("")||firstName.equalsIgnoreCase("null")||firstName==null)
                {
                    firstName="No Name";
                }
                if(lastName.equals("")||lastName.equalsIgnoreCase("null")||lastName==null)
                {
                    lastName="";
                }

                String  name=Utilities.doSuffixBold(firstName + " "+lastName);
                if (name.equals("")||name.equalsIgnoreCase("null")||name==null)
                {
                    name="No Name";
                }
                nameTxt.setText(Html.fromHtml(name));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        mobileTxt.setText(FriendsandFamily.MobileNumber.get(subscriberPosition));

        mailTxt.setText(FriendsandFamily.EmailAddress.get(subscriberPosition));

        // Only "0" and "1" are recognised; any other value leaves SWITCH_STATE at 0 and the image
        // as the layout defines it.
        if (FriendsandFamily.UserGendratedAlert.get(subscriberPosition).equals("0"))
        {
            SWITCH_STATE = 0;
            crowdSwitchBtn.setImageResource(R.drawable.alert_provider_swtch_off);
        }
        else if (FriendsandFamily.UserGendratedAlert.get(subscriberPosition).equals("1"))
        {
            SWITCH_STATE = 1;
            crowdSwitchBtn.setImageResource(R.drawable.alert_provider_swtch_on);
        }

        // Same mapping as the crowd switch, applied to the subscriber switch and SWITCH_STATE_1.
        if (FriendsandFamily.UserProxmitiyAlert.get(subscriberPosition).equals("0"))
        {
            SWITCH_STATE_1 = 0;
            subscriberSwitchBtn.setImageResource(R.drawable.alert_provider_swtch_off);
        }

        else if (FriendsandFamily.UserProxmitiyAlert.get(subscriberPosition).equals("1"))
        {
            SWITCH_STATE_1 = 1;
            subscriberSwitchBtn.setImageResource(R.drawable.alert_provider_swtch_on);
        }
    }

    /**
     * Dispatches on the id of the tapped view; each case matches one of the listeners registered
     * in onCreate.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.alert_friends_and_family_subscriber_display_edit_btn:

                // Starts the editor without extras and finishes this screen, so back from the
                // editor does not return here.
                Intent editIntent = new Intent(FriendsandFamilyDisplay.this,FriendsandFamilyEditSubscriber.class);
                startActivity(editIntent);
                finish();
                break;

            case R.id.alert_friends_and_family_subscriber_display_delete_btn:
                openAlert();
                break;

            case R.id.alert_friends_and_family_subscriber_crowd_switch:
                // Locks the other switch until the task's onPostExecute re-enables both. The
                // tapped switch stays enabled, so it can start another request while one is
                // running.
                subscriberSwitchBtn.setEnabled(false);
                // Example: state 0 becomes 1, the on image is shown, and user_generated_alert "1"
                // is posted; tapping again reverses all three.
                if (SWITCH_STATE == 0)
                {
                    SWITCH_STATE = 1;
                    crowdSwitchBtn.setImageResource(R.drawable.alert_provider_swtch_on);

                    // The server receives the current user's id from shared preferences, the
                    // selected subscriber's id and the new state as a "0" or "1" string.
                    HashMap<String, String> data=new HashMap<>();

                    data.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
                    data.put("subscriberID",FriendsandFamily.SubscriberID.get(subscriberPosition));
                    data.put("user_generated_alert", SWITCH_STATE+"");
                    Asynctask_Executer asynctask_executer=new Asynctask_Executer(data, AsynctaskEnum. updateSubscriberSetting);
                    // The full URL reaches doInBackground as params[0].
                    Utilities.startMyTask(asynctask_executer, ServerAPI.URL + "subscriber/subscriberSettings");
                }
                else if (SWITCH_STATE == 1)
                {
                    SWITCH_STATE = 0;
                    crowdSwitchBtn.setImageResource(R.drawable.alert_provider_swtch_off);

                    HashMap<String, String> data=new HashMap<>();

                    data.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
                    data.put("subscriberID",FriendsandFamily.SubscriberID.get(subscriberPosition));
                    data.put("user_generated_alert", SWITCH_STATE+"");
                    Asynctask_Executer asynctask_executer=new Asynctask_Executer(data, AsynctaskEnum. updateSubscriberSetting);
                    Utilities.startMyTask(asynctask_executer, ServerAPI.URL + "subscriber/subscriberSettings");
                }
                break;

            case R.id.alert_friends_and_family_subscriber_subscriber_switch:

                // Mirror of the crowd switch case: the crowd switch is locked while the proximity
                // setting is posted.
                crowdSwitchBtn.setEnabled(false);

                if (SWITCH_STATE_1 == 0)
                {
                    SWITCH_STATE_1 = 1;
                    subscriberSwitchBtn.setImageResource(R.drawable.alert_provider_swtch_on);

                    HashMap<String, String> data=new HashMap<>();

                    data.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
                    data.put("subscriberID",FriendsandFamily.SubscriberID.get(subscriberPosition));
                    data.put("user_proximity_alert", SWITCH_STATE_1+"");
                    Asynctask_Executer asynctask_executer=new Asynctask_Executer(data, AsynctaskEnum. updateSubscriberSetting);
                    Utilities.startMyTask(asynctask_executer, ServerAPI.URL + "subscriber/subscriberSettings");
                }
                else if (SWITCH_STATE_1 == 1)
                {
                    SWITCH_STATE_1 = 0;
                    subscriberSwitchBtn.setImageResource(R.drawable.alert_provider_swtch_off);

                    HashMap<String, String> data=new HashMap<>();

                    data.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
                    data.put("subscriberID",FriendsandFamily.SubscriberID.get(subscriberPosition));
                    data.put("user_proximity_alert", SWITCH_STATE_1+"");
                    Asynctask_Executer asynctask_executer=new Asynctask_Executer(data, AsynctaskEnum. updateSubscriberSetting);
                    Utilities.startMyTask(asynctask_executer, ServerAPI.URL + "subscriber/subscriberSettings");
                }
                break;

            case R.id.alert_friends_and_family_subscriber_return_to_friends_and_family:
                // Opens the list screen and finishes this one so it leaves the back stack.
                Intent friendsIntent=new Intent(FriendsandFamilyDisplay.this,FriendsandFamily.class);
                startActivity(friendsIntent);
                finish();
                break;

            case R.id.alert_friends_and_family_subscriber_home_button:
                // Goes to the home screen and finishes this activity in the same way.
                Intent homeIntent=new Intent(FriendsandFamilyDisplay.this,AlertHomeActivity.class);
                startActivity(homeIntent);
                finish();
                break;
        }
    }

    /**
     * Asks for confirmation before removing the subscriber. setCancelable(false) means only Yes or
     * No can close the dialog.
     */
    private void openAlert()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setMessage("Are you sure want to remove?");

        alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // This dialog parameter shadows the field of the same name and closes the
                // confirmation, not the progress dialog.
                dialog.cancel();

                HashMap<String, String> data=new HashMap<>();
                data.put("userID", SharedPreferenceInfo.getUserID(getApplicationContext()));
                // The delete request carries the same user and subscriber ids as the settings
                // update, without a state value.
                data.put("subscriberID",FriendsandFamily.SubscriberID.get(subscriberPosition));
                Asynctask_Executer asynctask_executer=new Asynctask_Executer(data, AsynctaskEnum. deleteSubscriber);
                Utilities.startMyTask(asynctask_executer, ServerAPI.URL + "subscriber/removeSubscriber");
            }
        });

        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // The animation style is set on the window's attributes before show so it applies when the
        // dialog appears.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
        alertDialog.show();
    }

    /**
     * Selects the progress message in onPreExecute and the way the response is handled in
     * onPostExecute.
     */
    public enum AsynctaskEnum
    {
        updateSubscriberSetting,deleteSubscriber
    }

    /**
     * Runs one POST per instance; the constructor takes the form fields and the enum, and
     * execution takes the URL.
     */
    class Asynctask_Executer extends AsyncTask<String,Void,String>
    {
        /**
         * res stays null if the post throws, and that null is what onPostExecute receives.
         */
        private HashMap<String, String> mData = null;private String res;
        private AsynctaskEnum asynctaskEnum;

        public Asynctask_Executer(HashMap<String, String> myData,AsynctaskEnum asynctaskEnum)
        {
            mData = myData;
            this.asynctaskEnum=asynctaskEnum;
        }

        /**
         * Runs on the UI thread before doInBackground, so the progress dialog is on screen before
         * the request starts.
         */
        protected void onPreExecute()
        {
            super.onPreExecute();
            switch (asynctaskEnum)
            {
                case updateSubscriberSetting:
                    dialog = ProgressDialog.show(FriendsandFamilyDisplay.this, "", "Updating your settings..");
                    break;
                case deleteSubscriber:
                    dialog = ProgressDialog.show(FriendsandFamilyDisplay.this, "", "Deleting your subscriber..");
                    break;
            }
        }

        /**
         * Any exception from the post is printed and swallowed; the method then returns null
         * instead of failing.
         */
        protected String doInBackground(String... params)
        {
            try
            {
                res = HttpUtilites.executehttpPost(params[0], mData);
            }
            catch(RuntimeException e)
            {
                e.printStackTrace();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return res;
        }

        /**
         * Runs on the UI thread after the post; both switches are re-enabled whatever the task
         * type or outcome.
         */
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            subscriberSwitchBtn.setEnabled(true);
            crowdSwitchBtn.setEnabled(true);

            if (dialog.isShowing())
            {
                dialog.dismiss();
            }

            // A response that is not valid JSON or lacks header.status gives the parsing toast;
            // any other exception gives the connection toast.
            switch (asynctaskEnum)
            {
                case updateSubscriberSetting:

                    try
                    {
                        Log.i("updateSubscriberSetting Response", result);
                        JSONObject jsonObj = new JSONObject(result);

                        if (jsonObj != null)
                        {
                            JSONObject Header = jsonObj.getJSONObject("header");

                            String status = Header.getString("status");

                            // Only the string "1" counts as success; any other status shows the
                            // failure toast while the switch keeps its new state.
                            if (status.equals("1"))
                            {
                                Toast.makeText(FriendsandFamilyDisplay.this.getApplicationContext(), "Updated successfully", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                Toast.makeText(FriendsandFamilyDisplay.this.getApplicationContext(), "Sorry! your settings update failed!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(FriendsandFamilyDisplay.this.getApplicationContext(), "Parsing Error", Toast.LENGTH_SHORT).show();
                    }
                    catch (NullPointerException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(FriendsandFamilyDisplay.this.getApplicationContext(), "Error while loading. Please check your connection", Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(FriendsandFamilyDisplay.this.getApplicationContext(), "Error while loading. Please check your connection", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case deleteSubscriber:

                    try
                    {
                        Log.i("deleteSubscriber Response", result);
                        JSONObject jsonObj = new JSONObject(result);

                        if (jsonObj != null)
                        {
                            JSONObject Header = jsonObj.getJSONObject("header");

                            String status = Header.getString("status");

                            if (status.equals("1"))
                            {
                                // On success the list screen is opened and this one finished. The
                                // toast uses the application context, so it still shows after
                                // finish.
                                Intent friendsIntent=new Intent(FriendsandFamilyDisplay.this,FriendsandFamily.class);
                                startActivity(friendsIntent);
                                finish();

                                Toast.makeText(FriendsandFamilyDisplay.this.getApplicationContext(), "Deleted successfully", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                Toast.makeText(FriendsandFamilyDisplay.this.getApplicationContext(), "Sorry! deleting failed!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(FriendsandFamilyDisplay.this.getApplicationContext(), "Parsing Error", Toast.LENGTH_SHORT).show();
                    }
                    catch (NullPointerException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(FriendsandFamilyDisplay.this.getApplicationContext(), "Error while loading. Please check your connection", Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(FriendsandFamilyDisplay.this.getApplicationContext(), "Error while loading. Please check your connection", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Back reopens the list screen and finishes this activity; every key, back included, is still
     * passed on to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent intent=new Intent(FriendsandFamilyDisplay.this,FriendsandFamily.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
