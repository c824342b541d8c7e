// Stand-in for launchwrapper's IClassTransformer: rewrites a class's bytes as the launch class loader defines it.
package net.minecraft.launchwrapper;

public interface IClassTransformer {
    byte[] transform(String name, String transformedName, byte[] basicClass);
}
