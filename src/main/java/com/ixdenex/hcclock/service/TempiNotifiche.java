/*
 * Computes, once at construction, the wall-clock times at which match notifications should fire
 * and exposes them as index-paired entries of time and type. The finish entry is always at index
 * 0, followed by whichever enabled 30, 20, 10 and 5 minute warnings lie after the construction
 * moment, in that order. Callers loop from 0 to count() and read getTimeMillis and getType at the
 * same index.
 */
package com.ixdenex.hcclock.service;

import java.util.ArrayList;
import java.util.Calendar;

public class TempiNotifiche {

	public long timeEnd;

	/**
	 * These fields stay -1; the constructor writes only timeEnd.
	 */
	public long timeNot30 = -1;
	public long timeNot20 = -1;
	public long timeNot10 = -1;
	public long timeNot5 = -1;
	
	
	/**
	 * These are parallel lists: entry i of times is the epoch millisecond for entry i of types.
	 */
	private ArrayList<Long> times = new ArrayList<Long>();
    private ArrayList<Integer> types = new ArrayList<Integer>();
	
	public TempiNotifiche(int duration, boolean ismatch30, boolean ismatch20, boolean ismatch10, boolean ismatch5) {

		Calendar calendar = Calendar.getInstance();
		long now = calendar.getTimeInMillis();
		timeEnd = now +getMillisFromMin(duration);

		// Example: a duration of 25 puts meno30 five minutes before now, so that warning is
		// dropped, while meno20 lands five minutes ahead.
		long meno30 = now +getMillisFromMin(duration-30);
		long meno20 = now +getMillisFromMin(duration-20);
		long meno10 = now +getMillisFromMin(duration-10);
		long meno05 = now +getMillisFromMin(duration-5);
		
				
		// The finish entry is added before the duration check, so a zero or negative duration
		// still yields it, at or before now.
		times.add(timeEnd);
		types.add(tipoNotifiche.FINISH);
		
		
		// only warnings that still lie in the future are scheduled
		if(duration>0){
			if(ismatch30){
				if(meno30>now){
					times.add(meno30);
					types.add(tipoNotifiche.M30);
				}
			}
			if(ismatch20){
				if(meno20>now){
					times.add(meno20);
					types.add(tipoNotifiche.M20);
				}	
			}
			if(ismatch10){
				if(meno10>now){
					times.add(meno10);
					types.add(tipoNotifiche.M10);
				}
			}
			if(ismatch5){
				if(meno05>now){
					times.add(meno05);
					types.add(tipoNotifiche.M05);
				}
			}
			
		}
		
		
		
	}

	
    private long getMillisFromMin(int min){
    	 return min*60000;
    }
	
	public int count(){
       return times.size();
	}
	public int getType(int index){
		

		return types.get(index);
	}
	
	public long getTimeMillis(int index){
		return times.get(index);
	}
	
	
	
	/**
	 * These are the codes sent as the type extra; STARTED and CUSTOM are never produced by this
	 * class.
	 */
	public static class tipoNotifiche{
		public static final int STARTED=0;
		public static final int M30=1;
		public static final int M20=2;
		public static final int M10=3;
		public static final int M05=4;
	    public static final int FINISH=99;
	    public static final int CUSTOM=98;	
	}
	
}
