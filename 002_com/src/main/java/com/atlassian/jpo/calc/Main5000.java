/*
 * Starts the service locally on port 5000 with AWS-backed cache settings.
 * setLocalAWSSystemProperties runs before Main.start, so Main's log and version-range defaults
 * still apply on top of these.
 */
package com.atlassian.jpo.calc;

import com.amazonaws.regions.Regions;

public class Main5000 {

    public static void main(final String[] args) {
        setLocalAWSSystemProperties();
        Main.start(5000, true);
    }

    /**
     * Sets SystemProperties emulating environment variables for local execution.
     */
    public static void setLocalAWSSystemProperties() {
        // These overwrite any existing value unconditionally, unlike the defaults in Main, so
        // command-line overrides for these keys do not survive.
        System.setProperty("jpo.calculation.service.preferredCache",          "aws");
        System.setProperty("DYNAMO_JPO_CALCULATION_CACHE_TABLE_NAME",         "jpo-calculation-cache");
        System.setProperty("DYNAMO_JPO_CALCULATION_CACHE_TABLE_REGION",       Regions.AP_SOUTHEAST_1.getName());
        // The DynamoDB and S3 endpoints point at localhost, so the clients talk to locally running
        // services instead of the region's endpoints.
        System.setProperty("DYNAMO_JPO_CALCULATION_CACHE_ENDPOINT",           "http://localhost:8000");
        System.setProperty("S3_JPO_CALCULATION_CACHE_BUCKET_NAME",            "jpo-calculation-cache");
        System.setProperty("S3_JPO_CALCULATION_CACHE_BUCKET_PATH",            "local-test-prefix");
        System.setProperty("S3_JPO_CALCULATION_CACHE_BUCKET_REGION",          Regions.AP_SOUTHEAST_1.getName());
        System.setProperty("S3_JPO_CALCULATION_CACHE_ENDPOINT",               "http://localhost:9444/s3");
        // Path-style access puts the bucket in the URL path, which a localhost endpoint needs
        // because no bucket subdomain can resolve.
        System.setProperty("S3_JPO_CALCULATION_CACHE_PATH_STYLE",             "true");

        /* Static credentials; without them the default AWS provider chain is used */
        System.setProperty("AWS_ACCESS_KEY",                                  "YOUR_AWS_ACCESS_KEY");
        System.setProperty("AWS_SECRET_KEY",                                  "YOUR_AWS_SECRET_KEY");
    }

}
