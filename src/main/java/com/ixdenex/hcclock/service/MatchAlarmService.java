/*
 * Posts one status-bar notification for each start request and then stops itself. The message
 * extra becomes both the ticker and the body text, and tapping the notification opens the activity
 * class named in Config. No data carries over from one request to the next.
 */
package com.ixdenex.hcclock.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ixdenex.hcclock.Config;
import com.ixdenex.hcclock.R;

public class MatchAlarmService extends Service {

	
	 int counter=0; 

	 private NotificationManager mManager;
	 
	 @Override
	    public void onCreate() {
	        super.onCreate();
	       
	        
	    }

	 @Override
	    public void onStart(Intent i, int startid) {
		 
		 super.onStart(i, startid);
		 
		 
		  
		 // Any failure here skips posting, but the service still stops below.
		 try{
			 
			 
			 String messaggio =  i.getStringExtra(Config.PARAM_SWAP_MESSAGE);
		
			
			 mManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE );
			 Intent prox_activity = new Intent(getApplicationContext(), Config.OPENCLASS_CLICK_ON_NOTIFY);
		

			 
			 // This sets the ticker text and post time; the body text comes from
			 // setLatestEventInfo.
			 Notification notification = new Notification(R.drawable.hcclock, 
	                     messaggio,
	                     System.currentTimeMillis());

				// The notification plays the default sound, and FLAG_NO_CLEAR keeps it from being
				// removed by clear-all.
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.flags |= Notification.FLAG_NO_CLEAR;

			 if (prox_activity != null) {
				// CLEAR_TOP with SINGLE_TOP reuses a running instance of the target activity at
				// the top of its task instead of stacking a new one.
				prox_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				 // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so
				 // the new intent is the one delivered.
				 PendingIntent pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(), 0, prox_activity, PendingIntent.FLAG_CANCEL_CURRENT);   

				 notification.setLatestEventInfo(getApplicationContext(), "HC CLOCK", messaggio,pendingNotificationIntent);
				
			 }   
			 

			 
			 // The fixed id 0 makes each notification replace the previous one, so only the latest
			 // message shows.
			 mManager.notify(0,notification);
		 }catch (Exception e) {}
		 // The notification stays after the service stops; a later start creates it again.
		 stopSelf(startid);
	   
	       

	        
	       
	    }   	  

	


	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		
	}

}
