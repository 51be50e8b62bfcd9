/*
 * Lets the user pick a crowd-source proximity radius for one of three area types (city, suburban,
 * rural) with a five-stop seek bar, posts each choice to the server and caches it in the USER_INFO
 * shared preferences. onCreate reads the saved area and the per-area mile labels, and
 * setMilesFromSharedPref uses them to paint the active tab, the stop labels and the seek position.
 * Seek releases and tab clicks both go through setMilestoSend and updateNotificationSetting, which
 * start an Asynctask_Executer. That task locks the controls while the POST runs and writes setArea
 * and setMiles back to preferences only on an "Updated successfully" reply. getSeekValue and
 * getProxmitiValue convert, per area, between mile labels and the progress stops 0, 25, 50, 75 and
 * 100.
 */
package com.belrirex.alertinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.belrirex.serverutilities.HttpUtilites;
import com.belrirex.utilities.ServerAPI;
import com.belrirex.utilities.UserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertNotifiSetting extends Activity implements View.OnClickListener{
	SeekBar seek;
	TextView levelZero, levelFirst, levelSecond, levelThird, levelFourth;
	SharedPreferences sharedpreferences;
	TextView cityTab, suburbanTab, ruralTab;
	/**
	 * Area whose scale is shown and sent; it starts as city and is replaced by the saved area or
	 * by a tab click.
	 */
	String setArea = "city";
	/**
	 * Text of the chosen stop's mile label, filled by setMilestoSend and saved to preferences
	 * after a successful update.
	 */
	String setMiles = "";
	/**
	 * Values read from preferences; getMilesShared holds a mile label such as "0.25", which
	 * getSeekValue turns back into a progress value.
	 */
	String getAreaShared, getMilesShared, getCityMile, getSuburbanMile, getRuralMile;
	ImageView home;
	ImageView progressStopped;
	/**
	 * Animated progress indicator, hidden until a server update starts; progressStopped is the
	 * still image shown in its place.
	 */
	ViewFlipper viewFlipper;
	
	/**
	 * Tags each Asynctask_Executer so onPostExecute knows which reply it is handling; only one
	 * kind exists here.
	 */
	public enum AsynctaskEnum {
		UpdateUserSettings
	}

	/**
	 * Binds views, routes taps to onClick, restores the saved setting, then installs the seek
	 * listener. setMilesFromSharedPref must run after the preference reads, because it needs
	 * getAreaShared and getMilesShared.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_notifi_setting);
        
        seek = (SeekBar) findViewById(R.id.alert_notifi_seek_bar);
        levelZero = (TextView) findViewById(R.id.alert_notifi_leve_zero);
        levelFirst = (TextView) findViewById(R.id.alert_notifi_leve_first);
        levelSecond = (TextView) findViewById(R.id.alert_notifi_leve_second);
        levelThird = (TextView) findViewById(R.id.alert_notifi_leve_three);
        levelFourth = (TextView) findViewById(R.id.alert_notifi_leve_four);
        cityTab = (TextView) findViewById(R.id.alert_notifi_setting_city_tab);
        suburbanTab = (TextView) findViewById(R.id.alert_notifi_setting_suburban_tab);
        ruralTab = (TextView) findViewById(R.id.alert_notifi_setting_rural_tab);
        home = (ImageView) findViewById(R.id.alert_notifi_home_button);
        progressStopped = (ImageView) findViewById(R.id.progress_stopped);
        viewFlipper = (ViewFlipper) findViewById(R.id.progress_on_going);
        // The spinner is shown only while an update is running.
        viewFlipper.setVisibility(View.GONE);
        
        home.setOnClickListener(this);
        cityTab.setOnClickListener(this);
        suburbanTab.setOnClickListener(this);
        ruralTab.setOnClickListener(this);
        // The level labels also get the click listener, but onClick has no case for them, so taps
        // on them fall to default and do nothing.
        levelZero.setOnClickListener(this);
        levelFirst.setOnClickListener(this);
        levelSecond.setOnClickListener(this);
        levelThird.setOnClickListener(this);
        levelFourth.setOnClickListener(this);
        
        try
        {
        	// getString defaults to an empty string, but a key that is absent is never read, so
        	// its field stays null.
        	sharedpreferences = getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
    		if (sharedpreferences.contains("crowd_source_proximity_area"))
    		{
    			getAreaShared = sharedpreferences.getString("crowd_source_proximity_area", "");
    		} 
    		if (sharedpreferences.contains("crowd_source_proximity_mile"))
    		{
    			getMilesShared = sharedpreferences.getString("crowd_source_proximity_mile", "");
	        } 
    		if (sharedpreferences.contains("city_mile"))
    		{
    			getCityMile = sharedpreferences.getString("city_mile", "");
	        } 
    		if (sharedpreferences.contains("suburban_mile"))
    		{
    			getSuburbanMile = sharedpreferences.getString("suburban_mile", "");
	        } 
    		
    		if (sharedpreferences.contains("rural_mile"))
    		{
    			getRuralMile = sharedpreferences.getString("rural_mile", "");
    			
	        } 
    		// The area-specific key overrides crowd_source_proximity_mile, so the mile used is the
    		// one last saved for that area. If no area was saved, getAreaShared is null and equals
    		// throws; the exception is printed and the fields keep what was read.
    		if (getAreaShared.equals("city"))
    		{
    			getMilesShared = getCityMile;
    		}
    		else if (getAreaShared.equals("suburban"))
    		{
    			getMilesShared = getSuburbanMile;
    		}
    		else if (getAreaShared.equals("rural"))
    		{
    			getMilesShared = getRuralMile;
    		}
        }
        
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (NumberFormatException e)
        {
           e.printStackTrace();
      	}
      	catch(RuntimeException e)
      	{
           e.printStackTrace();
      	}
      	catch(Exception e)
      	{
          e.printStackTrace();
      	}
        
        // Runs even if the reads above failed; its own catch absorbs a null area.
        setMilesFromSharedPref();
        
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {  
            @Override   
            public void onStopTrackingTouch(SeekBar seekBar) 
            {   
            	try
                {
                // Snaps the released thumb to the nearest of five stops: 0 to 12 gives 0, 13 to 37
                // gives 25, 38 to 62 gives 50, 63 to 87 gives 75, and 88 to 100 gives 100. Where
                // bounds overlap, the first matching branch wins, so 37 snaps down to 25 and 38
                // snaps up to 50.
                int getLevel = seek.getProgress();
            	if(getLevel <= 12)
            	{
            		// The snapped progress string is both the label key for setMilestoSend and the
            		// value updateNotificationSetting converts to miles. For example, a release at
            		// 30 sends "25", which becomes "1" for suburban. Every release sends an
            		// update, even when the stop is unchanged.
            		seek.setProgress(0);
            		String getZeroLevel = String.valueOf(seek.getProgress());
            		setMilestoSend(getZeroLevel);
            		updateNotificationSetting(getZeroLevel, setArea);
            	}
            	else if(getLevel >= 12 && getLevel <= 25)
            	{
            		seek.setProgress(25);
            		String getFirstLevel = String.valueOf(seek.getProgress());
            		setMilestoSend(getFirstLevel);
            		updateNotificationSetting(getFirstLevel, setArea);
            	}
            	else if(getLevel >= 25 && getLevel <= 37)
            	{
            		seek.setProgress(25);
            		String getFirstLevel = String.valueOf(seek.getProgress());
            		setMilestoSend(getFirstLevel);
            		updateNotificationSetting(getFirstLevel, setArea);
            	}
            	else if(getLevel >= 37 && getLevel <= 50)
            	{
            		seek.setProgress(50);
            		String getSecondLevel = String.valueOf(seek.getProgress());
            		setMilestoSend(getSecondLevel);
            		updateNotificationSetting(getSecondLevel, setArea);
            	}
            	else if(getLevel >= 50 && getLevel <= 62)
            	{
            		seek.setProgress(50);
            		String getSecondLevel = String.valueOf(seek.getProgress());
            		setMilestoSend(getSecondLevel);
                	updateNotificationSetting(getSecondLevel, setArea);
            	}
            	else if(getLevel >= 62 && getLevel <= 75)
            	{
            		seek.setProgress(75);
            		String getThirdLevel = String.valueOf(seek.getProgress());
            		setMilestoSend(getThirdLevel);
            		updateNotificationSetting(getThirdLevel, setArea);
            	}
            	else if(getLevel >= 75 && getLevel <= 87)
            	{
            		seek.setProgress(75);
            		String getThirdLevel = String.valueOf(seek.getProgress());
            		setMilestoSend(getThirdLevel);
            		updateNotificationSetting(getThirdLevel, setArea);
            	}
            	else if(getLevel >= 87 && getLevel <= 100)
            	{
            		seek.setProgress(100);
            		String getFourthLevel = String.valueOf(seek.getProgress());
            		setMilestoSend(getFourthLevel);
            		updateNotificationSetting(getFourthLevel, setArea);
            	}
              }
              catch(NullPointerException e)
              {
                e.printStackTrace();
              }
              catch (NumberFormatException e)
              {
                 e.printStackTrace();
           	  }
           	  catch(RuntimeException e)
           	  {
                e.printStackTrace();
           	  }
           	  catch(Exception e)
           	  {
               e.printStackTrace();
           	  }
            }

			// Only the release is acted on; dragging itself sends nothing.
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}   
        });
	}
	
	
	
	/**
	 * Tab taps switch the active area and load that area's last saved mile label, then
	 * setMilestoClick redraws the screen and immediately posts the new area. The home button
	 * returns to AlertHomeActivity.
	 */
	@Override
	public void onClick(View v) 
	{ 
		switch (v.getId())
		{
		case R.id.alert_notifi_setting_city_tab:
			try
	        {
				setArea = "city";
				// If this area has no saved mile, the empty default makes Integer.valueOf in
				// setMilestoClick throw. That method catches it, so no update is sent and the seek
				// keeps its old position.
				getMilesShared = sharedpreferences.getString("city_mile", "");
	            setMilestoClick();
	          }
	           
	          catch(NullPointerException e)
	          {
	            e.printStackTrace();
	          }
	          catch (NumberFormatException e)
	          {
	             e.printStackTrace();
	       	  }
	       	  catch(RuntimeException e)
	       	  {
	            e.printStackTrace();
	       	  }
	       	  catch(Exception e)
	       	  {
	           e.printStackTrace();
	       	  }
			break;
		case R.id.alert_notifi_setting_suburban_tab:
			try
	        {
				setArea = "suburban";
				getMilesShared = sharedpreferences.getString("suburban_mile", "");
	            setMilestoClick();
	          }
	           
	          catch(NullPointerException e)
	          {
	            e.printStackTrace();
	          }
	          catch (NumberFormatException e)
	          {
	             e.printStackTrace();
	       	  }
	       	  catch(RuntimeException e)
	       	  {
	            e.printStackTrace();
	       	  }
	       	  catch(Exception e)
	       	  {
	           e.printStackTrace();
	       	  }
			break;
		case R.id.alert_notifi_setting_rural_tab:
			try
	        {
				setArea = "rural";
				getMilesShared = sharedpreferences.getString("rural_mile", "");
	            setMilestoClick();
	          }
	           
	          catch(NullPointerException e)
	          {
	            e.printStackTrace();
	          }
	          catch (NumberFormatException e)
	          {
	             e.printStackTrace();
	       	  }
	       	  catch(RuntimeException e)
	       	  {
	            e.printStackTrace();
	       	  }
	       	  catch(Exception e)
	       	  {
	           e.printStackTrace();
	       	  }
			break;
		case R.id.alert_notifi_home_button:
			// finish follows startActivity so this screen leaves the back stack; the transition
			// override applies only when UserInfo enables navigation animation.
			Intent mov = new Intent(AlertNotifiSetting.this, AlertHomeActivity.class);
			startActivity(mov);
			AlertNotifiSetting.this.finish();
			if (UserInfo.NavigateAnimationState) {
				overridePendingTransition(UserInfo.IN_ANIMATION_FROM_BOTTOM, UserInfo.OUT_ANIMATION_FROM_BOTTOM);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Maps a snapped progress string to the text of the matching stop label, so setMiles holds
	 * what the user sees; for example, "50" in rural gives "4". Any other string leaves setMiles
	 * unchanged. levelZero's text is never set in this class, so it keeps whatever the view starts
	 * with.
	 */
	public void setMilestoSend(String parseLevelValue)
	{
		try
	    {
			if(parseLevelValue.equals("0"))
			{
				setMiles = levelZero.getText().toString().trim();
				
			}
			else if(parseLevelValue.equals("25"))
			{
				setMiles = levelFirst.getText().toString().trim();
				
			}
			else if(parseLevelValue.equals("50"))
			{
				setMiles = levelSecond.getText().toString().trim();
				
			}
			else if(parseLevelValue.equals("75"))
			{
				setMiles = levelThird.getText().toString().trim();
				
			}
			else if(parseLevelValue.equals("100"))
			{
				setMiles = levelFourth.getText().toString().trim();
				
			}
			Log.i("Requestin Miles", setMiles);
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
     	}
     	catch(RuntimeException e)
     	{
			e.printStackTrace();
     	}
     	catch(Exception e)
     	{
			e.printStackTrace();
     	}
	}
	
	/**
	 * Converts the progress value to the area's mile string and posts userID, mile and area to
	 * user/updateUserSettings through Asynctask_Executer; for city, progress "75" is posted as
	 * "0.75". The logs show the setMiles and setArea fields, which every caller here updates
	 * before calling.
	 */
	public void updateNotificationSetting(String getMile, String getArea)
	{
		// An unrecognised progress value yields an empty mile string, which is still put into the
		// request.
		String getProxmityParse = getProxmitiValue(getArea, getMile);
		try
		{
			HashMap<String, String> mdata = new HashMap<String, String>();
			mdata.put("userID", UserInfo.User_ID);
			mdata.put("crowd_source_proximity_mile", getProxmityParse);
			mdata.put("crowd_source_proximity_area", getArea);
			
			Log.i("Parsing userID", UserInfo.User_ID);
			Log.i("Parsing crowd_source_proximity_mile", setMiles);
			Log.i("Parsing crowd_source_proximity_area", setArea);
	        // Creating the task already locks the controls and starts the spinner, so the screen
	        // stays busy from here until onPostExecute.
	        Asynctask_Executer thread = new Asynctask_Executer(mdata, AsynctaskEnum.UpdateUserSettings);
	        Utilities.startMyTask(thread, ServerAPI.URL + "user/updateUserSettings");
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
     	}
     	catch(RuntimeException e)
     	{
			e.printStackTrace();
     	}
     	catch(Exception e)
     	{
			e.printStackTrace();
     	}
	}
	/**
	 * Restores the screen from the saved area without contacting the server. It highlights one
	 * tab, writes the area's four nonzero stop labels, moves the seek to the stop for the saved
	 * mile label and refreshes setMiles. City labels run from 0.25 to 1, suburban from 1 to 4, and
	 * rural from 2 to 8.
	 */
	public void setMilesFromSharedPref()
	{
		try
		{
			if (getAreaShared.equals("city"))
	  		{
		        cityTab.setBackgroundResource(R.drawable.alert_notifi_active_btn);
		        suburbanTab.setBackgroundColor(Color.TRANSPARENT);
		        ruralTab.setBackgroundColor(Color.TRANSPARENT);
		        levelFirst.setText("0.25");
	            levelSecond.setText("0.50");
	            levelThird.setText("0.75");
	            levelFourth.setText("1");
	            setArea = "city";
	            String convertValue = getSeekValue(setArea, getMilesShared);
	            // An unmatched or empty saved mile gives "" here, so Integer.valueOf throws
	            // NumberFormatException and the catch leaves the seek and setMiles as they were.
	            seek.setProgress(Integer.valueOf(convertValue));
	            setMilestoSend(String.valueOf(seek.getProgress()));
	  		}
	  		else if (getAreaShared.equals("suburban"))
	  		{
	  			cityTab.setBackgroundColor(Color.TRANSPARENT);
	  			suburbanTab.setBackgroundResource(R.drawable.alert_notifi_active_btn);
	  			ruralTab.setBackgroundColor(Color.TRANSPARENT);
	  			levelFirst.setText("1");
	            levelSecond.setText("2");
	            levelThird.setText("3");
	            levelFourth.setText("4");
	            setArea = "suburban";
	            String convertValue = getSeekValue(setArea, getMilesShared);
	            seek.setProgress(Integer.valueOf(convertValue));
	            setMilestoSend(String.valueOf(seek.getProgress()));
	  		}
	  		else if (getAreaShared.equals("rural"))
	  		{
	  			cityTab.setBackgroundColor(Color.TRANSPARENT);
	  			suburbanTab.setBackgroundColor(Color.TRANSPARENT);
	  			ruralTab.setBackgroundResource(R.drawable.alert_notifi_active_btn);
	  			levelFirst.setText("2");
	            levelSecond.setText("4");
	            levelThird.setText("6");
	            levelFourth.setText("8");
	            setArea = "rural";
	            String convertValue = getSeekValue(setArea, getMilesShared);
	            seek.setProgress(Integer.valueOf(convertValue));
	            setMilestoSend(String.valueOf(seek.getProgress()));
	  		}
		}
		catch(NullPointerException e)
	    {
	      e.printStackTrace();
	    }
	    catch (NumberFormatException e)
	    {
	       e.printStackTrace();
	 	}
	 	catch(RuntimeException e)
	 	{
	      e.printStackTrace();
	 	}
	 	catch(Exception e)
	 	{
	      e.printStackTrace();
	 	}
	}
	
	/**
	 * Does the same redraw as setMilesFromSharedPref but is keyed on setArea, which onClick has
	 * just set. It ends by posting the restored stop, so switching tabs also changes the area on
	 * the server.
	 */
	public void setMilestoClick()
	{
		try
		{
			if (setArea.equals("city"))
	  		{
		        cityTab.setBackgroundResource(R.drawable.alert_notifi_active_btn);
		        suburbanTab.setBackgroundColor(Color.TRANSPARENT);
		        ruralTab.setBackgroundColor(Color.TRANSPARENT);
		        levelFirst.setText("0.25");
	            levelSecond.setText("0.50");
	            levelThird.setText("0.75");
	            levelFourth.setText("1");
	            String convertValue = getSeekValue(setArea, getMilesShared);
	            seek.setProgress(Integer.valueOf(convertValue));
	            setMilestoSend(String.valueOf(seek.getProgress()));
	            // The progress set just above is the value posted, so the server receives the
	            // area's last saved radius; for example, rural with a saved "6" posts progress
	            // "75", which is sent as "6".
	            updateNotificationSetting(String.valueOf(seek.getProgress()), setArea);
	  		}
	  		else if (setArea.equals("suburban"))
	  		{
	  			cityTab.setBackgroundColor(Color.TRANSPARENT);
	  			suburbanTab.setBackgroundResource(R.drawable.alert_notifi_active_btn);
	  			ruralTab.setBackgroundColor(Color.TRANSPARENT);
	  			levelFirst.setText("1");
	            levelSecond.setText("2");
	            levelThird.setText("3");
	            levelFourth.setText("4");
	            setArea = "suburban";
	            String convertValue = getSeekValue(setArea, getMilesShared);
	            seek.setProgress(Integer.valueOf(convertValue));
	            setMilestoSend(String.valueOf(seek.getProgress()));
	            updateNotificationSetting(String.valueOf(seek.getProgress()), setArea);
	  			
	  		}
	  		else if (setArea.equals("rural"))
	  		{
	  			cityTab.setBackgroundColor(Color.TRANSPARENT);
	  			suburbanTab.setBackgroundColor(Color.TRANSPARENT);
	  			ruralTab.setBackgroundResource(R.drawable.alert_notifi_active_btn);
	  			levelFirst.setText("2");
	            levelSecond.setText("4");
	            levelThird.setText("6");
	            levelFourth.setText("8");
	            setArea = "rural";
	            String convertValue = getSeekValue(setArea, getMilesShared);
	            seek.setProgress(Integer.valueOf(convertValue));
	            setMilestoSend(String.valueOf(seek.getProgress()));
	            updateNotificationSetting(String.valueOf(seek.getProgress()), setArea);
	  		}
		}
		catch(NullPointerException e)
	    {
	      e.printStackTrace();
	    }
	    catch (NumberFormatException e)
	    {
	       e.printStackTrace();
	 	}
	 	catch(RuntimeException e)
	 	{
	      e.printStackTrace();
	 	}
	 	catch(Exception e)
	 	{
	      e.printStackTrace();
	 	}
	}
	
	/**
	 * Turns a progress stop into the area's mile string, the inverse of getSeekValue. City maps
	 * 25, 50, 75 and 100 to "0.25", "0.50", "0.75" and "1"; suburban maps them to 1 to 4, and
	 * rural doubles those (75 gives "6"). Unknown areas or values return an empty string, and a
	 * null argument is caught and also returns it.
	 */
	public String getProxmitiValue(String getArea, String getMile)
	{
		String returnOriginalValue = "";
		try
		{
			if (getArea.equals("city"))
			{
				if(getMile.equals("0"))
				{
					returnOriginalValue = "0";
				}
				else if (getMile.equals("25"))
				{
					returnOriginalValue = "0.25";
				}
				else if (getMile.equals("50"))
				{
					returnOriginalValue = "0.50";
				}
				else if (getMile.equals("75"))
				{
					returnOriginalValue = "0.75";
				}
				else if (getMile.equals("100"))
				{
					returnOriginalValue = "1";
				}
			}
			else if (getArea.equals("suburban"))
			{
				if(getMile.equals("0"))
				{
					returnOriginalValue = "0";
				}
				else if (getMile.equals("25"))
				{
					returnOriginalValue = "1";
				}
				else if (getMile.equals("50"))
				{
					returnOriginalValue = "2";
				}
				else if (getMile.equals("75"))
				{
					returnOriginalValue = "3";
				}
				else if (getMile.equals("100"))
				{
					returnOriginalValue = "4";
				}
			}
			else if (getArea.equals("rural"))
			{
				if(getMile.equals("0"))
				{
					returnOriginalValue = "0";
				}
				else if (getMile.equals("25"))
				{
					returnOriginalValue = "2";
				}
				else if (getMile.equals("50"))
				{
					returnOriginalValue = "4";
				}
				else if (getMile.equals("75"))
				{
					returnOriginalValue = "6";
				}
				else if (getMile.equals("100"))
				{
					returnOriginalValue = "8";
				}
			}
		}
		catch(NullPointerException e)
	    {
	      e.printStackTrace();
	    }
	    catch (NumberFormatException e)
	    {
	       e.printStackTrace();
	 	}
	 	catch(RuntimeException e)
	 	{
	      e.printStackTrace();
	 	}
	 	catch(Exception e)
	 	{
	      e.printStackTrace();
	 	}
		return returnOriginalValue;
	}
	
	/**
	 * Maps a stored mile label back to a seek progress string for the area. Matching is on exact
	 * text, so city needs "0.50", not "0.5". Anything unmatched returns "", which callers pass to
	 * Integer.valueOf.
	 */
	public String getSeekValue(String getArea, String getValue)
	{
		String returnOriginalValue = "";
		try
		{
			if (getArea.equals("city"))
			{
				if(getValue.equals("0"))
				{
					returnOriginalValue = "0";
				}
				else if (getValue.equals("0.25"))
				{
					returnOriginalValue = "25";
				}
				else if (getValue.equals("0.50"))
				{
					returnOriginalValue = "50";
				}
				else if (getValue.equals("0.75"))
				{
					returnOriginalValue = "75";
				}
				else if (getValue.equals("1"))
				{
					returnOriginalValue = "100";
				}
			}
			else if (getArea.equals("suburban"))
			{
				if(getValue.equals("0"))
				{
					returnOriginalValue = "0";
				}
				else if (getValue.equals("1"))
				{
					returnOriginalValue = "25";
				}
				else if (getValue.equals("2"))
				{
					returnOriginalValue = "50";
				}
				else if (getValue.equals("3"))
				{
					returnOriginalValue = "75";
				}
				else if (getValue.equals("4"))
				{
					returnOriginalValue = "100";
				}
			}
			else if (getArea.equals("rural"))
			{
				if(getValue.equals("0"))
				{
					returnOriginalValue = "0";
				}
				else if (getValue.equals("2"))
				{
					returnOriginalValue = "25";
				}
				else if (getValue.equals("4"))
				{
					returnOriginalValue = "50";
				}
				else if (getValue.equals("6"))
				{
					returnOriginalValue = "75";
				}
				else if (getValue.equals("8"))
				{
					returnOriginalValue = "100";
				}
			}
		}
		catch(NullPointerException e)
	    {
	      e.printStackTrace();
	    }
	    catch (NumberFormatException e)
	    {
	       e.printStackTrace();
	 	}
	 	catch(RuntimeException e)
	 	{
	      e.printStackTrace();
	 	}
	 	catch(Exception e)
	 	{
	      e.printStackTrace();
	 	}
		return returnOriginalValue;
	}
	
	// POSTING PARAMETERS TO THE SERVER
	class Asynctask_Executer extends AsyncTask<String, Void, String> {
		/**
		 * Form fields posted as the request body, built by updateNotificationSetting.
		 */
		private HashMap<String, String> mData;// post data
		private AsynctaskEnum asynctaskEnum;
		
		/**
		 * constructor
		 */

		public Asynctask_Executer(HashMap<String, String> myData, AsynctaskEnum asynctaskEnum) {
			// Runs on the caller's thread, here the UI thread from a click or a seek release, so
			// it can hide the still image, start the spinner and disable the tabs, home button and
			// seek before the request starts. The level labels stay enabled.
			mData = myData;
			this.asynctaskEnum = asynctaskEnum;
			progressStopped.setVisibility(View.GONE);
			viewFlipper.setVisibility(View.VISIBLE);
			viewFlipper.startFlipping();
			viewFlipper.setDisplayedChild(0);
			home.setEnabled(false);
			cityTab.setEnabled(false);
			suburbanTab.setEnabled(false);
			ruralTab.setEnabled(false);
			seek.setEnabled(false);
		}

		@Override
		protected void onPreExecute() {
			Log.e("updating", "updating to server");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// If the post throws, res stays null, and onPostExecute reports null as an update
			// error.
			String res = null;

			try {
				// The first argument given when the task is started is the endpoint URL.
				res = HttpUtilites.executehttpPost(params[0], mData);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
		}

		@Override
		protected void onPostExecute(String result) {

			// Runs on the UI thread after the request. Preferences are written only when
			// Response.settings equals "Updated successfully"; any other reply or a parse failure
			// leaves them untouched. In every case the spinner then stops and the controls are
			// re-enabled.
			switch (asynctaskEnum) {
			case UpdateUserSettings:
				try {
					if (result == null)
					{
						Log.e("result", "result is null");
						Toast.makeText(getBaseContext(),
								"Error while updating in server",
								Toast.LENGTH_SHORT).show();
					}
					else
					{
						// A reply that is not JSON throws JSONException, as does a missing
						// Response object or settings key; these are caught below.
						JSONObject jsonObj = new JSONObject(result);
						if (jsonObj != null)
						{
							if(jsonObj.getJSONObject("Response").getString("settings").equals("Updated successfully"))
							{
								sharedpreferences = getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedpreferences.edit();
								try
						        {
									// The values saved are the current setArea and setMiles
									// fields, which the locked controls keep unchanged while the
									// request is running.
									editor.putString("crowd_source_proximity_area", setArea);
						          } 
						          catch (Exception e)
						          {
						        	  editor.putString("crowd_source_proximity_area", "");
						          }
								try
						        {
						        	editor.putString("crowd_source_proximity_mile", setMiles);
						        } 
						          catch (Exception e)
						          {
						        	  editor.putString("crowd_source_proximity_mile", "");
						          }
								// The per-area key is what onCreate and the tab handlers read
								// back, so each area remembers its own radius.
								if (setArea.equals("city"))
						  		{
						          try
						          {
						              editor.putString("city_mile", setMiles);
						          } 
						          catch (Exception e) 
						          {
						              editor.putString("city_mile", "");
						          }
						  		}
						  		else if (setArea.equals("suburban"))
						  		{
						  			try
						          {
						              editor.putString("suburban_mile", setMiles);
						          } 
						          catch (Exception e) 
						          {
						              editor.putString("suburban_mile", "");
						          }
						  		}
						  		else if (setArea.equals("rural"))
						  		{
						  			try
						          {
						              editor.putString("rural_mile", setMiles);
						          } 
						          catch (Exception e) 
						          {
						              editor.putString("rural_mile", "");
						          }
						  		}
								// commit writes synchronously on the UI thread.
								editor.commit();
							}
					    }
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				catch(NullPointerException e)
				{
					e.printStackTrace();
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
		     	}
		     	catch(RuntimeException e)
		     	{
					e.printStackTrace();
		     	}
		     	catch(Exception e)
		     	{
					e.printStackTrace();
		     	}
				// Control continues into default after this, so super.onPostExecute also runs for
				// this case.
				progressStopped.setVisibility(View.VISIBLE);
				viewFlipper.setVisibility(View.GONE);
				viewFlipper.stopFlipping();
				home.setEnabled(true);
				cityTab.setEnabled(true);
				suburbanTab.setEnabled(true);
				ruralTab.setEnabled(true);
				seek.setEnabled(true);
			default:
				super.onPostExecute(result);
				break;
			}
		}
	}
	
	/**
	 * Back opens AlertHomeActivity and finishes this screen with the backward animation. Every key
	 * event, including back, is then still passed to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
    	{
    		Intent mov = new Intent(AlertNotifiSetting.this, AlertHomeActivity.class);
			startActivity(mov);
			AlertNotifiSetting.this.finish();
			if (UserInfo.NavigateAnimationState) {
				overridePendingTransition(UserInfo.IN_ANIMATION_BACKWARD, UserInfo.OUT_ANIMATION_BACKWARD);
			}
    	}
	    return super.onKeyDown(keyCode, event);
	}
}
