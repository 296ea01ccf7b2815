/*
 * Exercises ServiceHelper's page URL, its redirect and its back-end call. With the sample keys,
 * RSAUtils can decrypt and verify what the client itself encrypted and signed, so each outgoing
 * request can be read back and compared as JSON.
 */
package com.fennovik.webapi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennovik.backend.BackEndService;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.junit.Test;

public class ServiceHelperTest {
	private final ServiceHelper serviceHelper = new ServiceHelper();

	/**
	 * Arguments alternate name, value; an odd count throws ArrayIndexOutOfBoundsException on the
	 * missing value.
	 */
	private static Map params(String... namesAndValues) {
		Map params = new HashMap();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return params;
	}

	/** URL-decodes a page URL as its receiver does, decrypts its data, checks its sign and gives its fields. */
	private static JSONObject pageRequest(String encodedUrl) throws Exception {
		// The URL is decoded before it is split, and data is taken as the text between "data=" and
		// "&sign=", so data must come before sign.
		String url = URLDecoder.decode(encodedUrl, "UTF-8");
		assertTrue(url, url.startsWith("http://localhost:18080/page?data="));
		String data = url.substring(url.indexOf("data=") + 5, url.indexOf("&sign="));
		String plain = RSAUtils.decrypt(data);
		assertTrue(RSAUtils.verify(plain, url.substring(url.indexOf("&sign=") + 6)));
		return JSONObject.fromObject(plain);
	}

	@Test
	public void reqUrlCarriesCallersFieldsAndPartner() throws Exception {
		JSONObject request = pageRequest(serviceHelper.getReqUrl(params("custid", "10001")));
		// Besides the caller's fields, the request carries partner P0001 and tradingway "1", the
		// value used when the caller gives none.
		assertEquals(JSONObject.fromObject(params("custid", "10001", "partner", "P0001", "tradingway", "1")), request);
	}

	@Test
	public void jumpToPageRedirectsAndKeepsCallersTradingway() throws Exception {
		// A one-element array lets the handler record the redirect target; the handler also fails
		// the test if any method other than sendRedirect is called.
		final String[] location = new String[1];
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletResponse.class }, (proxy, method, args) -> {
					assertEquals("sendRedirect", method.getName());
					return location[0] = (String) args[0];
				});
		// Here the caller's tradingway "2" must override the default "1".
		serviceHelper.jumpToPage(response, params("custid", "10001", "tradingway", "2"));
		JSONObject request = pageRequest(location[0]);
		assertEquals(JSONObject.fromObject(params("custid", "10001", "partner", "P0001", "tradingway", "2")), request);
	}

	@Test
	public void callServiceGetsTheDecryptedAnswerOr1803WhenNothingListens() throws Exception {
		HttpServer backEnd = BackEndService.start();
		Map answer;
		try {
			// The Chinese value checks that UTF-8 survives encryption, the form post and the
			// decrypted answer; the back end echoes the fields and adds retcode 0000.
			answer = serviceHelper.callService(params("custid", "客户10001"));
		} finally {
			backEnd.stop(0);
		}
		assertEquals(params("custid", "客户10001", "partner", "P0001", "retcode", "0000", "retmsg", "success"), answer);
		// The back end is stopped by now, so nothing listens and callService reports retcode 1803
		// instead of throwing.
		assertEquals("1803", serviceHelper.callService(params("custid", "10001")).get("retcode"));
	}

	@Test
	public void callServiceReadsAPlainAnswerInTheCharsetItNames() throws Exception {
		// Listens on the same host and port the client posts to. It answers unencrypted JSON
		// encoded in GBK and names that charset in Content-Type, so callService must decode by the
		// named charset and return the plain fields unchanged.
		HttpServer backEnd = HttpServer.create(new InetSocketAddress("localhost", 18080), 0);
		backEnd.createContext("/service", exchange -> {
			byte[] answer = "{\"retcode\":\"9999\",\"retmsg\":\"验签失败\"}".getBytes("GBK");
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=GBK");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		backEnd.start();
		try {
			assertEquals(params("retcode", "9999", "retmsg", "验签失败"), serviceHelper.callService(params("custid", "10001")));
		} finally {
			backEnd.stop(0);
		}
	}
}
