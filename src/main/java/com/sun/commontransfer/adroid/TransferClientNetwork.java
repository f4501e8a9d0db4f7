/*
 * Declares the lifecycle of a client link to one server. initWith supplies address, port and
 * ResponseHandler, and start and stop switch the service on and off. isConnected, isStarted and
 * isInitialized expose its state, while setIsConnected lets connection code move the connected
 * flag.
 */
package com.sun.commontransfer.adroid;

import android.content.Context;

public interface TransferClientNetwork {
	// 初始化关键服务信息
	public void initWith(String ip, String port, ResponseHandler responseHandler);

	// 启动服务
	public void start(Context context);

	// 停止服务
	public void stop();

	// 如果服务已经建立连接，则为真，否则为假
	public boolean isConnected();

	// 发送数据
	public boolean sendTransferObject(TransferObject transferObject);

	// 获取当前的UID
	public String getUid();

	// 设置当前的UID
	public void setUid(String uid);

	// 获得客户端用于响应TransferObject使用的ResponseHandler接口
	public ResponseHandler getResponseHandler();

	public String getIP();

	public String getPort();

	// 设置Connected值，当连接建立时，为真。当连接关闭时，为假
	public void setIsConnected(boolean connected);

	// 如果服务已经启动，则为真，否则为假
	public boolean isStarted();

	// 如果服务已经初始化，则为真，否则为假
	public boolean isInitialized();
}
