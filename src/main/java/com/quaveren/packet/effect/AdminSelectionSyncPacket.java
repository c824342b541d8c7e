/*
 * Carries an admin's current selection to the client as one NBT compound and hands it to the admin
 * editor GUI when it arrives. The constructor flattens a Selection into fixed keys: its type name,
 * map, dimension, two corner flags and two corners' coordinates. toBytes and fromBytes move the
 * whole compound as a single tag. The client-only handler passes the compound unchanged to
 * GUIAdminEditor.updateSelection.
 */
package com.quaveren.packet.effect;

import com.quaveren.inventory.gui.GUIAdminEditor;
import com.quaveren.tdm.AdminSelectionManager;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.NBTTagCompound;

public final class AdminSelectionSyncPacket implements IMessage {

    /**
     * Starts as an empty compound, so a packet built from a null selection still sends a valid
     * tag.
     */
    private NBTTagCompound selection = new NBTTagCompound();

    public AdminSelectionSyncPacket() {
    }

    public AdminSelectionSyncPacket(AdminSelectionManager.Selection value) {
        // A null selection leaves the compound with no keys, and that empty compound is what goes
        // over the wire.
        if (value == null) return;
        // The type is stored as its name() string, so the receiver must look it up by name.
        selection.func_74778_a("type", value.type.name());
        selection.func_74778_a("map", value.map);
        selection.func_74768_a("dim", value.dimension);
        // The corner coordinates are written whether or not each corner is set. hasA and hasB let
        // a reader tell an unset corner from one at 0,0,0.
        selection.func_74757_a("hasA", value.hasA);
        selection.func_74757_a("hasB", value.hasB);
        selection.func_74768_a("ax", value.ax);
        selection.func_74768_a("ay", value.ay);
        selection.func_74768_a("az", value.az);
        selection.func_74768_a("bx", value.bx);
        selection.func_74768_a("by", value.by);
        selection.func_74768_a("bz", value.bz);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        selection = ByteBufUtils.readTag(buf);
        // Replacing a null tag with an empty compound keeps the handler from passing null to the
        // editor.
        if (selection == null) selection = new NBTTagCompound();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeTag(buf, selection);
    }

    public static final class Handler
        implements IMessageHandler<AdminSelectionSyncPacket, IMessage> {

        @Override
        @SideOnly(Side.CLIENT)
        public IMessage onMessage(AdminSelectionSyncPacket message, MessageContext context) {
            // The GUI update is wrapped in a Runnable and given to the Minecraft instance instead
            // of being run inline in onMessage.
            Minecraft.func_71410_x().func_152344_a(new Runnable() {
                @Override
                public void run() {
                    GUIAdminEditor.updateSelection(message.selection);
                }
            });
            // No reply message is sent.
            return null;
        }
    }
}
