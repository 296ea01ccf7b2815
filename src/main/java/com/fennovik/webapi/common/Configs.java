/*
 * Loads /config.properties once, when the class is initialised. A missing or unreadable file is
 * only printed, which leaves every lookup returning null.
 */
package com.fennovik.webapi.common;

import java.io.InputStream;
import java.util.Properties;

/**
 * 配置读取类：/config.properties（类路径），只加载一次；没有的键返回null
 */
public class Configs {
	private static final Properties properties = new Properties();

	static {
		try (InputStream is = Configs.class.getResourceAsStream("/config.properties")) {
			properties.load(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getProperty(String key) {
		return properties.getProperty(key);
	}
}
