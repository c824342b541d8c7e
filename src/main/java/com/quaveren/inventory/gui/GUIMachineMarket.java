/*
 * Client screen that shows one page of market offers from an NBT snapshot and sends each user
 * action to the server as a shop action packet instead of changing its own state. The constructor
 * and receive both decode the offer rows from the snapshot, and receive also rebuilds the buttons,
 * so a server reply replaces the whole view. Every packet carries the snapshot's token and
 * revision. Drawing reads the same snapshot for the page label, the offer rows and the tooltip.
 */
package com.quaveren.inventory.gui;

import com.quaveren.data.MarketData;
import com.quaveren.packet.PacketDispatcher;
import com.quaveren.packet.shop.XShopActionPacket;

import java.util.List;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

public final class GUIMachineMarket extends GuiScreen {
    private static final ResourceLocation TEXTURE = new ResourceLocation("hfr:textures/gui/gui_shop.png");
    private NBTTagCompound data;
    private List<ItemStack[]> offers;
    private int left;
    private int top;
    public GUIMachineMarket(NBTTagCompound data) {
        this.data = data;
        this.offers = MarketData.offersFromNBT(data);
    }
    public String token() { return this.data.func_74779_i("token"); }

    public void receive(NBTTagCompound data) {
        this.data = data;
        this.offers = MarketData.offersFromNBT(data);
        // Rebuilds the buttons so their count and enabled states follow the new snapshot.
        this.func_73866_w_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void func_73866_w_() {
        // Centres the 176-wide panel, and the extra 12 leaves room for the name drawn 12 pixels
        // above top.
        this.left = (this.field_146294_l - 176) / 2;
        this.top = (this.field_146295_m - 230) / 2 + 12;
        this.field_146292_n.clear();
        final GuiButton previous = new GuiButton(1, this.left + 25, this.top + 7, 18, 18, "<");
        final GuiButton next = new GuiButton(2, this.left + 132, this.top + 7, 18, 18, ">");

        previous.field_146124_l = this.data.func_74762_e("page") > 0;
        // Enabled only when a later page exists: page 2 of 3 pages gives 3 < 3, so disabled.
        next.field_146124_l = this.data.func_74762_e("page") + 1 < this.data.func_74762_e("pages");

        this.field_146292_n.add(previous);
        this.field_146292_n.add(next);
        for (int i = 0; i < this.offers.size(); i++) {
            // Ids start at 10 so the click handler can recover the row as id minus 10, and the
            // 27-pixel pitch matches the rows drawn below.
            final GuiButton buy = new GuiButton(10 + i, this.left + 133, this.top + 34 + i * 27, 18, 18, "+");
            // A row whose first stack is null is drawn as Unavailable, so its buy button stays
            // off.
            buy.field_146124_l = this.data.func_74767_n("canTrade") && this.offers.get(i)[0] != null;
            this.field_146292_n.add(buy);
        }

        // Configure wins over back for both the label here and the action sent on click.
        final boolean navigation = this.data.func_74767_n("configure") || this.data.func_74767_n("back");
        if (navigation) {
            this.field_146292_n.add(new GuiButton(3, this.left, this.top + 198, 85, 20,
                    this.data.func_74767_n("configure") ? "Configure" : "Back"));
        }
        // Close spans the full 176 width when there is no navigation button, otherwise the right
        // half.
        this.field_146292_n.add(new GuiButton(4, this.left + (navigation ? 91 : 0), this.top + 198, navigation ? 85 : 176, 20, "Close"));
    }

    private void send(String action, int value) {
        PacketDispatcher.wrapper.sendToServer(new XShopActionPacket(this.token(),
                this.data.func_74763_f("revision"), action, "", "", value));
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        if (button.field_146127_k == 1 || button.field_146127_k == 2) {
            // Only the requested page is sent; the shown page changes when the server's reply
            // reaches receive.
            this.send("page", this.data.func_74762_e("page") + (button.field_146127_k == 1 ? -1 : 1));
        } else if (button.field_146127_k == 3) {
            this.send(this.data.func_74767_n("configure") ? "configure" : "back", 0);
        } else if (button.field_146127_k == 4) {
            this.close();
        } else if (button.field_146127_k >= 10) {
            // Turns the row into an offer index at six per page: page 2 with button 13 gives 2*6+3
            // = 15, the same number the row label shows.
            this.send("buy", this.data.func_74762_e("page") * 6 + button.field_146127_k - 10);
        }
    }

    private void close() {
        // The server is told before the screen is dropped.
        this.send("close", 0);
        this.field_146297_k.func_147108_a(null);
    }

    @Override
    protected void func_73869_a(char character, int key) {
        // Key code 1 is Escape; the other code comes from a key binding in the game settings.
        if (key == 1 || key == this.field_146297_k.field_71474_y.field_151445_Q.func_151463_i()) {
            this.close();
        }
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partial) {
        this.func_146276_q_();
        GL11.glColor4f(1F, 1F, 1F, 1F);
        this.field_146297_k.func_110434_K().func_110577_a(TEXTURE);
        this.func_73729_b(this.left, this.top, 0, 0, 176, 194);

        final String page = this.data.func_74767_n("canTrade")
                ? (this.data.func_74762_e("page") + 1) + "/" + this.data.func_74762_e("pages")
                : "Unavailable";
        this.func_73732_a(this.field_146289_q, page, this.left + 88, this.top + 10, 0xFFFFFF);
        this.func_73732_a(this.field_146289_q, this.field_146289_q.func_78269_a(this.data.func_74779_i("name"), 176),
                this.left + 88, this.top - 12, 0xFFFFFF);

        ItemStack hovered = null;
        // Item lighting is switched on for the stacks and off again before the buttons are drawn.
        RenderHelper.func_74520_c();
        for (int i = 0; i < this.offers.size(); i++) {
            final ItemStack[] row = this.offers.get(i);
            final int y = this.top + 35 + i * 27;
            if (row[0] == null) {
                this.field_146289_q.func_78276_b("Unavailable", this.left + 27, y + 5, 0x777777);
                continue;
            }
            for (int j = 0; j < 4; j++) {
                if (row[j] == null) {
                    continue;
                }
                // The first stack sits at x offset 98 beside the buy button; slots 1 to 3 sit at
                // 26, 44 and 62.
                final int x = j == 0 ? this.left + 98 : this.left + 8 + 18 * j;
                this.field_146296_j.func_82406_b(this.field_146289_q, this.field_146297_k.func_110434_K(), row[j], x, y);
                this.field_146296_j.func_77021_b(this.field_146289_q, this.field_146297_k.func_110434_K(), row[j], x, y);
                // Hit test over the 16x16 item area; the tooltip is drawn after the buttons so it
                // appears above them.
                if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                    hovered = row[j];
                }
            }
            this.field_146289_q.func_78276_b("#" + (this.data.func_74762_e("page") * 6 + i), this.left + 6, y + 5, 0x404040);
        }
        RenderHelper.func_74518_a();
        super.func_73863_a(mouseX, mouseY, partial);
        if (hovered != null) {
            this.func_146285_a(hovered, mouseX, mouseY);
        }
    }

    @Override
    public boolean func_73868_f() {
        // False keeps the game from pausing while this screen is open.
        return false;
    }
}
