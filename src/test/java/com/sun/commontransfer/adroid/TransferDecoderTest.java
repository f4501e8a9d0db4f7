/*
 * Feeds a connect frame to TransferDecoder through an EmbeddedChannel. Split into pieces, it
 * yields nothing until the last byte arrives. A corrupted mark, type or length byte closes the
 * channel.
 */
package com.sun.commontransfer.adroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(SandboxTestRunner.class)
public class TransferDecoderTest {

	@Test
	public void partialFrameWaitsUntilComplete() {
		byte[] frame = TransferObject.gnerateConnectPackage("u1").getStreamPackage();
		EmbeddedChannel channel = new EmbeddedChannel(new TransferDecoder());
		channel.writeInbound(Unpooled.wrappedBuffer(frame, 0, 10));
		// Writes all but the last byte, so the frame is still one byte short and nothing can be
		// decoded yet.
		channel.writeInbound(Unpooled.wrappedBuffer(frame, 10, frame.length - 11));
		assertNull(channel.readInbound());

		channel.writeInbound(Unpooled.wrappedBuffer(frame, frame.length - 1, 1));
		TransferObject decoded = channel.readInbound();
		assertEquals("u1", decoded.getHeadUID());
		assertEquals("connect", decoded.getHeadAction());
	}

	@Test
	public void badMarkTypeOrLengthClosesTheChannel() {
		byte[] frame = TransferObject.gnerateConnectPackage("u1").getStreamPackage();
		// Each pair is an offset and a new value. Byte 0 is the mark and byte 1 the type. Byte 10
		// is the top byte of the big-endian content length, so 0xff makes that length negative.
		for (int[] change : new int[][] { { 0, 0 }, { 1, 0x12 }, { 10, 0xff } }) {
			byte[] bad = Arrays.copyOf(frame, frame.length);
			bad[change[0]] = (byte) change[1];
			EmbeddedChannel channel = new EmbeddedChannel(new TransferDecoder());
			channel.writeInbound(Unpooled.wrappedBuffer(bad));
			assertFalse(channel.isOpen());
		}
	}
}
