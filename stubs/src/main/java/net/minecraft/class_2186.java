// Stand-in for Minecraft's EntityArgumentType (intermediary class_2186): the player argument (an online player's name).
package net.minecraft;

import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class class_2186 implements ArgumentType<class_2300> {

    public static class_2186 method_9305() { return new class_2186(); }

    public static class_3222 method_9315(CommandContext<class_2168> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, class_2300.class).method_9811(ctx.getSource());
    }

    @Override public class_2300 parse(StringReader reader) throws CommandSyntaxException {
        return new class_2300(reader.readUnquotedString());
    }

    @Override public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> ctx, SuggestionsBuilder builder) {
        if (ctx.getSource() instanceof class_2168 source) {
            for (class_3222 p : source.method_9211().method_3760().method_14571()) {
                if (p.method_5820().toLowerCase().startsWith(builder.getRemainingLowerCase())) builder.suggest(p.method_5820());
            }
        }
        return builder.buildFuture();
    }
}
