package com.galribex.interfaces;

import com.galribex.util.obj.AdRation;

import java.util.List;

/**
 * Receives the configurations of a getConfig call, on the config thread.
 */
public interface ConfigInterface {
    /**
     * Cache and internet loads may both arrive for one call. A later arrival replaces the earlier
     * configuration per key.
     */
    void onConfigLoadedFromCache(List<AdRation> adRations);

    void onConfigLoadedFromInternet(List<AdRation> adRations);

    void onConfigLoadedFialed(String reason);
}
