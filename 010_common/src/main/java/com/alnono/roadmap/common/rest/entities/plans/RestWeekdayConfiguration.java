/*
 * Records which of the seven weekdays are working days and converts to and from a 7-bit integer.
 * Monday is the highest bit (value 64) and Sunday the lowest (value 1). The constructor is
 * private, so fromInteger and fromWeekdayConfiguration, which goes through an integer, are the
 * only ways to build one. toInteger rebuilds the same bits from the fields.
 */
package com.alnono.roadmap.common.rest.entities.plans;

import com.alnono.roadmap.common.data.entities.plans.WeekdayConfiguration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "weekdays")
@XmlAccessorType(XmlAccessType.NONE)
public class RestWeekdayConfiguration implements WeekdayConfiguration {
    @XmlElement
    Boolean mon;

    @XmlElement
    Boolean tue;

    @XmlElement
    Boolean wed;

    @XmlElement
    Boolean thu;

    @XmlElement
    Boolean fri;

    @XmlElement
    Boolean sat;

    @XmlElement
    Boolean sun;

    private RestWeekdayConfiguration() { }

    public static RestWeekdayConfiguration fromWeekdayConfiguration(WeekdayConfiguration config) {
        return fromInteger(config.toInteger());
    }

    public static RestWeekdayConfiguration fromInteger(Integer config) {
        // The binary string is left-padded to seven digits so that each position maps to one day.
        // For example, 5 gives 101, padded to 0000101, which sets only fri and sun. Only the first
        // seven characters are read.
        String flags = Integer.toString(config, 2);
        while (flags.length() < 7) {
            flags = "0" + flags;
        }

        RestWeekdayConfiguration retVal = new RestWeekdayConfiguration();
        retVal.mon = flags.charAt(0) == '1';
        retVal.tue = flags.charAt(1) == '1';
        retVal.wed = flags.charAt(2) == '1';
        retVal.thu = flags.charAt(3) == '1';
        retVal.fri = flags.charAt(4) == '1';
        retVal.sat = flags.charAt(5) == '1';
        retVal.sun = flags.charAt(6) == '1';

        return retVal;
    }

    @Override
    public int toInteger() {
        // Builds the digit string in the same Monday-first order that fromInteger reads it, so
        // fromInteger(x).toInteger() returns x for any x from 0 to 127.
        String intString = "";
        intString += (mon ? '1' : '0');
        intString += (tue ? '1' : '0');
        intString += (wed ? '1' : '0');
        intString += (thu ? '1' : '0');
        intString += (fri ? '1' : '0');
        intString += (sat ? '1' : '0');
        intString += (sun ? '1' : '0');
        return Integer.parseInt(intString, 2);
    }

    @Override
    public Boolean getMon() {
        return mon;
    }

    @Override
    public Boolean getTue() {
        return tue;
    }

    @Override
    public Boolean getWed() {
        return wed;
    }

    @Override
    public Boolean getThu() {
        return thu;
    }

    @Override
    public Boolean getFri() {
        return fri;
    }

    @Override
    public Boolean getSat() {
        return sat;
    }

    @Override
    public Boolean getSun() {
        return sun;
    }
}
