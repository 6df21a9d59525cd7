/*
 * Stand-in for the host's API (com.atlassian.greenhopper.web.rapid.view.RapidViewPreset), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.greenhopper.web.rapid.view;

public enum RapidViewPreset {
    SCRUM, KANBAN
}
