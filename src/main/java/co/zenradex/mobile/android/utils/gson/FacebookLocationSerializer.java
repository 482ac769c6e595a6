/*
 * Gson serializer that writes a FacebookLocation in the nested id, name and location shape that
 * the matching deserializer reads, plus a success property.
 */
package co.zenradex.mobile.android.utils.gson;

import co.zenradex.mobile.android.models.facebook.FacebookLocation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class FacebookLocationSerializer implements JsonSerializer<FacebookLocation> {

    private final static String JSON_ID = "id";
    private final static String JSON_NAME = "name";
    private final static String JSON_LATITUDE = "latitude";
    private final static String JSON_LONGITUDE = "longitude";
    private final static String JSON_SUCCESS = "success";
    private final static String JSON_LOCATION = "location";

    @Override
    public JsonElement serialize(FacebookLocation facebookLocation, Type typeOfSrc, JsonSerializationContext context) {
        String id = facebookLocation.getId();
        String name = facebookLocation.getName();
        double latitude = facebookLocation.getLatitude();
        double longitude = facebookLocation.getLongitude();
        boolean success = facebookLocation.getSuccess();

        JsonObject jsonObject = new JsonObject();
        // A null id or name is left out rather than written as JSON null, so reading the output
        // back gives an empty string for that field and success false.
        if (id != null) jsonObject.addProperty(JSON_ID, id);
        if (name != null) jsonObject.addProperty(JSON_NAME, name);
        jsonObject.addProperty(JSON_SUCCESS, success);

        // The location object and both coordinates are always written, even when they are 0, so on
        // read-back success depends only on id and name. The written success property is not read
        // by the deserializer.
        JsonObject locationObject = new JsonObject();
        locationObject.addProperty(JSON_LATITUDE, latitude);
        locationObject.addProperty(JSON_LONGITUDE, longitude);
        jsonObject.add(JSON_LOCATION, locationObject);

        return jsonObject;
    }
}
