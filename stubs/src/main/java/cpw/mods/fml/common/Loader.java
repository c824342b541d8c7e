// Stand-in for FML 1.7.10's Loader: which mods are loaded.
package cpw.mods.fml.common;

public class Loader {
    public static boolean isModLoaded(String id) { return host.ForgeMods.legacyIds().contains(id); }
}
