/*
 * Computes the pixel width of each cell in a row of equal columns after removing the padding on
 * both sides and the gaps between columns. The Context overload uses the full screen width and
 * four columns.
 */
package co.zenradex.mobile.android.utils;

import android.content.Context;

public class GridCellCalculator {

    public static final int DEFAULT_COLUMNS_COUNT = 4;

    public static int calculateSize(Context context, float horizontalPadding, float horizontalSpacing) {
        return calculateSize(context.getResources().getDisplayMetrics().widthPixels, horizontalPadding, horizontalSpacing, DEFAULT_COLUMNS_COUNT);
    }

    public static int calculateSize(int gridWidth, float horizontalPadding, float horizontalSpacing, int columnsCount) {

        if (gridWidth > 0 && columnsCount > 0) {
            // E.g. width 1080, padding 16, spacing 8 and 4 columns give (1080 - 32 - 24) / 4 =
            // 256; the cast truncates any fraction.
            float cellSize = (gridWidth - horizontalPadding * 2 - horizontalSpacing * (columnsCount - 1)) / columnsCount;
            return (int) cellSize;
        }

        // A zero or negative width or column count gives 0.
        return 0;
    }
}
