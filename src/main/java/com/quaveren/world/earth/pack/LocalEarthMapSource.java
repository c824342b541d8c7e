/*
 * Serves an Earth map from a file on disk, described by its absolute path and tagged with a
 * provider kind that defaults to LOCAL_FILE.
 */
package com.quaveren.world.earth.pack;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Read-only source backed by an already selected local file. */
public final class LocalEarthMapSource implements XFEarthMapSource {
    private final File file;
    private final Provider provider;

    public LocalEarthMapSource(File file) {
        this(file, Provider.LOCAL_FILE);
    }
    public LocalEarthMapSource(File file, Provider provider) {
        this.file = file;
        this.provider = provider;
    }
    @Override
    public Provider getProvider() {
        return provider;
    }
    @Override
    public String getDescription() {
        return file.getAbsolutePath();
    }
    @Override
    public InputStream open() throws IOException {
        // Each call opens a new buffered stream over the file, which the caller owns and must
        // close.
        return new BufferedInputStream(new FileInputStream(file));
    }
    public File getFile() {
        return file;
    }
}
