/*
 * Replaces "$DATE" tokens with epoch milliseconds for UTC midnight of the current day, shifted by
 * a signed number of days. An "END" suffix moves the result to the last millisecond of that day.
 */
package com.alnono.roadmap.common.data.persistence.ao.port.dynamics.handlers;

import com.alnono.roadmap.common.data.persistence.ao.port.dynamics.IDynamicValueHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DynamicDateHandler implements IDynamicValueHandler {

    /**
     * Group 1 is START or END, group 3 is the sign and group 4 is the day count; "$DATE()" and
     * "$DATE(+)" leave group 4 empty, meaning 0 days.
     */
    private static final Pattern PATTERN = Pattern.compile("\\$DATE(START|END)?(\\(([+-])?(\\d*)?\\))?");

    @Override
    public Pattern getMatchPattern() {
        return PATTERN;
    }

    @Override
    public String getReplacement(Matcher matcher) {
        String todString = matcher.group(1); // $DATE (START|END)

        long todModifier = 0;

        if (todString != null && "END".equals(todString)) {
            // 86,399,999 ms is one day minus one millisecond, which gives 23:59:59.999 of the
            // target day; START and no suffix both keep midnight.
            todModifier = 1000*60*60*24 - 1;
        }

        String sign = matcher.group(3); // $DATE+/-

        long signFactor = 1;

        if (sign != null && "-".equals(sign)) {
            signFactor = -1;
        }

        String offsetString = matcher.group(4); // $DATE(0)/+/-x

        long offset = 0;

        if (offsetString != null && offsetString.length() > 0) {
            offset = Long.parseLong(offsetString);
        }

        offset *= signFactor;

        long nowOriginal = System.currentTimeMillis();
        DateTime now = new DateTime(nowOriginal, DateTimeZone.UTC);

        long todayStart = now.withMillisOfDay(0).getMillis();

        // "$DATEEND(-2)" gives midnight two days ago plus 86,399,999 ms; days are fixed 24-hour
        // spans in UTC.
        long nowWithOffset = todayStart + (offset * 1000L * 60L * 60L * 24L);

        nowWithOffset = nowWithOffset + todModifier;

        return String.valueOf(nowWithOffset);
    }
}
