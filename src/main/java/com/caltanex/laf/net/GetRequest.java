/*
 * Sends an HTTP GET through the loopj client and passes the response body to whichever listeners
 * are set. execute builds a new HttpRequest, whose getClient picks the synchronous client when the
 * current thread has no Looper and the asynchronous one otherwise. On success the body bytes
 * become a String and go to each listener that is set. The CallWebService given to the constructor
 * is handed to the second listener kind with every response.
 */
package com.caltanex.laf.net;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;

public class GetRequest extends AsyncHttpResponseHandler {

    private APIResponseListener responseListener;
    private CallWebServiceResponseListener webServiceResponseListener;
    private CallWebService callWebService;

    public GetRequest(CallWebService callWebService) {
        this.callWebService = callWebService;
    }

    /**
     * Only one listener of each kind is kept, so a later call with the same kind replaces the
     * earlier one.
     */
    public void setResponseListener(APIResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public void setResponseListener(CallWebServiceResponseListener responseListener) {
        this.webServiceResponseListener = responseListener;
    }

    /**
     * Each call builds new clients, and params are null, so any query string must already be part
     * of url.
     */
    public void execute(String url) {
        HttpRequest request = new HttpRequest();
        request.get(url, null, this);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        // The bytes are decoded with the platform's default charset.
        String response = new String(responseBody);
        // Both listener kinds may be set at once; each set one is called, the plain listener
        // first.
        if(responseListener != null){
            responseListener.onResponseReceived(response);
        }
        if(webServiceResponseListener != null){
            webServiceResponseListener.onResponseReceived(response,callWebService);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }

    public class HttpRequest {
        public AsyncHttpClient syncHttpClient = new SyncHttpClient();
        public AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        public HttpRequest() {
        }

        public void setCookieStore(PersistentCookieStore cookieStore) {
            getClient().setCookieStore(cookieStore);
        }

        public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
            getClient().get(url, params, responseHandler);
        }

        /**
         * The header goes on both clients at each call, because either one may be returned. The
         * async client relies on a Looper to deliver its callbacks.
         */
        private AsyncHttpClient getClient() {
            asyncHttpClient.addHeader("Accept-Encoding", "gzip, deflate");
            syncHttpClient.addHeader("Accept-Encoding", "gzip, deflate");
            // Return the synchronous HTTP client when the thread is not prepared
            if (Looper.myLooper() == null)
                return syncHttpClient;
            return asyncHttpClient;
        }
    }
}
