/*
 * Pairs a height id with a display label and derives a centimeter value from the id for
 * non-imperial locales.
 */
package co.zenradex.mobile.android.models.profile;

import co.zenradex.mobile.android.Utils;

public class Height {

    private static final double CENTIMETER_CONVERT_BASE = 2.54;

	private long id;
	private String label;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}

    public String getLabelString() {
        if (Utils.isLocaleImperial()) {
            return label;
        } else if (id != 0) {
            // For a non-imperial locale, id 70 gives 70 × 2.54 = 177.8, rounded to 178, so the
            // label is followed by " (178 cm)"; id 0 shows only the label.
            return label + " (" + getCentimeters() + " cm)";
        } else {
            return label;
        }
    }

    public int getCentimeters() {
        return id != 0 ? (int) Math.round(safeLongToInt(id) * CENTIMETER_CONVERT_BASE) : 0;
    }

    public static int safeLongToInt(long l) {
        // Clamps to the int range before the cast, so 3000000000L becomes Integer.MAX_VALUE
        // instead of wrapping.
        return (int) Math.max(Math.min(Integer.MAX_VALUE, l), Integer.MIN_VALUE);
    }
}
