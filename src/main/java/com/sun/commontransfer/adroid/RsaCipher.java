/*
 * Encrypts bytes with an RSA public key. loadPublicKey decodes Base64 X.509 text into the key, and
 * encrypt then uses it with PKCS#1 padding and returns Base64 without line breaks. encrypt needs a
 * successful load first.
 */
package com.sun.commontransfer.adroid;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密算法，使用公钥加密，填充模式为PKCS#1
 *
 */
public class RsaCipher {

	private PublicKey publicKey = null;

	/**
	 * 装载Base64编码的X.509公钥
	 * @param key 公钥文本
	 */
	public final void loadPublicKey(String key) throws GeneralSecurityException {
		byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
		publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
	}

	/**
	 * 用公钥加密数据流
	 * @param stream 需要加密的数据流
	 * @return Base64编码的加密结果
	 */
	public final String encrypt(byte[] stream) throws GeneralSecurityException {
		// A new Cipher is made on each call, so calls share only the key. PKCS#1 padding caps the
		// input at the key size less 11 bytes.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return Base64.encodeToString(cipher.doFinal(stream), Base64.NO_WRAP);
	}
}
