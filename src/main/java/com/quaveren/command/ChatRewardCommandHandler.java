/*
 * Administers chat-reward phrase definitions through one command entry point. execute checks
 * permission level 3 for the name xclowder, reads an action and a phrase id, and then lists,
 * shows, resets, creates, removes or edits a definition. Edits of single fields go through a JSON
 * round trip: the current definition is serialized, one property is replaced, and
 * ChatRewardConfig.edited rebuilds the phrase. Runtime failures whose message is a known reason
 * code become a matching localized error, other runtime failures become a generic input error, and
 * IO failures become a save-failed error. complete offers tab suggestions only to authorized
 * senders, at the argument positions execute reads.
 */
package com.quaveren.command;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaveren.rewards.ChatRewardConfig;
import com.quaveren.rewards.ChatRewardService;
import com.quaveren.rewards.ChatRewardStore;
import com.quaveren.util.XFLog;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentTranslation;

public final class ChatRewardCommandHandler {
	/**
	 * Tab-completion choices for the first argument; execute compares the lowercased action
	 * against these same words.
	 */
	private static final String[] ACTIONS = { "create", "set", "addheld", "enable", "disable", "list", "show", "remove", "reset" };
	/**
	 * Field names accepted by set. Matching is case-sensitive, so cooldownSeconds must be typed
	 * exactly; anything else fails with reason field.
	 */
	private static final String[] FIELDS = { "phrase", "rewards", "repeatable", "cooldownSeconds", "startsAt",
			"expiresAt", "totalLimit" };

	private ChatRewardCommandHandler() {
	}

	/**
	 * Both execute and complete use this check, so unauthorized senders get a permission error or
	 * no suggestions.
	 */
	private static boolean authorized(ICommandSender sender) {
		return sender.func_70003_b(3, "xclowder");
	}

	public static void execute(ICommandSender sender, String[] args) {
		if (!authorized(sender))
			throw new CommandException("commands.generic.permission");

		try {
			if (args.length == 0)
				throw usage();
			// Locale.ROOT keeps lowercasing independent of the server locale, so LIST and list
			// behave alike.
			String action = args[0].toLowerCase(Locale.ROOT);

			// Only a bare list reports every phrase; list followed by an id falls through and
			// matches no action branch below.
			if ("list".equals(action) && args.length == 1) {
				ChatRewardService.say(sender, "admin.list");
				for (ChatRewardConfig.Phrase phrase : ChatRewardConfig.definitions().values()) {
					ChatRewardService.say(sender, "admin.entry", phrase.id, phrase.phrase,
							new ChatComponentTranslation("chatreward.hfr.admin." + (phrase.enabled ? "enabled" : "disabled")),
							phrase.rewards.size(), ChatRewardStore.get().total(phrase.id));
				}
				return;
			}

			if (args.length < 2)
				throw usage();
			String id = args[1];
			// Ids must be 1 to 48 characters of lowercase letters, digits, underscore or hyphen;
			// spawn_hi passes, while Spawn fails with reason id.
			if (!id.matches("[a-z0-9_-]{1,48}"))
				throw new IllegalArgumentException("id");

			// Reset is handled before the definition lookup and needs the literal third argument
			// confirm; reset foo alone gives the reset usage message.
			if ("reset".equals(action)) {
				if (args.length != 3 || !"confirm".equals(args[2])) {
					throw new WrongUsageException("chatreward.hfr.admin.reset_usage");
				}
				ChatRewardStore.get().reset(id);
				ChatRewardService.say(sender, "admin.reset", id);
				XFLog.info("[ChatRewards] History reset phrase=" + id + " admin=" + sender.func_70005_c_());
				return;
			}

			if ("create".equals(action)) {
				if (args.length < 3)
					throw usage();
				ChatRewardConfig.Phrase phrase = new ChatRewardConfig.Phrase();
				phrase.id = id;
				// Every argument after the id becomes the phrase text, rejoined with single
				// spaces.
				phrase.phrase = join(args, 2);
				// Create passes true here, while the edits at the end of execute pass false.
				ChatRewardConfig.put(phrase, true);
				ChatRewardService.say(sender, "admin.created", id);
				return;
			}

			ChatRewardConfig.Phrase phrase = ChatRewardConfig.definition(id);
			if ("show".equals(action) && args.length == 2) {
				// The reward array is taken out of the JSON so the summary line stays short and
				// each reward is printed on its own.
				JsonObject json = new JsonParser().parse(ChatRewardConfig.json(phrase)).getAsJsonObject();
				JsonArray rewards = json.remove("rewards").getAsJsonArray();
				ChatRewardService.say(sender, "admin.show", id, json.toString(), ChatRewardStore.get().total(id));
				for (int i = 0; i < rewards.size(); i++) {
					String reward = rewards.get(i).toString();
					// Each reward is sent in 1000-character chunks; a 2500-character reward gives
					// parts 1 to 3 at offsets 0, 1000 and 2000, with a total of (2500+999)/1000 =
					// 3 and a last chunk of 500 characters.
					for (int offset = 0; offset < reward.length(); offset += 1000) {
						ChatRewardService.say(sender, "admin.reward", i + 1, (offset / 1000) + 1,
								(reward.length() + 999) / 1000,
								reward.substring(offset, Math.min(offset + 1000, reward.length())));
					}
				}
				return;
			}

			if ("remove".equals(action) && args.length == 2) {
				ChatRewardConfig.remove(id);
				ChatRewardService.say(sender, "admin.removed", id);
				return;
			}

			// These branches change the looked-up phrase, or replace it in the set branch, and
			// then share the single save at the end.
			if (("enable".equals(action) || "disable".equals(action)) && args.length == 2) {
				phrase.enabled = "enable".equals(action);
			} else if ("addheld".equals(action) && args.length == 2) {
				if (!(sender instanceof EntityPlayerMP))
					throw new IllegalArgumentException("held");
				ItemStack held = ((EntityPlayerMP) sender).func_70694_bm();
				// A held stack must exist and have a size of at least 1 before it is captured as a
				// reward.
				if (held == null || held.field_77994_a < 1)
					throw new IllegalArgumentException("held");
				phrase.rewards.add(ChatRewardConfig.capture(held));
			} else if ("set".equals(action) && args.length >= 4) {
				String field = args[2];
				String value = join(args, 3);
				if (!Arrays.asList(FIELDS).contains(field))
					throw new IllegalArgumentException("field");
				JsonObject json = new JsonParser().parse(ChatRewardConfig.json(phrase)).getAsJsonObject();
				if ("phrase".equals(field)) {
					json.addProperty(field, value);
				} else if ("startsAt".equals(field) || "expiresAt".equals(field)) {
					// The word clear is stored as an empty string for either time field.
					json.addProperty(field, "clear".equals(value) ? "" : value);
				} else if ("repeatable".equals(field)) {
					if (!"true".equals(value) && !"false".equals(value))
						throw new IllegalArgumentException("boolean");
					json.addProperty(field, Boolean.parseBoolean(value));
				} else if ("rewards".equals(field)) {
					// The value must parse as a JSON array and replaces the whole reward list; an
					// unparsable or non-array value ends as the generic input error.
					json.add(field, new JsonParser().parse(value).getAsJsonArray());
				} else {
					// The remaining fields, cooldownSeconds and totalLimit, must be whole numbers;
					// text like 5s throws NumberFormatException, which is reported as input.
					json.addProperty(field, Long.parseLong(value));
				}
				phrase = ChatRewardConfig.edited(json);
			} else {
				throw usage();
			}
			ChatRewardConfig.put(phrase, false);
			ChatRewardService.say(sender, "admin.saved", id);
		} catch (WrongUsageException usage) {
			throw usage;
		} catch (IOException ex) {
			XFLog.error("Chat reward administration save failed; previous committed data retained", ex);
			throw new CommandException("chatreward.hfr.admin.save_failed");
		} catch (RuntimeException ex) {
			String reason = ex.getMessage();
			// Only these messages select their own error key: IllegalArgumentException("held")
			// becomes chatreward.hfr.error.held, while a number-parse message becomes
			// chatreward.hfr.error.input.
			if (reason == null || !Arrays.asList("unknown_id", "duplicate_id", "id", "phrase",
					"duplicate_phrase", "limits", "times", "rewards", "item", "nbt", "held",
					"field", "boolean", "configuration", "ledger", "world").contains(reason))
				reason = "input";
			throw new CommandException("chatreward.hfr.admin.invalid",
					new ChatComponentTranslation("chatreward.hfr.error." + reason));
		}
	}

	private static WrongUsageException usage() {
		return new WrongUsageException("chatreward.hfr.admin.usage");
	}

	private static String join(String[] args, int start) {
		return String.join(" ", Arrays.copyOfRange(args, start, args.length));
	}

	public static List complete(ICommandSender sender, String[] args) {
		if (!authorized(sender))
			return null;
		if (args.length == 1)
			return CommandBase.func_71530_a(args, ACTIONS);
		if (args.length == 3 && "set".equalsIgnoreCase(args[0]))
			return CommandBase.func_71530_a(args, FIELDS);
		if (args.length == 3 && "reset".equalsIgnoreCase(args[0]))
			return CommandBase.func_71530_a(args, new String[] { "confirm" });
		// Value suggestions exist only for repeatable and the two time fields; other positions
		// return null.
		if (args.length == 4 && "set".equalsIgnoreCase(args[0])) {
			if ("repeatable".equals(args[2]))
				return CommandBase.func_71530_a(args, new String[] { "true", "false" });
			if ("startsAt".equals(args[2]) || "expiresAt".equals(args[2]))
				return CommandBase.func_71530_a(args, new String[] { "clear" });
		}
		return null;
	}
}
