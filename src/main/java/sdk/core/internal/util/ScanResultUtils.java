package sdk.core.internal.util;

import com.qingniu.qnble.scanner.ScanResult;

/**
 * A scan result can be built on when it has a device and a readable advertisement.
 */
public class ScanResultUtils {
    public static boolean isValidResult(ScanResult result) {
        return result != null && result.getDevice() != null && result.getScanRecord() != null;
    }
}
