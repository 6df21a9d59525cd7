/*
 * Resolves an identifier for the running instance once, at construction, by fetching the address
 * named in the metadata location setting, and getInstanceId returns that cached value. When the
 * fetch cannot be made or returns a non-success status, the identifier falls back to "LOCAL-"
 * followed by a random UUID, so each new instance built without metadata gets a distinct
 * identifier.
 */
package com.atlassian.jpo.calc.aws;

import com.atlassian.jpo.calc.cache.Environment;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class AWSMetadataUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(AWSMetadataUtil.class);
    /**
     * Setting (system property or environment variable) that holds the instance-id address of the
     * metadata service, e.g. http://169.254.169.254/latest/meta-data/instance-id on AWS.
     */
    public static final String PROPERTY_AWS_METADATA_SERVICE_LOCATION = "AWS_METADATA_SERVICE_LOCATION";

    private final String instanceId;

    public AWSMetadataUtil() {
        instanceId = retrieveInstanceId();
    }

    public String getInstanceId() {
        return instanceId;
    }

    private static String retrieveInstanceId() {
        OkHttpClient client = new OkHttpClient();
        // One-second timeouts keep construction from stalling long when no metadata service
        // answers, as on a developer machine.
        client.setConnectTimeout(1, TimeUnit.SECONDS);
        client.setReadTimeout(1, TimeUnit.SECONDS);
        try {
            Request request = new Request.Builder()
                            .url(Environment.get(PROPERTY_AWS_METADATA_SERVICE_LOCATION))
                            .get()
                            .build();

            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                // The body is closed before throwing so the connection is released even though the
                // response is discarded.
                response.body().close();
                throw new IOException("Unexpected metadata response code " + response.code());
            }
            // The body is returned as-is, with no trimming.
            return response.body().string();
        } catch (IOException | IllegalArgumentException e) {
            LOGGER.warn("Unable to get AWS metadata. Assume that we're running locally.");
            return String.format("LOCAL-%s", UUID.randomUUID().toString());
        }
    }
}
