/*
 * Copies Java stack trace elements into JAXB-serializable objects holding class name, method name,
 * file name and line number, one object per element and in the same order. Instances are created
 * only by the static from method, which sets the private fields directly.
 */
package com.alnono.roadmap.common.rest.exceptions;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import com.google.common.collect.Lists;

@XmlRootElement(name = "stackTraceElement")
@XmlAccessorType(XmlAccessType.NONE)
public class RestStackTraceElement {

    private RestStackTraceElement() {
    }

    @XmlElement
    private String className;

    @XmlElement
    private String methodName;

    @XmlElement
    private String fileName;

    /**
     * Holds getLineNumber exactly as returned, which is negative when the line is not available,
     * for example -2 for a native method. fileName is likewise null when the file is unknown.
     */
    @XmlElement
    private Integer lineNumber;

    /**
     * An empty array gives an empty list. Each entry's fields come straight from the element's
     * getters.
     */
    static List<RestStackTraceElement> from(StackTraceElement[] elements) {
        List<RestStackTraceElement> retVal = Lists.newArrayList();
        for (StackTraceElement element : elements) {
            RestStackTraceElement restElement = new RestStackTraceElement();
            restElement.className = element.getClassName();
            restElement.methodName = element.getMethodName();
            restElement.fileName = element.getFileName();
            restElement.lineNumber = element.getLineNumber();
            retVal.add(restElement);
        }
        return retVal;
    }
}
