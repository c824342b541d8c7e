// Stand-in for Minecraft 1.7.10's GuiAchievements: the achievements screen (not opened here).
package net.minecraft.client.gui.achievement;

import net.minecraft.client.gui.GuiScreen;

public class GuiAchievements extends GuiScreen {
}
