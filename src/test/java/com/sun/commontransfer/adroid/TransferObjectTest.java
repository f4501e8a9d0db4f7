/*
 * Tests TransferObject framing and head helpers. A head, body and content round trip through the
 * stream with its 14-byte header. It also checks response heads derived from a request, msgtype
 * bit flags, and which packages need encryption. packageWith is shared with the other tests as the
 * standard head with sn 7, uid u1 and userdata d.
 */
package com.sun.commontransfer.adroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.json.Json;
import javax.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(SandboxTestRunner.class)
public class TransferObjectTest {

	/**
	 * Builds only the head, leaving body and content as TransferObject's defaults.
	 */
	static TransferObject packageWith(String action, int enctype, int msgtype) {
		TransferObject pack = new TransferObject();
		pack.head = Json.createObjectBuilder().add("sn", "7").add("uid", "u1").add("userdata", "d")
				.add("category", "base").add("action", action).add("enctype", enctype).add("msgtype", msgtype).build();
		return pack;
	}

	@Test
	public void streamPackageRoundTrip() {
		TransferObject pack = packageWith("echo", 0, 0);
		pack.body = Json.createObjectBuilder().add("k", "v").build();
		pack.content = new byte[] { 1, 2, 3 };

		byte[] stream = pack.getStreamPackage();
		int headLen = pack.head.toString().getBytes().length;
		// The stream is 14 header bytes plus head, body and 3 content bytes. The body is counted
		// in chars, which equal bytes for this ASCII JSON.
		assertEquals(14 + headLen + pack.body.toString().length() + 3, stream.length);
		assertEquals((byte) 0xee, stream[0]);
		assertEquals(0x11, stream[1]);
		// stream[5] is the low byte of the big-endian head length at bytes 2 to 5, so it matches
		// only while the head is under 128 bytes.
		assertEquals(headLen, stream[5]);

		TransferObject back = new TransferObject(stream);
		assertEquals(pack.head, back.head);
		assertEquals(pack.body, back.body);
		assertArrayEquals(pack.content, back.content);
		assertEquals("7", back.getHeadSn());
		assertEquals("u1", back.getHeadUID());
		assertEquals("d", back.getHeadUserData());
		assertEquals("base", back.getHeadCategory());
		assertEquals("echo", back.getHeadAction());

		// setData with null body and content gives the same bytes as a package that never had
		// them, so nulls frame as empty.
		back.setData(pack.head.toString().getBytes(), null, null);
		assertArrayEquals(packageWith("echo", 0, 0).getStreamPackage(), back.getStreamPackage());
	}

	@Test
	public void responseHeadKeepsRequestFieldsWithResponseAction() {
		TransferObject pack = packageWith("echo", 1, 0);
		// The response head copies sn, uid, userdata and enctype and appends .response to the
		// action, and the uid overload replaces only uid.
		JsonObject response = pack.getResponseHead();
		assertEquals("echo.response", response.getString("action"));
		assertEquals("7", response.getString("sn"));
		assertEquals("u1", response.getString("uid"));
		assertEquals("d", response.getString("userdata"));
		assertEquals(1, response.getInt("enctype"));
		assertEquals("u2", pack.getResponseHead("u2").getString("uid"));
		assertEquals("message.response", pack.getResponseAction("message"));
	}

	@Test
	public void msgTypeFlags() {
		// Flags are combined with |, and each query reads its own bit, so unset flags stay false.
		TransferObject pack = packageWith("message", 0,
				TransferObject.VALUE_HEAD_MSG_TYPE_OFFLINE | TransferObject.VALUE_HEAD_MSG_TYPE_OFFLINE_RECEIVE_RESPONSE);
		assertTrue(pack.isOffline());
		assertTrue(pack.isNeedOfflineReceiveResponse());
		assertFalse(pack.isNeedOnlineSendResponse());
		assertFalse(pack.isNeedOfflineSendResponse());

		pack = packageWith("message", 0, TransferObject.VALUE_HEAD_MSG_TYPE_ONLINE_SEND_RESPONSE);
		assertFalse(pack.isOffline());
		assertTrue(pack.isNeedOnlineSendResponse());
	}

	@Test
	public void onlyNonMessagePackagesWithEnctypeOneNeedEncryption() {
		assertTrue(packageWith("echo", 1, 0).isNeedEncryp());
		assertFalse(packageWith("echo", 0, 0).isNeedEncryp());
		// message and message.response stay unencrypted even with enctype 1.
		assertFalse(packageWith("message", 1, 0).isNeedEncryp());
		assertFalse(packageWith("message.response", 1, 0).isNeedEncryp());

		// A package with no head answers false from isConnectAction rather than throwing. A head
		// holding only enctype 1 counts as needing encryption.
		TransferObject noAction = new TransferObject();
		assertFalse(noAction.isConnectAction());
		noAction.head = Json.createObjectBuilder().add("enctype", 1).build();
		assertTrue(noAction.isNeedEncryp());
	}
}
