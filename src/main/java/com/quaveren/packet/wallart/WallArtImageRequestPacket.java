/*
 * Lets a client fetch a wall image by its SHA-256 hex hash, which WallArtConstants.validHash
 * checks before any file is touched. On the server queue, image() reads the file from the
 * overworld's save directory and returns it only if its size is within the limit and its digest
 * matches. The handler then splits the image into chunks and sends them to the requester.
 */
package com.quaveren.packet.wallart;

import com.quaveren.packet.PacketDispatcher;
import com.quaveren.tdm.TDMServerTaskQueue;
import com.quaveren.util.XFLog;
import com.quaveren.wallart.WallArtConstants;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

/**
 * A client asks for the wall image with this hash (for a request token and dimension). The
 * server answers from the images it holds, <world>/data/hfr_wall_art/<hash>.png, in
 * WallArtImageChunkPackets; an image it doesn't hold, or whose bytes don't match the hash, gets
 * no answer.
 */
public final class WallArtImageRequestPacket implements IMessage {
	private String hash = "";
	private long token;
	private int dimension;

	public WallArtImageRequestPacket() {}

	public WallArtImageRequestPacket(String hash, long token, int dimension) {
		this.hash = hash;
		this.token = token;
		this.dimension = dimension;
	}

	@Override
	public void fromBytes(ByteBuf buf) {
		// The hash is a fixed 64 bytes with no length prefix, matching toBytes. A hash of any
		// other ASCII length would shift the token and dimension that are read after it.
		byte[] h = new byte[64];
		buf.readBytes(h);
		hash = new String(h, StandardCharsets.US_ASCII);
		token = buf.readLong();
		dimension = buf.readInt();
	}

	@Override
	public void toBytes(ByteBuf buf) {
		buf.writeBytes(hash.getBytes(StandardCharsets.US_ASCII));
		buf.writeLong(token);
		buf.writeInt(dimension);
	}

	/** The stored image's bytes, or null when the server holds none that matches the hash. */
	static byte[] image(String hash) throws IOException {
		// This is dimension 0's save directory; the request's dimension plays no part in where the
		// file is looked up.
		File file = new File(MinecraftServer.func_71276_C().func_71218_a(0).func_72860_G().func_75765_b(), "data/hfr_wall_art/" + hash + ".png");
		// The size limit is checked before reading, so an over-large file is never loaded into
		// memory.
		if (!file.isFile() || file.length() > WallArtConstants.MAX_IMAGE_BYTES) return null;
		byte[] bytes = Files.readAllBytes(file.toPath());
		try {
			StringBuilder hex = new StringBuilder();
			// Each digest byte becomes two lowercase hex digits, so the 32-byte SHA-256 gives 64
			// characters, the same length the hash is read with. An empty file is refused even if
			// its digest matched.
			for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b));
			return hex.toString().equals(hash) && bytes.length > 0 ? bytes : null;
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	public static final class Handler implements IMessageHandler<WallArtImageRequestPacket, IMessage> {
		@Override
		public IMessage onMessage(final WallArtImageRequestPacket m, MessageContext ctx) {
			final EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
			// Checked before queueing, and before the hash is put into a file path.
			if (!WallArtConstants.validHash(m.hash)) return null;
			TDMServerTaskQueue.schedule(new Runnable() {
				@Override
				public void run() {
					byte[] bytes;
					try { bytes = image(m.hash); }
					catch (IOException e) { XFLog.error("Wall image " + m.hash + " could not be read", e); return; }
					if (bytes == null) return;
					// Rounds up. For example, if CHUNK_BYTES were 30000, a 70000-byte image gives
					// (70000 + 29999) / 30000 = 3 chunks covering bytes 0–29999, 30000–59999 and
					// 60000–69999, with the last one short.
					int total = (bytes.length + WallArtConstants.CHUNK_BYTES - 1) / WallArtConstants.CHUNK_BYTES;
					for (int i = 0; i < total; i++) {
						byte[] chunk = Arrays.copyOfRange(bytes, i * WallArtConstants.CHUNK_BYTES, Math.min(bytes.length, (i + 1) * WallArtConstants.CHUNK_BYTES));
						PacketDispatcher.wrapper.sendTo(new WallArtImageChunkPacket(m.hash, m.token, m.dimension, i, total, bytes.length, chunk), player);
					}
				}
			});
			return null;
		}
	}
}
