// Stand-in for launchwrapper's IClassNameTransformer: a transformer that also renames classes (Mixin asks it for the original names).
package net.minecraft.launchwrapper;

public interface IClassNameTransformer {
    String unmapClassName(String name);
}
