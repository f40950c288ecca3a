/*
 * Base for request types that turns a subclass's own declared fields into name-value pairs by
 * reflection, with each field's name as the key.
 */
package com.qualeno.android.sdk.model;

import com.qualeno.android.sdk.domain.service.ServiceCallback;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class RequestObject {
    public List<AbstractMap.SimpleEntry<String, String>> getFields(ServiceCallback cb) {
        Field[] fields = this.getClass().getDeclaredFields();
        List<AbstractMap.SimpleEntry<String, String>> requestData = new ArrayList<>(fields.length);

        for (Field field : fields) {
            try {
                field.setAccessible(true);

                // Each declared field must be a String, since any other type throws an uncaught
                // ClassCastException; a null field gives a null value.
                String value = (String) field.get(this);
                requestData.add(new AbstractMap.SimpleEntry<>(field.getName(), value));
            } catch (IllegalAccessException exception) {
                // Reports the failure to cb and keeps looping, so cb may be called several times
                // and a partial list is still returned.
                cb.failure(new MangoError(ErrorCode.SDK_ERROR.getValue(), exception.getMessage()));
            }
        }

        return requestData;
    }
}
