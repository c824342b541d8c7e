// Stand-in for Minecraft 1.7.10's GuiScreen: a 1.7.10 screen, shown in the same place as 1.16's screens.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.util.text.StringTextComponent;

public class GuiScreen extends Screen {
    public GuiScreen() { super(new StringTextComponent("")); }
}
