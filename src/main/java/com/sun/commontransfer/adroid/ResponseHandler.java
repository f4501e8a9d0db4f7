/*
 * Callbacks a transfer client uses to report received objects, connects and closes.
 */
package com.sun.commontransfer.adroid;

public interface ResponseHandler {
   public void handleResponse(TransferObject transferObject);
   public void handleConnected();
   public void handleClosed();
}
