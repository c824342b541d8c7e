// Stand-in for Minecraft 1.7.10's GuiYesNoCallback.
package net.minecraft.client.gui;

public interface GuiYesNoCallback {
    /** confirmClicked */
    void func_73878_a(boolean result, int id);
}
