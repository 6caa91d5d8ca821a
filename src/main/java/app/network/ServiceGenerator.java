package app.network;

import android.util.Base64;

import com.squareup.okhttp.OkHttpClient;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

import app.util.AppHelpers;

import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

public class ServiceGenerator {

    /**
     * One static builder is shared by every service this class creates; each call sets its own
     * interceptor on it, under the class lock, before building.
     */
    public static RestAdapter.Builder builder = new RestAdapter.Builder()
            .setEndpoint(SSRApplication.getInstance().getString(R.string.service_url))
            .setClient(new OkClient(new OkHttpClient()));

    public static synchronized <S> S createService(Class<S> serviceClass, String username, String password) {
        // If either credential is null, no Authorization header is added, and any interceptor an
        // earlier call put on the shared builder is taken off.
        if (username != null && password != null) {
            String credentials = AppHelpers.joinThree(username, ":", password);
            // NO_WRAP keeps a line break out of the header value; for example "user:pass" becomes
            // "Basic dXNlcjpwYXNz".
            final String authorization = AppHelpers.newBuilder("Basic ").append(Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP)).toString();

            builder.setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    request.addHeader("Authorization", authorization);
                    request.addHeader("Accept", "application/json");
                }
            });
        } else {
            builder.setRequestInterceptor(RequestInterceptor.NONE);
        }

        return builder.build().create(serviceClass);
    }
}
