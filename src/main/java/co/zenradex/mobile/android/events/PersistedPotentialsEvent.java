/*
 * Holds the given Potential list by reference, without copying it, and returns that same list from
 * getPotentials.
 */
package co.zenradex.mobile.android.events;

import android.support.annotation.NonNull;

import co.zenradex.mobile.android.data.model.Potential;

import java.util.List;

public class PersistedPotentialsEvent {
    @NonNull
    private List<Potential> mPotentials;

    public PersistedPotentialsEvent(@NonNull List<Potential> potentials) {
        mPotentials = potentials;
    }

    public List<Potential> getPotentials() {
        return mPotentials;
    }
}
