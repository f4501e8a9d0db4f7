/*
 * Runs a polling loop that keeps at most one Netty client connection open while the
 * TransferClientNetwork reports it is started. Every 100 ms it checks the state. When started and
 * no channel exists, it connects to the network's IP and port, stores the channel and blocks until
 * that channel closes. It then shuts the event loop down, clears the channel and waits two seconds
 * before trying again. When not started it sleeps one second per pass.
 */
package com.sun.commontransfer.adroid;

import android.util.Log;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.concurrent.TimeUnit;

/**
 * 网络连接线程
 *
 */
public final class ConnectionThread extends Thread{

	/**
	 * Volatile, so that callers of getChannel on other threads see the value the loop sets or
	 * clears.
	 */
	private volatile Channel channel = null;
	TransferClientNetwork network = null;
	public final Channel getChannel() {
		return channel;
	}


	public ConnectionThread(TransferClientNetwork network){
		this.network = network;
	}
	
	@Override
	public final void run(){
		Log.i(LogConfig.getDefaultTag(), getClass().getName() + " thread start success...");
		while(true){
			// Exceptions from any step, interrupts included, are swallowed so the loop keeps
			// running.
			try{
				Thread.sleep(100);
				if ( network.isStarted()){
					if ( channel == null ){
						EventLoopGroup workerGroup = new NioEventLoopGroup();
				        try {
				            Bootstrap b = new Bootstrap();
				            b.group(workerGroup);
				            b.channel(NioSocketChannel.class);
				            b.handler(new ClientChannelInitializer(this));
				            ChannelFuture f = b.connect(network.getIP(), Integer.valueOf(network.getPort())).sync();
			            	if ( f.isSuccess() ){
								channel = f.channel();
			            	}else{
			            		Log.w(LogConfig.getDefaultTag(), getName()
			            				+ "can't connect to server,please check permission or network!");
			            	}
				            // Blocks this thread for the whole life of the connection; the loop
				            // resumes only after the channel closes.
				            channel.closeFuture().sync();
				        } finally {
				            workerGroup.shutdownGracefully();
				            // Clearing the field is what lets the next pass of the loop reconnect.
				            channel = null;
				            Log.w(LogConfig.getDefaultTag(), getName() + " lose connection to server!");
				            TimeUnit.SECONDS.sleep(2);
				        }	
					}
				}else{
					TimeUnit.SECONDS.sleep(1);
				}
			}catch(Exception e){
				
			}
			
		}
		
		
	}
}
