/*
 * Empty marker event; only its type carries any meaning.
 */
package co.zenradex.mobile.android.events.layer;

public class LayerConnected {
}
