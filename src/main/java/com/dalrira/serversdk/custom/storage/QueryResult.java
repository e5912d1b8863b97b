/*
 * Carries one server response: a result code, a time, the column names with positional row values,
 * and a sync mode. DBManager.saveResult reads the mode to choose how the rows are written.
 * describeResultCode turns a code into the text that TaskListener logs and passes to sync
 * listeners.
 */
package com.dalrira.serversdk.custom.storage;

import java.util.List;

/*
 * QueryResult.java: 保存服务返回的结果
 */
public class QueryResult {


	public int getResultCode() {
		return mResultCode;
	}

	public void setResultCode(int mResultCode) {
		this.mResultCode = mResultCode;
	}

	/**
	 * TaskListener treats 0 and 1 as success and every other code as an error.
	 */
	private int mResultCode = 0;
	private long mTime;


	private List<String> mFields = null;
	/**
	 * Each inner list holds one row, its values in the same order as mFields.
	 */
	private List<List<String>> mData = null;
	private String mTableName = null;

	private String mTag = null;

	/**
	 * saveResult acts on "increment" and "all". Any other value goes to the otherPermission path.
	 */
	private String mMode = null;//同步方式

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		mTime = time;
	}

	public List<String> getFields() {
		return mFields;
	}

	public void setFields(List<String> fields) {
		mFields = fields;
	}

	public List<List<String>> getData() {
		return mData;
	}

	public void setData(List<List<String>> data) {
		mData = data;
	}

	public void setTableName(String tableName) {
		mTableName = tableName;
	}

	public void setTag(String tag) {
		this.mTag = tag;
	}

	public String getMode() {
		return mMode;
	}

	public void setMode(String mode) {
		this.mMode = mode;
	}

	/**
	 * Prints the field names and only the row count, not the rows: fields [a, b] with three rows
	 * give fields=a | b, data.size()=3.
	 */
	@Override
	public String toString() {
		
		StringBuilder title = new StringBuilder();
		if(mFields != null ){
			for(int index=0; index<mFields.size(); index++){
				title.append(mFields.get(index));
				
				if(index != (mFields.size()-1)){
					title.append(" | ");
				}
			}
		}
		
		String count = mData == null ? "null" : mData.size() + "";
		return "QueryResult{" +
				"time=" + mTime +
				", fields=" + title +
				", data.size()=" + count +
				", mode='" + mMode +
				"'}";
	}
	
	/**
	 * Codes 0 to 11 each have their own text. 12 and any other value, negatives included, give
	 * UNKNOW ERROR.
	 */
	public static String describeResultCode(int code) {
    	switch (code) {
	    	case 0: {
	    		return "SUCCESS";
	    	}
	    	
	    	case 1: {
	    		return "NO NEW DATA";
	    	}
	    	
	    	case 2: {
	    		return "SIGNATURE ERROR";
	    	}
	    	
	    	case 3: {
	    		return "PARAMETER MISSING";
	    	}
	    	
	    	case 4: {
	    		return "API INVALID";
	    	}
	    	
	    	case 5: {
	    		return "API NOT CONFIG";
	    	}
	    	
	    	case 6: {
	    		return "CPB INVALID";
	    	}
	    	
	    	case 7: {
	    		return "EXE HACK";
	    	}
	    	
	    	case 8: {
	    		return "API IS EXPIRE";
	    	}
	    	
	    	case 9: {
	    		return "TOO FREQUENT";
	    	}
	    	
	    	case 10: {
	    		return "NO NETWORK";
	    	}
	    	
	    	case 11: {
	    		return "NETWORK BUSY";
	    	}
	    	
	    	case 12:
	    	default: {
	    		return "UNKNOW ERROR";
	    	}
    	
    	} 
    }
	
}
