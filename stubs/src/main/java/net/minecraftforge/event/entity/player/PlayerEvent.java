// Stand-in for Forge's PlayerEvent and the login, logout, dimension change, clone and load events, with the 1.7.10 fields.
package net.minecraftforge.event.entity.player;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.RegistryKey;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerEvent extends LivingEvent {
    private final PlayerEntity player;
    /** The 1.7.10 name of the player. */
    public final EntityPlayer entityPlayer;

    public PlayerEvent(PlayerEntity player) { super(player); this.player = player; entityPlayer = player; }

    public PlayerEntity getPlayer() { return player; }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(PlayerEntity player) { super(player); }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(PlayerEntity player) { super(player); }
    }

    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        /**
         * Drops from and to, unlike Forge, whose getFrom and getTo return them.
         */
        public PlayerChangedDimensionEvent(PlayerEntity player, RegistryKey<World> from, RegistryKey<World> to) { super(player); }
    }

    /** The player's saved data was read, from the folder of player files. */
    public static class LoadFromFile extends PlayerEvent {
        public final java.io.File playerDirectory;
        public final String playerUUID;

        public LoadFromFile(PlayerEntity player, java.io.File directory, String uuid) { super(player); playerDirectory = directory; playerUUID = uuid; }
    }

    public static class Clone extends PlayerEvent {
        public final EntityPlayer original;

        /**
         * Ignores wasDeath, unlike Forge, which keeps it for isWasDeath.
         */
        public Clone(PlayerEntity player, PlayerEntity original, boolean wasDeath) { super(player); this.original = original; }

        public PlayerEntity getOriginal() { return (PlayerEntity) original; }
    }
}
