// Stand-in for Minecraft's EntitySelector (intermediary class_2300): a player named in a command.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/**
 * Holds only a player name, matched case-insensitively; Minecraft's selector also resolves @
 * selectors and UUIDs.
 */
public class class_2300 {
    private static final SimpleCommandExceptionType PLAYER_NOT_FOUND =
            new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    private final String playerName;

    public class_2300(String playerName) {
        this.playerName = playerName;
    }

    public class_3222 method_9811(class_2168 source) throws CommandSyntaxException {
        for (class_3222 p : source.method_9211().method_3760().method_14571()) {
            if (p.method_5820().equalsIgnoreCase(playerName)) return p;
        }
        throw PLAYER_NOT_FOUND.create();
    }
}
