/*
 * start brings up a DynamoDB HTTP server in this JVM on a system-chosen port. It then writes a
 * temporary s3proxy configuration for a free port, launches s3proxy in a child JVM, and retries a
 * PUT until the bucket exists. Only after that does it set Main5000's local AWS properties and the
 * two cache endpoint properties to the chosen ports. stop clears the preferred-cache property and
 * shuts down whichever of the two services was started. CalculationServiceClient also uses
 * freePort.
 */
package com.atlassian.jpo.calc;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import stubs.dynamodb.LocalDynamoDB;

/**
 * Main5000's outside services on this machine, on free ports: the DynamoDB stand-in in this JVM and
 * s3proxy (copied by the build to ${build.dir}/s3proxy/s3proxy.jar) in its own JVM, with the bucket
 * created. {@link #start()} also sets Main5000's properties, pointed at them.
 */
public class LocalAwsServices
{
    /**
     * Both fields are null until start runs, and stop checks for that.
     */
    private HttpServer dynamoDB;
    private Process s3proxy;

    public void start() throws Exception
    {
        // Port 0 asks for any free port; the real port is read back from getAddress when the
        // endpoint property is set.
        dynamoDB = LocalDynamoDB.start(0);

        final int s3Port = freePort();
        // The config file is deleted when the JVM exits, not when stop runs.
        final File config = File.createTempFile("s3proxy", ".conf");
        config.deleteOnExit();
        try (Writer writer = new FileWriter(config))
        {
            // With authorization set to none, requests to s3proxy need no signature, and the
            // service path /s3 reappears in the bucket URL and the endpoint property.
            writer.write("s3proxy.endpoint=http://127.0.0.1:" + s3Port + "\n"
                    + "s3proxy.service-path=/s3\n"
                    + "s3proxy.authorization=none\n"
                    + "jclouds.provider=transient-nio2\n"
                    + "jclouds.identity=local-identity\n"
                    + "jclouds.credential=local-credential\n");
        }
        // The test classes directory comes from this class's code source, and s3proxy's jar and
        // log sit in its parent directory.
        final File testClasses = new File(LocalAwsServices.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        final File jar = new File(testClasses.getParentFile(), "s3proxy/s3proxy.jar");
        // Runs the java binary of the current JVM and sends stdout and stderr together into
        // s3proxy.log.
        s3proxy = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-jar", jar.getPath(), "--properties", config.getPath())
                .redirectErrorStream(true).redirectOutput(new File(testClasses.getParentFile(), "s3proxy/s3proxy.log")).start();
        // The bucket PUT also serves as the readiness check, so the properties below are set only
        // once s3proxy answers.
        createBucket("http://127.0.0.1:" + s3Port + "/s3/jpo-calculation-cache");

        // The two endpoint properties are set after this call, so they hold the local ports even
        // if this call set the same keys.
        Main5000.setLocalAWSSystemProperties();
        System.setProperty("DYNAMO_JPO_CALCULATION_CACHE_ENDPOINT", "http://127.0.0.1:" + dynamoDB.getAddress().getPort());
        System.setProperty("S3_JPO_CALCULATION_CACHE_ENDPOINT", "http://127.0.0.1:" + s3Port + "/s3");
    }

    public void stop() throws InterruptedException
    {
        // Cleared even if start never ran.
        System.clearProperty("jpo.calculation.service.preferredCache");
        if (s3proxy != null)
        {
            // waitFor after destroy makes sure the child process has ended before stop returns.
            s3proxy.destroy();
            s3proxy.waitFor();
        }
        if (dynamoDB != null)
        {
            // A delay of 0 stops the server at once, without waiting for open exchanges.
            dynamoDB.stop(0);
        }
    }

    public static int freePort() throws IOException
    {
        // Binding port 0 lets the system pick a port. The socket is closed before the number is
        // returned, so the caller binds that port again itself.
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    private void createBucket(final String bucket) throws Exception
    {
        // Retries for up to 60 seconds from the first attempt.
        final long deadline = System.currentTimeMillis() + 60_000;
        while (true)
        {
            try
            {
                final HttpURLConnection connection = (HttpURLConnection) new URL(bucket).openConnection();
                connection.setRequestMethod("PUT");
                // A status other than 200 also means the loop tries again.
                if (connection.getResponseCode() == 200)
                {
                    return;
                }
            }
            catch (IOException ex)
            {
                // not up yet
            }
            // Gives up early if the child process has exited, because it will never answer.
            if (!s3proxy.isAlive() || System.currentTimeMillis() > deadline)
            {
                throw new IllegalStateException("s3proxy did not start");
            }
            // Waits 200 ms between attempts.
            Thread.sleep(200);
        }
    }
}
