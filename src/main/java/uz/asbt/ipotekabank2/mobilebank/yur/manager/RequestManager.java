/*
 * Singleton manager for the request API, built on first use with the server.url property or a
 * default URL. Each of the three methods passes a request, a listener and a lambda over one api
 * method to BaseManager.request. That method handles signing, the session id and mapping the
 * response.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.manager;

import android.content.Context;

import uz.asbt.ipotekabank2.mobilebank.yur.api.RequestApi;
import uz.asbt.ipotekabank2.mobilebank.yur.model.BaseResponse;
import uz.asbt.ipotekabank2.mobilebank.yur.model.SessionRequest;
import uz.asbt.ipotekabank2.mobilebank.yur.model.request.AddReqRequest;
import uz.asbt.ipotekabank2.mobilebank.yur.model.request.DelReqRequest;
import uz.asbt.ipotekabank2.mobilebank.yur.model.request.ReqResponse;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.Constants;

public class RequestManager extends  BaseManager<RequestApi> {
    private static RequestManager instance;

    /**
     * The context and URL from the first call are kept for the life of the process.
     */
    public static RequestManager get(Context context) {
        if (instance == null)
            instance = new RequestManager(context, System.getProperty("server.url", "https://mobile.example:8445/"), RequestApi.class);
        return instance;
    }

    public RequestManager(Context context, String url, Class<RequestApi> api) {
       super(context, url, api);
    }

    public void getRequest(IResponse<ReqResponse> iResponse) {
        // The SessionRequest carries the METHOD_GET_REQ_RMFI method code, and BaseManager fills in
        // its session id before getRmfi is called.
        request(new SessionRequest(Constants.METHOD_GET_REQ_RMFI), iResponse, (SessionRequest request) -> api.getRmfi(request));
    }

    public void deleteRequest(DelReqRequest request, IResponse<BaseResponse> iResponse){
        // Whether this request is signed or gets a session id depends on its run-time type, which
        // BaseManager.request checks against SignedRequest and SessionRequest.
        request(request, iResponse, req -> api.delRmfi(req));
    }

    public void addRequest(AddReqRequest request, IResponse<BaseResponse> iResponse){
        request(request, iResponse, req -> api.addRmfi(req));
    }

}
