/*
 * Declares three Retrofit POST calls for adding, fetching and deleting requests. All three share
 * the mbank/json path, so the calls differ only in the body object each sends and the response
 * type each expects.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import uz.asbt.ipotekabank2.mobilebank.yur.model.BaseResponse;
import uz.asbt.ipotekabank2.mobilebank.yur.model.SessionRequest;
import uz.asbt.ipotekabank2.mobilebank.yur.model.request.AddReqRequest;
import uz.asbt.ipotekabank2.mobilebank.yur.model.request.DelReqRequest;
import uz.asbt.ipotekabank2.mobilebank.yur.model.request.ReqResponse;

public interface RequestApi {

    @POST("mbank/json")
    Call<BaseResponse> addRmfi(@Body AddReqRequest request);

    @POST("mbank/json")
    Call<ReqResponse> getRmfi(@Body SessionRequest request);

    @POST("mbank/json")
    Call<BaseResponse> delRmfi(@Body DelReqRequest request);

}
