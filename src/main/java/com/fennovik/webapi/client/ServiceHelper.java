/*
 * Calls a remote partner service with JSON requests that are signed and RSA-encrypted. callService
 * does this as a server-side POST that returns the decoded reply map, and jumpToPage and getReqUrl
 * build a redirect URL carrying the same data and sign fields. Each entry point first adds the
 * configured partner id to the caller's map, which is therefore changed in place.
 */
package com.fennovik.webapi.client;

import com.fennovik.webapi.common.Configs;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceHelper {
	private Log log = LogFactory.getLog(ServiceHelper.class);


	/**
	 * 服务端调用远程服务
	 * @param params
	 * @return
	 */
	public Map callService(Map params) {

		// Local failures return a map with retcode and retmsg instead of throwing: 1801 for
		// signing, 1802 for encryption, 1803 for an empty reply, 1804 for decryption, 1805 for a
		// bad signature, and 1806 for a verification error.
		params.put("partner", Configs.getProperty("partner"));

		// 构建请求原文
		JSONObject object = JSONObject.fromObject(params);

		// 返回结果
		Map result = new HashMap();

		// The signature covers the plain JSON text, and the reply is checked the same way against
		// its decrypted text.
		String sign = "";
		try {
			// 对原文做签名
			sign = RSAUtils.sign(object.toString());
		} catch (Exception e) {
			e.printStackTrace();
			result.put("retcode", "1801");
			result.put("retmsg", "签名失败，请检查参数配置");
			return result;
		}

		// 对原文加密
		String data = null;
		try {
			data = RSAUtils.encrypt(object.toString());
		} catch (Exception e) {
			e.printStackTrace();
			result.put("retcode", "1802");
			result.put("retmsg", "加密失败，请检查参数配置");
			return result;
		}

		Map reqMap = new HashMap();
		reqMap.put("data", data);
		reqMap.put("sign", sign);

		if (log.isDebugEnabled()) {
			log.debug("请求报文：" + reqMap);
		}

		String ret = HttpPost.getInstance(
				Configs.getProperty("bg_service_url")).post(reqMap);

		if (log.isDebugEnabled()) {
			log.debug("返回报文：" + ret);
		}

		if (ret == null || "".equals(ret.trim())) {
			result.put("retcode", "1803");
			result.put("retmsg", "服务端输出为空");
			return result;
		}

		// A reply without "##" is taken as plain JSON, and its parse errors are not caught here;
		// otherwise the first part is decrypted and the second part is the signature.
		String[] results = ret.split("##");
		if (results.length == 1) {// 未加密的返回信息
			Map m = JSONObject.fromObject(ret);
			result.putAll(m);
			return result;
		}
		String ret_data;
		try {
			ret_data = RSAUtils.decrypt(results[0]);
		} catch (Exception e) {
			e.printStackTrace();
			result.put("retcode", "1804");
			result.put("retmsg", "解密失败，请检查参数配置");
			return result;
		}

		try {
			if (RSAUtils.verify(ret_data, results[1])) {
				Map m = JSONObject.fromObject(ret_data);
				result.putAll(m);
				return result;
			} else {
				result.put("retcode", "1805");
				result.put("retmsg", "验签失败");
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.put("retcode", "1806");
			result.put("retmsg", "调用验签失败，请检查参数配置");
			return result;
		}
	}

	/**
	 * 重定向到远程服务请求页面
	 * @param response
	 * @param params
	 */
	public void jumpToPage(HttpServletResponse response, Map params) {

		params.put("partner", Configs.getProperty("partner"));
		
		// A caller-supplied tradingway is kept here, whereas getReqUrl always replaces it with the
		// configured value.
		if(!params.containsKey("tradingway")){
			params.put("tradingway", Configs.getProperty("tradingway"));
		}
		
		// 构建请求原文
		JSONObject object = JSONObject.fromObject(params);
		try {
			// 对原文做签名
			String sign = RSAUtils.sign(object.toString());	
			// 对原文加密
			String data = RSAUtils.encrypt(object.toString());
			// Both values are URL-encoded as UTF-8 so they can be carried as query parameters.
			sign = URLEncoder.encode(sign, "UTF-8");
			data = URLEncoder.encode(data, "UTF-8");
			String url = Configs.getProperty("pg_service_url") + "?data=" + data + "&sign=" + sign;
			if (log.isDebugEnabled()) {
				log.debug("请求地址：" + url);
			}
			// With a null response only the URL is built and logged; any exception ends the method
			// without a redirect.
			if (null != response) {
				response.sendRedirect(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取请求地址
	 * @param params
	 * @return
	 */
	public String getReqUrl(Map params){
		params.put("partner", Configs.getProperty("partner"));
		params.put("tradingway", Configs.getProperty("tradingway"));
		// 构建请求原文
		JSONObject object = JSONObject.fromObject(params);
		try {
			// 对原文做签名
			String sign = RSAUtils.sign(object.toString());	
			// 对原文加密
			String data = RSAUtils.encrypt(object.toString());
			sign = URLEncoder.encode(sign, "UTF-8");
			data = URLEncoder.encode(data, "UTF-8");
			return Configs.getProperty("pg_service_url") + "?data=" + data + "&sign=" + sign;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null is returned when signing, encryption or encoding fails.
		return null;
	}
}
