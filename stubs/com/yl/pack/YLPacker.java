package com.yl.pack;

/**
 * Stand-in for the maker's packer of licence files and hmac strings. Their content is hidden from
 * readers and no decoder is written here, so nothing is ever unpacked.
 */
public class YLPacker {
    public static String unpack(String packed) {
        return null;
    }
}
