/*
 * Sends form-encoded POST requests to a fixed URL and returns the response body as a string.
 * getInstance keeps one HttpPost per URL in a shared map. All instances share a single HttpClient
 * backed by a pooled multi-threaded connection manager that is built on the first call. Timeouts
 * and pool size are read from configuration when the class loads, and post applies the timeouts to
 * the shared manager before each request.
 */
package com.fennovik.webapi.client;

import com.fennovik.webapi.common.Configs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpPost {

	private final static Log log = LogFactory.getLog(HttpPost.class);

	private HttpPost() {
	}

	private static HttpClient httpclient = null;
	private static Map instances = new ConcurrentHashMap();
	private static final Object lock = new Object();
	private static int timeout = 5000;
	private static int sotimeout = 0;
	private static int maxconnectionsperhost = 0;
	private String postURL = null;
	static {
		// Missing or non-numeric settings fall back to a 5000 ms connect timeout, no socket
		// timeout (0), and a pool of 30 connections.
		try {
			timeout = Integer.parseInt(Configs.getProperty("CONNECTION_TIMEOUT"));
		} catch (Exception e) {
			timeout = 5000;
		}
		try {
			sotimeout = Integer.parseInt(Configs.getProperty("SOTIMEOUT"));
		} catch (Exception e) {
			sotimeout = 0;
		}
		try {
			maxconnectionsperhost = Integer.parseInt(Configs.getProperty("MAXCONNECTIONSPERHOST"));
		} catch (Exception e) {
			maxconnectionsperhost = 30;
		}
	}

	public static HttpPost getInstance(String strURL) {
		HttpPost instance = (HttpPost) instances.get(strURL);
		if (instance == null) {
			// The map is read again under the lock, so two threads asking for the same URL create
			// one instance and the shared client is built once.
			synchronized (lock) {
				instance = (HttpPost) instances.get(strURL);
				if (instance == null) {
					if (httpclient == null) {
						MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
						connectionManager.getParams().setDefaultMaxConnectionsPerHost(maxconnectionsperhost);
						// The total pool limit equals the per-host limit, so all URLs together
						// share maxconnectionsperhost connections.
						connectionManager.getParams().setMaxTotalConnections(maxconnectionsperhost);
						httpclient = new HttpClient(connectionManager);
					}
					instance = new HttpPost();
					instance.postURL = strURL;
					instances.put(strURL, instance);
				}
			}
		}
		return instance;
	}

	public String post(Map m) {
		return post(m, "application/x-www-form-urlencoded", "Mozilla/4.0");

	}

	public String post(Map m, String contentType, String userAgent) {
		int status = 0;
		String strRet = null;
		// A negative configured timeout becomes 0, which the connection manager treats as no
		// connect timeout; the socket timeout is set only when positive.
		if (0 <= timeout) {
			httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(timeout);
		} else {
			httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(0);
		}
		if (0 < sotimeout) {
			httpclient.getHttpConnectionManager().getParams().setSoTimeout(sotimeout);
		}
		PostMethod post = new PostMethod(postURL);
		post.addRequestHeader("Content-Type", contentType);
		post.addRequestHeader("User-Agent", userAgent);
		NameValuePair[] nameValuePairs = new NameValuePair[m.size()];
		int i = 0;
		Collection entries = m.entrySet();
		Iterator itEntries = entries.iterator();
		while (itEntries.hasNext()) {
			Map.Entry mapEntry = (Map.Entry) itEntries.next();
			String strKey = mapEntry.getKey().toString();
			// Values are cast to String, so a map value of another type raises ClassCastException
			// before the request is sent.
			nameValuePairs[i++] = new NameValuePair(strKey, (String) m.get(strKey));
		}
		post.setRequestBody(nameValuePairs);
		try {
			status = httpclient.executeMethod(post);

			String charSet = post.getResponseCharSet();
			strRet = getResponseString(post, charSet);
			
			// A non-200 status is only logged and the body is still returned; on an IOException
			// the method returns null instead.
			if (status != HttpStatus.SC_OK) {
				log.error("状态码：" + status + "，返回信息: " + strRet);
			}
		} catch (IOException e) {
			e.printStackTrace();
			log.error(e.toString());
		} finally {
			// Releasing in finally returns the connection to the shared pool even when the call
			// fails.
			post.releaseConnection();

		}
		return strRet;
	}

	private String getResponseString(PostMethod method, String charSet) throws IOException {
		InputStream inputStream = method.getResponseBodyAsStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, charSet));
		StringBuilder sb = new StringBuilder();
		String str;
		// Lines are joined without their line breaks, so a multi-line body comes back as one line.
		while ((str = br.readLine()) != null) {
			sb.append(str);
		}
		return sb.toString();
	}
}
