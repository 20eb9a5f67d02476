package gw.raskleyka.helpers;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the REST services on the server's API URL; a token, when given, goes as is into the
 * Authorization header of every request.
 */
public class ServiceGenerator {

    /**
     * Where the API is served; Constants.BaseURL unless pointed elsewhere.
     */
    public static String apiBaseUrl = Constants.BaseURL;

    /**
     * Callbacks run on the main thread, where they may touch views.
     */
    private static final Executor mainThread = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Every callback is posted to the main looper and runs there in posting order.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /**
     * Each call builds a new client and Retrofit. A null token means no Authorization header is
     * added.
     */
    public static <S> S createService(Class<S> serviceClass, final String token) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        if (token != null) {
            httpClient.addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    // header() replaces any Authorization value already on the request.
                    Request request = chain.request().newBuilder()
                            .header("Authorization", token)
                            .build();
                    return chain.proceed(request);
                }
            });
        }

        // apiBaseUrl is read here, so changing it affects only services created later. Retrofit
        // needs it to end with "/". Snake case maps saleCity to sale_city.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .client(httpClient.build())
                .callbackExecutor(mainThread)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .create()))
                .build();
        return retrofit.create(serviceClass);
    }
}
