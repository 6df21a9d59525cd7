/*
 * Pairs a computed result with the warnings and violations found while producing it. Callers fill
 * a Builder step by step and finish with build, which wraps the result together with the builder's
 * sets.
 */
package com.alnono.roadmap.scheduling.data.annotation;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.Set;

public class AnnotatedResult<T> {

  private final T result;
  private final Set<IScheduleViolation> violations;
  private final Set<IScheduleWarning> warnings;

  private AnnotatedResult(T result, Set<IScheduleViolation> violations,
      Set<IScheduleWarning> warnings) {
    this.result = result;
    this.violations = violations;
    this.warnings = warnings;
  }

  public T getResult() {
    return result;
  }

  public Set<IScheduleWarning> getWarnings() {
    return warnings;
  }

  public Set<IScheduleViolation> getViolations() {
    return violations;
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this).add("result", result)
        .add("violations", Iterables.toString(violations))
        .add("warnings", Iterables.toString(warnings)).toString();
  }

  public static class Builder<T> {

    /**
     * Hash sets, so a warning equal to one already added (see IgnoredDependencyWarning.equals) is
     * kept only once.
     */
    private Set<IScheduleViolation> violations = Sets.newHashSet();

    private Set<IScheduleWarning> warnings = Sets.newHashSet();

    public Builder<T> addWarning(IScheduleWarning warning) {
      this.warnings.add(warning);
      return this;
    }

    public Builder<T> addWarnings(Set<IScheduleWarning> warnings) {
      this.warnings.addAll(warnings);
      return this;
    }

    /**
     * The builder's sets are handed over without copying, so warnings added after build also
     * appear in results that were already built.
     */
    public AnnotatedResult<T> build(T result) {
      return new AnnotatedResult<>(result, violations, warnings);
    }

  }

}
