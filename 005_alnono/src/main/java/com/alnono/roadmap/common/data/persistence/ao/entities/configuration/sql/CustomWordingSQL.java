/*
 * Reads and deletes custom wording entries, which are wordKey and wordValue pairs in the
 * AOCustomWording table. Each method passes a query-building callback to the base class's sql
 * helper, and for queries a handleResult callback turns the ResultSet into the return value.
 * Inserting and updating entries is done in CustomWordingStoreSQL.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.configuration.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.persistence.ao.entities.configuration.AOCustomWording;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class CustomWordingSQL extends BaseAOPersistenceSQL {

    public CustomWordingSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }


    /**
     * Loads every wording as a map from key to value. An empty table gives an empty map, not null.
     */
    public Map<String, String> getCustomWordings() throws SQLException {
        return sql(new IQuery<Map<String, String>>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOCustomWording.class, "w").select().col("w", "wordKey").col("w", "wordValue").from("w");
            }

            @Override
            public Map<String, String> handleResult(ResultSet result) throws Exception {
                Map<String, String> retVal = Maps.newHashMap();
                while (result.next()) {
                    String key = getString(result, 1);
                    String wording = getString(result, 2);
                    // If a wordKey appears on several rows, the row read last wins, because
                    // HashMap.put overwrites the earlier value.
                    retVal.put(key, wording);
                }
                return retVal;
            }
        });
    }

    /**
     * Deletes every row whose wordKey equals key exactly. The NoAlias forms write the table and
     * column without the alias w, because the DELETE statement declares none.
     */
    public void remove(final String key) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOCustomWording.class, "w").deleteFrom().tableNoAlias("w").where().colNoAlias("w", "wordKey").eq().str(key);
            }
        });
    }
}
