// Stand-in for Minecraft's CommandManager (intermediary class_2170): plain working replacement for this mod's host.
// Every typed or dispatched command goes through performCommand, where the mixin config's HEAD injectors run first.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.loader.impl.StandInMixins;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170(class_5364 environment) {}

    public CommandDispatcher<class_2168> method_9235() { return dispatcher; }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a command line; a leading slash is optional. */
    public void method_44252(class_2168 source, String command) {
        if (command.startsWith("/")) command = command.substring(1);
        performCommand(dispatcher.parse(command, source), command);
    }

    public void performCommand(ParseResults<class_2168> parse, String command) {
        if (StandInMixins.runHeadInjectors(class_2170.class, "performCommand", this, parse, command)) return;
        class_2168 source = parse.getContext().getSource();
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            // As the vanilla server: the message, then the command up to the error and the rest of it.
            source.method_9213(class_2561.method_43470(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                source.method_9213(class_2561.method_43470((cursor > 10 ? "..." : "")
                        + e.getInput().substring(Math.max(0, cursor - 10)) + "<--[HERE]"));
            }
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e));
        }
    }

    public enum class_5364 { field_25419, field_25420, field_25421 }
}
