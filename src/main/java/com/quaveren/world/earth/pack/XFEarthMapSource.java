/*
 * Describes where an Earth map archive comes from: its provider kind, a readable description and a
 * fresh input stream.
 */
package com.quaveren.world.earth.pack;

import java.io.IOException;
import java.io.InputStream;

/** Read-only map source. */
public interface XFEarthMapSource {
    enum Provider { BUNDLED_RESOURCE, LOCAL_FILE, EXTERNAL_INSTALLED }

    Provider getProvider();
    String getDescription();
    InputStream open() throws IOException;
}
