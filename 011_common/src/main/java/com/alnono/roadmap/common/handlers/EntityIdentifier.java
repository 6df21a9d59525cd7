package com.alnono.roadmap.common.handlers;

import com.google.common.base.Function;

/**
 * The id of an entity a request names, with the version the client knows (null when none was
 * sent).
 */
public interface EntityIdentifier {

    Function<EntityIdentifier, String> TO_ID_STRING_TRANSFORMATION = new Function<EntityIdentifier, String>() {
        @Override
        public String apply(EntityIdentifier entityIdentifier) {
            return entityIdentifier.getId();
        }
    };

    String getId();

    Long getVersion();
}
