package co.zenradex.mobile.android.testing;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix for Robolectric, registered in robolectric.properties: framework drawables named by class
 * (the indeterminate ProgressBar's AnimationScaleListDrawable) are loaded with Resources' class
 * loader, the system one, which here holds the uninstrumented android-all jar that the build
 * compiles against. Load them from the sandbox, as a device loads them from the framework.
 */
@Implements(value = DrawableInflater.class, isInAndroidSdk = false)
public class ShadowDrawableInflater {

    @Implementation
    protected Drawable inflateFromClass(String className) throws ReflectiveOperationException {
        // Under Robolectric this class loader is the sandbox's. The drawable needs a public
        // no-argument constructor, and its static initializers run.
        return Class.forName(className, true, DrawableInflater.class.getClassLoader())
                .asSubclass(Drawable.class).getConstructor().newInstance();
    }
}
