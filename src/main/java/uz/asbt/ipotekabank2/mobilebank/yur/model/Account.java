/*
 * Serializable holder for one account's details, with every field starting as an empty string and
 * set through the constructor or setters. toString returns only the account number, so any list or
 * spinner that shows the object through toString displays that number.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model;

import java.io.Serializable;

public class Account implements Serializable {

	/**
	 * Fixed version id, so serialized instances stay readable while the class's fields remain
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String account = "";
	private String mfo = "";
	private String name = "";
	private String balance = "";
    private String numDoc = "";
    private String inn = "";
    private String idMfo = "";

    /**
     * The parameter order differs from the field order: idMfo is second, before mfo, so callers
     * must pass it in that position. Null arguments replace the empty-string defaults.
     */
    public Account(String account, String idMfo, String mfo, String name, String balance, String numDoc, String inn) {
        this.account = account;
        this.idMfo = idMfo;
        this.mfo = mfo;
        this.name = name;
        this.balance = balance;
        this.numDoc = numDoc;
        this.inn = inn;
    }

    public String getIdMfo() {
        return idMfo;
    }

    public void setIdMfo(String idMfo) {
        this.idMfo = idMfo;
    }

    public String getInn() {
        return inn;
    }

    public void setInn(String inn) {
        this.inn = inn;
    }

    public String getNumDoc() {
        return numDoc;
    }

    public void setNumDoc(String numDoc) {
        this.numDoc = numDoc;
    }

    public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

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

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String toString() {
		return this.account;
	}
}
