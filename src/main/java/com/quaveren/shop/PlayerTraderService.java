/*
 * Each player has one session that ties their open trader screen to the shared offers in
 * PlayerMarketData. open moves any legacy inventory into the market first, then starts a session
 * and sends the first snapshot. Every later action must carry the session's token and the revision
 * of the last snapshot, and it always ends with a new snapshot. That snapshot bumps the revision
 * and rebuilds the page's row ids, which the next action's selection indexes into. Before a change
 * to the player's inventory, copy saves its slots, so a failed save can restore them before the
 * IOException reaches action.
 */
package com.quaveren.shop;

import com.quaveren.blocks.machine.PlayerTrader;
import com.quaveren.data.PlayerMarketData;
import com.quaveren.packet.PacketDispatcher;
import com.quaveren.packet.shop.PlayerTraderSnapshotPacket;
import com.quaveren.util.XFLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.ChatComponentText;

/**
 * The server side of the global market that every player trader opens. An offer is a number of
 * lots, each lot trading saleQuantity of one item for paymentQuantity of another; the seller's
 * stock is taken when the offer is made, and the payments wait in the offer until the seller
 * collects them. Offers live in PlayerMarketData; a legacy trader's saved inventory is imported
 * once into an inactive offer of its owner, who takes it back with "return".
 */
public final class PlayerTraderService {
	/** Offer rows a page shows. */
	static final int PAGE = 3;
	/**
	 * Keyed weakly by player, so entries go once a player object is no longer referenced; a new
	 * open replaces the player's earlier session.
	 */
	private static final Map<EntityPlayerMP, Session> SESSIONS = new WeakHashMap<>();

	private PlayerTraderService() {}

	private static final class Session {
		/**
		 * Fresh for each open, so packets from an earlier screen carry a different token and are
		 * dropped in action.
		 */
		final String token = UUID.randomUUID().toString();
		final PlayerTrader.Tile tile;
		/**
		 * Raised by every snapshot; an action must quote the current value to take effect.
		 */
		long revision;
		/** 0 the market, 1 the player's offers, 2 every offer (administrators). */
		int view, page;
		/**
		 * Whether the offer form shows; sale and payment hold one-item templates with their
		 * per-lot quantities.
		 */
		boolean creating;
		ItemStack sale, payment;
		int saleQuantity, paymentQuantity;
		/**
		 * Offer ids of the current page in the order sent, so row index 0 is the first row the
		 * client drew.
		 */
		final List<String> rows = new ArrayList<>();

		Session(PlayerTrader.Tile tile) { this.tile = tile; }
	}

	/**
	 * A pending migration blocks the screen, and PlayerMarketData.get reports an unusable market
	 * through an IllegalStateException whose message the player sees.
	 */
	public static void open(EntityPlayerMP player, PlayerTrader.Tile tile) {
		String problem = migrate(tile);
		if (problem != null) { say(player, "This trader's old inventory could not be moved to the market yet: " + problem); return; }
		try { PlayerMarketData.get(); }
		catch (IllegalStateException e) { say(player, e.getMessage()); return; }
		Session session = new Session(tile);
		SESSIONS.put(player, session);
		// The first snapshot of a session carries revision 1.
		snapshot(player, session, true);
	}

	/** Null once nothing of the tile waits for the market; otherwise why the move is pending. */
	public static String migrate(PlayerTrader.Tile tile) {
		// A tile already migrated, or one that never had a legacy inventory, has no archive and
		// returns at once.
		if (tile.legacyArchive == null) return null;
		try {
			PlayerMarketData market = PlayerMarketData.get();
			String source = tile.legacySource();
			// A receipt for this source means the archive was imported earlier, so no second offer
			// is made; the tile is still cleared below.
			if (market.receipt(source) == null) {
				NBTTagCompound archive = tile.legacyArchive;
				NBTTagList stock = new NBTTagList();
				collectStacks(archive, stock);
				String owner = archive.func_74779_i("Owner");
				String id = "";
				NBTTagCompound offer = null;
				// An offer is built only when stacks were found and the owner parses as a UUID;
				// otherwise importLegacy gets an empty id and a null offer.
				if (stock.func_74745_c() > 0 && isUuid(owner)) {
					id = UUID.randomUUID().toString();
					offer = new NBTTagCompound();
					offer.func_74778_a("Owner", owner);
					offer.func_74778_a("OwnerName", archive.func_74779_i("OwnerName"));
					// The first collected stack becomes the sale template and also the payment,
					// each with quantity 1; the offer is inactive, so nobody can buy it, while its
					// owner can take the stock back.
					offer.func_74782_a("Sale", template(ItemStack.func_77949_a(stock.func_150305_b(0))).func_77955_b(new NBTTagCompound()));
					offer.func_74768_a("SaleQuantity", 1);
					offer.func_74782_a("Payment", offer.func_74775_l("Sale").func_74737_b());
					offer.func_74768_a("PaymentQuantity", 1);
					offer.func_74782_a("Stock", stock);
					offer.func_74782_a("Payments", new NBTTagList());
					offer.func_74757_a("Active", false);
					offer.func_74778_a("Source", source);
				}
				market.importLegacy(source, archive, id, offer);
			}
			// Cleared only after importLegacy returns, so a later call sees no archive and returns
			// null.
			tile.legacyArchive = null;
			tile.marketMigrated = true;
			tile.migrationProblem = "";
			tile.func_70296_d();
			return null;
		} catch (IOException | IllegalStateException e) {
			XFLog.error("Player trader migration failed at " + tile.legacySource(), e);
			tile.migrationProblem = String.valueOf(e.getMessage());
			return tile.migrationProblem;
		}
	}

	/** The trader is gone: whoever has it open sees the screen close. */
	public static void broken(PlayerTrader.Tile tile) {
		// Iterates over a copy because close removes entries from SESSIONS.
		for (Map.Entry<EntityPlayerMP, Session> entry : new ArrayList<>(SESSIONS.entrySet())) {
			if (entry.getValue().tile == tile) close(entry.getKey(), entry.getValue());
		}
	}

	/** The player's session ends and their screen closes. */
	private static void close(EntityPlayerMP player, Session session) {
		// Removed first, so actions that still carry this token find no session.
		SESSIONS.remove(player);
		NBTTagCompound closed = new NBTTagCompound();
		closed.func_74757_a("closed", true);
		closed.func_74778_a("token", session.token);
		PacketDispatcher.wrapper.sendTo(new PlayerTraderSnapshotPacket(closed), player);
	}

	public static void action(EntityPlayerMP player, String token, String action, long revision, int selection, int quantity) {
		Session session = SESSIONS.get(player);
		// A missing session or a foreign token is ignored without a reply.
		if (session == null || !session.token.equals(token)) return;
		// The client closed its screen itself, so nothing is sent back.
		if ("close".equals(action)) { SESSIONS.remove(player); return; }
		// A broken tile or a player whose func_70092_e to the tile's centre exceeds 64 ends the
		// session and closes the screen.
		if (!session.tile.valid() || player.func_70092_e(session.tile.field_145851_c + 0.5, session.tile.field_145848_d + 0.5, session.tile.field_145849_e + 0.5) > 64) {
			close(player, session);
			return;
		}
		// An action built on an older view only brings the screen up to date.
		if (revision != session.revision) { snapshot(player, session, false); return; }
		try {
			PlayerMarketData market = PlayerMarketData.get();
			switch (action) {
			case "market": session.view = 0; session.page = 0; session.creating = false; break;
			case "mine": session.view = 1; session.page = 0; session.creating = false; break;
			// Without permission the view stays as it was; the snapshot below is still sent.
			case "admin": if (admin(player)) { session.view = 2; session.page = 0; session.creating = false; } break;
			// Not checked here: snapshot clamps the page, so page 9 with 7 offers (3 pages)
			// becomes page 2.
			case "page": session.page = selection; break;
			case "create": session.creating = true; session.sale = session.payment = null; break;
			// The selection is the hotbar slot and the quantity is the amount per lot.
			case "sale": case "payment": template(player, session, "sale".equals(action), selection, quantity); break;
			case "publish": publish(player, session, market, quantity); break;
			case "buy": case "cancel": case "stock": case "collect": row(player, session, market, action, selection); break;
			default: say(player, "Unknown market action.");
			}
		} catch (IOException e) {
			XFLog.error("Player market save failed for " + player.func_110124_au(), e);
			say(player, "The market could not be saved; nothing changed.");
		} catch (IllegalStateException e) {
			say(player, e.getMessage());
		}
		// Reached after success, refusals and errors alike, so the client always gets the new
		// revision.
		snapshot(player, session, false);
	}

	private static void template(EntityPlayerMP player, Session session, boolean sale, int slot, int quantity) {
		// Only slots 0 to 8 are read; any other selection counts as an empty hand.
		ItemStack held = slot >= 0 && slot < 9 ? player.field_71071_by.field_70462_a[slot] : null;
		if (held == null) { say(player, "Put the item in hotbar slot 1-9 and give that slot."); return; }
		// The per-lot quantity runs from 1 to the limit the held stack reports.
		if (quantity < 1 || quantity > held.func_77976_d()) { say(player, "The quantity must be 1 to " + held.func_77976_d() + "."); return; }
		if (sale) { session.sale = template(held); session.saleQuantity = quantity; }
		else { session.payment = template(held); session.paymentQuantity = quantity; }
	}

	private static void publish(EntityPlayerMP player, Session session, PlayerMarketData market, int lots) throws IOException {
		if (session.sale == null || session.payment == null) { say(player, "Set the item for sale and the payment first."); return; }
		if (lots < 1) { say(player, "Offer at least one lot."); return; }
		// Long, since lots up to Integer.MAX_VALUE times a quantity can pass the int range.
		long total = (long) lots * session.saleQuantity;
		if (count(player, session.sale) < total) { say(player, "You don't have " + total + " of the item for sale."); return; }
		NBTTagCompound offer = new NBTTagCompound();
		offer.func_74778_a("Owner", player.func_110124_au().toString());
		offer.func_74778_a("OwnerName", player.func_70005_c_());
		offer.func_74782_a("Sale", session.sale.func_77955_b(new NBTTagCompound()));
		offer.func_74768_a("SaleQuantity", session.saleQuantity);
		offer.func_74782_a("Payment", session.payment.func_77955_b(new NBTTagCompound()));
		offer.func_74768_a("PaymentQuantity", session.paymentQuantity);
		// The stock is built from the template in full stacks, and take then removes the same
		// total from the player.
		offer.func_74782_a("Stock", stacks(session.sale, total));
		offer.func_74782_a("Payments", new NBTTagList());
		offer.func_74757_a("Active", true);
		// Saved before take so that a failed save puts the items back and the IOException reaches
		// action's message.
		ItemStack[] before = copy(player);
		take(player, session.sale, total);
		try { market.put(UUID.randomUUID().toString(), offer); }
		catch (IOException e) { restore(player, before); throw e; }
		session.creating = false; session.view = 1; session.page = 0;
		say(player, "Offer listed: " + lots + " lots.");
	}

	private static void row(EntityPlayerMP player, Session session, PlayerMarketData market, String action, int index) throws IOException {
		// The index refers to rows of the last snapshot; one outside it, or an offer removed
		// since, reads as gone.
		String id = index >= 0 && index < session.rows.size() ? session.rows.get(index) : null;
		NBTTagCompound offer = id == null ? null : market.offer(id);
		if (offer == null) { say(player, "That offer is gone."); return; }
		ItemStack sale = ItemStack.func_77949_a(offer.func_74775_l("Sale")), payment = ItemStack.func_77949_a(offer.func_74775_l("Payment"));
		int saleQuantity = offer.func_74762_e("SaleQuantity"), paymentQuantity = offer.func_74762_e("PaymentQuantity");
		ItemStack[] before = copy(player);
		if ("buy".equals(action)) {
			// Lots are whole: stock 10 with sale quantity 4 gives 2 lots, and stock 3 gives none.
			if (!offer.func_74767_n("Active") || lots(offer, "Stock", saleQuantity) < 1) { say(player, "Nothing is left to buy."); return; }
			if (offer.func_74779_i("Owner").equals(player.func_110124_au().toString())) { say(player, "That is your own offer."); return; }
			if (count(player, payment) < paymentQuantity) { say(player, "You need " + paymentQuantity + " " + payment.func_82833_r() + " to pay."); return; }
			take(player, payment, paymentQuantity);
			// give puts nothing in when the lot does not fit, so restoring the copy returns the
			// payment just taken.
			if (!give(player, sale, saleQuantity)) { restore(player, before); say(player, "Your inventory has no room for the lot."); return; }
			// Both lists are rebuilt as full stacks of the template: stock 10 minus a lot of 4
			// leaves one stack of 6.
			offer.func_74782_a("Stock", stacks(sale, total(offer, "Stock") - saleQuantity));
			offer.func_74782_a("Payments", stacks(payment, total(offer, "Payments") + paymentQuantity));
			say(player, "Bought " + saleQuantity + " " + sale.func_82833_r() + ".");
		} else {
			// The owner, or an administrator working in view 2.
			if (!manager(player, session, offer)) { say(player, "Only the seller manages that offer."); return; }
			if ("cancel".equals(action)) {
				// Cancelling only stops sales; stock and payments stay until returned and
				// collected.
				offer.func_74757_a("Active", false);
				say(player, "Offer cancelled.");
			} else {
				boolean stock = "stock".equals(action);
				ItemStack item = stock ? sale : payment;
				long have = total(offer, stock ? "Stock" : "Payments");
				if (have == 0) { say(player, "There is nothing to " + (stock ? "return." : "collect.")); return; }
				long moved = 0;
				NBTTagList left = new NBTTagList();
				// Stock goes back stack by stack as saved, so imported stacks of different items
				// each return as themselves; a stack that does not fit stays in the offer.
				if (stock) {
					NBTTagList list = offer.func_150295_c("Stock", 10);
					for (int i = 0; i < list.func_74745_c(); i++) {
						ItemStack part = ItemStack.func_77949_a(list.func_150305_b(i));
						if (part != null && give(player, part, part.field_77994_a)) moved += part.field_77994_a;
						else left.func_74742_a(list.func_150305_b(i));
					}
				} else while (moved < have) {
					int part = (int) Math.min(item.func_77976_d(), have - moved);
					if (!give(player, item, part)) break;
					moved += part;
				}
				// Nothing fit, so no save is made.
				if (moved == 0) { restore(player, before); say(player, "Your inventory has no room."); return; }
				offer.func_74782_a(stock ? "Stock" : "Payments", stock ? left : stacks(item, have - moved));
				say(player, (stock ? "Returned " : "Collected ") + moved + " " + item.func_82833_r() + ".");
			}
		}
		// The offer is written back, or null once it is inactive and holds neither stock nor
		// payments.
		boolean finished = !offer.func_74767_n("Active") && total(offer, "Stock") == 0 && total(offer, "Payments") == 0;
		try { market.put(id, finished ? null : offer); }
		catch (IOException e) { restore(player, before); throw e; }
	}

	private static void snapshot(EntityPlayerMP player, Session session, boolean opening) {
		NBTTagCompound out = new NBTTagCompound();
		out.func_74778_a("token", session.token);
		// Pre-increment, so the revision sent and the one kept are the same value.
		out.func_74772_a("revision", ++session.revision);
		out.func_74757_a("opening", opening);
		out.func_74757_a("creating", session.creating);
		out.func_74757_a("admin", admin(player));
		if (session.sale != null) { out.func_74782_a("sale", session.sale.func_77955_b(new NBTTagCompound())); out.func_74768_a("saleQuantity", session.saleQuantity); }
		if (session.payment != null) { out.func_74782_a("payment", session.payment.func_77955_b(new NBTTagCompound())); out.func_74768_a("paymentQuantity", session.paymentQuantity); }
		out.func_74768_a("view", session.view);
		List<String> listed = new ArrayList<>();
		NBTTagCompound offers = PlayerMarketData.get().offers();
		for (Object key : offers.func_150296_c()) {
			NBTTagCompound offer = offers.func_74775_l((String) key);
			boolean own = offer.func_74779_i("Owner").equals(player.func_110124_au().toString());
			// View 0 lists active offers with at least one lot, view 1 the player's own offers,
			// and view 2 every offer, but only for an administrator.
			if (session.view == 0 ? offer.func_74767_n("Active") && lots(offer, "Stock", offer.func_74762_e("SaleQuantity")) > 0 : session.view == 1 ? own : admin(player)) listed.add((String) key);
		}
		// Ceiling division with at least one page: 7 offers at 3 a page give 3 pages, none gives
		// 1.
		int pages = Math.max(1, (listed.size() + PAGE - 1) / PAGE);
		session.page = Math.max(0, Math.min(pages - 1, session.page));
		out.func_74768_a("page", session.page);
		out.func_74768_a("pages", pages);
		// Refilled in step with the rows sent, so row indices match what the client shows.
		session.rows.clear();
		NBTTagList rows = new NBTTagList();
		for (int i = session.page * PAGE; i < listed.size() && i < (session.page + 1) * PAGE; i++) {
			NBTTagCompound offer = offers.func_74775_l(listed.get(i)), row = new NBTTagCompound();
			int saleQuantity = offer.func_74762_e("SaleQuantity"), paymentQuantity = offer.func_74762_e("PaymentQuantity");
			row.func_74782_a("sale", offer.func_74775_l("Sale").func_74737_b());
			row.func_74768_a("saleQuantity", saleQuantity);
			row.func_74782_a("payment", offer.func_74775_l("Payment").func_74737_b());
			row.func_74768_a("paymentQuantity", paymentQuantity);
			row.func_74778_a("seller", offer.func_74779_i("OwnerName"));
			row.func_74778_a("owner", offer.func_74779_i("Owner"));
			row.func_74757_a("active", offer.func_74767_n("Active"));
			int stock = lots(offer, "Stock", saleQuantity);
			// An inactive offer shows no lots for sale while its remaining stock is still
			// reported.
			row.func_74768_a("available", offer.func_74767_n("Active") ? stock : 0);
			row.func_74768_a("stock", stock);
			row.func_74768_a("payments", lots(offer, "Payments", paymentQuantity));
			row.func_74757_a("manager", manager(player, session, offer));
			rows.func_74742_a(row);
			session.rows.add(listed.get(i));
		}
		out.func_74782_a("offers", rows);
		PacketDispatcher.wrapper.sendTo(new PlayerTraderSnapshotPacket(out), player);
	}

	/**
	 * The permission check behind view 2 and administrator management.
	 */
	private static boolean admin(EntityPlayerMP player) { return player.func_70003_b(3, "xclowder"); }
	private static boolean manager(EntityPlayerMP player, Session session, NBTTagCompound offer) {
		return offer.func_74779_i("Owner").equals(player.func_110124_au().toString()) || session.view == 2 && admin(player);
	}
	/**
	 * A legacy owner must parse as a UUID to receive an offer.
	 */
	private static boolean isUuid(String s) { try { UUID.fromString(s); return true; } catch (IllegalArgumentException e) { return false; } }
	private static void say(EntityPlayerMP player, String text) { player.func_145747_a(new ChatComponentText(text)); }

	/** One item of the stack, the form offers keep. */
	private static ItemStack template(ItemStack stack) { ItemStack one = stack.func_77946_l(); one.field_77994_a = 1; return one; }
	/**
	 * Null on either side never matches.
	 */
	private static boolean same(ItemStack a, ItemStack b) { return a != null && b != null && a.func_77969_a(b) && ItemStack.func_77970_a(a, b); }
	/** Every item stack saved in a legacy trader's tag, at any depth. */
	private static void collectStacks(NBTTagCompound tag, NBTTagList out) {
		for (Object key : tag.func_150296_c()) {
			// Compounds are searched recursively; lists are read as compounds, and only stacks
			// with a count above zero are kept.
			if (tag.func_150297_b((String) key, 10)) collectStacks(tag.func_74775_l((String) key), out);
			else if (tag.func_150297_b((String) key, 9)) {
				NBTTagList list = tag.func_150295_c((String) key, 10);
				for (int i = 0; i < list.func_74745_c(); i++) {
					ItemStack stack = ItemStack.func_77949_a(list.func_150305_b(i));
					if (stack != null && stack.field_77994_a > 0) out.func_74742_a(stack.func_77955_b(new NBTTagCompound()));
				}
			}
		}
	}
	/** The item in full stacks, as many as total needs. */
	private static NBTTagList stacks(ItemStack item, long total) {
		NBTTagList list = new NBTTagList();
		// A total of 150 with a limit of 64 gives 64, 64 and 22; a total of 0 gives an empty list.
		for (long left = total; left > 0; ) {
			ItemStack part = item.func_77946_l();
			part.field_77994_a = (int) Math.min(item.func_77976_d(), left);
			left -= part.field_77994_a;
			list.func_74742_a(part.func_77955_b(new NBTTagCompound()));
		}
		return list;
	}
	private static long total(NBTTagCompound offer, String key) {
		NBTTagList list = offer.func_150295_c(key, 10);
		long total = 0;
		// Count is read as an unsigned byte, so each stack adds 0 to 255.
		for (int i = 0; i < list.func_74745_c(); i++) total += list.func_150305_b(i).func_74771_c("Count") & 0xFF;
		return total;
	}
	/**
	 * A quantity below 1 yields no lots, and the result is capped at Integer.MAX_VALUE.
	 */
	private static int lots(NBTTagCompound offer, String key, int quantity) { return quantity < 1 ? 0 : (int) Math.min(Integer.MAX_VALUE, total(offer, key) / quantity); }
	private static long count(EntityPlayerMP player, ItemStack item) {
		long n = 0;
		// Counts every matching stack in the slots array, across all of them.
		for (ItemStack s : player.field_71071_by.field_70462_a) if (same(s, item)) n += s.field_77994_a;
		return n;
	}
	private static void take(EntityPlayerMP player, ItemStack item, long amount) {
		ItemStack[] slots = player.field_71071_by.field_70462_a;
		// Takes from the first matching slots in order; callers check count first, so the whole
		// amount is found.
		for (int i = 0; i < slots.length && amount > 0; i++) {
			if (!same(slots[i], item)) continue;
			int part = (int) Math.min(amount, slots[i].field_77994_a);
			slots[i].field_77994_a -= part;
			amount -= part;
			if (slots[i].field_77994_a <= 0) slots[i] = null;
		}
	}
	/** Puts amount of the item into the inventory; false (and nothing given) when it doesn't fit. */
	private static boolean give(EntityPlayerMP player, ItemStack item, int amount) {
		ItemStack[] slots = player.field_71071_by.field_70462_a;
		int room = 0;
		// Empty slots offer the item's full limit and matching stacks their free space; any other
		// slot offers none.
		for (ItemStack s : slots) room += s == null ? item.func_77976_d() : same(s, item) ? s.func_77976_d() - s.field_77994_a : 0;
		if (room < amount) return false;
		// Matching stacks are topped up first (pass 0), then empty slots are filled (pass 1), as the game's inventory does.
		for (int pass = 0; pass < 2; pass++) for (int i = 0; i < slots.length && amount > 0; i++) {
			// An empty slot receives a copy with count zero in pass 1, which the lines below then
			// fill.
			if (slots[i] == null) { if (pass == 0) continue; slots[i] = item.func_77946_l(); slots[i].field_77994_a = 0; }
			else if (!same(slots[i], item)) continue;
			int part = Math.min(amount, slots[i].func_77976_d() - slots[i].field_77994_a);
			slots[i].field_77994_a += part;
			amount -= part;
			if (slots[i].field_77994_a == 0) slots[i] = null;
		}
		return true;
	}
	/**
	 * The saved array is what restore puts back into the player's slots.
	 */
	private static ItemStack[] copy(EntityPlayerMP player) {
		ItemStack[] slots = player.field_71071_by.field_70462_a, saved = new ItemStack[slots.length];
		for (int i = 0; i < slots.length; i++) saved[i] = ItemStack.func_77944_b(slots[i]);
		return saved;
	}
	private static void restore(EntityPlayerMP player, ItemStack[] saved) {
		System.arraycopy(saved, 0, player.field_71071_by.field_70462_a, 0, saved.length);
	}
}
