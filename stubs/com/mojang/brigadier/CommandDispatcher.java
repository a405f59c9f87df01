// Stand-in for Brigadier's CommandDispatcher: a small working dispatcher. Roots registered under the
// same name are merged (children merged recursively, the first requirement stays); execute parses a
// typed line (without the leading '/'), checks requirements, runs the command and reports errors
// with Brigadier's messages.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null);

    private record Parse<S>(StringReader reader, Map<String, Object> arguments, Command<S> command, int depth,
            Map<CommandNode<S>, CommandSyntaxException> errors) {
    }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Brigadier's execute also follows redirects and forks and reports results to a consumer; this
     * stub runs the one matched command and returns its result.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseNodes(root, new StringReader(input), source,
                new Parse<>(null, new LinkedHashMap<>(), null, 0, Map.of()));
        StringReader reader = parse.reader();
        if (reader.canRead()) {
            if (parse.errors().size() == 1) throw parse.errors().values().iterator().next();
            throw reader.error(parse.depth() == 0 ? "Unknown command" : "Incorrect argument for command");
        }
        if (parse.command() == null) throw reader.error("Unknown command");
        return parse.command().run(new CommandContext<>(source, parse.arguments()));
    }

    private Parse<S> parseNodes(CommandNode<S> node, StringReader original, S source, Parse<S> soFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<Parse<S>> potentials = new ArrayList<>();
        int cursor = original.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) continue;
            Map<String, Object> arguments = new LinkedHashMap<>(soFar.arguments());
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, arguments);
                if (reader.canRead() && reader.peek() != ' ')
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                reader.setCursor(cursor);
                continue;
            }
            Parse<S> parsed = new Parse<>(reader, arguments, child.getCommand(), soFar.depth() + 1, Map.of());
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, source, parsed));
            } else {
                potentials.add(parsed);
            }
        }
        if (potentials.isEmpty()) return new Parse<>(original, soFar.arguments(), soFar.command(), soFar.depth(), errors);
        // Prefer a parse that used the whole line, then one without errors.
        potentials.sort((a, b) -> {
            if (a.reader().canRead() != b.reader().canRead()) return a.reader().canRead() ? 1 : -1;
            if (a.errors().isEmpty() != b.errors().isEmpty()) return a.errors().isEmpty() ? -1 : 1;
            return 0;
        });
        return potentials.get(0);
    }
}
