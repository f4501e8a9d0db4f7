/*
 * Writes each outgoing message, cast to TransferObject, as the byte array from getStreamPackage,
 * adding no framing of its own.
 */
package com.sun.commontransfer.adroid;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * 数据包编码方法。
 */
public final class TransferEncoder extends MessageToByteEncoder<Object> {

	@Override
	protected void encode(ChannelHandlerContext ctx, Object obj, ByteBuf out) {
		TransferObject msg = (TransferObject) obj;
		out.writeBytes(msg.getStreamPackage());
	}

}
