// Stand-in for Minecraft 1.7.10's ICommandSender: who runs a command.
package net.minecraft.command;

import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public interface ICommandSender {
    /** getCommandSenderName */
    String func_70005_c_();
    /** addChatMessage */
    void func_145747_a(IChatComponent message);
    /** canCommandSenderUseCommand: the permission level and the command's name. */
    boolean func_70003_b(int level, String command);
    /** getEntityWorld */
    World func_130014_f_();
}
