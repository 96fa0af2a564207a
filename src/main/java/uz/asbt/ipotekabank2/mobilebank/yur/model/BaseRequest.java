/*
 * Base of every JSON request sent through Retrofit: the server picks the handler by method.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model;

public class BaseRequest {
	private Integer method;

	public BaseRequest(Integer method) {
		this.method = method;
	}

	public Integer getMethod() {
		return method;
	}
}
