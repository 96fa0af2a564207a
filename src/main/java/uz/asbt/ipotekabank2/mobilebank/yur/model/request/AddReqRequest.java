/*
 * Session request whose method code is fixed to METHOD_ADD_REQ_RMFI, so callers only fill in the
 * payload fields. Every field, including sum, procMin and procMax, is held as a string and starts
 * as null. The class does no parsing, format or range checks, so each value goes out exactly as
 * the caller set it.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model.request;

import uz.asbt.ipotekabank2.mobilebank.yur.model.SessionRequest;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.Constants;

public class AddReqRequest extends SessionRequest {

    private String mfo;
    private String inn;
    private String nibbd;
    private String dateDoc;
    private String srok;
    private String cel;
    private String obesp;
    private String currency;
    private String sum;
    private String procMin;
    private String procMax;

    /**
     * Passes 37 from Constants up through SessionRequest and SignedRequest to BaseRequest; the
     * session id and signature stay unset for the caller to add.
     */
    public AddReqRequest() {
        super(Constants.METHOD_ADD_REQ_RMFI);
    }

    public String getMfo() {
        return mfo;
    }

    public void setMfo(String mfo) {
        this.mfo = mfo;
    }

    public String getInn() {
        return inn;
    }

    public void setInn(String inn) {
        this.inn = inn;
    }

    public String getNibbd() {
        return nibbd;
    }

    public void setNibbd(String nibbd) {
        this.nibbd = nibbd;
    }

    public String getDateDoc() {
        return dateDoc;
    }

    public void setDateDoc(String dateDoc) {
        this.dateDoc = dateDoc;
    }

    public String getSrok() {
        return srok;
    }

    public void setSrok(String srok) {
        this.srok = srok;
    }

    public String getCel() {
        return cel;
    }

    public void setCel(String cel) {
        this.cel = cel;
    }

    public String getObesp() {
        return obesp;
    }

    public void setObesp(String obesp) {
        this.obesp = obesp;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getProcMin() {
        return procMin;
    }

    public void setProcMin(String procMin) {
        this.procMin = procMin;
    }

    public String getProcMax() {
        return procMax;
    }

    public void setProcMax(String procMax) {
        this.procMax = procMax;
    }
}
