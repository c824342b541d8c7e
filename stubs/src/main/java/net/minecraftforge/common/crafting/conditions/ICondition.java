// Stand-in for Forge 1.16's ICondition: a recipe condition.
package net.minecraftforge.common.crafting.conditions;

import net.minecraft.util.ResourceLocation;

public interface ICondition {
    ResourceLocation getID();
    boolean test();
}
