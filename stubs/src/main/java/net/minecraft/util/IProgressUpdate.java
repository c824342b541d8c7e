// Stand-in for Minecraft 1.7.10's IProgressUpdate: where a long save reports its progress.
package net.minecraft.util;

public interface IProgressUpdate {
}
