/*
 * Keeps one process-wide client whose network work is handed to a ConnectionThread built with this
 * object, while this class holds the address, callback, uid and state flags. Calls must go
 * initWith, then start(context): initWith calls stop, which clears the context and the started
 * flag. The uid is kept in the private preferences file "CommonTransferConf" under "localUidKey"
 * and reloaded by start. Outgoing objects pass through the encryptor and are written to the
 * thread's channel, blocking the caller until the write ends.
 */
package com.sun.commontransfer.adroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import io.netty.channel.ChannelFuture;

public class TransferClientNetworkImpl implements TransferClientNetwork{
	private String uid="";
	private String ip = null;
	private String port = null; 
	
	private ResponseHandler responseHandler = null;
	// 管理连接的状态
	private boolean connected = false;
	private boolean started = false;
	
	private Context context = null;
	private boolean initialized = false;
	
	// 管理连接服务
	private ConnectionThread connection = null; 
	
	/**
	 * Built eagerly; the private constructor leaves getInstance as the only way to reach it.
	 */
	private static TransferClientNetwork instance = new TransferClientNetworkImpl();
	private TransferEncryption encryptor = PackageEncryptor.getInstance();
	
	private TransferClientNetworkImpl(){
		
	}
	
	public static TransferClientNetwork getInstance(){
		return instance;
	}
	
	@Override
	public void initWith(String ip, String port, ResponseHandler responseHandler) {
		this.ip = ip;
		this.port = port;
		this.responseHandler = responseHandler;
		
		// Closes any channel of an existing thread first. A thread is created only when none
		// exists, so later calls keep the first ConnectionThread and just replace address, port
		// and handler.
		stop();
		if(connection==null){
			connection = new ConnectionThread(this);
			connection.start();
		}
		
		initialized = true;
	}

	@Override
	public void start(Context context) {
		this.context = context;
		SharedPreferences prefs = loadSharedPreferences();
		String loadedUid;
		// A stored uid replaces the current one only when present and non-empty; otherwise the
		// earlier value, initially empty, stays.
		if(prefs != null && (loadedUid = prefs.getString("localUidKey",null)) != null && loadedUid.length() >0){
			uid = loadedUid;
		}
		started = true;
		Log.i(LogConfig.getDefaultTag(), "call into TransferClientNetworkImpl start...");
	}

	@Override
	public void stop() {
		Log.i(LogConfig.getDefaultTag(), "call into TransferClientNetworkImpl stop...");
		context = null;
		started = false;
		if(connection != null ){
			if(connection.getChannel() != null){
				Log.i(LogConfig.getDefaultTag(), "call into TransferClientNetworkImpl ,close channel...");
				ChannelFuture cf = connection.getChannel().close();
				// Blocks until the close completes; the connection field is kept and the connected
				// flag is not reset here.
				cf.awaitUninterruptibly();
				Log.i(LogConfig.getDefaultTag(), "call out TransferClientNetworkImpl stop...");
			}
		}
	}

	@Override
	public boolean isConnected() {
		
		return connected;
	}

	@Override
	public boolean sendTransferObject(TransferObject transferObject) {
		boolean result=false;
		// Returns false without writing unless started, marked connected and holding a channel;
		// otherwise it waits for the write and reports whether it succeeded.
		if( isStarted() && isConnected() && connection.getChannel() != null){
			TransferObject coded = encryptor.encrypt(transferObject);
			ChannelFuture cf = connection.getChannel().writeAndFlush(coded);
			cf.awaitUninterruptibly();
			if(cf.isSuccess()){
				result=true;
			}
		}
		
		return result;
	}

	@Override
	public String getUid() {
		return uid;
	}

	@Override
	public void setUid(String uid) {
		// A case-insensitive match leaves both the in-memory uid and the stored copy untouched.
		if(this.uid.equalsIgnoreCase(uid)){
			return;
		}
		this.uid = uid;
		
		try{
			SharedPreferences prefs = loadSharedPreferences();
			// Before start or after stop there is no context and prefs is null, so the uid changes
			// in memory only; a failure while saving is likewise swallowed.
			if(context == null)
				return;
			SharedPreferences.Editor sharedPrefEditor = prefs.edit();
			sharedPrefEditor.putString("localUidKey",this.uid);
			sharedPrefEditor.commit();
		}catch(Exception e){
			return;
		}
	}

	@Override
	public ResponseHandler getResponseHandler() {
		return responseHandler;
	}

	@Override
	public String getIP() {
		return ip;
	}

	@Override
	public String getPort() {
		return port;
	}

	@Override
	public void setIsConnected(boolean connected) {
		this.connected = connected;
	}

	@Override
	public boolean isStarted() {
		return started;
	}
	
	/**
	 * Returns null when no context is set, that is before start or after stop.
	 */
	private SharedPreferences loadSharedPreferences(){
		SharedPreferences prefs = null;
       if(context != null){
    	   prefs = context.getSharedPreferences("CommonTransferConf", Context.MODE_PRIVATE);
       }
       
       return  prefs;
	}
	
	@Override
	public boolean isInitialized() {
		return initialized;
	}
}
