package com.atlassian.jpo.apis;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Picks, among the implementations of one bridge interface, the one whose
 * {@link SupportedVersions} range holds a given API version.
 */
public class BridgeManager<T> {

    private final List<T> bridges;

    public BridgeManager(List<T> bridges) {
        this.bridges = ImmutableList.copyOf(bridges);
    }

    /**
     * The first bridge whose range holds the version; a bridge without the annotation supports no
     * version.
     */
    public Optional<T> getSupportedBridge(Version version) {
        for (T bridge : bridges) {
            SupportedVersions supportedVersions = bridge.getClass().getAnnotation(SupportedVersions.class);
            if (supportedVersions != null && version.isSupported(supportedVersions)) {
                return Optional.of(bridge);
            }
        }
        return Optional.absent();
    }
}
