/*
 * Entry point that fills in default system properties for log configuration and the supported
 * version range, then starts the calculation server, by default on port 8080 with the calling
 * thread joined. Each default is set only when the property is absent, so a -D value on the
 * command line wins.
 */
package com.atlassian.jpo.calc;

public class Main {

    public static void main(final String[] args) {
        start(8080, true);
    }

    public static void start(final int port, final boolean joinThread) {

        if (System.getProperty("log4j.configurationFile") == null) {
            System.setProperty("log4j.configurationFile", "log4j2-local.xml");
        }

        if (System.getProperty("jpo.calculation.service.supportedVersionRange.min") == null) {
            System.setProperty("jpo.calculation.service.supportedVersionRange.min", "1.8.5");
        }

        if (System.getProperty("jpo.calculation.service.supportedVersionRange.max") == null) {
            System.setProperty("jpo.calculation.service.supportedVersionRange.max", "1.10.4");
        }

        CalculationServer server = new CalculationServer();
        server.start(port, joinThread);
    }
}
