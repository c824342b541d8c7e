/*
 * Keeps the chat reward ledger in one compressed NBT file under the overworld's save directory and
 * links it to player inventory saves. Each ledger change copies the whole state, validates the
 * copy, checks the world session lock, writes through a temporary file and an atomic move, and
 * only then replaces the state in memory. A delivery spans two files: prepare records a Transfer
 * holding the leftover items and a random token, commitInventory stamps that token into the
 * player's persisted data and writes the player file, and recover compares the two to decide
 * whether the leftovers replace Pending. reconcileLoad applies a player file whose marker revision
 * is newer than the one loaded.
 */
package com.quaveren.rewards;

import com.quaveren.util.XFLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MinecraftException;
import net.minecraft.world.World;

public final class ChatRewardStore {
	/**
	 * Key under the player's persisted data that holds the delivery marker: Version, Revision and
	 * Token.
	 */
	private static final String MARKER = "xfChatRewardDelivery";
	/**
	 * One cached store for the world it was built for; get rebuilds it when the overworld instance
	 * changes, and release drops it.
	 */
	private static ChatRewardStore current;
	private final World world;
	private final Path file;
	private NBTTagCompound state;
	/**
	 * Stays false when reading or validating the file failed; that instance stays cached, so every
	 * get for the same world throws until release or a world change.
	 */
	private boolean writable;

	private ChatRewardStore(World world) {
		this.world = world;
		file = new File(world.func_72860_G().func_75765_b(), "data/hfr_chat_rewards.dat").toPath();

		try {
			if(Files.exists(file)) {
				try(FileInputStream in = new FileInputStream(file.toFile())) {
					state = CompressedStreamTools.func_74796_a(in);
				}

				// A file that fails validation leaves writable false and the file on disk
				// unchanged.
				validate(state);
			} else {
				// A fresh ledger lives only in memory until the first commit writes it.
				state = new NBTTagCompound();
				state.func_74768_a("Version", 1);
				state.func_74782_a("Phrases", new NBTTagCompound());
			}

			writable = true;
		} catch(Exception e) {
			XFLog.error("Chat reward ledger unavailable; original file retained: " + file, e);
		}
	}

	/**
	 * Throws IllegalStateException when the overworld is missing or the ledger could not be
	 * loaded; callers in ChatRewardService catch it as a RuntimeException.
	 */
	public static ChatRewardStore get() {
		World world = MinecraftServer.func_71276_C().func_71218_a(0);

		if(world == null)
			throw new IllegalStateException("world");

		if(current == null || current.world != world)
			current = new ChatRewardStore(world);

		if(!current.writable)
			throw new IllegalStateException("ledger");

		return current;
	}

	public static void release() {
		current = null;
	}

	public long total(String id) {
		return state.func_74775_l("Phrases").func_74775_l(id).func_74763_f("Total");
	}

	/**
	 * Returns a copy, so callers can edit it freely and must write it back through put; an unknown
	 * phrase or player yields a record with zero Count and Last and an empty Pending list.
	 */
	public NBTTagCompound player(String id, UUID uuid) {
		NBTTagCompound players = state.func_74775_l("Phrases").func_74775_l(id).func_74775_l("Players");
		return players.func_74764_b(uuid.toString()) ? (NBTTagCompound) players.func_74775_l(uuid.toString()).func_74737_b() : emptyPlayer();
	}

	public String[] ids() {
		return (String[]) state.func_74775_l("Phrases").func_150296_c().toArray(new String[0]);
	}

	private static NBTTagCompound emptyPlayer() {
		NBTTagCompound player = new NBTTagCompound();
		player.func_74772_a("Count", 0);
		player.func_74772_a("Last", 0);
		player.func_74782_a("Pending", new NBTTagList());
		return player;
	}

	/**
	 * Edits a copy of the whole state and commits it. An acceptance adds 1 to Total while accept
	 * has already added 1 to the player's Count, which keeps the Total-equals-sum rule: counts 3
	 * and 1 with Total 4 become 3 and 2 with Total 5.
	 */
	private void put(String id, UUID uuid, NBTTagCompound player, boolean acceptance) throws IOException {
		NBTTagCompound next = (NBTTagCompound) state.func_74737_b();
		NBTTagCompound phrases = next.func_74775_l("Phrases");
		NBTTagCompound history = phrases.func_74775_l(id);
		NBTTagCompound players = history.func_74775_l("Players");
		history.func_74772_a("Total", history.func_74763_f("Total") + (acceptance ? 1 : 0));
		players.func_74782_a(uuid.toString(), player);
		history.func_74782_a("Players", players);
		phrases.func_74782_a(id, history);
		commit(next);
	}

	/**
	 * Refuses to accept while items are pending or a transfer is open, so rewards for one phrase
	 * never stack; addExact throws ArithmeticException instead of wrapping Count.
	 */
	public void accept(ChatRewardConfig.Phrase phrase, UUID uuid, long now) throws IOException {
		NBTTagCompound player = player(phrase.id, uuid);

		if(player.func_150295_c("Pending", 10).func_74745_c() != 0 || player.func_74764_b("Transfer"))
			throw new IllegalStateException("pending");

		player.func_74772_a("Count", Math.addExact(player.func_74763_f("Count"), 1L));
		player.func_74772_a("Last", now);
		player.func_74782_a("Pending", phrase.pending());
		put(phrase.id, uuid, player, true);
	}

	/**
	 * Only one open transfer per player and phrase; a second prepare before recover throws.
	 */
	public void prepare(String id, EntityPlayerMP player, NBTTagList remaining, String token) throws IOException {
		NBTTagCompound record = player(id, player.func_110124_au());
		NBTTagCompound transfer = new NBTTagCompound();

		if(record.func_74764_b("Transfer"))
			throw new IllegalStateException("transfer");

		transfer.func_74778_a("Token", token);
		transfer.func_74782_a("Remaining", remaining);
		record.func_74782_a("Transfer", transfer);
		put(id, player.func_110124_au(), record, false);
	}

	public void recover(String id, EntityPlayerMP player) throws IOException {
		NBTTagCompound record = player(id, player.func_110124_au());

		if(!record.func_74764_b("Transfer"))
			return;

		NBTTagCompound transfer = record.func_74775_l("Transfer");

		// the inventory save went through only if the player's marker carries this transfer's token
		if(marker(player).func_74779_i("Token").equals(transfer.func_74779_i("Token")))
			record.func_74782_a("Pending", transfer.func_74781_a("Remaining").func_74737_b());

		// The Transfer is removed whether or not the tokens matched; put with acceptance false
		// leaves Total unchanged.
		record.func_82580_o("Transfer");
		put(id, player.func_110124_au(), record, false);
	}

	/**
	 * Zeroes Total and every player's Count and Last, leaving Pending and Transfer as they are, so
	 * the sum rule still holds; an unknown phrase id changes nothing.
	 */
	public void reset(String id) throws IOException {
		NBTTagCompound next = (NBTTagCompound) state.func_74737_b();
		NBTTagCompound history = next.func_74775_l("Phrases").func_74775_l(id);

		if(!next.func_74775_l("Phrases").func_74764_b(id))
			return;

		history.func_74772_a("Total", 0);
		NBTTagCompound players = history.func_74775_l("Players");

		for(Object key : players.func_150296_c()) {
			NBTTagCompound player = players.func_74775_l((String) key);
			player.func_74772_a("Count", 0);
			player.func_74772_a("Last", 0);
		}

		commit(next);
	}

	private void commit(NBTTagCompound next) throws IOException {
		// Validating first means a state that breaks the ledger rules is never written; state is
		// assigned only after the move succeeds, so a failed write leaves memory matching the
		// file.
		validate(next);

		try {
			world.func_72860_G().func_75762_c();
		} catch(MinecraftException e) {
			// A MinecraftException from the session lock check is rethrown as IOException so
			// callers handle a single failure type.
			throw new IOException("World session lock failed", e);
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		CompressedStreamTools.func_74799_a(next, bytes);
		atomic(file, bytes.toByteArray());
		state = next;
	}

	/**
	 * The bytes are synced to disk before the atomic move, so the target holds either the old
	 * contents or the complete new ones. The temporary name is fixed for each target.
	 */
	static void atomic(Path target, byte[] bytes) throws IOException {
		Files.createDirectories(target.getParent());
		Path temporary = target.resolveSibling(target.getFileName() + ".chatrewards.tmp");
		try(FileOutputStream out = new FileOutputStream(temporary.toFile())) {
			out.write(bytes);
			out.getFD().sync();
		}
		Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	/**
	 * Requires Version 1, phrase ids of 1 to 48 lowercase letters, digits, '_' or '-',
	 * non-negative Total, Count and Last, player keys that parse as UUIDs, and transfer tokens
	 * that parse as UUIDs; UUID.fromString throws IllegalArgumentException on a bad key.
	 */
	private static void validate(NBTTagCompound state) {

		if(state.func_74762_e("Version") != 1 || !state.func_150297_b("Phrases", 10))
			throw new IllegalStateException("ledger");

		NBTTagCompound phrases = state.func_74775_l("Phrases");

		for(Object key : phrases.func_150296_c()) {
			String id = (String) key;

			if(!id.matches("[a-z0-9_-]{1,48}") || !phrases.func_150297_b(id, 10))
				throw new IllegalStateException("ledger");

			NBTTagCompound history = phrases.func_74775_l(id);

			if(!history.func_150297_b("Total", 4) || history.func_74763_f("Total") < 0 || !history.func_150297_b("Players", 10))
				throw new IllegalStateException("ledger");

			NBTTagCompound players = history.func_74775_l("Players");
			long count = 0;

			for(Object uuid : players.func_150296_c()) {
				UUID.fromString((String) uuid);

				if(!players.func_150297_b((String) uuid, 10))
					throw new IllegalStateException("ledger");

				NBTTagCompound player = players.func_74775_l((String) uuid);

				if(!player.func_150297_b("Count", 4) || player.func_74763_f("Count") < 0 || !player.func_150297_b("Last", 4) || player.func_74763_f("Last") < 0)
					throw new IllegalStateException("ledger");

				count = Math.addExact(count, player.func_74763_f("Count"));
				validateItems(player, "Pending");

				if(player.func_74764_b("Transfer")) {
					if(!player.func_150297_b("Transfer", 10))
						throw new IllegalStateException("ledger");

					NBTTagCompound transfer = player.func_74775_l("Transfer");
					UUID.fromString(transfer.func_74779_i("Token"));
					validateItems(transfer, "Remaining");
				}
			}

			// the phrase total must equal the sum of all player counts
			if(count != history.func_74763_f("Total"))
				throw new IllegalStateException("ledger");
		}
	}

	/**
	 * At most 8192 entries; each needs id, Damage and Count fields with Count from 1 to 64, a
	 * non-empty Registry name, and an optional compound tag.
	 */
	private static void validateItems(NBTTagCompound record, String key) {

		if(!record.func_150297_b(key, 9))
			throw new IllegalStateException("escrow");

		NBTTagList items = (NBTTagList) record.func_74781_a(key);

		if(items.func_74745_c() > 8192 || items.func_74745_c() > 0 && items.func_150303_d() != 10)
			throw new IllegalStateException("escrow");

		for(int i = 0; i < items.func_74745_c(); i++) {
			NBTTagCompound raw = items.func_150305_b(i);

			if(!raw.func_150297_b("id", 2) || !raw.func_150297_b("Damage", 2) || !raw.func_150297_b("Count", 1) || raw.func_74771_c("Count") < 1 || raw.func_74771_c("Count") > 64 || raw.func_74779_i("Registry").isEmpty() || raw.func_74764_b("tag") && !raw.func_150297_b("tag", 10))
				throw new IllegalStateException("escrow");
		}
	}

	/**
	 * A missing marker yields an empty compound, so commitInventory's first delivery gets revision
	 * 1; a present marker must pass validateMarker or the call throws.
	 */
	private static NBTTagCompound marker(EntityPlayer player) {
		NBTTagCompound persisted = player.getEntityData().func_74775_l("PlayerPersisted");

		if(!persisted.func_74764_b(MARKER))
			return new NBTTagCompound();

		if(!persisted.func_150297_b(MARKER, 10))
			throw new IllegalStateException("marker");

		NBTTagCompound marker = persisted.func_74775_l(MARKER);
		validateMarker(marker);
		return marker;
	}

	private static void validateMarker(NBTTagCompound marker) {

		if(marker.func_74762_e("Version") != 1 || !marker.func_150297_b("Revision", 4) || marker.func_74763_f("Revision") < 1)
			throw new IllegalStateException("marker");

		UUID.fromString(marker.func_74779_i("Token"));
	}

	/**
	 * A null marker removes the key, which restores a player who had no marker before the failed
	 * save.
	 */
	private static void install(EntityPlayer player, NBTTagCompound marker) {
		NBTTagCompound persisted = player.getEntityData().func_74775_l("PlayerPersisted");

		if(marker == null)
			persisted.func_82580_o(MARKER);
		else
			persisted.func_74782_a(MARKER, marker);

		player.getEntityData().func_74782_a("PlayerPersisted", persisted);
	}

	private static Path playerFile(EntityPlayer player) {
		return new File(MinecraftServer.func_71276_C().func_71218_a(0).func_72860_G().func_75765_b(), "playerdata/" + player.func_110124_au() + ".dat").toPath();
	}

	/**
	 * Each delivery raises Revision by one and stamps the transfer token. If building or writing
	 * the player file fails, the previous marker is reinstalled, so a later recover sees a
	 * different token and drops the transfer.
	 */
	public static void commitInventory(EntityPlayerMP player, String token) throws IOException {
		NBTTagCompound previous = marker(player);
		NBTTagCompound next = new NBTTagCompound();
		next.func_74768_a("Version", 1);
		next.func_74772_a("Revision", Math.addExact(previous.func_74763_f("Revision"), 1L));
		next.func_74778_a("Token", token);
		install(player, next);

		// write the player file right away so the marker and the new inventory land together
		try {
			NBTTagCompound full = new NBTTagCompound();
			player.func_70109_d(full);
			player.field_70170_p.func_72860_G().func_75762_c();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			CompressedStreamTools.func_74799_a(full, bytes);
			atomic(playerFile(player), bytes.toByteArray());
		} catch(Exception e) {
			install(player, previous.func_82582_d() ? null : previous);
			throw new IOException("Chat reward inventory save failed", e);
		}
	}

	/**
	 * Compares the loaded entity's marker revision with the one in its player file; a missing file
	 * or a missing marker changes nothing. A malformed marker or a UUID mismatch throws, which
	 * ChatRewardService turns into a block.
	 */
	public static void reconcileLoad(EntityPlayer player) throws IOException {
		long revision = marker(player).func_74763_f("Revision");
		Path file = playerFile(player);

		if(!Files.exists(file))
			return;

		NBTTagCompound full;

		try(FileInputStream in = new FileInputStream(file.toFile())) {
			full = CompressedStreamTools.func_74796_a(in);
		}

		NBTTagCompound persisted = full.func_74775_l("ForgeData").func_74775_l("PlayerPersisted");

		if(!persisted.func_74764_b(MARKER))
			return;

		if(!persisted.func_150297_b(MARKER, 10))
			throw new IOException("Malformed chat delivery marker");

		NBTTagCompound disk = persisted.func_74775_l(MARKER);
		validateMarker(disk);

		// a newer revision on disk means the loaded data is stale, so the disk snapshot is applied
		if(disk.func_74763_f("Revision") > revision) {
			if(full.func_74763_f("UUIDMost") != player.func_110124_au().getMostSignificantBits() || full.func_74763_f("UUIDLeast") != player.func_110124_au().getLeastSignificantBits())
				throw new IOException("Chat reward UUID mismatch");

			// Applies the whole disk snapshot to the entity, replacing the data that was loaded.
			player.func_70020_e(full);
		}
	}
}
