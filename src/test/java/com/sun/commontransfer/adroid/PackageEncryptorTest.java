package com.sun.commontransfer.adroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Base64;

import javax.json.Json;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(SandboxTestRunner.class)
public class PackageEncryptorTest {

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
		assertEquals(16, encrypted.body.getInt("encbodylen"));
		assertEquals(16, encrypted.body.getInt("enccontentlen"));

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
		encrypted.head = Json.createObjectBuilder(encrypted.head).add("sn", "8").build();
		assertNull(PackageEncryptor.getInstance().decrypt(encrypted));
	}
}
