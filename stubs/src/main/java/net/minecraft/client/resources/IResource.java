// Stand-in for Minecraft 1.7.10's IResource: one resource's bytes.
package net.minecraft.client.resources;

import java.io.InputStream;

public interface IResource {
    /** getInputStream */
    InputStream func_110527_b();
}
