package com.alnono.roadmap.jira.common.components.extension.issues.sync;

import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Writes plan values in the text forms the issue tracker's fields take.
 */
public class FormattingUtils {

    private static final double DEFAULT_HOURS_PER_DAY = 8.0;

    /**
     * An estimate in the plan's unit as whole minutes, e.g. "90m" for 1.5 hours. A day counts as
     * hoursPerDay hours (8 when not given); every other unit counts as hours.
     */
    public static String toJiraMinuteString(Double estimate, String planningUnit, Double hoursPerDay) {
        double factor = 60.0;
        if (PlanningUnit.DAYS.toString().equals(planningUnit)) {
            factor *= hoursPerDay != null ? hoursPerDay : DEFAULT_HOURS_PER_DAY;
        }
        return Long.toString(Math.round(estimate * factor)) + "m";
    }

    /**
     * Story points as the user's locale writes numbers, without grouping, e.g. "2.5" or "2,5".
     */
    public static String formatStoryPoints(Locale locale, Double storyPoints) {
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        format.setGroupingUsed(false);
        return format.format(storyPoints);
    }
}
