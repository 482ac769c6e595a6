/*
 * Gson deserializer that builds a FacebookLocation from an object holding id, name and a nested
 * location with latitude and longitude. A missing field leaves its default in place instead of
 * throwing. One success flag records whether every expected field was found, and that flag is
 * passed into the model.
 */
package co.zenradex.mobile.android.utils.gson;

import co.zenradex.mobile.android.models.facebook.FacebookLocation;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class FacebookLocationDeserializer implements JsonDeserializer<FacebookLocation> {

    private final static String JSON_ID = "id";
    private final static String JSON_NAME = "name";
    private final static String JSON_LATITUDE = "latitude";
    private final static String JSON_LONGITUDE = "longitude";
    private final static String JSON_LOCATION = "location";

    @Override
    public FacebookLocation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        // An element that is not a JSON object, such as an array or a primitive, makes
        // getAsJsonObject throw rather than produce a failed location.
        JsonObject jsonObject = json.getAsJsonObject();
        String id = "";
        String name = "";
        // With these defaults, a missing coordinate looks the same as a real 0 except through the
        // success flag.
        double latitude = 0;
        double longitude = 0;
        boolean success = true;
        if (jsonObject != null) {
            boolean hasId = jsonObject.has(JSON_ID);
            if (hasId) {
                id = jsonObject.get(JSON_ID).getAsString();
            }

            boolean hasName = jsonObject.has(JSON_NAME);
            if (hasName) {
                name = jsonObject.get(JSON_NAME).getAsString();
            }
            // Each check is ANDed into success, so one missing field makes it false while the
            // fields that are present are still read. For example, {"id":"1","name":"Bar"} yields
            // id 1, name Bar, both coordinates 0 and success false because location is absent.
            success &= hasId & hasName;

            boolean hasLocation = jsonObject.has(JSON_LOCATION);
            if (hasLocation) {
                JsonObject locationObject = jsonObject.get(JSON_LOCATION).getAsJsonObject();
                if (locationObject != null) {
                    boolean hasLatitude = locationObject.has(JSON_LATITUDE);
                    if (hasLatitude) {
                        latitude = locationObject.get(JSON_LATITUDE).getAsDouble();
                    }
                    success &= hasLatitude;

                    boolean hasLongitude = locationObject.has(JSON_LONGITUDE);
                    if (hasLongitude) {
                        longitude = locationObject.get(JSON_LONGITUDE).getAsDouble();
                    }
                    success &= hasLongitude;
                }
                success &= locationObject != null;
            }

            success &= hasLocation;
        }
        success &= jsonObject != null;

        return new FacebookLocation(id, name, latitude, longitude, null, null, success);
    }

}
