// Stand-in for FML 1.7.10's SimpleNetworkWrapper: messages written into real byte buffers and handed between the server and the client in process.
package cpw.mods.fml.common.network.simpleimpl;

import java.util.HashMap;
import java.util.Map;

import cpw.mods.fml.relauncher.Side;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;

public class SimpleNetworkWrapper {
    private final String name;
    private final Map<Class<?>, Integer> ids = new HashMap<>();
    private final Map<String, Registered> handlers = new HashMap<>();

    private static final class Registered {
        final Class<? extends IMessage> type;
        final IMessageHandler<IMessage, ? extends IMessage> handler;

        Registered(Class<? extends IMessage> type, IMessageHandler<IMessage, ? extends IMessage> handler) { this.type = type; this.handler = handler; }
    }

    public SimpleNetworkWrapper(String name) { this.name = name; }

    /** Registers a message with the handler that receives it on the given side. */
    @SuppressWarnings("unchecked")
    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(Class<? extends IMessageHandler<REQ, REPLY>> handler, Class<REQ> type, int id, Side side) {
        Integer known = ids.putIfAbsent(type, id);
        if (known != null && known != id) throw new IllegalArgumentException("Message " + type.getName() + " already has discriminator " + known + " on channel " + name);
        if (handlers.containsKey(side + ":" + id)) throw new IllegalArgumentException("Duplicate discriminator " + id + " for " + side + " on channel " + name);
        try {
            // setAccessible lets a handler with a non-public constructor register here; FML's
            // Class.newInstance needs an accessible no-argument one.
            java.lang.reflect.Constructor<?> c = handler.getDeclaredConstructor();
            c.setAccessible(true);
            handlers.put(side + ":" + id, new Registered(type, (IMessageHandler<IMessage, ? extends IMessage>) c.newInstance()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create handler " + handler.getName(), e);
        }
    }

    /** From the client's player to the server. */
    public void sendToServer(IMessage message) {
        byte[] bytes = encode(message, Side.SERVER);
        EntityPlayerMP sender = (EntityPlayerMP) Minecraft.func_71410_x().serverPlayer();
        // The handler runs as a task on the server's executor here, while FML's onMessage runs on
        // the network thread.
        sender.func_184102_h().execute(() -> receive(bytes, Side.SERVER, sender));
    }

    /** From the server to one player's client. */
    public void sendTo(IMessage message, EntityPlayerMP player) {
        byte[] bytes = encode(message, Side.CLIENT);
        Minecraft.func_71410_x().deliver(player, () -> receive(bytes, Side.CLIENT, player));
    }

    private byte[] encode(IMessage message, Side to) {
        Integer id = ids.get(message.getClass());
        // Sending needs the receiving side's handler registered on this same wrapper, where FML's
        // sender needs only the message's discriminator.
        if (id == null || !handlers.containsKey(to + ":" + id)) throw new IllegalArgumentException("Message " + message.getClass().getName() + " has no " + to + " handler on channel " + name);
        ByteBuf buffer = Unpooled.buffer();
        buffer.writeByte(id);
        message.toBytes(buffer);
        byte[] bytes = new byte[buffer.readableBytes()];
        buffer.readBytes(bytes);
        return bytes;
    }

    private void receive(byte[] bytes, Side side, EntityPlayerMP player) {
        ByteBuf buffer = Unpooled.wrappedBuffer(bytes);
        Registered r = handlers.get(side + ":" + buffer.readUnsignedByte());
        IMessage message;
        try {
            message = r.type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Message " + r.type.getName() + " needs a constructor without arguments", e);
        }
        message.fromBytes(buffer);
        IMessage reply = r.handler.onMessage(message, new MessageContext(side == Side.SERVER ? player.field_71135_a : Minecraft.func_71410_x().func_147114_u()));
        if (reply != null) {
            if (side == Side.SERVER) sendTo(reply, player);
            else sendToServer(reply);
        }
    }
}
