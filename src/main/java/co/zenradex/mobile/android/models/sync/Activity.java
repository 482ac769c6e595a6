/*
 * Plain record of an activity post; toString prints uuid under the label uuids and leaves out
 * timestamp.
 */
package co.zenradex.mobile.android.models.sync;

public class Activity {
    public String type;
    public boolean layer_only;
    public String uuid;
    public long timestamp;

    public String toString() {
        return String.format("Activity Post: type: %s, layer_only: %s, uuids: %s", type, layer_only, uuid);
    }
}
