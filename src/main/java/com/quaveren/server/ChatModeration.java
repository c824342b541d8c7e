/*
 * Keeps server-wide mute and ignore lists in two JSON files in the world folder and applies them
 * to chat commands. start() loads and validates both into static Stores; if loading fails the
 * error text is kept, players using the checked commands are refused with it, and other calls
 * throw. Each change edits a copy of a Store's JSON and goes through write(), which replaces the
 * file before swapping in-memory state. The command listener checks mutes, checks ignores for
 * direct targets, and delivers say and me itself so each recipient's ignore list applies.
 */
package com.quaveren.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.quaveren.data.PlayerTimers;
import com.quaveren.main.Xenofactions;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.UUID;

import net.minecraft.command.CommandSource;
import net.minecraft.command.arguments.EntityArgument;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.storage.FolderName;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ChatModeration {

	private static final Gson JSON = new GsonBuilder()
		.setPrettyPrinting()
		.create();

	/**
	 * Both stores are null until start() succeeds and after clear(); failure, when set, holds the
	 * load error shown to players.
	 */
	private static Store mutes;
	private static Store ignores;
	private static String failure;

	public static void start(MinecraftServer server) {
		clear();
		Path root = server.func_240776_a_(FolderName.field_237253_i_);
		try {
			mutes = new Store(root.resolve("mutelist.json"), true);
			ignores = new Store(root.resolve("ignorelist.json"), false);
		} catch (Exception e) {
			failure = "Xenofactions chat moderation data needs repair: " + e.getMessage();
			Xenofactions.LOGGER.error(failure, e);
		}
	}

	public static void clear() {
		mutes = null;
		ignores = null;
		failure = null;
	}

	/**
	 * A stored load failure wins over the not-ready message.
	 */
	private static void ready() {
		if (failure != null) {
			throw new IllegalStateException(failure);
		}
		if (mutes == null || ignores == null) {
			throw new IllegalStateException("Chat moderation is not ready.");
		}
	}

	private static final class Store {

		final Path file;
		JsonObject state = new JsonObject();

		/**
		 * A missing file leaves an empty object. Otherwise every key must be a UUID in the exact
		 * form UUID.toString() produces; mute values need a matching uuid, a non-negative whole
		 * expiresAt that fits a long and a string reason, and ignore values must be arrays of such
		 * UUIDs. Any violation, including a wrong JSON type, throws and start() records it as a
		 * failure.
		 */
		Store(Path file, boolean mutes) throws IOException {
			this.file = file;
			if (!Files.exists(file)) {
				return;
			}
			try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				JsonElement element = new JsonParser().parse(reader);
				if (!element.isJsonObject()) {
					throw new IllegalArgumentException("Expected UUID object in " + file.getFileName());
				}
				state = element.getAsJsonObject();
				for (Map.Entry<String, JsonElement> entry : state.entrySet()) {
					String canonical = UUID.fromString(entry.getKey()).toString();
					if (!canonical.equals(entry.getKey())) {
						throw new IllegalArgumentException("Noncanonical moderation UUID.");
					}
					if (mutes) {
						JsonObject mute = entry.getValue().getAsJsonObject();
						if (!canonical.equals(mute.get("uuid").getAsString()) ||
							mute.get("expiresAt").getAsBigDecimal().longValueExact() < 0 ||
							!mute.getAsJsonPrimitive("reason").isString()) {
							throw new IllegalArgumentException("Invalid mute record.");
						}
					} else {
						for (JsonElement target : entry.getValue().getAsJsonArray()) {
							if (!UUID.fromString(target.getAsString()).toString().equals(target.getAsString())) {
								throw new IllegalArgumentException("Invalid ignored UUID.");
							}
						}
					}
				}
			}
		}

		/**
		 * Callers edit the returned object and hand it to write(); only write() replaces state.
		 */
		JsonObject copy() {
			return (JsonObject) PlayerTimers.copyElement(state);
		}

		void write(JsonObject updated) {
			ready();
			Path temporaryFile = file.resolveSibling(file.getFileName() + ".tmp");
			try {
				// The backup is made once, before the first rewrite, and never overwritten
				// afterwards.
				Path backup = file.resolveSibling(file.getFileName() + ".migration-1.16.5.bak");
				if (Files.exists(file) && !Files.exists(backup)) {
					Files.copy(file, backup);
				}
				// The new JSON goes to a sibling temporary file and is then moved over the real
				// one, atomically where the filesystem allows, so an interrupted write leaves the
				// old file in place.
				Files.write(temporaryFile, JSON.toJson(updated).getBytes(StandardCharsets.UTF_8));
				try {
					Files.move(
						temporaryFile,
						file,
						StandardCopyOption.REPLACE_EXISTING,
						StandardCopyOption.ATOMIC_MOVE
					);
				} catch (AtomicMoveNotSupportedException ignored) {
					Files.move(temporaryFile, file, StandardCopyOption.REPLACE_EXISTING);
				}
				// Memory changes only after the move succeeds; on an IOException the caller gets
				// an IllegalStateException while state keeps the old data.
				state = updated;
			} catch (IOException e) {
				throw new IllegalStateException("Moderation data was not changed: " + e.getMessage(), e);
			} finally {
				try {
					Files.deleteIfExists(temporaryFile);
				} catch (IOException ignored) {
					Xenofactions.LOGGER.warn("Could not remove moderation temporary file.");
				}
			}
		}
	}

	public static String blocked(UUID player) {
		// A load failure is returned as the block reason, so nobody can use the checked chat
		// commands until the data is repaired.
		if (failure != null) {
			return failure;
		}
		ready();
		String id = player.toString();
		if (!mutes.state.has(id)) {
			return null;
		}
		JsonObject mute = mutes.state.getAsJsonObject(id);
		long expiresAt = mute.get("expiresAt").getAsLong();
		// Long.MAX_VALUE marks a permanent mute. An expired mute is removed and saved; if that
		// save fails it is only logged, the player may still chat, and the removal is tried again
		// on the next message.
		if (expiresAt != Long.MAX_VALUE && expiresAt <= System.currentTimeMillis()) {
			try {
				JsonObject updated = mutes.copy();
				updated.remove(id);
				mutes.write(updated);
			} catch (IllegalStateException e) {
				Xenofactions.LOGGER.error("Expired mute could not be saved", e);
			}
			return null;
		}
		// Whole seconds, truncated: a mute that expires in 1500 ms reports 1 more second.
		long remaining = (expiresAt - System.currentTimeMillis()) / 1000;
		return (expiresAt == Long.MAX_VALUE ?
			"You are permanently muted." :
			"You are muted for " + remaining + " more seconds.") +
			" Reason: " + mute.get("reason").getAsString();
	}

	public static boolean ignoring(UUID player, UUID target) {
		ready();
		if (!ignores.state.has(player.toString())) {
			return false;
		}
		for (JsonElement entry : ignores.state.getAsJsonArray(player.toString())) {
			if (entry.getAsString().equals(target.toString())) {
				return true;
			}
		}
		return false;
	}

	public static String mute(ServerPlayerEntity player, String duration, String reason) {
		ready();
		int seconds;
		try {
			// perm in any letter case gives -1, and any negative number is treated the same way,
			// so -5 also mutes permanently; 0 expires at once and is cleared on the next check.
			seconds = duration.equalsIgnoreCase("perm") ? -1 : Integer.parseInt(duration);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Use seconds or perm.");
		}
		JsonObject updated = mutes.copy();
		JsonObject mute;
		if (updated.has(player.func_110124_au().toString())) {
			mute = updated.getAsJsonObject(player.func_110124_au().toString());
		} else {
			mute = new JsonObject();
		}
		mute.addProperty("uuid", player.func_110124_au().toString());
		mute.addProperty(
			"expiresAt",
			seconds < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + seconds * 1000L
		);
		mute.addProperty("reason", reason);
		updated.add(player.func_110124_au().toString(), mute);
		mutes.write(updated);
		FactionGameplay.message(player, "You have been muted. Reason: " + reason);
		return player.func_146103_bH().getName() + " muted " +
			(seconds < 0 ? "permanently." : "for " + seconds + " seconds.");
	}

	public static String unmute(ServerPlayerEntity player) {
		ready();
		JsonObject updated = mutes.copy();
		updated.remove(player.func_110124_au().toString());
		mutes.write(updated);
		FactionGameplay.message(player, "You have been unmuted.");
		return player.func_146103_bH().getName() + " unmuted.";
	}

	public static String toggle(ServerPlayerEntity source, ServerPlayerEntity target) {
		ready();
		if (target == source) {
			throw new IllegalArgumentException("You cannot ignore yourself.");
		}
		boolean ignored = ignoring(source.func_110124_au(), target.func_110124_au());
		JsonObject updated = ignores.copy();
		JsonArray entries = new JsonArray();
		if (updated.has(source.func_110124_au().toString())) {
			// The list is rebuilt without every copy of the target, and the target is appended
			// once if it was not already ignored, so it never appears twice. Removing the last
			// entry leaves an empty array under the source's key.
			for (JsonElement entry : updated.getAsJsonArray(source.func_110124_au().toString())) {
				if (!entry.getAsString().equals(target.func_110124_au().toString())) {
					entries.add(entry);
				}
			}
		}
		if (!ignored) {
			entries.add(new JsonPrimitive(target.func_110124_au().toString()));
		}
		updated.add(source.func_110124_au().toString(), entries);
		ignores.write(updated);
		return (ignored ? "Stopped ignoring " : "Ignoring ") + target.func_146103_bH().getName() + ".";
	}

	@SubscribeEvent
	public void command(CommandEvent event) {
		// Only commands that parsed fully, with no errors and nothing left to read, and that no
		// other listener cancelled are checked.
		if (event.isCanceled() ||
			!event.getParseResults().getExceptions().isEmpty() ||
			event.getParseResults().getReader().canRead()) {
			return;
		}
		CommandContextBuilder<CommandSource> context = event.getParseResults().getContext();
		if (!(context.getSource().func_197022_f() instanceof ServerPlayerEntity) ||
			context.getNodes().isEmpty()) {
			return;
		}
		String root = context.getNodes().get(0).getNode().getName();
		if (!context.getNodes().get(0).getNode().canUse(context.getSource())) {
			return;
		}
		boolean direct = root.equals("msg") || root.equals("tell") || root.equals("w");
		boolean broadcast = root.equals("say") || root.equals("me");
		if (!direct && !broadcast) {
			return;
		}
		ServerPlayerEntity source = (ServerPlayerEntity) context.getSource().func_197022_f();
		// Mutes are checked before ignores and block both direct and broadcast commands.
		String message = blocked(source.func_110124_au());
		if (message != null) {
			event.setCanceled(true);
			FactionGameplay.message(source, message);
			return;
		}
		if (direct) {
			try {
				// The targets argument sits in the deepest child context, so the chain is walked
				// to its end before resolving it. If any target ignores the sender, the whole
				// message is cancelled, not only for that target.
				CommandContext<CommandSource> parsed = context.build(event.getParseResults().getReader().getString());
				while (parsed.getChild() != null) {
					parsed = parsed.getChild();
				}
				for (ServerPlayerEntity target : EntityArgument.func_197090_e(parsed, "targets")) {
					if (ignoring(target.func_110124_au(), source.func_110124_au())) {
						event.setCanceled(true);
						FactionGameplay.message(source, "That player is ignoring you.");
						return;
					}
				}
			} catch (CommandSyntaxException ignored) {
			}
			// Returning without cancelling lets the command run normally, including when targets
			// could not be resolved.
			return;
		}
		String raw = event.getParseResults().getReader().getString();
		// The text is everything after the root literal, trimmed: for "say  hi there" it is "hi
		// there".
		String content = raw.substring(context.getNodes().get(0).getRange().getEnd()).trim();
		// say and me are delivered here instead: every online player who is not ignoring the
		// sender, the sender included, gets "<name> text" for say or "* name text" for me, and the
		// event is then cancelled so the command does not also run.
		for (ServerPlayerEntity recipient : source.func_184102_h().func_184103_al().func_181057_v()) {
			if (!ignoring(recipient.func_110124_au(), source.func_110124_au())) {
				FactionGameplay.message(
					recipient,
					root.equals("say") ?
						"<" + source.func_145748_c_().getString() + "> " + content :
						"* " + source.func_145748_c_().getString() + " " + content
				);
			}
		}
		event.setCanceled(true);
	}
}
