package com.quaveren.clowder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.quaveren.config.GameplayConfig;
import com.quaveren.data.ClowderData;
import com.quaveren.data.FactionSavedData;
import com.quaveren.server.FactionService;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.world.World;

/**
 * A faction as the 1.7.10 code sees it: read from the world's saved factions (the flat
 * "<index>_<field>" layout), one object per faction until the saved data changes.
 */
public class Clowder {

	/** The saved factions, replaced whole by ClowderData when the saved data changes. */
	public static List<Clowder> clowders = new ArrayList<>();

	public final String uuid;
	public final String name;
	public final String leader;
	public final Map<UUID, FactionMemberRecord> memberRecords = new LinkedHashMap<>();
	private final float prestige;
	public final ClowderFlag flag;
	public final int color;
	/** The hash of the faction's own flag image; empty when it has none. */
	public final String customFlagHash;
	/** The names of the players who applied. */
	public final List<String> applications = new ArrayList<>();
	/** The allied factions by name. */
	public final Map<String, String> alliesS = new LinkedHashMap<>();
	/** The declared enemy, or null. */
	public Clowder enemy;
	private final String enemyName;
	public final Set<String> enemyFactionUuids = new LinkedHashSet<>();
	/** The names of the factions at war with this one. */
	public final List<String> activeWars = new ArrayList<>();
	/** The warps by name: x, y, z, dimension. */
	public final Map<String, int[]> warps = new LinkedHashMap<>();

	Clowder(CompoundNBT root, int index) {
		String prefix = index + "_";
		uuid = root.func_74779_i(prefix + "uuid");
		name = root.func_74779_i(prefix + "name");
		leader = root.func_74779_i(prefix + "leader");
		prestige = root.func_74760_g(prefix + "prestige");
		int design = root.func_74762_e(prefix + "flag");
		flag = design >= 0 && design < ClowderFlag.values().length ? ClowderFlag.values()[design] : ClowderFlag.NONE;
		color = root.func_74762_e(prefix + "color");
		customFlagHash = root.func_74779_i(prefix + "customFlagHash");
		ListNBT members = root.func_150295_c(prefix + "identityMembers", 10);
		for (int i = 0; i < members.size(); i++) {
			FactionMemberRecord m = FactionService.member(members.func_150305_b(i));
			memberRecords.put(m.playerUuid, m);
		}
		ListNBT applied = root.func_150295_c(prefix + "identityApplications", 10);
		for (int i = 0; i < applied.size(); i++) applications.add(applied.func_150305_b(i).func_74779_i("lastKnownName"));
		for (int i = 0; i < root.func_74762_e(prefix + "allies"); i++) alliesS.put(root.func_74779_i(prefix + i + "_ally"), root.func_74779_i(prefix + i + "_ally"));
		enemyName = root.func_74779_i(prefix + "enemy");
		for (int i = 0; i < root.func_74762_e(prefix + "enemyFactionUuids"); i++) enemyFactionUuids.add(root.func_74779_i(prefix + i + "_enemyFactionUuid"));
		for (int i = 0; i < root.func_74762_e(prefix + "activeWars"); i++) activeWars.add(root.func_74779_i(prefix + i + "_war"));
		for (int i = 0; i < root.func_74762_e(prefix + "warps"); i++)
			warps.put(root.func_74779_i(prefix + i + "_name"), new int[] { root.func_74762_e(prefix + i + "_x"), root.func_74762_e(prefix + i + "_y"), root.func_74762_e(prefix + i + "_z"), root.func_74762_e(prefix + i + "_dim") });
	}

	/** The factions in the saved data's order. */
	public static List<Clowder> read(CompoundNBT root) {
		List<Clowder> read = new ArrayList<>();
		for (int i = 0; i < root.func_74762_e("clowderCount"); i++) read.add(new Clowder(root, i));
		for (Clowder c : read) for (Clowder other : read) if (other != c && other.name.equals(c.enemyName)) c.enemy = other;
		return read;
	}

	/** The faction whose member records hold the player, or null. */
	public static Clowder getClowderFromPlayer(EntityPlayer player) {
		ClowderData.getData(player.field_70170_p);
		for (Clowder clowder : clowders)
			if (clowder.memberRecords.containsKey(player.func_110124_au())) return clowder;
		return null;
	}

	/** The player's rank here: 1 member, 2 officer, 3 leader; 0 for someone outside the faction. */
	public int getPermLevel(EntityPlayer player) {
		FactionMemberRecord m = memberRecords.get(player.func_110124_au());
		return m == null ? 0 : m.role.getPermissionLevel();
	}

	public List<String> getMemberNames() {
		List<String> names = new ArrayList<>();
		for (FactionMemberRecord m : memberRecords.values()) names.add(m.lastKnownName);
		return names;
	}

	/** The faction with this uuid in the running server's saved factions, or null. */
	public static Clowder getClowderFromUuid(String uuid) {
		ClowderTerritory.sync();
		for (Clowder clowder : clowders)
			if (clowder.uuid.equals(uuid)) return clowder;
		return null;
	}

	public double getPrestige() {
		return prestige;
	}

	/** The prestige generation a temple adds to the faction whose land it stands on. */
	public static float TempleRate() {
		return 10.0F;
	}

	/** Changes this faction's saved prestige generation, kept within 0 and prestigeGenerationCap as the 1.16 half keeps it. */
	public void addPrestigeGen(float amount, World world) {
		FactionSavedData data = FactionSavedData.get(world.func_73046_m());
		CompoundNBT root = data.snapshot(), next = root.func_74737_b();
		for (int i = 0; i < next.func_74762_e("clowderCount"); i++) {
			if (!uuid.equals(next.func_74779_i(i + "_uuid"))) continue;
			next.func_74776_a(i + "_prestigeGen", Math.max(0.0F, Math.min((float) GameplayConfig.n("prestigeGenerationCap"),
				next.func_74760_g(i + "_prestigeGen") + amount)));
			data.edit(root, next);
			return;
		}
	}

	/** Prestige as shown to players: one decimal. */
	public static String round(double value) {
		return String.valueOf(Math.round(value * 10.0D) / 10.0D);
	}
}
