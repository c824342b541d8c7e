// Stand-in for FML 1.7.10's ModContainer: a loaded mod's id and version.
package cpw.mods.fml.common;

public interface ModContainer {
    String getModId();
    String getVersion();
}
