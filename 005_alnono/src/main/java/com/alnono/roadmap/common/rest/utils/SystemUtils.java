/*
 * Helpers for user lists in REST responses. They trim a list to a size limit, sort it by title
 * ignoring case, and match users or people against a title-and-description filter through one
 * substring check.
 */
package com.alnono.roadmap.common.rest.utils;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.extensions.usermanagement.ICommonRoadmapUser;
import com.alnono.roadmap.common.rest.entities.common.RestDescribableFilter;
import com.alnono.roadmap.common.rest.entities.system.RestCommonRoadmapUser;

import java.util.List;

import javax.annotation.Nullable;

public class SystemUtils {
    public static List<RestCommonRoadmapUser> cutoffUsers(List<RestCommonRoadmapUser> list, int cutoff) {
        // subList returns a view backed by list, not a copy. Math.min keeps a cutoff of 10 on a
        // 3-element list from throwing, so all 3 elements come back.
        return list.subList(0, Math.min(list.size(), cutoff));
    }

    public static List<RestCommonRoadmapUser> sortUsers(List<RestCommonRoadmapUser> list, RestDescribableFilter filter) {
        // Null users and null titles map to "", so they sort ahead of any non-empty title.
        Function<RestCommonRoadmapUser, String> toStringFunction = new Function<RestCommonRoadmapUser, String>() {

            @Override
            public String apply(@Nullable RestCommonRoadmapUser user) {
                if (user != null && user.getTitle() != null) {
                    return user.getTitle();
                }
                else {
                    return "";
                }
            }

        };

        Ordering<String> caseInsensitiveOrdering = Ordering.from(String.CASE_INSENSITIVE_ORDER);
        Ordering<RestCommonRoadmapUser> ordering = caseInsensitiveOrdering.onResultOf(toStringFunction);

        // The result is an immutable sorted copy, and the input list keeps its order.
        return ImmutableList.copyOf(ordering.sortedCopy(list));
    }

    /**
     * Both the title and the details must pass checkFilter. Because a null needle passes, a filter
     * with only a title set lets any details through.
     */
    public static boolean applies(ICommonRoadmapUser user, RestDescribableFilter filter) {
        return checkFilter(user.getTitle(), filter.getTitle())
                && checkFilter(user.getDetails(), filter.getDescription());
    }

    public static boolean applies(IPerson user, RestDescribableFilter filter) {
        return checkFilter(user.getTitle(), filter.getTitle())
                && checkFilter(user.getDetails(), filter.getDescription());
    }

    /**
     * Case-insensitive substring check; a null needle always matches.
     */
    public static boolean checkFilter(String haystack, String needle) {
        if (needle == null) {
            return true;
        }

        if (haystack == null) {
            return false;
        }

        // Both sides are lower-cased, so a haystack of "Alice Smith" with the needle "SMI"
        // matches.
        return haystack.toLowerCase().contains(needle.toLowerCase());
    }
}
