/*
 * App configuration read from the "configuration" object. It holds block, cguLink, the default and
 * maximum distance, the default frequency and notify. Every value is kept as a String, so callers
 * must parse the numeric ones themselves.
 */
package com.dordaren.rest.models;

import com.google.gson.annotations.SerializedName;

public class ConfigurationModel {

    @SerializedName("configuration")
    public ConfigModel config;

    public class ConfigModel {
        @SerializedName("block")
        public String block;

        @SerializedName("cgu_link")
        public String cguLink;

        @SerializedName("default_distance")
        public String defaultDistance;

        @SerializedName("default_frequency")
        public String defaultFrequency;

        @SerializedName("max_distance")
        public String maxDistance;

        @SerializedName("notify")
        public String notify;


    }


}
