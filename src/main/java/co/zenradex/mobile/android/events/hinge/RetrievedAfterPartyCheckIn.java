/*
 * BaseResponse subclass that adds nothing; only its type tells it apart.
 */
package co.zenradex.mobile.android.events.hinge;

import co.zenradex.mobile.android.models.BaseResponse;

public class RetrievedAfterPartyCheckIn extends BaseResponse {
}
