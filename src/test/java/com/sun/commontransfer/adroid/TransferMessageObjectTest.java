/*
 * Tests TransferMessageObject on a three-item message built into one package and parsed back from
 * its wire bytes. It checks that contentcontext descriptors reaching outside content are refused.
 * It also covers the forwarded package and the three reply kinds built from a sent message.
 */
package com.sun.commontransfer.adroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.json.Json;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(SandboxTestRunner.class)
public class TransferMessageObjectTest {

	/**
	 * Three items of 5, 2 and 3 bytes (text, audio, image), with receiver to and sender from.
	 */
	private static TransferObject message() {
		return TransferMessageObject.generateMessagePackage("to", "from", new TransferMessageContentItem[] {
				TransferMessageObject.generateTextContentItem("hello"),
				TransferMessageObject.generateAudioContentItem(new byte[] { 1, 2 }),
				TransferMessageObject.generateImageContentItem(new byte[] { 3, 4, 5 }) }, "ud");
	}

	@Test
	public void itemsBuiltIntoOnePackageAreReadBack() {
		TransferObject sent = message();
		// Parsed from getStreamPackage bytes, so the descriptors and content must survive framing.
		TransferMessageObject received = new TransferMessageObject(new TransferObject(sent.getStreamPackage()));
		assertEquals("to", received.getBodyReceiver());
		assertEquals("from", received.getBodySender());
		assertTrue(received.isMessageAction());

		TransferMessageContentItem[] items = received.getMessageContentItems();
		assertEquals(3, items.length);
		assertTrue(TransferMessageObject.isTextContentItem(items[0]));
		assertEquals("hello", new String(items[0].content));
		assertTrue(TransferMessageObject.isAudioContentItem(items[1]));
		assertArrayEquals(new byte[] { 1, 2 }, items[1].content);
		assertTrue(TransferMessageObject.isImageContentItem(items[2]));
		assertArrayEquals(new byte[] { 3, 4, 5 }, items[2].content);

		// A null sender reads back as an empty string.
		assertEquals("", TransferMessageObject.getBodySender(
				TransferMessageObject.generateMessagePackage("to", null, new TransferMessageContentItem[0], null)));
	}

	@Test
	public void descriptorOutsideContentIsRefused() {
		// Every range leaves the 8-byte content. 5 plus 4 ends at 9, and -1 starts before it.
		// Integer.MAX_VALUE plus 2 wraps to a negative int, so only a check that guards the sum
		// catches it.
		for (int[] range : new int[][] { { 5, 4 }, { -1, 1 }, { Integer.MAX_VALUE, 2 } }) {
			TransferMessageObject pack = new TransferMessageObject();
			pack.content = new byte[8];
			pack.body = Json.createObjectBuilder().add("contentcontext", Json.createArrayBuilder()
					.add(Json.createObjectBuilder().add("type", "text/plain").add("start", range[0])
							.add("length", range[1]).add("extend", ""))).build();
			// Each descriptor must throw IndexOutOfBoundsException, and returning normally fails
			// the test.
			try {
				pack.getMessageContentItems();
				fail("start " + range[0] + " length " + range[1]);
			} catch (IndexOutOfBoundsException expected) {
			}
		}
	}

	@Test
	public void receiverPackageAndReplies() {
		TransferMessageObject sent = new TransferMessageObject(message());
		// The forwarded package has the receiver as its head uid, keeps the sn, and holds the very
		// same content array.
		TransferObject target = sent.generateTargetMessagePackage();
		assertEquals("to", target.getHeadUID());
		assertEquals(sent.getHeadSn(), target.getHeadSn());
		assertEquals("message", target.getHeadAction());
		assertEquals(1, target.getHeadMsgType());
		assertSame(sent.content, target.content);

		// The online send reply goes back to the sender from, and false gives a fixed text meaning
		// sending failed.
		TransferObject online = TransferMessageObject.generateOnlineResponseMessagePackage(sent, false);
		assertEquals("from", online.getHeadUID());
		assertEquals("message.response", online.getHeadAction());
		assertFalse(online.getCommonResponseResult());
		assertEquals("发送失败", online.getCommonResponseErrorMessage());

		// A false offline reply carries a fixed text saying an offline message was sent.
		TransferObject offline = TransferMessageObject.generateOfflineResponseMessagePackage(sent, false);
		assertFalse(offline.getCommonResponseResult());
		assertEquals("已发送离线消息。", offline.getCommonResponseErrorMessage());

		// The offline receive reply also goes to the sender, and false carries a text saying the
		// other side failed to receive the offline message.
		TransferObject received = TransferMessageObject.generateOfflineRecieveResponseMessagePackage(sent, false);
		assertEquals("from", received.getHeadUID());
		assertFalse(received.getCommonResponseResult());
		assertEquals("对方接收离线消息失败。", received.getCommonResponseErrorMessage());
	}
}
