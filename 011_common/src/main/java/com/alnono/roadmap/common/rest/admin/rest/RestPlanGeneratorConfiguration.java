/*
 * JAXB binds the posted generator settings into four nested groups of public fields, each group
 * one element. With XmlAccessType.NONE, only members marked XmlElement are mapped. An absent
 * element leaves its int or double field at 0 and its group reference at null, so readers must
 * check each group before using it.
 */
package com.alnono.roadmap.common.rest.admin.rest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The ranges a random plan is generated from: backlog, teams, time plan and settings.
 */
@XmlRootElement(name = "planGeneratorConfiguration")
@XmlAccessorType(XmlAccessType.NONE)
public class RestPlanGeneratorConfiguration {

    @XmlElement
    public RestBacklog backlog;

    @XmlElement
    public RestTeams teams;

    @XmlElement
    public RestTimePlan timePlan;

    @XmlElement
    public RestSettings settings;

    @XmlAccessorType(XmlAccessType.NONE)
    public static class RestBacklog {
        @XmlElement
        public int epics;
        @XmlElement
        public int structuredPercentage;
        @XmlElement
        public int minStories;
        @XmlElement
        public int maxStories;
        @XmlElement
        public double minOverallEstimation;
        @XmlElement
        public double maxOverallEstimation;
    }

    @XmlAccessorType(XmlAccessType.NONE)
    public static class RestTeams {
        @XmlElement
        public int teams;
        @XmlElement
        public int minResources;
        @XmlElement
        public int maxResources;
        @XmlElement
        public int minSkills;
        @XmlElement
        public int maxSkills;
    }

    @XmlAccessorType(XmlAccessType.NONE)
    public static class RestTimePlan {
        @XmlElement
        public int releases;
        @XmlElement
        public int minDuration;
        @XmlElement
        public int maxDuration;
        /** UTC milliseconds; none means now. */
        @XmlElement
        Long startDate;

        /**
         * startDate is package-private and boxed, so unlike the int fields it reads as null when
         * absent; this getter is how code outside the package reaches it.
         */
        public Long getStartDate() {
            return startDate;
        }
    }

    /**
     * minSkills and maxSkills repeat names from RestTeams but sit inside their own element, so the
     * two pairs do not clash.
     */
    @XmlAccessorType(XmlAccessType.NONE)
    public static class RestSettings {
        @XmlElement
        public int stages;
        @XmlElement
        public int minSkills;
        @XmlElement
        public int maxSkills;
    }
}
