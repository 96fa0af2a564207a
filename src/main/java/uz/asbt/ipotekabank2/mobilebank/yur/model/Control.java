/*
 * A control of a branch (method 500): a task with its status and info.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model;

import java.io.Serializable;

public class Control implements Serializable {
	private String id;
	private String title;
	/**
	 * All fields start null and are filled only through the setters or by mapping.
	 */
	private String status;
	private String text;
	private String info;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
