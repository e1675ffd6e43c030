/*
 * Stand-in for the legacy Google AdMob mediation API (com.google.ads), an ad service that is not
 * rebuilt here: the size, in dp, that mediation asks a custom event to fill.
 */
package com.google.ads;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
