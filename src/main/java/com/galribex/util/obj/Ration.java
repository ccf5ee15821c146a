package com.galribex.util.obj;

/**
 * One ad network's entry in a key's configuration.
 */
public class Ration implements Comparable<Ration> {
    public String nid;
    public int type;
    public String name;
    public int weight;
    public int priority;
    public String key;
    public String key2;
    public String key3;
    public int type2;
    public String logo;
    /** The type and the ad form's suffix, e.g. "997_banner". */
    public String typeKey;
    /** The app key and the suffix, e.g. "abc_banner". */
    public String suffixKey;
    /** The app key. */
    public String parentKey;
    public String startReportUrl;

    /** Lower priority first. */
    @Override
    public int compareTo(Ration other) {
        // Sorting puts priority 1 before 2. Equal priorities compare as equal, whatever the
        // weight.
        return Integer.compare(priority, other.priority);
    }
}
