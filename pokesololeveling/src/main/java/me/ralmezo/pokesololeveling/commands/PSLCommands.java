/*
 * Registers the /psl command tree through Fabric's CommandRegistrationCallback and implements each
 * handler as a private static method. Every handler reads its Brigadier arguments, calls into the
 * mod's managers, ConfigEditor or the player progress store, and replies with §-formatted text.
 * The player subcommands fight, cancelfight, menu, info, leave and quit carry no requirement,
 * while each admin branch is gated by the ADMIN predicate. Handlers return 1 on success and 0 when
 * input is rejected or a write fails. The arena and boss handlers share resolveHq and fmt, and the
 * menu path builds one PslInfoPayload that is either sent to the client or rendered in chat.
 */
package me.ralmezo.pokesololeveling.commands;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Predicate;

import me.ralmezo.pokesololeveling.PokeSoloLeveling;
import me.ralmezo.pokesololeveling.blocks.DungeonPortalBlock;
import me.ralmezo.pokesololeveling.cache.PlayerDungeonCache;
import me.ralmezo.pokesololeveling.config.ConfigEditor;
import me.ralmezo.pokesololeveling.datatypes.DungeonRank;
import me.ralmezo.pokesololeveling.datatypes.Location;
import me.ralmezo.pokesololeveling.datatypes.TeamHQ;
import me.ralmezo.pokesololeveling.datatypes.TeamHQSettings;
import me.ralmezo.pokesololeveling.managers.DungeonManager;
import me.ralmezo.pokesololeveling.managers.EventManager;
import me.ralmezo.pokesololeveling.network.PslInfoPayload;
import me.ralmezo.pokesololeveling.registry.ModBlocks;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Commandes /psl.
 *
 * <p>Vue joueur :
 * <ul>
 *   <li>{@code /psl menu | info} — panneau d'infos (GUI client ou chat fallback)</li>
 *   <li>{@code /psl leave | quit} — quitte le donjon en cours</li>
 * </ul>
 *
 * <p>Vue admin (op 2) :
 * <ul>
 *   <li>{@code /psl give <joueur> <hq> [count]} — donne des portails TeamHQ</li>
 *   <li>{@code /psl enter <joueur> <hq>}        — force dans un donjon</li>
 *   <li>{@code /psl exit <joueur>}              — force hors d'un donjon</li>
 *   <li>{@code /psl rank <joueur> [rank]}       — lit/ajuste le rang (D→S)</li>
 *   <li>{@code /psl spawnnow <joueur>}          — spawn immédiat d'un portail près du joueur (debug)</li>
 *   <li>{@code /psl spawns}                     — liste les portails auto-spawn actuellement actifs</li>
 *   <li>{@code /psl setarena <hq> player|exit|npc add|npc clear} — définit l'arène à la position</li>
 *   <li>{@code /psl showarena <hq>}             — affiche les coords configurées</li>
 *   <li>{@code /psl setboss <hq> <preset|clear>} — assigne le boss du donjon</li>
 *   <li>{@code /psl reload}                     — recharge la config</li>
 * </ul>
 */
public final class PSLCommands {

    // ── AUTO-SUGGESTIONS dynamiques ──────────────────────────────────────────
    // Provider partagé : suggère les ids de TeamHQ (rocket/aqua/magma/...).
    // Auto-étend dès qu'un nouveau TeamHQ est ajouté au enum.
    private static final SuggestionProvider<class_2168> HQ_SUGGEST = (ctx, b) -> {
        // Suggestions follow the enum's declaration order and use getId, so they match what
        // TeamHQ.fromId accepts in the handlers.
        for (var hq : TeamHQ.values()) b.suggest(hq.getId());
        return b.buildFuture();
    };

    /**
     * Suggests enum constant names such as S, which setRank later hands to DungeonRank.fromString.
     */
    private static final SuggestionProvider<class_2168> RANK_SUGGEST = (ctx, b) -> {
        for (var r : DungeonRank.values()) b.suggest(r.name());
        return b.buildFuture();
    };

    /** Suggestions contextuelles : propose les presets de boss selon le HQ tapé
     *  dans l'argument `hq` (tous si vide), plus {@code clear}. */
    private static final SuggestionProvider<class_2168> BOSS_SUGGEST = (ctx, b) -> {
        // Reads the hq word typed before preset; lowercasing makes "Rocket" hit the same branch as
        // "rocket".
        String hqId = StringArgumentType
                .getString(ctx, "hq").toLowerCase();
        // The three blocks are independent ifs, so an empty hq adds all nine presets, a known id
        // adds its own three, and an unknown id adds none of them.
        if (hqId.equals("rocket") || hqId.isEmpty()) {
            b.suggest("cobblemon:psl_boss_rocket_1");
            b.suggest("cobblemon:psl_boss_rocket_2");
            // The pipe-joined entry is the pool form that setBoss and showArena count as
            // alternatives.
            b.suggest("cobblemon:psl_boss_rocket_1|cobblemon:psl_boss_rocket_2");
        }
        if (hqId.equals("aqua")   || hqId.isEmpty()) {
            b.suggest("cobblemon:psl_boss_aqua_1");
            b.suggest("cobblemon:psl_boss_aqua_2");
            b.suggest("cobblemon:psl_boss_aqua_1|cobblemon:psl_boss_aqua_2");
        }
        if (hqId.equals("magma")  || hqId.isEmpty()) {
            b.suggest("cobblemon:psl_boss_magma_1");
            b.suggest("cobblemon:psl_boss_magma_2");
            b.suggest("cobblemon:psl_boss_magma_1|cobblemon:psl_boss_magma_2");
        }
        // clear is added whatever the hq value, so it is always offered even for an unknown HQ.
        b.suggest("clear");
        return b.buildFuture();
    };

    /** Op level 2, for the admin subcommands. */
    private static final Predicate<class_2168> ADMIN = src -> src.method_9259(2);

    /**
     * Private constructor, since the class only holds static members.
     */
    private PSLCommands() {}

    /**
     * The tree is built inside the callback, so it is added whenever Fabric fires
     * CommandRegistrationCallback.EVENT, not at the moment register() runs.
     */
    public static void register() {
        // Only dispatcher is used; the registry and environment arguments are ignored, so the same
        // tree is registered in every environment.
        CommandRegistrationCallback.EVENT.register((dispatcher, reg, env) -> {
            // Confirmation de combat — pas de permission requise.
            dispatcher.register(class_2170.method_9247("psl")
                    .then(class_2170.method_9247("fight").executes(ctx -> {
                        // Any exception, including one from method_9207 for a non-player source,
                        // yields 0 silently with no message.
                        try {
                            class_3222 p = ctx.getSource().method_9207();
                            // The boolean from confirmFight maps directly to the command result, 1
                            // or 0.
                            return EventManager
                                    .confirmFight(p) ? 1 : 0;
                        } catch (Exception e) { return 0; }
                    })));
            // /psl cancelfight — informe le joueur que le combat est annulé.
            dispatcher.register(class_2170.method_9247("psl")
                    .then(class_2170.method_9247("cancelfight").executes(ctx -> {
                        try {
                            // This branch only sends a message; nothing shown here changes fight
                            // state.
                            class_3222 p = ctx.getSource().method_9207();
                            p.method_43496(class_2561.method_43470(
                                    "§7[PSL] Combat annulé — reclique sur le dresseur pour retenter."));
                            return 1;
                        } catch (Exception e) { return 0; }
                    })));
            // /psl menu — interface graphique si le mod client est chargé, sinon chat.
            dispatcher.register(class_2170.method_9247("psl")
                    .then(class_2170.method_9247("menu").executes(PSLCommands::openMenu)));
            // /psl info — résumé du profil dans le chat.
            dispatcher.register(class_2170.method_9247("psl")
                    .then(class_2170.method_9247("info").executes(PSLCommands::selfInfo)));
            // /psl leave | /psl quit — quitter le donjon en cours (joueur lui-même).
            dispatcher.register(class_2170.method_9247("psl")
                    .then(class_2170.method_9247("leave").executes(PSLCommands::leave)));
            // quit is routed to the same leave handler, so both aliases behave identically.
            dispatcher.register(class_2170.method_9247("psl")
                    .then(class_2170.method_9247("quit").executes(PSLCommands::leave)));

            // Brigadier merges this "psl" into the one registered above and keeps that node's
            // requirement, so each admin subcommand carries the op-2 check itself.
            dispatcher.register(class_2170.method_9247("psl")
                    .then(class_2170.method_9247("reload").requires(ADMIN).executes(PSLCommands::reload))
                    .then(class_2170.method_9247("give").requires(ADMIN)
                        .then(class_2170.method_9244("target", class_2186.method_9305())
                            .then(class_2170.method_9244("hq", StringArgumentType.word())
                                .suggests(HQ_SUGGEST)
                                .executes(ctx -> give(ctx, 1))
                                .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 64))
                                    .executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "count")))))))
                    .then(class_2170.method_9247("enter").requires(ADMIN)
                        .then(class_2170.method_9244("target", class_2186.method_9305())
                            .then(class_2170.method_9244("hq", StringArgumentType.word())
                                .suggests(HQ_SUGGEST)
                                .executes(PSLCommands::enter))))
                    .then(class_2170.method_9247("exit").requires(ADMIN)
                        .then(class_2170.method_9244("target", class_2186.method_9305())
                            .executes(PSLCommands::exit)))
                    .then(class_2170.method_9247("rank").requires(ADMIN)
                        .then(class_2170.method_9244("target", class_2186.method_9305())
                            .executes(PSLCommands::getRank)
                            .then(class_2170.method_9244("rank", StringArgumentType.word())
                                .suggests(RANK_SUGGEST)
                                .executes(PSLCommands::setRank))))
                    // Debug : force le spawn d'un portail auto-spawn près d'un joueur.
                    .then(class_2170.method_9247("spawnnow").requires(ADMIN)
                        .then(class_2170.method_9244("target", class_2186.method_9305())
                            .executes(PSLCommands::spawnNow)))
                    // Lister les portails auto-spawn actifs (debug).
                    .then(class_2170.method_9247("spawns").requires(ADMIN)
                        .executes(PSLCommands::listSpawns))
                    // /psl setarena <hq> player | exit | npc add | npc clear
                    // Capture la position du joueur (qui exécute la commande) et l'écrit
                    // dans la config. Le HQ doit être sous forme d'identifiant
                    // (rocket/aqua/magma/...) — auto-suggéré.
                    .then(class_2170.method_9247("setarena").requires(ADMIN)
                        .then(class_2170.method_9244("hq", StringArgumentType.word())
                            .suggests(HQ_SUGGEST)
                            .then(class_2170.method_9247("player").executes(PSLCommands::setArenaPlayer))
                            .then(class_2170.method_9247("exit").executes(PSLCommands::setArenaExit))
                            .then(class_2170.method_9247("npc")
                                .then(class_2170.method_9247("add").executes(PSLCommands::setArenaNpcAdd))
                                .then(class_2170.method_9247("clear").executes(PSLCommands::setArenaNpcClear)))))
                    // /psl showarena <hq>  — affiche les coordonnées configurées.
                    .then(class_2170.method_9247("showarena").requires(ADMIN)
                        .then(class_2170.method_9244("hq", StringArgumentType.word())
                            .suggests(HQ_SUGGEST)
                            .executes(PSLCommands::showArena)))
                    // /psl setboss <hq> <preset>   — assigne le boss du donjon.
                    //   <preset> accepte :
                    //     • id            ex. cobblemon:psl_boss_rocket_1
                    //     • pool          ex. cobblemon:psl_boss_rocket_1|cobblemon:psl_boss_rocket_2
                    //     • clear         supprime le boss du donjon
                    .then(class_2170.method_9247("setboss").requires(ADMIN)
                        .then(class_2170.method_9244("hq", StringArgumentType.word())
                            .suggests(HQ_SUGGEST)
                            .then(class_2170.method_9244("preset", StringArgumentType.greedyString())
                                .suggests(BOSS_SUGGEST)
                                .executes(PSLCommands::setBoss)))));
        });
    }

    // ── HELPERS arena ────────────────────────────────────────────────────────

    /** Lit l'argument `hq` de la sous-commande.
     *  Renvoie {@code null} et notifie l'opérateur si l'identifiant est inconnu. */
    private static TeamHQ resolveHq(CommandContext<class_2168> ctx) {
        String hqId = StringArgumentType
                .getString(ctx, "hq");
        // fromId is the only validation; a null result is the signal for an unknown id.
        TeamHQ hq = TeamHQ.fromId(hqId);
        // The error is reported here so each caller can just return 0 on null, before any config
        // write happens.
        if (hq == null) {
            ctx.getSource().method_9213(class_2561.method_43470(
                    "§c[PSL] QG inconnu : " + hqId));
        }
        return hq;
    }

    /** Position courante du joueur — y compris yaw/pitch, world ID. */
    private static Location locOf(class_3222 p) {
        // The position comes from the given player, so the setarena commands record wherever the
        // operator is standing, including rotation, which fmt later prints.
        return new Location(
                p.method_37908().method_27983().method_29177().toString(),
                p.method_23317(), p.method_23318(), p.method_23321(),
                p.method_36454(), p.method_36455());
    }

    /**
     * Stores the operator's current position as this HQ's arena player spawn.
     */
    private static int setArenaPlayer(CommandContext<class_2168> ctx)
            throws CommandSyntaxException {
        // Fetching the player first means a console call fails here even when hq is also invalid;
        // the CommandSyntaxException is declared and left for Brigadier to report, unlike menu,
        // info and leave, which catch it.
        class_3222 p = ctx.getSource().method_9207();
        TeamHQ hq = resolveHq(ctx);
        if (hq == null) return 0;
        Location loc = locOf(p);
        // A false return from ConfigEditor means nothing is confirmed; the location is echoed only
        // after a successful write.
        if (!ConfigEditor.setPlayerSpawn(hq, loc)) {
            ctx.getSource().method_9213(class_2561.method_43470(
                    "§c[PSL] Échec d'écriture du config."));
            return 0;
        }
        // All config-changing replies in this class pass true to method_9226, while read-only
        // listings pass false.
        ctx.getSource().method_9226(() -> class_2561.method_43470(
                "§a[PSL] " + hq.getId() + " — player spawn défini à §f" + fmt(loc)),
                true);
        return 1;
    }

    /**
     * Same flow as setArenaPlayer, but the location goes to ConfigEditor.setExit.
     */
    private static int setArenaExit(CommandContext<class_2168> ctx)
            throws CommandSyntaxException {
        class_3222 p = ctx.getSource().method_9207();
        TeamHQ hq = resolveHq(ctx);
        if (hq == null) return 0;
        Location loc = locOf(p);
        if (!ConfigEditor.setExit(hq, loc)) {
            ctx.getSource().method_9213(class_2561.method_43470(
                    "§c[PSL] Échec d'écriture du config."));
            return 0;
        }
        ctx.getSource().method_9226(() -> class_2561.method_43470(
                "§a[PSL] " + hq.getId() + " — exit défini à §f" + fmt(loc)
                + " §7(fallback seulement — le joueur retourne à sa position d'entrée)"),
                true);
        return 1;
    }

    /**
     * Appends rather than replaces, so running it at several spots builds up the NPC spawn list
     * until setArenaNpcClear empties it.
     */
    private static int setArenaNpcAdd(CommandContext<class_2168> ctx)
            throws CommandSyntaxException {
        class_3222 p = ctx.getSource().method_9207();
        TeamHQ hq = resolveHq(ctx);
        if (hq == null) return 0;
        Location loc = locOf(p);
        if (!ConfigEditor.addNpcSpawn(hq, loc)) {
            ctx.getSource().method_9213(class_2561.method_43470(
                    "§c[PSL] Échec d'écriture du config."));
            return 0;
        }
        // The total is read back from PokeSoloLeveling.INSTANCE.config() after the write; a
        // missing settings entry or a null list reports 0.
        var s = PokeSoloLeveling.INSTANCE.config().get(hq);
        int count = (s != null && s.arenaNPCSpawns() != null) ? s.arenaNPCSpawns().size() : 0;
        ctx.getSource().method_9226(() -> class_2561.method_43470(
                "§a[PSL] " + hq.getId() + " — npc spawn ajouté à §f" + fmt(loc)
                + " §7(total : §e" + count + "§7)"),
                true);
        return 1;
    }

    /**
     * No player position is needed, so unlike the other setarena handlers this one declares no
     * CommandSyntaxException and also works from the console.
     */
    private static int setArenaNpcClear(CommandContext<class_2168> ctx) {
        TeamHQ hq = resolveHq(ctx);
        if (hq == null) return 0;
        if (!ConfigEditor.clearNpcSpawns(hq)) {
            ctx.getSource().method_9213(class_2561.method_43470(
                    "§c[PSL] Échec d'écriture du config."));
            return 0;
        }
        ctx.getSource().method_9226(() -> class_2561.method_43470(
                "§a[PSL] " + hq.getId() + " — npc spawns vidés."), true);
        return 1;
    }

    // ── HELPERS boss ────────────────────────────────────────────────────────

    /** Assigne (ou supprime) le boss du donjon. */
    private static int setBoss(CommandContext<class_2168> ctx) {
        TeamHQ hq = resolveHq(ctx);
        if (hq == null) return 0;
        // greedyString keeps the rest of the line, pipes and spaces included; trim removes only
        // outer whitespace.
        String raw = StringArgumentType
                .getString(ctx, "preset").trim();
        // "clear" in any letter case, or input that is blank after trimming, becomes null, which
        // ConfigEditor.setBoss receives as the removal request; for example " CLEAR " trims to
        // "CLEAR" and maps to null.
        String entry = (raw.equalsIgnoreCase("clear") || raw.isEmpty()) ? null : raw;
        if (!ConfigEditor.setBoss(hq, entry)) {
            ctx.getSource().method_9213(class_2561.method_43470(
                    "§c[PSL] Échec d'écriture du config."));
            return 0;
        }
        // The reply branches on the same null that was written, so the message always matches the
        // request just stored.
        if (entry == null) {
            ctx.getSource().method_9226(() -> class_2561.method_43470(
                    "§a[PSL] " + hq.getId() + " — boss supprimé."), true);
        } else {
            ctx.getSource().method_9226(() -> class_2561.method_43470(
                    "§a[PSL] " + hq.getId() + " — boss défini : §f" + entry
                    + (entry.contains("|") ? " §7(" + entry.split("\\|").length + " alternatives random)" : "")),
                    true);
        }
        return 1;
    }

    /** Affiche les coordonnées arena configurées pour ce HQ. */
    private static int showArena(CommandContext<class_2168> ctx) {
        TeamHQ hq = resolveHq(ctx);
        if (hq == null) return 0;
        // Settings come from PokeSoloLeveling.INSTANCE.config(); a HQ with no entry there fails
        // with 0 before any line is printed.
        var s = PokeSoloLeveling.INSTANCE.config().get(hq);
        if (s == null) {
            ctx.getSource().method_9213(class_2561.method_43470(
                    "§c[PSL] " + hq.getId() + " absent du config."));
            return 0;
        }
        ctx.getSource().method_9226(() -> class_2561.method_43470(
                "§e[PSL] " + hq.getId() + " :"), false);
        // Each field prints a marker text when null, so partially configured HQs still list every
        // row.
        ctx.getSource().method_9226(() -> class_2561.method_43470(
                "  §7player : §f" + (s.arenaPlayerSpawn() != null
                        ? fmt(s.arenaPlayerSpawn()) : "§c(non défini)")), false);
        // An unset exit is shown as a return to the entry point, consistent with the note
        // setArenaExit prints.
        ctx.getSource().method_9226(() -> class_2561.method_43470(
                "  §7exit   : §f" + (s.exitLocation() != null
                        ? fmt(s.exitLocation()) : "§7(non défini → retour à l'entrée)")), false);
        // A blank boss id counts as unset, and a pool shows its alternative count using the same
        // escaped pipe split as setBoss.
        ctx.getSource().method_9226(() -> class_2561.method_43470(
                "  §7boss   : §f" + (s.bossPresetId() != null && !s.bossPresetId().isBlank()
                        ? s.bossPresetId()
                          + (s.bossPresetId().contains("|")
                             ? " §7(" + s.bossPresetId().split("\\|").length + " alternatives)" : "")
                        : "§7(non défini)")), false);
        var npcs = s.arenaNPCSpawns();
        if (npcs != null && !npcs.isEmpty()) {
            ctx.getSource().method_9226(() -> class_2561.method_43470(
                    "  §7npc    : §e" + npcs.size() + " §7position(s)"), false);
            for (int i = 0; i < npcs.size(); i++) {
                // Lambdas passed to method_9226 need effectively final values, so the loop index
                // and element are copied into locals before capture; the printed numbering starts
                // at 1.
                int idx = i;
                Location l = npcs.get(i);
                ctx.getSource().method_9226(() -> class_2561.method_43470(
                        "    §8#" + (idx + 1) + " §f" + fmt(l)), false);
            }
        } else {
            ctx.getSource().method_9226(() -> class_2561.method_43470(
                    "  §7npc    : §c(aucun)"), false);
        }
        return 1;
    }

    /**
     * Java's Formatter rounds half up, so x 12.34, y 64.0, z -5.25, yaw 89.6 and pitch 0.2 print
     * after the dimension as "12.3 64.0 -5.3 (yaw 90, pitch 0)".
     */
    private static String fmt(Location l) {
        return String.format("%s %.1f %.1f %.1f (yaw %.0f, pitch %.0f)",
                l.dimension(), l.x(), l.y(), l.z(), l.yaw(), l.pitch());
    }

    private static int spawnNow(CommandContext<class_2168> ctx)
            throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(ctx, "target");
        // Per the error text, a null result means no valid spot was found; otherwise the result
        // supplies the HQ and the position whose three coordinates are printed.
        var s = PokeSoloLeveling.INSTANCE.portalSpawn().forceSpawnNear(target);
        if (s == null) {
            ctx.getSource().method_9213(class_2561.method_43470(
                    "§c[PSL] Échec du spawn (aucun emplacement valide trouvé)."));
            return 0;
        }
        ctx.getSource().method_9226(() -> class_2561.method_43470(
                "§a[PSL] Portail §e" + s.hq().getId() + "§a spawned à §f"
                + s.pos().method_10263() + " " + s.pos().method_10264() + " " + s.pos().method_10260()), true);
        return 1;
    }

    private static int listSpawns(CommandContext<class_2168> ctx) {
        // active() is read once; an empty list still returns 1, since listing nothing is not an
        // error.
        var list = PokeSoloLeveling.INSTANCE.portalSpawn().active();
        if (list.isEmpty()) {
            ctx.getSource().method_9226(() ->
                    class_2561.method_43470("§7[PSL] Aucun portail auto-spawn actif."), false);
            return 1;
        }
        // One timestamp is taken for all rows, so the remaining times within a single listing are
        // consistent with each other.
        long now = System.currentTimeMillis();
        ctx.getSource().method_9226(() ->
                class_2561.method_43470("§e[PSL] " + list.size() + " portail(s) actif(s):"), false);
        for (var s : list) {
            // Integer division truncates and max clamps: 90,500 ms left shows 90s, 999 ms shows
            // 0s, and an expiry already in the past also shows 0s instead of a negative number.
            long leftSec = Math.max(0, (s.expireEpochMs() - now) / 1000);
            ctx.getSource().method_9226(() ->
                    class_2561.method_43470("  §6" + s.hq().getId()
                            + " §7@ " + s.dimension() + " "
                            + s.pos().method_10263() + "," + s.pos().method_10264() + "," + s.pos().method_10260()
                            + " §7(reste " + leftSec + "s)"), false);
        }
        return 1;
    }

    private static int reload(CommandContext<class_2168> ctx) {
        // The reload runs before the reply is built, so the HQ count reflects the freshly loaded
        // config.
        PokeSoloLeveling.INSTANCE.reloadConfig();
        ctx.getSource().method_9226(() -> class_2561.method_43470(
                "§a[PSL] Config rechargée ("
                + PokeSoloLeveling.INSTANCE.config().all().size() + " QG)."), true);
        return 1;
    }

    /**
     * count is 1 from the shorter syntax, or a value from 1 to 64 enforced by IntegerArgumentType
     * before this method runs.
     */
    private static int give(CommandContext<class_2168> ctx, int count)
            throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(ctx, "target");
        String hqId = StringArgumentType
                .getString(ctx, "hq");
        // Validates inline instead of through resolveHq so the error can also list every valid id,
        // joined in enum order.
        TeamHQ hq = TeamHQ.fromId(hqId);
        if (hq == null) {
            ctx.getSource().method_9213(class_2561.method_43470(
                    "§c[PSL] QG inconnu : " + hqId + " (valides : "
                    + String.join(", ", Arrays.stream(TeamHQ.values())
                            .map(TeamHQ::getId).toList()) + ")"));
            return 0;
        }
        // A HQ with no registered portal block returns 0 without any message to the operator.
        DungeonPortalBlock block = ModBlocks.PORTALS.get(hq);
        if (block == null) return 0;
        // Builds a single stack of the requested size from the block's item.
        class_1799 stack = new class_1799(block.method_8389(), count);
        // If the inventory call rejects the stack, it is handed to method_7328 instead, so the
        // command reports success in both branches.
        if (!target.method_31548().method_7394(stack)) {
            target.method_7328(stack, false);
        }
        ctx.getSource().method_9226(() -> class_2561.method_43470(
                "§a[PSL] Donné " + count + " x portail " + hq.getId()
                + " à " + target.method_5820()), true);
        return 1;
    }

    private static int enter(CommandContext<class_2168> ctx)
            throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(ctx, "target");
        String hqId = StringArgumentType
                .getString(ctx, "hq");
        TeamHQ hq = TeamHQ.fromId(hqId);
        if (hq == null) {
            ctx.getSource().method_9213(class_2561.method_43470("§c[PSL] QG inconnu : " + hqId));
            return 0;
        }
        // No confirmation is sent from here, and 1 is returned whatever DungeonManager.enter does.
        DungeonManager.enter(target, hq);
        return 1;
    }

    private static int exit(CommandContext<class_2168> ctx)
            throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(ctx, "target");
        // Unlike leave, there is no PlayerDungeonCache check first, so this always returns 1.
        DungeonManager.forceExit(target);
        return 1;
    }

    /** /psl leave | /psl quit — quitter le donjon en cours (pour le joueur lui-même).
     *  Pas de permission requise. Si pas dans un donjon : message informatif. */
    private static int leave(CommandContext<class_2168> ctx) {
        class_3222 p;
        // The exception is caught rather than declared, so a non-player source gets a readable
        // message and result 0.
        try { p = ctx.getSource().method_9207(); }
        catch (Exception e) {
            ctx.getSource().method_9213(class_2561.method_43470(
                    "§c[PSL] /psl leave doit être lancé par un joueur."));
            return 0;
        }
        // Checking first avoids calling forceExit for players outside a dungeon, and returning 0
        // keeps the command from counting as a success.
        if (!PlayerDungeonCache.isInDungeon(p)) {
            p.method_43496(class_2561.method_43470("§7[PSL] Tu n'es pas dans un donjon."));
            return 0;
        }
        DungeonManager.forceExit(p);
        // The confirmation is sent only after forceExit returns.
        p.method_43496(class_2561.method_43470("§a[PSL] Tu as quitté le donjon."));
        return 1;
    }

    private static int getRank(CommandContext<class_2168> ctx)
            throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(ctx, "target");
        // Read-only: progress is looked up by method_5667 and nothing is saved, and the reply
        // passes false like the other listings.
        var p = PokeSoloLeveling.INSTANCE.playerProgress().get(target.method_5667());
        ctx.getSource().method_9226(() -> class_2561.method_43470(
                "§e[PSL] " + target.method_5820()
                + " — rang §f" + p.rank()
                + " §7(xp : " + p.xp() + ")"), false);
        return 1;
    }

    /** Vue self-service du joueur : résume son profil complet (rang, XP, niveau
     *  effectif, QG complétés) sans exiger de permission. Pour les modérateurs
     *  qui consultent un autre joueur, utiliser {@code /psl rank <player>}. */
    private static int selfInfo(CommandContext<class_2168> ctx) {
        class_3222 p;
        try { p = ctx.getSource().method_9207(); }
        catch (Exception e) {
            ctx.getSource().method_9213(class_2561.method_43470(
                    "§c[PSL] /psl info doit être lancé par un joueur."));
            return 0;
        }
        // Progress and config are each read once and reused for every line below.
        var prog = PokeSoloLeveling.INSTANCE.playerProgress().get(p.method_5667());
        var config = PokeSoloLeveling.INSTANCE.config();

        // A null rank is treated as D, the same default buildInfoPayload uses.
        DungeonRank rank = prog.rank() != null ? prog.rank() : DungeonRank.D;
        // Niveau NPC cible pour le rang courant.
        int npcLevel = config.targetLevelFor(rank, false);
        // A target level of 0 or less is shown as a dash, as in the chat menu.
        String lvlStr = npcLevel > 0 ? String.valueOf(npcLevel) : "—";

        // Nombre de QG complétés.
        int totalHqs = TeamHQ.values().length;
        // Counts only enum HQs whose id is in completedHQs, so stray ids do not inflate it;
        // completed {"rocket","old"} counts 1.
        int doneHqs = (int) Arrays.stream(TeamHQ.values())
                .filter(h -> prog.completedHQs().contains(h.getId())).count();

        p.method_43496(class_2561.method_43470(
                "§6§l[PSL] Profil — §e" + p.method_5820()));
        // next() is called only for ranks other than S, which is labeled as the maximum.
        p.method_43496(class_2561.method_43470(
                "§7Rang : §f" + rank
                + (rank == DungeonRank.S
                    ? " §8(max)" : " §7→ prochain §f" + rank.next())));
        p.method_43496(class_2561.method_43470(
                "§7XP totale : §f" + prog.xp()));
        p.method_43496(class_2561.method_43470(
                "§7Niveau des donjons à ton rang : §f" + lvlStr));
        p.method_43496(class_2561.method_43470(
                "§7QG complétés : §f" + doneHqs + "§7/§f" + totalHqs));
        // HQs without settings are skipped here but still counted in totalHqs, so this list can be
        // shorter than the total shown above.
        for (TeamHQ hq : TeamHQ.values()) {
            TeamHQSettings s = config.get(hq);
            if (s == null) continue;
            boolean done = prog.completedHQs().contains(hq.getId());
            p.method_43496(class_2561.method_43470(
                    "  " + (done ? "§a✓ " : "§7• ") + "§f" + s.displayName()
                    + (done ? " §a(terminé)" : "")));
        }
        p.method_43496(class_2561.method_43470(
                "§8Astuce : §7/psl menu pour l'interface graphique."));
        return 1;
    }

    /** /psl menu — vue complète. Si le client du joueur a le mod pokeskiesclient,
     *  envoie un payload structuré au client. Sinon, fallback chat avec les
     *  mêmes infos formatées. */
    private static int openMenu(CommandContext<class_2168> ctx) {
        class_3222 p;
        try { p = ctx.getSource().method_9207(); }
        catch (Exception e) {
            ctx.getSource().method_9213(class_2561.method_43470(
                    "§c[PSL] /psl menu doit être lancé par un joueur."));
            return 0;
        }

        // Built once before the branch so the client payload and the chat fallback carry the same
        // data.
        PslInfoPayload payload = buildInfoPayload(p);

        // Sans le mod pokeskiesclient chez le joueur, pas d'envoi réseau : fallback chat.
        if (!ServerPlayNetworking.canSend(p, PslInfoPayload.TYPE)) {
            // Falling back to chat still counts as success.
            sendChatFallback(p, payload);
            return 1;
        }
        try {
            // Any Throwable, not only exceptions, is caught, so a failed send is logged and
            // degrades to chat; the result is 1 either way.
            ServerPlayNetworking.send(p, payload);
        } catch (Throwable t) {
            // Si l'envoi échoue, on retombe sur le chat plutôt que de laisser
            // la commande planter.
            PokeSoloLeveling.LOGGER.warn("[PSL] /psl menu — send failed, falling back to chat", t);
            sendChatFallback(p, payload);
        }
        return 1;
    }

    /** Construit le payload PSL_INFO à partir de l'état serveur du joueur. */
    private static PslInfoPayload buildInfoPayload(class_3222 p) {
        // Uses the same progress lookup and default rank as selfInfo, so both views agree.
        var progress = PokeSoloLeveling.INSTANCE.playerProgress().get(p.method_5667());
        var config = PokeSoloLeveling.INSTANCE.config();

        // One RankInfo per DungeonRank in declaration order, with targetLevelFor called with false
        // as in selfInfo, and the label from rewardLabelFor.
        var ranks = new ArrayList<PslInfoPayload.RankInfo>();
        for (DungeonRank r : DungeonRank.values()) {
            int lvl = config.targetLevelFor(r, false);
            ranks.add(new PslInfoPayload.RankInfo(r.name(), lvl, rewardLabelFor(r)));
        }

        var hqs = new ArrayList<PslInfoPayload.HQEntry>();
        for (TeamHQ hq : TeamHQ.values()) {
            TeamHQSettings s = config.get(hq);
            boolean configured = s != null;
            // Unconfigured HQs still get an entry, with the raw id as display name, "?" as
            // required rank and configured set to false, which the chat view shows as inactive.
            String display = configured ? s.displayName() : hq.getId();
            String required = (configured && s.requiredRank() != null)
                    ? s.requiredRank().name() : "?";
            // 1 si le QG est complété, 0 sinon.
            int completed = progress.completedHQs().contains(hq.getId()) ? 1 : 0;
            // completed is only ever 0 or 1, even though the field reads as a count.
            hqs.add(new PslInfoPayload.HQEntry(hq.getId(), display, required, completed, configured));
        }

        // bossLevelBonus travels as its own field; the chat fallback prints it once as the boss
        // offset above the rank table.
        return new PslInfoPayload(
                progress.rank() != null ? progress.rank().name() : "D",
                progress.xp(),
                config.bossLevelBonus(),
                ranks,
                hqs);
    }

    /** Libellé humain de la récompense de victoire pour un rang. */
    private static String rewardLabelFor(DungeonRank r) {
        // The switch expression covers the enum with no default, so adding a DungeonRank constant
        // fails compilation until a label is added here; the labels are fixed text, not read from
        // config.
        return switch (r) {
            case D -> "200 ¥ + loot rang_d";
            case C -> "500 ¥ + loot rang_c";
            case B -> "1000 ¥ + loot rang_b";
            case A -> "50 jetons + loot rang_a";
            case S -> "100 jetons + loot rang_s";
        };
    }

    /** Fallback chat du menu. */
    private static void sendChatFallback(class_3222 p, PslInfoPayload data) {
        p.method_43496(class_2561.method_43470(
                "§6§l[PSL] Menu — §e" + p.method_5820()));
        p.method_43496(class_2561.method_43470(
                "§7Rang : §f" + data.currentRank() + " §7| XP : §f" + data.totalXp()));
        p.method_43496(class_2561.method_43470(
                "§7Niveau NPC par rang (boss +" + data.bossBonus() + ") :"));
        // A target level of 0 or less prints as a dash.
        for (var r : data.rankLevels()) {
            String lvl = r.targetLevel() > 0 ? String.valueOf(r.targetLevel()) : "—";
            p.method_43496(class_2561.method_43470(
                    "  §e" + r.rank() + " §7→ niv §f" + lvl + " §7| §f" + r.rewardLabel()));
        }
        p.method_43496(class_2561.method_43470("§7QG :"));
        for (var h : data.hqs()) {
            // Being unconfigured takes precedence over completion, and completedCount above 0
            // means done, since buildInfoPayload sets only 0 or 1.
            String status = !h.configured()
                ? "§8(inactif)"
                : (h.completedCount() > 0 ? "§a✓ terminé" : "§7requiert rang §e" + h.requiredRank());
            p.method_43496(class_2561.method_43470(
                    "  §6" + h.displayName() + " §7— " + status));
        }
        p.method_43496(class_2561.method_43470(
                "§8(installe PokeSkiesClient pour l'interface graphique)"));
    }

    private static int setRank(CommandContext<class_2168> ctx)
            throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(ctx, "target");
        String rankStr = StringArgumentType
                .getString(ctx, "rank");
        // The rank is stored exactly as fromString returns it, with no check here.
        DungeonRank r = DungeonRank.fromString(rankStr);
        var p = PokeSoloLeveling.INSTANCE.playerProgress().get(target.method_5667());
        p.setRank(r);
        // save runs after setRank so the new rank persists; dropping this call would leave the
        // change unsaved.
        PokeSoloLeveling.INSTANCE.playerProgress().save(target.method_5667());
        ctx.getSource().method_9226(() -> class_2561.method_43470(
                "§a[PSL] Rang de " + target.method_5820() + " → §f" + r), true);
        return 1;
    }
}
