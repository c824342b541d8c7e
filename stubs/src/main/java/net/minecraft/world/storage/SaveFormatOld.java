// Stand-in for Minecraft 1.7.10's SaveFormatOld: the folder that holds the saves.
package net.minecraft.world.storage;

import java.io.File;

public class SaveFormatOld {
    /** savesDirectory */
    public final File field_75808_a;

    public SaveFormatOld(File saves) { field_75808_a = saves; }
}
