/*
 * Turns chat messages that match a configured phrase into item rewards and moves those items into
 * the player's main inventory. intercept queues one task per player and phrase; that task checks
 * moderation, phrase state, cooldown and limits, records the redemption through ChatRewardStore,
 * then calls collect to place pending items. Each delivery passes through a store transfer record
 * and a marked player-file save, so recoverAll settles an interrupted delivery before Pending is
 * read. Event handlers reconcile player data on load, report pending items on login, and block
 * players whose load check failed until logout.
 */
package com.quaveren.rewards;

import com.quaveren.server.ChatModeration;
import com.quaveren.tdm.TDMAdminKitEdit;
import com.quaveren.tdm.TDMManager;
import com.quaveren.tdm.TDMServerTaskQueue;
import com.quaveren.util.XFLog;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraftforge.event.entity.player.PlayerEvent;

public final class ChatRewardService {
	/**
	 * Maps "uuid:phraseId" to the session object that queued it, so a second matching message
	 * before the task runs is swallowed instead of scheduling another redemption.
	 */
	private static final ConcurrentMap<String, Object> QUEUED = new ConcurrentHashMap<String, Object>();
	/**
	 * Players whose load check threw; store() refuses them, so redeem, collect and login all end
	 * in failure(). Weak keys let entries go with their entities.
	 */
	private static final Map<EntityPlayer, Boolean> BLOCKED = new WeakHashMap<EntityPlayer, Boolean>();
	/**
	 * Identity token replaced by clear(); a queued task holding an older object returns without
	 * redeeming. Volatile because the task reads it when it runs.
	 */
	private static volatile Object session = new Object();

	/**
	 * The session is swapped before QUEUED is cleared, so any task still queued sees a different
	 * owner and exits; its remove(key, owner) removes only its own entry and cannot evict one
	 * queued in the new session.
	 */
	public static void clear() {
		session = new Object();
		QUEUED.clear();
		BLOCKED.clear();
		ChatRewardStore.release();
	}

	/**
	 * Keys are prefixed, so "muted" is sent as the translation key "chatreward.hfr.muted" with
	 * args as its parameters.
	 */
	public static void say(ICommandSender player, String key, Object... args) {
		player.func_145747_a(new ChatComponentTranslation("chatreward.hfr." + key, args));
	}

	/**
	 * Returns true for any matching message, even when a redemption for that player and phrase is
	 * already queued, so the caller can treat the message as consumed; false only when no phrase
	 * matches.
	 */
	public static boolean intercept(final EntityPlayerMP player, String message) {
		final ChatRewardConfig.Phrase phrase = ChatRewardConfig.match(message);

		if(phrase == null)
			return false;

		final String id = phrase.id;
		final String key = player.func_110124_au() + ":" + id;
		final Object owner = session;

		// only one queued redemption per player and phrase; stale tasks from a previous session are dropped
		if(QUEUED.putIfAbsent(key, owner) == null) {
			TDMServerTaskQueue.schedule(new Runnable() {
				@Override
				public void run() {

					try {
						if(owner != ChatRewardService.session)
							return;

						// The player may have left between scheduling and running, so this check
						// is repeated inside the task.
						if(online(player))
							redeem(player, id);
					} finally {
						// Runs even when redeem throws or the session changed, so a later message
						// for the same phrase can queue again.
						QUEUED.remove(key, owner);
					}
				}
			});
		}

		return true;
	}

	/**
	 * All three checks on the entity, its connection and the server's player list must pass;
	 * collect also relies on this before touching slots.
	 */
	private static boolean online(EntityPlayerMP player) {
		return !player.field_70128_L && player.field_71135_a.field_147371_a.func_150724_d() && MinecraftServer.func_71276_C().func_71203_ab().field_72404_b.contains(player);
	}

	/**
	 * Every ledger access by this class passes here, so a blocked player never reads or writes the
	 * store.
	 */
	private static ChatRewardStore store(EntityPlayer player) {
		if(BLOCKED.containsKey(player))
			throw new IllegalStateException("player");

		return ChatRewardStore.get();
	}

	private static void redeem(EntityPlayerMP player, String id) {

		try {
			if(ChatModeration.blocked(player.func_110124_au()) != null) {
				say(player, "muted");
				return;
			}

			ChatRewardStore store = store(player);
			recoverAll(store, player);
			NBTTagCompound record = store.player(id, player.func_110124_au());

			// Items from an earlier redemption are still owed; accept would throw on a non-empty
			// Pending, so delivery is retried instead of counting a new redemption.
			if(record.func_150295_c("Pending", 10).func_74745_c() > 0) {
				collect(player);
				return;
			}

			ChatRewardConfig.Phrase phrase;

			try {
				// An IllegalArgumentException from the config lookup is reported to the player the
				// same way as a disabled phrase.
				phrase = ChatRewardConfig.active(id);
			} catch(IllegalArgumentException e) {
				say(player, "disabled");
				return;
			}

			long now = System.currentTimeMillis();
			long count = record.func_74763_f("Count");
			long total = store.total(id);

			if(!phrase.enabled) {
				say(player, "disabled");
			} else if(phrase.start > now) {
				say(player, "not_started");
			} else if(phrase.expiry != 0 && now >= phrase.expiry) {
				say(player, "expired");
			} else if(!phrase.repeatable && count > 0) {
				say(player, "already");
			} else {
				// Last is 0 for a player who never redeemed, but the cooldown check below also
				// requires count > 0.
				long elapsed = now - record.func_74763_f("Last");
				long cooldown = phrase.cooldownSeconds * 1000L;

				if(count > 0 && elapsed < cooldown) {
					// Remaining seconds are rounded up: cooldown 30000 ms and elapsed 12500 ms
					// give (17500 + 999) / 1000 = 18.
					say(player, "cooldown", (cooldown - elapsed + 999L) / 1000L);
				} else if(count == Long.MAX_VALUE || total == Long.MAX_VALUE || phrase.totalLimit >= 0 && total >= phrase.totalLimit) {
					say(player, "limit");
				} else {
					// Count, Last, Pending and Total are committed to disk before any item moves;
					// if collect defers, the items simply stay pending.
					store.accept(phrase, player.func_110124_au(), now);
					XFLog.info("[ChatRewards] Redeemed phrase=" + id + " player=" + player.func_110124_au() + " count=" + (count + 1) + " total=" + (total + 1));
					say(player, "accepted");
					collect(player);
				}
			}
		} catch(IOException | RuntimeException e) {
			// The ledger file keeps its last committed state, since commit replaces memory only
			// after a successful write.
			failure(player, e);
		}
	}

	/**
	 * Settles leftover Transfer records for every phrase, so the Pending lists read afterwards
	 * reflect whether the last inventory save landed.
	 */
	private static void recoverAll(ChatRewardStore store, EntityPlayerMP player) throws IOException {

		for(String id : store.ids())
			store.recover(id, player);
	}

	/**
	 * Public entry for delivering every phrase's pending items; redeem calls it after a redemption
	 * and also when items were already owed.
	 */
	public static void collect(EntityPlayerMP player) {

		if(!online(player))
			return;

		try {
			ChatRewardStore store = store(player);
			recoverAll(store, player);

			boolean pending = false;

			for(String id : store.ids())
				if(store.player(id, player.func_110124_au()).func_150295_c("Pending", 10).func_74745_c() > 0)
					pending = true;

			if(!pending) {
				say(player, "nothing");
				return;
			}

			// delivery waits while the player has another container open or holds an item on the cursor
			if(TDMAdminKitEdit.isEditing(player) || TDMManager.isEnabled(player.field_70170_p) || player.field_71070_bA != player.field_71069_bz || player.field_71071_by.func_70445_o() != null) {
				say(player, "deferred");
				return;
			}

			boolean changed = false;

			for(String id : store.ids())
				changed |= deliver(store, id, player);

			if(changed) {
				// These calls follow any slot rewrite; the catch block repeats them because an
				// earlier phrase may have changed slots before a later phrase failed.
				player.field_71071_by.func_70296_d();
				player.field_71069_bz.func_75142_b();
				say(player, "delivered");
			}

			// Items that did not fit stay pending and are reported here.
			for(String id : store.ids())
				if(store.player(id, player.func_110124_au()).func_150295_c("Pending", 10).func_74745_c() > 0) {
					say(player, "pending");
					return;
				}
		} catch(IOException | RuntimeException e) {
			player.field_71071_by.func_70296_d();
			player.field_71069_bz.func_75142_b();
			failure(player, e);
		}
	}

	/**
	 * Builds the new slot contents in after without touching the live inventory, records the
	 * leftovers and a token in the ledger, copies after into the inventory, then saves the player
	 * file. Returns false when nothing could be placed, in which case neither the ledger nor the
	 * inventory is written.
	 */
	private static boolean deliver(ChatRewardStore store, String id, EntityPlayerMP player) throws IOException {
		NBTTagList pending = store.player(id, player.func_110124_au()).func_150295_c("Pending", 10);

		if(pending.func_74745_c() == 0)
			return false;

		ItemStack[] before = player.field_71071_by.field_70462_a.clone();
		ItemStack[] after = new ItemStack[before.length];

		for(int i = 0; i < after.length; i++)
			after[i] = ItemStack.func_77944_b(before[i]);

		NBTTagList remaining = new NBTTagList();
		boolean changed = false;

		for(int i = 0; i < pending.func_74745_c(); i++) {
			NBTTagCompound raw = pending.func_150305_b(i);
			String registry = raw.func_74779_i("Registry");

			// Entries whose Registry name is not found in the item registry are kept unchanged for
			// a later attempt.
			if(!Item.field_150901_e.func_148741_d(registry)) {
				remaining.func_74742_a(raw.func_74737_b());
				continue;
			}

			NBTTagCompound resolved = (NBTTagCompound) raw.func_74737_b();
			// The numeric id is rebuilt from the stored registry name, so the item is chosen by
			// name, not by the saved id value.
			resolved.func_74777_a("id", (short) Item.func_150891_b((Item) Item.field_150901_e.func_82594_a(registry)));
			ItemStack stack = ItemStack.func_77949_a(resolved);

			if(stack == null || stack.func_77976_d() < 1) {
				remaining.func_74742_a(raw.func_74737_b());
				continue;
			}

			int original = stack.field_77994_a;

			// first pass tops up matching stacks, second pass fills empty slots
			for(int pass = 0; pass < 2 && stack.field_77994_a > 0; pass++)
				for(int slot = 0; slot < after.length && stack.field_77994_a > 0; slot++) {
					ItemStack existing = after[slot];

					if(pass == 0 && existing != null && existing.func_77969_a(stack) && ItemStack.func_77970_a(existing, stack)) {
						// Tops a matching stack up to the smaller of its own limit and 64: an
						// existing stack of 60 with 10 incoming moves 4, leaving 6 for the next
						// slot or pass.
						int move = Math.min(stack.field_77994_a, Math.max(0, Math.min(64, existing.func_77976_d()) - existing.field_77994_a));
						existing.field_77994_a += move;
						stack.field_77994_a -= move;
					} else if(pass == 1 && existing == null) {
						// An empty slot takes at most one full stack: 100 items with a limit of 64
						// fill one slot with 64 and the next with 36.
						int move = Math.min(stack.field_77994_a, Math.min(64, stack.func_77976_d()));
						ItemStack part = stack.func_77946_l();
						part.field_77994_a = move;
						after[slot] = part;
						stack.field_77994_a -= move;
					}
				}

			changed |= stack.field_77994_a != original;

			// Leftovers are saved with their Registry name, so validateItems accepts them and the
			// next delivery can resolve them again.
			if(stack.field_77994_a > 0) {
				NBTTagCompound leftover = stack.func_77955_b(new NBTTagCompound());
				leftover.func_74778_a("Registry", registry);
				remaining.func_74742_a(leftover);
			}
		}

		if(!changed)
			return false;

		// prepare must commit before the slots change, so that a crash after the inventory save
		// still leaves a Transfer for recover to settle. If the save fails, the slots are restored
		// and the exception propagates; the previous marker is back in place, so the next recover
		// drops the Transfer and keeps the old Pending list.
		String token = UUID.randomUUID().toString();
		store.prepare(id, player, remaining, token);
		System.arraycopy(after, 0, player.field_71071_by.field_70462_a, 0, after.length);

		try {
			ChatRewardStore.commitInventory(player, token);
		} catch(IOException | RuntimeException e) {
			System.arraycopy(before, 0, player.field_71071_by.field_70462_a, 0, before.length);
			throw e;
		}

		// The marker now carries this token, so recover replaces Pending with the leftover list
		// and removes the Transfer.
		store.recover(id, player);
		return true;
	}

	private static void failure(EntityPlayer player, Exception e) {
		// Nothing is rolled back here; any receipt already committed and any items still pending
		// stay in the ledger.
		XFLog.error("Chat rewards unavailable for " + player.func_110124_au() + "; committed receipts and pending items retained", e);
		say(player, "unavailable");
	}

	@SubscribeEvent
	public void load(PlayerEvent.LoadFromFile event) {

		if(event.entityPlayer.field_70170_p.field_72995_K)
			return;

		try {
			ChatRewardStore.reconcileLoad(event.entityPlayer);
		} catch(Exception e) {
			BLOCKED.put(event.entityPlayer, true);
			XFLog.error("Chat reward player snapshot could not be validated for " + event.playerUUID, e);
		}
	}

	@SubscribeEvent
	public void login(cpw.mods.fml.common.gameevent.PlayerEvent.PlayerLoggedInEvent event) {

		if(!(event.player instanceof EntityPlayerMP))
			return;

		EntityPlayerMP player = (EntityPlayerMP) event.player;

		try {
			ChatRewardStore store = store(player);
			recoverAll(store, player);

			for(String id : store.ids())
				if(store.player(id, player.func_110124_au()).func_150295_c("Pending", 10).func_74745_c() > 0) {
					say(player, "pending");
					return;
				}
		} catch(IOException | RuntimeException e) {
			failure(player, e);
		}
	}

	@SubscribeEvent
	public void logout(cpw.mods.fml.common.gameevent.PlayerEvent.PlayerLoggedOutEvent event) {
		// Clears the block so the next load check decides again.
		BLOCKED.remove(event.player);
	}

	@SubscribeEvent
	public void clone(PlayerEvent.Clone event) {

		if(BLOCKED.containsKey(event.original))
			BLOCKED.put(event.entityPlayer, true);
	}
}
