/*
 * Stand-in for the host's API (com.atlassian.activeobjects.external.ModelVersion), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.activeobjects.external;

/** The version of a plug-in's data model, a whole number; the initial version is 0. */
public final class ModelVersion implements Comparable<ModelVersion> {

    private final int version;

    private ModelVersion(final int version) {
        this.version = version;
    }

    public static ModelVersion valueOf(final String version) {
        return new ModelVersion(version == null || version.trim().isEmpty() ? 0 : Integer.parseInt(version.trim()));
    }

    public boolean isOlderThan(final ModelVersion mv) {
        return compareTo(mv) < 0;
    }

    @Override
    public int compareTo(final ModelVersion mv) {
        return version < mv.version ? -1 : version == mv.version ? 0 : 1;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof ModelVersion && ((ModelVersion) o).version == version;
    }

    @Override
    public int hashCode() {
        return version;
    }

    @Override
    public String toString() {
        return String.valueOf(version);
    }
}
