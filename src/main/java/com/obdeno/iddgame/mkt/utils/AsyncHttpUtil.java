/*
 * Wraps one shared AsyncHttpClient behind static GET and POST helpers that pass responses to the
 * caller's loopj handler. A static initializer sets a 10-second timeout and the default headers
 * when the class loads. Each helper then reapplies the headers before sending, so the user agent
 * and AUTH values are read at request time. Callers can also reach the raw client through
 * getClient.
 */
package com.obdeno.iddgame.mkt.utils;

import android.content.Context;

import com.obdeno.iddgame.mkt.config.Config;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class AsyncHttpUtil {
	// each request gets its own context over the shared one: HttpClient keeps a request's connection there
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// Wrapping the shared context in a BasicHttpContext keeps attributes a request writes
			// local to that request, while lookups still fall through to the shared parent.
			return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};

	static {
		// The timeout is in milliseconds, so 10 * 1000 gives 10 seconds.
		client.setTimeout(10 * 1000);
		setDefaultHeader();
	}

	public static void get(String urlString, AsyncHttpResponseHandler res) {
		setDefaultHeader();
		client.get(urlString, res);
	}

	public static void get(String urlString, RequestParams params, AsyncHttpResponseHandler res) {
		setDefaultHeader();
		client.get(urlString, params, res);
	}

	public static void get(String urlString, JsonHttpResponseHandler res) {
		setDefaultHeader();
		client.get(urlString, res);
	}

	public static void get(String urlString, RequestParams params, JsonHttpResponseHandler res) {
		setDefaultHeader();
		client.get(urlString, params, res);
	}

	public static void get(String urlString, BinaryHttpResponseHandler bHandler) {
		setDefaultHeader();
		client.get(urlString, bHandler);
	}

	/**
	 * Settings a caller changes on this client affect every helper here, since they all use the
	 * same instance.
	 */
	public static AsyncHttpClient getClient() {
		return client;
	}

	public static void post(String url, RequestParams params, JsonHttpResponseHandler res) {
		setDefaultHeader();
		client.post(url, params, res);

	}

	public static void post(String urlString, RequestParams params, AsyncHttpResponseHandler res) {
		setDefaultHeader();
		client.post(urlString, params, res);

	}

	/**
	 * Runs before each request as well as at class load, so a changed user agent or AUTH value
	 * reaches the next request; Config.PF must exist before this class loads, because the static
	 * block already calls getAuth on it.
	 */
	private static void setDefaultHeader() {
		client.addHeader("Charset", "UTF-8");
		client.addHeader("Accept-Encoding", "gzip, deflate");
		client.addHeader("User-Agent", PhoneInfoUtil.getUserAgent());
		client.addHeader("AUTH", Config.PF.getAuth());
	}
}
