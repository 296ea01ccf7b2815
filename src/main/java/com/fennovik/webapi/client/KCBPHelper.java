/*
 * Runs back-end calls by function number (lbm) through a KcbpModule and wraps their outcome in a
 * BizExecResult. The module is wired once when the class loads, from the XML properties in
 * /kcbp.xml. Each LbmExec merges configured session fields with the caller's map and passes them
 * through ParamFilter.process. It then maps the back-end error code and result list onto the
 * result's code, message and datasets.
 */
package com.fennovik.webapi.client;

import com.fennovik.kjax.exception.KjaxKcbpExcepiton;
import com.fennovik.kjax.kcbp.ConnectionFactory;
import com.fennovik.kjax.kcbp.KcbpModule;
import com.fennovik.kjax.kcbp.KcbpResult;
import com.fennovik.webapi.common.Configs;
import com.fennovik.webapi.filter.ParamFilter;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KCBPHelper {

	private static KcbpModule kcbpModule = new KcbpModule();
	private static String kcbpNode = null;
	private final static Log log = LogFactory.getLog(KCBPHelper.class);

	static {
		connect();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void connect() {
		Properties properties = new Properties();
		try {
			// All properties from kcbp.xml, including "node", are handed to the factory as the
			// settings of that one node name.
			properties.loadFromXML(KCBPHelper.class.getResourceAsStream("/kcbp.xml"));
			// 获取节点名
			kcbpNode = properties.getProperty("node");
			Map<String, Map> kcbpNodeMap = new HashMap();
			kcbpNodeMap.put(kcbpNode, properties);
			ConnectionFactory connectionFactory = new ConnectionFactory();
			connectionFactory.setKcbpNode(kcbpNodeMap);
			connectionFactory.initFactory();
			kcbpModule.setFactory(connectionFactory);
		} catch (IOException e) {
			// Read and factory errors are only printed and do not stop class loading.
			e.printStackTrace();
		} catch (KjaxKcbpExcepiton kjaxKcbpExcepiton) {
			kjaxKcbpExcepiton.printStackTrace();
		}
	}

	public static BizExecResult LbmExec(Map paramMap) {

		BizExecResult execResult = new BizExecResult();

		HashMap param = getParam(paramMap);
		String lbm = (String) param.get("lbm");
		param.put("lbm", lbm);
		// The filter runs on the merged map, after caller values have overridden the configured
		// defaults.
		ParamFilter.process(param);

		// 打印入参日志（屏蔽密码）
		if (log.isDebugEnabled()) {
			// The log copy masks g_userpwd, so the debug log shows asterisks while the map sent to
			// the back end keeps the real value.
			HashMap logParam = new HashMap(param);
			logParam.put("g_userpwd", "******");
			log.debug("调用" + lbm + "，入参：" + logParam);
		}
		KcbpResult kcbpResult = new KcbpResult();
		try {
			kcbpModule.doKcbpModule(param, kcbpResult);
			// Back-end code 0 becomes EXECUTE_SUCCESS ("0000"), so isSuccess is true, and the
			// back-end result is stored as the datasets list; any other code is kept as its
			// decimal string and this call sets no datasets.
			if (kcbpResult.getErrorCode() == 0) {
				execResult.setResult(BizExecResult.EXECUTE_SUCCESS, kcbpResult.getErrorMessage(),
						(List) kcbpResult.getResult());
				// 打印出参日志
				if (log.isDebugEnabled()) {
					log.debug(lbm + "返回ErrorCode: " + kcbpResult.getErrorCode() + "返回ErrorMsg: " + kcbpResult.getErrorMessage()
							+ " 输出为：" + "\n" + kcbpResult.getResult() + "\n");
				}
			} else {
				execResult.setResult(String.valueOf(kcbpResult.getErrorCode()), kcbpResult.getErrorMessage());
				// 打印出参日志
				if (log.isDebugEnabled()) {
					log.debug(lbm + "返回ErrorCode: " + kcbpResult.getErrorCode() + "返回ErrorMsg: " + kcbpResult.getErrorMessage()
							+ " 没有输出" + "\n");
				}

			}
		} catch (KjaxKcbpExcepiton kjaxKcbpExcepiton) {
			kjaxKcbpExcepiton.printStackTrace();
			if (log.isErrorEnabled()) {
				log.error("Message" + kjaxKcbpExcepiton.getMessage());
				log.error("Cause" + kjaxKcbpExcepiton.getCause());
				for (StackTraceElement stackTrace : kjaxKcbpExcepiton.getStackTrace()) {
					log.error(stackTrace.toString());
				}
			}
			// A thrown KCBP exception yields EXECUTE_FAILURE with the exception message.
			execResult.setResult(BizExecResult.EXECUTE_FAILURE, kjaxKcbpExcepiton.getMessage());
		}

		return execResult;

	}

	private static HashMap<String, String> getParam(Map paramMap) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("g_sysid", Configs.getProperty("g_sysid"));
		param.put("g_menuid", Configs.getProperty("g_menuid")); // 菜单号
		param.put("g_userid", Configs.getProperty("g_userid"));
		param.put("g_userpwd", Configs.getProperty("g_userpwd")); // 用户密码
		param.put("g_orgid", Configs.getProperty("g_orgid"));
		param.put("g_userway", Configs.getProperty("g_userway")); // 身份验证方式
		param.put("g_chkuserid", Configs.getProperty("g_chkuserid"));
		param.put("g_checksno", Configs.getProperty("g_checksno"));
		param.put("g_confirmaction", Configs.getProperty("g_confirmaction"));
		param.put("g_confirmlevel", Configs.getProperty("g_confirmlevel"));
		param.put("g_stationaddr", Configs.getProperty("g_stationaddr")); // 操作站点地址

		// kcbpNode is the node name read from kcbp.xml, so calls go to the node registered in
		// connect.
		param.put("kcbp", kcbpNode); // 节点
		param.put("hostname", Configs.getProperty("hostname"));
		param.put("operorg", Configs.getProperty("operorg"));
		param.put("g_funcid", (String) paramMap.get("lbm")); // 功能号
		// Caller entries are added last and override the configured fields, including g_funcid and
		// g_userpwd, when the same keys are given.
		param.putAll(paramMap);
		return param;
	}
}
