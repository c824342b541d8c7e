/*
 * Event object carrying a province name together with its previous and new ownership; the
 * constructor stores all three arguments in public, mutable fields that handlers can read.
 */
package com.quaveren.clowder.events;

import com.quaveren.clowder.ClowderTerritory;

import cpw.mods.fml.common.eventhandler.Event;

public class RegionOwnershipChangedEvent extends Event {

    public ClowderTerritory.Ownership from;
    public ClowderTerritory.Ownership to;
    public String provinceName;

    public RegionOwnershipChangedEvent(ClowderTerritory.Ownership from, ClowderTerritory.Ownership to, String provinceName) {
        this.from = from;
        this.to = to;
        this.provinceName = provinceName;
    }
}
