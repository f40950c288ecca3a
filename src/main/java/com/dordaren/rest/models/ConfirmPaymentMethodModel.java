/*
 * Has no fields, so Gson maps any JSON object to it without reading any values.
 */
package com.dordaren.rest.models;

public class ConfirmPaymentMethodModel {
}
