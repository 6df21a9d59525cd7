/*
 * Implements the @Ignore methods of AORelease on top of the AO columns. Date columns are wrapped
 * in Optional and relation arrays are copied into new lists. setStream resolves the given stream
 * to a stored AOStream and keeps the order range identifier in step with the stream link.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.releases;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

import java.util.List;

public class AOReleaseImpl extends AOIdentifiableImpl {

    private final AORelease data;

    public AOReleaseImpl(AORelease data) {
        super(data);
        this.data = data;
    }

    public List<IExtensionLink> getExtensionLinks() {
        return Lists.newArrayList(data.getAOExtensionLinks());
    }

    public List<IWorkItem> getWorkItems() {
        return Lists.newArrayList(data.getAOWorkItems());
    }

    public IStream getStream() {
        return data.getAOStream();
    }

    /**
     * A null stream only clears the link; the order range identifier keeps its previous "stream-"
     * value.
     */
    public void setStream(IStream stream) {
        if (stream == null) {
            data.setAOStream(null);
            return;
        }

        // If the same stream id is already linked, nothing is written, so the order range
        // identifier is not rewritten either.
        if (data.getAOStream() == null || !data.getAOStream().getId().equals(stream.getId())) {
            try {
                AOStream dbStream;
                // An AOStream instance is used directly, while any other IStream is looked up by
                // its id through stored.
                if (stream instanceof AOStream) {
                    dbStream = (AOStream) stream;
                } else {
                    dbStream = (AOStream) stored(AOStream.class, stream.getId());
                }

                // The order range is written before the link, for example stream id "7" gives
                // "stream-7".
                data.setOrderRangeIdentifier("stream-" + dbStream.getId());
                data.setAOStream((dbStream));
            } catch (Exception ex) {
                // Any failure during the lookup or the writes is rethrown unchecked, because the
                // setter declares no checked exceptions.
                throw new RuntimeException("Failed to set stream parent for release.", ex);
            }

        }
    }

    public Optional<Long> getFixedEndDate() {
        return Optional.fromNullable(data.getAOFixedEndDate());
    }

    public void setFixedEndDate(Long date) {
        data.setAOFixedEndDate(date);
    }

    public Optional<Long> getFixedStartDate() {
        return Optional.fromNullable(data.getAOFixedStartDate());
    }

    public void setFixedStartDate(Long date) {
        data.setAOFixedStartDate(date);
    }

    public Optional<Long> getDeltaStartDate() {
        return Optional.fromNullable(data.getAODeltaStartDate());
    }

    public void setDeltaStartDate(Long date) {
        data.setAODeltaStartDate(date);
    }

    @Override
    protected IEntityPersistence persistence() {
        return null;
    }
}
