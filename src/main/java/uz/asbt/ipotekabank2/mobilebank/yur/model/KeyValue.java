/*
 * A spinner or picker entry: a numeric or text key with the text shown for it.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model;

import java.io.Serializable;

public class KeyValue implements Serializable {
	private final String key;
	private final String value;

	public KeyValue(int key, String value) {
		this(String.valueOf(key), value);
	}

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public int getKeyInt() {
		return Integer.parseInt(key);
	}

	public String getKeyString() {
		return key;
	}

	@Override
	public String toString() {
		return value;
	}
}
