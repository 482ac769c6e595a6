/*
 * Inflates every layout file of src/main/res/layout in an AppCompat activity using the app theme.
 * It then scans src/main/java for R.string, R.array and R.plurals references and reads each one. A
 * layout naming a class that cannot be loaded, or a MapFragment while the manifest lacks the Play
 * services version, is printed and skipped instead of failing. All failures go into one list
 * compared with an empty one. The paths are relative, so the test has to run from the module
 * directory.
 */
package co.zenradex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Inflates every layout of src/main/res/layout under the app theme, and reads every string,
     * array and plurals the code names. A layout is only skipped while a class it names (a
     * custom view or a fragment) is not in the build yet, or, for the map, while the manifest
     * lacks the Play services version; those are printed.
     */
    @Test
    public void everyLayoutInflatesAndEveryTextTheCodeUsesIsThere() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before create, so inflation resolves theme attributes against the app
        // theme.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.create().get();
        Resources res = activity.getResources();
        List<String> failures = new ArrayList<>();

        // A file with no matching R.layout field makes getField throw, which fails the whole test
        // rather than adding a list entry.
        String[] files = new File("src/main/res/layout").list();
        for (String file : files) {
            String name = file.replace(".xml", "");
            int id = R.layout.class.getField(name).getInt(null);
            String missing = missingClass(res.getLayout(id), activity);
            if (missing != null) {
                System.out.println("Skipped layout " + name + ": " + missing + " is not in the build yet");
                continue;
            }
            try {
                // Inflating against a throwaway FrameLayout with attachToRoot false gives the root
                // its layout params without attaching it.
                activity.getLayoutInflater().inflate(id, new FrameLayout(activity), false);
            } catch (RuntimeException e) {
                // Both the outer exception and its innermost cause are recorded, so the message
                // shows the wrapper and the root error together.
                Throwable c = e; while (c.getCause() != null) { c = c.getCause(); } failures.add("layout " + name + ": " + e + " / " + c);
            }
        }

        for (String name : usedNames("string")) {
            String text = res.getString(R.string.class.getField(name).getInt(null));
            if (text.isEmpty() || text.equals("TODO")) {
                failures.add("string " + name + " has no words");
            }
        }
        for (String name : usedNames("array")) {
            if (res.getStringArray(R.array.class.getField(name).getInt(null)).length == 0) {
                failures.add("array " + name + " is empty");
            }
        }
        for (String name : usedNames("plurals")) {
            // Quantity 2 with argument 2: the text has to contain the digit, so a plural that
            // drops its count fails, for example "2 matches" passes and "matches" does not.
            String text = res.getQuantityString(R.plurals.class.getField(name).getInt(null), 2, 2);
            if (!text.contains("2") || text.contains("TODO")) {
                failures.add("plurals " + name + ": " + text);
            }
        }
        assertEquals(new ArrayList<String>(), failures);
    }

    /** The first class a layout names (view tag or fragment) that cannot be loaded, else null. */
    private static String missingClass(XmlResourceParser parser, AppCompatActivity activity) throws Exception {
        Bundle meta = activity.getPackageManager()
                .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String cls = parser.getName().equals("fragment")
                    ? parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name")
                    : parser.getName();
            if (cls.equals("com.google.android.gms.maps.MapFragment")
                    && (meta == null || !meta.containsKey("com.google.android.gms.version"))) {
                return "the manifest's com.google.android.gms.version meta-data (MapFragment needs it)";
            }
            if (cls.contains(".")) {
                try {
                    Class.forName(cls);
                } catch (ClassNotFoundException e) {
                    return cls;
                }
            }
        }
        return null;
    }

    /** The R.type names that src/main/java uses. */
    private static Set<String> usedNames(String type) throws IOException {
        // The lookbehind rejects a word character or dot before R, so android.R.string.x is not
        // counted, while getString(R.string.ok) yields ok.
        Pattern pattern = Pattern.compile("(?<![\\w.])R\\." + type + "\\.(\\w+)");
        Set<String> names = new TreeSet<>();
        try (Stream<Path> paths = Files.walk(Paths.get("src/main/java"))) {
            // Turning the stream into an Iterable lets IOException from readAllBytes propagate,
            // which a lambda could not do. The try-with-resources closes the directory walk.
            for (Path path : (Iterable<Path>) paths.filter(p -> p.toString().endsWith(".java"))::iterator) {
                Matcher m = pattern.matcher(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
                while (m.find()) {
                    names.add(m.group(1));
                }
            }
        }
        // An empty set fails with the type as its message, so a wrong path or pattern cannot let
        // the checks pass with nothing checked.
        assertFalse(type, names.isEmpty());
        return names;
    }
}
