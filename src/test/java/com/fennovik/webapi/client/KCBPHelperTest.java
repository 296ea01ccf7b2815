/*
 * Runs KCBPHelper.LbmExec against KCBP client classes that echo the sent fields back as one row.
 * It checks the fields added from configuration and defaults, and how errors and exceptions become
 * failure codes.
 */
package com.fennovik.webapi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class KCBPHelperTest {

	@Test
	public void lbmExecReturnsTheRowWithConfigFieldsAndDefaultFields() {
		Map paramMap = new HashMap();
		paramMap.put("lbm", "L0101001");
		paramMap.put("custid", "10001");
		BizExecResult result = KCBPHelper.LbmExec(paramMap);
		assertTrue(result.isSuccess());
		Map row = result.getFirstRow();
		// g_userid, operorg and kcbp are filled in by LbmExec, g_funcid comes from the caller's
		// lbm, and fundid and orgid default to empty strings.
		assertEquals("webapi", row.get("g_userid"));
		assertEquals("0001", row.get("operorg"));
		assertEquals("KCBP01", row.get("kcbp"));
		assertEquals("L0101001", row.get("g_funcid"));
		assertEquals("10001", row.get("custid"));
		assertEquals("", row.get("fundid"));
		assertEquals("", row.get("orgid"));
	}

	@Test
	public void lbmExecFailsOnAnErrorCodeOrAnException() {
		Map paramMap = new HashMap();
		// An empty function number makes the module answer -1 with no result; LbmExec passes that
		// code through and leaves the datasets null.
		paramMap.put("lbm", "");
		BizExecResult result = KCBPHelper.LbmExec(paramMap);
		assertEquals("-1", result.getErrorCode());
		assertNull(result.getDatasets());

		paramMap.put("lbm", "L0101001");
		// An unknown node makes the module throw; LbmExec turns that into EXECUTE_FAILURE instead
		// of letting it propagate.
		paramMap.put("kcbp", "UNKNOWN");
		result = KCBPHelper.LbmExec(paramMap);
		assertFalse(result.isSuccess());
		assertEquals(BizExecResult.EXECUTE_FAILURE, result.getErrorCode());
	}
}
