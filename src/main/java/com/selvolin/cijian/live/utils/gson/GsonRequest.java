/*
 * Volley request whose parse step decodes the body with the charset named in the response headers,
 * or UTF-8 when none is given. Gson maps that JSON onto the class given to the constructor, and
 * the listener receives the typed object. Charset and JSON syntax failures become a ParseError,
 * which Volley hands to the error listener instead.
 */
package com.selvolin.cijian.live.utils.gson;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * GET请求，用Gson把返回的JSON解析成给定的类。
 */
public class GsonRequest<T> extends Request<T> {

    private final Gson mGson = new Gson();
    private final Class<T> mClass;
    private final Response.Listener<T> mListener;

    public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        // The public constructor always uses GET; the protected one lets a subclass choose the
        // method.
        this(Method.GET, url, clazz, listener, errorListener);
    }

    protected GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                          Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClass = clazz;
        mListener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // The cache entry is built from the response headers, so Volley's cache follows the
            // server's caching headers.
            return Response.success(mGson.fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this with the object parsed above; delivery goes to the main thread by
        // Volley's default.
        mListener.onResponse(response);
    }
}
