/*
 * An IntentService whose worker thread takes the class's simple name, passed to the superclass
 * constructor; its intent handler performs no work.
 */
package co.zenradex.mobile.android.services.leak;

import android.app.IntentService;
import android.content.Intent;

//SUPPRESS CHECKSTYLE FinalClass
public final class LeakReportUploadService extends IntentService {
    public LeakReportUploadService() {
        super(LeakReportUploadService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

    }
}
