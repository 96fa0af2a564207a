/*
 * A branch (ODB) that a bank employee works with, from the "odb" list of the login reply.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model;

public class Employee {
	private String mfo;
	private String name;
	private String text;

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

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
