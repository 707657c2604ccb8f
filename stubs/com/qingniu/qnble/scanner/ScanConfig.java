package com.qingniu.qnble.scanner;

/**
 * Stand-in for the maker's Bluetooth library: the scan settings, all at their defaults.
 */
public class ScanConfig {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public ScanConfig build() {
            return new ScanConfig();
        }
    }
}
