/*
 * Immutable holder for a plan's id, optional title and read-only flag. The getters return the
 * constructor arguments unchanged, so the title is whatever Guava Optional the caller passed in.
 */
package com.alnono.roadmap.common.extensions.jpo2;

import com.google.common.base.Optional;

public class DefaultPortfolio2Plan implements Portfolio2Plan {

    private final long id;

    private final Optional<String> title;

    private final boolean readOnly;

    public DefaultPortfolio2Plan(long id, Optional<String> title,
                                 boolean readOnly) {
        this.id = id;
        this.title = title;
        this.readOnly = readOnly;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public Optional<String> getTitle() {
        return title;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }
}
