/*
 * The outcome of one MethodTask call: the method sent, the reply's resultCode and resultNote, and
 * the whole reply. A call that failed keeps an empty reply, so screens can still read it.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.utils;

import org.json.JSONObject;

public class ResponseResult {
	private int method;
	private int resultCode;
	private String resultNote;
	private JSONObject jsonObject = new JSONObject();

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultNote() {
		return resultNote;
	}

	public void setResultNote(String resultNote) {
		this.resultNote = resultNote;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}
}
