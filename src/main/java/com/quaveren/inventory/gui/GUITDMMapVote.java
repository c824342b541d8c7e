/*
 * A client screen shows one button per map name in a vertical list and sends the player's pick to
 * the server as a vote packet. The button id is the map's index in the name array, which lets the
 * click handler look up the name again and check its range. The current map's button is disabled
 * and labelled as current. Any button press closes the screen, and a vote is sent only for a
 * valid, enabled, non-current choice.
 */
package com.quaveren.inventory.gui;

import com.quaveren.packet.PacketDispatcher;
import com.quaveren.packet.client.TDMMapVoteSelectPacket;
import com.quaveren.tdm.TDMManager;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.util.EnumChatFormatting;

public class GUITDMMapVote extends GuiScreen {

    private final String[] mapNames;
    private final int voteSeconds;
    private final String currentMap;

    public GUITDMMapVote(String[] mapNames, int voteSeconds, String currentMap) {
        this.mapNames = mapNames;
        this.voteSeconds = voteSeconds;
        this.currentMap = currentMap;
    }

    @Override
    public void func_73866_w_() {
        this.field_146292_n.clear();

        int buttonWidth = 200;
        int buttonHeight = 20;
        // Each row takes 24 px (20 px button plus 4 px gap) and the list is centred vertically;
        // with 4 maps on a 240 px screen it starts at 120 - 48 = 72.
        int startY = this.field_146295_m / 2 - (this.mapNames.length * 24) / 2;
        int x = this.field_146294_l / 2 - buttonWidth / 2;

        for (int i = 0; i < this.mapNames.length; i++) {
            GuiButton button = new GuiButton(i, x, startY + i * 24, buttonWidth, buttonHeight,
                TDMManager.voteLabel(this.mapNames[i]));
            if (this.mapNames[i].equals(this.currentMap)) {
                button.field_146124_l = false;
                button.field_146126_j = button.field_146126_j + " (Current)";
            }
            this.field_146292_n.add(button);
        }
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        // Only an enabled button whose index is in range and whose map is not the current one
        // sends a vote.
        if (button.field_146124_l && button.field_146127_k >= 0
                && button.field_146127_k < this.mapNames.length
                && !this.mapNames[button.field_146127_k].equals(this.currentMap)) {
            PacketDispatcher.wrapper.sendToServer(new TDMMapVoteSelectPacket(this.mapNames[button.field_146127_k]));
        }
        // The screen closes after any press, whether or not a vote was sent.
        this.field_146297_k.func_147108_a(null);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        this.func_146276_q_();

        // The title sits 32 px above the first button, using the same centring formula as the
        // button layout.
        int titleY = this.field_146295_m / 2 - (this.mapNames.length * 24) / 2 - 32;
        this.func_73732_a(this.field_146289_q,
            EnumChatFormatting.BOLD + "Vote for the next map and gamemode",
            this.field_146294_l / 2, titleY, 0xFFFFFF);
        // The countdown shows the seconds passed to the constructor and does not change while the
        // screen is open.
        this.func_73732_a(this.field_146289_q, "Voting ends in " + voteSeconds + " seconds.",
            this.field_146294_l / 2, titleY + 12, 0xA0A0A0);

        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }
}
