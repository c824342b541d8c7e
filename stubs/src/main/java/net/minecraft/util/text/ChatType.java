// Stand-in for Minecraft's ChatType: chat, system messages and the action bar.
package net.minecraft.util.text;

public enum ChatType { CHAT, SYSTEM, GAME_INFO }
