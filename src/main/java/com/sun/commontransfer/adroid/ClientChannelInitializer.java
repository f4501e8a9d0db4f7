/*
 * Sets up each new client socket by adding TransferDecoder, TransferEncoder and
 * TransferClientHandler to its pipeline in that order. The handler receives the network object
 * held by the ConnectionThread that started the bootstrap.
 */
package com.sun.commontransfer.adroid;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

final class ClientChannelInitializer extends ChannelInitializer<SocketChannel>{
	private ConnectionThread connection = null;
	
	ClientChannelInitializer(ConnectionThread connection){
		super();
		this.connection = connection;
}
	@Override
	public void initChannel(SocketChannel channel) {
        ChannelPipeline pipe = channel.pipeline();
        pipe.addLast(new TransferDecoder());
        pipe.addLast(new TransferEncoder());
        pipe.addLast(new TransferClientHandler(connection.network));
	}

}
