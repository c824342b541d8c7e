/*
 * Registers the mod's chat commands on a Brigadier dispatcher: player commands under /c, operator
 * commands under /xc, and separate roots for items, chat mode, moderation and stone drops. Most
 * executable nodes go through one of three wrappers, run, admin or moderation. Each wrapper
 * decides what the handler receives, sends the returned string as feedback, and turns
 * IllegalArgumentException or IllegalStateException into a failure message with result 0. The
 * handlers keep no state of their own; they read their arguments and pass them to FactionGameplay,
 * FactionService, EditorSessions, ChatModeration, FactionEvents or StoneDrops. Repeated register
 * calls for the same root literal merge into one node, so /c and /xc are built up piece by piece,
 * and the alias loop at the end has to run after the nodes it points to exist.
 */
package com.quaveren.command;

import com.quaveren.config.GameplayConfig;
import com.quaveren.data.FactionSavedData;
import com.quaveren.main.Xenofactions;
import com.quaveren.server.ChatModeration;
import com.quaveren.server.EditorSessions;
import com.quaveren.server.FactionEvents;
import com.quaveren.server.FactionGameplay;
import com.quaveren.server.FactionRuntime;
import com.quaveren.server.FactionService;
import com.quaveren.server.StoneDrops;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.command.ISuggestionProvider;
import net.minecraft.command.arguments.EntityArgument;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.StringTextComponent;

public final class GameplayCommands {
    /**
     * Handler for player-bound commands: it gets the server's FactionGameplay and the calling
     * player and returns the feedback text. It is declared to throw CommandSyntaxException so that
     * lambdas can call throwing lookups.
     */
    @FunctionalInterface private interface Action {
        String run(FactionGameplay gameplay, ServerPlayerEntity player) throws CommandSyntaxException;
    }

    /**
     * Handler that needs no player, so admin can run it for the console or a command block as well
     * as for players.
     */
    @FunctionalInterface private interface AdminAction {
        String run(FactionGameplay gameplay);
    }

    /**
     * Takes no parameters; moderation lambdas read their own arguments from the captured context,
     * including player lookups that can throw CommandSyntaxException.
     */
    @FunctionalInterface private interface ModerationAction {
        String run() throws CommandSyntaxException;
    }

    private GameplayCommands() {}

    /**
     * Wrapper for mute, unmute and ignore: it skips the FactionGameplay lookup and sends feedback
     * with the broadcast flag off. A CommandSyntaxException from a player lookup is not caught
     * here, so Brigadier reports it as a command error rather than as this wrapper's failure text.
     */
    private static int moderation(CommandContext<CommandSource> context, ModerationAction action)
            throws CommandSyntaxException {
        try {
            context.getSource().func_197030_a(
                    new StringTextComponent(action.run()), false);
            return 1;
        } catch (IllegalArgumentException | IllegalStateException exception) {
            context.getSource().func_197021_a(new StringTextComponent(exception.getMessage()));
            return 0;
        }
    }

    /**
     * Wrapper that fetches FactionGameplay from the source's server without asking for a player,
     * so console and command-block sources work. Its feedback is sent with the broadcast flag set,
     * unlike run and moderation, so other operators see the result.
     */
    private static int admin(CommandContext<CommandSource> context, AdminAction action) {
        try {
            context.getSource().func_197030_a(new StringTextComponent(action.run(
                    FactionGameplay.get(context.getSource().func_197028_i()))), true);
            return 1;
        } catch (IllegalArgumentException | IllegalStateException exception) {
            context.getSource().func_197021_a(new StringTextComponent(exception.getMessage()));
            return 0;
        }
    }

    /**
     * Wrapper for player-bound commands. Asking the source for its player throws
     * CommandSyntaxException when the source is not a player, and that exception passes through
     * uncaught, so the handler never runs. Only the two caught exception types become failure text
     * with result 0; a successful run returns 1.
     */
    private static int run(CommandContext<CommandSource> context, Action action)
            throws CommandSyntaxException {
        try {
            String result = action.run(FactionGameplay.get(context.getSource().func_197028_i()),
                    context.getSource().func_197035_h());
            context.getSource().func_197030_a(new StringTextComponent(result), false);
            return 1;
        } catch (IllegalArgumentException | IllegalStateException exception) {
            context.getSource().func_197021_a(new StringTextComponent(exception.getMessage()));
            return 0;
        }
    }

    /**
     * A greedy string takes the rest of the input, spaces included, so a node built here must be
     * the last argument on its branch. This is why peace reads the faction as a single word before
     * its greedy city.
     */
    private static RequiredArgumentBuilder<CommandSource, String> name(String argument) {
        return Commands.func_197056_a(argument, StringArgumentType.greedyString());
    }

    /**
     * Faction argument whose tab completion offers the faction names saved on the server. The
     * names are read each time completion is asked for, so new factions appear without registering
     * again. Because the argument is greedy, names with spaces can be typed.
     */
    private static RequiredArgumentBuilder<CommandSource, String> faction() {
        return name("faction").suggests((context, builder) ->
                ISuggestionProvider.func_197005_b(FactionSavedData.get(
                        context.getSource().func_197028_i()).names(), builder));
    }

    private static int help(CommandContext<CommandSource> context, int page, boolean admin) {
        String[] pages = admin ? new String[]{
                "/xc forcejoin <faction>, forcekick <player>, forcedisband <faction>, forcerename <name>, hijack, deletedata; rename <name>, disband <own faction>.",
                "/xc setclaim <safe|war|wild> <s|c> <radius>; editor <status|select safezone/warzone/wilderness|point a/b|commit|cancel>; addprestige <faction> <amount>.",
                "/xc warenable, wardisable, skipwarcooldowns, skipwarcooldown, ignorewarcooldowncheck, ignorewaronlinecheck, ignorewarstatecheck, enablelegacywar; resetbuildgrace/endbuildgrace <faction>.",
                "/xc clearcreationcooldown <player-or-uuid>, factiontimeoutcreationreset <player>, newplayerprotection, resetnewplayerprotection, endnewplayerprotection, cities, foundation."
        } : new String[]{
                "/c create <name>, info [faction], list, comrades, leave, disband <own faction>; /cc [public|faction|alliance|mute|unmute].",
                "/c apply <faction>, applicants, accept/deny/kick <player>, promote/demote/owner <player>.",
                "/c rename <name>, motd <text>, color <hex>, flag <pattern>, listflags, gracebuild; permissions [ally|neutral] <build|destroy|container|interact|switch> <true|false>.",
                "/c claim <city name>, city upgrade/cancelmove/recovermove, nameclaim <name>, capital [set <city>], sethome, home, setwarp/delwarp/warp <name>, warps; /xmap.",
                "/c balance, deposit <amount>, alliance, befriend <faction>, acceptfriend <offering player>, unfriend <faction>, setallywarp, allywarp <faction>, merge/acceptmerge <faction>, enemy/unenemy <faction>.",
                "/c declarewar <faction>, listwars, peace <faction> [city], acceptpeace/ceasefire/acceptceasefire/surrender/acceptsurrender/defendally <faction>, retreat, stonedrops [page]; /xflags, /xmulti, /xignore <player>."
        };
        // A page outside the range falls back to page 1 instead of failing. With six player pages,
        // /c help 9 and /c help 0 both print "Page 1/6".
        int selected = page >= 1 && page <= pages.length ? page : 1;
        context.getSource().func_197030_a(new StringTextComponent(
                "Page " + selected + "/" + pages.length + "\n" + pages[selected - 1]), false);
        return 1;
    }

    public static void register(CommandDispatcher<CommandSource> dispatcher) {
        // Registers help and man under both /c and /xc, four combinations in all. The requirement
        // lets anyone use /c while /xc needs permission level 3. The flag passed to help comes
        // from the root name, so /xc help shows the operator pages.
        for (String root : new String[]{"c", "xc"}) for (String alias : new String[]{"help", "man"}) dispatcher.register(
                Commands.func_197057_a(root).requires(source -> root.equals("c") || source.func_197034_c(3))
                        .then(Commands.func_197057_a(alias)
                                .executes(context -> help(context, 1, root.equals("xc")))
                                .then(Commands.func_197056_a("page", IntegerArgumentType.integer())
                                        .executes(context -> help(context,
                                                IntegerArgumentType.getInteger(context, "page"),
                                                root.equals("xc"))))));
        // xmap, xmulti and xflags are separate roots with no permission requirement; the command
        // string captured in each iteration picks both the item and the reply.
        for (String command : new String[]{"xmap", "xmulti", "xflags"}) dispatcher.register(
                Commands.func_197057_a(command).executes(context -> run(context, (gameplay,
                        player) -> {
                    // Only xflags is checked here: it throws unless both the GameplayConfig.b
                    // check on "enableConquestFlagsCommand" and the war-enabled check for the
                    // player's server pass.
                    if (command.equals("xflags") && (!GameplayConfig.b(
                            "enableConquestFlagsCommand") || !FactionRuntime.warsEnabled(
                            player.func_184102_h()))) throw new IllegalArgumentException(
                            "Conquest flag distribution requires enabled flags and war declarations.");
                    // The claim map goes to xmap and the multitool to xmulti; anything else gets
                    // the conquest item. xflags hands out a stack of 64, the other two a single
                    // item.
                    ItemStack stack = new ItemStack(command.equals("xmap")
                            ? Xenofactions.CLAIM_MAP.get() : command.equals("xmulti")
                            ? Xenofactions.MULTITOOL.get() : Xenofactions.CONQUEST_ITEM.get(),
                            command.equals("xflags") ? 64 : 1);
                    // A false return from the inventory insert becomes a failure message, and the
                    // success reply is then not sent.
                    if (!player.field_71071_by.func_70441_a(stack)) throw
                            new IllegalArgumentException("Make room in your inventory.");
                    // Syncs the player's container after the stack was added, so the client shows
                    // the new item.
                    player.field_71069_bz.func_75142_b();
                    return command.equals("xmap") ? "Claim map given; right-click to inspect territory."
                            : command.equals("xmulti") ? "Multitool given." : "Conquest flags given.";
                })));
        // Operator-only; /xc editor with no argument sends the "status" verb to EditorSessions
        // with an empty second argument.
        dispatcher.register(Commands.func_197057_a("xc").requires(source -> source.func_197034_c(3))
                .then(Commands.func_197057_a("editor").executes(context -> run(context,
                        (gameplay, player) -> EditorSessions.zoneCommand(player, "status", "")))
                        .then(name("action").executes(context -> run(context, (gameplay, player) -> {
                            // The greedy action text is trimmed and split once on whitespace.
                            // "point a" gives verb "point" and argument "a", "select safezone"
                            // gives "select" and "safezone", and "commit" alone passes an empty
                            // second argument. The limit of 2 keeps any further words inside the
                            // second part.
                            String[] parts = StringArgumentType.getString(context, "action")
                                    .trim().split("\\s+", 2);
                            return EditorSessions.zoneCommand(player, parts[0], parts.length == 2
                                    ? parts[1] : "");
                        })))));
        // Mute needs permission level 2. The duration is one word passed to ChatModeration.mute as
        // typed, and the optional greedy reason defaults to "No reason provided". The target
        // argument accepts exactly one player.
        dispatcher.register(Commands.func_197057_a("xmute")
                .requires(source -> source.func_197034_c(2)).then(Commands.func_197056_a("player",
                        EntityArgument.func_197096_c())
                        .then(Commands.func_197056_a("duration", StringArgumentType.word())
                                .executes(context -> moderation(context,
                                        () -> ChatModeration.mute(
                                                EntityArgument.func_197089_d(context, "player"),
                                                StringArgumentType.getString(context, "duration"),
                                                "No reason provided")))
                                .then(name("reason").executes(context -> moderation(context,
                                        () -> ChatModeration.mute(
                                                EntityArgument.func_197089_d(context, "player"),
                                                StringArgumentType.getString(context, "duration"),
                                                StringArgumentType.getString(context, "reason"))))))));
        // Unmute has the same permission level and the same single-player target as mute.
        dispatcher.register(Commands.func_197057_a("xunmute")
                .requires(source -> source.func_197034_c(2)).then(Commands.func_197056_a("player",
                        EntityArgument.func_197096_c()).executes(context -> moderation(context,
                                () -> ChatModeration.unmute(
                                        EntityArgument.func_197089_d(context, "player"))))));
        // xignore has no permission requirement, but it asks the source for its player as the
        // first party to ChatModeration.toggle, so a console source ends with a command error.
        dispatcher.register(Commands.func_197057_a("xignore").then(Commands.func_197056_a("player",
                EntityArgument.func_197096_c()).executes(context -> moderation(context,
                        () -> ChatModeration.toggle(context.getSource().func_197035_h(),
                                EntityArgument.func_197089_d(context, "player"))))));
        // Bare /c info describes the caller's side through run with an empty name. With a faction
        // argument it goes through admin with a null player, so the lookup also works from the
        // console and its feedback is broadcast.
        dispatcher.register(Commands.func_197057_a("c")
                .then(Commands.func_197057_a("info").executes(context -> run(context,
                        (gameplay, player) -> gameplay.describe(player, "")))
                        .then(faction().executes(context -> admin(context, gameplay ->
                                gameplay.describe(null, StringArgumentType.getString(
                                        context, "faction")))))));
        // claim and city are built the same way: each gets a greedy city argument and an upgrade
        // literal. Brigadier takes a literal child when the next word matches its name, so /c
        // claim upgrade runs the upgrade rather than claiming a city called "upgrade".
        for (String command : new String[]{"claim", "city"}) dispatcher.register(Commands.func_197057_a("c")
                .then(Commands.func_197057_a(command).then(name("city").executes(context -> run(context,
                        (gameplay, player) -> gameplay.claim(player, StringArgumentType.getString(context, "city")))))
                        .then(Commands.func_197057_a("upgrade").executes(context -> run(context,
                                (gameplay, player) -> gameplay.upgrade(player))))));
        // This registration merges cancelmove and recovermove into the city node built above, so
        // they exist only under city, not under claim. The flag is true for recovery and false for
        // cancellation.
        dispatcher.register(Commands.func_197057_a("c").then(Commands.func_197057_a("city")
                .then(Commands.func_197057_a("cancelmove").executes(context -> run(context,
                        (gameplay, player) -> gameplay.moveCommand(player, false))))
                .then(Commands.func_197057_a("recovermove").executes(context -> run(context,
                        (gameplay, player) -> gameplay.moveCommand(player, true))))));
        // Bare /c capital passes an empty city name; /c capital set <city> passes the typed name.
        dispatcher.register(Commands.func_197057_a("c").then(Commands.func_197057_a("capital")
                .executes(context -> run(context, (gameplay, player) -> gameplay.capitalCommand(player, "")))
                .then(Commands.func_197057_a("set").then(name("city").executes(context -> run(context,
                        (gameplay, player) -> gameplay.capitalCommand(player,
                                StringArgumentType.getString(context, "city"))))))));
        dispatcher.register(Commands.func_197057_a("c").then(Commands.func_197057_a("nameclaim")
                .then(name("city").executes(context -> run(context, (gameplay, player) ->
                        gameplay.renameCity(player, StringArgumentType.getString(context, "city")))))));
        // sethome and setallywarp share setHome, and the flag is true only for setallywarp.
        for (String command : new String[]{"sethome", "setallywarp"}) dispatcher.register(
                Commands.func_197057_a("c").then(Commands.func_197057_a(command)
                        .executes(context -> run(context, (gameplay, player) ->
                                gameplay.setHome(player, command.equals("setallywarp"))))));
        // home and allywarp share homeCommand: home passes an empty faction name, allywarp passes
        // the chosen faction.
        dispatcher.register(Commands.func_197057_a("c").then(Commands.func_197057_a("home")
                .executes(context -> run(context, (gameplay, player) -> gameplay.homeCommand(player, "")))));
        dispatcher.register(Commands.func_197057_a("c").then(Commands.func_197057_a("allywarp")
                .then(faction().executes(context -> run(context, (gameplay, player) ->
                        gameplay.homeCommand(player, StringArgumentType.getString(context, "faction")))))));
        dispatcher.register(Commands.func_197057_a("c").then(Commands.func_197057_a("gracebuild")
                .executes(context -> run(context, (gameplay, player) ->
                        gameplay.buildGrace(player)))));
        // balance passes amount 0 along with the "balance" verb.
        dispatcher.register(Commands.func_197057_a("c").then(Commands.func_197057_a("balance")
                .executes(context -> run(context, (gameplay, player) ->
                        gameplay.economy(player, "balance", 0)))));
        // The parser rejects amounts below 1, so economy never receives a zero or negative
        // deposit.
        dispatcher.register(Commands.func_197057_a("c").then(Commands.func_197057_a("deposit")
                .then(Commands.func_197056_a("amount", IntegerArgumentType.integer(1))
                        .executes(context -> run(context, (gameplay, player) ->
                                gameplay.economy(player, "deposit", IntegerArgumentType.getInteger(context, "amount")))))));
        // Argument-free list commands. The first entry is the typed literal and the second is the
        // verb handed to diplomacy, so alliance, allies and allylist all run "alliance" and
        // listwars runs "wars".
        for (String[] relation : new String[][]{
                {"alliance", "alliance"}, {"allies", "alliance"}, {"allylist", "alliance"}, {"listwars", "wars"}
        }) dispatcher.register(Commands.func_197057_a("c").then(Commands.func_197057_a(relation[0])
                .executes(context -> run(context, (gameplay, player) ->
                        gameplay.diplomacy(player, relation[1], "", "")))));
        // Faction-targeted diplomacy verbs, with aliases mapped onto one verb each: ally to
        // befriend, acceptally to acceptfriend, unally to unfriend, war to declarewar. diplomacy
        // receives the verb, the faction and an empty city.
        for (String[] relation : new String[][]{
                {"befriend", "befriend"}, {"ally", "befriend"},
                {"acceptfriend", "acceptfriend"}, {"acceptally", "acceptfriend"},
                {"unfriend", "unfriend"}, {"unally", "unfriend"}, {"enemy", "enemy"},
                {"unenemy", "unenemy"}, {"declarewar", "declarewar"},
                {"war", "declarewar"}, {"acceptpeace", "acceptpeace"},
                {"ceasefire", "ceasefire"}, {"acceptceasefire", "acceptceasefire"},
                {"surrender", "surrender"}, {"acceptsurrender", "acceptsurrender"},
                {"defendally", "defendally"}
        }) dispatcher.register(Commands.func_197057_a("c").then(Commands.func_197057_a(relation[0])
                .then(faction().executes(context -> run(context, (gameplay, player) ->
                        gameplay.diplomacy(player, relation[1],
                                StringArgumentType.getString(context, "faction"), ""))))));
        // peace reads the faction as one word so that an optional greedy city can follow. /c peace
        // Red sends city "", and /c peace Red North Port sends "North Port". This faction argument
        // has no completion and cannot hold spaces.
        dispatcher.register(Commands.func_197057_a("c").then(Commands.func_197057_a("peace")
                .then(Commands.func_197056_a("faction", StringArgumentType.word())
                        .executes(context -> run(context, (gameplay, player) ->
                                gameplay.diplomacy(player, "peace",
                                        StringArgumentType.getString(context, "faction"), "")))
                        .then(name("city").executes(context -> run(context, (gameplay, player) ->
                                gameplay.diplomacy(player, "peace",
                                        StringArgumentType.getString(context, "faction"),
                                        StringArgumentType.getString(context, "city"))))))));
        // The same tree is built twice, once under permissions and once under perms.
        for (String command : new String[]{"permissions", "perms"}) {
            // The bare form passes empty relationship and action strings and a null allowed value.
            LiteralArgumentBuilder<CommandSource> node = Commands.func_197057_a(command)
                    .executes(context -> run(context, (gameplay, player) -> gameplay.permissions(player, "", "", null)));
            // Each relationship gets five action literals, each ending in a boolean, giving ten
            // settable leaves per root, for example /c perms ally container false.
            for (String relationship : new String[]{"ally", "neutral"}) {
                LiteralArgumentBuilder<CommandSource> relation = Commands.func_197057_a(relationship);
                for (String action : new String[]{"build", "destroy", "container", "interact", "switch"})
                    relation.then(Commands.func_197057_a(action)
                            .then(Commands.func_197056_a("allowed", BoolArgumentType.bool())
                                    .executes(context -> run(context, (gameplay, player) ->
                                            gameplay.permissions(player, relationship, action,
                                                    BoolArgumentType.getBool(context, "allowed"))))));
                // then builds the child node at the moment it is called, so relation must already
                // hold all five action branches; anything added to it afterwards would not reach
                // the tree.
                node.then(relation);
            }
            dispatcher.register(Commands.func_197057_a("c").then(node));
        }
        // Bare /cc passes an empty mode to FactionEvents.chatMode. The five modes are only
        // suggestions: any single word is accepted and forwarded.
        dispatcher.register(Commands.func_197057_a("cc").executes(context -> run(context, (gameplay,
                player) -> FactionEvents.chatMode(player, "")))
                .then(Commands.func_197056_a("mode", StringArgumentType.word())
                        .suggests((context, builder) -> ISuggestionProvider.func_197008_a(
                                new String[]{"public", "faction", "alliance", "mute", "unmute"}, builder))
                        .executes(context -> run(context, (gameplay, player) ->
                                FactionEvents.chatMode(player,
                                        StringArgumentType.getString(context, "mode"))))));
        // Each war toggle is its own operator-only literal under /xc. It calls gameplay.admin with
        // its own name, an empty faction and amount 0.
        for (String action : new String[]{"warenable", "wardisable", "ignorewaronlinecheck", "ignorewarcooldowncheck", "ignorewarstatecheck", "skipwarcooldowns", "skipwarcooldown", "enablelegacywar"}) {
            dispatcher.register(Commands.func_197057_a("xc").requires(source -> source.func_197034_c(3))
                    .then(Commands.func_197057_a(action).executes(context -> admin(context, gameplay -> gameplay.admin(action, "", 0)))));
        }
        // The build-grace pair take a faction name and call admin in the same way, with amount 0.
        for (String action : new String[]{"resetbuildgrace", "endbuildgrace"}) {
            dispatcher.register(Commands.func_197057_a("xc").requires(source -> source.func_197034_c(3))
                    .then(Commands.func_197057_a(action).then(faction().executes(context -> admin(context,
                            gameplay -> gameplay.admin(action,
                                    StringArgumentType.getString(context, "faction"), 0))))));
        }
        // addprestige goes through run, so it needs a player caller and its feedback is not
        // broadcast. The faction is a single word, and the amount may be any integer, negative
        // values included.
        dispatcher.register(Commands.func_197057_a("xc").requires(source -> source.func_197034_c(3))
                .then(Commands.func_197057_a("addprestige")
                        .then(Commands.func_197056_a("faction", StringArgumentType.word()).then(
                                Commands.func_197056_a("amount", IntegerArgumentType.integer())
                                        .executes(context -> run(context, (gameplay, player) ->
                                                gameplay.admin("addprestige",
                                                        StringArgumentType.getString(context, "faction"),
                                                        IntegerArgumentType.getInteger(context, "amount"))))))));
        // The parser limits the setclaim radius to 0 through 26. Zone and shape are single words
        // passed to setZone as typed, together with the calling player.
        dispatcher.register(Commands.func_197057_a("xc").requires(source -> source.func_197034_c(3))
                .then(Commands.func_197057_a("setclaim")
                        .then(Commands.func_197056_a("zone", StringArgumentType.word()).then(
                                Commands.func_197056_a("shape", StringArgumentType.word()).then(
                                        Commands.func_197056_a("radius", IntegerArgumentType.integer(0, 26))
                                                .executes(context -> run(context, (gameplay, player) ->
                                                        gameplay.setZone(player,
                                                                StringArgumentType.getString(context, "zone"),
                                                                StringArgumentType.getString(context, "shape"),
                                                                IntegerArgumentType.getInteger(context, "radius")))))))));
        // color and flag each take one word and pass the command's own name to presentation as the
        // verb.
        for (String action : new String[]{"color", "flag"}) {
            dispatcher.register(Commands.func_197057_a("c").then(Commands.func_197057_a(action).then(
                    Commands.func_197056_a("value", StringArgumentType.word()).executes(context -> run(context,
                            (gameplay, player) -> gameplay.presentation(player, action,
                                    StringArgumentType.getString(context, "value")))))));
        }
        // listflags answers directly, without any wrapper, with a fixed list of pattern names, so
        // it needs no player and cannot fail.
        dispatcher.register(Commands.func_197057_a("c")
                .then(Commands.func_197057_a("listflags").executes(context -> {
                    context.getSource().func_197030_a(new StringTextComponent(
                            "tri, vtri, bcross, wcross, julia, ussr, asterisk"), false);
                    return 1;
                }).then(Commands.func_197056_a("page", IntegerArgumentType.integer())
                        .executes(context -> {
                            context.getSource().func_197030_a(new StringTextComponent(
                                    "tri, vtri, bcross, wcross, julia, ussr, asterisk"), false);
                            return 1;
                        }))));
        // merge and acceptmerge share merge, and the flag is true only for acceptmerge.
        for (String action : new String[]{"merge", "acceptmerge"}) dispatcher.register(
                Commands.func_197057_a("c").then(Commands.func_197057_a(action).then(faction()
                        .executes(context -> run(context, (gameplay, player) ->
                                gameplay.merge(player, StringArgumentType.getString(context, "faction"),
                                        action.equals("acceptmerge")))))));
        // setwarp is turned into "addwarp", so warp receives addwarp, delwarp or warp as its verb,
        // together with a one-word warp name.
        for (String action : new String[]{"addwarp", "setwarp", "delwarp", "warp"}) dispatcher.register(
                Commands.func_197057_a("c").then(Commands.func_197057_a(action).then(
                        Commands.func_197056_a("warp", StringArgumentType.word()).executes(context -> run(context,
                                (gameplay, player) -> gameplay.warp(player,
                                        action.equals("setwarp") ? "addwarp" : action,
                                        StringArgumentType.getString(context, "warp")))))));
        // warps lists through the same warp method, with an empty name.
        dispatcher.register(Commands.func_197057_a("c").then(Commands.func_197057_a("warps")
                .executes(context -> run(context, (gameplay, player) ->
                        gameplay.warp(player, "warps", "")))));
        dispatcher.register(Commands.func_197057_a("c").then(Commands.func_197057_a("retreat")
                .executes(context -> run(context, (gameplay, player) -> {
                    // The fixed reply is sent only if require with 1 returns without throwing; a
                    // thrown exception of the caught types becomes the failure message instead.
                    gameplay.require(player, 1);
                    return "POV: I mog you";
                }))));
        // Operator overrides handled by FactionService rather than FactionGameplay. The short
        // forms fj, fk and fr map onto the full verbs, and the greedy value carries whatever that
        // verb takes. The service is looked up from the caller's server.
        for (String[] action : new String[][]{
                {"forcejoin", "forcejoin"}, {"fj", "forcejoin"},
                {"forcekick", "forcekick"}, {"fk", "forcekick"},
                {"forcerename", "forcerename"}, {"fr", "forcerename"},
                {"rename", "rename"}
        }) dispatcher.register(Commands.func_197057_a("xc")
                .requires(source -> source.func_197034_c(3))
                .then(Commands.func_197057_a(action[0]).then(name("value").executes(context -> run(context,
                        (gameplay, player) -> FactionService.get(player.func_184102_h())
                                .admin(player, action[1], StringArgumentType.getString(context, "value")))))));
        // hijack and its short form hi call FactionService.admin with an empty value.
        for (String action : new String[]{"hijack", "hi"})
            dispatcher.register(Commands.func_197057_a("xc")
                    .requires(source -> source.func_197034_c(3))
                    .then(Commands.func_197057_a(action).executes(context -> run(context,
                            (gameplay, player) -> FactionService.get(player.func_184102_h())
                                    .admin(player, "hijack", "")))));
        // forcedisband and fd delete the named faction, passing false as the second argument to
        // delete.
        for (String action : new String[]{"forcedisband", "fd"})
            dispatcher.register(Commands.func_197057_a("xc")
                    .requires(source -> source.func_197034_c(3))
                    .then(Commands.func_197057_a(action).then(faction().executes(context -> run(context,
                            (gameplay, player) -> gameplay.delete(
                                    StringArgumentType.getString(context, "faction"), false))))));
        // Even though it is operator-gated, this disband compares with != the object found by name
        // against the one that require returns for the caller at level 3, so both lookups must
        // return the same object. For example, a caller in Red who types Blue gets the error and
        // nothing is deleted.
        dispatcher.register(Commands.func_197057_a("xc").requires(source -> source.func_197034_c(3))
                .then(Commands.func_197057_a("disband").then(faction().executes(context -> run(context, (gameplay, player) -> {
                    String name = StringArgumentType.getString(context, "faction");
                    // The typed name must resolve to the caller's own faction as a confirmation.
                    if (gameplay.find(name) != gameplay.require(player, 3))
                        throw new IllegalArgumentException("Confirm your own faction name.");
                    return gameplay.delete(name, false);
                })))));
        // deletedata and deldat parse no faction argument; delete receives an empty name and true.
        for (String action : new String[]{"deletedata", "deldat"})
            dispatcher.register(Commands.func_197057_a("xc")
                    .requires(source -> source.func_197034_c(3))
                    .then(Commands.func_197057_a(action)
                            .executes(context -> run(context,
                                    (gameplay, player) -> gameplay.delete("", true)))));
        // /c stonedrops has no permission requirement and uses admin, so any player or the console
        // can list drops, and the result is broadcast. The page must be at least 1, and the bare
        // form shows page 1.
        dispatcher.register(Commands.func_197057_a("c")
                .then(Commands.func_197057_a("stonedrops")
                        .executes(context -> admin(context,
                                gameplay -> StoneDrops.list(1)))
                        .then(Commands.func_197056_a("page", IntegerArgumentType.integer(1))
                                .executes(context -> admin(context, gameplay ->
                                        StoneDrops.list(IntegerArgumentType.getInteger(
                                                context, "page")))))));
        // stonedrop needs permission level 4. list shows page 1 and remove takes an index starting
        // at 1. A bare chance adds the caller's main-hand item with null Y bounds, and minY and
        // maxY must be given together because only the maxY node can execute.
        dispatcher.register(Commands.func_197057_a("stonedrop")
                .requires(source -> source.func_197034_c(4))
                .then(Commands.func_197057_a("list").executes(context -> admin(context,
                        gameplay -> StoneDrops.list(1))))
                .then(Commands.func_197057_a("remove").then(
                        Commands.func_197056_a("index", IntegerArgumentType.integer(1))
                                .executes(context -> admin(context, gameplay ->
                                        StoneDrops.remove(IntegerArgumentType.getInteger(
                                                context, "index"))))))
                .then(Commands.func_197056_a("chance", DoubleArgumentType.doubleArg())
                        .executes(context -> run(context, (gameplay, player) ->
                                StoneDrops.add(player.func_184614_ca(),
                                        DoubleArgumentType.getDouble(context, "chance"),
                                        null, null)))
                        .then(Commands.func_197056_a("minY", IntegerArgumentType.integer())
                                .then(Commands.func_197056_a("maxY", IntegerArgumentType.integer())
                                        .executes(context -> run(context, (gameplay, player) ->
                                                StoneDrops.add(player.func_184614_ca(),
                                                        DoubleArgumentType.getDouble(context, "chance"),
                                                        IntegerArgumentType.getInteger(context, "minY"),
                                                        IntegerArgumentType.getInteger(context, "maxY"))))))));
        // Short aliases redirect to the already registered /xc subcommands.
        for (String[] alias : new String[][]{{"sc", "setclaim"}, {"ap", "addprestige"},
                {"addprestig", "addprestige"}, {"rbg", "resetbuildgrace"},
                {"ebg", "endbuildgrace"},
                {"factiontimeoutcreationreset", "clearcreationcooldown"}}) {
            // redirect hands the rest of the parse to the target node, so /xc sc safe c 5 parses
            // as /xc setclaim safe c 5 and runs that node's command. getChild is looked up when
            // this loop runs, which is why the loop comes after the targets are registered.
            dispatcher.register(Commands.func_197057_a("xc").requires(source -> source.func_197034_c(3))
                    .then(Commands.func_197057_a(alias[0]).redirect(dispatcher.getRoot()
                            .getChild("xc").getChild(alias[1]))));
        }
    }
}
