package com.dordaren.rest.models;

import com.google.gson.annotations.SerializedName;

/**
 * codePromo, amount and date come straight from the JSON; date stays an unparsed string.
 */
public class CodesPromoModel {

    @SerializedName("codePromo")
    public CodePromoModel codePromo;

    @SerializedName("amount")
    public float amount;

    @SerializedName("date")
    public String date;
}
