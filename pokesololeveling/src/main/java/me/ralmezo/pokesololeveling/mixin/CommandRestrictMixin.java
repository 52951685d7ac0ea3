package me.ralmezo.pokesololeveling.mixin;

import com.mojang.brigadier.ParseResults;

import me.ralmezo.pokesololeveling.PokeSoloLeveling;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Blocks specific blacklisted commands for players that are neither in creative mode
 * nor OP (permission level 2) while they are inside a protected dimension.
 *
 * Hook: {@code Commands.performCommand(ParseResults, String)} at HEAD.
 *
 * Cancellable: canceling prevents execution, the player receives a colored chat message.
 */
@Mixin(class_2170.class)
public class CommandRestrictMixin {

    /**
     * Runs at HEAD so a cancel stops the command before it executes. Every early return lets the
     * command run unchanged.
     */
    @Inject(method = "performCommand", at = @At("HEAD"), cancellable = true)
    private void pokesololeveling$blockCommandInProtectedDim(
            ParseResults<class_2168> parseResults,
            String command,
            CallbackInfo ci) {

        class_2168 source = parseResults.getContext().getSource();
        // Can be null for sources without an entity. The instanceof test below also rejects null,
        // so such sources pass through.
        class_1297 entity = source.method_9228();

        // Console / non-player sources: always allow
        if (!(entity instanceof class_3222 player)) return;

        // Creative players and OPs (permission level >= 2) bypass all restrictions
        if (player.method_7337() || player.method_5687(2)) return;

        // Only act when the player is in a protected dimension
        String dim = player.method_37908().method_27983().method_29177().toString();
        // The dimension is checked before the command text is parsed, so parsing happens only
        // inside protected dimensions.
        if (!PokeSoloLeveling.INSTANCE.config().isProtectedDimension(dim)) return;

        // Normalise command root (strip leading "/" then take first token)
        String root = command.startsWith("/") ? command.substring(1) : command;
        // Only the first token is compared, so arguments never affect the match. For example, "/tp
        // @s 0 64 0" reduces to "tp".
        int space = root.indexOf(' ');
        if (space >= 0) root = root.substring(0, space);
        // Lower-casing makes "TP" and "tp" match the same entry.
        root = root.toLowerCase();

        if (PokeSoloLeveling.INSTANCE.config().isCommandBlockedInProtectedDimensions(root)) {
            player.method_43496(class_2561
                    .method_43470("§c[PSL] Cette commande est désactivée dans cette zone."));
            // The player receives only the chat message; the command does not run.
            ci.cancel();
        }
    }
}
