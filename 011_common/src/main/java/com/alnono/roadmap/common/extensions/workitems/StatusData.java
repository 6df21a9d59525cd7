package com.alnono.roadmap.common.extensions.workitems;

import com.google.common.base.Optional;

/**
 * The status of a linked issue; the category is absent where the issue tracker has none.
 */
public interface StatusData {

    String getId();

    String getName();

    String getIconUrl();

    Optional<String> getCategoryKey();

    Optional<String> getCategoryColor();

    boolean isDone();
}
