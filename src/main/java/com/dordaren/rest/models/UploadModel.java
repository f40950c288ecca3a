/*
 * Carries the url returned by the upload endpoints' responses.
 */
package com.dordaren.rest.models;

public class UploadModel {
    public String url;
}
