/*
 * A client-side trading screen renders a server-supplied NBT snapshot and turns button presses
 * into action packets for the server. It has two layouts: a paginated offer list (market, own
 * offers or admin view) and an offer-creation form with three numeric fields. Each press goes out
 * through send, which marks the screen pending and disables every button; receive installs the
 * next snapshot, rebuilds the item previews and buttons, and so unlocks the screen. Item previews
 * are built once per snapshot, outside the draw loop, in arrays indexed like the offers list.
 */
package com.quaveren.inventory.gui;

import com.quaveren.packet.PacketDispatcher;
import com.quaveren.packet.shop.PlayerTraderActionPacket;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.resources.I18n;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

public final class GUIPlayerTrader extends GuiScreen {

    /**
     * Private copy of the latest server snapshot; it is replaced only by the constructor and
     * receive.
     */
    private NBTTagCompound data;

    /**
     * Creation-form inputs; they stay null until a creation layout is first built, and they keep
     * their text across rebuilds.
     */
    private GuiTextField hotbar;
    private GuiTextField quantity;
    private GuiTextField lots;

    private int left;
    private int top;
    private int panelWidth;
    /**
     * Set by send and cleared by receive, so a second action cannot go out before the server
     * answers the first.
     */
    private boolean pending;
    /**
     * Both are reset at the start of every frame and filled while drawing, then rendered as
     * tooltips once the buttons are drawn.
     */
    private ItemStack hover;
    private List<String> sellerLines;
    /**
     * Parallel to the snapshot's offers list: index i holds the decoded items of offer i, or null
     * where the tag is missing.
     */
    private ItemStack[] salePreviews;
    private ItemStack[] paymentPreviews;
    private ItemStack draftSale;
    private ItemStack draftPayment;

    public GUIPlayerTrader(NBTTagCompound data) {
        // Copying the compound means later changes to the caller's tag cannot alter what this
        // screen shows.
        this.data = (NBTTagCompound) data.func_74737_b();
        preparePreviews();
    }

    public String token() {
        return data.func_74779_i("token");
    }

    /**
     * Called with each server reply; it also rebuilds the layout, which re-enables the buttons
     * that send turned off.
     */
    public void receive(NBTTagCompound update) {
        data = (NBTTagCompound) update.func_74737_b();
        preparePreviews();
        pending = false;
        func_73866_w_();
    }

    private boolean creating() {
        return data.func_74767_n("creating");
    }

    @Override
    public void func_73866_w_() {
        // Reads the current field text before the fields are recreated, so a rebuild (resize or
        // new snapshot) keeps what the player typed; a first build starts at "1".
        String hotbarText = hotbar == null ? "1" : hotbar.func_146179_b();
        String quantityText = quantity == null ? "1" : quantity.func_146179_b();
        String lotsText = lots == null ? "1" : lots.func_146179_b();
        // The panel is at most 380 px wide, keeps 4 px of margin each side on narrow screens, is
        // 226 px tall and is centred.
        panelWidth = Math.min(380, field_146294_l - 8);
        left = (field_146294_l - panelWidth) / 2;
        top = (field_146295_m - 226) / 2;
        field_146292_n.clear();

        if (creating()) {
            hotbar = field(left + 12, top + 115, hotbarText);
            quantity = field(left + 87, top + 115, quantityText);
            lots = field(left + 162, top + 115, lotsText);
            // Buttons 1 and 2 take the hotbar slot and quantity fields; button 4 is labelled back
            // here but sends the same market action as the market tab.
            add(1, 12, 140, 140, I18n.func_135052_a("gui.hfr.playertrader.set_sale", new Object[0]));
            add(2, panelWidth - 152, 140, 140, I18n.func_135052_a("gui.hfr.playertrader.set_payment", new Object[0]));
            add(3, 12, 168, panelWidth - 24, I18n.func_135052_a("gui.hfr.playertrader.make_offer", new Object[0]));
            add(4, 12, 198, panelWidth - 24, I18n.func_135052_a("gui.hfr.playertrader.back", new Object[0]));
            return;
        }

        add(4, 8, 23, 66, I18n.func_135052_a("gui.hfr.playertrader.market", new Object[0]));
        add(5, 78, 23, 76, I18n.func_135052_a("gui.hfr.playertrader.my_offers", new Object[0]));
        if (data.func_74767_n("admin")) {
            add(6, 158, 23, 70, I18n.func_135052_a("gui.hfr.playertrader.admin", new Object[0]));
        }
        NBTTagList offers = data.func_150295_c("offers", 10);
        for (int i = 0; i < offers.func_74745_c(); i++) {
            NBTTagCompound offer = offers.func_150305_b(i);
            // Each offer row is 47 px tall from y 49, so row 0 starts at 49 and row 2 at 143.
            int y = 49 + i * 47;
            if (data.func_74762_e("view") == 0) {
                // Row buttons use id 100 + row * 4 + k, with k 0 buy, 1 cancel, 2 return stock, 3
                // collect payments; for example, collect on row 2 is id 111.
                add(100 + i * 4, panelWidth - 64, y + 9, 56, I18n.func_135052_a("gui.hfr.playertrader.buy", new Object[0]))
                    .field_146124_l = offer.func_74762_e("available") > 0;
            } else if (offer.func_74767_n("manager")) {
                add(101 + i * 4, panelWidth - 60, y, 52, I18n.func_135052_a("gui.hfr.playertrader.cancel", new Object[0]))
                    .field_146124_l = offer.func_74767_n("active");
                add(102 + i * 4, panelWidth - 116, y + 22, 52, I18n.func_135052_a("gui.hfr.playertrader.return", new Object[0]))
                    .field_146124_l = offer.func_74762_e("stock") > 0;
                add(103 + i * 4, panelWidth - 60, y + 22, 52, I18n.func_135052_a("gui.hfr.playertrader.collect", new Object[0]))
                    .field_146124_l = offer.func_74762_e("payments") > 0;
            }
        }
        // Previous is enabled only after page 0 and next only while page + 1 < pages, so with
        // pages = 3 next is disabled on page 2.
        add(7, 8, 198, 36, "<").field_146124_l = data.func_74762_e("page") > 0;
        add(8, 48, 198, 36, ">").field_146124_l = data.func_74762_e("page") + 1 < data.func_74762_e("pages");
        add(9, panelWidth - 126, 198, 118, I18n.func_135052_a("gui.hfr.playertrader.create", new Object[0]));
    }

    private GuiButton add(int id, int x, int y, int width, String text) {
        // The x and y given are relative to the panel origin and are offset here, unlike icon,
        // which takes absolute coordinates.
        GuiButton button = new GuiButton(id, left + x, top + y, width, 20, text);
        field_146292_n.add(button);
        return button;
    }

    private GuiTextField field(int x, int y, String value) {
        GuiTextField field = new GuiTextField(field_146289_q, x, y, 62, 18);
        // Limits each field to 4 characters, so at most 9999 can be typed.
        field.func_146203_f(4);
        field.func_146180_a(value);
        return field;
    }

    /**
     * Returns -1 for empty or non-numeric text instead of throwing; range checks are left to the
     * receiver of the packet.
     */
    private int number(GuiTextField field) {
        try {
            return Integer.parseInt(field.func_146179_b());
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    private void send(String action, int selection, int offerQuantity) {
        // While a request is pending every action is dropped except close, so closing the screen
        // still notifies the server.
        if (pending && !"close".equals(action)) return;
        pending = true;
        for (Object object : field_146292_n) ((GuiButton) object).field_146124_l = false;
        PacketDispatcher.wrapper.sendToServer(new PlayerTraderActionPacket(
            token(), action, data.func_74763_f("revision"), selection, offerQuantity));
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        if (button.field_146127_k >= 100) {
            // Decodes the row ids laid out in the button setup: offset 11 gives 11 % 4 = 3
            // (collect) and 11 / 4 = 2 (row 2).
            int offset = button.field_146127_k - 100;
            String operation = new String[] { "buy", "cancel", "stock", "collect" }[offset % 4];
            send(operation, offset / 4, 0);
        } else if (button.field_146127_k == 1) {
            // The hotbar field is 1-based for the player and is sent 0-based, so an entry of 1
            // becomes slot 0 and non-numeric text becomes -2.
            send("sale", number(hotbar) - 1, number(quantity));
        } else if (button.field_146127_k == 2) {
            send("payment", number(hotbar) - 1, number(quantity));
        } else if (button.field_146127_k == 3) {
            send("publish", 0, number(lots));
        } else if (button.field_146127_k == 4) {
            send("market", 0, 0);
        } else if (button.field_146127_k == 5) {
            send("mine", 0, 0);
        } else if (button.field_146127_k == 6) {
            send("admin", 0, 0);
        } else if (button.field_146127_k == 7) {
            send("page", data.func_74762_e("page") - 1, 0);
        } else if (button.field_146127_k == 8) {
            send("page", data.func_74762_e("page") + 1, 0);
        } else if (button.field_146127_k == 9) {
            send("create", 0, 0);
        }
    }

    @Override
    protected void func_73864_a(int x, int y, int button) {
        super.func_73864_a(x, y, button);
        // Clicks reach the fields only in the creation layout; in the list layout the fields may
        // be null or stale.
        if (creating()) {
            hotbar.func_146192_a(x, y, button);
            quantity.func_146192_a(x, y, button);
            lots.func_146192_a(x, y, button);
        }
    }

    @Override
    protected void func_73869_a(char character, int key) {
        // Key code 1 is Escape, which always closes the screen, even while a field has focus.
        if (key == 1) {
            field_146297_k.func_147108_a(null);
            return;
        }
        // The fields get the key first and stop further handling when one of them uses it, so
        // typing into a field cannot also close the screen.
        if (creating()
            && (hotbar.func_146201_a(character, key)
            || quantity.func_146201_a(character, key)
            || lots.func_146201_a(character, key))) return;
        // A key configured in game settings closes the screen too, but only after the fields have
        // declined it.
        if (key == field_146297_k.field_71474_y.field_151445_Q.func_151463_i()) {
            field_146297_k.func_147108_a(null);
        } else {
            super.func_73869_a(character, key);
        }
    }

    /**
     * Must run whenever the snapshot changes, because the draw code reads these arrays by offer
     * index and assumes their length equals the offers list.
     */
    private void preparePreviews() {
        draftSale = item(data, "sale");
        draftPayment = item(data, "payment");

        NBTTagList offers = data.func_150295_c("offers", 10);
        salePreviews = new ItemStack[offers.func_74745_c()];
        paymentPreviews = new ItemStack[offers.func_74745_c()];

        for (int i = 0; i < offers.func_74745_c(); i++) {
            NBTTagCompound offer = offers.func_150305_b(i);
            salePreviews[i] = item(offer, "sale");
            paymentPreviews[i] = item(offer, "payment");
        }
    }

    private ItemStack item(NBTTagCompound owner, String key) {
        // Type 10 is an NBT compound; a missing or wrong-typed key gives null, which the draw code
        // shows as not set or unavailable.
        return owner.func_150297_b(key, 10)
            ? ItemStack.func_77949_a((NBTTagCompound) owner.func_74775_l(key).func_74737_b())
            : null;
    }

    private void icon(ItemStack stack, int x, int y, int mouseX, int mouseY) {
        // Null stacks draw nothing and cannot become the hover item.
        if (stack == null) return;

        // Item lighting is switched on only for this one item draw and switched off again, so text
        // and panel drawing are not lit.
        RenderHelper.func_74520_c();
        field_146296_j.func_82406_b(field_146289_q, field_146297_k.func_110434_K(), stack, x, y);
        RenderHelper.func_74518_a();

        // The hit box is the 16 by 16 icon area; when several icons match, the last one drawn
        // wins.
        if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
            hover = stack;
        }
    }

    private void text(String value, int x, int y, int width, int color) {
        // Text is trimmed to the given pixel width, so long names are cut off instead of spilling
        // past the panel.
        field_146289_q.func_78276_b(field_146289_q.func_78269_a(value, width), left + x, top + y, color);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_146276_q_();
        func_73734_a(left, top, left + panelWidth, top + 226, 0xE0202020);
        // Cleared each frame, so a tooltip shows only while the mouse is over its target in this
        // frame.
        hover = null;
        sellerLines = null;
        func_73732_a(
            field_146289_q,
            I18n.func_135052_a(creating() ? "gui.hfr.playertrader.create" : "gui.hfr.playertrader.title", new Object[0]),
            left + panelWidth / 2,
            top + 8,
            0xFFFFFF
        );

        if (creating()) {
            // Draft items come from the snapshot, not from the text fields, so they change only
            // after the server answers a set sale or set payment request.
            ItemStack sale = draftSale;
            ItemStack payment = draftPayment;
            icon(sale, left + 12, top + 29, mouseX, mouseY);
            icon(payment, left + 12, top + 52, mouseX, mouseY);
            text(I18n.func_135052_a(
                "gui.hfr.playertrader.sale",
                new Object[] {
                    sale == null
                        ? I18n.func_135052_a("gui.hfr.playertrader.not_set", new Object[0])
                        : I18n.func_135052_a(
                            "gui.hfr.playertrader.item_quantity",
                            new Object[] {data.func_74762_e("saleQuantity"), sale.func_82833_r()})
                }
            ), 35, 33, panelWidth - 47, 0xFFFFFF);
            text(I18n.func_135052_a(
                "gui.hfr.playertrader.price",
                new Object[] {
                    payment == null
                        ? I18n.func_135052_a("gui.hfr.playertrader.not_set", new Object[0])
                        : I18n.func_135052_a(
                            "gui.hfr.playertrader.item_quantity",
                            new Object[] {data.func_74762_e("paymentQuantity"), payment.func_82833_r()})
                }
            ), 35, 56, panelWidth - 47, 0xFFFFFF);
            text(I18n.func_135052_a("gui.hfr.playertrader.template_help", new Object[0]), 12, 79, panelWidth - 24, 0xCCCCCC);
            text(I18n.func_135052_a(
                "gui.hfr.playertrader.reserve_help",
                new Object[] {I18n.func_135052_a("gui.hfr.playertrader.make_offer", new Object[0])}
            ), 12, 91, panelWidth - 24, 0xCCCCCC);
            text(I18n.func_135052_a("gui.hfr.playertrader.hotbar", new Object[0]), 12, 103, 73, 0xFFFFFF);
            text(I18n.func_135052_a("gui.hfr.playertrader.quantity", new Object[0]), 87, 103, 65, 0xFFFFFF);
            text(I18n.func_135052_a("gui.hfr.playertrader.lots", new Object[0]), 162, 103, 65, 0xFFFFFF);
            hotbar.func_146194_f();
            quantity.func_146194_f();
            lots.func_146194_f();
        } else {
            NBTTagList offers = data.func_150295_c("offers", 10);
            if (offers.func_74745_c() == 0) {
                func_73732_a(
                    field_146289_q,
                    I18n.func_135052_a(data.func_74762_e("view") == 1
                        ? "gui.hfr.playertrader.empty_own"
                        : "gui.hfr.playertrader.empty", new Object[0]),
                    left + panelWidth / 2,
                    top + 103,
                    0xFFFFFF
                );
            }

            for (int i = 0; i < offers.func_74745_c(); i++) {
                NBTTagCompound offer = offers.func_150305_b(i);
                int y = 49 + i * 47;
                ItemStack sale = salePreviews[i];
                ItemStack payment = paymentPreviews[i];
                icon(sale, left + 8, top + y, mouseX, mouseY);
                icon(payment, left + 8, top + y + 21, mouseX, mouseY);
                // Text width leaves room for the row buttons: with a 380 px panel it is 278 px in
                // the market view and 226 px in the other views.
                int itemWidth = panelWidth - (data.func_74762_e("view") == 0 ? 102 : 154);
                text(I18n.func_135052_a(
                    "gui.hfr.playertrader.item_quantity",
                    new Object[] {
                        offer.func_74762_e("saleQuantity"),
                        sale == null
                            ? I18n.func_135052_a("gui.hfr.playertrader.unavailable_item", new Object[0])
                            : sale.func_82833_r()
                    }
                ), 30, y, itemWidth, 0xFFFFFF);
                text(I18n.func_135052_a(
                    "gui.hfr.playertrader.price",
                    new Object[] {
                        I18n.func_135052_a(
                            "gui.hfr.playertrader.item_quantity",
                            new Object[] {
                                offer.func_74762_e("paymentQuantity"),
                                payment == null
                                    ? I18n.func_135052_a("gui.hfr.playertrader.unavailable_item", new Object[0])
                                    : payment.func_82833_r()
                            }
                        )
                    }
                ), 30, y + 11, itemWidth, 0xFFFFFF);
                String seller = offer.func_74779_i("seller");
                // When seller equals owner, the shown name is cut to its first 12 characters plus
                // "..."; the "..." is added even when the name is shorter than 12 characters.
                if (seller.equals(offer.func_74779_i("owner"))) {
                    seller = seller.substring(0, Math.min(12, seller.length())) + "...";
                }
                text(I18n.func_135052_a("gui.hfr.playertrader.seller", new Object[] {seller}), 30, y + 23, itemWidth, 0xCCCCCC);
                text(data.func_74762_e("view") == 0
                    ? I18n.func_135052_a(
                        "gui.hfr.playertrader.available_lots",
                        new Object[] {offer.func_74762_e("available")})
                    : I18n.func_135052_a(
                        "gui.hfr.playertrader.storage",
                        new Object[] {
                            I18n.func_135052_a(
                                offer.func_74767_n("active")
                                    ? "gui.hfr.playertrader.listed"
                                    : "gui.hfr.playertrader.cancelled",
                                new Object[0]),
                            offer.func_74762_e("stock"),
                            offer.func_74762_e("payments")
                        }
                    ), 30, y + 34, itemWidth, 0xCCCCCC);
                // Hovering the seller line (10 px tall at y + 23) shows the full seller and owner
                // strings as a tooltip.
                if (mouseX >= left + 30
                    && mouseX < left + 30 + itemWidth
                    && mouseY >= top + y + 23
                    && mouseY < top + y + 33) {
                    sellerLines = Arrays.asList(offer.func_74779_i("seller"), offer.func_74779_i("owner"));
                }
            }

            // The page number is stored 0-based and shown 1-based, for example page 0 of 3 shows
            // as 1 and 3.
            text(I18n.func_135052_a(
                "gui.hfr.playertrader.page",
                new Object[] {data.func_74762_e("page") + 1, data.func_74762_e("pages")}
            ), 92, 204, panelWidth - 226, 0xFFFFFF);
        }

        super.func_73863_a(mouseX, mouseY, partialTicks);
        // Drawn after the buttons so the tooltips sit on top of them.
        if (sellerLines != null) drawHoveringText(sellerLines, mouseX, mouseY, field_146289_q);
        if (hover != null) func_146285_a(hover, mouseX, mouseY);
    }

    @Override
    public void func_146281_b() {
        // Sends close, which send lets through even while a request is pending.
        send("close", 0, 0);
        super.func_146281_b();
    }

    @Override
    public boolean func_73868_f() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }
}
