/*
 * Defines the mod's one network channel and its three messages: Action carries a client request to
 * the server, while Snapshot and Border carry server state to a single player's client. register()
 * must run before any send, because it binds each message class to its numeric id, encoder,
 * decoder, handler and allowed direction. The static helpers build a message and send it to the
 * server or to the one player given. Each handler moves its work onto the receiving side's main
 * thread, and the two client-bound handlers reach client code only through DistExecutor.
 */
package com.quaveren.network;

import com.quaveren.client.ClientBorderFeedback;
import com.quaveren.client.ClientPackets;
import com.quaveren.server.EditorSessions;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.network.NetworkDirection;
import net.minecraftforge.fml.network.NetworkEvent;
import net.minecraftforge.fml.network.NetworkRegistry;
import net.minecraftforge.fml.network.PacketDistributor;
import net.minecraftforge.fml.network.simple.SimpleChannel;

public final class FoundationNetwork {

	/**
	 * Both predicates accept a peer only when it reports exactly this string, so changing it cuts
	 * off peers that still report the old one.
	 */
	private static final String PROTOCOL = "foundation-2";
	private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
		new ResourceLocation("hfr", "foundation"),
		() -> PROTOCOL,
		PROTOCOL::equals,
		PROTOCOL::equals
	);

	private FoundationNetwork() {
	}

	public static void register() {
		// Ids 0, 1 and 2 identify messages on the wire, and both sides must register the same
		// class under the same id, so renumbering breaks peers using the old ids.
		CHANNEL.registerMessage(
			0,
			Action.class,
			Action::encode,
			Action::decode,
			Action::handle,
			Optional.of(NetworkDirection.PLAY_TO_SERVER)
		);
		CHANNEL.registerMessage(
			1,
			Snapshot.class,
			Snapshot::encode,
			Snapshot::decode,
			Snapshot::handle,
			Optional.of(NetworkDirection.PLAY_TO_CLIENT)
		);
		CHANNEL.registerMessage(
			2,
			Border.class,
			Border::encode,
			Border::decode,
			Border::handle,
			Optional.of(NetworkDirection.PLAY_TO_CLIENT)
		);
	}

	public static void action(int containerId, String token, int id) {
		CHANNEL.sendToServer(new Action(containerId, token, id));
	}

	public static void snapshot(
		ServerPlayerEntity player,
		int containerId,
		CompoundNBT data
	) {
		CHANNEL.send(
			PacketDistributor.PLAYER.with(() -> player),
			new Snapshot(containerId, data)
		);
	}

	/**
	 * The arguments land in differently named Border fields: announcement becomes popup,
	 * announcementType becomes pattern, displayKey becomes name and displayName becomes title.
	 */
	public static void border(
		ServerPlayerEntity player,
		ResourceLocation dimension,
		boolean announcement,
		int announcementType,
		int displayColor,
		String displayKey,
		String displayName,
		int[] shownEdges
	) {
		CHANNEL.send(
			PacketDistributor.PLAYER.with(() -> player),
			new Border(
				dimension,
				announcement,
				announcementType,
				displayColor,
				displayKey,
				displayName,
				shownEdges
			)
		);
	}

	public static final class Border {

		public final ResourceLocation dimension;
		public final boolean popup;
		public final int pattern;
		public final int color;
		public final String name;
		public final String title;
		public final int[] segments;

		Border(
			ResourceLocation dimension,
			boolean popup,
			int pattern,
			int color,
			String name,
			String title,
			int[] segments
		) {
			this.dimension = dimension;
			this.popup = popup;
			this.pattern = pattern;
			this.color = color;
			this.name = name;
			this.title = title;
			this.segments = segments;
		}

		/**
		 * Write order must mirror decode exactly; the four display fields are on the wire only
		 * when popup is true, and decode fills defaults otherwise.
		 */
		static void encode(Border packet, PacketBuffer buffer) {
			buffer.func_192572_a(packet.dimension);
			buffer.writeBoolean(packet.popup);
			if (packet.popup) {
				buffer.writeInt(packet.pattern);
				buffer.writeInt(packet.color);
				buffer.func_180714_a(packet.name);
				buffer.func_180714_a(packet.title);
			}
			buffer.func_186875_a(packet.segments);
		}

		static Border decode(PacketBuffer buffer) {
			ResourceLocation dimension = buffer.func_192575_l();
			boolean announcement = buffer.readBoolean();
			// Defaults for a packet without a popup are pattern -1, a white colour and empty
			// texts.
			int announcementType = -1;
			int displayColor = 0xFFFFFF;
			String displayKey = "";
			String displayName = "";
			if (announcement) {
				announcementType = buffer.readInt();
				displayColor = buffer.readInt();
				displayKey = buffer.func_150789_c(Short.MAX_VALUE);
				displayName = buffer.func_150789_c(Short.MAX_VALUE);
			}
			// The 640 cap equals the largest list BorderFeedback builds: an 8 by 8 cell scan with
			// up to two edges per cell at five ints each gives 64 × 2 × 5 = 640. A length not
			// divisible by five cannot be split into whole segments, so decode refuses it.
			int[] shownEdges = buffer.func_189424_c(640);
			if (shownEdges.length % 5 != 0) {
				throw new IllegalArgumentException("Invalid faction border segments.");
			}
			return new Border(
				dimension,
				announcement,
				announcementType,
				displayColor,
				displayKey,
				displayName,
				shownEdges
			);
		}

		static void handle(Border packet, Supplier<NetworkEvent.Context> supplier) {
			NetworkEvent.Context context = supplier.get();
			// enqueueWork runs the body on the main thread, and the double supplier keeps the
			// client class untouched unless this is the client side.
			context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
				Dist.CLIENT,
				() -> () -> ClientBorderFeedback.receive(packet)
			));
			context.setPacketHandled(true);
		}
	}

	public static final class Action {

		final int container;
		final int action;
		final String token;

		Action(int container, String token, int action) {
			this.container = container;
			this.token = token;
			this.action = action;
		}

		static void encode(Action packet, PacketBuffer buffer) {
			buffer.func_150787_b(packet.container);
			buffer.func_211400_a(packet.token, 36);
			buffer.func_150787_b(packet.action);
		}

		static Action decode(PacketBuffer buffer) {
			// Reads in encode order: container, a token of at most 36 characters, then action; the
			// two 36 limits must stay equal.
			return new Action(buffer.func_150792_a(), buffer.func_150789_c(36), buffer.func_150792_a());
		}

		static void handle(Action packet, Supplier<NetworkEvent.Context> supplier) {
			NetworkEvent.Context context = supplier.get();
			context.enqueueWork(() -> {
				ServerPlayerEntity player = context.getSender();
				// With no sending player there is no session to act on, so the request is dropped.
				if (player != null) {
					EditorSessions.action(player, packet.container, packet.token, packet.action);
				}
			});
			context.setPacketHandled(true);
		}
	}

	public static final class Snapshot {

		public final int container;
		public final CompoundNBT data;

		Snapshot(int container, CompoundNBT data) {
			this.container = container;
			this.data = data.func_74737_b();
		}

		static void encode(Snapshot packet, PacketBuffer buffer) {
			buffer.func_150787_b(packet.container);
			buffer.func_150786_a(packet.data);
		}

		static Snapshot decode(PacketBuffer buffer) {
			int container = buffer.func_150792_a();
			CompoundNBT data = buffer.func_150793_b();
			// An absent compound is replaced with an empty one, so the client never receives null
			// data.
			return new Snapshot(container, data == null ? new CompoundNBT() : data);
		}

		static void handle(Snapshot packet, Supplier<NetworkEvent.Context> supplier) {
			NetworkEvent.Context context = supplier.get();
			context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
				Dist.CLIENT,
				() -> () -> ClientPackets.receive(packet)
			));
			context.setPacketHandled(true);
		}
	}
}
