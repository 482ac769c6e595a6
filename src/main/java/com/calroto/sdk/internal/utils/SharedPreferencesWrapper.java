/*
 * Persists strings, byte arrays and Java-serialized objects in one private SharedPreferences file,
 * which getPreferences reopens on each access. Byte arrays are stored as text from B64.encode
 * through putString, and serializable objects are turned into bytes by ObjectOutputStream and then
 * passed to putBytes. Reads run the same chain backwards: getSerializable calls getBytes, which
 * calls getString. Passing null to any put method removes the key instead of storing a value.
 */
package com.calroto.sdk.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SharedPreferencesWrapper {
    private final static Log.Tag logTag = Log.tag(SharedPreferencesWrapper.class);
    private final Context context;

    public SharedPreferencesWrapper(Context context) {
        this.context = context;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("layer_sdk_prefs", Context.MODE_PRIVATE);
    }

    public boolean putBytes(String key, byte[] bytes) {
        if (bytes == null) {
            // A null array deletes the entry, so a later getBytes returns null.
            return remove(key);
        }
        return putString(key, B64.encode(bytes));
    }

    public boolean putString(String key, String value) {
        if (value == null) {
            return remove(key);
        }

        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether the write succeeded. That result flows
        // back through putBytes and putSerializable.
        return editor.commit();
    }

    public boolean remove(String key) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove(key);
        return editor.commit();
    }

    public boolean putSerializable(String key, Serializable serializable) {
        boolean success = false;
        if (serializable == null) {
            success = remove(key);
        } else {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(stream);
                oos.writeObject(serializable);
                oos.flush();
                stream.flush();
                // The result is true only if serialization and the commit both succeed; an
                // IOException leaves it false.
                success = putBytes(key, stream.toByteArray());
            } catch (IOException ex) {
                Log.error(logTag, "IOException", ex);
            } finally {
                if (oos != null) {
                    try {
                        oos.close();
                        stream.close();
                    } catch (IOException ex) {
                        Log.error(logTag, "IOException closing the stream", ex);
                    }
                }
            }
        }
        return success;
    }

    public Object getSerializable(String key) {
        byte[] bytes = getBytes(key);
        Object obj = null;
        if (bytes != null) {
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
                // Any IOException or ClassNotFoundException is logged and null is returned, the
                // same as for a missing key.
                obj = ois.readObject();
            } catch (IOException ex) {
                Log.error(logTag, "IOException reading the stream", ex);
            } catch (ClassNotFoundException ex) {
                Log.error(logTag, "ClassNotFoundException", ex);
            } finally {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException ex) {
                        Log.error(logTag, "IOException closing the stream", ex);
                    }
                }
            }
        }
        return obj;
    }

    public byte[] getBytes(String key) {
        String string = getString(key);
        // An empty stored string counts as absent and yields null instead of being decoded.
        return (string != null && !string.isEmpty()) ? B64.decode(string) : null;
    }

    public String getString(String key) {
        // A missing key gives null, whatever getString would otherwise use as a default.
        return getPreferences().contains(key) ? getPreferences().getString(key, null) : null;
    }
}
