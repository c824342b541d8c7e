// Stand-in for Minecraft 1.16's PlayerController: menu clicks sent to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.ServerPlayerEntity;

public class PlayerController {
    /** sendEnchantPacket: a menu button, for the menu with that window id. */
    public void func_78756_a(int windowId, int button) {
        ServerPlayerEntity player = Minecraft.func_71410_x().serverPlayer();
        player.func_184102_h().execute(() -> {
            if (player.field_71070_bA.field_75152_c == windowId && player.field_71070_bA.func_75145_c(player) && player.field_71070_bA.func_75140_a(player, button)) player.field_71070_bA.func_75142_b();
        });
    }
}
