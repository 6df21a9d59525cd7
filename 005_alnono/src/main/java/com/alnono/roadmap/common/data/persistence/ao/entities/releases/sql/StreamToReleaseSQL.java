/*
 * Checks whether a release belongs to a given stream, using a single-column query on the release
 * table.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.releases.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;

import java.sql.ResultSet;
import java.sql.SQLException;

public class StreamToReleaseSQL extends BaseAOPersistenceSQL {

    public StreamToReleaseSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }


    /**
     * Selects the release's aoStream column and compares it as a string with streamId. The result
     * is true only when the release row exists and the ids match, so both an unknown release id
     * and a release on another stream give false.
     */
    public boolean validateAssignment(final String streamId, final String releaseId) throws SQLException {
        return sql(new IQuery<Boolean>() {
            @Override
            public void sql(AOQueryGenerator qb) throws Exception {
                qb.withTable(AORelease.class, "r").select().col("r", "aoStream").from("r").where().colId("r").eq().numeric(releaseId);
            }

            @Override
            public Boolean handleResult(ResultSet rs) throws Exception {
                if (rs.next() && getString(rs, 1).equals(streamId)) {
                    return true;
                }

                return false;
            }
        });
    }

}
