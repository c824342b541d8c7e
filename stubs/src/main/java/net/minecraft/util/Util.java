// Stand-in for Minecraft's Util: the nil UUID used as "no sender".
package net.minecraft.util;

import java.util.UUID;

public final class Util {
    public static final UUID field_240973_b_ = new UUID(0L, 0L);

    private Util() {}
}
