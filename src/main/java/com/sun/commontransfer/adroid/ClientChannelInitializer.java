package com.sun.commontransfer.adroid;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

final class ClientChannelInitializer extends ChannelInitializer{
	private ConnectionThread connection = null;
	
	ClientChannelInitializer(ConnectionThread child){
		super();
		connection = child;
}
	@Override
	public void initChannel(Channel ch) {
		SocketChannel channel = (SocketChannel)ch;
        ChannelPipeline pipe = channel.pipeline();
        pipe.addLast(new TransferDecoder());
        pipe.addLast(new TransferEncoder());
        pipe.addLast(new TransferClientHandler(connection.network));
	}

}
