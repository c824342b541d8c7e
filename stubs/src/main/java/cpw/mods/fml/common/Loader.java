// Stand-in for FML 1.7.10's Loader: which mods are loaded, and their containers by id.
package cpw.mods.fml.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class Loader {
    private static final Loader INSTANCE = new Loader();

    public static Loader instance() { return INSTANCE; }
    public static boolean isModLoaded(String id) { return host.ForgeMods.legacyIds().contains(id); }

    /**
     * Each call builds new containers, where FML keeps one ModContainer per mod.
     */
    public Map<String, ModContainer> getIndexedModList() {
        Map<String, ModContainer> mods = new LinkedHashMap<>();
        for (final Mod mod : host.ForgeMods.legacyMods()) mods.put(mod.modid(), new ModContainer() {
            @Override public String getModId() { return mod.modid(); }
            @Override public String getVersion() { return mod.version(); }
        });
        return mods;
    }
}
