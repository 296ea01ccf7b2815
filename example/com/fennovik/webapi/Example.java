package com.fennovik.webapi;

import com.fennovik.backend.BackEndService;
import com.fennovik.webapi.client.FileEncryptUtil;
import com.fennovik.webapi.client.KCBPHelper;
import com.fennovik.webapi.client.ServiceHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * Calls each job of the library once with the sample settings and keys, and prints what comes back.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		File dir = new File("target/example");
		dir.mkdirs();
		File source = new File(dir, "statement.txt");
		File encrypted = new File(dir, "statement.enc");
		File decrypted = new File(dir, "statement.dec.txt");
		FileEncryptUtil.writeFile(source, "客户号,资金账号\r\n10001,20001", "UTF-8");
		FileEncryptUtil.encryptFile(source, encrypted, "UTF-8");
		FileEncryptUtil.decryptFile(encrypted, decrypted, "UTF-8");
		System.out.println("file decrypted: " + FileEncryptUtil.getStringByFile(decrypted, "UTF-8"));

		ServiceHelper serviceHelper = new ServiceHelper();
		System.out.println("getReqUrl: " + serviceHelper.getReqUrl(params("custid", "10001")));

		// A dynamic proxy stands in for a servlet response, so no container is needed; whatever
		// method jumpToPage calls, the handler prints its first argument as the redirect target
		// and returns null.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(Example.class.getClassLoader(),
				new Class[] { HttpServletResponse.class }, (proxy, method, methodArgs) -> {
					System.out.println("jumpToPage redirects to: " + methodArgs[0]);
					return null;
				});
		serviceHelper.jumpToPage(response, params("custid", "10001"));

		HttpServer backEnd = BackEndService.start();
		try {
			System.out.println("callService: " + serviceHelper.callService(params("custid", "10001")));
		} finally {
			// Stopping in finally frees the port even when callService throws, so a later run can
			// bind it again.
			backEnd.stop(0);
		}

		System.out.println("LbmExec first row: " + KCBPHelper.LbmExec(params("lbm", "L0101001")).getFirstRow());
	}

	/**
	 * Raw single-entry map, because the helpers shown take untyped Map parameters.
	 */
	private static Map params(String name, String value) {
		Map params = new HashMap();
		params.put(name, value);
		return params;
	}
}
