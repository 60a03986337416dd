/*
 * Callback that receives a response body as one string.
 */
package com.caltanex.laf.net;

public interface APIResponseListener {
    public void onResponseReceived(String response);
}
