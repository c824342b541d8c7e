/*
 * Two faction relationship kinds: ALLY and NEUTRAL.
 */
package com.quaveren.clowder;

public enum FactionRelationship { ALLY, NEUTRAL }
