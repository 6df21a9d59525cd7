/*
 * Builds one shared AWS credential source and client configuration from settings and uses them to
 * create the S3 and DynamoDB accessors, which callers fetch through the getters. Static keys are
 * used only when both the access key and secret key settings are present; otherwise the SDK's
 * default provider chain resolves credentials. An HTTP_PROXY setting, if present and parseable,
 * sets the proxy host and port for both clients.
 */
package com.atlassian.jpo.calc.aws;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.atlassian.jpo.calc.cache.Environment;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AWSClientProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(AWSClientProvider.class);

    public static final String PROPERTY_ACCESS_KEY = "AWS_ACCESS_KEY";
    public static final String PROPERTY_SECRET_KEY = "AWS_SECRET_KEY";
    public static final String PROPERTY_HTTP_PROXY = "HTTP_PROXY";

    private final S3Accessor s3;
    private final DynamoDBAccessor dynamoDB;

    public AWSClientProvider() {
        LOGGER.info("Setting up credentials and configuration...");

        AWSCredentialsProvider credentials;
        String accessKey = Environment.get(AWSClientProvider.PROPERTY_ACCESS_KEY);
        String secretKey = Environment.get(AWSClientProvider.PROPERTY_SECRET_KEY);
        // If only one key is set, both are ignored and the default chain is used.
        if (accessKey != null && secretKey != null) {
            credentials = new StaticCredentialsProvider(new BasicAWSCredentials(accessKey, secretKey));
        } else {
            credentials = new DefaultAWSCredentialsProviderChain();
        }

        ClientConfiguration configuration = new ClientConfiguration();
        String proxy = Environment.get(AWSClientProvider.PROPERTY_HTTP_PROXY);
        if (proxy != null) {
            try {
                URL proxyUrl = new URL(proxy);
                configuration.setProxyHost(proxyUrl.getHost());
                // getPort() returns -1 when the URL has no explicit port, so the scheme's default
                // port is used instead.
                configuration.setProxyPort(proxyUrl.getPort() != -1 ? proxyUrl.getPort() : proxyUrl.getDefaultPort());
            } catch (Exception ex) {
                // A malformed proxy URL only logs; construction continues, and the proxy fields
                // keep whatever was set before the exception.
                LOGGER.info("Failed to set proxy URL '{}'", proxy);
            }
            LOGGER.info("Proxy settings: " + configuration.getProxyHost() + ":" + configuration.getProxyPort());
        }

        LOGGER.info("Setting up services...");
        // Both accessors get the same credentials and configuration objects, so they share the
        // proxy and authentication setup.
        this.s3 = new S3Accessor(credentials, configuration);
        this.dynamoDB = new DynamoDBAccessor(credentials, configuration);
    }

    public DynamoDBAccessor getDynamoDB() {
        return dynamoDB;
    }

    public S3Accessor getS3() {
        return s3;
    }

}
