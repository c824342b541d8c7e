// Stand-in for Forge 1.16's SimpleChannel: messages encoded into real byte buffers and handed between the server and the client in process.
package net.minecraftforge.fml.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.network.NetworkDirection;
import net.minecraftforge.fml.network.NetworkEvent;
import net.minecraftforge.fml.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    private static final class Message<M> {
        final int index;
        final BiConsumer<M, PacketBuffer> encoder;
        final Function<PacketBuffer, M> decoder;
        final BiConsumer<M, Supplier<NetworkEvent.Context>> handler;
        final Optional<NetworkDirection> direction;

        Message(int index, BiConsumer<M, PacketBuffer> encoder, Function<PacketBuffer, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
            this.index = index; this.encoder = encoder; this.decoder = decoder; this.handler = handler; this.direction = direction;
        }
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, PacketBuffer> encoder, Function<PacketBuffer, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Duplicate discriminator " + index + " on channel " + name);
        Message<M> message = new Message<>(index, encoder, decoder, handler, direction);
        byType.put(type, message);
        byIndex.put(index, message);
    }

    /** From the client's player to the server. */
    public <M> void sendToServer(M message) {
        byte[] bytes = encode(message, NetworkDirection.PLAY_TO_SERVER);
        ServerPlayerEntity sender = Minecraft.func_71410_x().serverPlayer();
        // Unlike Forge, which sends over the connection and calls handlers on a network thread,
        // this stub runs the handler in process as a task queued on the sender's side.
        sender.func_184102_h().execute(() -> receive(bytes, NetworkDirection.PLAY_TO_SERVER, sender));
    }

    /** From the server to the target's client. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        byte[] bytes = encode(message, NetworkDirection.PLAY_TO_CLIENT);
        Minecraft.func_71410_x().deliver(target.player, () -> receive(bytes, NetworkDirection.PLAY_TO_CLIENT, null));
    }

    @SuppressWarnings("unchecked")
    private <M> byte[] encode(M message, NetworkDirection direction) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on channel " + name);
        // A message sent in a forbidden direction throws here, whereas Forge checks the direction
        // on receipt and drops the message.
        if (m.direction.isPresent() && m.direction.get() != direction) throw new IllegalStateException("Message " + message.getClass().getSimpleName() + " cannot travel " + direction);
        PacketBuffer buffer = new PacketBuffer(Unpooled.buffer());
        buffer.writeByte(m.index);
        m.encoder.accept(message, buffer);
        byte[] bytes = new byte[buffer.readableBytes()];
        buffer.readBytes(bytes);
        return bytes;
    }

    @SuppressWarnings("unchecked")
    private void receive(byte[] bytes, NetworkDirection direction, ServerPlayerEntity sender) {
        PacketBuffer buffer = new PacketBuffer(Unpooled.wrappedBuffer(bytes));
        Message<Object> m = (Message<Object>) byIndex.get((int) buffer.readUnsignedByte());
        Object decoded = m.decoder.apply(buffer);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        m.handler.accept(decoded, () -> context);
    }
}
