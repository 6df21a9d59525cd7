package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.filter.IWorkItemFilter;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * Filter clauses of the work item select. A row passes when one of its work items passes.
 */
final class FilterHelper {

    private FilterHelper() {
    }

    /**
     * Keeps rows with a work item whose title contains the filter text, ignoring case.
     */
    static void addTitleFilter(List<String> workItemLevels, IWorkItemFilter filter, AOQueryGenerator generator) {
        String text = filter.getFullTextFilterString();
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        generator.and().raw("(");
        for (int i = 0; i < workItemLevels.size(); i++) {
            if (i > 0) {
                generator.or();
            }
            generator.lowerCase().raw("(").col(workItemLevels.get(i), "title").raw(")").like(text.toLowerCase());
        }
        generator.raw(")");
    }

    /**
     * Keeps rows with a work item whose relation column holds one of the ids, or whose id is one of the
     * work item ids the calculated solution gives for those ids. Without ids nothing is filtered.
     */
    static void addRelationFilter(final String column, List<String> workItemLevels, List<String> ids,
            Collection<String> solutionWorkItemIds, AOQueryGenerator generator) throws SQLException {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        generator.and().raw("(");
        boolean first = true;
        for (final String level : workItemLevels) {
            if (!first) {
                generator.or();
            }
            first = false;
            generator.inNumeric(new AOQueryGenerator.InOperandCallback() {
                @Override
                public void generateOperand(AOQueryGenerator operandGenerator) {
                    operandGenerator.col(level, column);
                }
            }, ids);
            if (solutionWorkItemIds != null && !solutionWorkItemIds.isEmpty()) {
                generator.or().inNumeric(new AOQueryGenerator.InOperandCallback() {
                    @Override
                    public void generateOperand(AOQueryGenerator operandGenerator) {
                        operandGenerator.colId(level);
                    }
                }, Lists.newArrayList(solutionWorkItemIds));
            }
        }
        generator.raw(")");
    }
}
