/*
 * Reads the people of a plan from the AOPerson table, optionally with their abilities and their
 * presence and absence intervals. It also removes a person that no resource points to any more,
 * together with that person's dependent rows. Each public method hands an anonymous IQuery or
 * IUpdate to the inherited sql call: the sql method builds the statement through AOQueryGenerator,
 * and handleResult turns the rows into RestPerson objects or ids, which sql then returns. Persons
 * with an external id can be passed to the user management extension for enrichment. Interval
 * lists come from a PersonIntervalSQL built over the same ActiveObjectsUtilities.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.extensions.usermanagement.UserManagementExtension;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.people.IAbility;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOAbility;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPerson;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOResource;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOAbsence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOPresence;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.entities.people.RestAbility;
import com.alnono.roadmap.common.rest.entities.people.RestAbsence;
import com.alnono.roadmap.common.rest.entities.people.RestPerson;
import com.alnono.roadmap.common.rest.entities.people.RestPresence;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class PersonSQL extends BaseAOPersistenceSQL {
    /**
     * Used only when a caller asks for enrichment: it decides whether an external id is its own
     * and whether that user exists, and it fills the person in.
     */
    private final UserManagementExtension userManagementExtension;
    /**
     * Built in the constructor from the same ActiveObjectsUtilities; it loads presence and absence
     * intervals after handleResult has read all rows.
     */
    private final PersonIntervalSQL personIntervalSQL;

    public PersonSQL(ActiveObjectsUtilities activeObjectsUtilities, UserManagementExtension userManagementExtension) {
        super(activeObjectsUtilities);
        this.userManagementExtension = userManagementExtension;
        this.personIntervalSQL = new PersonIntervalSQL(activeObjectsUtilities);
    }


    /**
     * Returns one RestPerson per AOPerson row of the plan, in the order the database yields them,
     * with title, details, version and external id but no abilities and no intervals.
     */
    public List<IPerson> getAllPersonsWithoutAbilities(final String planId, final boolean enrich) throws SQLException {
        return sql(new IQuery<List<IPerson>>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOPerson.class, "p")
                        .select().col("p", "ID_OTHER", false).col("p", "title").col("p", "details").col("p", "version").col("p", "aoexternal")
                        .from("p")
                        .where().col("p", "aoplan").eq().numeric(planId);
            }

            @Override
            public List<IPerson> handleResult(ResultSet result) throws Exception {
                List<IPerson> retVal = Lists.newArrayList();
                while (result.next()) {
                    // Indexes follow the select list: 1 id, 2 title, 3 details, 4 version, 5
                    // external id, so the version is read from index 4 although it is set after
                    // the external id.
                    String personId = getString(result, 1);
                    String title = getString(result, 2);
                    String details = getString(result, 3);
                    String externalId = getString(result, 5);

                    RestPerson person = new RestPerson(personId, title, null, externalId);
                    person.setDetails(details);
                    person.setVersion(getLong(result, 4));

                    // Without enrich, or when the person has no external id, the user management
                    // extension is never called for this row.
                    if (enrich && person.getExternalId().isPresent()) {
                        enrichPerson(person);
                    }

                    retVal.add(person);
                }
                return retVal;
            }
        });
    }

    /**
     * Returns the plan's persons keyed by id, each with its abilities and intervals. The left join
     * yields one row per ability, or a single row with empty ability columns for a person without
     * abilities, and the shared handleResult folds these rows back into one person each.
     */
    public Map<String, IPerson> getPersons(final String planId, final boolean enrich) throws SQLException {
        return sql(new IQuery<Map<String, IPerson>>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOPerson.class, "p")
                        .withTable(AOAbility.class, "a")
                        .select().colId("p").col("p", "title").col("p", "details").col("p", "version").col("p", "aoexternal")
                        .colId("a").col("a", "targetId").col("a", "targetType").col("a", "abilityValue").col("a", "version")
                        .from("p")
                        .leftJoin().table("a").on().col("a", "aoperson").eq().colId("p")
                        .where().col("p", "aoplan").eq().numeric(planId)
                        .orderBy().colId("p");
            }

            @Override
            public Map<String, IPerson> handleResult(ResultSet result) throws Exception {
                return PersonSQL.this.handleResult(result, enrich);
            }
        });
    }

    /**
     * Precondition: the external id must be present. If the user management claims the id and
     * reports that it exists, it enriches the person.
     */
    private void enrichPerson(IPerson person) {
        String externalId = person.getExternalId().get();
        // The extension's enrich runs only when both checks pass; an id the extension does not
        // claim, or a user that does not exist, leaves the person as it was read.
        if (userManagementExtension.isUserManagementFor(externalId)) {
            if (userManagementExtension.exists(externalId)) {
                userManagementExtension.enrich(person);
            }
        }
    }

    /**
     * Builds each person from the first row that carries its id and ignores the person columns of
     * later rows with the same id. For example, a person with abilities A and B gives two rows:
     * row one creates the person and adds A, and row two only adds B. Persons are held in a
     * HashMap, so the query's ordering is not kept in the result.
     */
    private Map<String, IPerson> handleResult(ResultSet result, boolean enrich) throws SQLException {
        Map<String, IPerson> retVal = Maps.newHashMap();
        while (result.next()) {
            String personId = getString(result, 1);

            if (!retVal.containsKey(personId)) {
                String personTitle = getString(result, 2);
                String personDetails = getString(result, 3);
                String externalId = getString(result, 5);

                RestPerson newPerson = new RestPerson(personId, personTitle, null, externalId);
                newPerson.setDetails(personDetails);
                newPerson.setVersion(getLong(result, 4));

                if (enrich && newPerson.getExternalId().isPresent()) {
                    enrichPerson(newPerson);
                }

                retVal.put(personId, newPerson);
            }

            // extract ability data
            Integer targetId = getInt(result, 7);
            // A null target id means the left join found no ability for this person, so nothing is
            // added; the person itself was already stored above.
            if (targetId != null) {
                RestPerson person = (RestPerson) retVal.get(personId);

                // Ability columns follow the person columns: 6 id, 7 target id, 8 target type, 9
                // value, 10 version.
                RestAbility newAbility = new RestAbility(getString(result, 6));
                newAbility.setTargetId(targetId);
                newAbility.setTargetType(getString(result, 8));
                newAbility.setAbilityValue(getDouble(result, 9));
                newAbility.setVersion(getLong(result, 10));

                // Appends to the person's current ability list and sets it back, so abilities
                // accumulate over all rows of that person.
                List<IAbility> abilties = person.getAbilities();
                abilties.add(newAbility);
                person.setAbilities(abilties);
            }
        }

        // Runs only after every row is read, with two further queries per person, one for
        // presences and one for absences. A plan with 20 persons therefore issues 40 interval
        // queries on top of the main one.
        for (IPerson person : retVal.values()) {
            RestPerson restPerson = (RestPerson) person;
            // extract date intervals
            restPerson.setPresenceIntervals(personIntervalSQL.listForPerson(AOPresence.class, RestPresence.class, person.getId()));
            restPerson.setAbsenceIntervals(personIntervalSQL.listForPerson(AOAbsence.class, RestAbsence.class, person.getId()));
        }

        return retVal;
    }

    /**
     * Deletes the given person when no resource references it any more. Dependent rows go first:
     * presences, absences and abilities, and only then the person. This way no row is left
     * pointing to a deleted person.
     */
    public void deletePersonZombies(final String personId) throws SQLException {
        // delete person zombies: not connected to any resource
        final List<String> zombies = sql(new IQuery<List<String>>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // Selects the given person id only when the correlated subquery counts zero
                // AOResource rows whose aoPerson is that person. The list therefore holds that one
                // id or nothing, and a person still used by any resource is left untouched.
                generator.withTable(AOPerson.class, "p").withTable(AOResource.class, "r")
                        .select().colId("p")
                        .from("p")
                        .where()
                        .raw("(").select().raw("COUNT(*)")
                        .from("r")
                        .where()
                        .col("r", "aoPerson").eq().colId("p")
                        .raw(")").eq().numeric(0)
                        .and().colId("p").eq().numeric(personId);
            }

            @Override
            public List<String> handleResult(ResultSet result) throws Exception {
                List<String> retVal = Lists.newArrayList();
                while (result.next()) {
                    retVal.add(getString(result, 1));
                }
                return retVal;
            }
        });
        // With an empty list no delete runs. Otherwise each delete below uses the zombie list as
        // its IN operand, matching aoPerson in the dependent tables and the id column in AOPerson
        // itself.
        if (zombies.size() > 0) {
            // delete interval data for the zombies
            sql(new IUpdate() {
                @Override
                public void sql(AOQueryGenerator generator) throws Exception {
                    generator.withTable(AOPresence.class, "p")
                            .deleteFrom()
                            .tableNoAlias("p")
                            .where()
                            .inNumeric(new AOQueryGenerator.InOperandCallback() {
                                @Override
                                public void generateOperand(AOQueryGenerator generator) {
                                    generator.colNoAlias("p", "aoPerson");
                                }
                            }, zombies);
                }
            });
            sql(new IUpdate() {
                @Override
                public void sql(AOQueryGenerator generator) throws Exception {
                    generator.withTable(AOAbsence.class, "p")
                            .deleteFrom()
                            .tableNoAlias("p")
                            .where()
                            .inNumeric(new AOQueryGenerator.InOperandCallback() {
                                @Override
                                public void generateOperand(AOQueryGenerator generator) {
                                    generator.colNoAlias("p", "aoPerson");
                                }
                            }, zombies);
                }
            });
            // delete abilities for the zombies
            sql(new IUpdate() {
                @Override
                public void sql(AOQueryGenerator generator) throws Exception {
                    generator.withTable(AOAbility.class, "a")
                            .deleteFrom()
                            .tableNoAlias("a")
                            .where()
                            .inNumeric(new AOQueryGenerator.InOperandCallback() {
                                @Override
                                public void generateOperand(AOQueryGenerator generator) {
                                    generator.colNoAlias("a", "aoPerson");
                                }
                            }, zombies);
                }
            });
            // delete the zombies themselves
            sql(new IUpdate() {
                @Override
                public void sql(AOQueryGenerator generator) throws Exception {
                    generator.withTable(AOPerson.class, "p")
                            .deleteFrom()
                            .tableNoAlias("p")
                            .where()
                            .inNumeric(new AOQueryGenerator.InOperandCallback() {
                                @Override
                                public void generateOperand(AOQueryGenerator generator) {
                                    generator.colIdNoAlias("p");
                                }
                            }, zombies);
                }
            });
        }
    }

    /**
     * Finds the id and version of the person's plan. Returns null only when no person has the
     * given id; because of the left join, a person whose plan row is missing still gives a row,
     * with SQL NULL in both plan columns.
     */
    public PlanInfo getPlanInfo(final String personId) throws SQLException {
        return sql(new IQuery<PlanInfo>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOPerson.class, "p").withTable(AOPlan.class, "l")
                        .select().colId("l").col("l", "planversion")
                        .from("p")
                        .leftJoin().table("l").on().col("p", "aoPlan").eq().colId("l")
                        .where().colId("p").eq().numeric(personId);
            }

            @Override
            public PlanInfo handleResult(ResultSet result) throws Exception {
                if (result.next()) {
                    return new PlanInfo(getString(result, 1), getLong(result, 2));
                } else {
                    return null;
                }
            }
        });
    }

}
