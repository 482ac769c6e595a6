// Stand-in for DBFlow's ModelCache: written for this app. The app only names the type (HingeAPI keeps
// fields of it out of Gson); this stand-in caches nothing.
package com.raizlabs.android.dbflow.structure.cache;

public abstract class ModelCache<ModelClass> {
}
