package com.caltanex.laf.net;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.entity.StringEntity;

/**
 * POSTs an XML body as UTF-8. The answer reaches the listener through GetRequest.onSuccess,
 * together with the CallWebService this request was built with.
 */
public class PostRequest extends GetRequest {

    private final Context context;
    private final String xml;

    public PostRequest(Context context, String xml, CallWebService callWebService) {
        super(callWebService);
        this.context = context;
        this.xml = xml;
    }

    /**
     * As for GETs, the async client answers through the calling thread's Looper, and on a thread
     * without one the sync client runs the request in place.
     */
    @Override
    public void execute(String url) {
        HttpRequest request = new HttpRequest();
        AsyncHttpClient client = Looper.myLooper() == null ? request.syncHttpClient : request.asyncHttpClient;
        client.post(context, url, new StringEntity(xml, "UTF-8"), "text/xml; charset=utf-8", this);
    }
}
