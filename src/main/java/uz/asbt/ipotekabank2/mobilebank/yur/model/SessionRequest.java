/*
 * Signed request that adds a session id; the method code passes unchanged to the parent, and
 * sessionId stays null until set.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model;

public class SessionRequest extends SignedRequest {
	
	private Integer sessionId;
	
	public SessionRequest(Integer method) {
		super(method);
	}

	public Integer getSessionId() {
		return sessionId;
	}

	public void setSessionId(Integer sessionId) {
		this.sessionId = sessionId;
	}
}
