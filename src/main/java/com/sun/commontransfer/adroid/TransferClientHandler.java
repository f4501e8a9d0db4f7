/*
 * Client-side Netty handler that runs the connection handshake and passes packages to the
 * network's response handler. When the channel becomes active, it sends a connect package carrying
 * the network's current UID. A reply whose head action is connect.response stores the returned
 * UID, marks the network connected and fires handleConnected. Any other package with a head is
 * decrypted and passed to handleResponse, and closing the channel fires handleClosed and marks the
 * network disconnected.
 */
package com.sun.commontransfer.adroid;

import android.util.Log;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * 客户端处理回调类。
 */
public final class TransferClientHandler extends ChannelInboundHandlerAdapter {
	
	/**
	 * client
	 */
	private TransferClientNetwork network;
	
	/**
	 * 数据处理类，用于解密收到的数据包
	 */
	private TransferEncryption encryptor;

	public TransferClientHandler(TransferClientNetwork transferClient) {
		super();
		this.encryptor = PackageEncryptor.getInstance();
		this.network = transferClient;
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		super.channelInactive(ctx);
		// 连接被关闭后，通知响应处理器并标记为未连接
		network.getResponseHandler().handleClosed();
		network.setIsConnected(false);
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) {
		if (LogConfig.isDebugEnabled()) {
			Log.i(LogConfig.getDefaultTag(), this.getClass().getName() + " channelActived");
		}
		// 当链接被激活后，通过UID发送连接请求
		TransferObject msg = TransferObject.gnerateConnectPackage(network.getUid());
		ctx.writeAndFlush(msg);

		if (LogConfig.isDebugEnabled()) {
			Log.i(LogConfig.getDefaultTag(), this.getClass().getName() + " send msg:\n" + msg);
		}
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object arg) {
		if (LogConfig.isDebugEnabled()) {
			if (arg != null) {
				Log.i(LogConfig.getDefaultTag(), this.getClass().getName() + " received msg:\n" + arg);
			}
		}

		TransferObject msg = (TransferObject) arg;

		// Packages without a head are dropped and never reach the response handler.
		if (msg.head == null) {
			return;
		}
		// 收到连接响应时，保存UID并标记为已连接
		if ("connect.response".equalsIgnoreCase(msg.getHeadAction())) {
			network.setUid(msg.getHeadUID());
			network.setIsConnected(true);
			network.getResponseHandler().handleConnected();
			return;
		}

		// 解密对应的数据包
		try {
			TransferObject result = this.encryptor.decrypt(msg);
			network.getResponseHandler().handleResponse(result);
		} catch (Exception e) {
			if (LogConfig.isDebugEnabled()) {
				Log.i(LogConfig.getDefaultTag(), this.getClass().getName() + " handle message catched exception!!!");
			}
		}

	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable e) {
		Log.w(LogConfig.getDefaultTag(), this.getClass().getName() + "Unexpected exception from downstream." + e.getMessage());
	}
}
