/*
 * Shows a small dialog for renaming the City Center at the stored x, y, z coordinates. The text
 * field starts with the current name. Pressing Rename or Enter sends the trimmed new name to the
 * server and closes the dialog. Keep Name only closes it. Key repeat is switched on when the
 * layout is built and switched off again in the closing override.
 */
package com.quaveren.inventory.gui;

import com.quaveren.packet.PacketDispatcher;
import com.quaveren.packet.client.CityRenamePacket;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;

import org.lwjgl.input.Keyboard;

public class GUICityRename extends GuiScreen {

	private final int x;
	private final int y;
	private final int z;
	private final String currentName;
	private GuiTextField nameField;

	/**
	 * A null current name becomes an empty string, so the text field is always pre-filled with a
	 * non-null value.
	 */
	public GUICityRename(int x, int y, int z, String currentName) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.currentName = currentName == null ? "" : currentName;
	}

	@Override
	public void func_73866_w_() {
		Keyboard.enableRepeatEvents(true);
		// The layout can be built more than once, so clearing the button list first keeps the
		// buttons from being added twice.
		this.field_146292_n.clear();

		this.nameField = new GuiTextField(this.field_146289_q, this.field_146294_l / 2 - 100, this.field_146295_m / 2 - 10, 200, 20);
		this.nameField.func_146195_b(true);
		// The name is capped at 32 characters.
		this.nameField.func_146203_f(32);
		this.nameField.func_146180_a(this.currentName);

		// Button ids 0 and 1 are the values the click handler switches on.
		this.field_146292_n.add(new GuiButton(0, this.field_146294_l / 2 - 100, this.field_146295_m / 2 + 20, 98, 20, "Rename"));
		this.field_146292_n.add(new GuiButton(1, this.field_146294_l / 2 + 2, this.field_146295_m / 2 + 20, 98, 20, "Keep Name"));
	}

	@Override
	public void func_146281_b() {
		Keyboard.enableRepeatEvents(false);
	}

	@Override
	protected void func_146284_a(GuiButton button) {
		if(button.field_146127_k == 0) {
			this.sendRename();
		} else if(button.field_146127_k == 1) {
			this.field_146297_k.func_147108_a(null);
		}
	}

	@Override
	protected void func_73869_a(char typedChar, int keyCode) {
		// Both Enter keys submit the name. The early return keeps the key from reaching the text
		// field and the base screen.
		if(keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_NUMPADENTER) {
			this.sendRename();
			return;
		}

		this.nameField.func_146201_a(typedChar, keyCode);
		super.func_73869_a(typedChar, keyCode);
	}

	@Override
	protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
		super.func_73864_a(mouseX, mouseY, mouseButton);
		this.nameField.func_146192_a(mouseX, mouseY, mouseButton);
	}

	@Override
	public void func_73876_c() {
		super.func_73876_c();
		this.nameField.func_146178_a();
	}

	@Override
	public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
		this.func_146276_q_();
		this.func_73732_a(this.field_146289_q, "Rename Captured City", this.field_146294_l / 2, this.field_146295_m / 2 - 42, 0xFFFFFF);
		this.func_73732_a(this.field_146289_q, "Choose a new name for this City Center.", this.field_146294_l / 2, this.field_146295_m / 2 - 28, 0xAAAAAA);

		this.nameField.func_146194_f();
		super.func_73863_a(mouseX, mouseY, partialTicks);
	}

	private void sendRename() {
		// The name is trimmed, so a name made only of spaces becomes empty and no packet is sent.
		String newName = this.nameField.func_146179_b() == null ? "" : this.nameField.func_146179_b().trim();

		if(!newName.isEmpty()) {
			PacketDispatcher.wrapper.sendToServer(new CityRenamePacket(this.x, this.y, this.z, newName));
		}

		// The dialog closes whether or not a rename was sent.
		this.field_146297_k.func_147108_a(null);
	}
}
