// Stand-in for Forge 1.7.10's IPlantable: what can be planted.
package net.minecraftforge.common;

public interface IPlantable {
}
