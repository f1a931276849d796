package factories;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Makes the app's HTTP clients. Kind 7 is the redirect client, which returns each 3xx answer as it
 * is so that the redirect follower can read every hop; kind 8 downloads whole countries from
 * Overpass (queries with [timeout:300]); any other kind is the default client.
 *
 * <p>The system property {@value #ENDPOINT_PROPERTY}, when set to a base URL such as
 * http://127.0.0.1:8089, sends every request there instead of to its own host, with the original
 * host in the header {@value #HOST_HEADER}; unset, the real services are called.
 */
public final class ClientFactory implements Function0<OkHttpClient> {
    public static final String ENDPOINT_PROPERTY = "wahooshare.endpoint";
    public static final String HOST_HEADER = "X-Original-Host";

    public final int kind;

    public ClientFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public OkHttpClient invoke() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        switch (kind) {
            case 7:
                builder.followRedirects(false).followSslRedirects(false);
                break;
            case 8:
                builder.readTimeout(330, TimeUnit.SECONDS).callTimeout(360, TimeUnit.SECONDS);
                break;
            default:
                builder.readTimeout(20, TimeUnit.SECONDS);
                break;
        }
        String endpoint = System.getProperty(ENDPOINT_PROPERTY);
        HttpUrl base = endpoint == null ? null : HttpUrl.parse(endpoint);
        if (base != null) {
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                HttpUrl url = request.url();
                HttpUrl local = url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
                return chain.proceed(request.newBuilder().url(local).header(HOST_HEADER, url.host()).build());
            });
        }
        return builder.build();
    }
}
