/*
 * Searches for an assignment solution by running FirstSolutionTreeSearch over a fringe of
 * candidates. It uses a transformer that turns each candidate into a solution or null by solving
 * an LP. The public constructor wires the default search and a SearchCandidateTransformation bound
 * to the given cancellation state, and the package constructor takes both parts directly.
 */
package com.alnono.roadmap.scheduling.math.search;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.alnono.calculation.CancellationState;
import com.alnono.util.LogUtil;
import com.alnono.util.search.FirstSolutionTreeSearch;
import com.alnono.util.search.InterruptableFunction;

import javax.annotation.concurrent.Immutable;

@Immutable
public class DefaultSearchBasedSolver implements SearchBasedSolver {

    private static final Log LOGGER = Log.with(DefaultSearchBasedSolver.class);

    /**
     * Walks the fringe and applies the transformer to candidates until a solution is found.
     */
    private final FirstSolutionTreeSearch<AssignmentCandidate, AssignmentCandidateSolution> treeSearch;
    /**
     * Turns one candidate into a solution, or returns null when its LP cannot be built or solved.
     */
    private final InterruptableFunction<AssignmentCandidate, AssignmentCandidateSolution> assignmentCandidateTransformer;
    
    /**
     * The cancellation state reaches the LP solver through SearchCandidateTransformation.
     */
    public DefaultSearchBasedSolver(CancellationState cancellationState) {
        this(new FirstSolutionTreeSearch<AssignmentCandidate, AssignmentCandidateSolution>(),
        		new SearchCandidateTransformation(cancellationState));
    }

    DefaultSearchBasedSolver(FirstSolutionTreeSearch<AssignmentCandidate, AssignmentCandidateSolution> treeSearch,
    		InterruptableFunction<AssignmentCandidate, AssignmentCandidateSolution> assignmentCandidateTransformer) {
        this.treeSearch = treeSearch;
        this.assignmentCandidateTransformer = assignmentCandidateTransformer;
    }

    /**
     * Returns whatever the tree search yields for this fringe. An InterruptedException from the
     * search or from the transformer is passed on to the caller unchanged.
     */
    @Override
    public Optional<AssignmentCandidateSolution> tryFindSolution(AssignmentFringe fringe) throws InterruptedException {
        LogUtil.debug(LOGGER, "try find solution with fringe: %s", fringe);
        
        Optional<AssignmentCandidateSolution> solution = treeSearch.tryFindFirstSolution(fringe, assignmentCandidateTransformer);
        
        return solution;
    }

    @Override
	public String toString() {
		// The transformer is left out of the string.
		return "DefaultSearchBasedSolver [treeSearch=" + treeSearch + "]";
	}
    
}
