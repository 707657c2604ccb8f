package sdk.core.internal.util;

import java.util.Locale;

/**
 * Longitude and latitude as decimal degrees.
 */
public class CoordinateUtils {
    /**
     * A plain decimal number from -180 to 180.
     */
    public static boolean isValidCoordinate(String coordinate) {
        return coordinate != null && coordinate.matches("-?\\d+(\\.\\d+)?")
                && Math.abs(Double.parseDouble(coordinate)) <= 180;
    }

    public static String formatCoordinate(String coordinate) {
        return String.format(Locale.US, "%.6f", Double.parseDouble(coordinate));
    }
}
