// Stand-in for the GTNH mixins library's IEarlyMixinLoader: a coremod that names its Mixin config and the mixins to apply from it.
package com.gtnewhorizon.gtnhmixins;

import java.util.List;
import java.util.Set;

public interface IEarlyMixinLoader {
    String getMixinConfig();

    /** Mixin class names relative to the config's package, given the loaded coremods' class names. */
    List<String> getMixins(Set<String> loadedCoreMods);
}
