package com.alnono.roadmap.common.data.entities.people;

/**
 * The day a team's iterations start on: the day scheduling starts, or a fixed weekday.
 */
public enum IterationStartType {
    WithReleaseStartDate, OnMondays, OnTuesdays, OnWednesdays, OnThursdays, OnFridays, OnSaturdays, OnSundays
}
