/*
 * Request body carrying a single nonce string for serialization.
 */
package co.zenradex.mobile.android.models;

public class NonceRequest {
    public String nonce;

    public NonceRequest(String nonce) {
        this.nonce = nonce;
    }
}
