/*
 * A branch row of the employee's list (method 503), passed on to ControlsActivity.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model;

import java.io.Serializable;

/**
 * Serializable with only String fields, so default serialization carries the whole row into an
 * Intent extra or Bundle.
 */
public class Filial implements Serializable {
	/**
	 * mfo and name describe the branch; the other five fields mirror Control's and stay null until
	 * set.
	 */
	private String mfo;
	private String name;
	private String id;
	private String title;
	private String status;
	private String text;
	private String info;

	public String getMfo() {
		return mfo;
	}

	public void setMfo(String mfo) {
		this.mfo = mfo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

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
