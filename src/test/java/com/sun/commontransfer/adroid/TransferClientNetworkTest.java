/*
 * Runs the client from getInstance against an in-process TransferServer on a free port. Before
 * each test, a server is started, the uid is cleared and initWith is called. After each test, the
 * client is stopped, a closed event is required, and the server is closed. Events turns the
 * ResponseHandler callbacks into a queue the test blocks on, so callbacks are checked in arrival
 * order. The tests cover uid registration and its storage, plain messages versus encrypted echo
 * packages, and reconnecting after stop.
 */
package com.sun.commontransfer.adroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.json.Json;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import server.TransferServer;

@RunWith(SandboxTestRunner.class)
public class TransferClientNetworkTest {

	/** What the library hands to the app, in order: "connected", "closed" or a TransferObject. */
	static final class Events implements ResponseHandler {
		/**
		 * A blocking queue lets the test thread wait for callbacks made on any thread.
		 */
		private final BlockingQueue<Object> queue = new LinkedBlockingQueue<>();

		public void handleResponse(TransferObject transferObject) { queue.add(transferObject); }
		public void handleConnected() { queue.add("connected"); }
		public void handleClosed() { queue.add("closed"); }

		Object next() throws InterruptedException {
			// poll returns null after 10 s, and the assert turns that into a failure rather than a
			// hang.
			Object event = queue.poll(10, TimeUnit.SECONDS);
			assertNotNull("nothing came within 10 s", event);
			return event;
		}

		TransferObject nextPackage() throws InterruptedException {
			// Fails with ClassCastException if the next event is connected or closed instead of a
			// package.
			return (TransferObject) next();
		}
	}

	private final TransferClientNetwork client = TransferClientNetworkImpl.getInstance();
	private final Events events = new Events();
	private TransferServer server;

	@Before
	public void startServer() throws IOException {
		// Port 0 binds a free port, which getPort reads back for initWith.
		server = new TransferServer(0);
		new Thread(server).start();
		// An empty uid makes the server assign a new one on connect, so earlier tests leave no uid
		// behind.
		client.setUid("");
		client.initWith("127.0.0.1", String.valueOf(server.getPort()), events);
	}

	@After
	public void stopClientAndServer() throws Exception {
		// Every test leaves the client started, so stop must yield a closed event here.
		client.stop();
		assertEquals("closed", events.next());
		server.close();
	}

	private static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("CommonTransferConf", Context.MODE_PRIVATE);
	}

	@Test
	public void startRegistersANewUidOrTheStoredOne() throws Exception {
		client.start(RuntimeEnvironment.getApplication());
		assertEquals("connected", events.next());
		assertTrue(client.isConnected());
		String uid = client.getUid();
		assertFalse(uid.isEmpty());
		// The assigned uid is kept under localUidKey in the CommonTransferConf preferences.
		assertEquals(uid, preferences().getString("localUidKey", null));

		client.stop();
		assertEquals("closed", events.next());
		// With a uid stored, the next start registers with it, and the server accepts a non-empty
		// uid as given.
		preferences().edit().putString("localUidKey", "stored").commit();
		client.start(RuntimeEnvironment.getApplication());
		assertEquals("connected", events.next());
		assertEquals("stored", client.getUid());
	}

	@Test
	public void sendsMessagesPlainAndOtherPackagesEncrypted() throws Exception {
		TransferObject echo = TransferObjectTest.packageWith("echo", 1, 0);
		echo.body = Json.createObjectBuilder().add("k", "v").build();
		echo.content = new byte[] { 1, 2, 3 };
		// Sending before start returns false.
		assertFalse(client.sendTransferObject(echo));

		client.start(RuntimeEnvironment.getApplication());
		assertEquals("connected", events.next());
		String uid = client.getUid();
		// Sent to its own uid, the server first forwards the message back to this client and then
		// answers with message.response.
		assertTrue(client.sendTransferObject(TransferMessageObject.generateMessagePackage(uid, uid,
				new TransferMessageContentItem[] { TransferMessageObject.generateTextContentItem("hello") }, null)));
		TransferMessageObject message = new TransferMessageObject(events.nextPackage());
		assertEquals("message", message.getHeadAction());
		assertEquals("hello", new String(message.getMessageContentItems()[0].content, "UTF-8"));
		TransferObject reply = events.nextPackage();
		assertEquals("message.response", reply.getHeadAction());
		assertTrue(reply.getCommonResponseResult());

		// The server writes echo frames back unchanged, so the client receives the encrypted
		// package and must decrypt it for the body and content to match.
		assertTrue(client.sendTransferObject(echo));
		TransferObject back = events.nextPackage();
		assertEquals(echo.body, back.body);
		assertArrayEquals(echo.content, back.content);
	}

	@Test
	public void stopClosesAndStartConnectsAgain() throws Exception {
		client.start(RuntimeEnvironment.getApplication());
		assertEquals("connected", events.next());
		client.stop();
		assertEquals("closed", events.next());
		// isConnected may still be true just after the closed event, so this polls up to 1 s in 10
		// ms steps.
		for (int waited = 0; client.isConnected() && waited < 1000; waited += 10) {
			Thread.sleep(10);
		}
		assertFalse(client.isConnected());

		client.start(RuntimeEnvironment.getApplication());
		assertEquals("connected", events.next());
		assertTrue(client.isConnected());
	}
}
