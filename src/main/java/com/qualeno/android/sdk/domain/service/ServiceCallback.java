/*
 * Generic result callback: success carries a T, failure a MangoError.
 */
package com.qualeno.android.sdk.domain.service;

import com.qualeno.android.sdk.model.MangoError;

public interface ServiceCallback<T> {
    void success(T type);
    void failure(MangoError mangoError);

}
