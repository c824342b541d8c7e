// Stand-in for Minecraft 1.16's EntityArgument: one online player by name, or @a / @p / @s.
package net.minecraft.command.arguments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.command.CommandSource;
import net.minecraft.entity.player.ServerPlayerEntity;

public class EntityArgument implements ArgumentType<String> {
    private static final SimpleCommandExceptionType NOT_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private static final SimpleCommandExceptionType TOO_MANY = new SimpleCommandExceptionType(new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));
    private final boolean single;

    private EntityArgument(boolean single) { this.single = single; }

    /** player */
    public static EntityArgument func_197096_c() { return new EntityArgument(true); }
    /** players */
    public static EntityArgument func_197094_d() { return new EntityArgument(false); }

    @Override public String parse(StringReader reader) throws CommandSyntaxException {
        // Reads up to the next space; unlike the real argument, selector options like @a[...] are
        // not parsed, and @e or @r is looked up as a player name.
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String name = reader.getString().substring(start, reader.getCursor());
        if (single && name.equals("@a")) throw TOO_MANY.createWithContext(reader);
        return name;
    }

    /** getPlayer */
    public static ServerPlayerEntity func_197089_d(CommandContext<CommandSource> context, String name) throws CommandSyntaxException {
        Collection<ServerPlayerEntity> players = func_197090_e(context, name);
        if (players.size() != 1) throw TOO_MANY.create();
        return players.iterator().next();
    }

    /** getPlayers */
    public static Collection<ServerPlayerEntity> func_197090_e(CommandContext<CommandSource> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSource source = context.getSource();
        Collection<ServerPlayerEntity> found;
        // @p and @s both give the source's own player; vanilla's @p picks the player nearest the
        // source's position.
        if (selector.equals("@a")) found = new ArrayList<>(source.func_197028_i().func_184103_al().func_181057_v());
        else if (selector.equals("@s") || selector.equals("@p")) found = source.func_197022_f() instanceof ServerPlayerEntity ? Collections.singletonList((ServerPlayerEntity) source.func_197022_f()) : Collections.<ServerPlayerEntity>emptyList();
        else {
            ServerPlayerEntity player = source.func_197028_i().func_184103_al().func_152612_a(selector);
            found = player == null ? Collections.<ServerPlayerEntity>emptyList() : Collections.singletonList(player);
        }
        if (found.isEmpty()) throw NOT_FOUND.create();
        return found;
    }
}
