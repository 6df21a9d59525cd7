/*
 * Maps plan template identifiers to enum constants and back. toString yields the identifier, and
 * parse matches a string exactly and case-sensitively against each constant's identifier, falling
 * back to BLANK.
 */
package com.alnono.roadmap.common.data.generator.template;

public enum PlanTemplate
{
    BLANK("tpl-blank"),
    SCRUM("tpl-scrum"),
    CLASSIC("tpl-classic"),
    KANBAN("tpl-kanban"),
    SAMPLEDATA("tpl-sampledata");

    private String templateName;

    private PlanTemplate(String template)
    {
        templateName = template;
    }

    @Override
    public String toString()
    {
        return templateName;
    }

    /**
     * Null, empty and unrecognised input all yield BLANK, so a value such as "tpl-Scrum" silently
     * becomes a blank plan instead of raising an error.
     */
    public static PlanTemplate parse(String templateString)
    {
        if (templateString == null || templateString.isEmpty())
        {
            return BLANK;
        }

        if (templateString.equals(BLANK.toString()))
        {
            return BLANK;
        }
        if (templateString.equals(SCRUM.toString()))
        {
            return SCRUM;
        }
        if (templateString.equals(CLASSIC.toString()))
        {
            return CLASSIC;
        }
        if (templateString.equals(KANBAN.toString()))
        {
            return KANBAN;
        }
        if (templateString.equals(SAMPLEDATA.toString()))
        {
            return SAMPLEDATA;
        }
        return BLANK;
    }
}
