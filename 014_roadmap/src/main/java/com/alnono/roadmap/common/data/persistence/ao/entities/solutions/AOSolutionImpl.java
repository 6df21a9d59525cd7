package com.alnono.roadmap.common.data.persistence.ao.entities.solutions;

/**
 * The id of a stored solution is its key as decimal text.
 */
public class AOSolutionImpl {

    private final AOSolution solution;

    public AOSolutionImpl(AOSolution solution) {
        this.solution = solution;
    }

    public String getId() {
        return String.valueOf(solution.getIntegerId());
    }
}
