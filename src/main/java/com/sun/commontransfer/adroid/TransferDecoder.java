/*
 * Cuts the inbound byte stream into whole packages for the pipeline. A frame opens with a mark
 * byte, a type byte and three int lengths. The channel is closed if the mark and type are not the
 * business values, or if any length is negative or too large. Each complete frame is copied,
 * header included, into a new TransferObject.
 */
package com.sun.commontransfer.adroid;

import android.util.Log;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * 数据包解码类。
 */
public final class TransferDecoder extends ByteToMessageDecoder {
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx,
            Throwable cause) {
        Log.i(LogConfig.getTag(), this.getClass().getName() + " exceptionCaught" + cause.getMessage());
        return;
    }		

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
		if (LogConfig.isDebugEnabled()) {
			Log.i(LogConfig.getTag(), "\n=====\nreadableBytes = " + in.readableBytes() + "\nin=" + in + "\n=====\n");
		}

		// 包头共14字节：标记、类型及三个长度字段
		if (in.readableBytes() < TransferObject.PACKAGE_ANALYSE_NECESSORY_LENGTH) {
			if (LogConfig.isDebugEnabled()) {
				Log.i(this.getClass().getName(), "received too short message, keep waiting. len = "  + in.readableBytes());
			}
			return;
		}
		
		// Both later branches reset to this mark, so an incomplete frame is read again from its
		// mark byte once more bytes arrive.
		in.markReaderIndex();
		byte mark = in.readByte();
		byte type = in.readByte();
		int headLen = in.readInt();
		int bodyLen = in.readInt();
		int contentLen = in.readInt();
		
		if ((mark == TransferObject.MARK_BUSINESS) && (type == TransferObject.TYPE_BUSINESS)) {
            // Summing in long avoids int wrap-around: three lengths of 1,000,000,000 give
            // 3,000,000,000, which an int sum would turn negative.
            long declaredLen = (long) headLen + bodyLen + contentLen;
			if (headLen < 0 || bodyLen < 0 || contentLen < 0 || declaredLen > Integer.MAX_VALUE - TransferObject.PACKAGE_ANALYSE_NECESSORY_LENGTH) {
				Log.w(LogConfig.getTag(), this.getClass().getName() + "received invalid length, head = " + headLen + " body = " + bodyLen + " content = " + contentLen);
				ctx.close();
				return;
			}
            int totalLen = (int) declaredLen;
			// The readable count here already excludes the header just read, so it is compared
			// against the payload length only.
			if (in.readableBytes() < totalLen) { 
				if (LogConfig.isDebugEnabled()) {
					Log.i(LogConfig.getTag(), this.getClass().getName() + " received too long data, keep reading. readable = " + in.readableBytes() + " total = " + totalLen);
				}
				in.resetReaderIndex();
			} else { 
				in.resetReaderIndex();
				// The frame keeps its header: head 10, body 5, content 20 gives 49 bytes.
				byte arr[]=new byte[totalLen + TransferObject.PACKAGE_ANALYSE_NECESSORY_LENGTH];
				in.readBytes(arr);
				out.add(new TransferObject(arr)); 
			}
		} else { 
			Log.w(LogConfig.getTag(), this.getClass().getName() + "received unknow message, mark = " + mark + " type = " + type);
			ctx.close();
		}
	}
}
