package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The player trader's global market (offer, buy, collect, cancel, return, the bought items' slots) and a legacy trader's inventory moving into it. */
class TraderTest {
    private static final String[] OFFER = { "join Alice", "give minecraft:diamond 5", "give hfr:tile.player_trader", "give minecraft:iron_ingot",
        "hold 1", "use 2 63 2", "use 2 64 2", "tick 2", "click 4", "tick 2", "click 110 130", "type \\b2", "click 0", "tick 2",
        "click 35 130", "type \\b3", "click 110 130", "type \\b3", "click 1", "tick 2", "click 185 130", "type \\b9", "click 2", "tick 2",
        "click 185 130", "type \\b2", "click 2", "tick 2", "close" };

    @Test
    void offerIsBoughtThenCollectedCancelledAndReturned(@TempDir Path dir) throws Exception {
        String[] rest = { "join Bob", "give minecraft:iron_ingot 5", "tp 2 64 4", "use 2 64 2", "tick 2", "click 2", "tick 2", "inv", "close",
            "as Alice", "use 2 64 2", "tick 2", "click 1", "tick 2", "screen", "click 4", "tick 2", "click 2", "tick 2", "click 3", "tick 2", "inv" };
        String[] lines = new String[OFFER.length + rest.length];
        System.arraycopy(OFFER, 0, lines, 0, OFFER.length);
        System.arraycopy(rest, 0, lines, OFFER.length, rest.length);
        String out = Launch.run(dir, lines);
        assertTrue(out.contains("[Alice] You don't have 18 of the item for sale.") && out.contains("[Alice] Offer listed: 2 lots."), out);
        assertTrue(out.contains("[Bob] Bought 2 minecraft:diamond.") && out.contains("  slot 1: 2 minecraft:diamond"), out);
        assertTrue(out.contains("  text: Listed; lots in stock: 1; payments: 1  @53,90"), out);
        assertTrue(out.contains("[Alice] Collected 3 minecraft:iron_ingot.") && out.contains("[Alice] Returned 2 minecraft:diamond."), out);
        // The collected iron tops up the iron left in slot 2 before filling the slot the placed trader emptied.
        assertTrue(out.contains("  slot 0: 3 minecraft:diamond") && out.contains("  slot 2: 4 minecraft:iron_ingot"), out);
    }

    @Test
    void boughtItemsTopUpStacksAndAStaleCollectOrReturnFindsNothing(@TempDir Path dir) throws Exception {
        // Bob pays with his whole slot 0; the lot joins his diamond in slot 1. Carol, an administrator, collects the payment and
        // then returns the stock, each while Alice's screen still shows it.
        String[] rest = { "join Bob", "give minecraft:iron_ingot 3", "give minecraft:diamond", "tp 2 64 4", "use 2 64 2", "tick 2", "click 2", "tick 2",
            "inv", "close", "as Alice", "use 2 64 2", "tick 2", "click 1", "tick 2", "join Carol op", "tp 2 64 4", "use 2 64 2", "tick 2", "click 2",
            "tick 2", "click 5", "tick 2", "as Alice", "click 4", "tick 2", "as Carol", "click 4", "tick 2", "as Alice", "click 3", "tick 2" };
        String[] lines = new String[OFFER.length + rest.length];
        System.arraycopy(OFFER, 0, lines, 0, OFFER.length);
        System.arraycopy(rest, 0, lines, OFFER.length, rest.length);
        String out = Launch.run(dir, lines);
        assertTrue(out.contains("holds slot 0.\n  slot 1: 3 minecraft:diamond\n[Bob] screen closed"), out);
        assertTrue(out.contains("[Carol] Collected 3 minecraft:iron_ingot.") && out.contains("[Carol] Returned 2 minecraft:diamond."), out);
        assertTrue(out.contains("[Alice] There is nothing to collect.") && out.contains("[Alice] There is nothing to return."), out);
    }

    @Test
    void legacyTraderInventoryMovesToItsOwnersOffers(@TempDir Path dir) throws Exception {
        Launch.run(dir, "join Alice", "give hfr:tile.player_trader", "use 2 63 2", "tick 1");
        // The trader as it was saved before the market: its own inventory and owner, no market mark.
        java.io.File blocks = dir.resolve("world/blocks.dat").toFile();
        NBTTagCompound root;
        try (FileInputStream in = new FileInputStream(blocks)) { root = CompressedStreamTools.func_74796_a(in); }
        NBTTagCompound tile = root.func_150295_c("tiles", 10).func_150305_b(0);
        tile.func_82580_o("GlobalMarketTerminal");
        tile.func_74778_a("Owner", "10920508-d5d8-3eed-93d2-92f193afe7d7");
        NBTTagList items = new NBTTagList();
        NBTTagCompound diamonds = new NBTTagCompound();
        diamonds.func_74778_a("id", "minecraft:diamond");
        diamonds.func_74774_a("Count", (byte) 7);
        items.func_74742_a(diamonds);
        NBTTagCompound iron = new NBTTagCompound();
        iron.func_74778_a("id", "minecraft:iron_ingot");
        iron.func_74774_a("Count", (byte) 3);
        items.func_74742_a(iron);
        tile.func_74782_a("Items", items);
        try (FileOutputStream out = new FileOutputStream(blocks)) { CompressedStreamTools.func_74799_a(root, out); }
        String out = Launch.run(dir, "join Alice", "tick 2", "use 2 64 2", "tick 2", "click 1", "tick 2", "screen", "click 3", "tick 2", "inv", "block 2 64 2");
        assertTrue(out.contains("  text: Cancelled; lots in stock: 10"), out);
        // Each saved stack comes back as it was, not as more of the first item.
        assertTrue(out.contains("  slot 0: 7 minecraft:diamond\n  slot 1: 3 minecraft:iron_ingot"), out);
        assertTrue(out.contains("MarketMigrated:1b"), out);
    }
}
