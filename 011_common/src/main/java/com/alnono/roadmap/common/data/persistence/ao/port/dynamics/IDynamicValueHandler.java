/*
 * Pairs a whole-value match pattern with a replacement computed from the successful match.
 */
package com.alnono.roadmap.common.data.persistence.ao.port.dynamics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public interface IDynamicValueHandler {

    Pattern getMatchPattern();

    String getReplacement(Matcher matcher);
}
