/*
 * Checks that each Prefs handle keeps writing to the storage it was obtained for while other
 * threads ask for other storages, both outside and inside an open transaction.
 */
package co.zenradex.mobile.android.utils.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import co.zenradex.mobile.android.utils.prefs.transaction.SimpleTransaction;

import android.support.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    @Test
    public void eachThreadWritesToTheStorageItAskedFor() throws Exception {
        // This handle is taken before the other thread asks for OTHER and is used only after that
        // thread ends, so the write below checks that it still goes to USER_SETTINGS.
        Prefs settings = Prefs.get(Prefs.Storage.USER_SETTINGS);
        Thread other = new Thread(() -> Prefs.get(Prefs.Storage.OTHER).putBoolean(PrefKeys.FIRST_TIME_PHOTO_EDIT, false));
        other.start();
        other.join();
        settings.putString(PrefKeys.EMAIL, "finn@example.com");

        assertEquals("finn@example.com", Prefs.get(Prefs.Storage.USER_SETTINGS).getString(PrefKeys.EMAIL, ""));
        assertFalse(Prefs.get(Prefs.Storage.OTHER).contains(PrefKeys.EMAIL));

        // a write from another thread while a transaction is open waits for it, and keeps to its own storage
        final Thread[] writer = new Thread[1];
        // The one-element array lets the anonymous transaction hand its thread out to the join
        // below.
        Prefs.inTransaction(Prefs.Storage.USER_SETTINGS, new SimpleTransaction() {
            @Override
            public void onExecute(@NonNull Prefs prefs) {
                writer[0] = new Thread(() -> Prefs.get(Prefs.Storage.OTHER).putString(PrefKeys.METADATA, "{}"));
                writer[0].start();
                try {
                    // The 300 ms limit lets the transaction go on while the writer is still
                    // blocked waiting for it.
                    writer[0].join(300);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                prefs.putString(PrefKeys.LOCATION_STRING, "Seattle");
            }
        });
        // A join with no timeout, made after the transaction has closed, waits for the delayed
        // write before the assertions run.
        writer[0].join();

        assertEquals("{}", Prefs.get(Prefs.Storage.OTHER).getString(PrefKeys.METADATA, ""));
        assertFalse(Prefs.get(Prefs.Storage.USER_SETTINGS).contains(PrefKeys.METADATA));
        assertEquals("Seattle", Prefs.get(Prefs.Storage.USER_SETTINGS).getString(PrefKeys.LOCATION_STRING, ""));
    }
}
