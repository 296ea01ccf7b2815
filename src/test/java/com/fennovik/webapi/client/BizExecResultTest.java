/*
 * Checks BizExecResult: success status from the error code, deep cloning of rows, and merging
 * another result into this one.
 */
package com.fennovik.webapi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class BizExecResultTest {

	private static HashMap row(String value) {
		HashMap row = new HashMap();
		row.put("custid", value);
		return row;
	}

	@Test
	public void successMeansAnErrorCodeOfZerosOnly() {
		// Only an all-zero code counts as success: "0010" fails on its nonzero digit, and a null
		// code reports failure instead of throwing.
		assertTrue(new BizExecResult("0000", "").isSuccess());
		assertFalse(new BizExecResult("0010", "").isSuccess());
		assertFalse(new BizExecResult(null, "").isSuccess());
	}

	@Test
	public void cloneCopiesEveryRow() throws Exception {
		BizExecResult result = new BizExecResult();
		result.setResult(BizExecResult.EXECUTE_SUCCESS, "ok", row("10001"));
		BizExecResult clone = (BizExecResult) result.clone();
		// The original row keeps its value after the clone's row is changed, so clone must copy
		// the row maps themselves, not just the lists.
		clone.getFirstRow().put("custid", "changed");
		assertEquals("10001", result.getFirstRow().get("custid"));
		assertEquals(BizExecResult.EXECUTE_SUCCESS, clone.getErrorCode());
	}

	@Test
	public void mergeTakesTheSourceCodeAndAppendsItsDatasets() {
		BizExecResult result = new BizExecResult(BizExecResult.EXECUTE_SUCCESS, "");
		// addDatasets accepts a single row map here, and a list of rows a few lines below.
		result.addDatasets(row("10001"));
		BizExecResult source = new BizExecResult("2001", "failed");
		source.addDatasets(Arrays.asList(row("10002")));
		result.mergeBizResult(source);
		assertEquals("2001", result.getErrorCode());
		assertEquals("failed", result.getErrorMessage());
		// Index 1 is the dataset appended from the source; index 0 still holds the row this result
		// had before the merge.
		assertEquals("10002", result.getFirstRow(1).get("custid"));
		assertEquals("10001", result.getFirstRow().get("custid"));
	}
}
