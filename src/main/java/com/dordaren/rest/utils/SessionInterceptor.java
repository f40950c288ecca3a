package com.dordaren.rest.utils;

import android.text.TextUtils;

import com.dordaren.model.Session;
import com.dordaren.util.Configuration;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the session to every REST request and, in debug mode, sends it to the custom server.
 * <p>
 * The token received at sign-in (Session.GetCurrentToken()) travels in the header
 * {@value #HEADER_TOKEN}, as the raw token with no prefix. The header is left out while no session
 * is open (empty token), e.g. for /signin or /signup.
 * <p>
 * In debug mode (Configuration.IsModeDebug(), set from LoginActivity's debug dialog) the scheme,
 * host and port of the request URL are replaced by Configuration.GetCustomServer() ("host",
 * "host:port" or "http://host[:port]") and Configuration.GetCustomPort(); path and query stay.
 */
public class SessionInterceptor implements Interceptor {

    public static final String HEADER_TOKEN = "x-access-token";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        String token = Session.GetCurrentToken();
        if (!TextUtils.isEmpty(token)) {
            builder.header(HEADER_TOKEN, token);
        }

        if (Configuration.IsModeDebug()) {
            builder.url(debugUrl(request.url()));
        }

        return chain.proceed(builder.build());
    }

    /**
     * A server without a scheme keeps the request's scheme. A valid custom port wins over a port
     * given in the server text; without either, the scheme's default port is used. An unreadable
     * server leaves the URL unchanged.
     */
    private HttpUrl debugUrl(HttpUrl url) {
        String server = Configuration.GetCustomServer();
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        server = server.trim();
        HttpUrl custom = HttpUrl.parse(server.contains("://") ? server : url.scheme() + "://" + server);
        if (custom == null) {
            return url;
        }

        HttpUrl.Builder builder = url.newBuilder()
                .scheme(custom.scheme())
                .host(custom.host())
                .port(custom.port());
        try {
            int port = Integer.parseInt(Configuration.GetCustomPort().trim());
            if (port > 0 && port <= 65535) {
                builder.port(port);
            }
        } catch (NumberFormatException e) {
            // No custom port: the server's port stays.
        }
        return builder.build();
    }
}
