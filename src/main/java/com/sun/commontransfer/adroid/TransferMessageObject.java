/*
 * Packs several typed byte parts into one TransferObject and unpacks them again. Building
 * concatenates every part's bytes into content and lists each part's type, start offset and length
 * in the body's "contentcontext" array. Reading walks that array and slices content back out,
 * checking each range first. The body also carries receiver and sender uids:
 * generateTargetMessagePackage uses the receiver to readdress a request, and the response
 * factories reply to the sender.
 */
package com.sun.commontransfer.adroid;

import java.io.UnsupportedEncodingException;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;

public class TransferMessageObject extends TransferObject{
	
	public static final String MESSAGE_TYPE_TEXT = "text/plain";
	public static final String MESSAGE_TYPE_AUDIO = "audio/mpeg";
	public static final String MESSAGE_TYPE_IMAGE = "image/png";
	
	public static final String KEY_BODY_RECEIVER = "receiver";
	public static final String KEY_BODY_SENDER = "sender";
	public static final String KEY_BODY_CONTENT_CONTEXT = "contentcontext";
	
	/**
	 * Shares, not copies, the source's head, body and content references.
	 */
	public TransferMessageObject(TransferObject source){
		this.head = source.head;
		this.body = source.body;
		this.content = source.content;
	}
	public TransferMessageObject(){
		
	}
	//修改远程过来的TransferObject到TransferMessageObject对象
	public void setTransferObject(TransferObject transferObject){
		// Replaces all three parts by reference, so the source's content array is shared with this
		// object.
		head = transferObject.head;
		body = transferObject.body;
		content = transferObject.content;
	}
		
	//判断 TransferMessageContentItem 的内容类型
	public static boolean isTextContentItem(TransferMessageContentItem item){
		// Type comparison ignores case; an item whose type is null throws NullPointerException.
		return item.type.equalsIgnoreCase(TransferMessageObject.MESSAGE_TYPE_TEXT);
	}
	
	public static boolean isAudioContentItem(TransferMessageContentItem item){
		return item.type.equalsIgnoreCase(TransferMessageObject.MESSAGE_TYPE_AUDIO);
	}
	
	public static boolean isImageContentItem(TransferMessageContentItem item){
		return item.type.equalsIgnoreCase(TransferMessageObject.MESSAGE_TYPE_IMAGE);
	}
	//生成文本  TransferMessageContentItem
	public static TransferMessageContentItem generateTextContentItem(String text){
		TransferMessageContentItem contentItem = new TransferMessageContentItem();
		contentItem.type = MESSAGE_TYPE_TEXT;
		try {
			// UTF-8 is always supported by the Java platform, so the catch is not expected to run;
			// a null text throws before reaching it.
			contentItem.content = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return contentItem;
	}
	
	//生成音频  TransferMessageContentItem
	public static TransferMessageContentItem generateAudioContentItem(byte[] audioData){
		TransferMessageContentItem contentItem = new TransferMessageContentItem();
		contentItem.type = MESSAGE_TYPE_AUDIO;
		// Keeps the caller's array itself, so later changes to it show in the item.
		contentItem.content = audioData;
		
		return contentItem;
	}
	//生成图像 TransferMessageContentItem
	public static TransferMessageContentItem generateImageContentItem(byte[] imageData){
		TransferMessageContentItem contentItem = new TransferMessageContentItem();
		contentItem.type = MESSAGE_TYPE_IMAGE;
		contentItem.content = imageData;
		return contentItem;
	}
	// 根据多个 TransferMessageContentItem 生成通用 消息 TransferObject
	public static TransferObject generateMessagePackage(String receiverUid, String senderUid, TransferMessageContentItem[] contentItems, String userdata){
		TransferObject resultItem = new TransferObject();
		// The serial number is the current time in milliseconds as decimal text, so two packages
		// built in the same millisecond get the same one.
		String sn = String.format("%d", System.currentTimeMillis()); 
		resultItem.head = Json.createObjectBuilder()
			  .add("sn", sn)
			  .add("uid", ((senderUid == null)? "":senderUid))
			  .add("userdata", ((userdata == null)?"":userdata))
			  .add("category", "base")
			  .add("action", "message")
			  .add("msgtype", VALUE_HEAD_MSG_TYPE_OFFLINE)
			  .build();
		
		JsonArrayBuilder contextsBuilder = Json.createArrayBuilder();
		
		// Offsets run back to back. Parts of 5 and 3 bytes get start 0 length 5 and start 5 length
		// 3, and currentLength ends at 8, the size later given to content. Every part's content
		// must be non-null.
		ContentContextItem[] contents = new ContentContextItem[contentItems.length];
		int currentLength = 0;
		//遍历 TransferMessageContentItem SET 生成 JSON ARRAY，给BODY使用
		for(int t = 0; t < contentItems.length; t++){
			contents[t] = new ContentContextItem();
			contents[t].type = contentItems[t].type;
			contents[t].start = currentLength;
			contents[t].length = contentItems[t].content.length;
			currentLength = currentLength + contents[t].length;
			
			contextsBuilder.add(Json.createObjectBuilder()
				 .add("type", contents[t].type)
				 .add("start", contents[t].start)
				 .add("length", contents[t].length)
				 .add("extend", contents[t].extend)
				 .build());
		}

		// Unlike the sender, receiverUid gets no empty-string default, and the builder's add
		// rejects a null value with NullPointerException.
		resultItem.body =  Json.createObjectBuilder()
				  .add(KEY_BODY_RECEIVER, receiverUid)
				  .add(KEY_BODY_SENDER, ((senderUid == null)? "":senderUid))
				  .add(KEY_BODY_CONTENT_CONTEXT, contextsBuilder.build())
				  .build();
		
		//生成TransferObject 中content 数据（字节数据）
		resultItem.content = new byte[currentLength];
		// Reset so the copy loop places each part at the same offset already written into its
		// descriptor.
		currentLength = 0;
		for(int t = 0; t < contentItems.length; t++){
		    System.arraycopy(contentItems[t].content, 0, resultItem.content, currentLength, contentItems[t].content.length);
		    currentLength += contentItems[t].content.length;
		}
		return resultItem;
	}
	
	//通用消息，请求，接收消息解析函数
	public TransferMessageContentItem[] getMessageContentItems(){
		// Needs a body with a contentcontext array, and each entry must hold type, length, start
		// and extend or its getter throws. A missing array comes back as null here, and size()
		// then throws.
		JsonArray contentContext = getBodyContentContext();
		TransferMessageContentItem[] result = new TransferMessageContentItem[contentContext.size()];
		ContentContextItem item;
		JsonObject itemJsonObject;
		for(int t = 0; t < contentContext.size(); t++){
			itemJsonObject = contentContext.getJsonObject(t);
			//根据request 生成contentitems
			item = new ContentContextItem();
			item.type = itemJsonObject.getString("type");
			item.length = itemJsonObject.getInt("length");
			item.start = itemJsonObject.getInt("start");
			item.extend = itemJsonObject.getString("extend");
			
			// Testing start > available - length avoids computing start + length, which could
			// overflow int. With 8 bytes, start 5 length 3 passes (5 > 5 is false) while start 6
			// length 3 throws.
			int available = (this.content == null) ? 0 : this.content.length;
			if(item.start < 0 || item.length < 0 || item.start > available - item.length){
				throw new IndexOutOfBoundsException("content context item out of range: start=" + item.start + ", length=" + item.length + ", content length=" + available);
			}
			
			result[t] = new TransferMessageContentItem();
			result[t].type = item.type;
			// Each part gets its own copy, so the returned items do not share content's array.
			result[t].content = new byte[item.length];
			System.arraycopy(this.content, item.start, result[t].content, 0, item.length);
		}
		
		return result;
	}
	//get body receiver
	public String getBodyReceiver(){
		// A null body, a missing key or a non-string value all give null instead of an exception.
		if(this.body == null)
			return null;
		String result = null;
		try{
			result = this.body.getString(KEY_BODY_RECEIVER);
		}catch(Exception e){
			result = null;
		}
		return result;
	}
	// get body sender
	public String getBodySender(){
		if(this.body == null)
			return null;
		String result = null;
		try{
			result = this.body.getString(KEY_BODY_SENDER);
		}catch(Exception e){
			result = null;
		}
		
		return result;
	}
	//get body sender
	public static String getBodySender(TransferObject singleItem){
		if(singleItem.body == null)
			return null;
		String result = null;
		try{
			result = singleItem.body.getString(KEY_BODY_SENDER);
		}catch(Exception e){
			result = null;
		}
		
		return result;
	}
	//get body receiver
	public static String getBodyReceiver(TransferObject singleItem){
		if(singleItem.body == null)
			return null;
		String result = null;
		try{
			result = singleItem.body.getString(KEY_BODY_RECEIVER);
		}catch(Exception e){
			result = null;
		}
		
		return result;
	}
	//get body content context
	public JsonArray getBodyContentContext(){
		if(this.body == null)
			return null;
		JsonArray result = null;
		
		try{
			// A missing key or a value that is not an array is caught and reported as null.
			result = this.body.getJsonArray(KEY_BODY_CONTENT_CONTEXT);
		}catch(Exception e){
			result = null;
		}
		
		return result;
	}
	// 根据通用消息请求包，生成发给接收方的消息包
	public TransferObject generateTargetMessagePackage(){
		// Keeps sn, userdata, category, action and msgtype from this head but sets uid to the
		// body's receiver. Body and content are shared by reference, and a missing receiver makes
		// add throw.
		TransferObject resultItem = new TransferObject();
		
		resultItem.head = Json.createObjectBuilder()
			  .add("sn", getHeadSn())
			  .add("uid", this.getBodyReceiver())
			  .add("userdata", getHeadUserData())
			  .add("category", getHeadCategory())
			  .add("action", getHeadAction())
			  .add("msgtype", getHeadMsgType())
			  .build();
		
		resultItem.body = this.body;
		resultItem.content = this.content;
		return resultItem;
	}
	
	//在线消息返回
	public static TransferObject generateOnlineResponseMessagePackage(TransferObject singleItem, Boolean ret){
		TransferObject resultItem = new TransferObject();
		String errorMessage = "发送成功";
		if(!ret){
			errorMessage = "发送失败";
		}
		resultItem.head = Json.createObjectBuilder()
			  .add("sn", singleItem.getHeadSn())
			  .add("uid", getBodySender(singleItem))
			  .add("userdata", singleItem.getHeadUserData())
			  .add("category", singleItem.getHeadCategory())
			  .add("action", singleItem.getResponseAction())
			  .build();
		resultItem.body = Json.createObjectBuilder()
				  .add("result", ret)
				  .add("error", errorMessage)
				  .build();
		
		return resultItem;

	}
	
	//离线消息返回
	public static TransferObject generateOfflineResponseMessagePackage(TransferObject singleItem, Boolean ret){
		TransferObject resultItem = new TransferObject();
		resultItem.head = Json.createObjectBuilder()
			  .add("sn", singleItem.getHeadSn())
			  .add("uid", getBodySender(singleItem))
			  .add("userdata", singleItem.getHeadUserData())
			  .add("category", singleItem.getHeadCategory())
			  .add("action", singleItem.getResponseAction())
			  .build();
		// The error text is the same whether ret is true or false.
		resultItem.body = Json.createObjectBuilder()
				  .add("result", ret)
				  .add("error", "已发送离线消息。")
				  .build();
		
		return resultItem;

	}
	
	//离线消息对方接收返回
	public static TransferObject generateOfflineRecieveResponseMessagePackage(TransferObject singleItem, Boolean ret){
		TransferObject resultItem = new TransferObject();
		String errorMessage = "对方已成功接收离线消息";
		// Unlike the plain offline reply, the message here follows ret, and a null ret throws on
		// unboxing.
		if(!ret){
			errorMessage = "对方接收离线消息失败。";
		}
		
		resultItem.head = Json.createObjectBuilder()
			  .add("sn", singleItem.getHeadSn())
			  .add("uid", getBodySender(singleItem))
			  .add("userdata", singleItem.getHeadUserData())
			  .add("category", singleItem.getHeadCategory())
			  .add("action", singleItem.getResponseAction())
			  .build();
		resultItem.body = Json.createObjectBuilder()
				  .add("result", ret)
				  .add("error", errorMessage)
				  .build();
		
		return resultItem;

	}
}
