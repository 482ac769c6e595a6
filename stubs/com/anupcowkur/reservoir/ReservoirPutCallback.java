// Stand-in for Reservoir's put callback: written for this app from its callers.
package com.anupcowkur.reservoir;

public interface ReservoirPutCallback {

    void onSuccess();

    void onFailure(Exception e);
}
