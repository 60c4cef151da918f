/*
 * Registers an operator-only "/slaves" command tree with four subcommands. find lists loaded,
 * unreleased slaves across all levels, optionally filtered by owner name. check lists slaves in a
 * square of chunks around the calling player, merging loaded entities with saved audit entries
 * when audit tracking is enabled. checkinfo prints a detail card built from the live entity, the
 * audit entry or both, and tp moves the player to a live slave or to its last recorded position.
 * Both list commands sort by owner and then slave name, page ten rows at a time, and attach
 * clickable buttons that run tp, checkinfo or the next page with the right arguments, so list
 * output feeds straight back into the other subcommands.
 */
package cz.bravafen.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.world.SlaveAuditData;
import cz.bravafen.world.SlaveAuditData.AuditEvent;
import cz.bravafen.world.SlaveAuditData.AuditEventKind;
import cz.bravafen.world.SlaveAuditData.SlaveAuditEntry;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Hooked to the mod's event bus so the static onRegisterCommands runs during command registration.
 * The class holds only static members and cannot be instantiated.
 */
@EventBusSubscriber(modid = "slaves")
public final class SlaveCommands {

    /**
     * Rows per find page. Row numbers are global positions in the sorted list, so page 2 starts at
     * 11.
     */
    private static final int FIND_PAGE_SIZE = 10;
    private static final int CHECK_PAGE_SIZE = 10;
    /**
     * Upper bound of the check radius argument, so the scanned square is at most 65 by 65 chunks
     * centred on the player.
     */
    private static final int CHECK_MAX_RADIUS = 32;

    private SlaveCommands() {
    }

    /**
     * Entry point called by the event bus. It passes the dispatcher on so the tree is rebuilt each
     * time commands are registered.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Builds the whole tree under one permission requirement, so every subcommand, including the
     * ones run by clicked chat buttons, needs the gamemaster permission level. Missing optional
     * arguments default to owner null and page 1 for find, and to radius 0 (only the player's own
     * chunk) and page 1 for check.
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("slaves")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                // /slaves find [owner|page] [page]
                .then(Commands.literal("find")
                        .executes(context -> findSlaves(context.getSource(), null, 1))
                        .then(Commands.argument("ownerOrPage", StringArgumentType.word())
                                .executes(context -> {
                                    // A single word is ambiguous, so it is read as a page when it
                                    // parses to a positive integer and as an owner name otherwise.
                                    // "3" shows page 3 of all slaves, while "0", "-2" or "Alex"
                                    // filter by owner. An all-digit owner name can only be
                                    // filtered with the two-argument form, for example "find 123
                                    // 1".
                                    String arg = StringArgumentType.getString(context, "ownerOrPage");
                                    Integer pageOnly = tryParsePage(arg);
                                    if (pageOnly != null) {
                                        return findSlaves(context.getSource(), null, pageOnly);
                                    }
                                    return findSlaves(context.getSource(), arg, 1);
                                })
                                .then(Commands.argument("page", IntegerArgumentType.integer(1))
                                        .executes(context -> findSlaves(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "ownerOrPage"),
                                                IntegerArgumentType.getInteger(context, "page"))))))
                // /slaves check [radius] [page]
                .then(Commands.literal("check")
                        .executes(context -> checkSlaves(context.getSource(), 0, 1))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(0, CHECK_MAX_RADIUS))
                                .executes(context -> checkSlaves(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "radius"),
                                        1))
                                .then(Commands.argument("page", IntegerArgumentType.integer(1))
                                        .executes(context -> checkSlaves(
                                                context.getSource(),
                                                IntegerArgumentType.getInteger(context, "radius"),
                                                IntegerArgumentType.getInteger(context, "page"))))))
                // /slaves checkinfo <uuid>
                .then(Commands.literal("checkinfo")
                        .then(Commands.argument("uuid", StringArgumentType.string())
                                .executes(context -> checkInfo(
                                        context.getSource(),
                                        parseUuid(context)))))
                // /slaves tp <uuid>
                .then(Commands.literal("tp")
                        .then(Commands.argument("uuid", StringArgumentType.string())
                                .executes(context -> teleportToSlave(
                                        context.getSource(),
                                        parseUuid(context)))))
        );
    }

    /**
     * Turns the raw uuid argument into a UUID. Malformed text becomes a command syntax error
     * carrying the translated INVALID_UUID message, so the caller sees chat feedback instead of an
     * uncaught IllegalArgumentException.
     */
    private static UUID parseUuid(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        String raw = StringArgumentType.getString(context, "uuid");
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException exception) {
            throw INVALID_UUID.create(raw);
        }
    }

    /**
     * Returns null both for non-numeric text and for numbers below 1. Digit strings too large for
     * an int also throw NumberFormatException and return null, so they fall through to being
     * treated as owner names.
     */
    @Nullable
    private static Integer tryParsePage(String raw) {
        try {
            int page = Integer.parseInt(raw);
            return page >= 1 ? page : null;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Returns the total number of matching rows, not the number shown on this page. It returns 0
     * after a "none" message when nothing matches, so the paging math below never divides an empty
     * list.
     */
    private static int findSlaves(CommandSourceStack source, @Nullable String ownerFilter, int requestedPage) {
        MinecraftServer server = source.getServer();
        List<FindRow> rows = collectFindRows(server, ownerFilter);
        if (rows.isEmpty()) {
            if (ownerFilter != null) {
                source.sendSuccess(() -> SlaveMessages.text("command.slaves.find.none_owner", ownerFilter), false);
            } else {
                source.sendSuccess(() -> SlaveMessages.text("command.slaves.find.none"), false);
            }
            return 0;
        }

        // Ceiling division. For example, 23 rows give (23 + 9) / 10 = 3 pages.
        int totalPages = (rows.size() + FIND_PAGE_SIZE - 1) / FIND_PAGE_SIZE;
        // Clamps a page past the end to the last page, so page 7 of 3 shows page 3. The lower
        // bound of 1 is already guaranteed by the argument type and by tryParsePage.
        int page = Math.min(requestedPage, totalPages);
        // For page 3 of 23 rows, startIndex is 20 and endIndex is min(30, 23) = 23.
        int startIndex = (page - 1) * FIND_PAGE_SIZE;
        int endIndex = Math.min(startIndex + FIND_PAGE_SIZE, rows.size());

        if (ownerFilter != null) {
            source.sendSuccess(() -> SlaveMessages.text(
                    "command.slaves.find.header_owner",
                    rows.size(),
                    ownerFilter,
                    page,
                    totalPages), false);
        } else {
            source.sendSuccess(() -> SlaveMessages.text(
                    "command.slaves.find.header",
                    rows.size(),
                    page,
                    totalPages), false);
        }

        for (int index = startIndex; index < endIndex; index++) {
            FindRow row = rows.get(index);
            int number = index + 1;
            MutableComponent line = SlaveMessages.text(
                    "command.slaves.find.entry",
                    number,
                    row.ownerName(),
                    row.slaveName());
            // Each row ends with a teleport and an info button that embed the slave's UUID.
            line.append(Component.literal(" "))
                    .append(createTeleportButton(row.slaveId()))
                    .append(Component.literal(" "))
                    .append(createInfoButton(row.slaveId()));
            source.sendSuccess(() -> line, false);
        }

        // The -1 radius is a filler, because the find branch of createPageNavigation never reads
        // it.
        if (totalPages > 1) {
            source.sendSuccess(() -> createPageNavigation("find", page, totalPages, -1, ownerFilter), false);
        }
        return rows.size();
    }

    /**
     * Needs a player source, because the search is centred on the player's chunk in the player's
     * level. A console source makes getPlayerOrException throw a CommandSyntaxException.
     */
    private static int checkSlaves(CommandSourceStack source, int radiusChunks, int requestedPage)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        ServerLevel level = player.serverLevel();
        ChunkPos center = player.chunkPosition();

        // collectCheckRows reads the tracking setting again itself, so the value below only
        // decides whether to show the hint.
        List<CheckRow> rows = collectCheckRows(server, level, center, radiusChunks);
        if (rows.isEmpty()) {
            source.sendSuccess(() -> SlaveMessages.text("command.slaves.check.none", radiusChunks), false);
            return 0;
        }

        // Same paging as findSlaves. For example, 11 rows give 2 pages, and page 2 covers indices
        // 10 to 10.
        int totalPages = (rows.size() + CHECK_PAGE_SIZE - 1) / CHECK_PAGE_SIZE;
        int page = Math.min(requestedPage, totalPages);
        int startIndex = (page - 1) * CHECK_PAGE_SIZE;
        int endIndex = Math.min(startIndex + CHECK_PAGE_SIZE, rows.size());
        boolean tracking = SlavesConfig.isSlaveAuditTrackingEnabled();

        source.sendSuccess(() -> SlaveMessages.text(
                "command.slaves.check.header",
                radiusChunks,
                rows.size(),
                page,
                totalPages), false);

        // With tracking off, only currently loaded slaves can appear, and the hint tells the
        // caller why unloaded ones are missing.
        if (!tracking) {
            source.sendSuccess(() -> SlaveMessages.text("command.slaves.check.tracking_off_hint"), false);
        }

        for (int index = startIndex; index < endIndex; index++) {
            CheckRow row = rows.get(index);
            int number = index + 1;
            MutableComponent line = SlaveMessages.text(
                    "command.slaves.check.entry",
                    number,
                    row.ownerName(),
                    row.slaveName());
            line.append(Component.literal(" "));

            // Picks the teleport button per row. Loaded slaves get the green button. Audit-only
            // rows with a stored position get the yellow last-known button. All other rows get a
            // grey label with no click action.
            if (row.alive()) {
                line.append(createTeleportButton(row.slaveId())).append(Component.literal(" "));
            } else if (row.hasLastKnown()) {
                line.append(createLastKnownTeleportButton(row.slaveId())).append(Component.literal(" "));
            } else {
                line.append(createDisabledTpButton()).append(Component.literal(" "));
            }

            line.append(createInfoButton(row.slaveId()));
            source.sendSuccess(() -> line, false);
        }

        if (totalPages > 1) {
            // The radius goes into the navigation so the page buttons repeat the same search area.
            source.sendSuccess(() -> createPageNavigation("check", page, totalPages, radiusChunks, null), false);
        }
        return rows.size();
    }

    /**
     * Builds the detail card for one UUID. The live lookup only sees loaded, unreleased slaves,
     * and the audit store is consulted only when tracking is enabled. If neither source knows the
     * UUID, a failure message is sent and 0 is returned; otherwise the result is 1.
     */
    private static int checkInfo(CommandSourceStack source, UUID slaveId) {
        MinecraftServer server = source.getServer();
        SlaveEntity live = findSlaveAnywhere(server, slaveId);
        SlaveAuditEntry audit = SlavesConfig.isSlaveAuditTrackingEnabled()
                ? SlaveAuditData.get(server).get(slaveId)
                : null;

        if (live == null && audit == null) {
            source.sendFailure(SlaveMessages.text("command.slaves.checkinfo.not_found"));
            return 0;
        }

        // For name, owner and profession, the live entity takes precedence over the audit entry
        // whenever both exist.
        String slaveName = live != null
                ? live.getDisplayName().getString()
                : (audit != null ? audit.slaveName() : "-");
        UUID ownerUuid = live != null ? live.getOwnerUuid() : (audit != null ? audit.ownerUuid() : null);
        String ownerName = resolveOwnerName(server, ownerUuid);
        // A live slave's profession is translated directly from its enum. An audit-only slave goes
        // through formatProfession, which maps a missing id to "-".
        String profession = live != null
                ? SlaveMessages.text(live.getProfession().translationKey()).getString()
                : formatProfession(audit != null ? audit.professionId() : "");
        String status = resolveStatus(live, audit);

        // The card is framed by divider lines and split into place, recall, work and release
        // sections, each separated by an empty line.
        source.sendSuccess(SlaveCommands::separatorLine, false);
        source.sendSuccess(() -> SlaveMessages.text("command.slaves.checkinfo.title", slaveName)
                .withStyle(ChatFormatting.GOLD), false);
        source.sendSuccess(SlaveCommands::separatorLine, false);

        source.sendSuccess(() -> labeled("command.slaves.checkinfo.owner", ownerName), false);
        source.sendSuccess(() -> labeled("command.slaves.checkinfo.slave", slaveName), false);
        source.sendSuccess(() -> labeled("command.slaves.checkinfo.profession", profession), false);
        source.sendSuccess(() -> labeled("command.slaves.checkinfo.status", status), false);
        source.sendSuccess(() -> labeled("command.slaves.checkinfo.uuid", slaveId.toString()), false);
        source.sendSuccess(() -> Component.literal(""), false);

        source.sendSuccess(() -> SlaveMessages.text("command.slaves.checkinfo.section_place")
                .withStyle(ChatFormatting.AQUA), false);
        // Place history comes only from audit PLACE events. If none were printed but the slave is
        // loaded, its current dimension and block position are shown instead, followed by a note
        // that no placement record exists.
        boolean printedPlace = audit != null && sendEventHistory(
                source,
                server,
                audit.eventsOf(AuditEventKind.PLACE));
        if (!printedPlace) {
            if (live != null) {
                source.sendSuccess(() -> labeled("command.slaves.checkinfo.where", formatPos(
                        live.level().dimension().location().toString(),
                        live.blockPosition().getX(),
                        live.blockPosition().getY(),
                        live.blockPosition().getZ())), false);
                source.sendSuccess(() -> SlaveMessages.text("command.slaves.checkinfo.no_place_record"), false);
            } else {
                source.sendSuccess(() -> SlaveMessages.text("command.slaves.checkinfo.none_value"), false);
            }
        }

        source.sendSuccess(() -> Component.literal(""), false);
        source.sendSuccess(() -> SlaveMessages.text("command.slaves.checkinfo.section_recall")
                .withStyle(ChatFormatting.AQUA), false);
        // The short-circuit skips sendEventHistory when there is no audit entry, so every section
        // without events shows the same none value.
        if (audit == null || !sendEventHistory(source, server, audit.eventsOf(AuditEventKind.RECALL))) {
            source.sendSuccess(() -> SlaveMessages.text("command.slaves.checkinfo.none_value"), false);
        }

        source.sendSuccess(() -> Component.literal(""), false);
        source.sendSuccess(() -> SlaveMessages.text("command.slaves.checkinfo.section_work")
                .withStyle(ChatFormatting.AQUA), false);
        if (audit == null || !sendEventHistory(source, server, audit.eventsOf(AuditEventKind.WORK))) {
            source.sendSuccess(() -> SlaveMessages.text("command.slaves.checkinfo.none_value"), false);
        }

        source.sendSuccess(() -> Component.literal(""), false);
        source.sendSuccess(() -> SlaveMessages.text("command.slaves.checkinfo.section_release")
                .withStyle(ChatFormatting.AQUA), false);
        if (audit == null || !sendEventHistory(source, server, audit.eventsOf(AuditEventKind.RELEASE))) {
            source.sendSuccess(() -> SlaveMessages.text("command.slaves.checkinfo.none_value"), false);
        }

        source.sendSuccess(SlaveCommands::separatorLine, false);
        return 1;
    }

    /**
     * Returns false without sending anything for an empty list, which lets the caller print its
     * own placeholder. For two or more events, it prints a count and a numbered header before each
     * one. A single event is printed without numbering. Each event shows its time, position and
     * the resolved name of the acting player.
     */
    private static boolean sendEventHistory(CommandSourceStack source, MinecraftServer server, List<AuditEvent> events) {
        if (events.isEmpty()) {
            return false;
        }
        if (events.size() > 1) {
            source.sendSuccess(() -> SlaveMessages.text("command.slaves.checkinfo.event_count", events.size())
                    .withStyle(ChatFormatting.DARK_GRAY), false);
        }
        for (int i = 0; i < events.size(); i++) {
            AuditEvent event = events.get(i);
            int number = i + 1;
            if (events.size() > 1) {
                source.sendSuccess(() -> SlaveMessages.text(
                                "command.slaves.checkinfo.event_item", number)
                        .withStyle(ChatFormatting.YELLOW), false);
            }
            source.sendSuccess(() -> labeled("command.slaves.checkinfo.when", formatEpoch(event.epochMs())), false);
            source.sendSuccess(() -> labeled("command.slaves.checkinfo.where", formatPos(
                    event.dimension(),
                    event.x(),
                    event.y(),
                    event.z())), false);
            source.sendSuccess(() -> labeled(
                    "command.slaves.checkinfo.by",
                    resolveOwnerName(server, event.actorUuid())), false);
        }
        return true;
    }

    /**
     * One card line: a grey translated label followed by the value as white literal text.
     */
    private static MutableComponent labeled(String key, String value) {
        return SlaveMessages.text(key)
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(value).withStyle(ChatFormatting.WHITE));
    }

    /**
     * Fixed dark-grey divider placed at the top, under the title and at the bottom of the
     * checkinfo card.
     */
    private static MutableComponent separatorLine() {
        return Component.literal("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")
                .withStyle(ChatFormatting.DARK_GRAY);
    }

    /**
     * Zero or negative timestamps are treated as unknown and shown as "-". Other values are
     * rendered in the server JVM's default time zone using AUDIT_TIME_FORMAT.
     */
    private static String formatEpoch(long epochMs) {
        if (epochMs <= 0L) {
            return "-";
        }
        return AUDIT_TIME_FORMAT.format(Instant.ofEpochMilli(epochMs));
    }

    /**
     * Drops everything up to the first colon, so "minecraft:the_nether" with 10, 64, -5 becomes
     * "the_nether (10, 64, -5)". An id such as "foo:" leaves an empty name, which is shown as "-".
     */
    private static String formatPos(String dimension, int x, int y, int z) {
        String dim = dimension.contains(":") ? dimension.substring(dimension.indexOf(':') + 1) : dimension;
        if (dim.isEmpty()) {
            dim = "-";
        }
        return dim + " (" + x + ", " + y + ", " + z + ")";
    }

    /**
     * A null or empty id gives "-". Any other id is resolved through
     * SlaveProfession.fromIdOrDefault and then translated into the profession's display name.
     */
    private static String formatProfession(String professionId) {
        if (professionId == null || professionId.isEmpty()) {
            return "-";
        }
        SlaveProfession profession = SlaveProfession.fromIdOrDefault(professionId);
        return SlaveMessages.text(profession.translationKey()).getString();
    }

    /**
     * Precedence order: a live entity gives releasing or active, depending on its release flag.
     * Without a live entity, the audit entry gives released, and failing that collar. Anything
     * else gives unknown.
     */
    private static String resolveStatus(@Nullable SlaveEntity live, @Nullable SlaveAuditEntry audit) {
        if (live != null) {
            if (live.isReleased()) {
                return SlaveMessages.text("command.slaves.checkinfo.status_releasing").getString();
            }
            return SlaveMessages.text("command.slaves.checkinfo.status_active").getString();
        }
        if (audit != null) {
            if (audit.released()) {
                return SlaveMessages.text("command.slaves.checkinfo.status_released").getString();
            }
            if (audit.inCollar()) {
                return SlaveMessages.text("command.slaves.checkinfo.status_collar").getString();
            }
        }
        return SlaveMessages.text("command.slaves.checkinfo.status_unknown").getString();
    }

    /**
     * Rows are keyed by slave UUID, so a slave that is both loaded and audited appears once, as
     * its live row.
     */
    private static List<CheckRow> collectCheckRows(
            MinecraftServer server,
            ServerLevel level,
            ChunkPos center,
            int radiusChunks) {

        Map<UUID, CheckRow> rows = new HashMap<>();

        // Chunk bounds of the square. Radius 1 around chunk (2, -3) covers chunk x 1 to 3 and z -4
        // to -2.
        int minChunkX = center.x - radiusChunks;
        int maxChunkX = center.x + radiusChunks;
        int minChunkZ = center.z - radiusChunks;
        int maxChunkZ = center.z + radiusChunks;
        // Converts chunk bounds to block coordinates spanning the full build height. The maximum
        // edge adds 16 so the last chunk is fully included. In the example above, x runs from 16
        // to 64 and z from -64 to -16.
        AABB box = new AABB(
                minChunkX * 16,
                level.getMinBuildHeight(),
                minChunkZ * 16,
                maxChunkX * 16 + 16,
                level.getMaxBuildHeight(),
                maxChunkZ * 16 + 16);

        // The box query matches by bounding-box overlap, so an entity straddling the edge can be
        // returned even though its chunk lies outside. The chunk test below drops it. Released
        // slaves are filtered out here, so a released loaded slave can still be added later from
        // its audit entry as not alive.
        for (SlaveEntity slave : level.getEntitiesOfClass(SlaveEntity.class, box, entity -> !entity.isReleased())) {
            ChunkPos slaveChunk = slave.chunkPosition();
            if (Math.abs(slaveChunk.x - center.x) > radiusChunks
                    || Math.abs(slaveChunk.z - center.z) > radiusChunks) {
                continue;
            }
            // Loaded slaves are marked both alive and as having a position, because tp can target
            // the live entity.
            rows.put(
                    slave.getUUID(),
                    new CheckRow(
                            slave.getUUID(),
                            slave.getDisplayName().getString(),
                            resolveOwnerName(server, slave.getOwnerUuid()),
                            true,
                            true));
        }

        // Audit entries only add slaves that are not loaded right now
        if (SlavesConfig.isSlaveAuditTrackingEnabled()) {
            // Audit entries outside the radius in the player's dimension are skipped. Entries that
            // are kept are marked not alive, and they carry a teleport target only when a last
            // position was recorded.
            for (SlaveAuditEntry entry : SlaveAuditData.get(server).allEntries()) {
                if (rows.containsKey(entry.slaveId())) {
                    continue;
                }
                if (!entry.isInChunkRadius(level.dimension(), center.x, center.z, radiusChunks)) {
                    continue;
                }
                rows.put(
                        entry.slaveId(),
                        new CheckRow(
                                entry.slaveId(),
                                entry.slaveName().isEmpty() ? "-" : entry.slaveName(),
                                resolveOwnerName(server, entry.ownerUuid()),
                                false,
                                entry.hasLastKnownPosition()));
            }
        }

        // HashMap order is arbitrary, so the list is sorted by owner name and then slave name,
        // ignoring case. This keeps numbering and paging stable across calls.
        List<CheckRow> list = new ArrayList<>(rows.values());
        list.sort(Comparator.comparing(CheckRow::ownerName, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(CheckRow::slaveName, String.CASE_INSENSITIVE_ORDER));
        return list;
    }

    /**
     * First tries the live entity, teleporting to its exact coordinates and rotation in its own
     * level. Set.of() passes no relative flags, so all coordinates are absolute. Otherwise it
     * falls back to the audit entry's last position, which is only available when tracking is
     * enabled.
     */
    private static int teleportToSlave(CommandSourceStack source, UUID slaveId) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();

        SlaveEntity slave = findSlaveAnywhere(server, slaveId);
        if (slave != null) {
            ServerLevel level = (ServerLevel) slave.level();
            player.teleportTo(
                    level,
                    slave.getX(),
                    slave.getY(),
                    slave.getZ(),
                    Set.of(),
                    slave.getYRot(),
                    slave.getXRot());
            source.sendSuccess(() -> SlaveMessages.text(
                    "command.slaves.tp.success",
                    slave.getDisplayName()), false);
            return 1;
        }

        SlaveAuditEntry audit = SlavesConfig.isSlaveAuditTrackingEnabled()
                ? SlaveAuditData.get(server).get(slaveId)
                : null;
        // Without a recorded position there is nowhere to go, so the command fails with 0.
        if (audit == null || !audit.hasLastKnownPosition()) {
            source.sendFailure(SlaveMessages.text("command.slaves.tp.not_found"));
            return 0;
        }

        // The stored dimension id must still resolve to a loaded level. Otherwise the teleport is
        // refused rather than sent to a wrong level.
        ServerLevel level = resolveDimension(server, audit.lastDimension());
        if (level == null) {
            source.sendFailure(SlaveMessages.text("command.slaves.tp.dimension_missing"));
            return 0;
        }

        // Centres the player on the stored block. For example, a last position of (10, 64, -3)
        // becomes (10.5, 64, -2.5). The player keeps their own facing.
        double x = audit.lastX() + 0.5D;
        double y = audit.lastY();
        double z = audit.lastZ() + 0.5D;
        player.teleportTo(level, x, y, z, Set.of(), player.getYRot(), player.getXRot());

        // Falls back to the UUID text when the audit entry holds an empty name.
        String name = audit.slaveName().isEmpty() ? slaveId.toString() : audit.slaveName();
        source.sendSuccess(() -> SlaveMessages.text(
                "command.slaves.tp.last_known_success",
                name,
                formatPos(audit.lastDimension(), audit.lastX(), audit.lastY(), audit.lastZ())), false);
        return 1;
    }

    /**
     * Tries the id as written, then retries with a "minecraft:" prefix if parsing failed. It
     * returns null for a null or empty id, an unparseable id, or an id with no matching level on
     * this server.
     */
    @Nullable
    private static ServerLevel resolveDimension(MinecraftServer server, String dimensionId) {
        if (dimensionId == null || dimensionId.isEmpty()) {
            return null;
        }
        ResourceLocation location = ResourceLocation.tryParse(dimensionId);
        if (location == null) {
            location = ResourceLocation.tryParse("minecraft:" + dimensionId);
        }
        if (location == null) {
            return null;
        }
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, location));
    }

    /**
     * One check list row. alive means a loaded entity was found. hasLastKnown decides whether a
     * non-alive row gets a clickable teleport button.
     */
    private record CheckRow(
            UUID slaveId,
            String slaveName,
            String ownerName,
            boolean alive,
            boolean hasLastKnown) {
    }

    /**
     * Scans every level with a box of plus or minus 30,000,000 blocks horizontally and full build
     * height, which covers the whole level. The query only returns loaded entities, so unloaded
     * slaves never appear. The owner filter compares against the resolved display name, ignoring
     * case, so an owner unknown to the player list and profile cache only matches the translated
     * offline placeholder text.
     */
    private static List<FindRow> collectFindRows(MinecraftServer server, @Nullable String ownerFilter) {
        List<FindRow> rows = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            AABB searchBox = new AABB(
                    -30_000_000,
                    level.getMinBuildHeight(),
                    -30_000_000,
                    30_000_000,
                    level.getMaxBuildHeight(),
                    30_000_000);
            for (SlaveEntity slave : level.getEntitiesOfClass(SlaveEntity.class, searchBox, entity -> !entity.isReleased())) {
                String ownerName = resolveOwnerName(server, slave.getOwnerUuid());
                if (ownerFilter != null && !ownerName.equalsIgnoreCase(ownerFilter)) {
                    continue;
                }
                rows.add(new FindRow(slave.getUUID(), slave.getDisplayName().getString(), ownerName));
            }
        }
        rows.sort(Comparator.comparing(FindRow::ownerName, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(FindRow::slaveName, String.CASE_INSENSITIVE_ORDER));
        return rows;
    }

    /**
     * One find list row. The owner name has already been resolved to display text.
     */
    private record FindRow(UUID slaveId, String slaveName, String ownerName) {
    }

    /**
     * Checks levels in the server's iteration order and returns the first match, or null when no
     * loaded, unreleased slave has the UUID.
     */
    @Nullable
    private static SlaveEntity findSlaveAnywhere(MinecraftServer server, UUID slaveId) {
        for (ServerLevel level : server.getAllLevels()) {
            SlaveEntity slave = findSlaveByUuid(level, slaveId);
            if (slave != null) {
                return slave;
            }
        }
        return null;
    }

    /**
     * Linear scan over all loaded slaves in the level that covers the whole level. Released slaves
     * are excluded by the predicate, so tp and checkinfo treat them as not live.
     */
    @Nullable
    private static SlaveEntity findSlaveByUuid(ServerLevel level, UUID slaveId) {
        AABB searchBox = new AABB(
                -30_000_000,
                level.getMinBuildHeight(),
                -30_000_000,
                30_000_000,
                level.getMaxBuildHeight(),
                30_000_000);
        for (SlaveEntity slave : level.getEntitiesOfClass(SlaveEntity.class, searchBox, entity -> !entity.isReleased())) {
            if (slave.getUUID().equals(slaveId)) {
                return slave;
            }
        }
        return null;
    }

    /**
     * Resolves a name in this order: a null UUID gives the translated no-owner text, then the
     * online player's profile name, then the server profile cache, and finally the translated
     * offline placeholder.
     */
    private static String resolveOwnerName(MinecraftServer server, @Nullable UUID ownerUuid) {
        if (ownerUuid == null) {
            return SlaveMessages.text("command.slaves.find.owner_none").getString();
        }

        ServerPlayer online = server.getPlayerList().getPlayer(ownerUuid);
        if (online != null) {
            return online.getGameProfile().getName();
        }

        return server.getProfileCache()
                .get(ownerUuid)
                .map(profile -> profile.getName())
                .orElseGet(() -> SlaveMessages.text("command.slaves.find.owner_offline").getString());
    }

    /**
     * Green button that runs "/slaves tp <uuid>" when clicked. The click goes back through the
     * permission check in register.
     */
    private static MutableComponent createTeleportButton(UUID slaveId) {
        return SlaveMessages.text("command.slaves.find.tp_button")
                .withStyle(style -> style
                        .withColor(ChatFormatting.GREEN)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/slaves tp " + slaveId))
                        .withHoverEvent(new HoverEvent(
                                HoverEvent.Action.SHOW_TEXT,
                                SlaveMessages.text("command.slaves.find.tp_hover"))));
    }

    /**
     * Runs the same tp command as the green button, only with a yellow colour and a different
     * hover text. teleportToSlave itself decides between the live entity and the last known
     * position.
     */
    private static MutableComponent createLastKnownTeleportButton(UUID slaveId) {
        return SlaveMessages.text("command.slaves.find.tp_button")
                .withStyle(style -> style
                        .withColor(ChatFormatting.YELLOW)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/slaves tp " + slaveId))
                        .withHoverEvent(new HoverEvent(
                                HoverEvent.Action.SHOW_TEXT,
                                SlaveMessages.text("command.slaves.check.tp_last_known_hover"))));
    }

    /**
     * Has no click event, so it only shows hover text explaining that no teleport target exists.
     */
    private static MutableComponent createDisabledTpButton() {
        return SlaveMessages.text("command.slaves.check.tp_unavailable")
                .withStyle(style -> style
                        .withColor(ChatFormatting.DARK_GRAY)
                        .withHoverEvent(new HoverEvent(
                                HoverEvent.Action.SHOW_TEXT,
                                SlaveMessages.text("command.slaves.check.tp_unavailable_hover"))));
    }

    /**
     * Runs "/slaves checkinfo <uuid>" for the row's slave when clicked.
     */
    private static MutableComponent createInfoButton(UUID slaveId) {
        return SlaveMessages.text("command.slaves.check.info_button")
                .withStyle(style -> style
                        .withColor(ChatFormatting.AQUA)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/slaves checkinfo " + slaveId))
                        .withHoverEvent(new HoverEvent(
                                HoverEvent.Action.SHOW_TEXT,
                                SlaveMessages.text("command.slaves.check.info_hover"))));
    }

    /**
     * Builds the command prefix so the page buttons repeat the current search. For find with owner
     * Bob on page 2 of 3, the buttons run "/slaves find Bob 1" and "/slaves find Bob 3". Without a
     * filter, "/slaves find 3" goes through the single-word path, where tryParsePage reads the 3
     * as a page.
     */
    private static MutableComponent createPageNavigation(
            String command,
            int currentPage,
            int totalPages,
            int radiusChunks,
            @Nullable String ownerFilter) {
        MutableComponent navigation = Component.empty();
        String base;
        if ("check".equals(command)) {
            base = "/slaves check " + radiusChunks + " ";
        } else if (ownerFilter != null && !ownerFilter.isEmpty()) {
            base = "/slaves find " + ownerFilter + " ";
        } else {
            base = "/slaves find ";
        }

        // The previous button is left out on the first page and the next button on the last page,
        // so only the page status is always shown.
        if (currentPage > 1) {
            navigation.append(createPageButton(
                    "command.slaves.find.page_prev",
                    "command.slaves.find.page_prev_hover",
                    base + (currentPage - 1),
                    ChatFormatting.GOLD));
            navigation.append(Component.literal(" "));
        }

        navigation.append(SlaveMessages.text(
                "command.slaves.find.page_status",
                currentPage,
                totalPages));

        if (currentPage < totalPages) {
            navigation.append(Component.literal(" "));
            navigation.append(createPageButton(
                    "command.slaves.find.page_next",
                    "command.slaves.find.page_next_hover",
                    base + (currentPage + 1),
                    ChatFormatting.GOLD));
        }

        return navigation;
    }

    /**
     * Shared builder for previous and next buttons. It takes a translated label, a hover text, the
     * full command to run and a colour.
     */
    private static MutableComponent createPageButton(String labelKey, String hoverKey, String command, ChatFormatting color) {
        return SlaveMessages.text(labelKey)
                .withStyle(style -> style
                        .withColor(color)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                        .withHoverEvent(new HoverEvent(
                                HoverEvent.Action.SHOW_TEXT,
                                SlaveMessages.text(hoverKey))));
    }

    /**
     * Static initialisation runs before any command method can execute, so the formatter is always
     * available to formatEpoch. Its zone is the server JVM's default.
     */
    private static final DateTimeFormatter AUDIT_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.systemDefault());

    /**
     * Produces the translated error raised by parseUuid, with the offending text inserted into the
     * message.
     */
    private static final DynamicCommandExceptionType INVALID_UUID = new DynamicCommandExceptionType(
            value -> SlaveMessages.text("command.slaves.tp.invalid_uuid", value));
}
