/*
 * Holds one message part: a type string and its raw bytes.
 */
package com.sun.commontransfer.adroid;

public class TransferMessageContentItem{
	
	public String type = null;
	public byte[] content = null;
	
	public TransferMessageContentItem(){
		
	}
}
