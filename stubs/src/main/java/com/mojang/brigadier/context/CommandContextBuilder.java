// Stand-in for Mojang's Brigadier CommandContextBuilder: collects nodes and arguments while parsing (own code).
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContextBuilder<S> {
    private final Map<String, ParsedArgument<S, ?>> arguments = new LinkedHashMap<>();
    private final List<ParsedCommandNode<S>> nodes = new ArrayList<>();
    private final CommandDispatcher<S> dispatcher;
    private final RootCommandNode<S> rootNode;
    private final S source;
    private Command<S> command;

    public CommandContextBuilder(CommandDispatcher<S> dispatcher, S source, RootCommandNode<S> rootNode) {
        this.dispatcher = dispatcher;
        this.source = source;
        this.rootNode = rootNode;
    }

    // Records a parsed argument value under its name.
    public CommandContextBuilder<S> withArgument(String name, ParsedArgument<S, ?> argument) {
        arguments.put(name, argument);
        return this;
    }

    // Records a matched node; its command becomes the one to run.
    public CommandContextBuilder<S> withNode(CommandNode<S> node, StringRange range) {
        nodes.add(new ParsedCommandNode<>(node, range));
        // In Brigadier the dispatcher sets the command through a separate withCommand call; here
        // each recorded node overwrites it, so a node without a command clears an earlier one.
        command = node.getCommand();
        return this;
    }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(dispatcher, source, rootNode);
        copy.arguments.putAll(arguments);
        copy.nodes.addAll(nodes);
        copy.command = command;
        return copy;
    }

    public S getSource() {
        return source;
    }

    public CommandDispatcher<S> getDispatcher() {
        return dispatcher;
    }

    public RootCommandNode<S> getRootNode() {
        return rootNode;
    }

    public Map<String, ParsedArgument<S, ?>> getArguments() {
        return arguments;
    }

    public Command<S> getCommand() {
        return command;
    }

    public List<ParsedCommandNode<S>> getNodes() {
        return nodes;
    }

    public CommandContext<S> build(String input) {
        return new CommandContext<>(source, input, new LinkedHashMap<>(arguments), command, new ArrayList<>(nodes));
    }
}
