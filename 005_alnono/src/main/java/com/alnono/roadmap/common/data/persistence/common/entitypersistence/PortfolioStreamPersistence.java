/*
 * Adds to the stream persistence plan listings, with or without their releases, and the read and
 * write of a stream's restricted team ids.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * Stores and reads the streams of plans.
 */
public interface PortfolioStreamPersistence extends IStreamPersistence {

    List<IStream> listCustom(String planId) throws SQLException;

    List<IStream> listCustomWithReleases(String planId) throws SQLException;

    Set<String> getRestrictedTeamIds(String streamId) throws SQLException;

    /**
     * The team ids are passed as a Set, so each id is given once.
     */
    void setRestrictedTeamIds(String streamId, Set<String> teamIds) throws SQLException;
}
