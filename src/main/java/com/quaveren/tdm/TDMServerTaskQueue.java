package com.quaveren.tdm;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

/**
 * Work handed to the server thread from any thread (packet handlers, worker threads); it runs at the
 * start of the next server tick, in the order it was scheduled.
 */
public final class TDMServerTaskQueue {

	private static final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

	public static void schedule(Runnable task) {
		tasks.add(task);
	}

	@SubscribeEvent
	public void tick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.START) return;
		// Tasks scheduled while these run wait for the next tick.
		for (int i = tasks.size(); i > 0; i--) {
			Runnable task = tasks.poll();
			if (task != null) task.run();
		}
	}
}
