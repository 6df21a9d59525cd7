/*
 * Stores one custom wording as an upsert. Inside a single custom transaction it first looks up the
 * id of the row that has the key. It then either inserts a new key and value row or overwrites the
 * value of the row it found. The lookup and the write both receive the transaction's connection,
 * so they run together on that connection. Reading and deleting wordings is done in
 * CustomWordingSQL.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.configuration.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.alnono.roadmap.common.data.persistence.ao.entities.configuration.AOCustomWording;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IInsert;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.data.persistence.ao.sql.transactions.BaseTransactionalAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.transactions.ICustomTransaction;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CustomWordingStoreSQL extends BaseTransactionalAOPersistenceSQL {

    public CustomWordingStoreSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }


    /**
     * Sets the value for key and creates the entry when none exists. Calling it twice with the
     * same key leaves a single row whose value is the second one, because the second call finds
     * the id created by the first.
     */
    public void store(final String key, final String value) throws SQLException {
        inCustomTransaction(new ICustomTransaction<Void>() {
            @Override
            public Void execute(Connection connection) throws SQLException {
                String id = sql(new IQuery<String>() {
                    @Override
                    public void sql(AOQueryGenerator generator) throws Exception {
                        // Selects only the row id and filters on a wordKey equal to key.
                        generator.withTable(AOCustomWording.class, "w").select().colId("w").from("w").where().col("w", "wordKey").eq().str(key);
                    }

                    @Override
                    public String handleResult(ResultSet result) throws Exception {
                        // Only the first matching row's id is used. If several rows share the key,
                        // only that row is updated.
                        if (result.next()) {
                            return getString(result, 1);
                        }
                        return null;
                    }
                }, connection, false);

                // A null id means no row has this key yet, so a new row is inserted. Otherwise the
                // found row's value is replaced.
                if (id == null) {
                    sql(new IInsert() {
                        @Override
                        public void sql(AOQueryGenerator generator) throws Exception {
                            // Builds INSERT INTO the table (wordKey, wordValue) VALUES (key,
                            // value). The raw pieces supply the parentheses and the comma between
                            // the two values.
                            generator.withTable(AOCustomWording.class, "w").insert()
                                .tableNoAlias("w").raw("(")
                                .colNoAlias("w", "wordKey")
                                .colNoAlias("w", "wordValue")
                                .raw(") VALUES (").str(key).raw(",").str(value).raw(")");
                        }

                        // The new row's id is not needed, so this handler does nothing.
                        @Override
                        public void hanldeResult(String newId) throws Exception {
                        }
                    }, connection, false);
                } else {
                    sql(new IUpdate() {
                        @Override
                        public void sql(AOQueryGenerator generator) throws Exception {
                            // The update matches on the id from the lookup rather than on the key,
                            // so only that single row changes.
                            generator.withTable(AOCustomWording.class, "w").update().tableNoAlias("w").set()
                                .colNoAlias("w", "wordValue").eq().str(value).where()
                                .colIdNoAlias("w").eq().numeric(id);
                        }
                    }, connection, false);
                }
                // The transaction's result type is Void, so null is the only value it can return.
                return null;
            }
        });
    }
}
