package com.galribex;

import com.galribex.adapters.AdViewAdapter;
import com.galribex.util.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad network adapters by type key ("<type><suffix>"); those not on the classpath are left out.
 */
public class AdViewAdRegistry {
    /**
     * Keys match Ration.typeKey as "<type><suffix>". Each ad form needs its own entry, even when
     * the adapter class is the same.
     */
    private static final String[][] ADAPTERS = {
            {"997_banner", "com.galribex.adapters.AdFillAdapter"},
            {"997_instl", "com.galribex.adapters.AdFillAdapter"},
            {"997_spread", "com.galribex.adapters.AdFillAdapter"},
    };

    private static AdViewAdRegistry instance;
    private final Map<String, Class<? extends AdViewAdapter>> adapters = new HashMap<>();

    /**
     * A missing class is only logged, so its type key finds no adapter. A class not extending
     * AdViewAdapter throws ClassCastException from asSubclass.
     */
    private AdViewAdRegistry() {
        for (String[] entry : ADAPTERS) {
            try {
                adapters.put(entry[0], Class.forName(entry[1]).asSubclass(AdViewAdapter.class));
            } catch (ClassNotFoundException e) {
                Tools.logInfo("no adapter " + entry[1]);
            }
        }
    }

    /**
     * Built on first use. Synchronized so that two threads cannot both build it.
     */
    public static synchronized AdViewAdRegistry getInstance() {
        if (instance == null) {
            instance = new AdViewAdRegistry();
        }
        return instance;
    }

    /** The adapter class for the type key, null when none. */
    public Class<? extends AdViewAdapter> adapterClassForAdType(String typeKey) {
        return adapters.get(typeKey);
    }
}
