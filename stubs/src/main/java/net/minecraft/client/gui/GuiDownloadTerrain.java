// Stand-in for Minecraft 1.7.10's GuiDownloadTerrain: the screen shown while a joined world's terrain loads; this host opens none.
package net.minecraft.client.gui;

public class GuiDownloadTerrain extends GuiScreen {
}
