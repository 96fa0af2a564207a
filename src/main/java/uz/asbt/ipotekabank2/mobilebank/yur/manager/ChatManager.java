/*
 * Singleton client for the chat service, with its own Retrofit and OkHttp setup (20-second connect
 * and write, 30-second read). The base URL comes from the chat.url system property or a default.
 * Each public method sets the phone number to the login when isInside is true and to NO_NUMBER
 * otherwise. requestSigned then adds the device id, signs in the current mode, logs the JSON and
 * enqueues. isInside is shared and is overwritten by every getInstance call, so the last caller's
 * mode applies to all later requests.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uz.asbt.ipotekabank2.mobilebank.yur.App;
import uz.asbt.ipotekabank2.mobilebank.yur.api.ChatApi;
import uz.asbt.ipotekabank2.mobilebank.yur.model.chat.ChatSignedRequest;
import uz.asbt.ipotekabank2.mobilebank.yur.model.chat.CommonChatResponse;
import uz.asbt.ipotekabank2.mobilebank.yur.model.chat.RequestChat;
import uz.asbt.ipotekabank2.mobilebank.yur.model.chat.RequestChatStatus;
import uz.asbt.ipotekabank2.mobilebank.yur.model.chat.RequestEndChat;
import uz.asbt.ipotekabank2.mobilebank.yur.model.chat.RequestInsertMessage;
import uz.asbt.ipotekabank2.mobilebank.yur.model.chat.ResponseChat;
import uz.asbt.ipotekabank2.mobilebank.yur.model.chat.ResponseChatStatus;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.Crypto;

public class ChatManager {
    private static String NO_NUMBER = "NO_PHONE_NUMBER_YUR";
    /**
     * Read once when the class loads, so changing the property later has no effect.
     */
    private static String URL = System.getProperty("chat.url", "http://203.0.113.10:8305/");
    private static ChatManager instance;
    private ChatApi chatApi;
    private Retrofit retrofit;
    private Context context;
    private boolean isInside;
    private Gson gson = new Gson();

    /**
     * The context kept is the one from the first getInstance call; contexts passed later are
     * ignored.
     */
    private ChatManager(Context context) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
        chatApi = retrofit.create(ChatApi.class);
        this.context = context;
    }

    public static ChatManager getInstance(Context context, boolean isInside) {
        if (instance == null) {
            instance = new ChatManager(context);
        }
        // Updated on every call, even when the instance already exists.
        instance.isInside = isInside;
        return instance;
    }

    public void requestChatList(RequestChat request, IResponse<ResponseChat> iResponse){
        App app = (App) context.getApplicationContext();
        request.setPhoneNumber(isInside ? app.getLogin() : NO_NUMBER);
        // The Call is built before requestSigned adds the device id and signature. Retrofit
        // converts the body when the call is enqueued, so those later changes are still sent.
        requestSigned(request, chatApi.requestChatList(request), iResponse);
    }

    public void requestInsertMessage(RequestInsertMessage requestInsertMessage, IResponse<CommonChatResponse> iResponse){
        App app = (App) context.getApplicationContext();
        requestInsertMessage.setPhoneNumber(isInside ? app.getLogin() : NO_NUMBER);
        requestSigned(requestInsertMessage, chatApi.requestInsertMessage(requestInsertMessage), iResponse);
    }

    public void requestChatStatus(IResponse<ResponseChatStatus> iResponse){
        RequestChatStatus request = new RequestChatStatus();
        App app = (App) context.getApplicationContext();
        request.setPhoneNumber(isInside ? app.getLogin() : NO_NUMBER);
        requestSigned(request, chatApi.requestChatStatus(request), iResponse);
    }

    public void requestEndChat(RequestEndChat request, IResponse<ResponseChat> iResponse){
        App app = (App) context.getApplicationContext();
        request.setPhoneNumber(isInside ? app.getLogin() : NO_NUMBER);
        requestSigned(request, chatApi.requestEndChat(request), iResponse);
    }

    /**
     * A fresh Crypto over the default preferences is built for every request. Any exception before
     * enqueue is reported as onError("Error").
     */
    private <T extends ChatSignedRequest, R extends CommonChatResponse>void requestSigned(T request, Call<R> call, IResponse iResponse){
        try {
            App app = (App) context.getApplicationContext();
            request.setDeviceId(app.getAndroidId());
            SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(context);
            Crypto crypto = new Crypto(preferenceManager);
            crypto.sign(request, isInside);
            // The request is logged only after the device id and signature are set, so the log
            // shows what is sent.
            Log.d("CHAT_MANAGER", "REQUEST - "+gson.toJson(request));
            request(call, iResponse);
        } catch (Exception e) {
            e.printStackTrace();
            iResponse.onError("Error");
        }

    }
    /**
     * Only HTTP success with a non-null body whose code is 0 reaches onResponse. A non-zero code,
     * a null body, an HTTP error and a network failure all become onError("Error"), so the
     * server's own message is not passed on.
     */
    private <T extends CommonChatResponse>void request( Call<T> call, IResponse iResponse) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful()) {
                    CommonChatResponse body = response.body();
                    if (body != null) {
                        if (body.getCode() == 0) {
                            iResponse.onResponse(response.body());
                            Log.d("CHAT_MANAGER", "RESPONSE - "+ gson.toJson(response.body()));
                        } else {
                            iResponse.onError("Error");
                            Log.d("CHAT_MANAGER", "RESPONSE ERROR - "+ gson.toJson(response.body()));
                        }
                    } else {
                        iResponse.onError("Error");
                    }
                } else {
                    iResponse.onError("Error");
                    Log.d("CHAT_MANAGER", "IS NOT SUCCESS");
                }
            }
            @Override
            public void onFailure(Call<T> call, Throwable t) {
                iResponse.onError("Error");
            }
        });
    }




    /**
     * Separate from BaseManager.IResponse; chat callers such as RatingDialogFragment implement
     * this one.
     */
    public interface IResponse<T> {
        void onResponse(T item);

        void onError(String message);
    }


}
