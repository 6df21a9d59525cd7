/*
 * Read-only view of a plan: numeric id, optional title, read-only flag.
 */
package com.alnono.roadmap.common.extensions.jpo2;

import com.google.common.base.Optional;

public interface Portfolio2Plan {
    long getId();

    Optional<String> getTitle();

    boolean isReadOnly();
}
