/*
 * Stand-in for the KCBP middleware client, which can't be had here: it keeps the nodes it is
 * given and connects to nothing.
 */
package com.fennovik.kjax.kcbp;

import com.fennovik.kjax.exception.KjaxKcbpExcepiton;

import java.util.Map;

public class ConnectionFactory {
	private Map<String, Map> kcbpNode;

	public void setKcbpNode(Map<String, Map> kcbpNode) {
		this.kcbpNode = kcbpNode;
	}

	public void initFactory() throws KjaxKcbpExcepiton {
		if (kcbpNode == null || kcbpNode.isEmpty()) {
			throw new KjaxKcbpExcepiton("no KCBP node given");
		}
	}

	boolean hasNode(Object node) {
		return kcbpNode != null && kcbpNode.containsKey(node);
	}
}
