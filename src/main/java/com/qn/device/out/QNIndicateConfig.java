package com.qn.device.out;

/**
 * What a scale's indicator shows for a user.
 */
public class QNIndicateConfig {
}
