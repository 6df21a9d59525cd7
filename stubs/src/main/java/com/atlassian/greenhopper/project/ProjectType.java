/*
 * Stand-in for the host's API (com.atlassian.greenhopper.project.ProjectType), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.greenhopper.project;

public enum ProjectType {
    SCRUM, KANBAN, BASIC
}
