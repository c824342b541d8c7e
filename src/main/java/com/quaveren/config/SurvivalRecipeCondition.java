/*
 * Lets recipe JSON be switched by a gameplay flag through Forge's condition system, with ID
 * linking the condition to its serializer. The condition carries no fields, so the serializer
 * ignores the JSON on read and writes nothing.
 */
package com.quaveren.config;

import com.google.gson.JsonObject;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.common.crafting.conditions.IConditionSerializer;

/** Recipe condition backed by the enableSurvivalRecipes gameplay setting. */
public final class SurvivalRecipeCondition implements ICondition {
    public static final ResourceLocation ID = new ResourceLocation("hfr", "survival_recipes");

    @Override public ResourceLocation getID() { return ID; }
    /**
     * Reads the setting at each call rather than caching it.
     */
    @Override public boolean test() { return GameplayConfig.b("enableSurvivalRecipes"); }

    public static final class Serializer implements IConditionSerializer<SurvivalRecipeCondition> {
        @Override public ResourceLocation getID() { return ID; }
        @Override public SurvivalRecipeCondition read(JsonObject json) { return new SurvivalRecipeCondition(); }
        @Override public void write(JsonObject json, SurvivalRecipeCondition condition) {}
    }
}
