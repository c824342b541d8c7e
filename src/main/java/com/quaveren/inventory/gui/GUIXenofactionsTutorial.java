/*
 * Client-only tutorial screen that steps through five localized text pages, with the current page
 * held in the `page` field. Each page change rebuilds the button row through `func_73866_w_`, so
 * the labels, the extra final-page button and the Back state always match `page`. `func_146284_a`
 * routes clicks by button id, and the render method draws the wrapped text for the current page.
 * The "open menu" button also creates the flag file, while Escape closes the screen without
 * creating it.
 */
package com.quaveren.inventory.gui;

import com.quaveren.main.MainRegistry;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.util.StatCollector;

import org.lwjgl.input.Keyboard;

/**
 * Paged walkthrough for Xenofactions. Back is disabled on page 0; finishing or
 * choosing "never" creates a flag file in the game directory.
 */
@SideOnly(Side.CLIENT)
public class GUIXenofactionsTutorial extends GuiScreen {

	private int page;
	private static final int PAGES = 5;

	// The tutorial does not pause the game.
	@Override public boolean func_73868_f() { return false; }

	@Override
	public void func_73866_w_() {
		// The list is cleared because this method runs again on every page turn; without the
		// clear, each turn would stack another full row of buttons.
		this.field_146292_n.clear();
		int y = this.field_146295_m - 28;
		this.field_146292_n.add(new GuiButton(1, this.field_146294_l / 2 - 154, y, 70, 20, StatCollector.func_74838_a("xf.tutorial.back")));
		// On the last page (index 4 when `PAGES` is 5) the same id-2 button reads "finish" instead
		// of "next".
		this.field_146292_n.add(new GuiButton(2, this.field_146294_l / 2 - 78, y, 70, 20, StatCollector.func_74838_a(page == PAGES - 1 ? "xf.tutorial.finish" : "xf.tutorial.next")));
		this.field_146292_n.add(new GuiButton(3, this.field_146294_l / 2, y, 96, 20, StatCollector.func_74838_a("xf.tutorial.never")));
		// Dedicated action on the final page: open the menu right away.
		if(page == PAGES - 1)
			this.field_146292_n.add(new GuiButton(4, this.field_146294_l / 2 + 102, y, 120, 20, StatCollector.func_74838_a("xf.tutorial.open_menu")));
		((GuiButton) this.field_146292_n.get(0)).field_146124_l = page > 0;
	}

	@Override
	protected void func_146284_a(GuiButton button) {
		// `page` cannot go below 0 because the Back button is disabled on page 0.
		if(button.field_146127_k == 1) { page--; this.func_73866_w_(); }
		if(button.field_146127_k == 2) {
			// `page` stays within 0 to `PAGES - 1`; a click on the last page ends the tutorial
			// instead of advancing.
			if(page < PAGES - 1) { page++; this.func_73866_w_(); }
			else { createFlag(); this.field_146297_k.func_147108_a(null); }
		}
		if(button.field_146127_k == 3) { createFlag(); this.field_146297_k.func_147108_a(null); }
		if(button.field_146127_k == 4) { createFlag(); GUIXenofactionsMenu.requestAndOpen(); }
	}

	@Override
	public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
		this.func_146276_q_();
		this.func_73732_a(this.field_146289_q, StatCollector.func_74838_a("xf.tutorial.title"), this.field_146294_l / 2, 16, 0xFFFFFF);
		// The page text comes from the keys "xf.tutorial.page0" to "xf.tutorial.page4". It is
		// wrapped to the screen width minus 80, but never narrower than 220; for example, a width
		// of 200 still wraps at 220.
		List<String> lines = this.field_146289_q.func_78271_c(StatCollector.func_74838_a("xf.tutorial.page" + page), Math.max(220, this.field_146294_l - 80));
		int y = 44;
		for(String s : lines) {
			this.func_73731_b(this.field_146289_q, s, 40, y, 0xE0E0E0);
			y += 12;
		}
		// The indicator is 1-based, so page 0 shows "1/5".
		this.func_73732_a(this.field_146289_q, (page + 1) + "/" + PAGES, this.field_146294_l / 2, this.field_146295_m - 43, 0xA0A0A0);
		super.func_73863_a(mouseX, mouseY, partialTicks);
	}

	@Override
	protected void func_73869_a(char c, int keyCode) {
		// Only Escape is handled, and no other key reaches the superclass. Closing this way leaves
		// the flag file untouched.
		if(keyCode == Keyboard.KEY_ESCAPE)
			this.field_146297_k.func_147108_a(null);
	}

	public static File getFlagFile() {
		return new File(Minecraft.func_71410_x().field_71412_D, "tutorialflag");
	}

	public static void createFlag() {
		File flag = getFlagFile();
		try {
			// An existing flag is left as it is. A failure is logged, not thrown, so the screen
			// still closes.
			if(!flag.exists()) flag.createNewFile();
		} catch(IOException e) {
			MainRegistry.logger.error("Could not create Xenofactions tutorial flag at " + flag.getAbsolutePath(), e);
		}
	}

	public static void deleteFlag() {
		File flag = getFlagFile();
		// A missing file is a no-op. An error is logged only when an existing file cannot be
		// deleted.
		if(flag.exists() && !flag.delete())
			MainRegistry.logger.error("Could not delete Xenofactions tutorial flag at " + flag.getAbsolutePath());
	}
}
