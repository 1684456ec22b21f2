/*
 * Runs a match. On a start request it posts a start message, then schedules one RTC_WAKEUP alarm
 * per reminder time from TempiNotifiche, each delivered to CallReceiver, and holds a full wake
 * lock. Stopping cancels those alarms by request code, releases the lock and returns to the start
 * screen. A stop comes from the stop button or the back key after a confirm dialog, or comes at
 * once when no positive duration arrives. Status lines are appended to txtStatus.
 */
package com.ixdenex.hcclock;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixdenex.hcclock.service.CallReceiver;
import com.ixdenex.hcclock.service.MatchAlarmService;
import com.ixdenex.hcclock.service.TempiNotifiche;

import java.util.ArrayList;

public class Activity_Match_ToRun extends ActionBarActivity {
	private AdView adView;
	// Static, since the match outlives a screen recreated mid-match (e.g. on rotation), and the new
	// instance must cancel these alarms and release this lock on stop.
	private static AlarmManager[] alarmManager;
	private static ArrayList<PendingIntent> intentArray;
	private static PowerManager.WakeLock wake;
	
	/**
	 * Fallback texts for the exit dialog; onCreate replaces all four with string resources before
	 * any dialog can appear.
	 */
	private String exit = "exit";
	private String exitAns = "exitAns";
	private String Yes ="Yes";
	private String No = "No";
	
	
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
	
	/**
	 * FULL_WAKE_LOCK keeps the screen lit and ACQUIRE_CAUSES_WAKEUP turns it on when the lock is
	 * taken; the lock is kept in the static field for releaseControlEnergyManagement.
	 */
	private void takeControlEnergyManagement(){

		PowerManager mgr = (PowerManager) getSystemService(POWER_SERVICE);
		wake = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
		wake.acquire();
			
	}
	
	private void releaseControlEnergyManagement(){
		
		wake.release();
	}
	
	 /**
	  * Sends the start message with type STARTED to MatchAlarmService and also appends it to the
	  * on-screen status log.
	  */
	 private void notifica_avvio_match(){
		
		    String messaggio = getResources().getString(R.string.match_start);
		  	Intent service1 = new Intent(getApplicationContext(), MatchAlarmService.class);
			service1.putExtra(Config.PARAM_SWAP_MESSAGE, messaggio);
		
			service1.putExtra(Config.PARAM_SWAP_TYPE, TempiNotifiche.tipoNotifiche.STARTED);

			
			startService(service1);
			
			addNewMessage(messaggio);
			
			
		
    }
	
	private void startMatch(TempiNotifiche tempinotifiche){
		  //Richiedo un messaggio
		 notifica_avvio_match();
		 
	 	// Both are rebuilt for every match, sized by the number of reminder times.
	 	alarmManager  = new AlarmManager[tempinotifiche.count()]; 
	 	intentArray = new ArrayList<PendingIntent>();
     	for(int f=0; f<tempinotifiche.count(); f++){
	     	 Intent ricevitore = new Intent(getApplicationContext(), CallReceiver.class);
			 ricevitore.putExtra(Config.PARAM_SWAP_TYPE   , tempinotifiche.getType(f));
		     // The request code f keeps one PendingIntent per alarm. With a shared code the same
		     // PendingIntent would be reused, and each set() would replace the previous alarm.
		     // FLAG_UPDATE_CURRENT gives this alarm's type to one an earlier match left behind.
		     PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), f, ricevitore, PendingIntent.FLAG_UPDATE_CURRENT);
		     alarmManager[f] = (AlarmManager) getSystemService(ALARM_SERVICE);
		     // RTC_WAKEUP fires at the absolute wall-clock time from getTimeMillis and wakes the
		     // device if it sleeps.
		     alarmManager[f].set(AlarmManager.RTC_WAKEUP,tempinotifiche.getTimeMillis(f), pi);
		     
		     //AL CANCELLA "PendingIntent" BTW
		     intentArray.add(pi);
		     
			  Log.i("Activity_Match_ToRun", "Richiesta inviata");
     	}
     	// Taken only after all alarms are set; an exception earlier reaches the catch in onCreate,
     	// which calls stopMatch.
     	takeControlEnergyManagement();
	}
	
	/**
	 * Runs whether or not a match was started: cancels each alarm slot, releases the wake lock,
	 * then opens the start screen and closes this one.
	 */
	private void stopMatch(){
		
			if(alarmManager!= null )
		     	for(int f=0; f<alarmManager.length;f++)
		     	try{
					 Intent ricevitore = new Intent(getApplicationContext(), CallReceiver.class);
					 ricevitore.putExtra(Config.PARAM_SWAP_MESSAGE, "");
					 ricevitore.putExtra(Config.PARAM_SWAP_TYPE   , 0);
				
				     // Matches the scheduled PendingIntent through the same receiver and request
				     // code f; extras are ignored when intents are matched, so the empty message
				     // and type 0 do not matter.
				     PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), f, ricevitore, 0);
				     
				     alarmManager[f] = (AlarmManager) getSystemService(ALARM_SERVICE);
				     alarmManager[f].cancel(pi);
				     
				     intentArray.remove(pi);
				     Log.i("Activity_Match_ToRun", "Richiesta cancellata");
		     	}catch(Exception e){
		     		Log.i("Activity_Match_ToRun", "Errore: " + e.getMessage());
		     	}
		 
		 	// Guarded because wake is still null, or already released, when stopMatch runs before
		 	// startMatch, e.g. when no duration arrived.
		 	try{
		 		 releaseControlEnergyManagement();
		 		Log.i("Activity_Match_ToRun", "Controllo Energetico Disattivato");
		 	} catch(Exception e){
		 		Log.i("Activity_Match_ToRun", "Errore: " + e.getMessage());
		 	}
	     		
			//Prossimo screen
		 	Intent nextScreen = new Intent(getApplicationContext(), Activity_Main.class);
		 	    startActivity(nextScreen);
			 //Chiudo la schermata
			finish();
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 exit   = getResources().getString(R.string.exit);
		 exitAns   = getResources().getString(R.string.exitAns);
		 Yes   = getResources().getString(R.string.yes);
		 No   = getResources().getString(R.string.no);
		 setContentView(R.layout.activity_match_torun);
		 
		 pubblicita();
		 // Publishes this instance in shared static state so code outside this screen can reach
		 // it.
		 Config.GUI_REPORT = this;
		 try{
			 Intent intent = getIntent();
			 int duration 		=intent.getIntExtra(Config.PARAM_DURATION,0);
			 int started 		=intent.getIntExtra(Config.PARAM_APPENA_PARTITO,0);
			 
			 // A missing, zero or negative duration means there is nothing to run, so the screen
			 // stops at once. A positive duration with a start flag other than 1 sets no alarms
			 // and only shows the screen.
			 if(duration > 0){
				 if(started==1){
				 TempiNotifiche tempinotifiche = new TempiNotifiche(
			         duration
					,intent.getBooleanExtra(Config.PARAM_MIN30TOEND,false)
					,intent.getBooleanExtra(Config.PARAM_MIN20TOEND,false)
					,intent.getBooleanExtra(Config.PARAM_MIN10TOEND,false)
					,intent.getBooleanExtra(Config.PARAM_MIN05TOEND,false)
					);
					 //Spazzine
					 intent.putExtra(Config.PARAM_APPENA_PARTITO, 0);     
					     
					 // The flag on this intent was set back to 0 first, so a later read of the
					 // same intent does not start a second match.
					 startMatch(tempinotifiche);															
				 }
			 }
			 else{
				 stopMatch();
			 }
			 
		 }catch(Exception e){
		    // Any failure while reading extras or scheduling also goes through stopMatch and
		    // returns to the start screen.
		    stopMatch();
		 }
		 
		 
		//pulsanti
		 ImageButton stop = (ImageButton) findViewById(R.id.stop);
		  stop.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick( View v) {
							onBackPressed();
						}
					});
		 
	
	
		 
	}
	
	/**
	 * Back no longer closes the screen directly: only Yes runs stopMatch, and No just dismisses
	 * the dialog.
	 */
	@Override
	public void onBackPressed() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder
		 .setTitle(exit)
		 .setMessage(exitAns)
		 .setIcon(android.R.drawable.ic_dialog_alert)
		 .setPositiveButton(Yes, new DialogInterface.OnClickListener() {
	            public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
	                Activity_Match_ToRun.this.stopMatch();
	            }
	        }).setNegativeButton(No , null).show();
		
	}
	
	/**
	 * Each message is added on a new line after the existing status text.
	 */
	public void addNewMessage(String  messaggio){
		TextView txtStatus = (TextView) findViewById(R.id.txtStatus);
		 txtStatus.append("\n" + messaggio);
		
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
