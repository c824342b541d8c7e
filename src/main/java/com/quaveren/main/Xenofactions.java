/*
 * Entry point for mod id hfr. It declares DeferredRegister queues for items, blocks, tile entity
 * types, container types and sounds, and one static RegistryObject for each entry; each supplier
 * runs only when Forge fires registration on the mod bus. The constructor attaches all five queues
 * to that bus and registers two COMMON config files. It also puts four handler objects on the game
 * event bus and queues network and recipe-condition setup for common setup. Suppliers of items
 * that wrap a block call that block's get(), which depends on Forge registering blocks before
 * items.
 */
package com.quaveren.main;

import com.quaveren.blocks.CityCenterBlock;
import com.quaveren.blocks.ConquestBlock;
import com.quaveren.blocks.FoundationBlock;
import com.quaveren.blocks.OfficerChestBlock;
import com.quaveren.blocks.WarpTentBlock;
import com.quaveren.config.FoundationConfig;
import com.quaveren.config.GameplayConfig;
import com.quaveren.config.SurvivalRecipeCondition;
import com.quaveren.inventory.CityCenterContainer;
import com.quaveren.inventory.FoundationContainer;
import com.quaveren.items.AdminSelectionWand;
import com.quaveren.items.CityCenterItem;
import com.quaveren.items.ClaimMapItem;
import com.quaveren.items.ItemDebug;
import com.quaveren.items.ConquestItem;
import com.quaveren.items.RaidingMace;
import com.quaveren.items.WarpTentItem;
import com.quaveren.network.FoundationNetwork;
import com.quaveren.server.ChatModeration;
import com.quaveren.server.FactionEvents;
import com.quaveren.server.FoundationLifecycle;
import com.quaveren.server.PlayerLifecycle;
import com.quaveren.tile.CityCenterTile;
import com.quaveren.tile.ConquestTile;
import com.quaveren.tile.OfficerChestTile;
import com.quaveren.tile.WarpTentTile;

import net.minecraft.block.Block;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.container.ContainerType;
import net.minecraft.item.BlockItem;
import net.minecraft.item.Item;
import net.minecraft.item.ItemGroup;
import net.minecraft.item.ItemStack;
import net.minecraft.network.PacketBuffer;
import net.minecraft.tileentity.TileEntityType;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.extensions.IForgeContainerType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Registers Xenofactions registry objects and infrastructure.
 */
@Mod("hfr")
public final class Xenofactions {
    public static final String MODID = "hfr";
    public static final Logger LOGGER = LogManager.getLogger("Xenofactions");

    /**
     * The icon method reads CITY_ITEM only when it is called, so TAB can be built first and handed
     * to item properties before CITY_ITEM is filled.
     */
    public static final ItemGroup TAB = new ItemGroup("tabHFR") {
        @Override
        public ItemStack func_78016_d() {
            return new ItemStack(CITY_ITEM.get());
        }
    };

    /**
     * Every register uses MODID as its namespace, so entry names only need to be unique within
     * each registry.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MODID);
    private static final DeferredRegister<TileEntityType<?>> TILES
        = DeferredRegister.create(ForgeRegistries.TILE_ENTITIES, MODID);
    private static final DeferredRegister<ContainerType<?>> CONTAINERS
        = DeferredRegister.create(ForgeRegistries.CONTAINERS, MODID);
    private static final DeferredRegister<SoundEvent> SOUNDS
        = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MODID);

    /**
     * The sound event's own location repeats its registry name, hfr:item.doot.
     */
    public static final RegistryObject<SoundEvent> BORDER_SOUND
        = SOUNDS.register("item.doot", () -> new SoundEvent(new ResourceLocation(MODID, "item.doot")));

    public static final RegistryObject<Item> WAND
        = ITEMS.register("item.world_border_wand", AdminSelectionWand::new);

    /**
     * The block and its item share the name tile.clowder_flag. Block and item registries are
     * separate, so the same name does not collide; the same holds for the other block and item
     * pairs.
     */
    public static final RegistryObject<Block> CITY
        = BLOCKS.register("tile.clowder_flag", CityCenterBlock::new);
    public static final RegistryObject<Item> CITY_ITEM
        = ITEMS.register("tile.clowder_flag", () -> new CityCenterItem(CITY.get()));
    /**
     * A plain item with default properties and no creative tab.
     */
    public static final RegistryObject<Item> PRESTIGE
        = ITEMS.register("item.province_point", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> DEBUG
        = ITEMS.register("item.debug", () -> new ItemDebug().func_77625_d(1));
    /**
     * MACE and MULTITOOL are two separately registered RaidingMace instances that behave the same
     * way.
     */
    public static final RegistryObject<Item> MACE
        = ITEMS.register("item.mace", RaidingMace::new);
    public static final RegistryObject<Item> MULTITOOL
        = ITEMS.register("item.mult_alloy", RaidingMace::new);
    public static final RegistryObject<Item> CLAIM_MAP
        = ITEMS.register("item.clowder_map", ClaimMapItem::new);

    /**
     * Both blocks are FoundationBlock and differ only in their constructor arguments.
     */
    public static final RegistryObject<Block> FOUNDATION
        = BLOCKS.register("tile.uni_foundation", () -> new FoundationBlock(0.15D, 1.0F));
    public static final RegistryObject<Block> ASPHALT
        = BLOCKS.register("tile.asphalt", () -> new FoundationBlock(0.25D, 30.0F));
    public static final RegistryObject<Item> FOUNDATION_ITEM
        = ITEMS.register("tile.uni_foundation", () -> new BlockItem(FOUNDATION.get(), new Item.Properties().func_200916_a(TAB)));
    public static final RegistryObject<Item> ASPHALT_ITEM
        = ITEMS.register("tile.asphalt", () -> new BlockItem(ASPHALT.get(), new Item.Properties().func_200916_a(TAB)));

    public static final RegistryObject<Block> TENT
        = BLOCKS.register("tile.tp_tent", WarpTentBlock::new);
    public static final RegistryObject<Item> TENT_ITEM
        = ITEMS.register("tile.tp_tent", () -> new WarpTentItem(TENT.get()));
    /**
     * Each tile entity type is built with func_223042_a for exactly one block and with
     * func_206865_a(null). Its block's RegistryObject must be filled when this supplier runs.
     */
    public static final RegistryObject<TileEntityType<WarpTentTile>> TENT_TILE
        = TILES.register("warp_tent", () -> TileEntityType.Builder.func_223042_a(WarpTentTile::new, TENT.get()).func_206865_a(null));

    public static final RegistryObject<Block> CONQUEST
        = BLOCKS.register("tile.clowder_conquerer", ConquestBlock::new);
    public static final RegistryObject<Item> CONQUEST_ITEM
        = ITEMS.register("tile.clowder_conquerer", () -> new ConquestItem(CONQUEST.get()));
    public static final RegistryObject<TileEntityType<ConquestTile>> CONQUEST_TILE
        = TILES.register("conquest_flag", () -> TileEntityType.Builder.func_223042_a(ConquestTile::new, CONQUEST.get()).func_206865_a(null));

    public static final RegistryObject<Block> OFFICER_CHEST
        = BLOCKS.register("tile.officer_chest", OfficerChestBlock::new);
    public static final RegistryObject<Item> OFFICER_CHEST_ITEM
        = ITEMS.register("tile.officer_chest", () -> new BlockItem(OFFICER_CHEST.get(), new Item.Properties().func_200916_a(TAB)));
    public static final RegistryObject<TileEntityType<OfficerChestTile>> OFFICER_CHEST_TILE
        = TILES.register("officer_chest", () -> TileEntityType.Builder.func_223042_a(OfficerChestTile::new, OFFICER_CHEST.get()).func_206865_a(null));

    public static final RegistryObject<TileEntityType<CityCenterTile>> CITY_TILE
        = TILES.register("city_center", () -> TileEntityType.Builder.func_223042_a(CityCenterTile::new, CITY.get()).func_206865_a(null));

    /**
     * The client-side factory builds the container from the window id, the first value read from
     * the buffer with func_150793_b, and the player's world. The server must write that value
     * first when it opens the menu.
     */
    public static final RegistryObject<ContainerType<CityCenterContainer>> CITY_MENU
        = CONTAINERS.register("city_center", () -> IForgeContainerType.create((int id, PlayerInventory inventory, PacketBuffer buffer) -> new CityCenterContainer(id, buffer.func_150793_b(), inventory.field_70458_d.field_70170_p)));
    /**
     * Registered as admin_editor. The factory reads the same first buffer value but does not pass
     * the world.
     */
    public static final RegistryObject<ContainerType<FoundationContainer>> EDITOR
        = CONTAINERS.register("admin_editor", () -> IForgeContainerType.create((int id, PlayerInventory inventory, PacketBuffer buffer) -> new FoundationContainer(id, buffer.func_150793_b())));

    public Xenofactions() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        // Each queue creates its entries only after it is attached to the mod bus. A queue left
        // unattached would leave its RegistryObjects unfilled.
        ITEMS.register(bus);
        BLOCKS.register(bus);
        TILES.register(bus);
        CONTAINERS.register(bus);
        SOUNDS.register(bus);
        bus.addListener(this::setup);
        // Two separate COMMON configs, each kept in its own file name.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, FoundationConfig.SPEC, "xenofactions-foundation.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, GameplayConfig.SPEC, "xenofactions-gameplay.toml");
        // These handlers go on the game event bus (MinecraftForge.EVENT_BUS) rather than the mod
        // bus used above.
        MinecraftForge.EVENT_BUS.register(new FoundationLifecycle());
        MinecraftForge.EVENT_BUS.register(new PlayerLifecycle());
        MinecraftForge.EVENT_BUS.register(new FactionEvents());
        MinecraftForge.EVENT_BUS.register(new ChatModeration());
    }

    private void setup(final FMLCommonSetupEvent event) {
        // Common setup listeners can run in parallel, so enqueueWork defers these two
        // registrations to run afterwards on the main thread.
        event.enqueueWork(() -> {
            FoundationNetwork.register();
            CraftingHelper.register(new SurvivalRecipeCondition.Serializer());
        });
    }
}
