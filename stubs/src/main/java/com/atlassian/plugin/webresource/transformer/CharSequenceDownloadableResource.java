/*
 * Stand-in for the host's API (com.atlassian.plugin.webresource.transformer.CharSequenceDownloadableResource), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.plugin.webresource.transformer;

import com.atlassian.plugin.servlet.DownloadableResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** A resource whose text the subclass transforms before it is streamed. */
public abstract class CharSequenceDownloadableResource implements DownloadableResource {

    private final DownloadableResource originalResource;

    protected CharSequenceDownloadableResource(final DownloadableResource originalResource) {
        this.originalResource = originalResource;
    }

    protected abstract CharSequence transform(CharSequence originalContent);

    @Override
    public String getContentType() {
        return originalResource.getContentType();
    }

    @Override
    public void streamResource(final OutputStream out) throws IOException {
        final ByteArrayOutputStream original = new ByteArrayOutputStream();
        originalResource.streamResource(original);
        final CharSequence transformed = transform(new String(original.toByteArray(), StandardCharsets.UTF_8));
        out.write(transformed.toString().getBytes(StandardCharsets.UTF_8));
    }
}
