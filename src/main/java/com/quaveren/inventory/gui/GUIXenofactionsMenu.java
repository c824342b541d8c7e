/*
 * Client-side command menu that lists the commands from XFCommandCatalog, filtered by category,
 * search text and menu data fetched from the server, and builds a command string from per-argument
 * text fields. Opening or refreshing sends an XFMenuDataRequestPacket with a fresh request id.
 * receiveMenuData accepts only the reply that matches that id and the navigation session, then
 * marks the screen ready. Until then every button is disabled and the list is empty. The category,
 * selection, search, scroll and argument page are saved per category through XFMenuNavigation, so
 * a later data load or category switch can restore them.
 */
package com.quaveren.inventory.gui;

import com.quaveren.client.render.GpuModelManager;
import com.quaveren.packet.PacketDispatcher;
import com.quaveren.packet.client.XFMenuDataRequestPacket;
import com.quaveren.xfgui.XFCommandArgument;
import com.quaveren.xfgui.XFCommandArgument.Type;
import com.quaveren.xfgui.XFCommandCatalog;
import com.quaveren.xfgui.XFCommandDefinition;
import com.quaveren.xfgui.XFCommandDefinition.Category;
import com.quaveren.xfgui.XFMenuData;
import com.quaveren.xfgui.XFMenuNavigation;
import com.quaveren.xfgui.XFMenuNavigation.Location;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiChat;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.gui.GuiYesNo;
import net.minecraft.client.gui.GuiYesNoCallback;
import net.minecraft.util.StatCollector;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Implements GuiYesNoCallback so the confirmation dialogs it opens report back through
 * func_73878_a. Dialog id 6 is the tutorial reset and id 9 is a dangerous command.
 */
@SideOnly(Side.CLIENT)
public class GUIXenofactionsMenu extends GuiScreen implements GuiYesNoCallback {
	/**
	 * This state is static and shared by every instance. Only one request is outstanding:
	 * pendingRequest holds the id of the latest request and pendingSession holds the session it
	 * was made in, so an older reply is dropped.
	 */
	private static XFMenuData data = new XFMenuData(); private static boolean pending; private static int nextRequest, pendingRequest; private static long pendingSession;
	public static void updateSession() {
		// When XFMenuNavigation reports a new session, the cached data and any outstanding request
		// are discarded so a late reply cannot fill the new session.
		if (XFMenuNavigation.updateSession(Minecraft.func_71410_x())) { data = new XFMenuData(); pending = false; pendingRequest = 0; }
	}
	public static void requestSessionReset() { XFMenuNavigation.requestReset(); }
	public static void requestAndOpen() {
		// Returns early when either client field is null or this menu is already the shown screen.
		// This avoids a second menu and a duplicate request.
		Minecraft mc = Minecraft.func_71410_x(); updateSession(); if (mc.field_71441_e == null || mc.field_71439_g == null || mc.field_71462_r instanceof GUIXenofactionsMenu) return;
		// The screen is shown before requestData, so its widgets already exist when requestData
		// rebuilds them in the not-ready state.
		GUIXenofactionsMenu menu = new GUIXenofactionsMenu(); mc.func_147108_a(menu); menu.requestData();
	}
	/**
	 * The location is saved first, while ready is still true, because rememberLocation does
	 * nothing once ready is cleared. The id from ++nextRequest goes out with the packet and is
	 * matched against the reply.
	 */
	private void requestData() { rememberLocation(); ready = false; selected = null; fields.clear(); validation = ""; pending = true; pendingSession = session; pendingRequest = ++nextRequest; data = new XFMenuData(); func_73866_w_(); PacketDispatcher.wrapper.sendToServer(new XFMenuDataRequestPacket(pendingRequest)); }
	/**
	 * updateSession runs first so a session change clears pending before the checks. A reply is
	 * applied only if a request is outstanding, its id matches the latest one and the session has
	 * not changed since it was sent. A null payload becomes empty data. Only a shown menu from the
	 * current session is switched to ready and restored.
	 */
	public static void receiveMenuData(XFMenuData menuData, int request) { updateSession(); if (!pending || request != pendingRequest || pendingSession != XFMenuNavigation.session()) return; data = menuData == null ? new XFMenuData() : menuData; pending = false; GuiScreen screen = Minecraft.func_71410_x().field_71462_r; if (screen instanceof GUIXenofactionsMenu) { GUIXenofactionsMenu menu = (GUIXenofactionsMenu)screen; if (menu.session == XFMenuNavigation.session()) { menu.ready = true; menu.restoreLocation(XFMenuNavigation.category()); } } }
	/**
	 * The instance's session is fixed at construction, so any session change makes every existing
	 * menu stale.
	 */
	private boolean currentSession() { updateSession(); return session == XFMenuNavigation.session(); }
	private void rememberLocation() { if (ready && currentSession()) XFMenuNavigation.remember(cat, new Location(selected == null ? null : selected.id, search == null ? "" : search.func_146179_b(), scroll, argumentPage)); }
	/**
	 * Needs the search field to exist, which func_73866_w_ guarantees. The saved command is
	 * reselected only if it is still in the filtered list and the rank check passes; otherwise the
	 * argument page resets to 0. The final rememberLocation stores the values after clamping.
	 */
	private void restoreLocation(Category category) { Location location = XFMenuNavigation.location(category); cat = category; search.func_146180_a(location.search); scroll = location.scroll; argumentPage = location.argumentPage; selected = null; validation = ""; for (XFCommandDefinition d : list()) if (d.id.equals(location.commandId) && canRestore(d)) { selected = d; break; } if (selected == null) argumentPage = 0; clampScroll(); func_73866_w_(); rememberLocation(); }
	/**
	 * With no rank requirement the check passes. An unparsable rank fails. "Leader", or
	 * "ClaimRename" when officers may not rename, needs rank 3; any other rank requirement needs
	 * 2. Example: rank "2" passes for ClaimRename with officers allowed but fails for Leader.
	 */
	private boolean canRestore(XFCommandDefinition d) { if (d.factionRank == null) return true; int rank; try { rank = Integer.parseInt(data.currentRank); } catch (NumberFormatException e) { return false; } int required = "Leader".equals(d.factionRank) || "ClaimRename".equals(d.factionRank) && !data.claimRenameOfficersAllowed ? 3 : 2; return rank >= required; }
	/**
	 * Saves the current location before the superclass handler runs.
	 */
	@Override public void func_146281_b() { rememberLocation(); super.func_146281_b(); }
	/**
	 * The argument fields are keyed "a" plus the argument index. They are recreated on every
	 * widget rebuild, so typed values last only until the next rebuild.
	 */
	private final long session = XFMenuNavigation.session(); private boolean ready; private GuiTextField search; private final Map<String,GuiTextField> fields = new HashMap<String,GuiTextField>(); private Category cat = Category.FACTION; private XFCommandDefinition selected;
	/**
	 * The filter cache is reused while the data object, category, search text and GpuModelManager
	 * generation are all unchanged; filteredGeneration starts at -1 so the first call always
	 * builds the list. searchText caches each command's lowercased search text. cachedCommand is
	 * cleared whenever input or widgets change.
	 */
	private int scroll, argumentPage; private String validation = ""; private XFMenuData filteredData; private Category filteredCategory; private String filteredQuery; private int filteredGeneration = -1; private List<XFCommandDefinition> filtered = Collections.emptyList(); private final Map<XFCommandDefinition,String> searchText = new HashMap<XFCommandDefinition,String>(); private String cachedCommand;
	/**
	 * Returns false, so the game is not paused while the menu is open.
	 */
	@Override public boolean func_73868_f() { return false; }
	/**
	 * The search field is created only once, so its text survives rebuilds; the else covers only
	 * the x assignment, and y and width are always reset. Category buttons get ids from 100. After
	 * each add, id is already incremented: an even id moves x to 82, an odd id starts a new row at
	 * x 8. So the first category sits alone at y 50, then pairs follow at y 70, 90 and so on.
	 */
	@SuppressWarnings("unchecked") @Override public void func_73866_w_() { cachedCommand = null; clampScroll(); field_146292_n.clear(); fields.clear(); if (search == null) search = new GuiTextField(field_146289_q, 8, 26, 140, 18); else search.field_146209_f = 8; search.field_146210_g = 26; search.field_146218_h = 140; int x = 8, y = 50, id = 100; for (Category c : Category.values()) { field_146292_n.add(new GuiButton(id++, x, y, 70, 18, loc("xf.category." + c.name().toLowerCase()))); if (id % 2 == 0) x = 82; else { x = 8; y += 20; } }
		// Action buttons use ids 1 to 6, page buttons 10 and 11, and choice buttons 2000 plus the
		// argument index. The page buttons are shown only when the arguments exceed one page.
		// While data is loading, every button is disabled.
		int by = field_146295_m - 24; field_146292_n.add(new GuiButton(1, field_146294_l - 258, by, 58, 20, loc("xf.menu.run"))); field_146292_n.add(new GuiButton(2, field_146294_l - 198, by, 78, 20, loc("xf.menu.chat"))); field_146292_n.add(new GuiButton(3, field_146294_l - 118, by, 58, 20, loc("xf.menu.copy"))); field_146292_n.add(new GuiButton(4, 8, field_146295_m - 24, 62, 20, loc("xf.menu.refresh"))); field_146292_n.add(new GuiButton(5, 74, field_146295_m - 24, 62, 20, loc("xf.menu.tutorial"))); field_146292_n.add(new GuiButton(6, 140, field_146295_m - 24, 80, 20, loc("xf.menu.reset_tutorial"))); layoutFields(); field_146292_n.add(new GuiButton(10, Math.max(160, field_146294_l / 2), field_146295_m - 50, 20, 18, "<")); field_146292_n.add(new GuiButton(11, Math.max(160, field_146294_l / 2) + 24, field_146295_m - 50, 20, 18, ">")); for (Object o : field_146292_n) { GuiButton b = (GuiButton) o; if (b.field_146127_k == 10 || b.field_146127_k == 11) b.field_146125_m = selected != null && selected.arguments.length > argumentRows(); if (!ready) b.field_146124_l = false; } }
	/**
	 * Each argument field is 34 pixels below the previous one and at most 160 wide. It accepts 256
	 * characters when spaces are preserved and 64 otherwise. An argument with exactly one option
	 * is prefilled. A choice button is added only when choices exist.
	 */
	@SuppressWarnings("unchecked") private void layoutFields() { if (selected == null) return; int x = Math.max(160, field_146294_l / 2), y = 116; for (int i = 0; i < selected.arguments.length; i++) { GuiTextField f = new GuiTextField(field_146289_q, x, y, Math.min(160, field_146294_l - x - 34), 18); f.func_146203_f(selected.arguments[i].preserveSpaces ? 256 : 64); if (selected.arguments[i].options.length == 1) f.func_146180_a(selected.arguments[i].options[0]); fields.put("a" + i, f); List<String> choices = choices(selected.arguments[i]); if (!choices.isEmpty()) field_146292_n.add(new GuiButton(2000 + i, x + f.field_146218_h + 2, y, 22, 18, ">")); y += 34; } positionFields(); }

	/**
	 * Id ranges are tested from the highest down, because choice ids are also at least 100. A
	 * choice button moves to the next choice, and a value not in the list gives index -1, so it
	 * starts at the first. Example: with choices "", "a", "b", the value "b" wraps to "". Copy
	 * takes the usage text and skips validation; chat and run validate first, and a dangerous
	 * command asks for confirmation.
	 */
	@Override protected void func_146284_a(GuiButton b) { cachedCommand = null; if (!ready || !currentSession()) return; if (b.field_146127_k >= 2000) { int i = b.field_146127_k - 2000; List<String> choices = choices(selected.arguments[i]); if (!choices.isEmpty()) { GuiTextField field = fields.get("a" + i); int next = (choices.indexOf(field.func_146179_b()) + 1) % choices.size(); field.func_146180_a(choices.get(next)); } return; } if (b.field_146127_k == 10 || b.field_146127_k == 11) { argumentPage = Math.max(0, Math.min((selected.arguments.length - 1) / argumentRows(), argumentPage + (b.field_146127_k == 10 ? -1 : 1))); positionFields(); return; } if (b.field_146127_k >= 100) { rememberLocation(); restoreLocation(Category.values()[b.field_146127_k - 100]); return; } if (b.field_146127_k == 4) { requestData(); return; } if (b.field_146127_k == 5) { field_146297_k.func_147108_a(new GUIXenofactionsTutorial()); return; } if (b.field_146127_k == 6) { field_146297_k.func_147108_a(new GuiYesNo(this, loc("xf.confirm.reset_tutorial"), GUIXenofactionsTutorial.getFlagFile().getAbsolutePath(), 6)); return; } if (selected == null) return; String cmd = command(); if (b.field_146127_k == 3) { func_146275_d(usage(selected)); return; } if (!validate()) return; if (b.field_146127_k == 2) { field_146297_k.func_147108_a(new GuiChat(cmd)); return; } if (b.field_146127_k == 1) { if (selected.dangerous) field_146297_k.func_147108_a(new GuiYesNo(this, loc("xf.confirm.title"), cmd, 9)); else send(cmd); } }
	/**
	 * Only an accepted id 9 on a still-valid menu sends the command. Every other answer, including
	 * the accepted tutorial reset, shows this menu again.
	 */
	@Override public void func_73878_a(boolean ok, int id) { if (ok && id == 6) GUIXenofactionsTutorial.deleteFlag(); if (ok && id == 9 && ready && currentSession()) send(command()); else field_146297_k.func_147108_a(this); }
	/**
	 * Rechecked because the session can change while the confirmation dialog is open. The location
	 * is saved before the screen is closed.
	 */
	private void send(String cmd) { if (!ready || !currentSession()) return; rememberLocation(); if (field_146297_k.field_71439_g != null) field_146297_k.field_71439_g.func_71165_d(cmd); field_146297_k.func_147108_a(null); }
	/**
	 * Stops at the first failed check and shows its message. A blank required argument moves to
	 * that argument's page: with 2 rows per page, argument 3 goes to page 1. Spaces are allowed
	 * only when spaces are preserved or the type is faction-like. The last loop forbids a filled
	 * argument after a blank one, so "x", "", "y" fails while "x", "y", "" passes.
	 */
	private boolean validate() { validation = ""; if (command().length() > 100) { validation = loc("xf.validation.length"); return false; } for (int i = 0; i < selected.arguments.length; i++) { XFCommandArgument a = selected.arguments[i]; String v = val(i); if (a.required && v.trim().length() == 0) { argumentPage = i / argumentRows(); positionFields(); validation = loc("xf.validation.required"); return false; } for (int j = 0; j < v.length(); j++) { char c = v.charAt(j); if (c == '\n' || c == '\r' || Character.isISOControl(c)) { validation = loc("xf.validation.control"); return false; } } if (!a.preserveSpaces && v.trim().contains(" ") && a.type != Type.FACTION_TOKEN && a.type != Type.FACTION && a.type != Type.ALLY && a.type != Type.ENEMY && a.type != Type.CITY) { validation = loc("xf.validation.token"); return false; } if (a.options.length > 0 && v.trim().length() > 0 && !java.util.Arrays.asList(a.options).contains(v.trim())) { validation = loc("xf.validation.choice"); return false; } if (a.type == Type.INTEGER && v.trim().length() > 0) try { Integer.parseInt(v.trim()); } catch (Exception e) { validation = loc("xf.validation.integer"); return false; } if (a.type == Type.DECIMAL && v.trim().length() > 0) try { Double.parseDouble(v.trim()); } catch (Exception e) { validation = loc("xf.validation.decimal"); return false; } } for (int i = 0; i < selected.arguments.length; i++) if (val(i).trim().isEmpty()) for (int j = i + 1; j < selected.arguments.length; j++) if (!val(j).trim().isEmpty()) { validation = loc("xf.validation.position"); return false; } return true; }
	/**
	 * The raw field text, untrimmed, is passed to buildCommand. With no selection the empty string
	 * is cached.
	 */
	private String command() { if (cachedCommand != null) return cachedCommand; List<String> vals = new ArrayList<String>(); if (selected != null) for (int i = 0; i < selected.arguments.length; i++) { vals.add(val(i)); } return cachedCommand = selected == null ? "" : selected.buildCommand(vals); }
	/**
	 * A missing field counts as an empty value.
	 */
	private String val(int i) { GuiTextField f = fields.get("a" + i); return f == null ? "" : f.func_146179_b(); }
	/**
	 * Closes the menu as soon as its session is no longer current, then ticks the cursors of all
	 * text fields.
	 */
	@Override public void func_73876_c() { if (!currentSession()) { field_146297_k.func_147108_a(null); return; } search.func_146178_a(); for (GuiTextField f : fields.values()) f.func_146178_a(); }
	/**
	 * Exceptions from the superclass click handling are swallowed. Only the argument fields on the
	 * current page get the click. List rows start at y 50, step 18 and are 17 high, so with scroll
	 * 0 a click at y 70 selects entry 1. Selecting a command rebuilds the fields and drops their
	 * values.
	 */
	@Override protected void func_73864_a(int mx, int my, int btn) { if (!ready || !currentSession()) return; try { super.func_73864_a(mx, my, btn); } catch (Exception e) { } search.func_146192_a(mx, my, btn); for (int i = 0; selected != null && i < selected.arguments.length; i++) if (argumentVisible(i)) fields.get("a" + i).func_146192_a(mx, my, btn); int x = 154, y = 50; List<XFCommandDefinition> list = list(); for (int i = scroll; i < list.size() && y < field_146295_m - 32; i++, y += 18) if (mx >= x && mx < Math.min(field_146294_l / 2 - 4, x + 150) && my >= y && my < y + 17) { selected = list.get(i); argumentPage = 0; func_73866_w_(); break; } }
	/**
	 * Escape closes the menu even while data is loading. Typing in the search box resets scroll
	 * and clears the selection if the new filter hides it.
	 */
	@Override protected void func_73869_a(char typedChar, int keyCode) { cachedCommand = null; if (keyCode == Keyboard.KEY_ESCAPE) { field_146297_k.func_147108_a(null); return; } if (!ready || !currentSession()) return; if (search.func_146206_l()) { search.func_146201_a(typedChar, keyCode); scroll = 0; if (selected != null && !list().contains(selected)) { selected = null; argumentPage = 0; validation = ""; func_73866_w_(); } } for (GuiTextField f : fields.values()) if (f.func_146206_l()) f.func_146201_a(typedChar, keyCode); }
	/**
	 * Wheel movement is turned into steps of one row, down for a negative delta, then clamped.
	 */
	@Override public void func_146274_d() { super.func_146274_d(); int d = org.lwjgl.input.Mouse.getEventDWheel(); if (d != 0 && ready) { scroll += d < 0 ? 1 : -1; clampScroll(); } }
	/**
	 * The requirement line shows the op level when one is set. Otherwise ClaimRename becomes
	 * officer or leader depending on the server setting, and any other rank uses its lowercased
	 * key. The page label uses a rounded-up count: 5 arguments at 2 rows per page gives 3 pages.
	 */
	@Override public void func_73863_a(int mx, int my, float partialTicks) { func_146276_q_(); this.func_73732_a(field_146289_q, loc("xf.menu.title"), field_146294_l / 2, 8, 0xFFFFFF); this.func_73731_b(field_146289_q, pending ? loc("xf.menu.loading") : loc("xf.menu.ready"), 8, 8, 0xA0A0A0); search.func_146194_f(); this.func_73731_b(field_146289_q, loc("xf.menu.search"), 8, 16, 0xA0A0A0); int x = 154, y = 50; List<XFCommandDefinition> list = list(); for (int i = scroll; i < list.size() && y < field_146295_m - 32; i++, y += 18) { XFCommandDefinition d = list.get(i); func_73734_a(x, y, Math.min(field_146294_l / 2 - 4, x + 150), y + 17, d == selected ? 0x805050A0 : 0x80000000); func_73731_b(field_146289_q, field_146289_q.func_78269_a(loc(d.displayKey), Math.max(1, Math.min(field_146294_l / 2 - 4, x + 150) - x - 6)), x + 3, y + 5, d.dangerous ? 0xFF8080 : 0xFFFFFF); } if (selected != null) { int dx = Math.max(160, field_146294_l / 2); func_73731_b(field_146289_q, loc(selected.displayKey), dx, 28, 0xFFFF80); func_73731_b(field_146289_q, loc(selected.descriptionKey), dx, 42, 0xE0E0E0); func_73731_b(field_146289_q, loc("xf.menu.usage") + ": " + usage(selected), dx, 56, 0xA0FFA0); func_73731_b(field_146289_q, loc("xf.menu.aliases") + ": " + java.util.Arrays.toString(selected.aliases), dx, 68, 0xA0A0A0); func_73731_b(field_146289_q, loc("xf.menu.requirements") + ": " + (selected.opLevel > 0 ? StatCollector.func_74837_a("xf.permission.level", selected.opLevel) : selected.factionRank == null ? loc("xf.permission.none") : loc("xf.permission." + ("ClaimRename".equals(selected.factionRank) ? data.claimRenameOfficersAllowed ? "officer" : "leader" : selected.factionRank.toLowerCase(Locale.ROOT)))), dx, 80, 0xA0A0A0); func_73731_b(field_146289_q, loc("xf.menu.preview") + ": " + command(), dx, 92, 0xFFFFFF); int yy = 116; for (int i = argumentPage * argumentRows(); i < selected.arguments.length && i < (argumentPage + 1) * argumentRows(); i++) { func_73731_b(field_146289_q, loc(selected.arguments[i].nameKey), dx, yy - 10, 0xA0A0A0); GuiTextField gf = fields.get("a" + i); if (gf != null) gf.func_146194_f(); yy += 34; } if (selected.arguments.length > argumentRows()) func_73731_b(field_146289_q, StatCollector.func_74837_a("xf.menu.arguments_page", argumentPage + 1, (selected.arguments.length + argumentRows() - 1) / argumentRows()), dx + 50, field_146295_m - 45, 0xA0A0A0); if (validation.length() > 0) func_73731_b(field_146289_q, validation, dx, field_146295_m - 36, 0xFF8080); } super.func_73863_a(mx, my, partialTicks); }
	/**
	 * Returns the same unmodifiable list until a cache key changes. An empty query shows only the
	 * current category, while a non-empty query searches every category. Op-level commands must be
	 * in permittedCommands, and tdm, customflags and xflags commands need their server flags. The
	 * match is a case-insensitive substring test on the name, description, usage, aliases and
	 * "/root sub".
	 */
	private List<XFCommandDefinition> list() { if (!ready) return Collections.emptyList(); String query = search == null ? "" : search.func_146179_b(); int generation = GpuModelManager.generation(); if (filteredData == data && filteredCategory == cat && generation == filteredGeneration && query.equals(filteredQuery)) return filtered; if (filteredGeneration != generation) searchText.clear(); filteredData = data; filteredCategory = cat; filteredGeneration = generation; filteredQuery = query; String q = query.toLowerCase(Locale.ROOT); List<XFCommandDefinition> r = new ArrayList<XFCommandDefinition>(); for (XFCommandDefinition d : XFCommandCatalog.getCommands()) { if ((q.length() != 0 || d.category == cat) && (d.opLevel <= 0 || data.permittedCommands.contains(d.id)) && (!"tdm".equals(d.configRequirement) || data.tdmEnabled) && (!"customflags".equals(d.configRequirement) || data.customFlagsEnabled) && (!"xflags".equals(d.configRequirement) || data.xflagsEnabled)) { String hay = searchText.get(d); if (hay == null) { hay = (loc(d.displayKey) + " " + loc(d.descriptionKey) + " " + usage(d) + " " + java.util.Arrays.toString(d.aliases) + " /" + d.root + (d.sub == null ? "" : " " + d.sub)).toLowerCase(Locale.ROOT); searchText.put(d, hay); } if (q.length() == 0 || hay.contains(q)) r.add(d); } } filtered = Collections.unmodifiableList(r); return filtered; }
	/**
	 * The usage value is localized only when a translation exists and used as written otherwise.
	 * clampScroll uses the same row count as the list drawing: height 240 gives 157/18 + 1 = 9
	 * rows, so 20 commands allow scroll 0 to 11.
	 */
	private static String usage(XFCommandDefinition d) { return StatCollector.func_94522_b(d.usage) ? loc(d.usage) : d.usage; } private static String loc(String k) { String s = StatCollector.func_74838_a(k); return s == null ? k : s; } private void clampScroll() { int rows = Math.max(1, (field_146295_m - 83) / 18 + 1); scroll = Math.max(0, Math.min(Math.max(0, list().size() - rows), scroll)); }
	/**
	 * Fields start at y 116 and take 34 pixels each, leaving room for the bottom controls.
	 * Example: height 240 gives 86/34 = 2 rows, with a minimum of 1.
	 */
	private int argumentRows() { return Math.max(1, (field_146295_m - 154) / 34); }
	private boolean argumentVisible(int i) { return i >= argumentPage * argumentRows() && i < (argumentPage + 1) * argumentRows(); }
	/**
	 * Every argument must already have a field, so this needs layoutFields to have run for the
	 * selection. Fields off the page lose focus and are neither drawn nor clicked. Their choice
	 * buttons are hidden and follow the field's y.
	 */
	private void positionFields() { if (selected == null) return; argumentPage = Math.min(argumentPage, Math.max(0, (selected.arguments.length - 1) / argumentRows())); for (int i = 0; i < selected.arguments.length; i++) { GuiTextField field = fields.get("a" + i); field.field_146210_g = 116 + (i - argumentPage * argumentRows()) * 34; if (!argumentVisible(i)) field.func_146195_b(false); } for (Object o : field_146292_n) { GuiButton b = (GuiButton)o; if (b.field_146127_k >= 2000) { int i = b.field_146127_k - 2000; b.field_146125_m = argumentVisible(i); b.field_146129_i = fields.get("a" + i).field_146210_g; } } }
	/**
	 * An optional argument gets "" first so cycling can clear it. Fixed options take precedence
	 * over server lists, and duplicates are skipped. ENEMY and FACTION_TOKEN both draw on the
	 * enemies list. A type with no source returns an empty list, even for an optional argument, so
	 * it gets no choice button.
	 */
	private List<String> choices(XFCommandArgument a) { List<String> result = new ArrayList<String>(); if (!a.required) result.add(""); if (a.options.length > 0) { for (String option : a.options) if (!result.contains(option)) result.add(option); return result; } Collection<String> source = Collections.emptyList(); switch (a.type) { case ONLINE_PLAYER: source = data.onlinePlayers; break; case FACTION: source = data.factions; break; case FACTION_MEMBER: source = data.members; break; case APPLICANT: source = data.applicants; break; case ALLY: source = data.allies; break; case ENEMY: case FACTION_TOKEN: source = data.enemies; break; case WARP: source = data.warps; break; case CITY: source = data.cities; break; case FLAG: source = data.flags; break; default: return Collections.emptyList(); } for (String value : source) if (!result.contains(value)) result.add(value); return result; }
}
