/*
 * Plain mutable bean for card details: a name, three fields ending in Pol, and a purpose string.
 * None of them has a default, so each is null until its setter runs.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model;

public class CardDetails {

	private String name;
	private String mfoPol;
	private String lsPol;
	private String namePol;
	private String purpose;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMfoPol() {
		return mfoPol;
	}

	public void setMfoPol(String mfoPol) {
		this.mfoPol = mfoPol;
	}

	public String getLsPol() {
		return lsPol;
	}

	public void setLsPol(String lsPol) {
		this.lsPol = lsPol;
	}

	public String getNamePol() {
		return namePol;
	}

	public void setNamePol(String namePol) {
		this.namePol = namePol;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

}
