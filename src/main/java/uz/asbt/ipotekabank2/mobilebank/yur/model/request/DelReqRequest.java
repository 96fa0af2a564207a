/*
 * Session request fixed to METHOD_DEL_REQ_RMFI that carries one id, held as a string and null
 * until setId runs.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model.request;

import uz.asbt.ipotekabank2.mobilebank.yur.model.SessionRequest;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.Constants;

public class DelReqRequest extends SessionRequest {

    private String id;

    public DelReqRequest() {
        super(Constants.METHOD_DEL_REQ_RMFI);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
