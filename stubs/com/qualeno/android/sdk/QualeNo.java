// Stand-in for the payment provider SDK's entry point (com.qualeno.android.sdk.QualeNo): the SDK
// is a billing service and is not served here. start() completes a card registration the way the
// provider's tokenization does: it posts the card data with the pre-registration data and access
// key as a form to the card registration URL the backend returned, and hands the answered
// registration data ("data=...") to the callback; an HTTP error or an "errorCode=..." answer is a
// failure. The network runs on a background thread, the callback on the main looper.
package com.qualeno.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qualeno.android.sdk.domain.service.ServiceCallback;
import com.qualeno.android.sdk.model.CardRegistration;
import com.qualeno.android.sdk.model.ErrorCode;
import com.qualeno.android.sdk.model.LogLevel;
import com.qualeno.android.sdk.model.MangoError;
import com.qualeno.android.sdk.model.RequestObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QualeNo {
    private static final String TAG = "QualeNo";
    private static final int TIMEOUT_MS = 15000;
    private static final Pattern ERROR_CODE = Pattern.compile("errorCode=([^&\\s]*)");

    private final Handler mainHandler;
    private Callback callback;
    private String baseURL;
    private String clientId;
    private String cardPreregistrationId;
    private String cardRegistrationURL;
    private String preregistrationData;
    private String accessKey;
    private String cardNumber;
    private String cardExpirationDate;
    private String cardCvx;
    private LogLevel logLevel = LogLevel.NONE;

    private QualeNo(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public static QualeNo with(Context context) {
        return new QualeNo(context);
    }

    public QualeNo callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public QualeNo baseURL(String baseURL) {
        this.baseURL = baseURL;
        return this;
    }

    public QualeNo clientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public QualeNo cardPreregistrationId(String cardPreregistrationId) {
        this.cardPreregistrationId = cardPreregistrationId;
        return this;
    }

    public QualeNo cardRegistrationURL(String cardRegistrationURL) {
        this.cardRegistrationURL = cardRegistrationURL;
        return this;
    }

    public QualeNo preregistrationData(String preregistrationData) {
        this.preregistrationData = preregistrationData;
        return this;
    }

    public QualeNo accessKey(String accessKey) {
        this.accessKey = accessKey;
        return this;
    }

    public QualeNo cardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        return this;
    }

    /** "MM/YY" or "MMYY"; sent as "MMYY". */
    public QualeNo cardExpirationDate(String cardExpirationDate) {
        this.cardExpirationDate = cardExpirationDate;
        return this;
    }

    public QualeNo cardCvx(String cardCvx) {
        this.cardCvx = cardCvx;
        return this;
    }

    public QualeNo logLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public void start() {
        final Callback target = callback;
        if (target == null) {
            log("No callback: nothing to report to, registration not started");
            return;
        }
        if (isEmpty(cardRegistrationURL) || isEmpty(preregistrationData) || isEmpty(accessKey)
                || isEmpty(cardNumber) || isEmpty(cardExpirationDate) || isEmpty(cardCvx)) {
            postFailure(target, new MangoError(ErrorCode.SDK_ERROR.getValue(),
                    "Card registration URL, pre-registration data, access key and card data are required"));
            return;
        }
        final CardData cardData = new CardData(preregistrationData, accessKey, cardNumber.replaceAll("\\D", ""),
                cardExpirationDate.replaceAll("\\D", ""), cardCvx.trim());
        log("Registering card " + cardPreregistrationId + " of client " + clientId + " (" + baseURL + ") at " + cardRegistrationURL);

        new Thread(new Runnable() {
            @Override
            public void run() {
                register(target, cardData);
            }
        }, TAG).start();
    }

    private void register(Callback target, CardData cardData) {
        final MangoError[] fieldError = new MangoError[1];
        List<AbstractMap.SimpleEntry<String, String>> fields = cardData.getFields(new ServiceCallback<Object>() {
            @Override
            public void success(Object type) {
            }

            @Override
            public void failure(MangoError mangoError) {
                fieldError[0] = mangoError;
            }
        });
        if (fieldError[0] != null) {
            postFailure(target, fieldError[0]);
            return;
        }

        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (AbstractMap.SimpleEntry<String, String> field : fields) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);

            connection = (HttpURLConnection) new URL(cardRegistrationURL).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String answer = in != null ? read(in).trim() : "";
            log("Card registration URL answered " + status + ": " + answer);

            Matcher errorCode = ERROR_CODE.matcher(answer);
            if (errorCode.find()) {
                postFailure(target, new MangoError(errorCode.group(1), "Card registration refused (" + answer + ")"));
            } else if (status < 200 || status >= 300) {
                postFailure(target, new MangoError(ErrorCode.SERVER_ERROR.getValue(), "Card registration failed with HTTP " + status));
            } else if (!answer.startsWith("data=")) {
                postFailure(target, new MangoError(ErrorCode.SERVER_ERROR.getValue(), "Unexpected card registration answer"));
            } else {
                final CardRegistration registration = new CardRegistration(answer);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        target.success(registration);
                    }
                });
            }
        } catch (IOException | RuntimeException e) {
            log("Card registration failed: " + e);
            postFailure(target, new MangoError(ErrorCode.NETWORK_ERROR.getValue(), String.valueOf(e.getMessage())));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void postFailure(final Callback target, final MangoError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.failure(error);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private void log(String message) {
        if (logLevel == LogLevel.FULL) {
            Log.d(TAG, message);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * The tokenization form. RequestObject.getFields turns each declared field into a form key,
     * so the field names are the keys the card registration URL reads.
     */
    private static class CardData extends RequestObject {
        private final String data;
        private final String accessKeyRef;
        private final String cardNumber;
        private final String cardExpirationDate;
        private final String cardCvx;

        CardData(String data, String accessKeyRef, String cardNumber, String cardExpirationDate, String cardCvx) {
            this.data = data;
            this.accessKeyRef = accessKeyRef;
            this.cardNumber = cardNumber;
            this.cardExpirationDate = cardExpirationDate;
            this.cardCvx = cardCvx;
        }
    }
}
