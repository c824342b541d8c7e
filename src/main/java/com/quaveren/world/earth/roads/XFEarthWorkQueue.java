/*
 * Runs Earth road work a step at a time within per-tick limits. submit() queues a Step and hands
 * back a future for it. tick() takes tasks from the head of the queue and runs one step each. A
 * step that returns false goes back to the tail, so unfinished tasks take turns. clear() fails
 * every queued future.
 */
package com.quaveren.world.earth.roads;

import com.quaveren.config.XFConfig;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Server-tick bounded executor for Earth road work. */
public final class XFEarthWorkQueue
{
    private XFEarthWorkQueue()
    {
    }

    private static final ConcurrentLinkedQueue<Task> queue = new ConcurrentLinkedQueue<Task>();

    public static CompletableFuture<Void> submit(Step step)
    {
        Task task = new Task(step);

        // At 64 queued tasks the new task is not queued, and its future comes back already failed.
        if (queue.size() >= 64)
        {
            task.done.completeExceptionally(new IllegalStateException("Earth work queue is full"));
        }
        else
        {
            queue.add(task);
        }

        return task.done;
    }

    public static void tick()
    {
        // Stops at whichever limit comes first, the step count or the deadline. For example, 5 ms
        // gives a deadline 5,000,000 ns ahead.
        long end = System.nanoTime() + XFConfig.earthRoadTickMillis * 1000000L;
        int budget = XFConfig.earthRoadStepsPerTick;

        while (budget-- > 0 && System.nanoTime() < end)
        {
            Task task = queue.poll();

            if (task == null)
            {
                return;
            }

            // A future already completed outside the queue, for example by cancellation, drops its
            // task without running it again.
            if (task.done.isDone())
            {
                continue;
            }

            try
            {
                if (task.step.run())
                {
                    task.done.complete(null);
                }
                else
                {
                    queue.add(task);
                }
            }
            catch (Exception exception)
            {
                task.done.completeExceptionally(exception);
            }
        }
    }

    public static void clear()
    {
        Task task;

        while ((task = queue.poll()) != null)
        {
            task.done.completeExceptionally(new InterruptedException("Earth world/session ended"));
        }
    }

    public interface Step
    {
        /**
         * Returns true when the work is finished. Returning false queues it again, and a thrown
         * exception fails its future.
         */
        boolean run() throws Exception;
    }

    private static final class Task
    {
        final Step step;
        final CompletableFuture<Void> done = new CompletableFuture<Void>();

        Task(Step step)
        {
            this.step = step;
        }
    }
}
