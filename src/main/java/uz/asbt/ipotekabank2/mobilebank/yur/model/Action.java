/*
 * An action that an employee may take on a branch control (method 501), sent back by method 502.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model;

public class Action {
	private String action;
	private String text;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
