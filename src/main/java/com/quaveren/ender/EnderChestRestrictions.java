package com.quaveren.ender;

import com.quaveren.config.XFConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.inventory.InventoryEnderChest;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.common.config.Property;

/**
 * Global administrator-configured policy for what players may keep in their vanilla ender chest,
 * kept in hfr.cfg. Only clicks that add items are judged, so a chest that already breaks the rules
 * can always be emptied.
 */
public final class EnderChestRestrictions {
	private static final String CATEGORY = "XENOFACTIONS_21_ENDER_CHEST";
	/** Index order is relied on by define, apply, effectiveValue and update. */
	private static final String[] SETTINGS =
			{"enabled", "mode", "itemRules", "storageDenyList", "maxTotalItems", "itemQuantityLimits"};
	private static final String[] COMMENTS = {
			"Apply the rules below to every player's ender chest. When false, ender chests behave as in vanilla.",
			"blacklist: the items in itemRules may not be put into the ender chest. "
					+ "whitelist: only the items in itemRules may be.",
			"Item ids such as minecraft:diamond, or minecraft:wool:3 for one metadata value. Their meaning depends on mode.",
			"Item ids never allowed in the ender chest, in either mode. Same form as itemRules.",
			"Most items the ender chest may hold in total, counting every stack's size. "
					+ "-1 = unlimited, 0 = nothing may be stored.",
			"Entries id=limit, e.g. minecraft:tnt=16: at most that many of that item in the ender chest."};

	private static Configuration configuration;
	private static boolean enabled;
	private static boolean whitelist;
	private static List<Rule> itemRules = new ArrayList<Rule>();
	private static List<Rule> storageDenyList = new ArrayList<Rule>();
	private static int maxTotalItems = -1;
	private static List<Rule> itemQuantityLimits = new ArrayList<Rule>();

	/** One list entry: an item with any metadata (meta -1) or one value, and for quantity limits the limit. */
	private static final class Rule {
		final String text;
		final String label;
		final String item;
		final int meta;
		final int limit;

		Rule(String text, String label, String item, int meta, int limit) {
			this.text = text;
			this.label = label;
			this.item = item;
			this.meta = meta;
			this.limit = limit;
		}
	}

	private EnderChestRestrictions() {}

	/**
	 * Reads the settings from the mod's hfr.cfg, adding any missing one with its default. Invalid
	 * entries in the file are dropped or clamped in memory only, so configuredValue still shows them.
	 */
	public static void load(Configuration config) {
		configuration = config;
		apply();
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static String settingName(String name) {
		for(String setting : SETTINGS) if(setting.equalsIgnoreCase(name)) return setting;
		throw new IllegalArgumentException("Unknown ender chest setting: " + name);
	}

	public static String[] settingNames() {
		return SETTINGS.clone();
	}

	/** The value in force; lists comma-separated, or [] when empty. */
	public static String effectiveValue(String name) {
		switch(index(name)) {
		case 0: return Boolean.toString(enabled);
		case 1: return whitelist ? "whitelist" : "blacklist";
		case 2: return texts(itemRules);
		case 3: return texts(storageDenyList);
		case 4: return Integer.toString(maxTotalItems);
		default: return texts(itemQuantityLimits);
		}
	}

	/**
	 * The value as written in the configuration, in the same form as effectiveValue. A single value
	 * that reads as the effective one, such as TRUE or 0100, is shown as the effective one.
	 */
	public static String configuredValue(String name) {
		int index = index(name);
		String effective = effectiveValue(name);
		if(configuration == null) return effective;
		Property property = define()[index];
		if(isList(index)) return join(property.getStringList());
		String text = property.getString(), normal = text.trim().toLowerCase(Locale.ROOT);
		try {
			if(index == 4) normal = Integer.toString(Integer.parseInt(normal));
		} catch(NumberFormatException ignored) {
		}
		return normal.equals(effective) ? effective : text;
	}

	/**
	 * Validates the values, stores them and saves hfr.cfg; the new value applies at once. A list is
	 * replaced by the values, and the single value "clear" empties it. If the save fails the
	 * previous value stays in force and in the configuration.
	 */
	public static void update(String name, String[] values) {
		int index = index(name);
		name = SETTINGS[index];
		if(configuration == null) throw new IllegalStateException("Ender chest settings are unavailable: hfr.cfg was never loaded.");
		if(values == null || values.length == 0) throw new IllegalArgumentException("No value given for " + name + ".");
		String value = null;
		String[] entries = null;
		if(isList(index)) {
			entries = values.length == 1 && "clear".equalsIgnoreCase(values[0].trim()) ? new String[0] : new String[values.length];
			for(int i = 0; i < entries.length; i++) {
				entries[i] = values[i].trim();
				rule(entries[i], index == 5);
			}
		} else {
			if(values.length != 1) throw new IllegalArgumentException(name + " takes exactly one value.");
			value = values[0].trim().toLowerCase(Locale.ROOT);
			if(index == 0 && !value.equals("true") && !value.equals("false"))
				throw new IllegalArgumentException("enabled must be true or false: " + values[0]);
			if(index == 1 && !value.equals("blacklist") && !value.equals("whitelist"))
				throw new IllegalArgumentException("mode must be blacklist or whitelist: " + values[0]);
			if(index == 4) {
				String invalid = "maxTotalItems must be -1 (unlimited) or a whole number 0 or more: " + values[0];
				int number = number(value, invalid);
				if(number < -1) throw new IllegalArgumentException(invalid);
				value = Integer.toString(number);
			}
		}
		Property property = define()[index];
		String previousValue = property.getString();
		String[] previousEntries = property.getStringList();
		boolean saved = false;
		try {
			if(entries != null) property.set(entries);
			else property.set(value);
			save();
			saved = true;
		} finally {
			if(!saved) {
				if(entries != null) property.set(previousEntries);
				else property.set(previousValue);
			}
		}
		apply();
	}

	/**
	 * Null when changing the chest from before (its slots before a click; null for empty) to after
	 * is allowed, else a short reason for the player. Each rule compares its count before and after,
	 * and only a rule whose count grew can reject.
	 */
	public static String rejection(ItemStack[] before, InventoryEnderChest after) {
		if(!enabled) return null;
		ItemStack[] now = new ItemStack[after.func_70302_i_()];
		for(int i = 0; i < now.length; i++) now[i] = after.func_70301_a(i);
		for(ItemStack stack : now) {
			if(empty(stack)) continue;
			String item = name(stack);
			int meta = stack.func_77960_j();
			if(count(now, item, meta) <= count(before, item, meta)) continue;
			if(matches(storageDenyList, item, meta) || whitelist != matches(itemRules, item, meta))
				return "Ender chest: " + (meta == 0 ? item : item + ":" + meta) + " is not allowed.";
		}
		for(Rule rule : itemQuantityLimits) {
			long count = count(now, rule.item, rule.meta);
			if(count > rule.limit && count > count(before, rule.item, rule.meta))
				return "Ender chest: at most " + rule.limit + " of " + rule.label + ".";
		}
		long total = count(now, null, -1);
		if(maxTotalItems >= 0 && total > maxTotalItems && total > count(before, null, -1))
			return "Ender chest: at most " + maxTotalItems + " items in total.";
		return null;
	}

	private static int index(String name) {
		return Arrays.asList(SETTINGS).indexOf(settingName(name));
	}

	private static boolean isList(int index) {
		return index == 2 || index == 3 || index == 5;
	}

	/** Gets every setting from the configuration, creating missing ones with their defaults, and sets the comments. */
	private static Property[] define() {
		configuration.addCustomCategoryComment(CATEGORY, "Global ender chest policy for all dimensions, factions and players. "
				+ "Rules judge only items being added, so a chest that already breaks them can still be emptied. "
				+ "Unknown item ids are ignored. /xc enderchest show|set applies and saves changes immediately.");
		Property[] properties = {
				configuration.get(CATEGORY, SETTINGS[0], false),
				configuration.get(CATEGORY, SETTINGS[1], "blacklist", null),
				configuration.get(CATEGORY, SETTINGS[2], new String[0], null),
				configuration.get(CATEGORY, SETTINGS[3], new String[0], null),
				configuration.get(CATEGORY, SETTINGS[4], -1),
				configuration.get(CATEGORY, SETTINGS[5], new String[0], null)};
		for(int i = 0; i < properties.length; i++) properties[i].comment = COMMENTS[i];
		return properties;
	}

	/** Puts the configured values in force: an unknown mode reads as blacklist, a limit below -1 as -1. */
	private static void apply() {
		Property[] properties = define();
		enabled = properties[0].getBoolean(false);
		whitelist = "whitelist".equalsIgnoreCase(properties[1].getString().trim());
		itemRules = rules(properties[2].getStringList(), false);
		storageDenyList = rules(properties[3].getStringList(), false);
		maxTotalItems = Math.max(-1, properties[4].getInt(-1));
		itemQuantityLimits = rules(properties[5].getStringList(), true);
	}

	/** Keeps the entries that parse, dropping the rest. */
	private static List<Rule> rules(String[] entries, boolean limits) {
		List<Rule> rules = new ArrayList<Rule>();
		for(String entry : entries) {
			try {
				rules.add(rule(entry.trim(), limits));
			} catch(IllegalArgumentException ignored) {
			}
		}
		return rules;
	}

	/** Parses "id" or "id:metadata", followed by "=limit" when limits is set. */
	private static Rule rule(String text, boolean limits) {
		String label = text;
		int limit = -1;
		if(limits) {
			int equals = text.lastIndexOf('=');
			if(equals < 0) throw new IllegalArgumentException("Expected id=limit, e.g. minecraft:tnt=16: " + text);
			label = text.substring(0, equals).trim();
			limit = number(text.substring(equals + 1).trim(), "The limit must be a whole number: " + text);
			if(limit < 0) throw new IllegalArgumentException("The limit must be 0 or more: " + text);
		}
		Object item = Item.field_150901_e.func_82594_a(label);
		int meta = -1;
		int colon = label.lastIndexOf(':');
		if(item == null && colon > 0 && label.substring(colon + 1).matches("\\d+")) {
			item = Item.field_150901_e.func_82594_a(label.substring(0, colon));
			String digits = label.substring(colon + 1);
			meta = digits.length() > 5 ? Integer.MAX_VALUE : Integer.parseInt(digits);
			if(item != null && meta > 32767) throw new IllegalArgumentException("Metadata must be 0-32767: " + text);
		}
		if(item == null) throw new IllegalArgumentException("Unknown item id: " + label);
		return new Rule(text, label, Item.field_150901_e.func_148750_c(item), meta, limit);
	}

	private static int number(String text, String message) {
		try {
			return Integer.parseInt(text);
		} catch(NumberFormatException e) {
			throw new IllegalArgumentException(message);
		}
	}

	private static boolean matches(List<Rule> rules, String item, int meta) {
		for(Rule rule : rules) if(rule.item.equals(item) && (rule.meta < 0 || rule.meta == meta)) return true;
		return false;
	}

	/** Items in stacks of the given registry name (null: any) and metadata (-1: any). */
	private static long count(ItemStack[] stacks, String item, int meta) {
		long count = 0;
		for(ItemStack stack : stacks)
			if(!empty(stack) && (item == null || item.equals(name(stack))) && (meta < 0 || meta == stack.func_77960_j()))
				count += stack.field_77994_a;
		return count;
	}

	private static boolean empty(ItemStack stack) {
		return stack == null || stack.field_77994_a <= 0 || stack.func_77973_b() == null;
	}

	/** The registry name, or "unregistered", which no rule names. */
	private static String name(ItemStack stack) {
		String name = Item.field_150901_e.func_148750_c(stack.func_77973_b());
		return name == null ? "unregistered" : name;
	}

	private static String texts(List<Rule> rules) {
		String[] texts = new String[rules.size()];
		for(int i = 0; i < texts.length; i++) texts[i] = rules.get(i).text;
		return join(texts);
	}

	private static String join(String[] entries) {
		return entries.length == 0 ? "[]" : String.join(", ", entries);
	}

	/** Writes hfr.cfg atomically. */
	private static void save() {
		try {
			XFConfig.save(configuration, "hfr-enderchest-");
		} catch(IOException | SecurityException e) {
			throw new IllegalStateException("Could not save " + configuration.getConfigFile().toPath().toAbsolutePath() + ": " + e, e);
		}
	}
}
