package com.quaveren.client.render;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.network.INetHandler;
import net.minecraft.world.World;

/** Schedules client-thread actions that are dropped once the client session changes. */
public final class ClientRenderSession
{
	/**
	 * Each invalidate() makes every action queued earlier a no-op, even if world and handler still
	 * match.
	 */
	private static final AtomicLong GENERATION = new AtomicLong();

	private ClientRenderSession() { }

	public static long generation() { return GENERATION.get(); }

	public static void invalidate() { GENERATION.incrementAndGet(); }

	/** Runs the action on the client thread only if world, handler and generation are unchanged by then. */
	public static void enqueue(INetHandler handler, final int dimension, final Runnable action)
	{
		Minecraft mc = Minecraft.func_71410_x();
		final World world = mc.field_71441_e;
		final long epoch = generation();
		// Rejected at once when there is no world, the handler is no longer current, or the
		// dimension differs.
		if (world == null || mc.func_147114_u() != handler || world.field_73011_w.field_76574_g != dimension) return;
		mc.func_152344_a(new Runnable()
		{
			@Override public void run()
			{
				// Checked again on the client thread because the session may change between
				// queueing and running.
				if (epoch == generation() && mc.field_71441_e == world && mc.func_147114_u() == handler) action.run();
			}
		});
	}
}
