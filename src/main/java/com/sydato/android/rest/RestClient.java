package com.sydato.android.rest;

import java.lang.reflect.Method;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Calls the server's REST API by name and reports the outcome to a RestCallback.
 */
public class RestClient {

    /**
     * The server's address, a setting that points at this machine.
     */
    public static String sBaseUrl = "http://localhost:8080/";

    private RestCallback mCallback;

    public RestClient(RestCallback callback) {
        mCallback = callback;
    }

    /**
     * Queues the call methodName(args) of the API apiClass. A successful response goes to
     * onSuccess, an error response to onFailure(Response), and a thrown error to
     * onFailure(Throwable).
     */
    @SuppressWarnings("unchecked")
    public void requestAsync(Class<?> apiClass, String methodName, Object... args) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(sBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Object api = retrofit.create(apiClass);
        try {
            for (Method method : apiClass.getMethods()) {
                if (method.getName().equals(methodName)) {
                    ((Call<Object>) method.invoke(api, args)).enqueue(new Callback<Object>() {
                        @Override
                        public void onResponse(Call<Object> call, Response<Object> response) {
                            if (response.isSuccessful()) {
                                mCallback.onSuccess(response);
                            } else {
                                mCallback.onFailure(response);
                            }
                        }

                        @Override
                        public void onFailure(Call<Object> call, Throwable t) {
                            mCallback.onFailure(t);
                        }
                    });
                    return;
                }
            }
            throw new NoSuchMethodException(methodName);
        } catch (Exception e) {
            mCallback.onFailure(e);
        }
    }

    public interface RestCallback {
        void onSuccess(Response response);

        void onFailure(Response response);

        void onFailure(Throwable t);
    }
}
