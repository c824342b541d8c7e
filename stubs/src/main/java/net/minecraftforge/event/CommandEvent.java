// Stand-in for Forge 1.16's CommandEvent: posted before a parsed command runs; cancelling stops it.
package net.minecraftforge.event;

import com.mojang.brigadier.ParseResults;

import net.minecraft.command.CommandSource;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class CommandEvent extends Event {
    private ParseResults<CommandSource> parse;

    public CommandEvent(ParseResults<CommandSource> parse) { this.parse = parse; }

    public ParseResults<CommandSource> getParseResults() { return parse; }
    public void setParseResults(ParseResults<CommandSource> parse) { this.parse = parse; }
}
