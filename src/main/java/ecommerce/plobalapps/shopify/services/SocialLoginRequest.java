package ecommerce.plobalapps.shopify.services;

import android.content.Context;

import java.io.IOException;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Looks up a social-login customer on the app backend (url: social-login?app_key=&email=
 * &check_and_return_user=1) and emits its JSON answer as text: error 0 and data (id, email, names,
 * password) for a known customer, error 1 otherwise. A non-2xx answer is an error.
 */
public class SocialLoginRequest {

    private final String url;

    public SocialLoginRequest(String url, Context context) {
        this.url = url;
    }

    public Observable<String> execute() {
        return Observable.fromCallable(() -> {
            OkHttpClient client = ecommerce.plobalapps.shopify.common.GraphClient.HTTP;
            try (Response response = client.newCall(new Request.Builder().url(url).get().build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("HTTP " + response.code() + " " + url);
                }
                return response.body().string();
            }
        });
    }
}
