// Stand-in for Minecraft Forge 1.16's ModLoadingContext: registers a mod's config files and loads them.
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** COMMON and CLIENT configs load from the config folder at once; SERVER ones wait for loadServerConfigs. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, fileName));
        if (type != ModConfig.Type.SERVER) spec.load(FMLPaths.CONFIGDIR.get().resolve(fileName));
    }

    /** Host-only: loads every SERVER config from the world's serverconfig folder. */
    public void loadServerConfigs(Path serverConfigDir) {
        for (ModConfig config : configs) {
            if (config.getType() == ModConfig.Type.SERVER) config.getSpec().load(serverConfigDir.resolve(config.getFileName()));
        }
    }
}
