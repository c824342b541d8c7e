// Stand-in for Minecraft 1.7.10's GuiScreen, the screen both generations show in one place: 1.16's Screen extends it, so the
// client's open screen (one field, typed GuiScreen in 1.7.10) holds either. It carries the title, size and buttons the launcher
// reads. A 1.7.10 screen's buttons are the launcher's buttons; a click on one presses that button (even where others overlap it), and its
// actionPerformed runs for it, as when the mouse presses it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;

public class GuiScreen extends AbstractGui {
    // Minecraft 1.16's members (title, client, font, size, widgets).
    protected final ITextComponent field_230704_d_;
    protected Minecraft field_230706_i_;
    protected FontRenderer field_230712_o_;
    public int field_230708_k_, field_230709_l_;
    protected final List<Widget> field_230710_m_ = new ArrayList<>();

    public ITextComponent func_231171_q_() { return field_230704_d_; }
    /** addButton */
    protected <T extends Widget> T func_230480_a_(T button) { field_230710_m_.add(button); return button; }
    /** init(Minecraft, width, height) */
    public final void func_231158_b_(Minecraft client, int width, int height) {
        field_230706_i_ = client; field_230712_o_ = client.field_71466_p; field_230708_k_ = width; field_230709_l_ = height;
        field_230710_m_.clear();
        func_231160_c_();
    }
    /** renderBackground */
    public void func_230446_a_(MatrixStack matrix) {}

    // Minecraft 1.7.10's members.
    /** itemRender */
    protected static RenderItem field_146296_j = new RenderItem();
    /** mc */
    public Minecraft field_146297_k;
    /** width, height */
    public int field_146294_l, field_146295_m;
    /** buttonList */
    @SuppressWarnings("rawtypes") protected List field_146292_n = new ArrayList();
    /** fontRendererObj */
    protected FontRenderer field_146289_q;

    public GuiScreen() { this(new StringTextComponent("")); }
    protected GuiScreen(ITextComponent title) { field_230704_d_ = title; }

    /** 1.16's init is 1.7.10's setWorldAndResolution: the sizes, then initGui. */
    protected void func_231160_c_() {
        field_146297_k = field_230706_i_; field_146289_q = field_230712_o_; field_146294_l = field_230708_k_; field_146295_m = field_230709_l_;
        field_146292_n.clear();
        func_73866_w_();
    }
    /** The launcher's buttons: the 1.7.10 button list, pressable while enabled and visible. */
    public List<Widget> launcherButtons() {
        List<Widget> all = new ArrayList<>(field_230710_m_);
        for (Object o : field_146292_n) { GuiButton b = (GuiButton) o; b.field_230693_o_ = b.field_146124_l && b.field_146125_m; all.add(b); }
        return all;
    }
    /** render is drawScreen. Drawing that calls OpenGL itself stops there: no GL context exists here. */
    public void func_230430_a_(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
        try { func_73863_a(mouseX, mouseY, partialTicks); }
        catch (RuntimeException gl) { if (!String.valueOf(gl.getMessage()).contains("OpenGL context")) throw gl; field_230712_o_.drawn.add("(drawing stopped: no OpenGL context)"); }
    }
    /** Escape: keyTyped with the escape key. */
    public void func_231175_as__() { func_73869_a('\0', 1); }

    /** The launcher clicks one button: it acts while enabled and visible. */
    public void press(GuiButton button) { if (button.field_146124_l && button.field_146125_m && !pressEvent(button)) func_146284_a(button); }
    /** Forge's ActionPerformedEvent.Pre, before the screen handles a button; true when cancelled. */
    private boolean pressEvent(GuiButton b) { return net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.GuiScreenEvent.ActionPerformedEvent.Pre(this, b, field_146292_n)); }
    /** A mouse click at a point of the screen (the launcher's click): the left button pressed, then released on the screen open by then. */
    public void clickAt(int x, int y) {
        func_73864_a(x, y, 0);
        GuiScreen open = Minecraft.func_71410_x().field_71462_r;
        if (open != null) open.func_146286_b(x, y, 0);
    }
    /** Keys typed on the screen, one character each (the launcher's type); \\b is Backspace and \\n is Enter. */
    public void typeText(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length() && (text.charAt(i + 1) == 'b' || text.charAt(i + 1) == 'n')) func_73869_a('\0', text.charAt(++i) == 'b' ? 14 : 28);
            else func_73869_a(c, 0);
        }
    }

    /** initGui */
    public void func_73866_w_() {}
    /** drawScreen */
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {}
    /** updateScreen */
    public void func_73876_c() {}
    /** onGuiClosed */
    public void func_146281_b() {}
    /** doesGuiPauseGame */
    public boolean func_73868_f() { return true; }
    /** keyTyped: escape closes. */
    protected void func_73869_a(char typed, int keyCode) { if (keyCode == 1) field_146297_k.func_147108_a(null); }
    /** mouseClicked: a left click presses every enabled, visible button under it. */
    protected void func_73864_a(int x, int y, int button) {
        if (button != 0) return;
        for (Object o : new ArrayList<Object>(field_146292_n)) {
            GuiButton b = (GuiButton) o;
            if (b.func_146116_c(field_146297_k, x, y)) {
                // Forge: a cancelled press ends the click.
                if (pressEvent(b)) return;
                func_146284_a(b);
            }
        }
    }
    /** mouseClickMove */
    protected void func_146273_a(int x, int y, int button, long time) {}
    /** mouseMovedOrUp */
    protected void func_146286_b(int x, int y, int button) {}
    /** actionPerformed */
    protected void func_146284_a(GuiButton button) {}
    /** handleMouseInput: no mouse here. */
    public void func_146274_d() {}
    /** drawDefaultBackground */
    public void func_146276_q_() {}
    /** setClipboardString: the launcher shows what was copied. */
    public static void func_146275_d(String text) { Minecraft mc = Minecraft.func_71410_x(); host.Console.player(mc.field_71439_g == null ? "client" : mc.field_71439_g.func_146103_bH().getName(), "(clipboard) " + text); }
    /** renderToolTip, drawHoveringText */
    protected void func_146285_a(net.minecraft.item.ItemStack stack, int x, int y) {}
    @SuppressWarnings("rawtypes") protected void func_146283_a(List lines, int x, int y) { for (Object line : lines) field_146289_q.func_78276_b(String.valueOf(line), x, y, 0xFFFFFF); }

    /** Forge 1.7.10's drawHoveringText with a font. */
    @SuppressWarnings("rawtypes") protected void drawHoveringText(List lines, int x, int y, FontRenderer font) { func_146283_a(lines, x, y); }
    /** drawCenteredString */
    public void func_73732_a(FontRenderer font, String text, int x, int y, int color) { font.func_78261_a(text, x - font.func_78256_a(text) / 2, y, color); }
    /** drawString */
    public void func_73731_b(FontRenderer font, String text, int x, int y, int color) { font.func_78261_a(text, x, y, color); }
    /** drawRect */
    public static void func_73734_a(int x1, int y1, int x2, int y2, int color) {}
    /** drawTexturedModalRect */
    public void func_73729_b(int x, int y, int u, int v, int width, int height) {}
    /** drawGradientRect */
    protected void func_73733_a(int x1, int y1, int x2, int y2, int top, int bottom) {}
}
