package com.alnono.roadmap.scheduling.data.annotation;

/**
 * Each constant carries a short code that toString returns.
 */
public enum ViolationType {

  /**
   * The resource needed to plan the item are excluded by exclusion and not included by inclusion
   */
  TooRestrictiveMaxResourcePerStageLimit("resource-limit-violation"),
  /**
   * The team does not have the neccesary work types to plan the item
   */
  MissingTeamSkills("missing-skills"),
  /**
   * The set of resources do not possess the neccesary worktypes to plan the item
   */
  MissingWorkType("missing-skills"),
  /**
   * The needed resources are absent during the allowed planning horizon
   */
  ItemNotSchedulable("availability-violation"),
  /**
   * A cycle exists with an item I. I depends transitively on I.
   */
  CyclicDependency("cyclic-dependency"),
  /**
   * A hard dependency of an item J has an expected endDate which overlaps the start date of an
   * item I.
   */
  DependencyViolates("violation-in-dependency"),
  /**
   * A scheduler misbehaving or some solver issue arised and an item is planned for a time slot
   * which is to small for the item. Probably in combination with
   * {@link #TooRestrictiveMaxResourcePerStageLimit}
   */
  TooSmallEstimates("too-small-estimates"),
  /**
   * The time span of the item is invalid, ie. the start date is after the end date
   */
  InvalidSprint("invalid-sprint"),

  /**
   * A hard release overlaps with an item I if it starts before I's start and ends after I's start.
   */
  EpisodeConflict("release-conflict");

  private final String code;

  private ViolationType(String code) {
    this.code = code;
  }

  /**
   * MissingTeamSkills and MissingWorkType share "missing-skills", so the code alone cannot tell
   * them apart. valueOf takes the constant name, not this code.
   */
  @Override
  public String toString() {
    return code;
  }

}
