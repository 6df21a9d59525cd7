/*
 * Stores, loads and deletes one text result per calculation in an S3 bucket, each under the key
 * "<bucket path><calculationId>-result". The bucket, path, region, optional endpoint and optional
 * path-style flag come from settings at construction. Every operation catches its own failures and
 * logs them; a failed load returns null and a failed store or delete returns normally, so callers
 * only ever see a null result.
 */
package com.atlassian.jpo.calc.aws;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.atlassian.jpo.calc.cache.Environment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//CHECKSTYLE:OFF
public class S3Accessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(S3Accessor.class);

    public static final String PROPERTY_S3_BUCKET_NAME = "S3_JPO_CALCULATION_CACHE_BUCKET_NAME";
    public static final String PROPERTY_S3_BUCKET_PATH = "S3_JPO_CALCULATION_CACHE_BUCKET_PATH";
    public static final String PROPERTY_S3_BUCKET_REGION = "S3_JPO_CALCULATION_CACHE_BUCKET_REGION";
    public static final String PROPERTY_S3_ENDPOINT = "S3_JPO_CALCULATION_CACHE_ENDPOINT";
    public static final String PROPERTY_S3_USE_PATH_STYLE = "S3_JPO_CALCULATION_CACHE_PATH_STYLE";

    private final String bucketName;
    private final String bucketPath;
    private final AmazonS3Client s3client;

    S3Accessor(final AWSCredentialsProvider credentials, final ClientConfiguration clientConfiguration){
        LOGGER.info("Setting up S3...");
        bucketName = Environment.get(PROPERTY_S3_BUCKET_NAME);

        String rawBucketPath = Environment.get(PROPERTY_S3_BUCKET_PATH);
        // The path setting has to be non-empty, since its last character is read; a trailing slash
        // is added if absent, e.g. "local-test-prefix" becomes "local-test-prefix/".
        if (rawBucketPath.charAt(rawBucketPath.length() - 1) != '/') {
            rawBucketPath += "/";
        }
        bucketPath = rawBucketPath;

        s3client = new AmazonS3Client(credentials, clientConfiguration);
        s3client.setRegion(Region.getRegion(Regions.fromName(Environment.get(PROPERTY_S3_BUCKET_REGION))));
        if (Environment.get(PROPERTY_S3_ENDPOINT) != null) {
            s3client.setEndpoint(Environment.get(PROPERTY_S3_ENDPOINT));
        }
        if (Environment.get(PROPERTY_S3_USE_PATH_STYLE) != null) {
            // Any value other than "true", ignoring case, turns path-style access off, since that
            // is how Boolean.parseBoolean reads it.
            s3client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(Boolean.parseBoolean(Environment.get(PROPERTY_S3_USE_PATH_STYLE))));
        }

        LOGGER.info(String.format("Instantiated S3. Bucket is '%s', Path is '%s', Region is '%s'.", bucketName, bucketPath, Environment.get(PROPERTY_S3_BUCKET_REGION)));
    }

    public void clear(final String calculationId) {
        try {
            s3client.deleteObject(bucketName, getS3ResultKey(calculationId));
        } catch (AmazonClientException ex) {
            LOGGER.error("Failed to delete item '" + calculationId + "' from S3.", ex);
        }
    }

    public String getResult(final String calculationId) {
        try {
            final S3Object object = s3client.getObject(new GetObjectRequest(bucketName, getS3ResultKey(calculationId)));
            // The object stream holds an HTTP connection, so it is closed in finally whether or
            // not reading succeeds.
            InputStream stream = object.getObjectContent();
            try {
                // The content is decoded with the platform default charset, the same one
                // storeResult encodes with, so a round trip on one machine matches.
                return IOUtils.toString(stream);
            } finally {
                stream.close();
            }
        } catch (Exception ex) {
            LOGGER.error("Failed to get item '" + calculationId + "' from S3.", ex);
            // Null is returned for every failure, including a key that does not exist.
            return null;
        }
    }

    public void storeResult(final String calculationId, final String result) {
        try {
            LOGGER.info("Storing result of '{}' to S3...", calculationId);

            final byte[] data = IOUtils.toByteArray(new StringReader(result));

            final ObjectMetadata metadata = new ObjectMetadata();
            // Setting the length up front lets the SDK send the stream without buffering it to
            // find its size.
            metadata.setContentLength(data.length);

            LOGGER.info("Full path is '{}'.", getS3ResultKey(calculationId));

            final PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, getS3ResultKey(calculationId), new ByteArrayInputStream(data), metadata);
            // A put to an existing key replaces the earlier result.
            s3client.putObject(putObjectRequest);
        } catch (Exception ex) {
            LOGGER.error("Failed to store item '" + calculationId + "' to S3.", ex);
        }
    }

    private String getS3ResultKey(final String calculationId) {
        // Example: path "local-test-prefix/" and id "abc" give "local-test-prefix/abc-result".
        return String.format("%s%s-result", bucketPath, calculationId);
    }
}
//CHECKSTYLE:ON
