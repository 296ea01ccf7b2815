/*
 * Stand-in for the partner's back-end service that ServiceHelper.callService posts to, which can't
 * be had here. It listens at the host and port of bg_service_url, decrypts and verifies the form
 * fields data and sign with the sample keys (both sides of the exchange), and answers the request's
 * fields plus retcode 0000, encrypted and signed as encrypted##sign; a request it cannot decrypt or
 * verify gets a plain JSON answer with a nonzero retcode.
 */
package com.fennovik.backend;

import com.fennovik.webapi.client.RSAUtils;
import com.fennovik.webapi.common.Configs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

public class BackEndService {

	public static HttpServer start() throws IOException {
		URL url = new URL(Configs.getProperty("bg_service_url"));
		HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext(url.getPath(), BackEndService::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).readLine();
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : String.valueOf(body).split("&")) {
			String[] nameValue = pair.split("=", 2);
			form.put(URLDecoder.decode(nameValue[0], "UTF-8"),
					nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
		}
		JSONObject reply;
		String answer;
		try {
			String request = RSAUtils.decrypt(form.get("data"));
			if (!RSAUtils.verify(request, form.get("sign"))) {
				throw new Exception("sign does not match data");
			}
			reply = JSONObject.fromObject(request);
			reply.put("retcode", "0000");
			reply.put("retmsg", "success");
			answer = RSAUtils.encrypt(reply.toString()) + "##" + RSAUtils.sign(reply.toString());
		} catch (Exception e) {
			reply = new JSONObject();
			reply.put("retcode", "9999");
			reply.put("retmsg", "bad request: " + e);
			answer = reply.toString();
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
