/*
 * A recipient card of a card payment (method 34); its value is the 16-digit card number.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model;

public class Card {
	private String mfo;
	private String value;
	private String date;
	private String name;

	public Card() {
	}

	public Card(String mfo, String value, String date, String name) {
		this.mfo = mfo;
		this.value = value;
		this.date = date;
		this.name = name;
	}

	public String getMfo() {
		return mfo;
	}

	public void setMfo(String mfo) {
		this.mfo = mfo;
	}

	public String getId() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
