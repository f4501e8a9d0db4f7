/*
 * Drives the client end to end against a running server. It initialises with host and port,
 * starts, and waits for the connected event. Then it sends one text message and reads packages
 * until the message response arrives. Finally it stops and waits for the closed event.
 * TransferClientNetworkTest.Events queues each callback in order, and every wait fails after 10
 * seconds.
 */
package com.sun.commontransfer.adroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's example, as an app uses it: connect, send a text message, print what comes back,
 * stop. Run it against a transfer server with
 * mvn -q test -Dtest=ClientExample -Dport=9000 -Dtext=hello [-Dhost=127.0.0.1] [-Dto=uid]
 */
@RunWith(SandboxTestRunner.class)
public class ClientExample {

	@Test
	public void run() throws Exception {
		TransferClientNetworkTest.Events events = new TransferClientNetworkTest.Events();
		TransferClientNetwork client = TransferClientNetworkImpl.getInstance();
		client.initWith(System.getProperty("host", "127.0.0.1"), System.getProperty("port"), events);
		client.start(RuntimeEnvironment.getApplication());
		// getUid is read only after the connected event, once registration has given the client
		// its uid.
		events.next();
		String uid = client.getUid();
		System.out.println("connected, uid " + uid);

		// With no to property, the message is addressed to this client itself. It then comes back
		// as a message package as well as the response.
		String to = System.getProperty("to", uid);
		client.sendTransferObject(TransferMessageObject.generateMessagePackage(to, uid, new TransferMessageContentItem[] {
				TransferMessageObject.generateTextContentItem(System.getProperty("text", "hello")) }, null));
		TransferObject received;
		// Loops because any forwarded message and the response arrive as separate packages, and
		// only the response ends the exchange.
		do {
			received = events.nextPackage();
			if (received.isMessageAction()) {
				TransferMessageObject message = new TransferMessageObject(received);
				System.out.println("message from " + message.getBodySender() + ": "
						+ new String(message.getMessageContentItems()[0].content, "UTF-8"));
			}
		} while (!received.isMessageResponseAction());
		System.out.println("reply: result " + received.getCommonResponseResult()
				+ (received.getCommonResponseResult() ? "" : ", " + received.getCommonResponseErrorMessage()));

		client.stop();
		events.next();
		System.out.println("connection closed");
	}
}
