// Stand-in for Minecraft 1.16's CommandSource: who runs a command, with which permission level.
package net.minecraft.command;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import host.Console;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Util;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;

public class CommandSource implements ISuggestionProvider {
    private static final SimpleCommandExceptionType REQUIRES_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private final MinecraftServer server;
    private final Entity entity;
    private final int level;
    private final String name;

    public CommandSource(MinecraftServer server, Entity entity, int level, String name) { this.server = server; this.entity = entity; this.level = level; this.name = name; }

    public MinecraftServer func_197028_i() { return server; }
    public Entity func_197022_f() { return entity; }
    /** asPlayer */
    public ServerPlayerEntity func_197035_h() throws CommandSyntaxException {
        if (!(entity instanceof ServerPlayerEntity)) throw REQUIRES_PLAYER.create();
        return (ServerPlayerEntity) entity;
    }
    public boolean func_197034_c(int level) { return this.level >= level; }
    public String func_197037_c() { return name; }

    /** sendFeedback: to the source; when logged, also to the other operators. */
    public void func_197030_a(ITextComponent text, boolean log) {
        if (entity != null) entity.func_145747_a(text, Util.field_240973_b_);
        else Console.info(text.getString());
        if (!log) return;
        // Unlike vanilla, no game rule is checked, recipients are players with level 2 rather than
        // those on the op list, and the line is plain gray text, not a gray italic translation.
        for (ServerPlayerEntity op : server.func_184103_al().func_181057_v()) {
            if (op != entity && op.func_211513_k(2)) op.func_145747_a(new StringTextComponent(TextFormatting.GRAY + "[" + name + ": " + text.getString() + "]"), Util.field_240973_b_);
        }
    }
    /** sendErrorMessage */
    public void func_197021_a(ITextComponent text) {
        if (entity != null) entity.func_145747_a(new StringTextComponent(TextFormatting.RED + text.getString()), Util.field_240973_b_);
        else Console.info(text.getString());
    }
}
