/*
 * Callback that receives a response string together with a CallWebService object.
 */
package com.caltanex.laf.net;

public interface CallWebServiceResponseListener {
    public void onResponseReceived(String response, CallWebService callWebService);
}
