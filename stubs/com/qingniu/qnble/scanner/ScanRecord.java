package com.qingniu.qnble.scanner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's Bluetooth library: an advertisement split into its AD structures
 * (length, type, data), keeping the local name and the manufacturer-specific data by company id.
 */
public class ScanRecord {
    private static final int TYPE_SHORT_NAME = 0x08;
    private static final int TYPE_COMPLETE_NAME = 0x09;
    private static final int TYPE_MANUFACTURER_DATA = 0xFF;

    private String deviceName;
    private final Map<Integer, byte[]> manufacturerData = new HashMap<>();

    /**
     * Returns null when a structure runs past the end of the bytes.
     */
    public static ScanRecord parseFromBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ScanRecord record = new ScanRecord();
        int i = 0;
        while (i < bytes.length) {
            int length = bytes[i] & 0xFF;
            if (length == 0) {
                break;
            }
            if (i + length >= bytes.length) {
                return null;
            }
            int type = bytes[i + 1] & 0xFF;
            byte[] data = Arrays.copyOfRange(bytes, i + 2, i + 1 + length);
            if (type == TYPE_SHORT_NAME || type == TYPE_COMPLETE_NAME) {
                record.deviceName = new String(data);
            } else if (type == TYPE_MANUFACTURER_DATA && data.length >= 2) {
                int companyId = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
                record.manufacturerData.put(companyId, Arrays.copyOfRange(data, 2, data.length));
            }
            i += length + 1;
        }
        return record;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * The bytes after the company id, or null when the record has none for that company.
     */
    public byte[] getManufacturerSpecificData(int companyId) {
        return manufacturerData.get(companyId);
    }
}
