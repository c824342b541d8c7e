package com.quaveren.clowder;

/**
 * A member's rank in a faction. The name is what faction records store, and the permission level
 * is what commands require: 1 for members, 2 for officers and 3 for the leader.
 */
public enum FactionRole {
    MEMBER(1),
    OFFICER(2),
    OWNER(3);

    private final int permissionLevel;

    FactionRole(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }
}
