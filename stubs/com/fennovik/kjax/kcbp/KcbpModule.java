/*
 * Stand-in for the KCBP middleware client, which can't be had here. A call on a node that the
 * factory was given answers error code 0 and one dataset holding one row of the fields it was
 * sent; a call without a function number (g_funcid) answers a nonzero code and no result.
 */
package com.fennovik.kjax.kcbp;

import com.fennovik.kjax.exception.KjaxKcbpExcepiton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KcbpModule {
	private ConnectionFactory factory;

	public void setFactory(ConnectionFactory factory) {
		this.factory = factory;
	}

	public void doKcbpModule(Map param, KcbpResult result) throws KjaxKcbpExcepiton {
		Object node = param.get("kcbp");
		if (factory == null || !factory.hasNode(node)) {
			throw new KjaxKcbpExcepiton("KCBP node not configured: " + node);
		}
		Object funcid = param.get("g_funcid");
		if (funcid == null || "".equals(funcid)) {
			result.set(-1, "no function number (g_funcid)", null);
			return;
		}
		List dataset = new ArrayList();
		dataset.add(new HashMap(param));
		List datasets = new ArrayList();
		datasets.add(dataset);
		result.set(0, "", datasets);
	}
}
