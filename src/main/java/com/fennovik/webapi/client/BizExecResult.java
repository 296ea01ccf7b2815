/*
 * Holds the outcome of a back-end business call: an error code, a message, and a list of result
 * tables, where each table is a List of row Maps. Success depends only on the code being non-empty
 * and all zeros. Tables are appended by addDatasets, by setResult with a row, and by
 * mergeBizResult. setResult with a list and clearDatasets replace them, and the getters read
 * tables and first rows by index.
 */
package com.fennovik.webapi.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 业务调用结果返回类(线程不安全)
 */
public class BizExecResult implements Cloneable {
	/**
	 * Any all-zero code, such as this one, makes isSuccess return true; EXECUTE_FAILURE makes it
	 * return false.
	 */
	public static final String EXECUTE_SUCCESS = "0000";
	public static final String EXECUTE_FAILURE = "1";
	public static final String XML_RECORDS = "records";
	public static final String XML_RECORD = "record";
	public static final String XML_ROW = "row";

	private String errorCode = EXECUTE_FAILURE; // 错误代码，对应错误号
	private String errorMessage = ""; // 错误信息,对应于错误描述
	// 业务系统结构：一个数据集合(records)包含多张多个数据表(record)，每个数据表包含多条数据记录(row)，每个数据记录包含多个字段(field)
	private List datasets = null; // 数据集，包含多张数据表

	public BizExecResult() {
		this.errorCode = EXECUTE_FAILURE;
		this.errorMessage = "";
	}

	public BizExecResult(String errCode, String errMsg) {
		this.errorCode = errCode;
		this.errorMessage = errMsg;
	}

	/**
	 * Null or empty codes fail; otherwise each character is checked, so "0000" and "0" succeed
	 * while "0010" or "1" fail.
	 */
	public boolean isSuccess() {
		if (this.errorCode == null || "".equals(this.errorCode)) {
			return false;
		}
		
		 // 错误代码全为0时返回true
		boolean result = true;

		for (int i = 0; i < this.errorCode.length(); i++) {
			if (this.errorCode.charAt(i) != '0') {
				result = false;
				break;
			}
		}

		return result;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public List getDatasets() {
		return datasets;
	}

	public void setDatasets(List datasets) {
		this.datasets = datasets;
	}

	/**
	 * 获取指定序号的数据集(XML数据集)
	 * 
	 * @param iDataSetIndex
	 * @return
	 */
	public List getDataSet(int iDataSetIndex) {
		// Returns null when there are no tables or the index is past the end; the index must not
		// be negative, because a negative value passes this check and reaches get.
		if (this.getDatasets() != null && this.getDatasets().size() > iDataSetIndex) {
			return (List) this.getDatasets().get(iDataSetIndex);
		} else {
			return null;
		}
	}

	/**
	 * 获取第一个数据集
	 * 
	 * @return
	 */
	public List getFirstDataSet() {
		return this.getDataSet(0);
	}
	
	
	/**
	 * 获取第一个数据集的第一行
	 * @return
	 */
	public Map getFirstRow(){
		List data = this.getFirstDataSet();
		if (data != null && data.size()>0) {
			return (Map)data.get(0);
		}
		return null;		
	}
	
	/**
	 * 获取某个数据集的第一行
	 * @param iDataSetIndex
	 * @return
	 */
	public Map getFirstRow(int iDataSetIndex){
		List data = this.getDataSet(iDataSetIndex);
		if (data != null && data.size()>0) {
			return (Map)data.get(0);
		}
		return null;		
	}
	
	

	/**
	 * 清除数据
	 */
	public void clearDatasets() {
		// Clearing also resets the code to EXECUTE_FAILURE, so a cleared result reports failure
		// until a new code is set.
		this.datasets = null;

		this.errorCode = EXECUTE_FAILURE;
		this.errorMessage = "";

	}

	
	/**
	 * Builds a new outer list and new table lists, and copies each row with HashMap.clone, which
	 * copies the row map but shares its keys and values; a row that is not a HashMap raises
	 * ClassCastException.
	 */
	public Object clone() throws CloneNotSupportedException {
		BizExecResult result = new BizExecResult(this.errorCode,this.errorMessage);

		if (this.datasets != null && this.datasets.size() != 0) {
			List recordsClone = new ArrayList();
			for (int i = 0; i < this.datasets.size(); i++) {
				List record = (List) this.datasets.get(i);

				List recordClone = new ArrayList();
				for (int j = 0; j < record.size(); j++) {
					HashMap row = (HashMap) record.get(j);

					HashMap rowClone = (HashMap) row.clone();
					recordClone.add(rowClone);
				}

				recordsClone.add(recordClone);
			}

			result.setDatasets(recordsClone);
		}

		return result;
	}

	public void addDatasets(List datas) {
		if (datas == null)
			return;
		if (this.datasets == null)
			this.datasets = new ArrayList();
		this.datasets.add(datas);
	}

	/**
	 * Wraps the single row as a one-row table and appends it; a null row is still added as such a
	 * table.
	 */
	public void addDatasets(Map datas) {
		if (this.datasets == null)
			this.datasets = new ArrayList();
		List tmpList = new ArrayList();
		tmpList.add(datas);
		this.datasets.add(tmpList);
	}

	public void mergeBizResult(BizExecResult source) {
		if (source != null) {
			this.setErrorCode(source.getErrorCode());
			this.setErrorMessage(source.getErrorMessage());

			List dataSets = source.getDatasets();
			if (dataSets != null) {
				if (this.datasets == null) {
					// The source's own list becomes this result's list, so later additions here
					// also appear in the source.
					this.datasets = dataSets;
				} else {
					for (int i = 0; i < dataSets.size(); i++) {
						this.datasets.add(dataSets.get(i));
					}
				}

			}
		}

	}

	public void setResult(String errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public void setResult(String errorCode, String errorMessage, List datasets) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.datasets = datasets;
	}

	/**
	 * Unlike the list overload, this appends the row as a new one-row table and keeps the existing
	 * tables.
	 */
	public void setResult(String errorCode, String errorMessage, Map dataRow) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		if (this.datasets == null)
			this.datasets = new ArrayList();
		List tmpList = new ArrayList();
		tmpList.add(dataRow);
		this.datasets.add(tmpList);
	}
}
