/*
 * Early FML loading plugin that names the mixin config and picks which mixin classes to apply from
 * the set of coremods already loaded. Its other plugin hooks return empty or null, so it adds no
 * transformers, container, setup or access-transformer class.
 */
package com.quaveren.mixin.bootstrap;

import com.gtnewhorizon.gtnhmixins.IEarlyMixinLoader;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * TransformerExclusions keeps this bootstrap package out of class transformation while it runs.
 */
@IFMLLoadingPlugin.Name("Xenofactions Mixin Loader")
@IFMLLoadingPlugin.MCVersion("1.7.10")
@IFMLLoadingPlugin.TransformerExclusions({"com.quaveren.mixin.bootstrap"})
public final class XFMixinLoader implements IFMLLoadingPlugin, IEarlyMixinLoader {
    @Override
    public String getMixinConfig() {
        return "mixins.hfr.early.json";
    }

    @Override
    public List<String> getMixins(Set<String> loadedCoreMods) {
        // The earth mixins target Cubic Chunks classes and are only applied when its coremod is present
        if (loadedCoreMods.contains("com.cardinalstar.cubicchunks.asm.coremod.CubicChunksCoreMod")) {
            // The Cubic Chunks case adds the three earth mixins on top of the chat rewards hook.
            return Arrays.asList(
                "MixinChatRewards",
                "earth.MixinCubicPlayerManager",
                "earth.MixinNetworkChannel",
                "earth.MixinWorldSyncStateMachine"
            );
        }
        // Fallback list with the chat reward hooks alone.
        return Collections.singletonList("MixinChatRewards");
    }

    @Override
    public String[] getASMTransformerClass() {
        // An empty array rather than null registers no ASM transformers.
        return new String[0];
    }

    @Override
    public String getModContainerClass() {
        return null;
    }

    @Override
    public String getSetupClass() {
        return null;
    }

    @Override
    public void injectData(Map<String, Object> data) {
    }

    @Override
    public String getAccessTransformerClass() {
        return null;
    }
}
