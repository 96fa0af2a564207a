/*
 * Base response with a list of RequestItem entries held in a field named accounts; the list stays
 * null until set, and getAccounts returns that same reference, not a copy.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model.request;

import java.util.List;

import uz.asbt.ipotekabank2.mobilebank.yur.model.BaseResponse;

public class ReqResponse extends BaseResponse {

    private List<RequestItem> accounts;

    public List<RequestItem> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<RequestItem> accounts) {
        this.accounts = accounts;
    }
}
