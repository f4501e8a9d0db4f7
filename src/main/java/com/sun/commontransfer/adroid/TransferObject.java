/*
 * Models one business package made of a mark byte, a type byte, a JSON head, a JSON body and raw
 * content bytes. getStreamPackage serialises it as mark, type, three big-endian int lengths for
 * head, body and content, then the UTF-8 head JSON, the body JSON and the content.
 * setStreamPackage parses the same layout back. Head accessors read fields such as sn, category,
 * action and uid, and the msgtype and enctype integers drive the offline, response and encryption
 * checks. The serialised bytes are cached in streamBytes: setData clears this cache, but direct
 * writes to the public fields do not.
 */
package com.sun.commontransfer.adroid;

import android.util.Log;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

public class TransferObject {
	final static public String KEY_HEAD_SN 					= "sn";
	final static public String KEY_HEAD_CATEGORY 			= "category";
	final static public String KEY_HEAD_ACTION 				= "action";
	final static public String KEY_HEAD_USERDATA 			= "userdata";
	final static public String KEY_HEAD_UID 				= "uid";
	/********** 消息类型及加密 **********/
	final static public String KEY_HEAD_MSG_TYPE			= "msgtype";
	final static public String KEY_HEAD_ENCRYPTION_TYPE 	= "enctype";
	final static public String KEY_HEAD_ENCRYPTION_INFO 	= "ecninfo";
	final static public String KEY_ACTION_RESPONSE_SUBFIX 	= ".response";
	final static public int VALUE_HEAD_ENCRYPTION_TYPE_NONE = 0x0;
	/**
	 * Only the value 1 turns encryption on in isNeedEncryp. Any other enctype, including a missing
	 * one read as 0, leaves packages in clear.
	 */
	final static public int VALUE_HEAD_ENCRYPTION_TYPE_DEFAULT = 0x1;
	/********** 联机或者脱机标记 **********/
	/* 联机投递 */
	final static public int VALUE_HEAD_MSG_TYPE_ONLINE = 0x0;
	/* 脱机投递 */
	final static public int VALUE_HEAD_MSG_TYPE_OFFLINE = 0x1;
	/* 联机发送投递，需要发送应答 */
	final static public int VALUE_HEAD_MSG_TYPE_ONLINE_SEND_RESPONSE 			= 0x1<<1;
	/* 脱机发送投递，需要发送应答 */
	final static public int VALUE_HEAD_MSG_TYPE_OFFLINE_SEND_RESPONSE 			= 0x1<<2;
	/* 脱机接收投递，需要接收应答 */
	final static public int VALUE_HEAD_MSG_TYPE_OFFLINE_RECEIVE_RESPONSE 		= 0x1<<3;
	
	final static public String KEY_CATEGORY_BASE = "base";
	final static public String KEY_BASE_ACTION_CONNECT = "connect";
	final static public String KEY_BASE_ACTION_MESSAGE = "message";
	final static public String KEY_BASE_ACTION_ECHO = "echo";
	
	/**
	 * 14 is the fixed header size: 1 mark byte, 1 type byte and three 4-byte lengths.
	 */
	public static final int PACKAGE_ANALYSE_NECESSORY_LENGTH = 14;
	public static final byte MARK_BUSINESS = (byte)0xee;
	public static final byte TYPE_BUSINESS = (byte)0x11;
	
	/**
	 * package mark for client or tcp server,default 0xee
	 */
	public byte mark = MARK_BUSINESS;
	/**
	 * package type, default business
	 */
	public byte type = TYPE_BUSINESS;
	/**
	 * business message head, like below: 
	 * {sn:1234567890, uid:10000, userdata:"session info"}
	 */
	public JsonObject head = null;
	/**
	 * business message body
	 */
	public JsonObject body = null;
	/**
	 * business message content
	 */
	public byte [] content = null;
	// 包数据
	private byte[] streamBytes = null;
	
	
	/**
	 * constructor
	 */
	public TransferObject() {
		super();
	}
	
	/**
	 * generate connect(register) package
	 * @return connect(register) package
	 */
	public static TransferObject gnerateConnectPackage(String uid){
		TransferObject connectRequest = new TransferObject();
		// The current time in milliseconds becomes the sn, and getResponseHead copies it into
		// replies.
		String sn = String.format("%d", System.currentTimeMillis());
		// A null uid becomes an empty string because the JSON builder's add rejects null values.
		String realUid = uid==null?"":uid;
		connectRequest.head = Json.createObjectBuilder()
				.add(KEY_HEAD_SN, sn)
				.add(KEY_HEAD_UID, realUid)
				.add(KEY_HEAD_USERDATA,"")
				.add(KEY_HEAD_CATEGORY, TransferObject.KEY_CATEGORY_BASE)
				.add(KEY_HEAD_ACTION, TransferObject.KEY_BASE_ACTION_CONNECT)
				.build();
		return connectRequest;
	}
	
	/**
	 * exception handle
	 * @param ex
	 */
	private void logException(Exception ex){
		// Logs a warning with the thread name, class name and exception message under the shared
		// tag; no stack trace is written.
		Thread thread = Thread.currentThread();
		StringBuilder builder = new StringBuilder(thread.getName());
		builder.append(" calss=");
		builder.append(this.getClass().getName());
		builder.append("exception = ");
		builder.append(ex.getMessage());
		Log.w(LogConfig.getTag(), builder.toString());
	}
	
	/**
	 * 构造函数
	 * @param stream
	 */
	public TransferObject(byte[] stream) {
		super();
		setStreamPackage(stream);
	}
	
	/**
	 * 得到当前包的二进制流,用于发送网络消息
	 * @return
	 */
	public byte[] getStreamPackage(){
		ByteBuf buffer = null;
		byte [] headBytes = null;
		byte [] bodyBytes = null;
		
		try {
			// Built only once. Later calls return the cached array even if head, body or content
			// changed afterwards, until setData clears the cache.
			if ( streamBytes == null ){
				buffer = Unpooled.buffer();
				buffer.writeByte(mark);
				buffer.writeByte(type);
				
				if ( head != null ){
					headBytes = head.toString().getBytes("UTF-8");
				}
				
				if ( body != null ){
					bodyBytes = body.toString().getBytes("UTF-8");
				}
				
				// All three lengths are written before any data, and a missing part writes length
				// 0. For example, a 20-byte head, no body and 5 content bytes give 14 + 20 + 5 =
				// 39 bytes.
				if ( headBytes != null ){
					buffer.writeInt(headBytes.length);
				}else{
					buffer.writeInt(0);
				}
				
				if ( bodyBytes != null ){
					buffer.writeInt(bodyBytes.length);
				}else{
					buffer.writeInt(0);
				}
				
				if ( content != null ){
					buffer.writeInt(content.length);
				}else{
					buffer.writeInt(0);
				}
				
				if ( headBytes != null ){
					buffer.writeBytes(headBytes);
				}
				
				if ( bodyBytes != null ){
					buffer.writeBytes(bodyBytes);
				}
				
				if ( content != null){
					buffer.writeBytes(content);
				}
				
				int length = buffer.writerIndex();
				// Reading from index 0 up to the writer index copies exactly the written bytes,
				// even when the buffer's capacity is larger.
				buffer.resetReaderIndex();
				streamBytes = new byte[length];
				buffer.readBytes(streamBytes);
			}
		} catch (Exception e) {
			logException(e);
		}
		return streamBytes;
	}
	
	/**
	 * 设置消息体数据
	 * @param headStream
	 * @param bodyStream
	 * @param content
	 */
	public void setData(byte[] headStream, byte[] bodyStream, byte[] content){
		// Clearing the cache makes the next getStreamPackage rebuild from the new parts.
		streamBytes = null;

		try {
			if ( headStream != null ){
				String str = new String(headStream,"UTF-8");
				StringReader reader = new StringReader(str);
				JsonReader jsonReader = Json.createReader(reader);
				head = jsonReader.readObject();
			}else{
				head = null;
			}
			
			if ( bodyStream != null ){
				String str = new String(bodyStream,"UTF-8");
				StringReader reader = new StringReader(str);
				JsonReader jsonReader = Json.createReader(reader);
				body = jsonReader.readObject();
			}else{
				body = null;
			}
			
			if ( content != null ){
				// Cloned, so later changes to the caller's array do not reach this object.
				this.content = content.clone();
			}else{
				this.content = null;
			}
			
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			logException(e1);
		}
	}
	
	/**
	 * Concatenates the head JSON, body JSON and content with no lengths or mark bytes, so the
	 * result cannot be split back into its parts. A package with nothing set yields an empty
	 * array.
	 */
	public byte [] getData(){
		byte [] result = null;
		
		try {
			byte [] headBytes = null;
			byte [] bodyBytes = null;
			int headLen = 0;
			int bodyLen = 0;
			int contentLen = 0;
			if ( head != null ){
				headBytes = head.toString().getBytes("UTF-8");
				headLen = headBytes.length;
			}
			
			if ( body != null ){
				bodyBytes = body.toString().getBytes("UTF-8");
				bodyLen = bodyBytes.length;
			}
			
			if ( content != null ){
				contentLen = content.length;
			}
			
			result = new byte[headLen+bodyLen+contentLen];
			if ( headLen > 0 ){
				System.arraycopy(headBytes, 0, result, 0, headLen);
			}
			
			if ( bodyLen > 0 ){
				System.arraycopy(bodyBytes, 0, result, headLen, bodyLen);
			}
			
			if ( contentLen > 0 ){
				System.arraycopy(content, 0, result, headLen + bodyLen, contentLen);
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			logException(e);
		}
		
		return result;
	}
	
	/**
	 * 根据接收的网络数据构建Transfer对象
	 * @param stream 网络数据
	 */
	public void setStreamPackage(byte[] stream){
		ByteBuf buffer = null;
		byte [] headBytes = null;
		byte [] bodyBytes = null;
		int headLen = 0;
		int bodyLen = 0;
		int contentLen = 0;
		byte markByte;
		byte typeByte;
		// The incoming array is cloned into the cache, so getStreamPackage later returns these
		// exact bytes without re-serialising.
		streamBytes = stream.clone();
		buffer = Unpooled.buffer(streamBytes.length);
		buffer.writeBytes(streamBytes);
		buffer.resetReaderIndex();
		markByte = buffer.readByte();
		typeByte = buffer.readByte();
		// Lengths are read big-endian in the order head, body, content, matching getStreamPackage.
		// A stream shorter than 14 bytes makes these reads throw.
		headLen = buffer.readInt();
		bodyLen = buffer.readInt();
		contentLen = buffer.readInt();
		mark = markByte;
		type = typeByte;
		try {
			
			// A zero length leaves the field as it was rather than setting it to null.
			if ( headLen > 0 ){
				headBytes = new byte[headLen];
				buffer.readBytes(headBytes);
				String str = new String(headBytes,"UTF-8");
				StringReader reader = new StringReader(str);
				JsonReader jsonReader = Json.createReader(reader);
				head = jsonReader.readObject();
				jsonReader.close();
				reader.close();
			}
			
			if ( bodyLen > 0 ){
				bodyBytes = new byte[bodyLen];
				buffer.readBytes(bodyBytes);
				String str = new String(bodyBytes,"UTF-8");
				StringReader reader = new StringReader(str);
				JsonReader jsonReader = Json.createReader(reader);
				body = jsonReader.readObject();
				jsonReader.close();
				reader.close();
			}
			
			if ( contentLen > 0 ){
				content = new byte[contentLen];
				buffer.readBytes(content);
			}
			
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			logException(e1);
		}
	}
	
	/**
	 * 获取head的sn字段
	 * @return
	 */
	public String getHeadSn(){
		// A missing or non-string sn yields null without logging, unlike the category, action and
		// uid getters, which log the exception.
		String value = null;
		if ( head != null ){
			try{
				value = head.getString(KEY_HEAD_SN);
			}catch(Exception e){}
		}
		return value;
	}

	/**
	 * 获取head的category字段
	 * @return
	 */
	public String getHeadCategory(){
		String value = null;
		if ( head != null ){
			try{
				value = head.getString(KEY_HEAD_CATEGORY);
			}catch(Exception e){
				logException(e);
			}
		}
		return value;
	}

	/**
	 * 获取head的action字段
	 * @return
	 */
	public String getHeadAction(){
		String value = null;
		if ( head != null ){
			try{
				value = head.getString(KEY_HEAD_ACTION);
			}catch(Exception e){
				logException(e);
			}
		}
		return value;
	}
	
	/**
	 * 获取head userdata
	 * @return
	 */
	public String getHeadUserData(){
		String value = null;
		if ( head != null ){
			try{
				value = head.getString(KEY_HEAD_USERDATA);
			}catch(Exception e){}
		}
		return value;
	}
	
	/**
	 * 获取Head uid
	 * @return
	 */
	public String getHeadUID(){
		String value = null;
		if ( head != null ){
			try{
				value = head.getString(KEY_HEAD_UID);
			}catch(Exception e){
				logException(e);
			}
		}
		return value;
	}
	
	public int getHeadMsgType(){
		// A missing msgtype defaults to 0, the online value, so none of the flag tests below
		// match.
		int value = VALUE_HEAD_MSG_TYPE_ONLINE;
		if ( head != null ){
			try{
				value = head.getInt(KEY_HEAD_MSG_TYPE);
			}catch(Exception e){
				
			}
		}
		return value;
	}
	
	public int getHeadEncryptionType(){
		int value = VALUE_HEAD_ENCRYPTION_TYPE_NONE;
		if ( head != null ){
			try{
				value = head.getInt(KEY_HEAD_ENCRYPTION_TYPE);
			}catch(Exception e){
				
			}
		}
		return value;
	}
	
	/**
	 * Returns true only when enctype is exactly 1 and the package is neither base/message nor
	 * base/message.response, so those message packages always travel in clear.
	 */
	public Boolean isNeedEncryp(){
		Boolean need = false;
		int encryptionType = VALUE_HEAD_ENCRYPTION_TYPE_NONE;
		if ( head != null ){
			encryptionType = getHeadEncryptionType();
			// 1:默认加密
			if ( encryptionType == VALUE_HEAD_ENCRYPTION_TYPE_DEFAULT ){
				// 消息及其返回数据不加密
				if ( !(isMessageAction() || isMessageResponseAction())){
					need = true;
				}
			}
		}
		return need;
	}
	
	/**
	 * Returns null when there is no body or the key is absent or not a string; the latter case is
	 * also logged.
	 */
	public String getBodyValue(String key){
		String value = null;
		if ( body != null ){
			try{
				value = body.getString(key);
			}catch(Exception e){
				logException(e);
			}
		}
		return value;
	}
	
	/**
	 * 本条消息是否脱机消息
	 * @return
	 */
	public Boolean isOffline(){
		Boolean offline = false;
		int msgType;
		if ( head != null ){
			msgType = getHeadMsgType();
			// msgtype is a bit set: bit 0 marks offline and bits 1 to 3 ask for responses. For
			// example, 5 (binary 101) is offline and needs an offline send response.
			if((msgType & VALUE_HEAD_MSG_TYPE_OFFLINE) > 0 ){
				offline = true;
			}
		}
		return offline;
	}
	
	
	public Boolean isNeedOnlineSendResponse(){
		Boolean need = false;
		int msgType;
		if ( head != null ){
			msgType = getHeadMsgType();
			if((msgType & VALUE_HEAD_MSG_TYPE_ONLINE_SEND_RESPONSE) > 0 ){
				need = true;
			}
		}
		return need;
	}
	
	public Boolean isNeedOfflineSendResponse(){
		Boolean need = false;
		int msgType;
		if ( head != null ){
			msgType = getHeadMsgType();
			if((msgType & VALUE_HEAD_MSG_TYPE_OFFLINE_SEND_RESPONSE) > 0 ){
				need = true;
			}
		}
		return need;
	}
	
	public Boolean isNeedOfflineReceiveResponse(){
		Boolean need = false;
		int msgType;
		if ( head != null ){
			msgType = getHeadMsgType();
			if((msgType & VALUE_HEAD_MSG_TYPE_OFFLINE_RECEIVE_RESPONSE) > 0 ){
				need = true;
			}
		}
		return need;
	}
	
	/**
	 * 根据本身的head action得到对应返回数据的action
	 * @return
	 */
	public String getResponseAction(){
		// String.valueOf turns a missing action into "null", so the result is then
		// "null.response".
		StringBuilder builder = new StringBuilder(String.valueOf(getHeadAction()));
		builder.append(KEY_ACTION_RESPONSE_SUBFIX);
		return builder.toString();
	}
	
	/**
	 * 转到参数的返回值action
	 * @param baseAction
	 * @return
	 */
	public String getResponseAction(String baseAction){
		StringBuilder builder = new StringBuilder(String.valueOf(baseAction));
		builder.append(KEY_ACTION_RESPONSE_SUBFIX);
		return builder.toString();
	}
	
	/**
	 * 构建本Transfer对象的返回值的头部(动作以及请求对象必须设置)
	 * @return
	 */
	public JsonObject getResponseHead(){
		// Copies sn, uid, userdata and category from this request, appends ".response" to its
		// action, and keeps enctype so the reply is encrypted the same way. Each getter here must
		// return non-null or the builder throws, so those head fields must be present.
		return Json.createObjectBuilder()
				.add(KEY_HEAD_SN, getHeadSn())
				.add(KEY_HEAD_UID, getHeadUID())
				.add(KEY_HEAD_USERDATA, getHeadUserData())
				.add(KEY_HEAD_CATEGORY, getHeadCategory())
				.add(KEY_HEAD_ACTION, getResponseAction())
				.add(KEY_HEAD_ENCRYPTION_TYPE, getHeadEncryptionType())
				.build();
	}
	
	/**
	 * 构建本Transfer对象的返回值的头部(使用指定的uid)
	 * @param uid
	 * @return
	 */
	public JsonObject getResponseHead(String uid){
		// Unlike the no-argument version, this head has no enctype, so a package built with it is
		// read as unencrypted.
		return Json.createObjectBuilder()
				.add(KEY_HEAD_SN, getHeadSn())
				.add(KEY_HEAD_UID, uid)
				.add(KEY_HEAD_USERDATA, getHeadUserData())
				.add(KEY_HEAD_CATEGORY, getHeadCategory())
				.add(KEY_HEAD_ACTION, getResponseAction())
				.build();
	}
	
	/**
	 * 是否为连接请求
	 * @return
	 */
	public Boolean isConnectAction(){
		boolean isRegisterAction = false;
		// Category and action are compared ignoring case, and equalsIgnoreCase simply returns
		// false when a getter returns null.
		if (		KEY_CATEGORY_BASE.equalsIgnoreCase(getHeadCategory())
				&& 	KEY_BASE_ACTION_CONNECT.equalsIgnoreCase(getHeadAction())){
			isRegisterAction = true;
		}
		return isRegisterAction;
	}
	
	/**
	 * 是否为消息Action动作
	 * @return
	 */
	public Boolean isMessageAction(){
		boolean isMessageAction = false;
		if (		KEY_CATEGORY_BASE.equalsIgnoreCase(getHeadCategory())
				&& 	KEY_BASE_ACTION_MESSAGE.equalsIgnoreCase(getHeadAction())){
			isMessageAction = true;
		}
		return isMessageAction;
	}
	
	/**
	 * 消息是否是返回动作
	 * @return
	 */
	public Boolean isMessageResponseAction(){
		boolean isMessageResponseAction = false;
		if (		KEY_CATEGORY_BASE.equalsIgnoreCase(getHeadCategory())
				&& 	getResponseAction(KEY_BASE_ACTION_MESSAGE).equalsIgnoreCase(getHeadAction())){
			isMessageResponseAction = true;
		}		
		return isMessageResponseAction;
	}
	
	/**
	 * 获取Common返回数据的结果
	 * @return
	 */
	public Boolean getCommonResponseResult(){
		return TransferCommonResultObject.getCommonResponseResult(this);
	}

	/**
	 * 获取Common返回的错误消息
	 * @return
	 */
	public String getCommonResponseErrorMessage(){
		return TransferCommonResultObject.getCommonResponseErrorMessage(this);
	}
	
	/**
	 * detail string, debug only
	 */
	@Override
	public String toString(){
		// Prints only the content length, not the content bytes.
		StringBuilder builder = new StringBuilder();
		builder.append("\n***** Business Message Details *****\n");
		builder.append("mark=" + mark + "\n");
		builder.append("type=" + type + "\n");
		if ( head != null ){
			builder.append("head=" + head + "\n");
		}
		
		if ( body != null ){
			builder.append("body=" + body + "\n");
		}
		
		if ( content != null ) {
			builder.append("contentLength=" + content.length + "\n");
		}
		
		builder.append("\n*****************************\n");
		return builder.toString();
	}
	


}
