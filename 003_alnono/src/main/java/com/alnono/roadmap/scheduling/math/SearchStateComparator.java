/*
 * Orders search states by ascending cost and breaks cost ties with the candidate's sort key, so
 * states with equal cost still get a stable order.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.primitives.Doubles;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.util.search.SearchState;

import java.io.Serializable;
import java.util.Comparator;

public class SearchStateComparator implements Comparator<SearchState<AssignmentCandidate>>, Serializable {

    @Override
    public int compare(SearchState<AssignmentCandidate> o1, SearchState<AssignmentCandidate> o2) {
        // Doubles.compare puts -0.0 before 0.0 and NaN after every other value, so neither gives
        // an inconsistent order.
        final int costCompare = Doubles.compare(o1.getCost(), o2.getCost());
        if (costCompare == 0) {
            return o1.getCandidate().getSortKey().compareTo(o2.getCandidate().getSortKey());
        }
        return costCompare;
    }
}
