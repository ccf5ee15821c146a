/*
 * Holds one key's configuration for one ad form, filled through setters. The managers read the key
 * and the list of rations, and the list's order is the order in which adapters are tried.
 */
package com.galribex.util.obj;

import java.util.Iterator;
import java.util.List;

/**
 * A key's configuration for one ad form: its rations in order and its display settings.
 */
public class AdRation {
    /**
     * Includes the form's suffix; the managers strip it to get their own key.
     */
    private String key;
    private String suffix;
    private boolean hasAdFill;
    private Extra extra;
    /**
     * With an empty list, a request fails straight away and no app start report is sent.
     */
    private List<Ration> ration;
    private Iterator<Ration> rollovers;
    private double totalWeight;

    /** The app key and the suffix, e.g. "abc_banner". */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public boolean isHasAdFill() {
        return hasAdFill;
    }

    public void setHasAdFill(boolean hasAdFill) {
        this.hasAdFill = hasAdFill;
    }

    public Extra getExtra() {
        return extra;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }

    public List<Ration> getRation() {
        return ration;
    }

    public void setRation(List<Ration> ration) {
        this.ration = ration;
    }

    public void setRollovers(Iterator<Ration> rollovers) {
        this.rollovers = rollovers;
    }

    public void setTotalWeight(double totalWeight) {
        this.totalWeight = totalWeight;
    }
}
