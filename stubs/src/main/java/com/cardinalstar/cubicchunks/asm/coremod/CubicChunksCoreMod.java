// Stand-in for Cubic Chunks' coremod (another mod): being loaded is what the project's coremod asks about; it adds no transformers.
package com.cardinalstar.cubicchunks.asm.coremod;

import java.util.Map;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

@IFMLLoadingPlugin.Name("Cubic Chunks")
public class CubicChunksCoreMod implements IFMLLoadingPlugin {
    @Override public String[] getASMTransformerClass() { return new String[0]; }
    @Override public String getModContainerClass() { return null; }
    @Override public String getSetupClass() { return null; }
    @Override public void injectData(Map<String, Object> data) {}
    @Override public String getAccessTransformerClass() { return null; }
}
