/*
 * One flag, fixed at construction, decides whether each size passes through one scale factor.
 */
package com.alipay.mobile.scansdk.util;

/**
 * Sizes for the larger layout for older people: sizes and text grow by a fifth, otherwise they
 * stay as given.
 */
public class DimensTransformation {

    private static final float OLDER_PEOPLE_SCALE = 1.2f;

    private final boolean isOlderPeople;

    public DimensTransformation(boolean isOlderPeople) {
        this.isOlderPeople = isOlderPeople;
    }

    public boolean isOlderPeople() {
        return isOlderPeople;
    }

    public int transformSize(int size) {
        // Rounded to the nearest whole unit: 15 becomes 18, and 13 becomes 16 (15.6 rounded).
        return isOlderPeople ? Math.round(size * OLDER_PEOPLE_SCALE) : size;
    }

    public float transformTextSize(float size) {
        // Text sizes stay fractional, so 13 becomes 15.6.
        return isOlderPeople ? size * OLDER_PEOPLE_SCALE : size;
    }
}
