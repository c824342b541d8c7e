// Stand-in for Minecraft 1.16's ActionResultType.
package net.minecraft.util;

public enum ActionResultType {
    SUCCESS, CONSUME, PASS, FAIL;

    /** isSuccessOrConsume */
    /** sidedSuccess */
    public static ActionResultType func_233537_a_(boolean client) { return client ? SUCCESS : CONSUME; }

    public boolean func_226246_a_() { return this == SUCCESS || this == CONSUME; }
}
