/*
 * Plain public fields for a key's display settings: three int settings, a report string, and
 * background and foreground colours as separate red, green, blue and alpha ints.
 */
package com.galribex.util.obj;

/**
 * A key's display settings.
 */
public class Extra {
    public int cycleTime;
    public int locationOn;
    public int transition;
    public String report;
    public int bgRed;
    public int bgGreen;
    public int bgBlue;
    public int bgAlpha;
    public int fgRed;
    public int fgGreen;
    public int fgBlue;
    public int fgAlpha;
}
