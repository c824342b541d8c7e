/*
 * Contract for objects that claim territory: a radius, an owning Clowder, and a settable claim
 * name.
 */
package com.quaveren.tileentity.clowder;

import com.quaveren.clowder.Clowder;

public interface ITerritoryProvider {

	public int getRadius();
	
	public Clowder getOwner();
	
	public String getClaimName();

	public void setClaimName(String claimName);
}
