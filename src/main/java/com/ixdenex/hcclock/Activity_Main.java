/*
 * Sets up a match from the start screen. It reads a base length in minutes, a plus-or-minus spread
 * and four reminder checkboxes, draws a random length within the spread, and passes everything to
 * the match screen as intent extras. When the user returns after a match, onResume shows the
 * report from Config.TIME_OF_LAST_MATCH once and then clears it. Unparsable input or an invalid
 * length shows an error dialog instead of starting a match.
 */
package com.ixdenex.hcclock;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Random;

public class Activity_Main extends ActionBarActivity {
	private AdView adView;
	private CheckBox min30toend ;
	private CheckBox min20toend ;
	private CheckBox min10toend ;
	private CheckBox min5toend  ;
	private EditText editMinutes;
	private EditText editDelta  ;
	private ImageButton start;
	
	/**
	 * Builds a banner ad with the unit id from Config and inserts it at index 0 of the root
	 * layout, so it sits before every view the layout already holds.
	 */
	private void pubblicita(){
		
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.rootViewGroup);
		 // Create an ad.
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		
	    adView.setAdUnitId(Config.MY_AD_UNIT_ID);
	    
	    rootLayout.addView(adView, 0);
	    // Create an ad request.
	    AdRequest adRequest = new AdRequest.Builder()
	        .build();

	    // Start loading the ad in the background.
	    adView.loadAd(adRequest);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		pubblicita();
		
		//controls
		 min30toend =(CheckBox) findViewById(R.id.min30toend);
		 min20toend =(CheckBox) findViewById(R.id.min20toend);
		 min10toend =(CheckBox) findViewById(R.id.min10toend);
		 min5toend  =(CheckBox) findViewById(R.id.min5toend);
		 editMinutes=(EditText) findViewById(R.id.editMinutes);
		 editDelta=(EditText) findViewById(R.id.editDelta);
		//controls		
		
		
			
		
		min30toend.setChecked(Config.DEFAULT_SET_ALLCHECK);  
		min20toend.setChecked(Config.DEFAULT_SET_ALLCHECK);  
		min10toend.setChecked(Config.DEFAULT_SET_ALLCHECK);  
		min5toend .setChecked(Config.DEFAULT_SET_ALLCHECK);  
		// The fields start from the Config defaults, e.g. 45 minutes with a spread of 5.
		editMinutes.setText(""+Config.DEFAULT_DURATION_M);
		editDelta.setText(""+Config.DEFAULT_DELTA_M);
		
		start = (ImageButton) findViewById(R.id.start);
		 start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick( View v) {
					
					start_Match_ToRun();
					
					
				}
			});
		 }
	
	
	@Override
	protected void onResume() {
		try{
	  	  NotificationManager notifManager = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
          notifManager.cancelAll();
          
		    // A null value leaves the report as it is, an empty one hides it, and any other text
		    // is shown as the report.
		    if(Config.TIME_OF_LAST_MATCH != null){
		    	
		       if(Config.TIME_OF_LAST_MATCH.length()>0)
		    	  reportFinaleON(Config.TIME_OF_LAST_MATCH);
		       else
		    	   reportFinaleOFF();
		    	   
		    }
          // Reset so the same report is not shown again on the next resume; any exception in this
          // block is swallowed so super.onResume still runs.
          Config.TIME_OF_LAST_MATCH = "";
          
        	}catch(Exception e){}
		
		super.onResume();
	}


	/**
	 * Either opens the match screen and closes this one, or, when parsing or getDuration throws,
	 * stays here and shows the error dialog.
	 */
	private void start_Match_ToRun(){
		
		try {
			Intent nextScreen = new Intent(getApplicationContext(), Activity_Match_ToRun.class);
			
			// Empty or non-numeric text makes parseInt throw NumberFormatException, which lands in
			// the catch below.
			int duration_usr = Integer.parseInt(editMinutes.getText().toString()); 
			int delta_usr    = Integer.parseInt(editDelta.getText().toString());
			
			int duration = getDuration(duration_usr,delta_usr);
							
			// Value 1 asks the match screen to schedule alarms; with any other value it schedules
			// nothing.
			nextScreen.putExtra(Config.PARAM_APPENA_PARTITO, 1);
			nextScreen.putExtra(Config.PARAM_DURATION     , duration);
			nextScreen.putExtra(Config.PARAM_MIN30TOEND   , min30toend.isChecked());
			nextScreen.putExtra(Config.PARAM_MIN20TOEND   , min20toend.isChecked());
			nextScreen.putExtra(Config.PARAM_MIN10TOEND   , min10toend.isChecked());
			nextScreen.putExtra(Config.PARAM_MIN05TOEND   , min5toend.isChecked());
			
			
			
	        // finish takes this screen off the back stack; the match screen opens a fresh one when
	        // it stops.
	        startActivity(nextScreen);
			//Chiudo la schermata
			finish();
		
			}
		catch (Exception e) {
			messaggio(getResources().getString(R.string.error), getResources().getString(R.string.errormess) + ".");
		}
	}


	/**
	 * Shifts the base length by a whole number drawn uniformly from -delta to +delta. With delta
	 * 5, START is -5 and range is 11, and nextDouble below 1 gives fraction 0 to 10, so the shift
	 * is -5 to 5 and 45 becomes 40 to 50. Range is computed in long so 2*delta+1 cannot overflow
	 * int.
	 */
	private int getDuration(int duration_usr, int delta_usr) {
		//Random duration =  duration_usr + [ -delta , +delta]
		int START = delta_usr * -1; 
		int END = delta_usr;
		
		Random random = new Random();
		long range = (long)END - (long)START + 1;
		
		long fraction = (long)(range * random.nextDouble());
		int randomNumber =  (int)(START + fraction); 
		
		 
		int duration = duration_usr + randomNumber;
		// A length below one minute, e.g. base 2 with shift -4, is rejected; the caller turns it
		// into the error dialog.
		if (duration<1)
			throw new IllegalArgumentException("IllegalArgumentException");
		
		return duration;
	}
	
	private void reportFinaleON(String time_of_last_match){
		TextView txtReport = (TextView) findViewById(R.id.reportFinale);
		txtReport.setVisibility(View.VISIBLE);
		txtReport.setText(time_of_last_match);
	}
	private void reportFinaleOFF(){
		TextView txtReport = (TextView) findViewById(R.id.reportFinale);
		txtReport.setVisibility(View.GONE);
		txtReport.setText("");
	}
	
	//gestione errore
	private void messaggio(String titolo, String messaggio){
 		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder
		 .setTitle(titolo)
		 .setMessage(messaggio)
		 .setIcon(android.R.drawable.ic_dialog_alert)
		 .setPositiveButton("Ok", null).show();
	}
		
	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.spot_fragment, container,
					false);
			return rootView;
		}
	}

}
