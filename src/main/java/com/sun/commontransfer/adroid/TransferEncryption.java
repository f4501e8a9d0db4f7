package com.sun.commontransfer.adroid;

/**
 * encryption
 *
 */
public interface TransferEncryption {
	
	/**
	 * 加密接口
	 * @return
	 */
	public TransferObject encrypt(TransferObject pack);
	
	/**
	 * 解密接口
	 * @return
	 */
	public TransferObject decrypt(TransferObject pack);
}
