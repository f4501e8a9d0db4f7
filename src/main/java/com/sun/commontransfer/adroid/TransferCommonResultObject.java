/*
 * Builds and reads the common reply format, whose body is a JSON object with a boolean "result"
 * and, for failures, an "error" message. The package factories copy the head from
 * source.getResponseHead() and attach a fresh body. The body-only factories serve callers that set
 * the head themselves. The readers go straight to body, so the keys they ask for must be present.
 */
package com.sun.commontransfer.adroid;

import javax.json.Json;
import javax.json.JsonObject;

public class TransferCommonResultObject extends TransferObject {
	
	public static final String KEY_BODY_COMMON_RESULT = "result";
	public static final String KEY_BODY_COMMON_ERROR_MESSAGE = "error";
	// 根据原始请求，生成common 成功响应TransferObject
	public static TransferObject generateCommonSuccessResponsePackage(TransferObject source){

		TransferObject responseObject = new TransferObject();
		responseObject.head = source.getResponseHead();
		responseObject.body =  Json.createObjectBuilder()
				  .add(KEY_BODY_COMMON_RESULT, true)
				  .build();
		
		return responseObject;
	}
	
	// 根据原始请求，生成common 失败响应TransferObject
	public static TransferObject generateCommonFailResponsePackage(TransferObject source, String failMessage){

		TransferObject responseObject = new TransferObject();
		responseObject.head = source.getResponseHead();
		// failMessage must be non-null, because the javax.json builder's add throws
		// NullPointerException for a null value.
		responseObject.body =  Json.createObjectBuilder()
				  .add(KEY_BODY_COMMON_RESULT, false)
				  .add(KEY_BODY_COMMON_ERROR_MESSAGE, failMessage)
				  .build();
		
		return responseObject;
	}
	
	// 对于一个未经识别的请求,生成Common response TransferObject
	public static TransferObject generateCommonUnkonwActionResponsePackage(TransferObject source){

		TransferObject responseObject = new TransferObject();
		responseObject.head = source.getResponseHead();
		responseObject.body =  Json.createObjectBuilder()
				  .add(KEY_BODY_COMMON_RESULT, false)
				  .add(KEY_BODY_COMMON_ERROR_MESSAGE, "未识别的请求")
				  .build();
		
		return responseObject;
	}
	
	//根据会话结果，生成通用成功的响应体
	public static JsonObject getCommonSuccessResponseBody(){
		return Json.createObjectBuilder()
				  .add(KEY_BODY_COMMON_RESULT, true)
				  .build();
	}
	//根据会话结果，生成通用失败的响应体
	public static JsonObject getCommonFailResponseBody(String failMessage){
		return  Json.createObjectBuilder()
				  .add(KEY_BODY_COMMON_RESULT, false)
				  .add(KEY_BODY_COMMON_ERROR_MESSAGE, failMessage)
				  .build();
	}
	
	/**
	 * Throws if the body lacks "result", since JsonObject.getBoolean has no default value.
	 */
	public static Boolean getCommonResponseResult(TransferObject source){
		return source.body.getBoolean(KEY_BODY_COMMON_RESULT);
	}
	
	/**
	 * A success body has no "error" key, so calling this on it throws NullPointerException rather
	 * than returning null.
	 */
	public static String getCommonResponseErrorMessage(TransferObject source){
		return source.body.getString(KEY_BODY_COMMON_ERROR_MESSAGE);
	}
	
	/**
	 * Instance forms read this object's own body under the same rules as the static readers.
	 */
	@Override
	public Boolean getCommonResponseResult(){
		return this.body.getBoolean(KEY_BODY_COMMON_RESULT);
	}
	
	@Override
	public String getCommonResponseErrorMessage(){
		return this.body.getString(KEY_BODY_COMMON_ERROR_MESSAGE);
	}
}
