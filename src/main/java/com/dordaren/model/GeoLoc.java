/*
 * Holds a latitude and longitude pair, built from two numbers, a JSON object or a JSON array, and
 * measures distances from it with Android's Location. It has two JSON forms: toString builds an
 * org.json string and the nested Serializer builds a Gson tree, both shaped as a location object
 * holding lat and lng. The SerializedName annotations name the flat fields lat and lng.
 */
package com.dordaren.model;

import android.location.Location;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;
import com.dordaren.rest.models.LocationModel;

import java.io.Serializable;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoLoc implements Serializable{
    @SerializedName("lat")
    private Double _lat;
    @SerializedName("lng")
    private Double _lng;

    /**
     * Starts at 0.0, 0.0 rather than null, so the getters and distFrom have numbers to unbox.
     */
    public GeoLoc () {
        this._lng = this._lat = 0.0;
    }

    public GeoLoc (Double lat, Double lng) {
        this._lat = lat;
        this._lng = lng;
    }

    /**
     * getDouble throws JSONException when a key is missing or not numeric.
     */
    public GeoLoc(JSONObject loc) throws JSONException
    {
        this._lng = loc.getDouble("lng");
        this._lat = loc.getDouble("lat");
    }

    /**
     * The array is read as longitude then latitude: for [2.5, 48.1], _lng becomes 2.5 and _lat
     * 48.1.
     */
    public GeoLoc(JSONArray loc) throws JSONException
    {
        this._lng = loc.getDouble(0);
        this._lat = loc.getDouble(1);
    }

    public Double getLatitude () {
        return this._lat;
    }

    public Double getLongitude () {
        return this._lng;
    }

    public void setPosition (Double lat, Double lng) {
        this._lat = lat;
        this._lng = lng;
    }

    @Deprecated
    public double distFrom (GeoLoc against)
    {
        Location loc_ref = new Location("");
        Location loc_compared = new Location("");

        loc_ref.setLongitude(this._lng);
        loc_ref.setLatitude(this._lat);

        loc_compared.setLongitude(against._lng);
        loc_compared.setLatitude(against._lat);

        return loc_ref.distanceTo(loc_compared);
    }

    /**
     * Copies both points into Location objects and returns distanceTo, the distance in meters as a
     * float widened to double; the GeoLoc overload above works the same way.
     */
    public double distFrom (LocationModel against)
    {
        Location loc_ref = new Location("");
        Location loc_compared = new Location("");

        loc_ref.setLongitude(this._lng);
        loc_ref.setLatitude(this._lat);

        loc_compared.setLongitude(against.lng);
        loc_compared.setLatitude(against.lat);

        return loc_ref.distanceTo(loc_compared);
    }

    /**
     * Gives, for example, {"location":{"lat":48.1,"lng":2.5}}, and null if a put throws
     * JSONException.
     */
    @Override
    public String toString(){
        JSONObject json = null;
        try
        {
            json = new JSONObject();
            JSONObject geoJson = new JSONObject();
            geoJson.put("lat",this._lat);
            geoJson.put("lng",this._lng);
            json.put("location",geoJson);

            return json.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static class Serializer implements JsonSerializer<GeoLoc> {
        // Wraps the coordinates in a "location" object
        @Override
        public JsonElement serialize(GeoLoc loc, Type t,
                                     JsonSerializationContext context) {

            // Any exception while building the tree is printed, and null is returned in place of a
            // JSON element.
            try
            {
                JsonObject json = new JsonObject();
                JsonObject position = new JsonObject();
                position.addProperty("lat",loc.getLatitude());
                position.addProperty("lng",loc.getLongitude());
                json.add("location", position);
                return json;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
    }
}
