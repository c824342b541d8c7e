// The launcher's verbs: what the player does, done the way the game does it.
package host;

import java.util.ArrayList;
import java.util.Locale;

import net.minecraft.block.BlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.screen.inventory.ContainerScreen;
import net.minecraft.inventory.container.Slot;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemUseContext;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.PlayerList;
import net.minecraft.stats.StatList;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Direction;
import net.minecraft.util.Hand;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

final class Game {
    private static final String HELP = "join <name> [op] | as <name> | leave | /<command> | chat <text> | give <item> [count] | hold <slot>"
        + " | tp <x> <y> <z> [dim] | walk <x> <z> | use [<x> <y> <z> [side]] | hit <x> <y> <z> | attack <player> | key <binding> | sneak on|off | screen [until <text>] | click <button> | click <x> <y>"
        + " | click slot <n> [right|shift] | type <text> | close | createworld | inv | block <x> <y> <z> | tick [n] | quit";
    private final MinecraftServer server;
    private final Minecraft client;
    private ServerPlayerEntity acting;

    Game(MinecraftServer server, Minecraft client) { this.server = server; this.client = client; }

    void handle(String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] words = line.split("\\s+");
        String verb = words[0].toLowerCase(Locale.ROOT);
        try {
            if (line.startsWith("/")) server.chat(player(), line);
            else if (verb.equals("join")) join(words);
            else if (verb.equals("as")) as(words);
            else if (verb.equals("leave")) leave();
            else if (verb.equals("chat")) server.chat(player(), rest(line, 1));
            else if (verb.equals("give")) give(words);
            else if (verb.equals("hold")) hold(words);
            else if (verb.equals("tp")) tp(words);
            else if (verb.equals("walk")) walk(words);
            else if (verb.equals("use")) use(words);
            else if (verb.equals("hit")) hit(words);
            else if (verb.equals("attack")) attack(words);
            else if (verb.equals("key")) key(words);
            else if (verb.equals("sneak")) sneak(word(words, 1).equals("on"));
            else if (verb.equals("screen")) screen(words.length > 2 && word(words, 1).equals("until") ? rest(line, 2) : null);
            else if (verb.equals("click")) click(words);
            else if (verb.equals("type")) type(line);
            else if (verb.equals("close")) close();
            else if (verb.equals("createworld")) { player(); client.func_147108_a(new net.minecraft.client.gui.GuiCreateWorld(null)); }
            else if (verb.equals("inv")) inv();
            else if (verb.equals("block")) block(words);
            else if (verb.equals("tick")) tick(words.length > 1 ? number(words, 1) : 1);
            else if (verb.equals("help")) Console.info(HELP);
            else Console.info("Unknown action: " + verb + ". " + HELP);
        } catch (IllegalArgumentException | IllegalStateException mistake) {
            Console.info(mistake.getMessage());
        } catch (java.io.IOException unreadable) {
            Console.info("Could not read the player's saved data: " + unreadable.getMessage());
        } catch (RuntimeException crash) {
            Console.info("Exception while handling \"" + line + "\": " + crash);
            crash.printStackTrace(Console.out);
        }
        settle();
    }

    /** Lets the server and the client handle what they sent each other until both are idle. */
    private void settle() {
        boolean busy = true;
        while (busy) {
            busy = server.runTasks();
            busy |= client.runTasks();
        }
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            try {
                // The server and client tick one after the other on this one thread. In the game
                // the integrated server ticks on its own thread, alongside the client.
                server.tick();
                client.tick();
            } catch (RuntimeException crash) {
                Console.info("Exception while ticking: " + crash);
                crash.printStackTrace(Console.out);
            }
            settle();
        }
    }

    void quit() {
        for (ServerPlayerEntity p : new ArrayList<>(server.func_184103_al().func_181057_v())) logout(p);
        server.save();
        host.ForgeMods.serverStopped(server);
        Console.info("World saved; goodbye.");
    }

    private ServerPlayerEntity player() {
        if (acting == null) throw new IllegalStateException("No player is acting; join <name> first.");
        return acting;
    }

    private static String word(String[] words, int index) {
        if (words.length <= index) throw new IllegalArgumentException("Missing argument " + index + " for " + words[0] + ".");
        return words[index];
    }
    private static int number(String[] words, int index) {
        try { return Integer.parseInt(word(words, index)); } catch (NumberFormatException e) { throw new IllegalArgumentException("Not a whole number: " + words[index]); }
    }
    private static double decimal(String[] words, int index) {
        try { return Double.parseDouble(word(words, index)); } catch (NumberFormatException e) { throw new IllegalArgumentException("Not a number: " + words[index]); }
    }
    private static String rest(String line, int skip) {
        String[] parts = line.split("\\s+", skip + 1);
        if (parts.length <= skip) throw new IllegalArgumentException("Missing text.");
        return parts[skip];
    }
    private static BlockPos pos(String[] words, int index) { return new BlockPos(number(words, index), number(words, index + 1), number(words, index + 2)); }

    /** The server accepts clicks within eight blocks of the player, as the game does. */
    private static BlockPos reach(ServerPlayerEntity p, String[] words) {
        BlockPos pos = pos(words, 1);
        if (p.func_70092_e(pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5) > 64) throw new IllegalArgumentException("Too far away: " + pos.func_177958_n() + " " + pos.func_177956_o() + " " + pos.func_177952_p() + " is out of reach.");
        return pos;
    }

    private void join(String[] words) throws java.io.IOException {
        String name = word(words, 1);
        if (!name.matches("[A-Za-z0-9_]{1,16}")) throw new IllegalArgumentException("Player names are 1-16 letters, digits or _.");
        if (server.func_184103_al().func_152612_a(name) != null) throw new IllegalArgumentException(name + " is already in the game.");
        server.setOpLevel(PlayerList.uuidFor(name), words.length > 2 && words[2].equals("op") ? 4 : 0);
        ServerPlayerEntity player = server.func_184103_al().login(name);
        client.connect(player);
        // The world's player manager starts sending it the chunks (Cubic Chunks' cubes in a cubic world).
        ((net.minecraft.world.WorldServer) player.field_70170_p).func_73040_p().func_72683_a((net.minecraft.entity.player.EntityPlayerMP) player);
        acting = player;
        client.select(player);
        Console.info(name + " joined the game" + (words.length > 2 && words[2].equals("op") ? " as an operator" : "") + ".");
    }

    private void as(String[] words) {
        ServerPlayerEntity player = server.func_184103_al().func_152612_a(word(words, 1));
        if (player == null) throw new IllegalArgumentException(words[1] + " is not in the game.");
        acting = player;
        client.select(player);
        Console.info("Acting as " + player.func_146103_bH().getName() + ".");
    }

    private void leave() {
        ServerPlayerEntity player = player();
        logout(player);
        acting = null;
        Console.info(player.func_146103_bH().getName() + " left the game.");
    }

    private void logout(ServerPlayerEntity player) {
        ((net.minecraft.world.WorldServer) player.field_70170_p).func_73040_p().func_72695_c((net.minecraft.entity.player.EntityPlayerMP) player);
        server.func_184103_al().logout(player);
        settle();
        client.disconnect(player);
    }

    /** Sneaking: the server sees the player crouch, and the client holds the sneak key. */
    private void sneak(boolean on) {
        player().func_226284_e_(on);
        client.field_71439_g.field_71158_b.field_78899_d = on;
    }

    private void give(String[] words) {
        String id = word(words, 1);
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null) throw new IllegalArgumentException("Unknown item: " + id);
        int count = words.length > 2 ? number(words, 2) : 1;
        if (count < 1) throw new IllegalArgumentException("The count must be at least 1.");
        ItemStack stack = new ItemStack(item, count);
        if (!player().field_71071_by.func_70441_a(stack)) Console.info("The inventory is full; " + stack.func_190916_E() + " left over.");
        Console.info("Gave " + (count - stack.func_190916_E()) + " " + item.getRegistryName() + " to " + player().func_146103_bH().getName() + ".");
    }

    private void hold(String[] words) {
        int slot = number(words, 1);
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Hotbar slots are 0 to 8.");
        player().field_71071_by.field_70461_c = slot;
        Console.info("Holding slot " + slot + ": " + player().func_184614_ca() + ".");
    }

    private void tp(String[] words) {
        ServerWorld world = player().func_71121_q();
        if (words.length > 4) {
            ResourceLocation dim = new ResourceLocation(words[4]);
            world = server.func_71218_a(RegistryKey.func_240903_a_(Registry.field_239699_ae_, dim));
            if (world == null) throw new IllegalArgumentException("Unknown dimension: " + dim);
        }
        player().func_200619_a(world, decimal(words, 1), decimal(words, 2), decimal(words, 3), player().field_70177_z, player().field_70125_A);
        Console.info("Teleported to " + words[1] + " " + words[2] + " " + words[3] + " in " + world.func_234923_W_().func_240901_a_() + ".");
    }

    /** Walks on the ground in a straight line to x z at the same height; the distance counts as walked (in centimetres), as the game counts it. */
    private void walk(String[] words) {
        ServerPlayerEntity p = player();
        double x = decimal(words, 1), z = decimal(words, 2), dx = x - p.func_226277_ct_(), dz = z - p.func_226281_cx_();
        // The player is placed at the target at once, through any blocks in between. In the game,
        // walking moves tick by tick, blocks stop it, and the stat rises as the player goes.
        p.func_70107_b(x, p.func_226278_cu_(), z);
        int walked = (int) Math.round(Math.sqrt(dx * dx + dz * dz) * 100);
        if (walked > 0) ((net.minecraft.entity.player.EntityPlayerMP) p).func_71064_a(StatList.field_75945_l, walked);
        Console.info(String.format(Locale.ROOT, "Walked %.2f blocks to %s %s.", walked / 100.0, words[1], words[2]));
    }

    /** A right-click: on a block, the event, then the block, then the held item; in the air, the held item. */
    private void use(String[] words) {
        ServerPlayerEntity p = player();
        if (words.length == 1) {
            // The client's copy of the click comes first, as in the game; a 1.7.10 item acts on each side through its world.
            if (client.field_71439_g != null) p.func_184614_ca().func_77973_b().func_77659_a(p.func_184614_ca().func_77946_l(), client.field_71441_e, client.field_71439_g);
            ActionResultType result = p.func_184614_ca().func_77973_b().func_77659_a(p.field_70170_p, p, Hand.MAIN_HAND).func_188397_a();
            Console.info("Used " + p.func_184614_ca() + ": " + result + ".");
            usedUp(p);
            return;
        }
        BlockPos pos = reach(p, words);
        Direction side = words.length > 4 ? Direction.func_176739_a(words[4]) : Direction.UP;
        if (side == null) throw new IllegalArgumentException("Sides are up, down, north, south, west and east.");
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(p, Hand.MAIN_HAND, pos, side);
        ActionResultType result = ActionResultType.PASS;
        if (MinecraftForge.EVENT_BUS.post(event)) result = ActionResultType.FAIL;
        else {
            BlockRayTraceResult hit = new BlockRayTraceResult(new Vector3d(pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5), side, pos, false);
            BlockState state = p.field_70170_p.func_180495_p(pos);
            // Only the main hand decides whether sneaking skips the block. The game skips the
            // block when either hand holds an item.
            if (!p.func_225608_bj_() || p.func_184614_ca().func_190926_b()) result = state.func_177230_c().func_225533_a_(state, p.field_70170_p, pos, p, Hand.MAIN_HAND, hit);
            if (!result.func_226246_a_() && !p.func_184614_ca().func_190926_b()) result = p.func_184614_ca().func_196084_a(new ItemUseContext(p, Hand.MAIN_HAND, hit));
        }
        Console.info("Used " + pos.func_177958_n() + " " + pos.func_177956_o() + " " + pos.func_177952_p() + ": " + result + ".");
        usedUp(p);
    }

    /** As the 1.7.10 server does after a use, a held stack used up leaves its slot empty (null in the 1.7.10 array). */
    private static void usedUp(ServerPlayerEntity p) {
        if (p.func_184614_ca().func_190926_b()) p.field_71071_by.field_70462_a.set(p.field_71071_by.field_70461_c, ItemStack.field_190927_a);
    }

    /** Breaks a block: the left-click event; a block the player cannot dig at all (no break progress) stays; then Forge's break event, then the block goes (with its tile entity) and drops its item. */
    private void hit(String[] words) {
        ServerPlayerEntity p = player();
        BlockPos pos = reach(p, words);
        World world = p.field_70170_p;
        BlockState state = world.func_180495_p(pos);
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(p, pos, Direction.UP)) || state.isAir()) {
            Console.info("Nothing broken at " + pos.func_177958_n() + " " + pos.func_177956_o() + " " + pos.func_177952_p() + ".");
            return;
        }
        // The block breaks in this single action once dig progress is above zero. In the game the
        // player must keep digging for as long as the block's hardness and the tool require.
        if (state.func_177230_c().func_149737_a(p, world, pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p()) <= 0.0F) {
            Console.info("Breaking " + state + " was stopped.");
            return;
        }
        ItemStack held = p.func_184614_ca();
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(world, pos, state, p);
        if (!held.func_190926_b() && !held.func_77973_b().func_195938_a(state, world, pos, p)) event.setCanceled(true);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            Console.info("Breaking " + state + " was stopped.");
            return;
        }
        boolean harvest = !p.func_184812_l_() && (state.func_185904_a().func_76229_l() || held.func_77973_b().func_150897_b(state));
        if (state.func_177230_c().legacy()) {
            // A 1.7.10 block goes as Forge 1.7.10 takes it: the block may refuse, then it drops what it drops.
            int x = pos.func_177958_n(), y = pos.func_177956_o(), z = pos.func_177952_p(), meta = world.func_72805_g(x, y, z);
            if (!state.func_177230_c().removedByPlayer(world, (net.minecraft.entity.player.EntityPlayer) p, x, y, z, harvest)) {
                Console.info("Breaking " + state + " was stopped.");
                return;
            }
            if (harvest) state.func_177230_c().func_149697_b(world, x, y, z, meta, 0);
        } else world.func_175655_b(pos, harvest);
        // A harvested block counts as mined, as the game counts it.
        if (harvest) p.func_71029_a(StatList.field_75934_C[0]);
        Console.info("Broke " + state + ".");
    }

    /** Hits another player: the attack event, then, when nothing stopped it, the hurt event and one point of damage. */
    private void attack(String[] words) {
        ServerPlayerEntity p = player();
        ServerPlayerEntity target = server.func_184103_al().func_152612_a(word(words, 1));
        if (target == null || target == p) throw new IllegalArgumentException(words[1] + " is no other player in the game.");
        // Attacks reach eight blocks here, the same as block clicks, and line of sight is not
        // checked. The vanilla 1.16 server accepts an attack only within six blocks, or three
        // without line of sight.
        if (target.field_70170_p != p.field_70170_p || p.func_70092_e(target.func_226277_ct_(), target.func_226278_cu_(), target.func_226281_cx_()) > 64) throw new IllegalArgumentException("Too far away: " + words[1] + " is out of reach.");
        DamageSource source = new DamageSource("player", p);
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(target, source)) || MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(target, source))) {
            Console.info("The attack on " + words[1] + " was stopped.");
            return;
        }
        // Health drops by exactly one. This skips armor, the held item's attack strength and the
        // short invulnerability after a hit that the game's damage path applies.
        target.func_70606_j(target.func_110143_aJ() - 1);
        Console.info(p.func_146103_bH().getName() + " hit " + words[1] + ", whose health is now " + target.func_110143_aJ() + ".");
        // At no health the target dies (the death event; the attacker counts a player kill) and comes back with full health.
        if (target.func_110143_aJ() > 0 || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(target, source))) return;
        p.func_71029_a(StatList.field_75932_A);
        // The target keeps its place and its entity. In the game a killed player respawns as a new
        // entity at its spawn point.
        target.func_70606_j(20);
        Console.info(words[1] + " was killed by " + p.func_146103_bH().getName() + " and respawns.");
    }

    /** Presses a key binding once on the acting player's client; the next client tick takes it. */
    private void key(String[] words) {
        player();
        String name = word(words, 1);
        KeyBinding key = ClientRegistry.KEYS.stream().filter(k -> k.func_151464_g().equals(name)).findFirst()
            .orElseThrow(() -> new IllegalArgumentException("Unknown key binding: " + name));
        key.press();
        Console.info("Pressed " + name + ".");
    }

    private GuiScreen current() {
        if (client.field_71462_r == null) throw new IllegalStateException("No screen is open.");
        return client.field_71462_r;
    }

    /** The open screen; with a text, the game first runs (up to a minute) until the screen shows it, as work done off the game's threads lands. */
    private void screen(String until) {
        GuiScreen screen = current();
        for (int waited = 0; until != null && waited < 1200 && !drawn(screen).contains(until); waited++) {
            try { Thread.sleep(50); } catch (InterruptedException stop) { Thread.currentThread().interrupt(); break; }
            tick(1);
            screen = current();
        }
        Console.info("Screen " + screen.getClass().getSimpleName() + " \"" + screen.func_231171_q_().getString() + "\"");
        drawn(screen);
        for (String text : client.field_71466_p.drawn) Console.info("  text: " + text);
        for (int i = 0; i < screen.launcherButtons().size(); i++) Console.info("  button " + i + ": " + screen.launcherButtons().get(i).func_230458_i_().getString());
        if (screen instanceof GuiContainer) {
            // The server's container holds the stacks the client shows.
            java.util.List<net.minecraft.inventory.Slot> slots = ((net.minecraft.entity.player.EntityPlayerMP) player()).field_71070_bA.field_75151_b;
            for (int i = 0; i < slots.size(); i++) if (slots.get(i).func_75216_d()) Console.info("  slot " + i + ": " + slots.get(i).func_75211_c());
        }
        if (screen instanceof ContainerScreen) {
            java.util.List<Slot> slots = ((ContainerScreen<?>) screen).func_212873_a_().field_75151_b;
            for (int i = 0; i < slots.size(); i++) if (!slots.get(i).func_75211_c().func_190926_b()) Console.info("  slot " + i + ": " + slots.get(i).func_75211_c());
        }
    }

    /** Draws the screen and returns the text it drew, joined by lines. */
    private String drawn(GuiScreen screen) {
        client.field_71466_p.drawn.clear();
        screen.func_230430_a_(new com.mojang.blaze3d.matrix.MatrixStack(), 0, 0, 0);
        return String.join("\n", client.field_71466_p.drawn);
    }

    private void click(String[] words) {
        GuiScreen screen = current();
        if (word(words, 1).equals("slot")) { clickSlot(screen, words); return; }
        if (words.length == 3) {
            // A mouse click at a point of the screen: x y, as the screen text shows them after @.
            int x = number(words, 1), y = number(words, 2);
            Console.info("Clicked at " + x + "," + y + ".");
            screen.clickAt(x, y);
            return;
        }
        int index = number(words, 1);
        if (index < 0 || index >= screen.launcherButtons().size()) throw new IllegalArgumentException("The screen has no button " + index + ".");
        Widget widget = screen.launcherButtons().get(index);
        if (!(widget instanceof Button) || !widget.field_230693_o_) throw new IllegalArgumentException("Button " + index + " cannot be pressed.");
        Console.info("Clicked " + widget.func_230458_i_().getString() + ".");
        ((Button) widget).func_230930_b_();
    }

    /** A click on a slot of a 1.7.10 container screen: left picks up or puts down, right takes half or puts one, shift moves the stack across. */
    private void clickSlot(GuiScreen screen, String[] words) {
        if (!(screen instanceof GuiContainer)) throw new IllegalArgumentException("The screen has no slots to click.");
        net.minecraft.entity.player.EntityPlayerMP p = (net.minecraft.entity.player.EntityPlayerMP) player();
        int slot = number(words, 2);
        if (slot < 0 || slot >= p.field_71070_bA.field_75151_b.size()) throw new IllegalArgumentException("The container has no slot " + slot + ".");
        String how = words.length > 3 ? words[3] : "left";
        if (!how.equals("left") && !how.equals("right") && !how.equals("shift")) throw new IllegalArgumentException("Click a slot left, right or shift.");
        p.field_71070_bA.func_75144_a(slot, how.equals("right") ? 1 : 0, how.equals("shift") ? 1 : 0, p);
        Console.info("Clicked slot " + slot + (how.equals("left") ? "" : " (" + how + ")") + "; cursor: " + (p.field_71071_by.func_70445_o() == null ? "empty" : p.field_71071_by.func_70445_o()) + ".");
    }

    /** Types the text on the open screen, a key a character (a 1.7.10 screen hands it to its focused field). */
    private void type(String line) {
        GuiScreen screen = current();
        if (screen instanceof net.minecraft.client.gui.screen.Screen) throw new IllegalArgumentException("The screen has no text field.");
        screen.typeText(rest(line, 1));
        Console.info("Typed.");
    }

    private void close() { current().func_231175_as__(); }

    private void inv() {
        ServerPlayerEntity p = player();
        Console.info(String.format(Locale.ROOT, "%s at %.2f %.2f %.2f in %s holds slot %d.", p.func_146103_bH().getName(), p.func_226277_ct_(), p.func_226278_cu_(), p.func_226281_cx_(), p.field_70170_p.func_234923_W_().func_240901_a_(), p.field_71071_by.field_70461_c));
        for (int i = 0; i < p.field_71071_by.field_70462_a.size(); i++) {
            ItemStack stack = p.field_71071_by.field_70462_a.get(i);
            if (!stack.func_190926_b()) Console.info("  slot " + i + ": " + stack + (stack.func_77942_o() ? " " + stack.func_77978_p() : ""));
        }
        for (int i = 0; i < p.field_71071_by.field_70460_b.size(); i++) if (!p.field_71071_by.field_70460_b.get(i).func_190926_b()) Console.info("  armor " + i + ": " + p.field_71071_by.field_70460_b.get(i));
    }

    private void block(String[] words) {
        BlockPos pos = pos(words, 1);
        World world = acting != null ? acting.field_70170_p : server.func_241755_D_();
        TileEntity tile = world.func_175625_s(pos);
        CompoundNBT nbt = tile == null ? null : tile.func_189515_b(new CompoundNBT());
        BlockState state = world.func_180495_p(pos);
        String meta = state.func_177230_c().legacy() ? " meta " + world.func_72805_g(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p()) : "";
        Console.info("Block at " + pos.func_177958_n() + " " + pos.func_177956_o() + " " + pos.func_177952_p() + ": " + state + meta + (nbt == null ? "" : " " + nbt));
    }
}
