/*
 * Shows the daily reward wheel from an NBT snapshot sent by the server and adopts newer snapshots
 * through receive. Button clicks, closing the screen, the end of a spin and the shown result are
 * each reported back with a DailyActionPacket, which carries the token and the current revision. A
 * spin is animated with an ease-out curve over at most 4.2 seconds and lands on the "selected"
 * segment. Once the result is shown, the screen closes itself 1.5 seconds later. Claim strings tie
 * each animation, acknowledgement and auto-close to one spin, so a newer claim cancels the work
 * left over from an older one.
 */
package com.quaveren.inventory.gui;

import com.quaveren.packet.PacketDispatcher;
import com.quaveren.packet.daily.DailyActionPacket;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.awt.Color;
import java.util.Arrays;
import java.util.Locale;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.client.resources.I18n;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public final class GUIDailyReward extends GuiScreen {
	private static final double TAU = Math.PI * 2.0;
	/**
	 * This is the delay between the result first being drawn and the automatic close.
	 */
	private static final long RESULT_NANOS = 1_500_000_000L;
	private final RenderItem itemRenderer = new RenderItem();
	/**
	 * hover holds the wheel entry under the mouse. It is reset at the start of every frame.
	 */
	private NBTTagCompound data, hover;
	private int left, top, panelWidth;
	private boolean waiting;
	/**
	 * All times come from System.nanoTime. An animationStart of 0 means no animation is set up,
	 * and a closeAt of 0 means no close is pending.
	 */
	private long animationStart, animationDuration, closeAt;
	private String animationClaim = "", closeClaim = "";
	/**
	 * Each of these flags makes a packet or a sound happen once per animation. closed stays true
	 * after the screen is left, so later frames send nothing.
	 */
	private boolean acknowledged, resultAcknowledged, closed, revealSoundPending;
	private int soundedSegment;
	private double startAngle, endAngle;
	private GuiButton spin, collect, achievementSpin;

	/**
	 * A spin the server still reports as unfinished starts animating from angle 0. A delivery that
	 * is due only records its claim, so the result-display code will still schedule the close and
	 * send the acknowledgement.
	 */
	public GUIDailyReward(NBTTagCompound data) {
		this.data = data;
		settle();
		if(data.func_74767_n("unfinished")) {
			startAnimation(0.0);
		} else if(data.func_74767_n("deliveryDue")) {
			animationClaim = data.func_74779_i("claim");
		}
	}

	public String token() {
		return this.data.func_74779_i("token");
	}

	private int segments() {
		// List type 10 asks for compound tags; each entry describes one wheel segment.
		return this.data.func_150295_c("wheel", 10).func_74745_c();
	}

	private void settle() {
		int selected = this.data.func_74762_e("selected");
		// This centres the selected segment under the top marker. For example, with 8 segments and
		// selected 2, the angle is -2.5·TAU/8 ≈ -1.963, and markerSegment gives floor(2.5) = 2.
		// With no segments or a negative selection, the wheel rests at 0.
		this.endAngle = this.segments() > 0 && selected >= 0 ? -(selected + 0.5) * TAU / this.segments() : 0.0;
		this.startAngle = this.endAngle;
		this.animationStart = 0L;
	}

	public void receive(NBTTagCompound next) {
		// Snapshots that are not newer than the current revision are ignored.
		if(next.func_74763_f("revision") <= this.data.func_74763_f("revision")) return;
		double previous = this.angle();
		String claim = this.data.func_74779_i("claim");
		// While the same claim is still spinning, the old wheel layout and target are carried into
		// the new snapshot, so the segments cannot change under a running animation.
		if((this.data.func_74767_n("unfinished") || this.animationClaim.equals(claim)) && next.func_74779_i("claim").equals(claim)) {
			next.func_74782_a("wheel", this.data.func_74781_a("wheel").func_74737_b());
			next.func_74768_a("selected", this.data.func_74762_e("selected"));
		}
		this.data = next;
		this.waiting = false;
		// When the claim changes, any auto-close scheduled for the old claim is cancelled.
		if(!next.func_74779_i("claim").equals(claim)) {
			this.closeAt = 0L;
			this.closeClaim = "";
		}
		// A new unfinished claim starts spinning from the angle currently on screen. Otherwise the
		// wheel only snaps to its final angle if no animation is running.
		if(next.func_74767_n("unfinished") && !next.func_74779_i("claim").equals(this.animationClaim)) this.startAnimation(previous);
		else if(!this.animating()) this.settle();
		// Rebuilding the buttons picks up the new achievement spin count and the new enabled
		// states.
		this.func_73866_w_();
	}

	private void startAnimation(double previous) {
		this.animationClaim = this.data.func_74779_i("claim");
		this.acknowledged = false;
		this.resultAcknowledged = false;
		this.revealSoundPending = true;
		this.closeAt = 0L;
		this.closeClaim = "";
		// A fresh spin lasts 4200 ms. A resumed spin uses remainingMillis clamped to the range 0
		// to 4200, so 6000 becomes 4200 and -5 becomes 0.
		long duration = this.data.func_74767_n("spin") ? 4_200L : Math.max(0L, Math.min(4_200L, this.data.func_74763_f("remainingMillis")));
		this.animationDuration = duration * 1_000_000L;
		// With no segments or a zero duration, the wheel jumps straight to its final angle.
		if(this.segments() == 0 || this.animationDuration == 0L) {
			this.settle();
			return;
		}
		// The remainder keeps the start angle between -TAU and TAU.
		this.startAngle = previous % TAU;
		this.soundedSegment = markerSegment(this.startAngle, this.segments());
		// The double remainder on the next line turns the gap to the stop angle into a forward
		// offset in [0, TAU). For example, with 4 segments, selected 1 and a start of 0, the stop
		// is -2.356, the offset is 3.927, and the end is about 35.343.
		double stop = -(this.data.func_74762_e("selected") + 0.5) * TAU / this.segments();
		// five full turns, then land on the selected segment
		this.endAngle = this.startAngle + TAU * 5.0 + ((stop - this.startAngle) % TAU + TAU) % TAU;
		this.animationStart = System.nanoTime();
	}

	private boolean animating() {
		return this.animationStart != 0L && System.nanoTime() - this.animationStart < this.animationDuration;
	}

	private double angle() {
		if(this.animationStart == 0L) return this.endAngle;
		// The fraction is clamped at 1 and eased with a cubic ease-out curve. At half the time the
		// wheel has covered 87.5% of its travel, and after the end it stays on endAngle.
		double elapsed = Math.min(1.0, (System.nanoTime() - this.animationStart) / (double) this.animationDuration);
		return this.startAngle + (this.endAngle - this.startAngle) * (1.0 - Math.pow(1.0 - elapsed, 3.0));
	}

	private int markerSegment(double rotation, int count) {
		// floorMod keeps the index in [0, count) even for negative rotations. For example, a
		// rotation of 35.343 with 4 segments gives floor(-22.5) = -23, and floorMod gives 1.
		return Math.floorMod((int) Math.floor(-rotation / (TAU / count)), count);
	}

	private void playWheelSound(String sound, float volume) {
		// Sounds play only while this screen is the open screen and a player exists.
		if(this.closed || this.field_146297_k.field_71462_r != this || this.field_146297_k.field_71439_g == null) return;
		this.field_146297_k.field_71439_g.func_85030_a(sound, volume, 1.0F);
	}

	@Override
	public void func_73866_w_() {
		// The panel is at most 420 wide, leaves 4 px each side on narrow screens, and is always
		// 252 high.
		this.panelWidth = Math.min(420, this.field_146294_l - 8);
		this.left = (this.field_146294_l - this.panelWidth) / 2;
		this.top = (this.field_146295_m - 252) / 2;
		this.field_146292_n.clear();
		// The button ids 1, 2 and 5 are sent to the server as the action. Action 0 is sent on
		// close and action 4 acknowledges the result.
		this.spin = new GuiButton(1, this.left + 6, this.top + 226, (this.panelWidth - 18) / 2, 20, I18n.func_135052_a("gui.hfr.daily.spin", new Object[0]));
		this.collect = new GuiButton(2, this.left + 12 + (this.panelWidth - 18) / 2, this.top + 226, (this.panelWidth - 18) / 2, 20, I18n.func_135052_a("gui.hfr.daily.collect", new Object[0]));
		this.achievementSpin = new GuiButton(5, this.left + 6, this.top + 173, 134, 18, I18n.func_135052_a("gui.hfr.daily.achievement_spin", new Object[] { this.data.func_74762_e("achievementSpins") }));
		this.field_146292_n.add(this.spin);
		this.field_146292_n.add(this.collect);
		this.field_146292_n.add(this.achievementSpin);
		this.buttons();
	}

	private void buttons() {
		// Spinning needs an eligible player, no unfinished spin and nothing pending. Collecting
		// needs something pending. No button is enabled while a reply is awaited.
		this.spin.field_146124_l = !this.waiting && !this.data.func_74767_n("unfinished") && this.data.func_74767_n("eligible") && this.data.func_74762_e("pending") == 0;
		this.collect.field_146124_l = !this.waiting && this.data.func_74762_e("pending") > 0;
		this.achievementSpin.field_146124_l = !this.waiting && this.data.func_74767_n("achievementEligible");
	}

	@Override
	protected void func_146284_a(GuiButton button) {
		// waiting stays set until receive accepts a newer snapshot, which blocks repeated
		// requests.
		if(!button.field_146124_l || this.waiting) return;
		this.waiting = true;
		this.buttons();
		PacketDispatcher.wrapper.sendToServer(new DailyActionPacket(this.token(), this.data.func_74763_f("revision"), button.field_146127_k));
	}

	@Override
	public void func_73876_c() {
		// The screen closes only once the deadline has passed, the claim is still the one
		// scheduled and the spin is no longer unfinished.
		if(this.closed || this.field_146297_k.field_71462_r != this) return;
		if(this.closeAt != 0L && System.nanoTime() >= this.closeAt && this.closeClaim.equals(this.data.func_74779_i("claim")) && !this.data.func_74767_n("unfinished")) this.field_146297_k.func_147108_a(null);
	}

	@Override
	public void func_146281_b() {
		// Clearing the pending close and sound before sending action 0 stops any late frame from
		// acting on this screen.
		this.closed = true;
		this.closeAt = 0L;
		this.closeClaim = "";
		this.revealSoundPending = false;
		PacketDispatcher.wrapper.sendToServer(new DailyActionPacket(this.token(), this.data.func_74763_f("revision"), 0));
	}

	@Override
	public boolean func_73868_f() {
		return false;
	}

	private ItemStack item(NBTTagCompound preview) {
		String registry = preview.func_74779_i("registry");
		// Items whose registry name is unknown yield null and are shown with the "unknown" text.
		if(!Item.field_150901_e.func_148741_d(registry)) return null;
		NBTTagCompound tag = (NBTTagCompound) preview.func_74775_l("item").func_74737_b();
		// The copied item tag gets the numeric id of the named item before the stack is loaded
		// from it.
		tag.func_74777_a("id", (short) Item.func_150891_b((Item) Item.field_150901_e.func_82594_a(registry)));
		return ItemStack.func_77949_a(tag);
	}

	private String reward(NBTTagCompound preview) {
		ItemStack stack = this.item(preview);
		return I18n.func_135052_a("gui.hfr.daily.reward", new Object[] { this.number(preview.func_74763_f("amount")), stack == null ? I18n.func_135052_a("gui.hfr.daily.unknown", new Object[0]) : stack.func_82833_r() });
	}

	private String number(long amount) {
		// Root locale with grouping, so 1234567 is shown as "1,234,567".
		return String.format(Locale.ROOT, "%,d", amount);
	}

	private String calculation(NBTTagCompound preview) {
		// When a multiplier is present, the base count, multiplier and amount are shown. Otherwise
		// the fixed-reward text is used.
		return preview.func_74764_b("multiplier")
			? I18n.func_135052_a("gui.hfr.daily.calculation", new Object[] { this.number(preview.func_74763_f("baseCount")), this.number(preview.func_74763_f("multiplier")), this.number(preview.func_74763_f("amount")) })
			: I18n.func_135052_a("gui.hfr.daily.fixed", new Object[0]);
	}

	private void fitted(String text, int x, int y, int maxWidth, int color) {
		// Text is only ever shrunk, never enlarged; for example, width 300 in a space of 150 gives
		// a scale of 0.5. Math.max(1, …) avoids a division by zero for empty text.
		float scale = Math.min(1.0F, (float) maxWidth / Math.max(1, this.field_146289_q.func_78256_a(text)));
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0.0F);
		GL11.glScalef(scale, scale, 1.0F);
		this.field_146289_q.func_78276_b(text, 0, 0, color);
		GL11.glPopMatrix();
	}

	private void text(String text, int x, int y, int maxWidth, int color) {
		this.field_146289_q.func_78279_b(text, x, y, maxWidth, color);
	}

	private void icon(NBTTagCompound preview, int x, int y, int mouseX, int mouseY) {
		ItemStack stack = this.item(preview);
		if(stack != null) {
			RenderHelper.func_74520_c();
			this.itemRenderer.func_82406_b(this.field_146289_q, this.field_146297_k.func_110434_K(), stack, x, y);
			RenderHelper.func_74518_a();
		}
		// The hover box is the 16×16 icon square.
		if(mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) this.hover = preview;
	}

	private void wheel(int mouseX, int mouseY) {
		int count = this.segments();
		if(count == 0) return;
		int cx = this.left + 75, cy = this.top + 90;
		double rotation = this.angle(), step = TAU / count;
		// A tick sounds each time the marker enters a new segment, but only during this claim's
		// spin.
		if(!this.closed && this.animating() && this.animationClaim.equals(this.data.func_74779_i("claim"))) {
			int segment = markerSegment(rotation, count);
			if(segment != this.soundedSegment) {
				this.soundedSegment = segment;
				this.playWheelSound("random.orb", 0.15F);
			}
		}
		NBTTagList entries = this.data.func_150295_c("wheel", 10);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glDisable(GL11.GL_LIGHTING);
		Tessellator tess = Tessellator.field_78398_a;
		for(int i = 0; i < count; i++) {
			// Segment hues are spread evenly by index.
			int color = Color.HSBtoRGB((float) i / count, 0.58F, 0.72F);
			tess.func_78371_b(GL11.GL_TRIANGLE_FAN);
			tess.func_78378_d(color);
			tess.func_78377_a(cx, cy, 0.0);
			// Each segment is a fan of 16 slices with radius 62. Subtracting PI/2 puts angle 0 at
			// the top, under the marker.
			for(int p = 0; p <= 16; p++) {
				double a = rotation + (i + p / 16.0) * step - Math.PI / 2;
				tess.func_78377_a(cx + Math.cos(a) * 62, cy + Math.sin(a) * 62, 0.0);
			}
			tess.func_78381_a();
		}
		// The marker is a downward-pointing triangle just above the rim, drawn at depth 1.
		tess.func_78371_b(GL11.GL_TRIANGLES);
		tess.func_78378_d(0xFFF2AB);
		tess.func_78377_a(cx - 5, cy - 69, 1.0);
		tess.func_78377_a(cx + 5, cy - 69, 1.0);
		tess.func_78377_a(cx, cy - 56, 1.0);
		tess.func_78381_a();
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glColor4f(1, 1, 1, 1);
		for(int i = 0; i < count; i++) {
			double a = rotation + (i + 0.5) * step - Math.PI / 2;
			// Icons sit at radius 44 in the middle of their segment. The 8 px offset centres the
			// 16 px icon.
			int x = cx + (int) (Math.cos(a) * 44) - 8, y = cy + (int) (Math.sin(a) * 44) - 8;
			this.icon(entries.func_150305_b(i), x, y, mouseX, mouseY);
		}
		GL11.glDisable(GL11.GL_LIGHTING);
		GL11.glDisable(GL11.GL_DEPTH_TEST);
		this.func_73732_a(this.field_146289_q, I18n.func_135052_a("gui.hfr.daily.wheel", new Object[0]), cx, this.top + 159, 0xDDDDDD);
	}

	@Override
	public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
		// This is sampled before drawing, so the acknowledgement at the end of the frame uses the
		// state from the start of the frame.
		boolean wheelStopped = !this.animating();
		this.func_146276_q_();
		this.hover = null;
		this.buttons();
		this.func_73734_a(this.left, this.top, this.left + this.panelWidth, this.top + 252, 0xEE17202B);
		this.func_73732_a(this.field_146289_q, I18n.func_135052_a("gui.hfr.daily.title", new Object[0]), this.field_146294_l / 2, this.top + 6, 0xFFFFFF);
		this.wheel(mouseX, mouseY);
		int x = this.left + 146, w = this.panelWidth - 152;
		// The first matching flag wins: unavailable, empty, disabled, waiting, spinning, eligible,
		// then claimed.
		String status = this.data.func_74767_n("unavailable") ? "unavailable" : this.data.func_74767_n("empty") ? "empty" : this.data.func_74767_n("disabled") ? "disabled" : this.waiting ? "waiting" : this.data.func_74767_n("unfinished") ? (this.data.func_74767_n("achievementSpin") ? "achievement_spinning" : "spinning") : this.data.func_74767_n("eligible") ? "eligible" : "claimed";
		this.text(I18n.func_135052_a("gui.hfr.daily." + status, new Object[0]), x, this.top + 24, w, 0xFFD780);
		this.text(I18n.func_135052_a("gui.hfr.daily.streak", new Object[] { this.data.func_74762_e("streak"), this.data.func_74762_e("nextStreak") }), x, this.top + 48, w, 0xFFFFFF);
		this.fitted(I18n.func_135052_a("gui.hfr.daily." + (this.data.func_74767_n("unfinished") ? "spin_multiplier" : "next_multiplier"), new Object[] { this.number(this.data.func_74763_f(this.data.func_74767_n("unfinished") ? "wheelMultiplier" : "nextMultiplier")) }), x, this.top + 70, w, 0xFFFFFF);
		String next = this.data.func_74764_b("milestoneReward") ? I18n.func_135052_a("gui.hfr.daily.milestone", new Object[] { this.data.func_74762_e("milestone"), this.reward(this.data.func_74775_l("milestoneReward")) }) : I18n.func_135052_a("gui.hfr.daily.no_milestone", new Object[0]);
		this.text(next, x, this.top + 88, w, 0xB6D8FF);
		// The result is shown only after the server no longer reports the spin as unfinished and
		// the local animation has ended.
		if(!this.data.func_74767_n("unfinished") && !this.animating() && this.data.func_74764_b("result")) {
			this.fitted(I18n.func_135052_a("gui.hfr.daily.result", new Object[] { this.reward(this.data.func_74775_l("result")) }), x, this.top + 116, w, 0xA0F0A0);
			this.fitted(this.calculation(this.data.func_74775_l("result")), x, this.top + 132, w, 0xA0F0A0);
			if(this.data.func_74764_b("bonus")) this.fitted(I18n.func_135052_a("gui.hfr.daily.bonus", new Object[] { this.reward(this.data.func_74775_l("bonus")) }), x, this.top + 150, w, 0xA0F0A0);
			// The close is scheduled once, and only for the claim this screen animated or
			// delivered.
			if(this.closeAt == 0L && !this.closed && this.animationClaim.equals(this.data.func_74779_i("claim"))) {
				this.closeClaim = this.animationClaim;
				this.closeAt = System.nanoTime() + RESULT_NANOS;
			}
			// The level-up sound and action 4 each happen once per animation.
			if(!this.closed && !this.resultAcknowledged && this.animationClaim.equals(this.data.func_74779_i("claim"))) {
				this.resultAcknowledged = true;
				if(this.revealSoundPending) {
					this.revealSoundPending = false;
					this.playWheelSound("random.levelup", 0.5F);
				}
				PacketDispatcher.wrapper.sendToServer(new DailyActionPacket(this.token(), this.data.func_74763_f("revision"), 4, this.animationClaim));
			}
		}
		this.text(I18n.func_135052_a("gui.hfr.daily.pending", new Object[] { this.data.func_74762_e("pending") }), x, this.top + 174, w, 0xDDDDDD);
		this.text(I18n.func_135052_a("gui.hfr.daily.reset", new Object[] { this.data.func_74779_i("reset") }), this.left + 6, this.top + 194, this.panelWidth - 12, 0xDDDDDD);
		this.text(I18n.func_135052_a("gui.hfr.daily.rules", new Object[0]), this.left + 6, this.top + 207, this.panelWidth - 12, 0xAAAAAA);
		super.func_73863_a(mouseX, mouseY, partialTicks);
		// A wheel-item tooltip takes precedence. Otherwise, hovering the achievement button shows
		// its rules wrapped to 220 px.
		if(this.hover != null) this.func_146283_a(Arrays.asList(this.reward(this.hover), this.calculation(this.hover)), mouseX, mouseY);
		else if(mouseX >= this.achievementSpin.field_146128_h && mouseX < this.achievementSpin.field_146128_h + this.achievementSpin.field_146120_f && mouseY >= this.achievementSpin.field_146129_i && mouseY < this.achievementSpin.field_146129_i + this.achievementSpin.field_146121_g) this.func_146283_a(this.field_146289_q.func_78271_c(I18n.func_135052_a("gui.hfr.daily.achievement_rules", new Object[0]), 220), mouseX, mouseY);
		// When the animation has stopped but the server still reports the spin as unfinished, the
		// claim is acknowledged once.
		if(!this.closed && this.data.func_74767_n("unfinished") && wheelStopped && !this.acknowledged && this.animationClaim.equals(this.data.func_74779_i("claim"))) {
			this.acknowledged = true;
			PacketDispatcher.wrapper.sendToServer(new DailyActionPacket(this.token(), this.data.func_74763_f("revision"), this.animationClaim));
		}
	}
}
