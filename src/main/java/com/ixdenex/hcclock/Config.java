/*
 * Holds the intent extra keys shared by the two screens, MatchAlarmService and CallReceiver, plus
 * the start form defaults. It also holds two mutable static fields that carry state between
 * screens. GUI_REPORT points to the current match screen. TIME_OF_LAST_MATCH holds report text
 * that Activity_Main shows once and then clears.
 */
package com.ixdenex.hcclock;

public class Config {
	
	public static final String PARAM_SWAP_MESSAGE   ="com.ixdenex.hcclock.swap_message";    
	public static final String PARAM_SWAP_TYPE      ="com.ixdenex.hcclock.swap_type";    
	public static final String PARAM_DURATION       ="com.ixdenex.hcclock.myDuration";    
	public static final String PARAM_APPENA_PARTITO ="com.ixdenex.hcclock.isStarted";
	
	public static final String PARAM_MIN30TOEND ="com.ixdenex.hcclock.myMin30ToEnd";
	public static final String PARAM_MIN20TOEND ="com.ixdenex.hcclock.myMin20ToEnd";
	public static final String PARAM_MIN10TOEND ="com.ixdenex.hcclock.myMin10ToEnd";
	public static final String PARAM_MIN05TOEND ="com.ixdenex.hcclock.myMin05ToEnd";
	
	
	public static final String DATE_FORMAT_NOW = "HH:mm:ss";
	 
	public final static Class<?> OPENCLASS_CLICK_ON_NOTIFY = Activity_Match_ToRun.class ;
	public final static Class<?> OPENCLASS_CLICK_ON_TIMEOUT= Activity_Main.class ;
	public final static boolean    APP_STATOSPOT = true;
	public final static String  MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	                 
	public final static boolean DEFAULT_SET_ALLCHECK = true;
	public final static int     DEFAULT_DURATION_M = 45;
	public final static int     DEFAULT_DELTA_M = 5;
	                 
	                 
	public static   Activity_Match_ToRun  GUI_REPORT =  null;
	/**
	 * An empty string hides the report on the start screen; null leaves the report untouched.
	 */
	public static   String  TIME_OF_LAST_MATCH =  "";

}
