// Stand-in for Mojang's Brigadier CommandDispatcher: a small working replacement (own code).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Keeps a root node, parses input by trying each usable child branch recursively, runs the winning
 * branch's command, and builds completions from the children after the last parsed word; unlike
 * Brigadier's dispatcher it follows no redirects or forks, has no result consumer, and execute
 * returns the command's own value.
 */
public class CommandDispatcher<S> {
    private static final String INCOMPLETE = "Unknown or incomplete command, see below for error";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    // Builds the literal and adds it under the root (merging with an existing one of that name).
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        return parseNodes(root, command, new CommandContextBuilder<>(this, source, root));
    }

    // Tries every usable relevant child of node; keeps the best branch, or records why each failed.
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> soFar) {
        S source = soFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) {
                continue;
            }
            CommandContextBuilder<S> context = soFar.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw BuiltInExceptions.dispatcherExpectedArgumentSeparator.createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            ParseResults<S> candidate;
            if (reader.canRead(2)) {
                reader.skip();
                candidate = parseNodes(child, reader, context);
            } else {
                candidate = new ParseResults<>(context, reader, null);
            }
            if (best == null || isBetter(candidate, best)) {
                best = candidate;
            }
        }
        return best != null ? best : new ParseResults<>(soFar, original, errors);
    }

    // More input consumed wins; then no errors; then having a command. Ties keep the earlier branch.
    private static <S> boolean isBetter(ParseResults<S> a, ParseResults<S> b) {
        // Brigadier ranks branches only by whether input is left and then by having no errors;
        // here the branch whose cursor went furthest wins, and holding a command breaks a tie.
        int ca = a.getReader().getCursor();
        int cb = b.getReader().getCursor();
        if (ca != cb) {
            return ca > cb;
        }
        if (a.getExceptions().isEmpty() != b.getExceptions().isEmpty()) {
            return a.getExceptions().isEmpty();
        }
        return a.getContext().getCommand() != null && b.getContext().getCommand() == null;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        ImmutableStringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            if (parse.getContext().getNodes().isEmpty()) {
                throw BuiltInExceptions.dispatcherUnknownCommand.createWithContext(reader);
            }
            throw BuiltInExceptions.dispatcherUnknownArgument.createWithContext(reader);
        }
        Command<S> command = parse.getContext().getCommand();
        if (command == null) {
            // Brigadier raises its plain unknown-command message here, while this stub attaches
            // its own incomplete-command text.
            throw new CommandSyntaxException(BuiltInExceptions.dispatcherUnknownCommand,
                new LiteralMessage(INCOMPLETE), reader.getString(), reader.getCursor());
        }
        return command.run(parse.getContext().build(reader.getString()));
    }

    // Suggests for the last (possibly partial) word from the children of the node before it.
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        ImmutableStringReader reader = parse.getReader();
        String input = reader.getString();
        CommandContextBuilder<S> context = parse.getContext();
        List<ParsedCommandNode<S>> nodes = context.getNodes();
        int start = reader.getCursor();
        if (reader.canRead()) {
            if (reader.peek() == ' ') {
                start++;
            }
        } else if (!nodes.isEmpty()) {
            // Everything parsed: the last node is the word being typed, so step back to its parent.
            int first = nodes.get(0).getRange().getStart();
            start = nodes.get(nodes.size() - 1).getRange().getStart();
            if (start > first) {
                StringReader prefix = new StringReader(input.substring(0, start - 1));
                prefix.setCursor(first);
                context = parse(prefix, context.getSource()).getContext();
            } else {
                context = new CommandContextBuilder<>(this, context.getSource(), root);
            }
        }
        List<ParsedCommandNode<S>> before = context.getNodes();
        CommandNode<S> parent = before.isEmpty() ? root : before.get(before.size() - 1).getNode();
        CommandContext<S> built = context.build(input);
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            try {
                futures.add(child.listSuggestions(built, builder.createOffset(start)));
            } catch (CommandSyntaxException ignored) {
                // A failing provider just contributes nothing.
            }
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(done -> {
            List<Suggestions> all = new ArrayList<>();
            for (CompletableFuture<Suggestions> future : futures) {
                all.add(future.join());
            }
            return Suggestions.merge(input, all);
        });
    }
}
