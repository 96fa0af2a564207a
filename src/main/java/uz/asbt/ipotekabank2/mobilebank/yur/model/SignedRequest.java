/*
 * Adds a signed string to the base request, null until setSigned; the method code goes straight to
 * BaseRequest's constructor.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model;

public class SignedRequest extends BaseRequest {
	
	private String signed;
	
	public SignedRequest(Integer method) {
		super(method);
	}

	public String getSigned() {
		return signed;
	}

	public void setSigned(String signed) {
		this.signed = signed;
	}
}
