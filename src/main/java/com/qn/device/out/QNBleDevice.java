/*
 * Turns a scan result into a scale description. read checks that the advertisement is a scale's,
 * then decodes the manufacturer bytes into fields, and the getters answer from those fields. The
 * capability getters each test one bit of a 16-bit flags word. The category tests compare the
 * category byte against fixed values. buildFromScan and buildSimpleDevice fill the same instance
 * and return it.
 */
package com.qn.device.out;

import android.bluetooth.BluetoothDevice;

import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;

import java.nio.charset.StandardCharsets;

/**
 * A scale seen in a scan. Its values come from the advertisement's manufacturer data (company
 * 0xFFFF), after the company id: [0] device type, [1] scale category, [2..3] capability flags
 * (little endian, bit numbers below), [4] default algorithm, [5..8] internal model in ASCII.
 */
public class QNBleDevice {
    /**
     * The bit numbers of the capabilities in flags, 0 to 13, each passed to flag().
     */
    private static final int ONE_TO_ONE = 0;
    private static final int ALTERNATE_BROADCAST = 1;
    private static final int DISABLED_SCALE = 2;
    private static final int SUPPORT_WIFI = 3;
    private static final int NORMAL_PREGNANT_SCALE = 4;
    private static final int SUPPORT_READ_DEVICE_INFO = 5;
    private static final int SUPPORT_UPDATE_IDENTIFY_WEIGHT = 6;
    private static final int SUPPORT_RESISTANCE_ADJUST = 7;
    private static final int SUPPORT_EIGHT_ELECTRODES = 8;
    private static final int SUPPORT_ENCRYPT_RES = 9;
    private static final int SUPPORT_ADJUST_BODY_AGE = 10;
    private static final int SUPPORT_BABY_CARRYING_MODEL = 11;
    private static final int SUPPORT_READ_SN = 12;
    private static final int SUPPORT_BOW = 13;

    private String mac;
    private String bluetoothName;
    private String modeId;
    private int deviceType;
    private int scaleCategory;
    private int defaultAlgorithm;
    /**
     * Bytes 2 and 3 combined; bits 14 and 15 are held but not read by any getter.
     */
    private int flags;

    /**
     * Fills this device from a scan; null when the advertisement is not a scale's.
     */
    public QNBleDevice buildFromScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Wraps the raw record in a ScanResult first. On a non-scale record read returns before
        // writing any field, so the instance keeps its earlier values while the caller gets null.
        return read(new ScanResult(device, ScanRecord.parseFromBytes(scanRecord), rssi)) ? this : null;
    }

    /**
     * A device known only by its MAC and internal model.
     */
    public QNBleDevice buildSimpleDevice(String mac, String modeId) {
        // Type, category, algorithm and flags stay at 0 on a fresh instance, so every capability
        // getter and every category test returns false.
        this.mac = mac;
        this.modeId = modeId;
        return this;
    }

    /**
     * Package-private so subclasses such as QNBleBroadcastDevice can reuse it. Indexes 0 to 8 of
     * the manufacturer data are read, so at least nine bytes are needed.
     */
    boolean read(ScanResult result) {
        if (!ScaleBleUtils.isQNScale(result)) {
            return false;
        }
        byte[] data = ScaleBleUtils.getScaleData(result);
        mac = result.getDevice().getAddress();
        bluetoothName = result.getScanRecord().getDeviceName();
        // & 0xFF reads the byte as unsigned. Without it, 0x80 would become -128, and the category
        // tests against 128 to 134 could never match.
        deviceType = data[0] & 0xFF;
        scaleCategory = data[1] & 0xFF;
        // Little endian: with byte 2 = 0x09 and byte 3 = 0x01, flags = 0x0109 = 265. Bits 0, 3 and
        // 8 are set, so one-to-one, Wi-Fi and eight electrodes read true.
        flags = (data[2] & 0xFF) | ((data[3] & 0xFF) << 8);
        defaultAlgorithm = data[4] & 0xFF;
        // Exactly four bytes from index 5, decoded as US-ASCII; a byte above 0x7F decodes to the
        // replacement character.
        modeId = new String(data, 5, 4, StandardCharsets.US_ASCII);
        return true;
    }

    private boolean flag(int bit) {
        // Shift binds tighter than &: for flags 265 and bit 3, 265 >> 3 = 33 and 33 & 1 = 1, so
        // the flag reads true.
        return (flags >> bit & 1) == 1;
    }

    public String getMac() {
        return mac;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getModeId() {
        return modeId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getScaleCategory() {
        return scaleCategory;
    }

    public int getDefaultAlgorithm() {
        return defaultAlgorithm;
    }

    public boolean getOneToOne() {
        return flag(ONE_TO_ONE);
    }

    public boolean isAlternateBroadcast() {
        return flag(ALTERNATE_BROADCAST);
    }

    public boolean isDisabledScale() {
        return flag(DISABLED_SCALE);
    }

    public boolean isSupportWifi() {
        return flag(SUPPORT_WIFI);
    }

    public boolean isNormalPregnantScale() {
        return flag(NORMAL_PREGNANT_SCALE);
    }

    public boolean isSupportReadDeviceInfo() {
        return flag(SUPPORT_READ_DEVICE_INFO);
    }

    public boolean isSupportUpdateIdentifyWeight() {
        return flag(SUPPORT_UPDATE_IDENTIFY_WEIGHT);
    }

    public boolean isSupportResistanceAdjust() {
        return flag(SUPPORT_RESISTANCE_ADJUST);
    }

    public boolean isSupportEightElectrodes() {
        return flag(SUPPORT_EIGHT_ELECTRODES);
    }

    public boolean isSupportEncryptRes() {
        return flag(SUPPORT_ENCRYPT_RES);
    }

    public boolean isSupportAdjustBodyAge() {
        return flag(SUPPORT_ADJUST_BODY_AGE);
    }

    public boolean isSupportBabyCarryingModel() {
        return flag(SUPPORT_BABY_CARRYING_MODEL);
    }

    public boolean isSupportReadSN() {
        return flag(SUPPORT_READ_SN);
    }

    public boolean isSupportBow() {
        return flag(SUPPORT_BOW);
    }

    /**
     * Categories 128, 129 and 134.
     */
    public boolean isVaScale() {
        // Any other category, including 0 on a simple device, gives false.
        return scaleCategory == 128 || scaleCategory == 129 || scaleCategory == 134;
    }

    public boolean isOldWspScale() {
        return scaleCategory == 131;
    }

    public boolean isNewWspScale() {
        return scaleCategory == 132;
    }

    /**
     * True only for categories 128, 129, 131, 132 and 134; 130 and 133 do not count.
     */
    public boolean isUserScale() {
        return isVaScale() || isOldWspScale() || isNewWspScale();
    }
}
