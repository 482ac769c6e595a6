// Stand-in for DBFlow's NotNull annotation: written for this app, a marker on parameters.
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NotNull {
}
