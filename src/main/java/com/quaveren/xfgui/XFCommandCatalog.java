/*
 * Builds a fixed, ordered list of command definitions once, when the class is first used, and then
 * lets callers read it and check whether a command's feature is switched on. Each entry goes
 * through add, which turns a short id into name, description and usage translation keys and works
 * out shorthand aliases from the root and subcommand. The static initializer runs build and then
 * validate, so the list is complete before any duplicate or missing-field check runs. Callers read
 * the entries through getCommands and filter them with isEnabled, which looks at live config
 * values on every call.
 */
package com.quaveren.xfgui;

import com.quaveren.config.PlayerPresenceConfig;
import com.quaveren.config.GameplayConfig;
import com.quaveren.config.XFConfig;
import com.quaveren.main.MainRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static-only holder for the catalog. All state sits in the one COMMANDS list, which is filled
 * during class initialization and never changed afterwards through this class.
 */
public final class XFCommandCatalog
{
    /**
     * Java runs static field initializers and static blocks in the order they appear, so this list
     * must be declared above the static block. If the block were moved above it, build would call
     * add while COMMANDS was still null and class initialization would fail with a
     * NullPointerException.
     */
    private static final List<XFCommandDefinition> COMMANDS = new ArrayList<XFCommandDefinition>();

    /**
     * Runs once, on the first use of the class. That use also forces PlayerPresenceConfig to
     * initialize, because build reads its SETTINGS array. An exception thrown here would leave the
     * class unusable for the rest of the run.
     */
    static
    {
        // Fills COMMANDS in source order. That order is the order callers later see through
        // getCommands.
        build();
        // Must come after build, because it checks the finished list. It logs problems but leaves
        // every entry in place.
        validate();
    }

    /**
     * Blocks instantiation, since every member is static.
     */
    private XFCommandCatalog() {}

    /**
     * Gives callers the full catalog, including commands whose feature is turned off. Callers that
     * should hide those entries have to filter each one through isEnabled.
     */
    public static List<XFCommandDefinition> getCommands()
    {
        // The wrapper is a read-only view over the same list, so add, remove or set on it throws
        // UnsupportedOperationException. Because the catalog is only filled during class
        // initialization, the view's contents do not change after that.
        return Collections.unmodifiableList(COMMANDS);
    }

    /**
     * Maps a definition's configRequirement tag to a config switch, and reads the switch on every
     * call rather than caching it. A config change therefore shows up the next time this is asked.
     * The command must not be null, because its field is read straight away.
     */
    public static boolean isEnabled(XFCommandDefinition command)
    {
        // Entries built with a null requirement, which is most of them, are never gated.
        if(command.configRequirement == null) return true;
        // Every entry under the "tdm" root is tagged "tdm", so turning XFConfig.enableTDM off
        // hides that whole group at once.
        if("tdm".equals(command.configRequirement)) return XFConfig.enableTDM;
        // Only the "xflags" entry carries this tag. Its availability is whatever GameplayConfig.b
        // returns for the key "enableConquestFlagsCommand".
        if("xflags".equals(command.configRequirement)) return GameplayConfig.b("enableConquestFlagsCommand");
        // Gates "c_flag_seturl", "c_flag_clear" and "c_flag_reload". The plain "c_flag" entry has
        // no tag and stays enabled either way.
        if("customflags".equals(command.configRequirement)) return XFConfig.enableCustomFactionFlags;
        // An unknown tag falls through to true. For example, an entry mistyped as "customflag"
        // would always show as enabled. Any new tag passed to add therefore needs its own branch
        // above.
        return true;
    }

    /**
     * Shorthand for a positional argument made with the three-value constructor. It is used for
     * single-token values such as INTEGER, FACTION or ONLINE_PLAYER.
     */
    private static XFCommandArgument arg(String label, XFCommandArgument.Type type, boolean required)
    {
        // Only label, type and required are passed here. Whatever the three-value constructor sets
        // for the remainder flag and the option list applies, so multi-word text should go through
        // text instead.
        return new XFCommandArgument(label, type, required);
    }

    /**
     * Builds a text argument, where remainder chooses both the type and the remainder flag. Every
     * call in this class passes remainder as true, so each one yields FREE_TEXT.
     */
    private static XFCommandArgument text(String label, boolean required, boolean remainder)
    {
        // Worked example: text("xf.arg.reason", false, true) gives a FREE_TEXT argument that is
        // not required and is flagged as remainder. With remainder false the same call would give
        // OPTIONAL_TEXT, and the flag would be false.
        return new XFCommandArgument(label, remainder ? XFCommandArgument.Type.FREE_TEXT : XFCommandArgument.Type.OPTIONAL_TEXT, required, remainder);
    }

    /**
     * Appends one definition to COMMANDS, building its name and description keys from the id. For
     * id "c_help", they become "xf.command.c_help.name" and "xf.command.c_help.desc", and the
     * usage "/c help {page}" becomes "xf.command.c_help.usage". A usage such as
     * "commands.hfr.daily.usage" is passed through unchanged. Ids must be unique for validate to
     * pass, but root and subcommand pairs may repeat. The arguments array keeps the order given
     * here.
     */
    private static void add(String id, XFCommandDefinition.Category category, String root, String subcommand, String usage,
        boolean confirmation, int operatorLevel, String rank, String configRequirement, XFCommandArgument... arguments)
    {
        // Literal "/..." usages are replaced by a per-command translation key; anything else is already a key.
        COMMANDS.add(new XFCommandDefinition(
            id, category,
            "xf.command." + id + ".name",
            "xf.command." + id + ".desc",
            root, subcommand, aliases(root, subcommand),
            usage.startsWith("/") ? "xf.command." + id + ".usage" : usage,
            arguments, operatorLevel, rank, confirmation, configRequirement));
    }

    /**
     * Works out shorthand forms from the root alone, keeping the subcommand text. It gives at most
     * one alias, and the result is a new array on every call.
     */
    private static String[] aliases(String root, String subcommand)
    {
        // For root "clowder" with subcommand "flag seturl", the alias is "/c flag seturl". With a
        // null subcommand, it is just "/c".
        if("clowder".equals(root)) return new String[] {"/c" + (subcommand == null ? "" : " " + subcommand)};
        // The same pattern for the admin root. For example, subcommand "earth pregen start" gives
        // "/xc earth pregen start".
        if("xclowder".equals(root)) return new String[] {"/xc" + (subcommand == null ? "" : " " + subcommand)};
        // The subcommand is ignored here. Any "xdaily" entry gets "/daily" no matter what its
        // subcommand is, and the catalog only registers it with a null subcommand.
        if("xdaily".equals(root)) return new String[] {"/daily"};
        // For example, "xshop" with "removeoffer" gives "/shop removeoffer".
        if("xshop".equals(root)) return new String[] {"/shop" + (subcommand == null ? "" : " " + subcommand)};
        // Every other root, such as "cc", "tdm", "stonedrop" or "xmute", gets an empty array
        // rather than null.
        return new String[0];
    }

    /**
     * Registers every entry in a fixed order, grouped roughly by root. The order is presence
     * admin, daily reward, player "clowder" commands, utilities and "xclowder" admin, shop, chat
     * and stonedrop, "earth" tooling, and finally "tdm". Each call ends up in add. The level, rank
     * and tag values passed here are only stored in the definitions. The checks that use them live
     * elsewhere, except for the tag, which isEnabled reads.
     */
    private static void build()
    {
        // This fixed "presence show" entry comes before the generated setter entries. Because its
        // usage does not start with "/", the key "commands.hfr.presence.usage" is kept as given.
        add("xc_presence_show", XFCommandDefinition.Category.ADMIN, "xclowder", "presence show", "commands.hfr.presence.usage", false, 3, null, null);
        // Adds one setter entry per name in PlayerPresenceConfig.SETTINGS, in that array's order.
        // Each gets the id "xc_presence_<setting>" and the subcommand "presence set <setting>". An
        // empty array would add none, and repeated names would trip validate's duplicate-id check.
        for(String setting : PlayerPresenceConfig.SETTINGS)
        {
            // Only the exact name "afkTimeoutSeconds" gets an INTEGER argument labelled
            // "xf.arg.presence_timeout". Every other setting gets a BOOLEAN argument labelled
            // "xf.arg.presence_enabled". Both are required.
            add("xc_presence_" + setting, XFCommandDefinition.Category.ADMIN, "xclowder", "presence set " + setting,
                "commands.hfr.presence." + setting + ".usage", false, 3, null, null,
                arg("afkTimeoutSeconds".equals(setting) ? "xf.arg.presence_timeout" : "xf.arg.presence_enabled",
                    "afkTimeoutSeconds".equals(setting) ? XFCommandArgument.Type.INTEGER : XFCommandArgument.Type.BOOLEAN, true));
        }

        // The player-facing daily command has a null subcommand, so its alias is just "/daily".
        // Its usage is a translation key rather than a literal.
        add("xdaily", XFCommandDefinition.Category.UTILITIES, "xdaily", null, "commands.hfr.daily.usage", false, 0, null, null);
        // Adds the argument-free admin daily actions through the daily helper. Of these eight,
        // only "disable" is marked as needing confirmation. A two-word action such as "milestone
        // list" still becomes a single entry.
        for(String action : new String[] {"help", "list", "status", "reload", "settings", "enable", "disable", "milestone list"})
            daily(action, "disable".equals(action));
        // The reward id is a single OPTIONAL_TEXT token rather than a remainder, so ids containing
        // spaces cannot be given in one argument.
        daily("show", false, arg("xf.arg.daily_id", XFCommandArgument.Type.OPTIONAL_TEXT, true));
        // The count argument is optional, while id and weight are required. The arguments keep
        // this order in the definition.
        daily("addheld", false, arg("xf.arg.daily_id", XFCommandArgument.Type.OPTIONAL_TEXT, true), arg("xf.arg.daily_weight", XFCommandArgument.Type.INTEGER, true), arg("xf.arg.daily_count", XFCommandArgument.Type.INTEGER, false));
        daily("setheld", false, arg("xf.arg.daily_id", XFCommandArgument.Type.OPTIONAL_TEXT, true), arg("xf.arg.daily_count", XFCommandArgument.Type.INTEGER, false));
        daily("setweight", false, arg("xf.arg.daily_id", XFCommandArgument.Type.OPTIONAL_TEXT, true), arg("xf.arg.daily_weight", XFCommandArgument.Type.INTEGER, true));
        daily("setcount", false, arg("xf.arg.daily_id", XFCommandArgument.Type.OPTIONAL_TEXT, true), arg("xf.arg.daily_count", XFCommandArgument.Type.INTEGER, true));
        // "remove" is marked as needing confirmation, while "show" and the setter entries above
        // are not.
        daily("remove", true, arg("xf.arg.daily_id", XFCommandArgument.Type.OPTIONAL_TEXT, true));
        daily("timezone", false, arg("xf.arg.daily_zone", XFCommandArgument.Type.OPTIONAL_TEXT, true));
        // The day count comes before the reward id here. This is the reverse of the order used by
        // the id-first setters above.
        daily("milestone set", false, arg("xf.arg.daily_days", XFCommandArgument.Type.INTEGER, true), arg("xf.arg.daily_id", XFCommandArgument.Type.OPTIONAL_TEXT, true));
        daily("milestone remove", true, arg("xf.arg.daily_days", XFCommandArgument.Type.INTEGER, true));
        // Needs confirmation and takes an online player rather than free text.
        daily("reset", true, arg("xf.arg.player", XFCommandArgument.Type.ONLINE_PLAYER, true));

        // Starts the "clowder" group. Every entry in it gets a "/c …" alias, and its literal usage
        // is swapped for "xf.command.<id>.usage".
        add("c_help", XFCommandDefinition.Category.HELP, "clowder", "help", "/c help {page}", false, 0, null, null, arg("xf.arg.page", XFCommandArgument.Type.INTEGER, false));
        // The faction name is a FREE_TEXT remainder, so a multi-word name is one argument.
        add("c_create", XFCommandDefinition.Category.FACTION, "clowder", "create", "/c create <name>", false, 0, null, null, text("xf.arg.faction_name", true, true));
        add("c_info", XFCommandDefinition.Category.FACTION, "clowder", "info", "/c info {faction}", false, 0, null, null, arg("xf.arg.faction", XFCommandArgument.Type.FACTION, false));
        add("c_list", XFCommandDefinition.Category.FACTION, "clowder", "list", "/c list", false, 0, null, null);
        add("c_comrades", XFCommandDefinition.Category.MEMBERS, "clowder", "comrades", "/c comrades", false, 0, null, null);
        add("c_alliance", XFCommandDefinition.Category.ALLIANCES, "clowder", "alliance", "/c alliance", false, 0, null, null);
        add("c_join", XFCommandDefinition.Category.MEMBERS, "clowder", "join", "/c join <faction>", false, 0, null, null, arg("xf.arg.faction", XFCommandArgument.Type.FACTION, true));
        // The rank "Officer" is stored with the definition. Entries with a null rank carry no such
        // value.
        add("c_invite", XFCommandDefinition.Category.MEMBERS, "clowder", "invite", "/c invite <player>", false, 0, "Officer", null, arg("xf.arg.player", XFCommandArgument.Type.ONLINE_PLAYER, true));
        add("c_uninvite", XFCommandDefinition.Category.MEMBERS, "clowder", "uninvite", "/c uninvite <player>", false, 0, "Officer", null, arg("xf.arg.player", XFCommandArgument.Type.FREE_TEXT, true));
        add("c_apply", XFCommandDefinition.Category.MEMBERS, "clowder", "apply", "/c apply <faction>", false, 0, null, null, arg("xf.arg.faction", XFCommandArgument.Type.FACTION, true));
        // Marked as needing confirmation even though it takes no arguments.
        add("c_leave", XFCommandDefinition.Category.MEMBERS, "clowder", "leave", "/c leave", true, 0, null, null);
        add("c_accept", XFCommandDefinition.Category.MEMBERS, "clowder", "accept", "/c accept <player>", false, 0, "Officer", null, arg("xf.arg.applicant", XFCommandArgument.Type.APPLICANT, true));
        add("c_deny", XFCommandDefinition.Category.MEMBERS, "clowder", "deny", "/c deny <player>", false, 0, "Officer", null, arg("xf.arg.applicant", XFCommandArgument.Type.APPLICANT, true));
        add("c_applicants", XFCommandDefinition.Category.MEMBERS, "clowder", "applicants", "/c applicants", false, 0, "Officer", null);
        // Kick, owner and similar entries in this group combine a rank value with the confirmation
        // flag.
        add("c_kick", XFCommandDefinition.Category.MEMBERS, "clowder", "kick", "/c kick <player>", true, 0, "Officer", null, arg("xf.arg.member", XFCommandArgument.Type.FACTION_MEMBER, true));
        // Promote and demote store the rank "Leader" rather than "Officer".
        add("c_promote", XFCommandDefinition.Category.MEMBERS, "clowder", "promote", "/c promote <player>", false, 0, "Leader", null, arg("xf.arg.member", XFCommandArgument.Type.FACTION_MEMBER, true));
        add("c_demote", XFCommandDefinition.Category.MEMBERS, "clowder", "demote", "/c demote <player>", false, 0, "Leader", null, arg("xf.arg.member", XFCommandArgument.Type.FACTION_MEMBER, true));
        add("c_owner", XFCommandDefinition.Category.MEMBERS, "clowder", "owner", "/c owner <player>", true, 0, "Leader", null, arg("xf.arg.member", XFCommandArgument.Type.FACTION_MEMBER, true));
        add("c_rename", XFCommandDefinition.Category.FACTION, "clowder", "rename", "/c rename <name>", false, 0, "Officer", null, text("xf.arg.faction_name", true, true));
        add("c_color", XFCommandDefinition.Category.FACTION, "clowder", "color", "/c color <hexadecimal>", false, 0, "Officer", null, arg("xf.arg.color", XFCommandArgument.Type.HEX_COLOR, true));
        add("c_motd", XFCommandDefinition.Category.FACTION, "clowder", "motd", "/c motd <message>", false, 0, "Officer", null, text("xf.arg.message", true, true));
        add("c_listflags", XFCommandDefinition.Category.FACTION, "clowder", "listflags", "/c listflags {page}", false, 0, null, null, arg("xf.arg.page", XFCommandArgument.Type.INTEGER, false));
        add("c_flag", XFCommandDefinition.Category.FACTION, "clowder", "flag", "/c flag <flag>", false, 0, "Leader", null, arg("xf.arg.flag", XFCommandArgument.Type.FLAG, true));
        // These three flag sub-entries are the only ones tagged "customflags". isEnabled hides
        // them when XFConfig.enableCustomFactionFlags is false. The parent "c_flag" entry has no
        // tag.
        add("c_flag_seturl", XFCommandDefinition.Category.FACTION, "clowder", "flag seturl", "/c flag seturl <https URL>", false, 0, "Leader", "customflags", arg("xf.arg.url", XFCommandArgument.Type.URL, true));
        add("c_flag_clear", XFCommandDefinition.Category.FACTION, "clowder", "flag clear", "/c flag clear", true, 0, "Leader", "customflags");
        add("c_flag_reload", XFCommandDefinition.Category.FACTION, "clowder", "flag reload", "/c flag reload", false, 0, "Leader", "customflags");
        add("c_gracebuild", XFCommandDefinition.Category.UTILITIES, "clowder", "gracebuild", "/c gracebuild", false, 0, "Leader", null);
        add("c_capital", XFCommandDefinition.Category.CITIES, "clowder", "capital", "/c capital", false, 0, null, null);
        add("c_capital_set", XFCommandDefinition.Category.CITIES, "clowder", "capital set", "/c capital set <city>", false, 0, "Leader", null, arg("xf.arg.city", XFCommandArgument.Type.CITY, true));
        add("c_sethome", XFCommandDefinition.Category.TERRITORY, "clowder", "sethome", "/c sethome", false, 0, "Officer", null);
        add("c_home", XFCommandDefinition.Category.TERRITORY, "clowder", "home", "/c home", false, 0, null, null);
        add("c_setwarp", XFCommandDefinition.Category.TERRITORY, "clowder", "setwarp", "/c setwarp <name>", false, 0, null, null, arg("xf.arg.warp", XFCommandArgument.Type.OPTIONAL_TEXT, true));
        add("c_delwarp", XFCommandDefinition.Category.TERRITORY, "clowder", "delwarp", "/c delwarp <name>", true, 0, null, null, arg("xf.arg.warp", XFCommandArgument.Type.WARP, true));
        add("c_warp", XFCommandDefinition.Category.TERRITORY, "clowder", "warp", "/c warp <name>", false, 0, null, null, arg("xf.arg.warp", XFCommandArgument.Type.WARP, true));
        add("c_warps", XFCommandDefinition.Category.TERRITORY, "clowder", "warps", "/c warps", false, 0, null, null);
        add("c_claim", XFCommandDefinition.Category.CITIES, "clowder", "claim", "/c claim <city name>", false, 0, null, null, text("xf.arg.city", true, true));
        add("c_city_upgrade", XFCommandDefinition.Category.CITIES, "clowder", "city upgrade", "/c city upgrade", false, 0, "Officer", null);
        add("c_city_cancelmove", XFCommandDefinition.Category.CITIES, "clowder", "city cancelmove", "/c city cancelmove", false, 0, "Leader", null);
        add("c_city_recovermove", XFCommandDefinition.Category.CITIES, "clowder", "city recovermove", "/c city recovermove", false, 0, "Leader", null);
        // Stores "ClaimRename" as its rank string. This is the only entry here that uses a rank
        // other than "Officer" or "Leader".
        add("c_nameclaim", XFCommandDefinition.Category.CITIES, "clowder", "nameclaim", "/c nameclaim <name>", false, 0, "ClaimRename", null, text("xf.arg.claim_name", true, true));
        add("c_balance", XFCommandDefinition.Category.ECONOMY, "clowder", "balance", "/c balance", false, 0, null, null);
        add("c_deposit", XFCommandDefinition.Category.ECONOMY, "clowder", "deposit", "/c deposit <amount>", false, 0, null, null, arg("xf.arg.amount", XFCommandArgument.Type.INTEGER, true));
        add("c_befriend", XFCommandDefinition.Category.ALLIANCES, "clowder", "befriend", "/c befriend <faction>", false, 0, "Officer", null, arg("xf.arg.faction", XFCommandArgument.Type.FACTION, true));
        add("c_acceptfriend", XFCommandDefinition.Category.ALLIANCES, "clowder", "acceptfriend", "/c acceptfriend <player>", false, 0, "Officer", null, arg("xf.arg.player", XFCommandArgument.Type.ONLINE_PLAYER, true));
        add("c_unfriend", XFCommandDefinition.Category.ALLIANCES, "clowder", "unfriend", "/c unfriend <faction>", true, 0, "Officer", null, arg("xf.arg.ally", XFCommandArgument.Type.ALLY, true));
        add("c_setallywarp", XFCommandDefinition.Category.ALLIANCES, "clowder", "setallywarp", "/c setallywarp", false, 0, "Officer", null);
        add("c_allywarp", XFCommandDefinition.Category.ALLIANCES, "clowder", "allywarp", "/c allywarp <faction>", false, 0, null, null, arg("xf.arg.ally", XFCommandArgument.Type.ALLY, true));
        add("c_merge", XFCommandDefinition.Category.ALLIANCES, "clowder", "merge", "/c merge <faction>", true, 0, "Leader", null, arg("xf.arg.faction", XFCommandArgument.Type.FACTION, true));
        add("c_acceptmerge", XFCommandDefinition.Category.ALLIANCES, "clowder", "acceptmerge", "/c acceptmerge <faction>", true, 0, "Leader", null, arg("xf.arg.faction", XFCommandArgument.Type.FACTION, true));
        // The id "c_war" does not match the subcommand "declarewar". The keys follow the id, such
        // as "xf.command.c_war.name", while the alias follows the subcommand and becomes "/c
        // declarewar".
        add("c_war", XFCommandDefinition.Category.WAR, "clowder", "declarewar", "/c declarewar <faction>", true, 0, "Leader", null, arg("xf.arg.enemy", XFCommandArgument.Type.FACTION, true));
        add("c_listwars", XFCommandDefinition.Category.WAR, "clowder", "listwars", "/c listwars", false, 0, null, null);
        // The first argument is FACTION_TOKEN rather than FACTION, and an optional CITY follows
        // it.
        add("c_peace", XFCommandDefinition.Category.WAR, "clowder", "peace", "/c peace <faction> {city}", false, 0, "Leader", null, arg("xf.arg.enemy", XFCommandArgument.Type.FACTION_TOKEN, true), arg("xf.arg.city", XFCommandArgument.Type.CITY, false));
        add("c_acceptpeace", XFCommandDefinition.Category.WAR, "clowder", "acceptpeace", "/c acceptpeace <faction>", false, 0, "Leader", null, arg("xf.arg.faction", XFCommandArgument.Type.FACTION, true));
        add("c_ceasefire", XFCommandDefinition.Category.WAR, "clowder", "ceasefire", "/c ceasefire <faction>", false, 0, "Leader", null, arg("xf.arg.enemy", XFCommandArgument.Type.ENEMY, true));
        add("c_acceptceasefire", XFCommandDefinition.Category.WAR, "clowder", "acceptceasefire", "/c acceptceasefire <faction>", false, 0, "Leader", null, arg("xf.arg.faction", XFCommandArgument.Type.FACTION, true));
        add("c_surrender", XFCommandDefinition.Category.WAR, "clowder", "surrender", "/c surrender <faction>", true, 0, "Leader", null, arg("xf.arg.enemy", XFCommandArgument.Type.ENEMY, true));
        add("c_acceptsurrender", XFCommandDefinition.Category.WAR, "clowder", "acceptsurrender", "/c acceptsurrender <faction>", true, 0, "Leader", null, arg("xf.arg.faction", XFCommandArgument.Type.FACTION, true));
        add("c_defendally", XFCommandDefinition.Category.WAR, "clowder", "defendally", "/c defendally <ally>", false, 0, "Leader", null, arg("xf.arg.ally", XFCommandArgument.Type.ALLY, true));
        // The ids "enemy" and "unenemy" have no "c_" prefix, so their keys are
        // "xf.command.enemy.*" and "xf.command.unenemy.*". Their alias is still "/c enemy" or "/c
        // unenemy", because aliases depend on the root.
        add("enemy", XFCommandDefinition.Category.WAR, "clowder", "enemy", "/c enemy <faction>", true, 0, "Leader", null, arg("xf.arg.faction", XFCommandArgument.Type.FACTION, true));
        add("unenemy", XFCommandDefinition.Category.WAR, "clowder", "unenemy", "/c unenemy <faction>", true, 0, "Leader", null, arg("xf.arg.enemy", XFCommandArgument.Type.ENEMY, true));
        // The root "cc" with a null subcommand gets no alias, because aliases has no branch for
        // "cc".
        add("cc", XFCommandDefinition.Category.CHAT, "cc", null, "/cc", false, 0, null, null);

        add("xmap", XFCommandDefinition.Category.UTILITIES, "xmap", null, "/xmap", false, 0, null, null);
        // The only entry tagged "xflags". isEnabled hides it when the gameplay key check returns
        // false.
        add("xflags", XFCommandDefinition.Category.UTILITIES, "xflags", null, "/xflags", false, 0, null, "xflags");
        add("xmulti", XFCommandDefinition.Category.UTILITIES, "xmulti", null, "/xmulti", false, 0, null, null);
        add("ignore", XFCommandDefinition.Category.CHAT, "xignore", null, "/xignore <player>", false, 0, null, null, arg("xf.arg.player", XFCommandArgument.Type.ONLINE_PLAYER, true));
        // Starts the "xclowder" admin block. Most entries here pass 3 as operatorLevel, and each
        // gets an "/xc …" alias.
        add("xc_help", XFCommandDefinition.Category.ADMIN, "xclowder", "help", "/xc help {page}", false, 3, null, null, arg("xf.arg.page", XFCommandArgument.Type.INTEGER, false));
        add("xc_forcejoin", XFCommandDefinition.Category.ADMIN, "xclowder", "forcejoin", "/xc forcejoin <faction>", false, 3, null, null, arg("xf.arg.faction", XFCommandArgument.Type.FACTION, true));
        add("xc_forcekick", XFCommandDefinition.Category.ADMIN, "xclowder", "forcekick", "/xc forcekick <player>", true, 3, null, null, arg("xf.arg.player", XFCommandArgument.Type.ONLINE_PLAYER, true));
        add("xc_forcedisband", XFCommandDefinition.Category.ADMIN, "xclowder", "forcedisband", "/xc forcedisband <faction>", true, 3, null, null, arg("xf.arg.faction", XFCommandArgument.Type.FACTION, true));
        add("xc_forcerename", XFCommandDefinition.Category.ADMIN, "xclowder", "forcerename", "/xc forcerename <faction_name>", false, 3, null, null, text("xf.arg.faction_name", true, true));
        add("xc_disband", XFCommandDefinition.Category.ADMIN, "xclowder", "disband", "/xc disband <faction>", true, 3, null, null, arg("xf.arg.faction", XFCommandArgument.Type.FACTION, true));
        add("xc_rename", XFCommandDefinition.Category.ADMIN, "xclowder", "rename", "/xc rename <faction_name>", false, 3, null, null, text("xf.arg.faction_name", true, true));
        add("xc_resetbuildgrace", XFCommandDefinition.Category.ADMIN, "xclowder", "resetbuildgrace", "/xc resetbuildgrace <faction>", false, 3, null, null, arg("xf.arg.faction", XFCommandArgument.Type.FACTION, true));
        add("xc_endbuildgrace", XFCommandDefinition.Category.ADMIN, "xclowder", "endbuildgrace", "/xc endbuildgrace <faction>", false, 3, null, null, arg("xf.arg.faction", XFCommandArgument.Type.FACTION, true));
        // Uses the long constructor with the remainder flag set to false and a fixed list of
        // allowed values. Three arguments in a row are all required.
        add("xc_setclaim", XFCommandDefinition.Category.ADMIN, "xclowder", "setclaim", "/xc setclaim <wild|safe|war> <s|c> <radius>", true, 3, null, null,
            new XFCommandArgument("xf.arg.zone", XFCommandArgument.Type.ENUM, true, false, "wild", "safe", "war"),
            new XFCommandArgument("xf.arg.shape", XFCommandArgument.Type.ENUM, true, false, "s", "c"),
            arg("xf.arg.radius", XFCommandArgument.Type.INTEGER, true));
        add("xc_addprestige", XFCommandDefinition.Category.ADMIN, "xclowder", "addprestige", "/xc addprestige <faction> <amount>", false, 3, null, null,
            arg("xf.arg.faction", XFCommandArgument.Type.FACTION, true), arg("xf.arg.amount", XFCommandArgument.Type.INTEGER, true));
        // Each name becomes both a subcommand and an id suffix. For example, "hijack" gives the id
        // "xc_hijack", the usage "/xc hijack" and the alias "/xc hijack".
        String[] toggles = new String[] {
            "hijack", "deletedata", "warenable", "wardisable", "newplayerprotection",
            "resetnewplayerprotection", "endnewplayerprotection", "skipwarcooldowns",
            "skipwarcooldown", "ignorewarcooldowncheck", "ignorewaronlinecheck", "ignorewarstatecheck",
            "enablelegacywar"
        };
        // Adds one argument-free admin entry per toggle, in array order.
        for(String toggle : toggles)
        {
            // Confirmation is chosen by substring. For example, "deletedata", "wardisable",
            // "resetnewplayerprotection" and "hijack" are marked, while "warenable",
            // "endnewplayerprotection" and "skipwarcooldowns" are not. A new name that contains
            // "reset" anywhere would be marked as well.
            add("xc_" + toggle, XFCommandDefinition.Category.ADMIN, "xclowder", toggle, "/xc " + toggle,
                toggle.contains("delete") || toggle.contains("disable") || toggle.contains("reset") || toggle.contains("hijack"),
                3, null, null);
        }
        add("xc_factiontimeoutcreationreset", XFCommandDefinition.Category.ADMIN, "xclowder", "factiontimeoutcreationreset", "/xc factiontimeoutcreationreset <player>", true, 3, null, null, arg("xf.arg.player", XFCommandArgument.Type.ONLINE_PLAYER, true));
        add("xc_earth_status", XFCommandDefinition.Category.ADMIN, "xclowder", "earth status", "/xc earth status", false, 3, null, null);
        add("xc_earth_packs", XFCommandDefinition.Category.ADMIN, "xclowder", "earth packs", "/xc earth packs", false, 3, null, null);
        add("xc_earth_verify", XFCommandDefinition.Category.ADMIN, "xclowder", "earth verify", "/xc earth verify <pack-id>", false, 3, null, null, arg("xf.arg.pack", XFCommandArgument.Type.OPTIONAL_TEXT, true));
        add("xc_earth_check", XFCommandDefinition.Category.ADMIN, "xclowder", "earth check", "/xc earth check <chunkX> <chunkZ>", false, 3, null, null, arg("xf.arg.chunk_x", XFCommandArgument.Type.INTEGER, true), arg("xf.arg.chunk_z", XFCommandArgument.Type.INTEGER, true));

        // Shop entries use root "xshop" and operatorLevel 3, with "/shop …" aliases such as "/shop
        // create".
        add("xshop_create", XFCommandDefinition.Category.ECONOMY, "xshop", "create", "/xshop create <name>", false, 3, null, null, text("xf.arg.shop", true, true));
        add("xshop_delete", XFCommandDefinition.Category.ECONOMY, "xshop", "delete", "/xshop delete <shop>", true, 3, null, null, text("xf.arg.shop", true, true));
        // The shop is one OPTIONAL_TEXT token, and the new name is a FREE_TEXT remainder placed
        // last, so only the final argument can hold spaces.
        add("xshop_rename", XFCommandDefinition.Category.ECONOMY, "xshop", "rename", "/xshop rename <ID/name> <new name>", false, 3, null, null, arg("xf.arg.shop", XFCommandArgument.Type.OPTIONAL_TEXT, true), text("xf.arg.value", true, true));
        add("xshop_list", XFCommandDefinition.Category.ECONOMY, "xshop", "list", "/xshop list {page}", false, 3, null, null, arg("xf.arg.page", XFCommandArgument.Type.INTEGER, false));
        add("xshop_edit", XFCommandDefinition.Category.ECONOMY, "xshop", "edit", "/xshop edit <shop>", false, 3, null, null, text("xf.arg.shop", true, true));
        // A required token is followed by two required fixed-option arguments, one naming the
        // setting and one being "on" or "off".
        add("xshop_set", XFCommandDefinition.Category.ECONOMY, "xshop", "set", "/xshop set <ID/name> <setting> <on|off>", false, 3, null, null,
            arg("xf.arg.shop", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            new XFCommandArgument("xf.arg.mode", XFCommandArgument.Type.ENUM, true, false, "enabled", "visible", "adminOnly"),
            new XFCommandArgument("xf.arg.value", XFCommandArgument.Type.ENUM, true, false, "on", "off"));
        add("xshop_link", XFCommandDefinition.Category.ECONOMY, "xshop", "link", "/xshop link <ID/name> <x> <y> <z>", false, 3, null, null,
            arg("xf.arg.shop", XFCommandArgument.Type.OPTIONAL_TEXT, true), arg("xf.arg.block_x", XFCommandArgument.Type.INTEGER, true),
            arg("xf.arg.block_y", XFCommandArgument.Type.INTEGER, true), arg("xf.arg.block_z", XFCommandArgument.Type.INTEGER, true));
        add("xshop_unlink", XFCommandDefinition.Category.ECONOMY, "xshop", "unlink", "/xshop unlink <x> <y> <z>", false, 3, null, null,
            arg("xf.arg.block_x", XFCommandArgument.Type.INTEGER, true), arg("xf.arg.block_y", XFCommandArgument.Type.INTEGER, true), arg("xf.arg.block_z", XFCommandArgument.Type.INTEGER, true));
        add("xshop_add", XFCommandDefinition.Category.ECONOMY, "xshop", "add", "/xshop add <shop>", false, 3, null, null, text("xf.arg.shop", true, true));
        add("xshop_removeoffer", XFCommandDefinition.Category.ECONOMY, "xshop", "removeoffer", "/xshop removeoffer <ID/name> <index>", true, 3, null, null,
            arg("xf.arg.shop", XFCommandArgument.Type.OPTIONAL_TEXT, true), arg("xf.arg.index", XFCommandArgument.Type.INTEGER, true));

        // The root "xplayer" with a null subcommand has no alias. Its first argument accepts only
        // the six listed values, and an online player follows.
        add("xplayer", XFCommandDefinition.Category.ADMIN, "xplayer", null, "/xplayer <cbt|ramranch|fps|tilt|shader|vomit> <player>", false, 3, null, null,
            new XFCommandArgument("xf.arg.mode", XFCommandArgument.Type.ENUM, true, false, "cbt", "ramranch", "fps", "tilt", "shader", "vomit"),
            arg("xf.arg.player", XFCommandArgument.Type.ONLINE_PLAYER, true));
        add("xdebug", XFCommandDefinition.Category.UTILITIES, "xdebug", null, "/xdebug <player>", false, 0, null, null, arg("xf.arg.player", XFCommandArgument.Type.ONLINE_PLAYER, true));
        // Registered under the "clowder" root with the id "stonedrops", so its alias is "/c
        // stonedrops". Its page argument is optional.
        add("stonedrops", XFCommandDefinition.Category.UTILITIES, "clowder", "stonedrops", "/c stonedrops {page}", false, 0, null, null, arg("xf.arg.page", XFCommandArgument.Type.INTEGER, false));
        // Passes 4 as operatorLevel. The optional reason is a FREE_TEXT remainder placed last
        // after two required single-token arguments.
        add("mute", XFCommandDefinition.Category.ADMIN, "xmute", null, "/xmute <player> <seconds|perm> [reason]", false, 4, null, null, arg("xf.arg.player", XFCommandArgument.Type.ONLINE_PLAYER, true), arg("xf.arg.duration", XFCommandArgument.Type.OPTIONAL_TEXT, true), text("xf.arg.reason", false, true));
        add("unmute", XFCommandDefinition.Category.ADMIN, "xunmute", null, "/xunmute <player>", false, 4, null, null, arg("xf.arg.player", XFCommandArgument.Type.ONLINE_PLAYER, true));
        add("invsee", XFCommandDefinition.Category.ADMIN, "invsee", null, "/invsee <player> [armorslots]", false, 2, null, null, arg("xf.arg.player", XFCommandArgument.Type.ONLINE_PLAYER, true), new XFCommandArgument("xf.arg.mode", XFCommandArgument.Type.ENUM, false, false, "", "armorslots"));
        add("c_disband", XFCommandDefinition.Category.FACTION, "clowder", "disband", "/c disband <exact faction name>", true, 0, "Leader", null, text("xf.arg.faction_name", true, true));
        add("c_permissions", XFCommandDefinition.Category.TERRITORY, "clowder", "permissions", "/c permissions", false, 0, null, null);
        // Shares root "clowder" and subcommand "permissions" with "c_permissions". The two stay
        // apart only by id and arguments, and validate accepts this because it checks ids alone.
        add("c_permissions_set", XFCommandDefinition.Category.TERRITORY, "clowder", "permissions", "/c permissions <ally|neutral> <permission> <true|false>", false, 0, "Officer", null,
            new XFCommandArgument("xf.arg.relationship", XFCommandArgument.Type.ENUM, true, false, "ally", "neutral"),
            new XFCommandArgument("xf.arg.permission", XFCommandArgument.Type.ENUM, true, false, "build", "destroy", "container", "interact", "switch"),
            new XFCommandArgument("xf.arg.value", XFCommandArgument.Type.ENUM, true, false, "true", "false"));
        add("c_retreat", XFCommandDefinition.Category.WAR, "clowder", "retreat", "/c retreat", false, 0, null, null);
        add("c_city_terrain", XFCommandDefinition.Category.CITIES, "clowder", "city terrain", "/c city terrain", false, 0, null, null);
        add("c_city_terrain_retry", XFCommandDefinition.Category.CITIES, "clowder", "city terrain retry", "/c city terrain retry", false, 0, "Officer", null);
        add("cc_public", XFCommandDefinition.Category.CHAT, "cc", "public", "/cc public", false, 0, null, null);
        add("cc_faction", XFCommandDefinition.Category.CHAT, "cc", "faction", "/cc faction", false, 0, null, null);
        add("cc_alliance", XFCommandDefinition.Category.CHAT, "cc", "alliance", "/cc alliance", false, 0, null, null);
        add("cc_mute", XFCommandDefinition.Category.CHAT, "cc", "mute", "/cc mute", false, 0, null, null);
        add("cc_unmute", XFCommandDefinition.Category.CHAT, "cc", "unmute", "/cc unmute", false, 0, null, null);

        add("xwallart", XFCommandDefinition.Category.UTILITIES, "xwallart", null, "/xwallart", false, 0, null, null);
        // The usage here is already a key, "chatreward.hfr.collect_usage", so add keeps it rather
        // than deriving "xf.command.xrewards_collect.usage".
        add("xrewards_collect", XFCommandDefinition.Category.UTILITIES, "xrewards", "collect", "chatreward.hfr.collect_usage", false, 0, null, null);
        // The entry below also uses root "stonedrop" with a null subcommand. The two differ only
        // in their arguments, which are rarity alone here and rarity plus two heights there.
        add("stonedrop_add", XFCommandDefinition.Category.ADMIN, "stonedrop", null, "/stonedrop <rarity>", true, 4, null, null, arg("xf.arg.rarity", XFCommandArgument.Type.DECIMAL, true));
        add("stonedrop_add_range", XFCommandDefinition.Category.ADMIN, "stonedrop", null, "/stonedrop <rarity> <minY> <maxY>", true, 4, null, null, arg("xf.arg.rarity", XFCommandArgument.Type.DECIMAL, true), arg("xf.arg.min_y", XFCommandArgument.Type.INTEGER, true), arg("xf.arg.max_y", XFCommandArgument.Type.INTEGER, true));
        add("stonedrop_list", XFCommandDefinition.Category.ADMIN, "stonedrop", "list", "/stonedrop list", false, 4, null, null);
        add("stonedrop_remove", XFCommandDefinition.Category.ADMIN, "stonedrop", "remove", "/stonedrop remove <index>", true, 4, null, null, arg("xf.arg.index", XFCommandArgument.Type.INTEGER, true));
        add("xshop_help", XFCommandDefinition.Category.ECONOMY, "xshop", "help", "/xshop help", false, 3, null, null);
        add("xc_chatreward_list", XFCommandDefinition.Category.ADMIN, "xclowder", "chatreward list", "/xc chatreward list", false, 3, null, null);
        // The id is one token and the phrase is the trailing remainder, matching "<phrase...>" in
        // the usage.
        add("xc_chatreward_create", XFCommandDefinition.Category.ADMIN, "xclowder", "chatreward create", "/xc chatreward create <id> <phrase...>", false, 3, null, null, arg("xf.arg.chat_id", XFCommandArgument.Type.OPTIONAL_TEXT, true), text("xf.arg.phrase", true, true));
        add("xc_chatreward_show", XFCommandDefinition.Category.ADMIN, "xclowder", "chatreward show", "/xc chatreward show <id>", false, 3, null, null, arg("xf.arg.chat_id", XFCommandArgument.Type.OPTIONAL_TEXT, true));
        add("xc_chatreward_addheld", XFCommandDefinition.Category.ADMIN, "xclowder", "chatreward addheld", "/xc chatreward addheld <id>", false, 3, null, null, arg("xf.arg.chat_id", XFCommandArgument.Type.OPTIONAL_TEXT, true));
        add("xc_chatreward_set", XFCommandDefinition.Category.ADMIN, "xclowder", "chatreward set", "/xc chatreward set <id> <field> <value...>", false, 3, null, null,
            arg("xf.arg.chat_id", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            new XFCommandArgument("xf.arg.setting", XFCommandArgument.Type.ENUM, true, false, "phrase", "rewards", "repeatable", "cooldownSeconds", "startsAt", "expiresAt", "totalLimit"),
            text("xf.arg.value", true, true));
        add("xc_chatreward_enable", XFCommandDefinition.Category.ADMIN, "xclowder", "chatreward enable", "/xc chatreward enable <id>", false, 3, null, null, arg("xf.arg.chat_id", XFCommandArgument.Type.OPTIONAL_TEXT, true));
        add("xc_chatreward_disable", XFCommandDefinition.Category.ADMIN, "xclowder", "chatreward disable", "/xc chatreward disable <id>", true, 3, null, null, arg("xf.arg.chat_id", XFCommandArgument.Type.OPTIONAL_TEXT, true));
        add("xc_chatreward_remove", XFCommandDefinition.Category.ADMIN, "xclowder", "chatreward remove", "/xc chatreward remove <id>", true, 3, null, null, arg("xf.arg.chat_id", XFCommandArgument.Type.OPTIONAL_TEXT, true));
        // Besides the confirmation flag, this entry requires a literal "confirm" argument,
        // modelled as a one-option required ENUM.
        add("xc_chatreward_reset", XFCommandDefinition.Category.ADMIN, "xclowder", "chatreward reset", "/xc chatreward reset <id> confirm", true, 3, null, null, arg("xf.arg.chat_id", XFCommandArgument.Type.OPTIONAL_TEXT, true), new XFCommandArgument("xf.arg.confirmation", XFCommandArgument.Type.ENUM, true, false, "confirm"));
        add("xc_clearcreationcooldown", XFCommandDefinition.Category.ADMIN, "xclowder", "clearcreationcooldown", "/xc clearcreationcooldown <player-or-uuid>", true, 3, null, null, arg("xf.arg.player", XFCommandArgument.Type.OPTIONAL_TEXT, true));
        add("xc_editor_status", XFCommandDefinition.Category.ADMIN, "xclowder", "editor status", "/xc editor status", false, 3, null, null);
        add("xc_editor_commit", XFCommandDefinition.Category.ADMIN, "xclowder", "editor commit", "/xc editor commit", true, 3, null, null);
        add("xc_editor_cancel", XFCommandDefinition.Category.ADMIN, "xclowder", "editor cancel", "/xc editor cancel", false, 3, null, null);
        add("xc_editor_select", XFCommandDefinition.Category.ADMIN, "xclowder", "editor select", "/xc editor select <safezone|warzone|wilderness|border_exempt>", false, 3, null, null,
            new XFCommandArgument("xf.arg.zone", XFCommandArgument.Type.ENUM, true, false, "safezone", "warzone", "wilderness", "border_exempt"));
        add("xc_editor_point", XFCommandDefinition.Category.ADMIN, "xclowder", "editor point", "/xc editor point <a|b>", false, 3, null, null,
            new XFCommandArgument("xf.arg.corner", XFCommandArgument.Type.ENUM, true, false, "a", "b"));
        add("xc_worldborder_on", XFCommandDefinition.Category.ADMIN, "xclowder", "worldborder on", "/xc worldborder on", false, 3, null, null);
        add("xc_worldborder_off", XFCommandDefinition.Category.ADMIN, "xclowder", "worldborder off", "/xc worldborder off", true, 3, null, null);
        add("xc_worldborder_status", XFCommandDefinition.Category.ADMIN, "xclowder", "worldborder status", "/xc worldborder status", false, 3, null, null);
        add("xc_worldborder_wand", XFCommandDefinition.Category.ADMIN, "xclowder", "worldborder wand", "/xc worldborder wand", false, 3, null, null);
        add("xc_worldborder_exempt", XFCommandDefinition.Category.ADMIN, "xclowder", "worldborder exempt", "/xc worldborder exempt", true, 3, null, null);
        add("xc_worldborder_clearexemptions", XFCommandDefinition.Category.ADMIN, "xclowder", "worldborder clearexemptions", "/xc worldborder clearexemptions", true, 3, null, null);
        add("xc_leaderboard_give", XFCommandDefinition.Category.ADMIN, "xclowder", "leaderboard give", "/xc leaderboard give", false, 3, null, null);
        add("xc_leaderboard", XFCommandDefinition.Category.ADMIN, "xclowder", "leaderboard", "/xc leaderboard <x> <y> <z> <metric>", false, 3, null, null,
            arg("xf.arg.block_x", XFCommandArgument.Type.INTEGER, true), arg("xf.arg.block_y", XFCommandArgument.Type.INTEGER, true),
            arg("xf.arg.block_z", XFCommandArgument.Type.INTEGER, true), new XFCommandArgument("xf.arg.metric", XFCommandArgument.Type.ENUM, true, false, "territory", "prestige", "money", "kills"));
        add("xc_enderchest_show", XFCommandDefinition.Category.ADMIN, "xclowder", "enderchest show", "/xc enderchest show [setting]", false, 3, null, null,
            new XFCommandArgument("xf.arg.setting", XFCommandArgument.Type.ENUM, false, false, "enabled", "mode", "itemRules", "storageDenyList", "maxTotalItems", "itemQuantityLimits"));
        add("xc_enderchest_set", XFCommandDefinition.Category.ADMIN, "xclowder", "enderchest set", "/xc enderchest set <setting> <value...|clear>", false, 3, null, null,
            new XFCommandArgument("xf.arg.setting", XFCommandArgument.Type.ENUM, true, false, "enabled", "mode", "itemRules", "storageDenyList", "maxTotalItems", "itemQuantityLimits"),
            text("xf.arg.value", true, true));

        // The earth source, pregen, geo, roads and features entries pass 4 as operatorLevel,
        // unlike the earlier "earth" entries that pass 3.
        add("xc_earth_source_status", XFCommandDefinition.Category.ADMIN, "xclowder", "earth source status", "/xc earth source status", false, 4, null, null);
        // A required ENUM with the single option "earth2000", so the argument can take only that
        // one value.
        add("xc_earth_source_verify", XFCommandDefinition.Category.ADMIN, "xclowder", "earth source verify", "/xc earth source verify earth2000", false, 4, null, null, new XFCommandArgument("xf.arg.profile", XFCommandArgument.Type.ENUM, true, false, "earth2000"));
        add("xc_earth_pregen_status", XFCommandDefinition.Category.ADMIN, "xclowder", "earth pregen status", "/xc earth pregen status", false, 4, null, null);
        add("xc_earth_pregen_start", XFCommandDefinition.Category.ADMIN, "xclowder", "earth pregen start", "/xc earth pregen start earth2000", true, 4, null, null, new XFCommandArgument("xf.arg.profile", XFCommandArgument.Type.ENUM, true, false, "earth2000"));
        add("xc_earth_pregen_pause", XFCommandDefinition.Category.ADMIN, "xclowder", "earth pregen pause", "/xc earth pregen pause", false, 4, null, null);
        add("xc_earth_pregen_resume", XFCommandDefinition.Category.ADMIN, "xclowder", "earth pregen resume", "/xc earth pregen resume", false, 4, null, null);
        add("xc_earth_pregen_cancel", XFCommandDefinition.Category.ADMIN, "xclowder", "earth pregen cancel", "/xc earth pregen cancel", true, 4, null, null);
        add("xc_earth_geo_status", XFCommandDefinition.Category.ADMIN, "xclowder", "earth geo status", "/xc earth geo status", false, 4, null, null);
        add("xc_earth_geo_cancel", XFCommandDefinition.Category.ADMIN, "xclowder", "earth geo cancel", "/xc earth geo cancel", true, 4, null, null);
        add("xc_earth_geo_import", XFCommandDefinition.Category.ADMIN, "xclowder", "earth geo import", "/xc earth geo import <dataset-id>", false, 4, null, null, arg("xf.arg.dataset", XFCommandArgument.Type.OPTIONAL_TEXT, true));
        add("xc_earth_geo_select", XFCommandDefinition.Category.ADMIN, "xclowder", "earth geo select", "/xc earth geo select <dataset-id>", true, 4, null, null, arg("xf.arg.dataset", XFCommandArgument.Type.OPTIONAL_TEXT, true));
        add("xc_earth_geo_info", XFCommandDefinition.Category.ADMIN, "xclowder", "earth geo info", "/xc earth geo info <dataset-id>", false, 4, null, null, arg("xf.arg.dataset", XFCommandArgument.Type.OPTIONAL_TEXT, true));
        add("xc_earth_roads_status", XFCommandDefinition.Category.ADMIN, "xclowder", "earth roads status", "/xc earth roads status", false, 4, null, null);
        // Four required INTEGER chunk bounds in min-X, min-Z, max-X, max-Z order. Nothing here
        // checks that the minimums are below the maximums.
        add("xc_earth_roads_preview", XFCommandDefinition.Category.ADMIN, "xclowder", "earth roads preview", "/xc earth roads preview <minChunkX> <minChunkZ> <maxChunkX> <maxChunkZ>", false, 4, null, null,
            arg("xf.arg.min_chunk_x", XFCommandArgument.Type.INTEGER, true), arg("xf.arg.min_chunk_z", XFCommandArgument.Type.INTEGER, true),
            arg("xf.arg.max_chunk_x", XFCommandArgument.Type.INTEGER, true), arg("xf.arg.max_chunk_z", XFCommandArgument.Type.INTEGER, true));
        // Inspect takes an optional integer offset after the token, while backup, apply and cancel
        // below are marked as needing confirmation.
        add("xc_earth_roads_inspect", XFCommandDefinition.Category.ADMIN, "xclowder", "earth roads inspect", "/xc earth roads inspect <job-token> [block-offset]", false, 4, null, null, arg("xf.arg.job_token", XFCommandArgument.Type.OPTIONAL_TEXT, true), arg("xf.arg.offset", XFCommandArgument.Type.INTEGER, false));
        add("xc_earth_roads_backup", XFCommandDefinition.Category.ADMIN, "xclowder", "earth roads backup", "/xc earth roads backup <job-token>", true, 4, null, null, arg("xf.arg.job_token", XFCommandArgument.Type.OPTIONAL_TEXT, true));
        add("xc_earth_roads_apply", XFCommandDefinition.Category.ADMIN, "xclowder", "earth roads apply", "/xc earth roads apply <job-token>", true, 4, null, null, arg("xf.arg.job_token", XFCommandArgument.Type.OPTIONAL_TEXT, true));
        add("xc_earth_roads_cancel", XFCommandDefinition.Category.ADMIN, "xclowder", "earth roads cancel", "/xc earth roads cancel", true, 4, null, null);
        add("xc_earth_features_status", XFCommandDefinition.Category.ADMIN, "xclowder", "earth features status", "/xc earth features status", false, 4, null, null);
        add("xc_earth_features_preview", XFCommandDefinition.Category.ADMIN, "xclowder", "earth features preview", "/xc earth features preview <minChunkX> <minChunkZ> <maxChunkX> <maxChunkZ>", false, 4, null, null,
            arg("xf.arg.min_chunk_x", XFCommandArgument.Type.INTEGER, true), arg("xf.arg.min_chunk_z", XFCommandArgument.Type.INTEGER, true),
            arg("xf.arg.max_chunk_x", XFCommandArgument.Type.INTEGER, true), arg("xf.arg.max_chunk_z", XFCommandArgument.Type.INTEGER, true));
        add("xc_earth_features_inspect", XFCommandDefinition.Category.ADMIN, "xclowder", "earth features inspect", "/xc earth features inspect <job-token> [block-offset]", false, 4, null, null, arg("xf.arg.job_token", XFCommandArgument.Type.OPTIONAL_TEXT, true), arg("xf.arg.offset", XFCommandArgument.Type.INTEGER, false));
        add("xc_earth_features_backup", XFCommandDefinition.Category.ADMIN, "xclowder", "earth features backup", "/xc earth features backup <job-token>", true, 4, null, null, arg("xf.arg.job_token", XFCommandArgument.Type.OPTIONAL_TEXT, true));
        add("xc_earth_features_apply", XFCommandDefinition.Category.ADMIN, "xclowder", "earth features apply", "/xc earth features apply <job-token>", true, 4, null, null, arg("xf.arg.job_token", XFCommandArgument.Type.OPTIONAL_TEXT, true));
        add("xc_earth_features_cancel", XFCommandDefinition.Category.ADMIN, "xclowder", "earth features cancel", "/xc earth features cancel", true, 4, null, null);

        // Starts the "tdm" block. Every entry in it carries the "tdm" tag, so isEnabled hides them
        // all when XFConfig.enableTDM is false, and none of them gets an alias.
        add("tdm_help", XFCommandDefinition.Category.TDM, "tdm", "help", "/tdm help [category]", false, 0, null, "tdm",
            new XFCommandArgument("xf.arg.help_category", XFCommandArgument.Type.ENUM, false, false, "general", "match", "teams", "loadouts", "maps"));
        add("tdm_maps", XFCommandDefinition.Category.TDM, "tdm", "maps", "/tdm maps", false, 0, null, "tdm");
        add("tdm_menu", XFCommandDefinition.Category.TDM, "tdm", "menu", "/tdm menu", false, 0, null, "tdm");
        add("tdm_teamchange", XFCommandDefinition.Category.TDM, "tdm", "teamchange", "/tdm teamchange", false, 0, null, "tdm");
        // "help admin" and "help kits" are separate entries from "tdm_help" and pass 4 as
        // operatorLevel, while the general help passes 0.
        add("tdm_help_admin", XFCommandDefinition.Category.TDM, "tdm", "help admin", "/tdm help admin", false, 4, null, "tdm");
        add("tdm_help_kits", XFCommandDefinition.Category.TDM, "tdm", "help kits", "/tdm help kits", false, 4, null, "tdm");
        add("tdm_vote", XFCommandDefinition.Category.TDM, "tdm", "vote", "/tdm vote <map> [tdm|sd|ffa]", false, 0, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            new XFCommandArgument("xf.arg.gamemode", XFCommandArgument.Type.ENUM, false, false, "tdm", "sd", "ffa"));
        add("tdm_skip", XFCommandDefinition.Category.TDM, "tdm", "skip", "/tdm skip [yes|no|status]", false, 0, null, "tdm",
            new XFCommandArgument("xf.arg.value", XFCommandArgument.Type.ENUM, false, false, "yes", "no", "status"));
        add("tdm_overlay", XFCommandDefinition.Category.TDM, "tdm", "overlay", "/tdm overlay <on|off>", false, 0, null, "tdm",
            new XFCommandArgument("xf.arg.value", XFCommandArgument.Type.ENUM, true, false, "on", "off"));
        add("tdm_overlay_on", XFCommandDefinition.Category.TDM, "tdm", "overlay on", "/tdm overlay on <map>", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true));
        add("tdm_boundaryview", XFCommandDefinition.Category.TDM, "tdm", "boundaryview", "/tdm boundaryview <on|off>", false, 4, null, "tdm",
            new XFCommandArgument("xf.arg.value", XFCommandArgument.Type.ENUM, true, false, "on", "off"));
        add("tdm_toggle", XFCommandDefinition.Category.TDM, "tdm", "toggle", "/tdm toggle", true, 4, null, "tdm");
        add("tdm_forcemapvote", XFCommandDefinition.Category.TDM, "tdm", "forcemapvote", "/tdm forcemapvote", false, 4, null, "tdm");
        add("tdm_teamless", XFCommandDefinition.Category.TDM, "tdm", "teamless", "/tdm teamless", false, 4, null, "tdm");
        add("tdm_clear", XFCommandDefinition.Category.TDM, "tdm", "clear", "/tdm clear", true, 4, null, "tdm");
        add("tdm_friendlyfire", XFCommandDefinition.Category.TDM, "tdm", "friendlyfire", "/tdm friendlyfire <on|off>", false, 4, null, "tdm",
            new XFCommandArgument("xf.arg.value", XFCommandArgument.Type.ENUM, true, false, "on", "off"));
        add("tdm_autobalance", XFCommandDefinition.Category.TDM, "tdm", "autobalance", "/tdm autobalance <on|off|now>", false, 4, null, "tdm",
            new XFCommandArgument("xf.arg.value", XFCommandArgument.Type.ENUM, true, false, "on", "off", "now"));
        add("tdm_bombtest", XFCommandDefinition.Category.TDM, "tdm", "bombtest", "/tdm bombtest <on|off|status>", false, 4, null, "tdm",
            new XFCommandArgument("xf.arg.value", XFCommandArgument.Type.ENUM, true, false, "on", "off", "status"));
        add("tdm_testsound", XFCommandDefinition.Category.TDM, "tdm", "testsound", "/tdm testsound <ctwin|twin|ctstart|tstart|bombplant>", false, 4, null, "tdm",
            new XFCommandArgument("xf.arg.value", XFCommandArgument.Type.ENUM, true, false, "ctwin", "twin", "ctstart", "tstart", "bombplant"));
        // Marked as needing confirmation. Its required value must be one of the five listed
        // options.
        add("tdm_forceroundend", XFCommandDefinition.Category.TDM, "tdm", "forceroundend", "/tdm forceroundend <red|blue|terrorist|ct|abort>", true, 4, null, "tdm",
            new XFCommandArgument("xf.arg.value", XFCommandArgument.Type.ENUM, true, false, "red", "blue", "terrorist", "ct", "abort"));
        add("tdm_addspawn", XFCommandDefinition.Category.TDM, "tdm", "addspawn", "/tdm addspawn <red|blue>", false, 4, null, "tdm",
            new XFCommandArgument("xf.arg.team", XFCommandArgument.Type.ENUM, true, false, "red", "blue"));
        add("tdm_setteam", XFCommandDefinition.Category.TDM, "tdm", "setteam", "/tdm setteam <player> <red|blue>", false, 4, null, "tdm",
            arg("xf.arg.player", XFCommandArgument.Type.ONLINE_PLAYER, true),
            new XFCommandArgument("xf.arg.team", XFCommandArgument.Type.ENUM, true, false, "red", "blue"));
        add("tdm_editor_gui", XFCommandDefinition.Category.TDM, "tdm", "editor gui", "/tdm editor gui", false, 4, null, "tdm");
        add("tdm_editor_status", XFCommandDefinition.Category.TDM, "tdm", "editor status", "/tdm editor status", false, 4, null, "tdm");
        add("tdm_editor_commit", XFCommandDefinition.Category.TDM, "tdm", "editor commit", "/tdm editor commit", true, 4, null, "tdm");
        add("tdm_editor_cancel", XFCommandDefinition.Category.TDM, "tdm", "editor cancel", "/tdm editor cancel", false, 4, null, "tdm");
        add("tdm_editor_select", XFCommandDefinition.Category.TDM, "tdm", "editor select", "/tdm editor select <map|bomb_a|bomb_b> [map]", false, 4, null, "tdm",
            new XFCommandArgument("xf.arg.zone", XFCommandArgument.Type.ENUM, true, false, "map", "bomb_a", "bomb_b"),
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, false));
        add("tdm_editor_point", XFCommandDefinition.Category.TDM, "tdm", "editor point", "/tdm editor point <a|b>", false, 4, null, "tdm",
            new XFCommandArgument("xf.arg.corner", XFCommandArgument.Type.ENUM, true, false, "a", "b"));
        // The map scope is free OPTIONAL_TEXT rather than an ENUM, even though the usage shows
        // "map|global", so no fixed option list is attached.
        add("tdm_kits", XFCommandDefinition.Category.TDM, "tdm", "kits", "/tdm kits [map|global]", false, 4, null, "tdm",
            arg("xf.arg.map_scope", XFCommandArgument.Type.OPTIONAL_TEXT, false));
        add("tdm_kit_help", XFCommandDefinition.Category.TDM, "tdm", "kit help", "/tdm kit help", false, 4, null, "tdm");
        add("tdm_kit_status", XFCommandDefinition.Category.TDM, "tdm", "kit status", "/tdm kit status", false, 4, null, "tdm");
        add("tdm_kit_commit", XFCommandDefinition.Category.TDM, "tdm", "kit commit", "/tdm kit commit", false, 4, null, "tdm");
        add("tdm_kit_cancel", XFCommandDefinition.Category.TDM, "tdm", "kit cancel", "/tdm kit cancel", true, 4, null, "tdm");
        // Only the team is required. Scope and cost may be left out, and they stay in this order.
        add("tdm_kit_add", XFCommandDefinition.Category.TDM, "tdm", "kit add", "/tdm kit add <red|blue> [map|global] [cost]", false, 4, null, "tdm",
            new XFCommandArgument("xf.arg.team", XFCommandArgument.Type.ENUM, true, false, "red", "blue"),
            arg("xf.arg.map_scope", XFCommandArgument.Type.OPTIONAL_TEXT, false),
            arg("xf.arg.cost", XFCommandArgument.Type.INTEGER, false));
        add("tdm_kit_edit", XFCommandDefinition.Category.TDM, "tdm", "kit edit", "/tdm kit edit <red|blue> <number> [map|global]", false, 4, null, "tdm",
            new XFCommandArgument("xf.arg.team", XFCommandArgument.Type.ENUM, true, false, "red", "blue"),
            arg("xf.arg.index", XFCommandArgument.Type.INTEGER, true),
            arg("xf.arg.map_scope", XFCommandArgument.Type.OPTIONAL_TEXT, false));
        add("tdm_kit_clone", XFCommandDefinition.Category.TDM, "tdm", "kit clone", "/tdm kit clone <red|blue> <number> [map|global]", false, 4, null, "tdm",
            new XFCommandArgument("xf.arg.team", XFCommandArgument.Type.ENUM, true, false, "red", "blue"),
            arg("xf.arg.index", XFCommandArgument.Type.INTEGER, true),
            arg("xf.arg.map_scope", XFCommandArgument.Type.OPTIONAL_TEXT, false));
        add("tdm_kit_remove", XFCommandDefinition.Category.TDM, "tdm", "kit remove", "/tdm kit remove <red|blue> <number> [map|global]", true, 4, null, "tdm",
            new XFCommandArgument("xf.arg.team", XFCommandArgument.Type.ENUM, true, false, "red", "blue"),
            arg("xf.arg.index", XFCommandArgument.Type.INTEGER, true),
            arg("xf.arg.map_scope", XFCommandArgument.Type.OPTIONAL_TEXT, false));
        // The scope is required here, and the kit name is the FREE_TEXT remainder placed last.
        add("tdm_kit_rename", XFCommandDefinition.Category.TDM, "tdm", "kit rename", "/tdm kit rename <red|blue> <number> <map|global> <new name...>", false, 4, null, "tdm",
            new XFCommandArgument("xf.arg.team", XFCommandArgument.Type.ENUM, true, false, "red", "blue"),
            arg("xf.arg.index", XFCommandArgument.Type.INTEGER, true),
            arg("xf.arg.map_scope", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            text("xf.arg.kit_name", true, true));
        add("tdm_kit_cost", XFCommandDefinition.Category.TDM, "tdm", "kit cost", "/tdm kit cost <red|blue> <number> <map|global> <cost>", false, 4, null, "tdm",
            new XFCommandArgument("xf.arg.team", XFCommandArgument.Type.ENUM, true, false, "red", "blue"),
            arg("xf.arg.index", XFCommandArgument.Type.INTEGER, true),
            arg("xf.arg.map_scope", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            arg("xf.arg.cost", XFCommandArgument.Type.INTEGER, true));
        // Five required arguments in this order: team ENUM, index, scope, game mode ENUM and
        // on/off ENUM.
        add("tdm_kit_mode", XFCommandDefinition.Category.TDM, "tdm", "kit mode", "/tdm kit mode <red|blue> <number> <map|global> <tdm|sd|ffa> <on|off>", false, 4, null, "tdm",
            new XFCommandArgument("xf.arg.team", XFCommandArgument.Type.ENUM, true, false, "red", "blue"),
            arg("xf.arg.index", XFCommandArgument.Type.INTEGER, true),
            arg("xf.arg.map_scope", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            new XFCommandArgument("xf.arg.gamemode", XFCommandArgument.Type.ENUM, true, false, "tdm", "sd", "ffa"),
            new XFCommandArgument("xf.arg.value", XFCommandArgument.Type.ENUM, true, false, "on", "off"));
        add("tdm_utility_list", XFCommandDefinition.Category.TDM, "tdm", "utility list", "/tdm utility list", false, 0, null, "tdm");
        add("tdm_utility_buy", XFCommandDefinition.Category.TDM, "tdm", "utility buy", "/tdm utility buy <number>", false, 0, null, "tdm",
            arg("xf.arg.index", XFCommandArgument.Type.INTEGER, true));
        add("tdm_utility_add", XFCommandDefinition.Category.TDM, "tdm", "utility add", "/tdm utility add <map|global> <cost>", false, 4, null, "tdm",
            arg("xf.arg.map_scope", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            arg("xf.arg.cost", XFCommandArgument.Type.INTEGER, true));
        add("tdm_utility_remove", XFCommandDefinition.Category.TDM, "tdm", "utility remove", "/tdm utility remove <map|global> <number>", true, 4, null, "tdm",
            arg("xf.arg.map_scope", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            arg("xf.arg.index", XFCommandArgument.Type.INTEGER, true));
        add("tdm_killstreak_list", XFCommandDefinition.Category.TDM, "tdm", "killstreak list", "/tdm killstreak list", false, 0, null, "tdm");
        add("tdm_killstreak_buy", XFCommandDefinition.Category.TDM, "tdm", "killstreak buy", "/tdm killstreak buy <number>", false, 0, null, "tdm",
            arg("xf.arg.index", XFCommandArgument.Type.INTEGER, true));
        add("tdm_killstreak_add", XFCommandDefinition.Category.TDM, "tdm", "killstreak add", "/tdm killstreak add <map|global> <cost>", false, 4, null, "tdm",
            arg("xf.arg.map_scope", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            arg("xf.arg.cost", XFCommandArgument.Type.INTEGER, true));
        add("tdm_killstreak_remove", XFCommandDefinition.Category.TDM, "tdm", "killstreak remove", "/tdm killstreak remove <map|global> <number>", true, 4, null, "tdm",
            arg("xf.arg.map_scope", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            arg("xf.arg.index", XFCommandArgument.Type.INTEGER, true));
        // Starts the "map" sub-entries. Most of them take the map name first as a required single
        // OPTIONAL_TEXT token.
        add("tdm_map_list", XFCommandDefinition.Category.TDM, "tdm", "map list", "/tdm map list", false, 4, null, "tdm");
        add("tdm_map_create", XFCommandDefinition.Category.TDM, "tdm", "map create", "/tdm map create <map>", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true));
        add("tdm_map_delete", XFCommandDefinition.Category.TDM, "tdm", "map delete", "/tdm map delete <map>", true, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true));
        add("tdm_map_select", XFCommandDefinition.Category.TDM, "tdm", "map select", "/tdm map select <map> [tdm|sd|ffa]", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            new XFCommandArgument("xf.arg.gamemode", XFCommandArgument.Type.ENUM, false, false, "tdm", "sd", "ffa"));
        add("tdm_map_voteable", XFCommandDefinition.Category.TDM, "tdm", "map voteable", "/tdm map voteable <map> <on|off>", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            new XFCommandArgument("xf.arg.value", XFCommandArgument.Type.ENUM, true, false, "on", "off"));
        add("tdm_map_spawnfallback", XFCommandDefinition.Category.TDM, "tdm", "map spawnfallback", "/tdm map spawnfallback <map> <tdm|sd|ffa> <tdm|sd|ffa|none>", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            new XFCommandArgument("xf.arg.gamemode", XFCommandArgument.Type.ENUM, true, false, "tdm", "sd", "ffa"),
            new XFCommandArgument("xf.arg.fallback", XFCommandArgument.Type.ENUM, true, false, "tdm", "sd", "ffa", "none"));
        add("tdm_map_legacyspawns", XFCommandDefinition.Category.TDM, "tdm", "map legacyspawns", "/tdm map legacyspawns <map>", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true));
        add("tdm_map_assignlegacyspawn", XFCommandDefinition.Category.TDM, "tdm", "map assignlegacyspawn", "/tdm map assignlegacyspawn <map> <number> <tdm|sd|ffa>", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            arg("xf.arg.index", XFCommandArgument.Type.INTEGER, true),
            new XFCommandArgument("xf.arg.gamemode", XFCommandArgument.Type.ENUM, true, false, "tdm", "sd", "ffa"));
        add("tdm_map_addspawn", XFCommandDefinition.Category.TDM, "tdm", "map addspawn", "/tdm map addspawn <map> <red|blue|ffa> [tdm|sd|ffa]", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            new XFCommandArgument("xf.arg.team", XFCommandArgument.Type.ENUM, true, false, "red", "blue", "ffa"),
            new XFCommandArgument("xf.arg.gamemode", XFCommandArgument.Type.ENUM, false, false, "tdm", "sd", "ffa"));
        add("tdm_map_updatespawn", XFCommandDefinition.Category.TDM, "tdm", "map updatespawn", "/tdm map updatespawn <map> <number> [tdm|sd|ffa]", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            arg("xf.arg.index", XFCommandArgument.Type.INTEGER, true),
            new XFCommandArgument("xf.arg.gamemode", XFCommandArgument.Type.ENUM, false, false, "tdm", "sd", "ffa"));
        add("tdm_map_removespawn", XFCommandDefinition.Category.TDM, "tdm", "map removespawn", "/tdm map removespawn <map> <number> [tdm|sd|ffa]", true, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            arg("xf.arg.index", XFCommandArgument.Type.INTEGER, true),
            new XFCommandArgument("xf.arg.gamemode", XFCommandArgument.Type.ENUM, false, false, "tdm", "sd", "ffa"));
        add("tdm_map_tpspawn", XFCommandDefinition.Category.TDM, "tdm", "map tpspawn", "/tdm map tpspawn <map> <number> [tdm|sd|ffa]", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            arg("xf.arg.index", XFCommandArgument.Type.INTEGER, true),
            new XFCommandArgument("xf.arg.gamemode", XFCommandArgument.Type.ENUM, false, false, "tdm", "sd", "ffa"));
        add("tdm_map_clearbounds", XFCommandDefinition.Category.TDM, "tdm", "map clearbounds", "/tdm map clearbounds <map>", true, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true));
        add("tdm_map_border", XFCommandDefinition.Category.TDM, "tdm", "map border", "/tdm map border <map> <on|off>", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            new XFCommandArgument("xf.arg.value", XFCommandArgument.Type.ENUM, true, false, "on", "off"));
        add("tdm_map_clearspawns", XFCommandDefinition.Category.TDM, "tdm", "map clearspawns", "/tdm map clearspawns <map> [tdm|sd|ffa]", true, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            new XFCommandArgument("xf.arg.gamemode", XFCommandArgument.Type.ENUM, false, false, "tdm", "sd", "ffa"));
        // The value is OPTIONAL_TEXT rather than INTEGER, so the word "default" from the usage can
        // be entered as well as a number.
        add("tdm_map_scorelimit", XFCommandDefinition.Category.TDM, "tdm", "map scorelimit", "/tdm map scorelimit <map> <points|default> [tdm|sd|ffa]", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            arg("xf.arg.value", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            new XFCommandArgument("xf.arg.gamemode", XFCommandArgument.Type.ENUM, false, false, "tdm", "sd", "ffa"));
        add("tdm_map_timer", XFCommandDefinition.Category.TDM, "tdm", "map timer", "/tdm map timer <map> <seconds|default> [tdm|sd|ffa]", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            arg("xf.arg.value", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            new XFCommandArgument("xf.arg.gamemode", XFCommandArgument.Type.ENUM, false, false, "tdm", "sd", "ffa"));
        add("tdm_map_mode", XFCommandDefinition.Category.TDM, "tdm", "map mode", "/tdm map mode <map> <tdm|sd|ffa>", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            new XFCommandArgument("xf.arg.gamemode", XFCommandArgument.Type.ENUM, true, false, "tdm", "sd", "ffa"));
        add("tdm_map_terroristteam", XFCommandDefinition.Category.TDM, "tdm", "map terroristteam", "/tdm map terroristteam <map> <red|blue>", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            new XFCommandArgument("xf.arg.team", XFCommandArgument.Type.ENUM, true, false, "red", "blue"));
        add("tdm_map_hardcorerespawns", XFCommandDefinition.Category.TDM, "tdm", "map hardcorerespawns", "/tdm map hardcorerespawns <map> <true|false>", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            new XFCommandArgument("xf.arg.value", XFCommandArgument.Type.ENUM, true, false, "true", "false"));
        // Marked as needing confirmation, because one of the allowed corner values is "clear".
        add("tdm_map_bombsite", XFCommandDefinition.Category.TDM, "tdm", "map bombsite", "/tdm map bombsite <map> <a|b> <pos1|pos2|clear>", true, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            new XFCommandArgument("xf.arg.site", XFCommandArgument.Type.ENUM, true, false, "a", "b"),
            new XFCommandArgument("xf.arg.corner", XFCommandArgument.Type.ENUM, true, false, "pos1", "pos2", "clear"));
        add("tdm_map_economy", XFCommandDefinition.Category.TDM, "tdm", "map economy", "/tdm map economy <map> <true|false>", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            new XFCommandArgument("xf.arg.value", XFCommandArgument.Type.ENUM, true, false, "true", "false"));
        add("tdm_map_killstreaks", XFCommandDefinition.Category.TDM, "tdm", "map killstreaks", "/tdm map killstreaks <map> <true|false>", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            new XFCommandArgument("xf.arg.value", XFCommandArgument.Type.ENUM, true, false, "true", "false"));
        add("tdm_map_killscorereward", XFCommandDefinition.Category.TDM, "tdm", "map killscorereward", "/tdm map killscorereward <map> <amount>", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            arg("xf.arg.amount", XFCommandArgument.Type.INTEGER, true));
        add("tdm_map_killscore", XFCommandDefinition.Category.TDM, "tdm", "map killscore", "/tdm map killscore <map> <amount>", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            arg("xf.arg.amount", XFCommandArgument.Type.INTEGER, true));
        add("tdm_map_defusescore", XFCommandDefinition.Category.TDM, "tdm", "map defusescore", "/tdm map defusescore <map> <amount>", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            arg("xf.arg.amount", XFCommandArgument.Type.INTEGER, true));
        add("tdm_map_lossscore", XFCommandDefinition.Category.TDM, "tdm", "map lossscore", "/tdm map lossscore <map> <amount>", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            arg("xf.arg.amount", XFCommandArgument.Type.INTEGER, true));
        add("tdm_map_plantscore", XFCommandDefinition.Category.TDM, "tdm", "map plantscore", "/tdm map plantscore <map> <amount>", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            arg("xf.arg.amount", XFCommandArgument.Type.INTEGER, true));
        add("tdm_map_roundwinscore", XFCommandDefinition.Category.TDM, "tdm", "map roundwinscore", "/tdm map roundwinscore <map> <amount>", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            arg("xf.arg.amount", XFCommandArgument.Type.INTEGER, true));
        // Shares subcommand "map voteable" with "tdm_map_voteable" but adds a required game mode
        // between map and value. The two ids must stay distinct to pass validate.
        add("tdm_map_voteable_mode", XFCommandDefinition.Category.TDM, "tdm", "map voteable", "/tdm map voteable <map> <tdm|sd|ffa> <on|off>", false, 4, null, "tdm",
            arg("xf.arg.map", XFCommandArgument.Type.OPTIONAL_TEXT, true),
            new XFCommandArgument("xf.arg.gamemode", XFCommandArgument.Type.ENUM, true, false, "tdm", "sd", "ffa"),
            new XFCommandArgument("xf.arg.value", XFCommandArgument.Type.ENUM, true, false, "on", "off"));
    }

    /**
     * Registers one admin daily entry under "xclowder". It always passes 3 as operatorLevel, no
     * rank and no config tag.
     */
    private static void daily(String action, boolean confirmation, XFCommandArgument... arguments)
    {
        // Spaces become underscores so the id and key stay single tokens. For example, "milestone
        // remove" gives the id "xc_daily_milestone_remove" and the usage key
        // "daily.hfr.admin.usage.milestone_remove".
        String id = action.replace(' ', '_');
        // The subcommand keeps the spaced form, so the alias comes out as "/xc daily milestone
        // remove". Because the usage key does not start with "/", add keeps it as given.
        add("xc_daily_" + id, XFCommandDefinition.Category.ADMIN, "xclowder", "daily " + action,
            "daily.hfr.admin.usage." + id, confirmation, 3, null, null, arguments);
    }

    /**
     * Reports malformed or duplicate entries through the shared logger instead of throwing. A
     * broken entry therefore does not stop class initialization, but it stays in the list.
     */
    private static void validate()
    {
        // Collects ids seen so far. HashSet.add returns false for an id that is already present,
        // which is how duplicates are found.
        Set<String> ids = new HashSet<String>();
        // Walks the list in build order, so for a duplicate it is the later entry that gets
        // logged.
        for(XFCommandDefinition command : COMMANDS)
        {
            // The condition short-circuits, so a null or empty id is logged without being added to
            // the set. Example: if two entries both used "c_help", the second would fail ids.add
            // and be logged once, and both would stay in COMMANDS.
            if(command.id == null || command.id.length() == 0 || command.root == null || command.usage == null || !ids.add(command.id))
                MainRegistry.logger.error("Invalid Xenofactions command GUI catalog entry: " + (command == null ? "null" : command.id));
        }
    }
}
