/*
 * Turns a broadcast carrying a notification type into a user message, forwards it to
 * MatchAlarmService and appends it to the report screen when one is registered in Config. The
 * receiver keeps no state of its own, and everything it shares goes through Config's static
 * fields.
 */
package com.ixdenex.hcclock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixdenex.hcclock.Config;
import com.ixdenex.hcclock.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CallReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// The default is -1 when the extra is absent, which falls through to the default branch
		// and leaves the message empty.
		int tipo = intent.getIntExtra(Config.PARAM_SWAP_TYPE, -1);
		String messaggio ="";
		
		switch (tipo) {

		case TempiNotifiche.tipoNotifiche.M30:
			messaggio = context.getResources().getString(R.string.match_30);
			break;
		case TempiNotifiche.tipoNotifiche.M20:
			messaggio = context.getResources().getString(R.string.match_20);
			break;
		case TempiNotifiche.tipoNotifiche.M10:
			messaggio = context.getResources().getString(R.string.match_10);
			break;
		case TempiNotifiche.tipoNotifiche.M05:
			messaggio =  context.getResources().getString(R.string.match_05);
			break;
		case TempiNotifiche.tipoNotifiche.FINISH:
			messaggio =  context.getResources().getString(R.string.match_end);
			try{
				// Stores the finalreport text, a space, then the current time in
				// Config.DATE_FORMAT_NOW; any failure keeps the previous value.
				Config.TIME_OF_LAST_MATCH = context.getResources().getString(R.string.finalreport)+" "+getNowString();
			}catch (Exception e) {}
			break;
		default:
			
			break;
		}
		

		Log.i("CallReceiver", "Richiesta ricevuta");
		Intent i = new Intent(context,MatchAlarmService.class);
		i.putExtra(Config.PARAM_SWAP_MESSAGE, messaggio);
		i.putExtra(Config.PARAM_SWAP_TYPE,tipo);
		// The service is started even for an unknown type, so it then posts a notification with an
		// empty message.
		context.startService(i);
		
		//Report
		try{
			if(Config.GUI_REPORT!=null){
				Config.GUI_REPORT.addNewMessage(messaggio);
			}
			
		}catch (Exception e) {}
		
	} 

	private String getNowString(){
		Calendar cal = Calendar.getInstance();

		SimpleDateFormat sdf = new SimpleDateFormat(Config.DATE_FORMAT_NOW);

		return sdf.format(cal.getTime());
	}
	
	
}
