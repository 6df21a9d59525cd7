package com.alnono.roadmap.common.utils.estimate;

public class EstimateDistribution {

  private Double originalAssets;
  private Double remainingAssets;
  private Precision precision;

  public static enum Precision {
    o5, o25, o1;
  }

  public EstimateDistribution(Precision precision, Double initialAssets) {
    this.precision = precision;
    this.originalAssets = initialAssets;
    this.remainingAssets = initialAssets;
  }

  /**
   * checks whether there are still assets that can be distributed. If there are assets left, it will return a value
   * rounded to the configured precision, with a maximum of {@link EstimateDistribution#remainingAssets}
   *
   * @param value
   *          to be rounded in case an double value is required
   */
  public double distributeValue(double value) {
    // Once the assets are used up, or pushed slightly below zero by rounding, every request yields
    // 0.
    if (this.remainingAssets <= 0) {
      return 0;
    }

    double roundedRemaining = this.round(remainingAssets);
    double block = this.round(value);
    // Example at o25: with 1.1 remaining, the cap rounds to 1.0, and a request of 0.6 rounds to
    // 0.5, so 0.5 is handed out and 0.6 stays. The rounded cap can exceed the real remainder, for
    // example at o5 0.9 becomes 1.0.
    double distribution = Math.min(block, roundedRemaining);
    this.remainingAssets = this.remainingAssets - distribution;
    return distribution;

  }

  public void reAddRoundingError(double roundingError) {
    if (this.remainingAssets <= 0) {
      return;
    }
    // A positive error shrinks the remaining assets and a negative one grows them. Errors are
    // ignored once the assets are exhausted.
    this.remainingAssets = this.remainingAssets + roundingError * -1d;
  }

  public double distributePercentage(double percentage) {
    // The percentage is a fraction of the original assets, for example 0.25 of 8.0 asks for 2.0.
    // It is still capped by what remains.
    return this.distributeValue(this.originalAssets * percentage);
  }

  private Double round(double unrounded) {
    return EstimateDistribution.round(unrounded, this.precision);
  }

  /**
   * o1 rounds to tenths, o25 to quarters, o5 to halves. Ties go up, so at o25 1.125 becomes 1.25.
   */
  public static Double round(double unrounded, EstimateDistribution.Precision precision) {
    Double rounded = null;
    switch (precision) {
      case o1:
        rounded = (double) Math.round(unrounded * 10) / 10.0d;
        break;
      case o25:
        rounded = (double) Math.round(unrounded * 4) / 4.0d;
        break;
      case o5:
        rounded = (double) Math.round(unrounded * 2) / 2.0d;
        break;
    }
    return rounded;
  }

}
