// Stand-in for Mojang's Brigadier CommandNode: a node of the command tree with merge-on-add children (own code).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public abstract class CommandNode<S> implements Comparable<CommandNode<S>> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Map<String, LiteralCommandNode<S>> literals = new LinkedHashMap<>();
    private final Map<String, ArgumentCommandNode<S, ?>> arguments = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        // A null requirement becomes one that accepts every source; Brigadier stores the
        // requirement as given, so canUse there throws NullPointerException on null.
        this.requirement = requirement == null ? s -> true : requirement;
    }

    public Command<S> getCommand() {
        return command;
    }

    public Collection<CommandNode<S>> getChildren() {
        return Collections.unmodifiableCollection(children.values());
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public abstract String getName();

    // Adds a child; a same-named child is merged: new command wins, children merge, old requirement stays.
    public void addChild(CommandNode<S> node) {
        // Brigadier throws UnsupportedOperationException when the added node is a root node; this
        // stub adds or merges it like any other.
        CommandNode<S> existing = children.get(node.getName());
        if (existing != null) {
            if (node.command != null) {
                existing.command = node.command;
            }
            for (CommandNode<S> grandchild : node.getChildren()) {
                existing.addChild(grandchild);
            }
            return;
        }
        children.put(node.getName(), node);
        if (node instanceof LiteralCommandNode<S> literal) {
            literals.put(node.getName(), literal);
        } else if (node instanceof ArgumentCommandNode<S, ?> argument) {
            arguments.put(node.getName(), argument);
        }
    }

    // Children worth trying at the reader: the literal equal to the next word, else the argument children.
    public Collection<? extends CommandNode<S>> getRelevantNodes(StringReader input) {
        if (!literals.isEmpty()) {
            int start = input.getCursor();
            while (input.canRead() && input.peek() != ' ') {
                input.skip();
            }
            String word = input.getString().substring(start, input.getCursor());
            input.setCursor(start);
            LiteralCommandNode<S> literal = literals.get(word);
            if (literal != null) {
                return Collections.singletonList(literal);
            }
        }
        return arguments.values();
    }

    // Consumes this node's text from the reader and records it in the context.
    public abstract void parse(StringReader reader, CommandContextBuilder<S> context) throws CommandSyntaxException;

    public abstract CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
        throws CommandSyntaxException;

    // Literals sort before arguments, then by name.
    @Override
    public int compareTo(CommandNode<S> o) {
        boolean lit = this instanceof LiteralCommandNode;
        boolean otherLit = o instanceof LiteralCommandNode;
        if (lit != otherLit) {
            return lit ? -1 : 1;
        }
        return getName().compareTo(o.getName());
    }
}
