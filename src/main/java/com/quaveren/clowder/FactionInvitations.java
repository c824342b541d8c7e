/*
 * Stores faction invitations as NBT compounds holding factionId, uuid and lastKnownName strings in
 * a list passed in by the caller, and enforces the rules for adding, using and revoking them.
 * Entries match by uuid, or by case-insensitive lastKnownName when byName is set. Each rule
 * failure throws IllegalArgumentException with a player-facing message and leaves the list
 * unchanged. Adding and revoking require a rank of at least 2.
 */
package com.quaveren.clowder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/** Server-authoritative invitation storage and transition policy. */
public final class FactionInvitations {

    public static void requireOfficer(int rank) {
        if (rank < 2) throw new IllegalArgumentException("Only officers and the leader may manage invitations.");
    }

    /**
     * Only one field is compared: the name when byName is set, otherwise the uuid.
     */
    private static boolean matches(NBTTagCompound invitation, UUID player, String name, boolean byName) {
        return byName ? invitation.func_74779_i("lastKnownName").equalsIgnoreCase(name)
                : invitation.func_74779_i("uuid").equals(player.toString());
    }

    public static boolean has(NBTTagList invitations, String factionId, UUID player, String name, boolean byName) {
        for (int i = 0; i < invitations.func_74745_c(); i++) {
            NBTTagCompound invitation = invitations.func_150305_b(i);
            if (invitation.func_74779_i("factionId").equals(factionId) && matches(invitation, player, name, byName)) return true;
        }
        return false;
    }

    public static void add(NBTTagList invitations, String factionId, UUID player, String name, boolean byName,
                           int inviterRank, boolean targetInFaction) {
        requireOfficer(inviterRank);
        // Throws IllegalArgumentException for a malformed faction id before anything is added.
        UUID.fromString(factionId);
        if (targetInFaction) throw new IllegalArgumentException("That player is already in a faction.");
        // Blocks a second invitation for the same player from the same faction; invitations from
        // other factions may coexist.
        if (has(invitations, factionId, player, name, byName))
            throw new IllegalArgumentException("That player already has an invitation from this faction.");
        NBTTagCompound invitation = new NBTTagCompound();
        invitation.func_74778_a("factionId", factionId);
        invitation.func_74778_a("uuid", player.toString());
        invitation.func_74778_a("lastKnownName", name);
        invitations.func_74742_a(invitation);
    }

    public static void requireJoin(NBTTagList invitations, String factionId, UUID player, String name,
                                   boolean byName, boolean playerInFaction) {
        if (playerInFaction) throw new IllegalArgumentException("You are already in a faction.");
        if (!has(invitations, factionId, player, name, byName))
            throw new IllegalArgumentException("You need an invitation from this faction. Use /c apply to request membership.");
    }

    /** Removes every pending invitation for the player, from any faction. */
    public static boolean remove(NBTTagList invitations, UUID player, String name, boolean byName) {
        boolean removed = false;
        // Walks backward so removing an entry does not shift the indices still to be visited.
        for (int i = invitations.func_74745_c() - 1; i >= 0; i--)
            if (matches(invitations.func_150305_b(i), player, name, byName)) { invitations.func_74744_a(i); removed = true; }
        return removed;
    }

    /** Prefer immutable identity. A display-name-only match must be unambiguous and is case-insensitive. */
    public static void revoke(NBTTagList invitations, String factionId, UUID player, String name, boolean byName, int officerRank) {
        requireOfficer(officerRank);
        int match = -1;
        for (int i = 0; i < invitations.func_74745_c(); i++) {
            NBTTagCompound invitation = invitations.func_150305_b(i);
            // A null player forces a name match whatever byName says.
            boolean same = player == null
                    ? invitation.func_74779_i("lastKnownName").equalsIgnoreCase(name)
                    : matches(invitation, player, name, byName);
            if (invitation.func_74779_i("factionId").equals(factionId) && same) {
                // A second match throws before any removal, so the list stays unchanged.
                if (match >= 0) throw new IllegalArgumentException("Ambiguous invitation name; no changes made.");
                match = i;
            }
        }
        // With no match, throws and names the player in the message.
        if (match < 0) throw new IllegalArgumentException("No pending invitation for " + name + ".");
        invitations.func_74744_a(match);
    }

    public static List<String> names(NBTTagList invitations) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < invitations.func_74745_c(); i++)
            names.add(invitations.func_150305_b(i).func_74779_i("lastKnownName"));
        return names;
    }

    /**
     * Every entry must belong to factionId, have two parseable UUIDs and a non-empty name, and
     * carry a uuid not seen earlier; the first failure throws.
     */
    public static void validate(NBTTagList invitations, String factionId) {
        Set<String> seen = new HashSet<String>();
        for (int i = 0; i < invitations.func_74745_c(); i++) {
            NBTTagCompound invitation = invitations.func_150305_b(i);
            // Throws on corrupt identifiers.
            UUID.fromString(invitation.func_74779_i("uuid"));
            UUID.fromString(invitation.func_74779_i("factionId"));
            if (!invitation.func_74779_i("factionId").equals(factionId)
                    || invitation.func_74779_i("lastKnownName").isEmpty()
                    || !seen.add(invitation.func_74779_i("uuid")))
                throw new IllegalArgumentException("Invalid/duplicate faction invitation.");
        }
    }

    private FactionInvitations() { }
}
