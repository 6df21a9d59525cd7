/*
 * Adds to the release persistence a transform from an IRelease onto an AORelease entity, a listing
 * of a stream's releases, and a lookup of one release per plan.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;

import java.sql.SQLException;
import java.util.List;

/**
 * Stores and reads the releases of plans.
 */
public interface PortfolioReleasePersistence extends IReleasePersistence {

    /**
     * Declared to throw any Exception, not only SQLException.
     */
    void transformRelease(IRelease source, AORelease target) throws Exception;

    List<IRelease> listCustom(String streamId, boolean includeLater) throws SQLException;

    IRelease getLaterReleaseCustom(String planId) throws SQLException;
}
