// Stand-in for DBFlow's ConflictAction: written for this app, holds the one action its adapters name.
package com.raizlabs.android.dbflow.annotation;

/**
 * Only REPLACE here; DBFlow's enum also has NONE, ROLLBACK, ABORT, FAIL and IGNORE.
 */
public enum ConflictAction {
    REPLACE
}
