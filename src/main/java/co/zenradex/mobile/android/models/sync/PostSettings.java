/*
 * Settings body whose constructor fills defaults: show_degrees gets -1, 0, 1, 2 and 3, threshold
 * is 4 and radius is 25.
 */
package co.zenradex.mobile.android.models.sync;

import java.util.ArrayList;

public class PostSettings {
    public String name;
    public String email;
    public double lat;
    public double lng;
    public String zipcode;
    public String location_string;
    public String orientation;
    public String play_mode;
    public String gender;
    /**
     * Booleans start false, strings null and other numbers 0 until a caller sets them.
     */
    public boolean get_daily_batch_alerts;
    public boolean get_email_pro_tips;
    public boolean get_email_product_announcements;
    public boolean get_email_queue_match_reminders;
    /**
     * A raw list, so it accepts any element type; the constructor adds Integers.
     */
    public ArrayList show_degrees = new ArrayList();
    public long threshold;
    public long radius;
    public long min_age;
    public long max_age;

    public PostSettings() {
        show_degrees.add(-1);
        show_degrees.add(0);
        show_degrees.add(1);
        show_degrees.add(2);
        show_degrees.add(3);

        threshold = 4;
        radius = 25;
    }
}
