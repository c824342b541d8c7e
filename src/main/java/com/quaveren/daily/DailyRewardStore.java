/*
 * Keeps a per-player daily-reward record as a compound inside the player's persisted entity data,
 * and saves the whole player to disk whenever that record changes. read returns a validated copy
 * or a fresh version-1 record. Callers edit it and pass it to commit, which bumps the revision,
 * stamps version 4, validates and installs it, then writes the player file through a synced
 * temporary file and an atomic move, putting back the previous record if the write fails.
 * reconcileLoad compares the revision on disk with the one in memory and reloads the player from
 * the file when the disk copy is newer.
 */
package com.quaveren.daily;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.server.MinecraftServer;

public final class DailyRewardStore {
    public static final String KEY = "xfDailyRewards";

    private DailyRewardStore() {}

    /**
     * Returns a copy, so the caller's edits do not touch live player data until commit installs
     * them. A stored value that is present but not a compound, or that fails validation, throws
     * instead of being replaced with a fresh record.
     */
    public static NBTTagCompound read(EntityPlayer player) {
        NBTTagCompound root = player.getEntityData().func_74775_l("PlayerPersisted");
        if (root.func_74764_b(KEY)) {
            if (!root.func_150297_b(KEY, 10)) {
                throw new IllegalStateException("Malformed daily compound");
            }
            NBTTagCompound value = root.func_74775_l(KEY);
            validate(value);
            return (NBTTagCompound) value.func_74737_b();
        }

        // With no stored record, this returns a version-1 record with revision 0, streak 0 and an
        // empty escrow and milestone set; the record is not installed here.
        NBTTagCompound fresh = new NBTTagCompound();
        fresh.func_74768_a("Version", 1);
        fresh.func_74772_a("Revision", 0L);
        fresh.func_74768_a("Streak", 0);
        fresh.func_74782_a("Pending", new NBTTagList());
        fresh.func_74782_a("Milestones", new NBTTagCompound());
        return fresh;
    }

    /**
     * Checks the structural rules every stored record must meet and throws IllegalStateException
     * at the first breach. Fields from later versions are accepted only when Version is high
     * enough: delivery and unfinished-spin fields need 2, multiplied results and compact item
     * counts need 3, and achievement fields need 4.
     */
    private static void validate(NBTTagCompound value) {
        int version = value.func_74762_e("Version");
        if (version < 1 || version > 4
                || !value.func_150297_b("Revision", 4) || value.func_74763_f("Revision") < 0L
                || !value.func_150297_b("Streak", 3) || value.func_74762_e("Streak") < 0
                || !value.func_150297_b("Pending", 9) || !value.func_150297_b("Milestones", 10)) {
            throw new IllegalStateException("Malformed daily state");
        }
        if (value.func_74764_b("AchievementSpins")
                && (version < 4 || !value.func_150297_b("AchievementSpins", 3)
                || value.func_74762_e("AchievementSpins") < 0)) {
            throw new IllegalStateException("Malformed achievement spin balance");
        }
        if (value.func_74764_b("AchievementSpin")
                && (version < 4 || !value.func_150297_b("AchievementSpin", 1)
                || !value.func_150297_b("Claim", 8))) {
            throw new IllegalStateException("Malformed achievement spin kind");
        }
        // Progress, Completed and Rewarded must each be a compound. Progress values are longs from
        // 0 to 1, the other two hold bytes, and an id marked rewarded must also be marked
        // completed.
        if (value.func_74764_b("Achievements")) {
            if (version < 4 || !value.func_150297_b("Achievements", 10)) {
                throw new IllegalStateException("Malformed achievements");
            }
            NBTTagCompound state = value.func_74775_l("Achievements");
            for (String group : new String[]{"Progress", "Completed", "Rewarded"}) {
                if (!state.func_150297_b(group, 10))
                    throw new IllegalStateException("Malformed achievement group");
                NBTTagCompound ledger = state.func_74775_l(group);
                for (Object raw : ledger.func_150296_c()) {
                    String id = (String) raw;
                    if (group.equals("Progress") ? (!ledger.func_150297_b(id, 4) || ledger.func_74763_f(id) < 0L
                            || ledger.func_74763_f(id) > 1L) : !ledger.func_150297_b(id, 1))
                        throw new IllegalStateException("Malformed achievement progress/receipt");
                    if (group.equals("Rewarded") && ledger.func_74767_n(id)
                            && !state.func_74775_l("Completed").func_74767_n(id))
                        throw new IllegalStateException("Achievement reward without completion");
                }
            }
        }
        if (value.func_74764_b("ClaimReset")
                && (!value.func_150297_b("ClaimReset", 1) || !value.func_150297_b("Day", 4))) {
            throw new IllegalStateException("Malformed daily claim reset");
        }
        // A pending delivery needs a Claim string and cannot coexist with SpinItems, so a record
        // is either delivering or mid-spin, never both.
        if (value.func_74764_b("DeliveryDue")
                && (version < 2 || !value.func_150297_b("DeliveryDue", 1)
                || !value.func_150297_b("Claim", 8) || value.func_74764_b("SpinItems"))) {
            throw new IllegalStateException("Malformed daily delivery state");
        }
        validateItems((NBTTagList) value.func_74781_a("Pending"), version);
        // An unfinished spin is marked by SpinItems or CompleteAt. Once either is present, both
        // must be present, CompleteAt must be positive and Claim must be a string.
        if (value.func_74764_b("SpinItems") || value.func_74764_b("CompleteAt")) {
            if (version < 2 || !value.func_150297_b("Claim", 8)
                    || !value.func_150297_b("SpinItems", 9)
                    || !value.func_150297_b("CompleteAt", 4)
                    || value.func_74763_f("CompleteAt") <= 0L) {
                throw new IllegalStateException("Malformed unfinished daily spin");
            }
            NBTTagList spinning = (NBTTagList) value.func_74781_a("SpinItems");
            validateItems(spinning, version);
            // The spin must hold at least one item. Spin and pending entries together share the
            // 8192 cap used for a single list: for example, 8000 pending plus 200 spinning fails.
            if (spinning.func_74745_c() == 0
                    || spinning.func_74745_c()
                    + value.func_150295_c("Pending", 10).func_74745_c() > 8192) {
                throw new IllegalStateException("Invalid unfinished daily escrow");
            }
        }
        if (value.func_74764_b("Day") || value.func_74764_b("Claim")) {
            // A claim without a Day must be an achievement spin, with AchievementSpin set. In
            // either case Claim, Result and Wheel are required.
            if ((value.func_74764_b("Day") ? !value.func_150297_b("Day", 4)
                    : !value.func_74767_n("AchievementSpin")) || !value.func_150297_b("Claim", 8)
                    || !value.func_150297_b("Result", 10)
                    || !value.func_150297_b("Wheel", 9)) {
                throw new IllegalStateException("Incomplete daily claim");
            }
            NBTTagList wheel = value.func_150295_c("Wheel", 10);
            // The wheel holds 1 to 16 entries, and Selected must index into it. For example, with
            // 12 entries, Selected 12 is rejected.
            if (wheel.func_74745_c() < 1 || wheel.func_74745_c() > 16
                    || value.func_74762_e("Selected") < 0
                    || value.func_74762_e("Selected") >= wheel.func_74745_c()) {
                throw new IllegalStateException("Invalid saved wheel");
            }
            if (value.func_74764_b("AvailableAfter")
                    && (!value.func_150297_b("AvailableAfter", 4)
                    || value.func_74763_f("AvailableAfter") <= 0L)) {
                throw new IllegalStateException("Invalid daily reset instant");
            }
            NBTTagCompound result = value.func_74775_l("Result");
            // A multiplied result stores baseCount, multiplier and their product amount. For
            // example, 16 times 4 must be stored as 64. A product beyond the long range is
            // rejected through multiplyExact instead of wrapping around.
            if (result.func_74764_b("baseCount") || result.func_74764_b("multiplier")) {
                if (version < 3 || !result.func_150297_b("baseCount", 4)
                        || !result.func_150297_b("multiplier", 4)
                        || !result.func_150297_b("amount", 4)
                        || result.func_74763_f("baseCount") < 1L
                        || result.func_74763_f("multiplier") < 1L) {
                    throw new IllegalStateException("Malformed daily multiplied result");
                }
                try {
                    if (Math.multiplyExact(result.func_74763_f("baseCount"),
                            result.func_74763_f("multiplier")) != result.func_74763_f("amount")) {
                        throw new IllegalStateException("Inconsistent daily multiplied result");
                    }
                } catch (ArithmeticException ex) {
                    throw new IllegalStateException("Daily quantity overflow", ex);
                }
            }
        }
        // A nonzero streak is valid only when a claim date is present.
        if (!value.func_74764_b("Day") && value.func_74762_e("Streak") != 0) {
            throw new IllegalStateException("Missing claim date");
        }
    }

    /**
     * Validates an escrow list of item compounds. The list may hold at most 8192 entries. Each
     * entry needs a short id and a short Damage, a positive byte Count and a nonempty Registry
     * string.
     */
    private static void validateItems(NBTTagList pending, int version) {
        if (pending.func_74745_c() > 8192
                || pending.func_74745_c() > 0 && pending.func_150303_d() != 10) {
            throw new IllegalStateException("Malformed daily escrow");
        }
        for (int i = 0; i < pending.func_74745_c(); i++) {
            NBTTagCompound item = pending.func_150305_b(i);
            if (!item.func_150297_b("id", 2) || item.func_74771_c("Count") <= 0
                    || !item.func_150297_b("Damage", 2)
                    || item.func_74779_i("Registry").isEmpty()) {
                throw new IllegalStateException("Malformed pending item");
            }
            // Remaining stores a large quantity in one entry. It is allowed from version 3, must
            // be a long of at least 1, and requires the entry's Count to be exactly 1.
            if (item.func_74764_b("Remaining") && (version < 3
                    || !item.func_150297_b("Remaining", 4)
                    || item.func_74763_f("Remaining") < 1L
                    || item.func_74771_c("Count") != 1)) {
                throw new IllegalStateException("Malformed compact daily quantity");
            }
        }
    }

    /**
     * The persisted compound is stored back on the entity data so the change is kept even when
     * that compound was not yet present there.
     */
    private static void install(EntityPlayer player, NBTTagCompound value) {
        NBTTagCompound root = player.getEntityData().func_74775_l("PlayerPersisted");
        root.func_74782_a(KEY, value);
        player.getEntityData().func_74782_a("PlayerPersisted", root);
    }

    /**
     * Resolves playerdata/<uuid>.dat under the save directory of dimension 0.
     */
    private static Path file(EntityPlayer player) {
        return new File(MinecraftServer.func_71276_C().func_71218_a(0).func_72860_G().func_75765_b(),
                "playerdata/" + player.func_110124_au() + ".dat").toPath();
    }

    public static void commit(EntityPlayerMP player, NBTTagCompound next) throws IOException {
        // The record as it stands before the change is copied so that a failed save can put it
        // back, or remove KEY if there was none.
        NBTTagCompound old = player.getEntityData().func_74775_l("PlayerPersisted");
        NBTTagCompound oldValue = old.func_74764_b(KEY)
                ? (NBTTagCompound) old.func_74775_l(KEY).func_74737_b() : null;
        // Revision becomes one past the current record's, and a fresh record counts as 0, so each
        // successful commit yields a strictly larger revision for reconcileLoad to compare.
        // Validation runs after stamping, so the stamped fields are checked too.
        next.func_74772_a("Revision", read(player).func_74763_f("Revision") + 1L);
        next.func_74768_a("Version", 4);
        validate(next);
        // The record is installed before writing because the file contents come from the player's
        // own serialisation into root below.
        install(player, next);

        try {
            NBTTagCompound root = new NBTTagCompound();
            player.func_70109_d(root);
            Path target = file(player);
            Path temp = target.resolveSibling(player.func_110124_au() + ".daily.tmp");
            player.field_70170_p.func_72860_G().func_75762_c();
            Files.createDirectories(target.getParent());
            // The data is written to a temporary file, synced to the device, then atomically moved
            // over the target, so the target holds either the old file or the complete new one.
            try (FileOutputStream out = new FileOutputStream(temp.toFile())) {
                CompressedStreamTools.func_74799_a(root, out);
            }
            try (FileOutputStream out = new FileOutputStream(temp.toFile(), true)) {
                out.getFD().sync();
            }
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception ex) {
            if (oldValue == null) {
                player.getEntityData().func_74775_l("PlayerPersisted").func_82580_o(KEY);
            } else {
                install(player, oldValue);
            }
            throw new IOException("Daily player save failed", ex);
        }
    }

    /**
     * Reloads the player from its file when the record there has a higher revision than the one in
     * memory, for example disk revision 7 against memory revision 5. A missing file, or a file
     * without the record, leaves the player untouched, and an invalid disk record throws.
     */
    public static void reconcileLoad(EntityPlayer player) throws IOException {
        Path file = file(player);
        if (!Files.exists(file)) return;
        NBTTagCompound root;
        try (FileInputStream in = new FileInputStream(file.toFile())) {
            root = CompressedStreamTools.func_74796_a(in);
        }
        NBTTagCompound disk = root.func_74775_l("ForgeData").func_74775_l("PlayerPersisted");
        if (!disk.func_74764_b(KEY)) return;
        NBTTagCompound value = disk.func_74775_l(KEY);
        validate(value);
        if (value.func_74763_f("Revision") > read(player).func_74763_f("Revision")) {
            // The file's UUID must match this player before the file's data is applied to the
            // player.
            if (root.func_74763_f("UUIDMost") != player.func_110124_au().getMostSignificantBits()
                    || root.func_74763_f("UUIDLeast") != player.func_110124_au().getLeastSignificantBits())
                throw new IOException("Daily UUID mismatch");
            player.func_70020_e(root);
        }
    }
}
