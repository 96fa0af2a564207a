/*
 * Declares four chat calls for Retrofit, each a POST under module/chat whose argument is
 * serialized as the request body. They return Call objects, so nothing is sent until the caller
 * executes or enqueues them. Ending a chat returns the same ResponseChat type as loading the
 * message list, while sending a message returns CommonChatResponse.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import uz.asbt.ipotekabank2.mobilebank.yur.model.chat.CommonChatResponse;
import uz.asbt.ipotekabank2.mobilebank.yur.model.chat.RequestChat;
import uz.asbt.ipotekabank2.mobilebank.yur.model.chat.RequestChatStatus;
import uz.asbt.ipotekabank2.mobilebank.yur.model.chat.RequestEndChat;
import uz.asbt.ipotekabank2.mobilebank.yur.model.chat.RequestInsertMessage;
import uz.asbt.ipotekabank2.mobilebank.yur.model.chat.ResponseChat;
import uz.asbt.ipotekabank2.mobilebank.yur.model.chat.ResponseChatStatus;

public interface ChatApi {

    @POST("module/chat/user-message-list")
    Call<ResponseChat> requestChatList(@Body RequestChat requestChat);

    @POST("module/chat/user-chat-status")
    Call<ResponseChatStatus> requestChatStatus(@Body RequestChatStatus requestChatStatus);

    @POST("module/chat/finish-user-chat")
    Call<ResponseChat> requestEndChat(@Body RequestEndChat requestEndChat);

    @POST("module/chat/insert-user-message")
    Call<CommonChatResponse> requestInsertMessage(@Body RequestInsertMessage insertMessage);

}
