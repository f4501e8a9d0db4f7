/*
 * Tests PackageEncryptor on enctype 1 packages. It covers an encrypt and decrypt round trip
 * through the wire bytes, and the message action passing through as the same object. It also
 * checks that a changed head makes decrypt return null. Finally, two threads round-trip through
 * the one shared instance at once.
 */
package com.sun.commontransfer.adroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.json.Json;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(SandboxTestRunner.class)
public class PackageEncryptorTest {

	/**
	 * Adds a small body and 3-byte content, so both encrypted lengths can be checked.
	 */
	private static TransferObject packageWith(String action) {
		TransferObject pack = TransferObjectTest.packageWith(action, 1, 0);
		pack.body = Json.createObjectBuilder().add("k", "v").build();
		pack.content = new byte[] { 1, 2, 3 };
		return pack;
	}

	@Test
	public void encryptedPackageDecryptsToItsBodyAndContent() {
		TransferObject pack = packageWith("echo");
		TransferObject encrypted = PackageEncryptor.getInstance().encrypt(pack);
		assertEquals(pack.head, encrypted.head);
		// the AES key wrapped with the 1024-bit RSA public key
		assertEquals(128, Base64.getDecoder().decode(encrypted.body.getString("ecninfo")).length);
		// Both are 16 because the 9-byte body JSON and the 3 content bytes each pad to one 16-byte
		// block.
		assertEquals(16, encrypted.body.getInt("encbodylen"));
		assertEquals(16, encrypted.body.getInt("enccontentlen"));

		// Decrypts a package rebuilt from the stream bytes, so the encrypted fields must survive
		// framing.
		TransferObject decrypted = PackageEncryptor.getInstance().decrypt(new TransferObject(encrypted.getStreamPackage()));
		assertEquals(pack.body, decrypted.body);
		assertArrayEquals(pack.content, decrypted.content);
	}

	@Test
	public void messageIsLeftAsItIs() {
		TransferObject pack = packageWith("message");
		assertSame(pack, PackageEncryptor.getInstance().encrypt(pack));
		assertSame(pack, PackageEncryptor.getInstance().decrypt(pack));
	}

	@Test
	public void changedHeadFailsTheDigest() {
		TransferObject encrypted = PackageEncryptor.getInstance().encrypt(packageWith("echo"));
		// Changing sn after encryption must make decrypt return null, which shows the head is
		// covered by the check.
		encrypted.head = Json.createObjectBuilder(encrypted.head).add("sn", "8").build();
		assertNull(PackageEncryptor.getInstance().decrypt(encrypted));
	}

	@Test
	public void sendingAndReceivingThreadsShareTheCipher() throws Exception {
		TransferObject pack = packageWith("echo");
		// Each thread does 500 round trips. A null or a body mismatch returns false rather than
		// throwing, so any failure surfaces through Future.get.
		Callable<Boolean> roundTrips = () -> {
			for (int i = 0; i < 500; i++) {
				TransferObject back = PackageEncryptor.getInstance().decrypt(PackageEncryptor.getInstance().encrypt(pack));
				if (back == null || !pack.body.equals(back.body)) {
					return false;
				}
			}
			return true;
		};
		ExecutorService threads = Executors.newFixedThreadPool(2);
		for (Future<Boolean> done : threads.invokeAll(Arrays.asList(roundTrips, roundTrips))) {
			assertTrue(done.get());
		}
		threads.shutdown();
	}
}
