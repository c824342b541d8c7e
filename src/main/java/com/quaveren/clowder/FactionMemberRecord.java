package com.quaveren.clowder;

import java.util.UUID;

/** One member of a faction as its record stores it. */
public final class FactionMemberRecord {
    public final UUID playerUuid;
    public final String lastKnownName;
    public final long joinedAt;
    public final FactionRole role;

    public FactionMemberRecord(UUID playerUuid, String lastKnownName, long joinedAt, FactionRole role) {
        this.playerUuid = playerUuid;
        this.lastKnownName = lastKnownName;
        this.joinedAt = joinedAt;
        this.role = role;
    }
}
