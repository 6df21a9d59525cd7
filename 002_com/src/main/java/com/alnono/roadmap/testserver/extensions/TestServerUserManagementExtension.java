/*
 * Serves a fixed directory of two mock users with external ids JIRAMOCK-001 and JIRAMOCK-002. Any
 * id with the JIRAMOCK- prefix is claimed here, but only those two exist, get a name and are
 * listed. enrich adds a title and a fixed details text to persons that carry an external id. The
 * user data is hard-coded in each method, so the names in enrich, getUserName and listUsers must
 * be kept in step by hand.
 */
package com.alnono.roadmap.testserver.extensions;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.extensions.usermanagement.ICommonRoadmapUser;
import com.alnono.roadmap.common.extensions.usermanagement.UserManagementExtension;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class TestServerUserManagementExtension implements UserManagementExtension {
    /**
     * Case-sensitive prefix test only: JIRAMOCK-003 is claimed even though exists returns false
     * for it, and a null id throws NullPointerException.
     */
    @Override
    public boolean isUserManagementFor(String externalIdentifier) {
        return externalIdentifier.startsWith("JIRAMOCK-");
    }

    @Override
    public boolean exists(String externalIdentifier) {
        // Exact, case-sensitive match, so jiramock-001 is not found. A null id throws
        // NullPointerException.
        return externalIdentifier.equals("JIRAMOCK-001") || externalIdentifier.equals("JIRAMOCK-002");
    }

    @Override
    public void enrich(IPerson person) {
        // A person without an external id is left untouched, details included.
        if (!person.getExternalId().isPresent()) {
            return;
        }
        // Only the two known ids get a title. For any other id the existing title stays.
        if ((person.getExternalId().get()).equals("JIRAMOCK-001")) {
            person.setTitle("Nelson Muntz");
        } else if ((person.getExternalId().get()).equals("JIRAMOCK-002")) {
            person.setTitle("Kearney Zzyzwicz");
        }
        // Runs for every person with an external id, known or not, so JIRAMOCK-777 or an id from
        // another system also gets this text while keeping its title.
        person.setDetails("This person has been enriched by the Jira Mock roadmap extension.");
    }

    @Override
    public Optional<String> getUserName(String externalIdentifier) {
        if (externalIdentifier.equals("JIRAMOCK-001")) {
            return Optional.fromNullable("Nelson Muntz");
        } else if (externalIdentifier.equals("JIRAMOCK-002")) {
            return Optional.fromNullable("Kearney Zzyzwicz");
        } else {
            return Optional.absent();
        }
    }

    @Override
    public List<ICommonRoadmapUser> listUsers() {
        // Builds a new mutable list of two new users on every call. The users ignore every setter,
        // so their values cannot change.
        return Lists.<ICommonRoadmapUser>newArrayList(
                new ICommonRoadmapUser() {
                    @Override
                    public String getTitle() {
                        return "Nelson Muntz";
                    }

                    @Override
                    public void setTitle(String title) {

                    }

                    @Override
                    public String getDetails() {
                        return "School Bully";
                    }

                    @Override
                    public void setDetails(String description) {

                    }

                    @Override
                    public String getDescription() {
                        // Description mirrors the details text, and setDescription has no effect.
                        return getDetails();
                    }

                    @Override
                    public void setDescription(String description) {

                    }

                    @Override
                    public String getId() {
                        // Listed users have a null id and version 0, so only their external id
                        // identifies them.
                        return null;
                    }

                    @Override
                    public Optional<String> getExternalId() {
                        return Optional.fromNullable("JIRAMOCK-001");
                    }

                    @Override
                    public Long getVersion() {
                        return 0L;
                    }

                    @Override
                    public void setVersion(Long version) {

                    }
                },
                new ICommonRoadmapUser() {
                    @Override
                    public String getTitle() {
                        return "Kearney Zzyzwicz";
                    }

                    @Override
                    public void setTitle(String title) {

                    }

                    @Override
                    public String getDetails() {
                        return "School Bully 2";
                    }

                    @Override
                    public void setDetails(String description) {

                    }

                    @Override
                    public String getDescription() {
                        return getDetails();
                    }

                    @Override
                    public void setDescription(String description) {

                    }

                    @Override
                    public String getId() {
                        return null;
                    }

                    @Override
                    public Optional<String> getExternalId() {
                        // Must match the id paired with this name in enrich and getUserName.
                        return Optional.fromNullable("JIRAMOCK-002");
                    }

                    @Override
                    public Long getVersion() {
                        return 0L;
                    }

                    @Override
                    public void setVersion(Long version) {

                    }
                }
        );
    }
}
