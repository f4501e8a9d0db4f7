/*
 * Encrypts and decrypts TransferObject packages through one process-wide instance. At class load
 * it creates an AES key, loads an embedded RSA public key and keeps the RSA-encrypted AES key as
 * encryptionInfo, which every encrypted package carries in its body. encrypt leaves the head
 * readable, AES-encrypts body and content into one content array, and writes their lengths plus an
 * encrypted SHA-1 head digest into a new body. decrypt reverses this and checks the digest.
 * Packages for which isNeedEncryp is false pass through unchanged.
 */
package com.sun.commontransfer.adroid;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

/**
 * package encryptor
 *
 */
public final class PackageEncryptor implements TransferEncryption{

	/**
	 * 单例
	 */
	private static PackageEncryptor instance = null;
	static{
		// 公共加密类实例
		instance = new PackageEncryptor();
	}
	
	/**
	 * 得到实例
	 * @return
	 */
	public static PackageEncryptor getInstance(){
		return instance;
	}
	
	private AesCipher aesCipher = null;
	private RsaCipher rsaCipher = null;
	private byte [] aesKey = null;
	private String encryptionInfo = null;
	/**
	 * 构成函数:公共加密算法
	 */
	private PackageEncryptor(){
		super();
		// aesCipher is always null here, since the constructor runs only once, from the static
		// block.
		if ( aesCipher == null){
			aesCipher = new AesCipher();
			rsaCipher = new RsaCipher();
			try {
				/* 基于公共密钥加密算法的秘钥交换 */
				// 装载公共密钥, 客户端使用公钥加密
				String key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDP0PSU09e44DQqr+R4+hdqAkXJ\r"+
								"YzrroP1QcX7RNKnoNWQG+ofzs7LzP6N/LD5RIf0KDf11WajQKDXtx5urxNoRLkkQ\r"+
								"V+9ERAZYgmsaDQlMcBgjwMuARd4XqcUtnHj1bV6DEFyDqtf8kxaHEdB8Tz2jhgIv\r"+
								"QVJ6me+2KlRC8atz2wIDAQAB\r";
		        rsaCipher.loadPublicKey(key);
	
		        // AES算法秘钥
		        aesKey = aesCipher.getKey();
		        // The same encrypted key string is reused in every package this instance encrypts.
		        encryptionInfo = rsaCipher.encrypt(aesKey);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}

	@Override
	public final TransferObject encrypt(TransferObject pack) {
		TransferObject target = pack;
		if ( pack.isNeedEncryp() ){
			target = new TransferObject();
	        target.head = pack.head;
	        byte [] encBody = null;
	        byte [] encContent = null;
	        int encBodyLen = 0;
	        int encContentLen = 0;
	        
	        if ( pack.body != null ){
	        	// The body is encrypted as its JSON text in UTF-8, and decrypt parses that text
	        	// back with a JsonReader.
	        	encBody = aesCipher.encrypt(pack.body.toString());
	        	encBodyLen = encBody.length;
	        }
	        
	        if ( pack.content != null ){
	        	encContent = aesCipher.encrypt(pack.content);
	        	encContentLen = encContent.length;
	        }
	        // The head travels readable but is bound to the package. Its SHA-1 is AES-encrypted
	        // and Base64-encoded, and decrypt recomputes this value from the received head and
	        // compares the two.
	        byte[] headStream = AesCipher.sha1Of(pack.head.toString());
	        String headDigest = aesCipher.encryptToBase64(headStream);
	        target.body = Json.createObjectBuilder()
	        	.add(TransferObject.KEY_HEAD_ENCRYPTION_INFO, encryptionInfo)
	        	.add("encheaddigest", headDigest)
	        	.add("encbodylen", encBodyLen)
	        	.add("enccontentlen", encContentLen)
	        	.build();
	        // Body ciphertext comes first and content ciphertext follows. For example, lengths 32
	        // and 48 give an 80-byte array whose content part starts at index 32.
	        byte [] allStream = new byte[encBodyLen+encContentLen];
	        if ( encBodyLen > 0 ) {
	        	System.arraycopy(encBody, 0, allStream, 0, encBodyLen);
	        }
	        
	        if ( encContentLen > 0 ) {
	        	System.arraycopy(encContent, 0, allStream, encBodyLen, encContentLen);
	        }
	        target.content = allStream;
			
		}
		return target;
	}

	@Override
	public final TransferObject decrypt(TransferObject pack) {
		TransferObject target = pack;
		if ( pack.isNeedEncryp() ){
			target = new TransferObject();
	        target.head = pack.head;
	        JsonObject body = null;
	        byte [] content = null;
	        // getInt and getString throw if these keys are absent, so a package with encryption on
	        // must carry the body written by encrypt.
	        int encBodyLen = pack.body.getInt("encbodylen");
	        int encContentLen = pack.body.getInt("enccontentlen");
	        String headDigestStr = pack.body.getString("encheaddigest");
	        byte[] headStream = AesCipher.sha1Of(pack.head.toString());
	        // The expected digest is rebuilt with this instance's own AES key and fixed
	        // parameters. It matches only packages encrypted under the same key, and decrypting
	        // their parts also relies on that key.
	        String headDigest = aesCipher.encryptToBase64(headStream);
	        if ( encBodyLen > 0 ){
	        	byte [] tempBody = new byte[encBodyLen];
	        	System.arraycopy(pack.content, 0, tempBody, 0, encBodyLen);
	        	byte [] rawStream = aesCipher.decrypt(tempBody);
	        	try {
	        		String str = new String(rawStream,"UTF-8");
	        		StringReader stringReader = new StringReader(str);
					JsonReader reader = Json.createReader(stringReader);
					body = reader.readObject();
					reader.close();
					stringReader.close();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	        	
	        }
	        
	        if ( encContentLen > 0 ){
	        	byte [] tempContent = new byte[encContentLen];
	        	// Content ciphertext starts right after the body bytes, mirroring the layout
	        	// written by encrypt.
	        	System.arraycopy(pack.content, encBodyLen, tempContent, 0, encContentLen);
	        	content = aesCipher.decrypt(tempContent);
	        }
	        // A mismatch returns null instead of a package, so callers must handle null.
	        if ( headDigest.equals(headDigestStr)){
		        target.body = body;
		        target.content = content;
	        }else{
	        	// 验签名失败
	        	target = null;
	        }
			
		}
		return target;
	}

}
