/*
 * Carries a daily-reward action from the client: either the login-ready signal, or an action on a
 * session identified by token and revision, with a claim string for actions 3 and 4. fromBytes
 * enforces the shape of each kind. The handler then queues a task that routes login-ready to
 * DailyRewardService.loginReady and every other action to DailyRewardService.action.
 */
package com.quaveren.packet.daily;

import com.quaveren.daily.DailyRewardService;
import com.quaveren.tdm.TDMServerTaskQueue;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

public final class DailyActionPacket implements IMessage {
    public static final long SPIN_MILLIS = 4200L;
    /**
     * Highest valid action code; fromBytes accepts codes 0 to 6.
     */
    public static final int LOGIN_READY = 6;

    private String token = "";
    private String claim = "";
    private long revision;
    private int action;

    public DailyActionPacket() {}

    /**
     * Login-ready messages carry an empty token and revision 0, which fromBytes requires for this
     * action.
     */
    public static DailyActionPacket loginReady() {
        return new DailyActionPacket("", 0L, LOGIN_READY);
    }

    public DailyActionPacket(String token, long revision, int action) {
        this.token = token;
        this.revision = revision;
        this.action = action;
    }

    /**
     * Fixes the action to 3, one of the two codes that carry a claim.
     */
    public DailyActionPacket(String token, long revision, String claim) {
        this(token, revision, 3);
        this.claim = claim;
    }

    public DailyActionPacket(String token, long revision, int action, String claim) {
        this(token, revision, action);
        this.claim = claim;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.token = ByteBufUtils.readUTF8String(buf);
        this.revision = buf.readLong();
        // Read unsigned, so the value is 0 to 255 and only the upper bound needs checking.
        this.action = buf.readUnsignedByte();
        if (this.action > LOGIN_READY)
            throw new IllegalArgumentException("Invalid daily action");
        // Login-ready must have an empty token and a zero revision; every other action needs a
        // token of exactly 36 characters.
        if (this.action == LOGIN_READY ? !this.token.isEmpty() || this.revision != 0L
                                    : this.token.length() != 36)
            throw new IllegalArgumentException("Invalid daily session");
        // Only actions 3 and 4 have a claim on the wire, matching toBytes; that claim must also be
        // exactly 36 characters.
        if (this.action == 3 || this.action == 4) {
            this.claim = ByteBufUtils.readUTF8String(buf);
            if (this.claim.length() != 36)
                throw new IllegalArgumentException("Invalid daily claim");
        }
    }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, this.token);
        buf.writeLong(this.revision);
        buf.writeByte(this.action);
        // A claim set with any other action is not written, and the receiver keeps its empty
        // default.
        if (this.action == 3 || this.action == 4) ByteBufUtils.writeUTF8String(buf, this.claim);
    }

    public static final class Handler implements IMessageHandler<DailyActionPacket, IMessage> {
        @Override
        public IMessage onMessage(final DailyActionPacket message, MessageContext context) {
            final EntityPlayerMP player = context.getServerHandler().field_147369_b;
            TDMServerTaskQueue.schedule(new Runnable() {
                @Override
                public void run() {
                    if (message.action == LOGIN_READY) {
                        DailyRewardService.loginReady(player);
                    } else {
                        DailyRewardService.action(player, message.token, message.revision,
                                message.action, message.claim);
                    }
                }
            });
            return null;
        }
    }
}
