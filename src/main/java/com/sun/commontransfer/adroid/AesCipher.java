/*
 * Wraps one AES cipher in CBC mode with PKCS5 padding around a 128-bit key that is generated once
 * per instance. It offers encryption of bytes, UTF-8 strings and Base64 output, plus SHA-1
 * helpers. Every encrypt or decrypt call re-initialises the shared cipher with the same key and
 * parameters. The byte methods are synchronized because they share one Cipher object, and the
 * string and Base64 forms route through them. Caught failures are printed and come back as a null
 * result.
 */
package com.sun.commontransfer.adroid;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密算法，128位随机密钥，加密模式为CBC
 *
 */
public class AesCipher {

	private Cipher cipher = null;
	private byte[] key = null;	

	/**
	 * 构造函数,随机生成AES密钥
	 */
	public AesCipher(){
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			KeyGenerator keyGen = KeyGenerator.getInstance("AES");
			// 128 bits gives a 16-byte key, which also matches the AES block size that the
			// IvParameterSpec built from the key needs.
			keyGen.init(128); // bit count
			SecretKey skey = keyGen.generateKey();
			key = skey.getEncoded();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * 得到密钥
	 * @return 密钥
	 */
	public final byte[] getKey(){
		return key;
	}
	
	/**
	 * 加密数据流
	 * @param stream 需要加密的数据流
	 * @return 加密结果
	 */
	public final synchronized byte[] encrypt(byte[] stream ){
		byte [] result = null;
		
		try {
			// The cipher is re-initialised before each doFinal so that no state from a previous
			// call carries over. Being synchronized keeps two threads from interleaving init and
			// doFinal on the shared instance.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
			result = cipher.doFinal(stream);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} 

        // Null when one of the caught exceptions occurred.
        return result;
	}
	
	public final synchronized byte[] decrypt(byte [] stream) {
		byte [] result = null;
		
		try {
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
			// Input whose length is not a multiple of 16 bytes raises IllegalBlockSizeException,
			// which is caught and yields null.
			result = cipher.doFinal(stream);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} 

        return result;
	}
	
	public final byte[] encrypt(String str){
		byte [] result = null;
		try {
			result = encrypt(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public final String encryptToBase64(byte[] srcStream){
		String result = null;
		try {
			byte[] stream = encrypt(srcStream);
			// NO_WRAP keeps the Base64 text on one line, so equal input gives equal strings that
			// can be compared with equals.
			result = Base64.encodeToString(stream, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 计算msg的sha1值
	 * @param msg
	 * @return
	 */
	public static byte[] sha1(byte [] msg){
		byte[] result = null;
        try {
			MessageDigest md = MessageDigest.getInstance("sha-1");
			md.update(msg);
			// SHA-1 always yields a 20-byte digest.
			result = md.digest();
        } catch (Exception e) {
			e.printStackTrace();
		}
        
        return result;
	}
	
	public static byte[] sha1Of(String str){
		byte[] msg = null;
		try {
			msg = str.getBytes("UTF8");
		} catch (Exception e) {
			e.printStackTrace();
		} 
        
        return sha1(msg);
	}
}
