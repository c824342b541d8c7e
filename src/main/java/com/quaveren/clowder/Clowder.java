package com.quaveren.clowder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
	public final int color;
	public final Map<UUID, FactionMemberRecord> memberRecords = new LinkedHashMap<>();
	private final float prestige;

	Clowder(CompoundNBT root, int index) {
		String prefix = index + "_";
		uuid = root.func_74779_i(prefix + "uuid");
		name = root.func_74779_i(prefix + "name");
		leader = root.func_74779_i(prefix + "leader");
		color = root.func_74762_e(prefix + "color");
		prestige = root.func_74760_g(prefix + "prestige");
		ListNBT members = root.func_150295_c(prefix + "identityMembers", 10);
		for (int i = 0; i < members.size(); i++) {
			FactionMemberRecord m = FactionService.member(members.func_150305_b(i));
			memberRecords.put(m.playerUuid, m);
		}
	}

	/** The factions in the saved data's order. */
	public static List<Clowder> read(CompoundNBT root) {
		List<Clowder> read = new ArrayList<>();
		for (int i = 0; i < root.func_74762_e("clowderCount"); i++) read.add(new Clowder(root, i));
		return read;
	}

	/** The faction whose member records hold the player, or null. */
	public static Clowder getClowderFromPlayer(EntityPlayer player) {
		ClowderData.getData(player.field_70170_p);
		for (Clowder clowder : clowders)
			if (clowder.memberRecords.containsKey(player.func_110124_au())) return clowder;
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
