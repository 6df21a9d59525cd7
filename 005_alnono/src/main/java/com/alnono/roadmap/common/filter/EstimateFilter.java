/*
 * Filters work items and whole work item hierarchies by a total estimate that must lie between a
 * minimum and a maximum. Missing bounds default to 0 and Double.MAX_VALUE, so an open side accepts
 * any total of at least zero or any total up to the top. The constructor holds bounds for checking
 * single items, while the static filter walks a tree, dropping leaves out of range and parents
 * left without children.
 */
package com.alnono.roadmap.common.filter;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;

import java.util.List;

/**
 * Functions for filtering workitems and hierarchies by their estimates.
 *
 */
public class EstimateFilter {
	private double min;
	private double max;
	
	public EstimateFilter(IWorkItemFilter filter) {
		min = filter != null && filter.getMininumEstimate() != null ? filter.getMininumEstimate() : 0;
		max = filter != null && filter.getMaximumEstimate() != null ? filter.getMaximumEstimate() : Double.MAX_VALUE;
	}
	
	/**
	 * Any item with children passes unchecked; only leaves are measured, and the item with id "-1"
	 * passes whatever its estimate.
	 */
	public boolean allowedByFilter(RestWorkItem item) {
		if (item.getChildren() != null && item.getChildren().size() != 0) {
			return true;
		}
		double estimates = total(item);
		if ((estimates >= min && estimates <= max) || (item.getId().equals("-1"))) {
			return true;
		}
		return false;
	}

    public static List<IWorkItem> filter(List<IWorkItem> items, Double minEstimates, Double maxEstimates) {
        if (minEstimates == null && maxEstimates == null) {
            return items;
        }
        double min = 0.0;
        if (minEstimates != null) {
            min = minEstimates;
        }

        double max = Double.MAX_VALUE;
        if (maxEstimates != null) {
            max = maxEstimates;
        }
        // Each item must be a RestWorkItem, since the recursion needs getRestChildren and
        // setChildren; other implementations fail the cast here.
        List<RestWorkItem> asRest = Lists.newArrayList();
        for (IWorkItem item : items) {
           asRest.add((RestWorkItem) item);
        }
        return Lists.<IWorkItem>newArrayList(filterRecursive(asRest, min, max));
    }

    private static List<RestWorkItem> filterRecursive(List<RestWorkItem> items, Double min, Double max) {
        List<RestWorkItem> retVal = Lists.newArrayList();
        for (RestWorkItem item : items) {
            if (item.getChildren() != null && item.getChildren().size() != 0) {
                List<RestWorkItem> filteredChildren = filterRecursive(item.getRestChildren(), min, max);
                if (filteredChildren.size() > 0 || item.getId().equals("-1")) {
                    // Replaces the parent's children in place, so the input items are changed; a
                    // parent's own estimate is never checked.
                    item.setChildren(filteredChildren);
                    retVal.add(item);
                }
                continue;
            }
            double estimates = total(item);
            if ((estimates>=min && estimates<=max) || (item.getId().equals("-1"))) {
                retVal.add(item);
            }
        }
        return retVal;
    }

    /**
     * A present total wins; otherwise stage and skill estimates are summed, e.g. stages 1 and 2
     * with skill 1.5 give 4.5, which passes bounds 2 to 5.
     */
    private static double total(IWorkItem workItem) {
		if (workItem.getCurrentEstimates().getTotal().isPresent()) {
			return workItem.getCurrentEstimates().getTotal().get().getEstimate();
		}
		double retVal = 0;
		for (IEstimate estimate : workItem.getCurrentEstimates().getStages()){
			retVal += estimate.getEstimate(); 
		}
		for (IEstimate estimate : workItem.getCurrentEstimates().getSkills()){
			retVal += estimate.getEstimate(); 
		}
		return retVal;
	}

}
