/*
 * Stand-in for the host's API (com.atlassian.application.api.ApplicationKey), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.application.api;

public final class ApplicationKey {

    private final String key;

    private ApplicationKey(final String key) {
        this.key = key;
    }

    public static ApplicationKey valueOf(final String key) {
        // Only null or empty is refused here; the host's class also rejects malformed keys.
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("Invalid application key: " + key);
        }
        return new ApplicationKey(key);
    }

    public String value() {
        return key;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof ApplicationKey && key.equals(((ApplicationKey) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
