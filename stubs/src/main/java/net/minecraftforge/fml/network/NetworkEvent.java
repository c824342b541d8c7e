// Stand-in for Forge 1.16's NetworkEvent: the context a message handler receives.
package net.minecraftforge.fml.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.entity.player.ServerPlayerEntity;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayerEntity sender;

        public Context(ServerPlayerEntity sender) { this.sender = sender; }

        /** The sending player for messages to the server, else null. */
        public ServerPlayerEntity getSender() { return sender; }
        /** The work runs at once: handlers already run on the receiving side's main thread. */
        public CompletableFuture<Void> enqueueWork(Runnable work) { work.run(); return CompletableFuture.completedFuture(null); }
        public void setPacketHandled(boolean handled) {}
    }
}
