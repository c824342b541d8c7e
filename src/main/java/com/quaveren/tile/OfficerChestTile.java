/*
 * A chest tile entity built on the OFFICER_CHEST_TILE type. It also implements
 * TileEntityOfficerChest and returns the translation key block.hfr.tile.officer_chest from
 * func_213907_g.
 */
package com.quaveren.tile;

import com.quaveren.main.Xenofactions;

import net.minecraft.tileentity.ChestTileEntity;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;

public final class OfficerChestTile extends ChestTileEntity implements com.quaveren.tileentity.clowder.TileEntityOfficerChest { public OfficerChestTile() { super(Xenofactions.OFFICER_CHEST_TILE.get()); } @Override protected ITextComponent func_213907_g() { return new TranslationTextComponent("block.hfr.tile.officer_chest"); } }
