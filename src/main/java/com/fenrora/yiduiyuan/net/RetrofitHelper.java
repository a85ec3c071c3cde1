package com.fenrora.yiduiyuan.net;

import com.fenrora.yiduiyuan.XQApplication;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit instance the models create their services from: JSON through Gson, calls as
 * RxJava2 Observables, and the saved login token sent in the "token" header of every request.
 */
public class RetrofitHelper {
    /** The system property that holds the base URL of the backend. */
    public static final String KEY_BASE_URL = "yiduiyuan.baseUrl";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";
    /** The request header that carries the token of LoginResponse.getAuthToken(). */
    public static final String HEADER_TOKEN = "token";

    private volatile static Retrofit retrofit;

    private RetrofitHelper() {
    }

    /**
     * Lazily builds the shared instance. The volatile field and the second null check keep
     * concurrent callers to a single instance.
     */
    public static Retrofit getInstance() {
        if (retrofit == null) {
            synchronized (RetrofitHelper.class) {
                if (retrofit == null) {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .addInterceptor(new BackendInterceptor())
                            .build();
                    retrofit = new Retrofit.Builder()
                            .baseUrl(getBaseUrl())
                            .client(client)
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build();
                }
            }
        }
        return retrofit;
    }

    /** The base URL as the setting holds it now, ending with "/" as Retrofit requires. */
    static String getBaseUrl() {
        String url = System.getProperty(KEY_BASE_URL, DEFAULT_BASE_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    /** The saved token, or null before login or when no application is running. */
    private static String getToken() {
        XQApplication application = XQApplication.getInstance();
        return application == null ? null : application.getToken();
    }

    /**
     * Adds the token header, and sends each request to the scheme, host and port the setting
     * holds at the time of the call, so the services the models keep follow a backend that has
     * moved to another port since the instance was built.
     */
    private static class BackendInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            HttpUrl current = HttpUrl.parse(getBaseUrl());
            HttpUrl url = request.url();
            if (current != null && (!current.scheme().equals(url.scheme())
                    || !current.host().equals(url.host()) || current.port() != url.port())) {
                builder.url(url.newBuilder().scheme(current.scheme()).host(current.host())
                        .port(current.port()).build());
            }
            String token = getToken();
            if (token != null && token.length() > 0) {
                builder.header(HEADER_TOKEN, token);
            }
            return chain.proceed(builder.build());
        }
    }
}
