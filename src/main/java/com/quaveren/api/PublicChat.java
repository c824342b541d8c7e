/*
 * Keeps a process-wide listener list and hands each listener the sender and colored message given
 * to publish. Publish does nothing when the sender's world has field_72995_K set or the message is
 * null or empty. A listener that throws a RuntimeException is logged, and the rest still run.
 */
package com.quaveren.api;

import com.quaveren.util.XFLog;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Forwards server-side public chat messages to registered listeners.
 */
public final class PublicChat {

	public static final String FILTERED_CHAT_KEY = "hfr.chat.public.filtered";

	/**
	 * Copy-on-write lets publish iterate a snapshot while listeners are added or removed.
	 */
	private static final CopyOnWriteArrayList<BiConsumer<EntityPlayerMP, String>> LISTENERS = new CopyOnWriteArrayList<>();

	private PublicChat() {
	}

	public static void addListener(BiConsumer<EntityPlayerMP, String> listener) {
		// Duplicates are ignored, so a listener never runs twice per message.
		LISTENERS.addIfAbsent(Objects.requireNonNull(listener, "listener"));
	}

	public static void removeListener(BiConsumer<EntityPlayerMP, String> listener) {
		LISTENERS.remove(listener);
	}

	public static void publish(EntityPlayerMP sender, String coloredMessage) {
		if (sender.field_70170_p.field_72995_K || coloredMessage == null || coloredMessage.isEmpty()) return;
		for (BiConsumer<EntityPlayerMP, String> listener : LISTENERS) {
			try {
				listener.accept(sender, coloredMessage);
			} catch (RuntimeException ex) {
				XFLog.error("An external public chat listener failed", ex);
			}
		}
	}
}
