/*
 * Mutable holder for one part descriptor: type starts null, start and length at 0, extend empty.
 */
package com.sun.commontransfer.adroid;

/**
 * Describes one message part inside content: its MIME type, where it starts, how long it is,
 * and extend text.
 */
public class ContentContextItem{
	
	public String type = null;
	public int start = 0;
	public int length = 0;
	public String extend = "";
	
	public ContentContextItem(){
		
	}
}
