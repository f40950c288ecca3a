/*
 * Reads a failed Retrofit response's error body into an ErrorModel, using the converter that the
 * app's Retrofit instance supplies for that type.
 */
package com.dordaren.util;

import com.google.gson.JsonSyntaxException;
import com.dordaren.Application;
import com.dordaren.rest.models.ErrorModel;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class WSResponseHelper {
    public static ErrorModel getErrorModel(Response<?> response) {
        Converter<ResponseBody, ErrorModel> converter =
                Application.getRestClient().getRetrofit().responseBodyConverter(ErrorModel.class, new Annotation[0]);
        ErrorModel errorModel;

        try {
            // An I/O failure or malformed JSON returns null, so callers must handle a null
            // ErrorModel.
            errorModel = converter.convert(response.errorBody());
        } catch (IOException | JsonSyntaxException e) {
            return null;
        }

        return errorModel;
    }
}
