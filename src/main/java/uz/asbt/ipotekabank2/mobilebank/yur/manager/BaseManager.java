/*
 * Generic base for Retrofit managers. The constructor builds an OkHttp client with 30-second
 * timeouts and basic logging, a Gson-converting Retrofit for the given base URL, the Api proxy, a
 * Crypto over the default preferences and the App reference. The public request prepares the
 * payload, lets a Command turn it into a Call, and the private request enqueues it and maps the
 * outcome onto IResponse.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uz.asbt.ipotekabank2.mobilebank.yur.App;
import uz.asbt.ipotekabank2.mobilebank.yur.model.BaseRequest;
import uz.asbt.ipotekabank2.mobilebank.yur.model.BaseResponse;
import uz.asbt.ipotekabank2.mobilebank.yur.model.SessionRequest;
import uz.asbt.ipotekabank2.mobilebank.yur.model.SignedRequest;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.Constants;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.Crypto;

public class BaseManager<Api> {
    protected Api api;
    protected Crypto crypto;
    protected App app;

    public BaseManager(Context context, String url, Class<Api> api) {
        // Bodies carry session ids and signed data, so only request lines are logged
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
        this.api = retrofit.create(api);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        crypto = new Crypto(preferences);

        // Accepts either the App itself or any context whose application is App; any other
        // application class makes the cast throw.
        if (context instanceof App) {
            app = (App) context;
        } else {
            app = (App) context.getApplicationContext();
        }

    }

    /**
     * HTTP success with a body whose result code equals RESULT_CODE_OK goes to onResponse. Any
     * other code goes to onError with the server's result note. An HTTP error or a network failure
     * gives onError("Error"). A successful response with a null body calls neither method. A null
     * listener is tolerated on every path.
     */
    private <T extends BaseResponse, Req extends BaseRequest> void request(Call<T> call, IResponse<T> listener) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (listener != null) {
                    if (response.isSuccessful()) {
                        T body = response.body();
                        if (body != null) {
                            if (body.getResultCode() == Constants.RESULT_CODE_OK)
                                listener.onResponse(response.body());
                            else
                                listener.onError(body.getResultNote());
                        }
                    } else {
                        listener.onError("Error");
                        Log.d("CHAT_MANAGER", "IS NOT SUCCESS");
                    }
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if(listener != null) {
                    listener.onError("Error");
                }
            }
        });
    }

    /**
     * Turns a prepared request into a Retrofit Call; subclasses pass a lambda over one api method.
     */
    protected interface Command<T, R> {
        Call<R> execute(T data);
    }

    /**
     * A request can be both signed and session-bound, and the two steps run in this order.
     * Exceptions from signing, reading the session or building the call are caught and reported as
     * onError("Error"); errors after enqueue arrive through the callback instead.
     */
    public <T extends BaseRequest, R extends BaseResponse> void request(T data, IResponse<R> listener, Command<T, R> command) {
        try {
            if (data instanceof SignedRequest) {
                crypto.sign(data);
            }
            if (data instanceof SessionRequest) {
                ((SessionRequest) data).setSessionId(app.getSessionId());
            }
            Call<R> result = command.execute(data);

            request(result, listener);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError("Error");
            }
        }
    }

    public interface IResponse<T> {
        void onResponse(T item);

        void onError(String message);
    }
}
