/*
 * A work slot that carries an id. The constructor rejects a null id, so tryGetId always returns a
 * present value, unlike AnonymousWorkSlot.
 */
package com.alnono.roadmap.scheduling.data.resources;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

public class IdentifiableWorkSlot extends BaseWorkSlot {

    private final String title;

    public IdentifiableWorkSlot(String groupId, int start, int end, int index, String id) {
        super(groupId, start, end, index);
        Preconditions.checkNotNull(id);
        this.title = id;
    }

    @Override
    public Optional<String> tryGetId() {
        return Optional.of(title);
    }

}
