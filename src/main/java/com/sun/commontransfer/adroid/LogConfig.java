/*
 * Holds logging settings as static values: a log tag, a default tag for thread start and stop
 * messages, and a debug flag that stays false because nothing in this class assigns it.
 */
package com.sun.commontransfer.adroid;

/**
 * log configuration
 *
 */
public final class LogConfig {

	private static Boolean DebugEnabled = false;
	private static String LogTag = "tag_commontransfer";
	
	private static String DefaultTag = "tag_commontransfer" ;
	
	public LogConfig() {
		super();
	}

	public static final String getTag(){
		return LogTag;
	}
	
	/**
	 * 得到默认的TAG，在线程停止或者开始的时候使用此方法来记录日志
	 * @return
	 */
	public static final String getDefaultTag(){
		return DefaultTag;
	}
	
	public static final Boolean isDebugEnabled(){
		return DebugEnabled;
	}
}
