/*
 * Base of every reply: resultCode 1 is success, resultNote explains any other code.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model;

public class BaseResponse {
	private int resultCode;
	private String resultNote;

	public int getResultCode() {
		return resultCode;
	}

	public String getResultNote() {
		return resultNote;
	}
}
