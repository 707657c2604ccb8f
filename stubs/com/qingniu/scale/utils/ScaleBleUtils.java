package com.qingniu.scale.utils;

import com.qingniu.qnble.scanner.ScanResult;

/**
 * Stand-in for the maker's scale library: reads the stand-in advertisement, manufacturer data of
 * company 0xFFFF whose first byte after the id is the device type.
 */
public class ScaleBleUtils {
    public static final int COMPANY_ID = 0xFFFF;

    public static boolean isQNScale(ScanResult result) {
        byte[] data = getScaleData(result);
        return data != null && data.length >= 9;
    }

    /**
     * The device type, or -1 when the result is not a scale's.
     */
    public static int checkScaleType(ScanResult result) {
        return isQNScale(result) ? getScaleData(result)[0] & 0xFF : -1;
    }

    public static byte[] getScaleData(ScanResult result) {
        if (result == null || result.getScanRecord() == null) {
            return null;
        }
        return result.getScanRecord().getManufacturerSpecificData(COMPANY_ID);
    }
}
