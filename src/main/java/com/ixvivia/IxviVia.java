/*
 * Runs one lottery that all joined players share. /lottery start adds a player and starts a
 * repeating one-tick task if none is running. That task cycles through a countdown, then five
 * draws, each with a spin and a hold. Each draw picks a winning block, either queued by a player
 * or random, and animates it on a display wheel for each player. At the end of the spin, every
 * online participant is paid for each matching item they hold, and those items are removed.
 * Balances are kept per UUID and capped at GOAL. Reaching GOAL marks the player finished and shows
 * a title and fireworks.
 */
package com.ixvivia;

import java.text.NumberFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Registers itself as the event listener in onEnable and serves /lottery through a method
 * reference, so all state lives in this one instance.
 */
public class IxviVia extends JavaPlugin implements Listener {

    // ---- Economy ----
    static long GOAL = 1_000_000;
    /**
     * Number of cells in the action-bar progress bar; moneyBar fills pct × 10 cells rounded down,
     * so $250,000 of $1,000,000 fills 2.
     */
    static final int PROGRESS_BAR_CHARS = 10;

    // ---- Timing ----
    static final int COUNTDOWN_SECONDS = 60;   // between drawings
    /**
     * drawIndex runs 0 to DRAWS-1 and indexes both PAYOUT and queued, so PAYOUT needs at least
     * DRAWS entries.
     */
    static final int DRAWS = 5;
    /**
     * SPIN and HOLD lengths are counted in phaseTick, which tick() advances once per server tick.
     */
    static final int SPIN_TICKS = 80;          // spin duration per draw (4s)
    static final int HOLD_TICKS = 50;          // reveal duration (2.5s)

    // ---- Payout per held block, by draw ----
    static final long[] PAYOUT = {1500, 3000, 7500, 15000, 30000};
    static final String[] ORDINAL = {"1st", "2nd", "3rd", "4th", "5th"};

    // ---- Display wheel geometry ----
    static final double WHEEL_DISTANCE = 3.4;  // blocks in front of the player
    /**
     * Used with sin/cos of each slot's angle in Wheel.update to bend the row of blocks into an
     * arc.
     */
    static final double WHEEL_RADIUS = 1.15;   // world radius of the band
    /**
     * Slots whose angle from the pointer exceeds 1.4 rad are hidden, so at 0.45 rad apart at most
     * three slots show on each side.
     */
    static final double SLOT_ANGLE = 0.45;     // radians between slots
    /**
     * Scale at angle 0; Wheel.update multiplies by 0.5 + 0.5·cos(angle), so at angle 1.35 it drops
     * to about 0.5 × 0.61 ≈ 0.30.
     */
    static final float BLOCK_SIZE = 0.5f;      // scale of the block at the pointer

    /**
     * The spin moves from strip index 0 to WINNER_INDEX, so WINNER_INDEX must be below SEQ_LENGTH;
     * 38 + 3 visible slots = 41 still fits in 46.
     */
    static final int SEQ_LENGTH = 46;
    static final int WINNER_INDEX = 38;

    /**
     * Resolved in onEnable through Material.matchMaterial; names that don't resolve to a block are
     * logged and skipped, and duplicates are dropped.
     */
    private static final String[] POOL_NAMES = {
        // Terrain & mineable stone
        "STONE", "GRANITE", "DIORITE", "ANDESITE", "DEEPSLATE", "TUFF", "CALCITE",
        "DRIPSTONE_BLOCK", "DIRT", "COARSE_DIRT", "PODZOL", "MYCELIUM", "GRASS_BLOCK",
        "ROOTED_DIRT", "MUD", "CLAY", "GRAVEL", "SAND", "RED_SAND", "SANDSTONE",
        "RED_SANDSTONE", "MOSS_BLOCK", "AMETHYST_BLOCK",
        "SMOOTH_BASALT", "TERRACOTTA", "ORANGE_TERRACOTTA", "YELLOW_TERRACOTTA",
        "RED_TERRACOTTA", "BROWN_TERRACOTTA", "WHITE_TERRACOTTA", "LIGHT_GRAY_TERRACOTTA",
        "SNOW_BLOCK", "ICE", "PACKED_ICE", "BLUE_ICE",
        // Ores
        "COAL_ORE", "IRON_ORE", "COPPER_ORE", "GOLD_ORE", "REDSTONE_ORE", "LAPIS_ORE",
        "DIAMOND_ORE", "EMERALD_ORE", "DEEPSLATE_COAL_ORE", "DEEPSLATE_IRON_ORE",
        "DEEPSLATE_COPPER_ORE", "DEEPSLATE_GOLD_ORE", "DEEPSLATE_REDSTONE_ORE",
        "DEEPSLATE_LAPIS_ORE", "DEEPSLATE_DIAMOND_ORE", "DEEPSLATE_EMERALD_ORE",
        // Wood & plants
        "OAK_LOG", "SPRUCE_LOG", "BIRCH_LOG", "JUNGLE_LOG", "ACACIA_LOG",
        "DARK_OAK_LOG", "MANGROVE_LOG", "CHERRY_LOG", "PUMPKIN", "MELON",
        "BROWN_MUSHROOM_BLOCK", "RED_MUSHROOM_BLOCK", "MUSHROOM_STEM",
        // Masonry & manmade
        "COBBLESTONE", "MOSSY_COBBLESTONE", "STONE_BRICKS", "MOSSY_STONE_BRICKS",
        "CRACKED_STONE_BRICKS", "CHISELED_STONE_BRICKS", "OBSIDIAN", "CRYING_OBSIDIAN",
        "BONE_BLOCK", "SPONGE", "PRISMARINE", "PRISMARINE_BRICKS", "DARK_PRISMARINE",
        "SEA_LANTERN", "MAGMA_BLOCK", "SCULK",
        // Deep & end materials
        "DEEPSLATE_BRICKS", "DEEPSLATE_TILES", "NETHERRACK", "SOUL_SAND", "SOUL_SOIL",
        "BASALT", "BLACKSTONE", "GILDED_BLACKSTONE", "GLOWSTONE", "NETHER_QUARTZ_ORE",
        "NETHER_GOLD_ORE", "ANCIENT_DEBRIS",
        "CRIMSON_NYLIUM", "WARPED_NYLIUM", "NETHER_WART_BLOCK", "WARPED_WART_BLOCK",
        "SHROOMLIGHT", "CRIMSON_STEM", "WARPED_STEM",
        "NETHER_BRICKS", "POLISHED_BLACKSTONE_BRICKS", "CHISELED_POLISHED_BLACKSTONE",
        "END_STONE", "END_STONE_BRICKS", "PURPUR_BLOCK", "PURPUR_PILLAR"
    };

    // Ore block → the item it drops when mined.
    private static final String[][] ORE_DROPS = {
        {"COAL_ORE", "COAL"}, {"DEEPSLATE_COAL_ORE", "COAL"},
        {"IRON_ORE", "RAW_IRON"}, {"DEEPSLATE_IRON_ORE", "RAW_IRON"},
        {"COPPER_ORE", "RAW_COPPER"}, {"DEEPSLATE_COPPER_ORE", "RAW_COPPER"},
        {"GOLD_ORE", "RAW_GOLD"}, {"DEEPSLATE_GOLD_ORE", "RAW_GOLD"},
        {"REDSTONE_ORE", "REDSTONE"}, {"DEEPSLATE_REDSTONE_ORE", "REDSTONE"},
        {"LAPIS_ORE", "LAPIS_LAZULI"}, {"DEEPSLATE_LAPIS_ORE", "LAPIS_LAZULI"},
        {"DIAMOND_ORE", "DIAMOND"}, {"DEEPSLATE_DIAMOND_ORE", "DIAMOND"},
        {"EMERALD_ORE", "EMERALD"}, {"DEEPSLATE_EMERALD_ORE", "EMERALD"},
        {"NETHER_QUARTZ_ORE", "QUARTZ"}, {"NETHER_GOLD_ORE", "GOLD_NUGGET"},
        {"ANCIENT_DEBRIS", "NETHERITE_SCRAP"}
    };
    /**
     * Filled from ORE_DROPS so that resolveDraw also counts, and removes, an ore's drop when that
     * ore is drawn.
     */
    private final Map<Material, Material> oreDrop = new EnumMap<>(Material.class);

    /**
     * pool gives indexable order for random picks and tab completion; poolSet gives fast
     * membership checks when a block is queued.
     */
    private final List<Material> pool = new ArrayList<>();
    private final Set<Material> poolSet = EnumSet.noneOf(Material.class);

    // Global lottery state (shared by every player).
    private final Map<UUID, Long> money = new LinkedHashMap<>();
    /**
     * Players who reached GOAL; resolveDraw pays them nothing more and leaves their items alone.
     * join clears the entry.
     */
    private final Set<UUID> finished = new HashSet<>();

    private enum Phase { COUNTDOWN, SPIN, HOLD }

    /**
     * Only COUNTDOWN uses countdownTicks; SPIN and HOLD use phaseTick.
     */
    private Phase phase = Phase.COUNTDOWN;
    /**
     * Counted in ticks at 20 per second, so 60 seconds is 1200 ticks.
     */
    private int countdownTicks = COUNTDOWN_SECONDS * 20;
    /**
     * Index of the current draw within a drawing; beginDrawing resets it to 0.
     */
    private int drawIndex = 0;
    private int phaseTick = 0;
    /**
     * Winners already picked in the current drawing, so each of its five draws gets a different
     * block.
     */
    private final List<Material> drawn = new ArrayList<>();
    /**
     * Blocks laid out on the wheel for the current spin; the winner sits at WINNER_INDEX.
     */
    private List<Material> strip = new ArrayList<>();
    private Material winner;
    /**
     * Spin position from the previous tick, compared with the new one to detect when a slot
     * boundary is crossed.
     */
    private double lastPos = 0;

    /**
     * Created lazily by ensureWheels for online participants and removed on stop, on quit and at
     * the end of each drawing.
     */
    private final Map<UUID, Wheel> wheels = new HashMap<>();
    /**
     * One bar shared by every participant, created on the first join and afterwards only shown or
     * hidden.
     */
    private BossBar bar;
    /**
     * Non-null while the lottery runs; skip, join and leave use it as the running flag.
     */
    private BukkitTask task;

    // ------------------------------------------------------------------ //

    @Override
    public void onEnable() {
        for (String name : POOL_NAMES) {
            Material m = Material.matchMaterial(name);
            if (m != null && m.isBlock()) {
                // poolSet.add returns false for a duplicate, so pool keeps each block once.
                if (poolSet.add(m)) pool.add(m);
            } else {
                getLogger().warning("Lottery pool: unknown block " + name);
            }
        }
        for (String[] pair : ORE_DROPS) {
            Material ore = Material.matchMaterial(pair[0]);
            Material drop = Material.matchMaterial(pair[1]);
            // Pairs where either name fails to resolve are skipped without a warning.
            if (ore != null && drop != null) oreDrop.put(ore, drop);
        }
        getLogger().info("Lottery pool has " + pool.size() + " blocks.");
        getServer().getPluginManager().registerEvents(this, this);
        getCommand("lottery").setExecutor(this::onLottery);
        getCommand("lottery").setTabCompleter(completer());
    }

    @Override
    public void onDisable() {
        // Stops the timer, then removes every wheel's display entities and hides the bar from
        // online players.
        if (task != null) task.cancel();
        clearWheels();
        if (bar != null) for (Player p : Bukkit.getOnlinePlayers()) p.hideBossBar(bar);
    }

    /**
     * Always returns true, so Bukkit never prints its own usage text. A missing sub-command
     * becomes "" and falls to the usage message.
     */
    private boolean onLottery(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player p)) { sender.sendMessage("Players only."); return true; }
        String sub = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "";
        switch (sub) {
            case "start" -> join(p);
            case "stop" -> {
                // Only players with a balance entry count as playing.
                if (!money.containsKey(p.getUniqueId())) p.sendMessage(legacy("§cYou're not playing."));
                else { leave(p); p.sendMessage(legacy("§7Lottery stopped.")); }
            }
            // Non-participants see $0 rather than an error.
            case "money" -> p.sendMessage(legacy("§e$" + fmt(money.getOrDefault(p.getUniqueId(), 0L))
                    + " §7/ $" + fmt(GOAL)));
            case "queue" -> queueCommand(p, args);
            case "skip" -> skip(p);
            case "threshold" -> threshold(p, args);
            default -> p.sendMessage(legacy(
                    "§cUsage: /lottery <start|stop|money|queue <block>|skip|threshold>"));
        }
        return true;
    }

    /**
     * Shortens the current phase so that the very next tick finishes it. Any player may use it,
     * joined or not. Example: during SPIN, phaseTick becomes 79; the next tick raises it to 80,
     * pos reaches WINNER_INDEX, and resolveDraw runs.
     */
    private void skip(Player p) {
        if (task == null) { p.sendMessage(legacy("§cThe lottery isn't running. Use /lottery start.")); return; }
        switch (phase) {
            // tick() decrements this to 0, which calls beginDrawing.
            case COUNTDOWN -> countdownTicks = 1;      // next tick starts the drawing
            case SPIN -> phaseTick = SPIN_TICKS - 1;   // next tick lands this draw
            case HOLD -> phaseTick = HOLD_TICKS - 1;   // next tick moves on
        }
    }

    /**
     * With no argument it reports GOAL; otherwise it replaces the shared GOAL with any positive
     * long.
     */
    private void threshold(Player p, String[] args) {
        if (args.length < 2) {
            p.sendMessage(legacy("§eCurrent threshold: §a$" + fmt(GOAL)));
            return;
        }
        try {
            long newGoal = Long.parseLong(args[1]);
            if (newGoal <= 0) { p.sendMessage(legacy("§cThreshold must be greater than 0.")); return; }
            GOAL = newGoal;
            p.sendMessage(legacy("§aThreshold set to $" + fmt(GOAL)));
            // Players already at the new goal win right away.
            for (Map.Entry<UUID, Long> e : new ArrayList<>(money.entrySet())) {
                Player q = Bukkit.getPlayer(e.getKey());
                if (q != null && !finished.contains(e.getKey()) && e.getValue() >= GOAL) win(q);
            }
        } catch (NumberFormatException e) {
            p.sendMessage(legacy("§cInvalid number: " + args[1]));
        }
    }

    /**
     * Forced winners for the next drawing, where slot n is stored at index n-1. The array is
     * shared by all players and consumed entry by entry in startSpin.
     */
    private final Material[] queued = new Material[DRAWS];

    /** /lottery queue — view the draw, queue a block, or clear the draw(s). */
    private void queueCommand(Player p, String[] args) {
        // With no argument after queue, lists every filled slot with its payout.
        if (args.length == 1) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < DRAWS; i++) {
                if (queued[i] != null) sb.append("\n§7").append(i + 1)
                        .append(" (§6$").append(fmt(PAYOUT[i])).append("§7): §f")
                        .append(pretty(queued[i]));
            }
            p.sendMessage(legacy(sb.length() == 0 ? "§7Nothing queued. Use /lottery queue <block> [1-5]."
                    : "§6Queued:" + sb));
            return;
        }
        if (args[1].equalsIgnoreCase("clear")) {
            // parseSlot gives null for non-numbers and for values outside 1..DRAWS, so a supplied
            // draw number that yields null is rejected.
            Integer slot = args.length > 2 ? parseSlot(args[2]) : null;
            if (args.length > 2 && slot == null) {
                p.sendMessage(legacy("§cThe draw number is 1 to " + DRAWS + "."));
                return;
            }
            if (slot == null) {
                Arrays.fill(queued, null);
                p.sendMessage(legacy("§7Queue cleared."));
            } else {
                queued[slot - 1] = null;
                p.sendMessage(legacy("§7Draw " + slot + " cleared."));
            }
            return;
        }
        // Queue a block, optionally with a draw number, e.g. /lottery queue stone or /lottery queue stone 1
        String[] words = Arrays.copyOfRange(args, 1, args.length);
        Integer slot = null;
        if (words.length > 1) {
            slot = parseSlot(words[words.length - 1]);
            // A trailing number outside 1..DRAWS is an error rather than part of the name; a
            // trailing non-number stays in the name.
            if (slot == null && words[words.length - 1].matches("\\d+")) {
                p.sendMessage(legacy("§cThe draw number is 1 to " + DRAWS + "."));
                return;
            }
            if (slot != null) words = Arrays.copyOf(words, words.length - 1);
        }
        // Joins the words with underscores, upper-cases them and strips a "MINECRAFT:" prefix, so
        // "minecraft:stone" becomes "STONE".
        String name = String.join("_", words).toUpperCase(Locale.ROOT).replace("MINECRAFT:", "");
        Material m = Material.matchMaterial(name);
        if (m == null || !poolSet.contains(m)) {
            p.sendMessage(legacy("§c\"" + String.join(" ", words) + "\" isn't a lottery block."));
            return;
        }
        // Clears the block from any other slot first, so it appears once. Queuing stone for slot 3
        // while it sits in slot 1 empties slot 1.
        for (int i = 0; i < DRAWS; i++) if (queued[i] == m) queued[i] = null;   // one slot per block
        // Without a number, the block takes the first empty slot; because its old slot was just
        // cleared, re-queuing can move it earlier.
        if (slot == null) {
            for (int i = 0; i < DRAWS; i++) {
                if (queued[i] == null) { slot = i + 1; break; }
            }
            if (slot == null) {
                p.sendMessage(legacy("§cEvery draw already has a block. Give a draw number to replace one."));
                return;
            }
        }
        // A slot given explicitly overwrites whatever was there, and the old block is reported.
        Material replaced = queued[slot - 1];
        queued[slot - 1] = m;
        p.sendMessage(legacy("§a" + pretty(m) + " will be the §6$" + fmt(PAYOUT[slot - 1])
                + " draw §ain the next drawing"
                + (replaced != null ? " §7(replaced " + pretty(replaced) + ")" : "") + "."));
    }

    /**
     * Returns 1..DRAWS, or null for anything out of range or unparseable.
     */
    private static Integer parseSlot(String s) {
        try {
            int n = Integer.parseInt(s);
            return (n >= 1 && n <= DRAWS) ? n : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Completes the sub-command first, then "clear" plus the lower-cased pool names for queue,
     * then the draw numbers that start with the typed text.
     */
    private TabCompleter completer() {
        return (sender, cmd, alias, args) -> {
            List<String> out = new ArrayList<>();
            if (args.length == 1) {
                for (String s : new String[]{"start", "stop", "money", "queue", "skip", "threshold"}) {
                    if (s.startsWith(args[0].toLowerCase(Locale.ROOT))) out.add(s);
                }
            } else if (args.length == 2 && args[0].equalsIgnoreCase("queue")) {
                String prefix = args[1].toLowerCase(Locale.ROOT);
                if ("clear".startsWith(prefix)) out.add("clear");
                for (Material m : pool) {
                    String n = m.name().toLowerCase(Locale.ROOT);
                    if (n.startsWith(prefix)) out.add(n);
                }
            } else if (args.length == 3 && args[0].equalsIgnoreCase("queue")) {
                for (int i = 1; i <= DRAWS; i++) {
                    // An empty third argument matches every number from 1 to DRAWS.
                    if (String.valueOf(i).startsWith(args[2])) out.add(String.valueOf(i));
                }
            }
            return out;
        };
    }

    /**
     * Resets the balance to 0 and clears finished, even for someone already playing, so running
     * start again restarts that player's progress.
     */
    private void join(Player p) {
        money.put(p.getUniqueId(), 0L);
        finished.remove(p.getUniqueId());
        if (bar == null) bar = BossBar.bossBar(Component.text("Lottery"), 1f,
                BossBar.Color.YELLOW, BossBar.Overlay.PROGRESS);
        p.showBossBar(bar);
        // First player starts the global countdown.
        if (task == null) {
            phase = Phase.COUNTDOWN;
            countdownTicks = COUNTDOWN_SECONDS * 20;
            drawn.clear();
            // Delay 1 and period 1 call tick on the main thread once per server tick.
            task = getServer().getScheduler().runTaskTimer(this, this::tick, 1L, 1L);
        }
        p.sendMessage(legacy("§6Lottery started! A " + COUNTDOWN_SECONDS
                + " second timer counts down, then " + DRAWS + " blocks are drawn on a wheel. "
                + "If a drawn block is in your inventory you win money for every one you hold "
                + "(and they're used up). Ores also count if you hold what they drop, like "
                + "raw iron for iron ore. Blocks that aren't drawn stay with you. "
                + "The next timer starts when the drawing is over. Goal: $" + fmt(GOAL) + "."));
        p.sendMessage(legacy("§7Payouts per block: " + payoutLine()));
    }

    /**
     * Removes the player's balance, bar and wheel. When the last participant leaves, it also
     * cancels the timer, clears all wheels and resets the phase. finished and queued are kept.
     */
    private void leave(Player p) {
        money.remove(p.getUniqueId());
        if (bar != null) p.hideBossBar(bar);
        Wheel w = wheels.remove(p.getUniqueId());
        if (w != null) w.remove();
        if (money.isEmpty() && task != null) {
            task.cancel();
            task = null;
            clearWheels();
            phase = Phase.COUNTDOWN;
        }
    }

    /**
     * A participant who disconnected still has a balance entry, so the bar is shown again on
     * reconnect.
     */
    @EventHandler public void onJoin(PlayerJoinEvent e) {
        if (money.containsKey(e.getPlayer().getUniqueId()) && bar != null) e.getPlayer().showBossBar(bar);
    }
    /**
     * The quitting player's balance is kept; players() skips offline participants, so they are
     * neither paid nor drawn for until they return.
     */
    @EventHandler public void onQuit(PlayerQuitEvent e) {
        if (bar != null) e.getPlayer().hideBossBar(bar);
        Wheel w = wheels.remove(e.getPlayer().getUniqueId());
        if (w != null) w.remove();
    }

    // ---- Countdown → Spin → Hold, repeated DRAWS times ----------------- //

    private void tick() {
        if (phase == Phase.COUNTDOWN) {
            countdownTicks--;
            // Rounds up to whole seconds: 1199 ticks shows 60s, 1 tick shows 1s, 0 shows 0s.
            int secondsLeft = (countdownTicks + 19) / 20;
            bar.name(legacy("§e§lNext drawing: " + secondsLeft + "s"));
            bar.color(BossBar.Color.YELLOW);
            bar.progress(Math.max(0f, Math.min(1f, countdownTicks / (float) (COUNTDOWN_SECONDS * 20))));
            // Refreshes the action bar once per whole second of the countdown.
            if (countdownTicks % 20 == 0) showMoney();
            // beginDrawing sets the phase to SPIN, so from the next tick onward the branch below
            // runs.
            if (countdownTicks <= 0) beginDrawing();
            return;
        }

        phaseTick++;
        // Runs every draw tick, so players who join or reconnect mid-drawing get a wheel right
        // away.
        ensureWheels();

        if (phase == Phase.SPIN) {
            double x = Math.min(1.0, phaseTick / (double) SPIN_TICKS);
            // Ease-out cubic from 0 to 38. At x = 0.5, pos = 38 × (1 − 0.125) = 33.25, so most of
            // the strip passes early and the last slots slow down. At x = 1 it lands exactly on
            // WINNER_INDEX.
            double pos = WINNER_INDEX * (1 - Math.pow(1 - x, 3)); // decelerate into the winner
            for (Wheel w : wheels.values()) w.update(pos, false);
            // Clicks each time the integer part of pos changes. Pitch rises from 0.8 to 1.6 as x
            // goes from 0 to 1.
            if ((int) Math.floor(pos) != (int) Math.floor(lastPos)) {
                for (Player p : players()) p.playSound(p.getLocation(),
                        Sound.BLOCK_NOTE_BLOCK_HAT, 0.6f, 0.8f + (float) x * 0.8f);
            }
            lastPos = pos;
            // Payouts happen once, when the spin completes; HOLD then counts from 0 again.
            if (phaseTick >= SPIN_TICKS) {
                resolveDraw();
                phase = Phase.HOLD;
                phaseTick = 0;
            }
        } else { // HOLD
            // Keeps the wheel on the winner and passes holding so the result label is not
            // overwritten.
            for (Wheel w : wheels.values()) w.update(WINNER_INDEX, true);
            // After the fifth hold the drawing ends and a new countdown begins; otherwise the next
            // draw spins.
            if (phaseTick >= HOLD_TICKS) {
                drawIndex++;
                if (drawIndex >= DRAWS) endDrawing();
                else startSpin();
            }
        }

        // phaseTick was reset to 0 earlier in this tick when a phase changed, so the action bar
        // also refreshes on every transition.
        if (phaseTick % 10 == 0) showMoney();
    }

    private void beginDrawing() {
        drawn.clear();
        drawIndex = 0;
        startSpin();
    }

    /**
     * Takes this draw's queued block if any; otherwise picks a random pool block not yet drawn in
     * this drawing.
     */
    private void startSpin() {
        winner = queued[drawIndex];
        queued[drawIndex] = null;       // queued picks are single-use, forced or not
        // A queued block that already won earlier in this drawing is discarded, and a random pick
        // replaces it.
        if (winner != null && drawn.contains(winner)) winner = null;   // block already won this drawing
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        // Rerolls until it finds a block not yet drawn; the loop ends only if the pool still holds
        // a block missing from drawn.
        if (winner == null) do {
            winner = pool.get(rnd.nextInt(pool.size()));   // skip blocks already drawn this drawing
        } while (drawn.contains(winner));
        // Fills 46 random slots with no two neighbours equal; the inner loop needs at least two
        // blocks in the pool.
        strip = new ArrayList<>();
        Material prev = null;
        for (int i = 0; i < SEQ_LENGTH; i++) {
            Material m;
            do { m = pool.get(rnd.nextInt(pool.size())); } while (m == prev);
            strip.add(m);
            prev = m;
        }
        strip.set(WINNER_INDEX, winner);   // the wheel lands on the winner
        phase = Phase.SPIN;
        phaseTick = 0;
        lastPos = 0;
        // The bar turns red, shows this draw's payout and stays full for the whole spin.
        bar.name(legacy("§6§l$" + fmt(PAYOUT[drawIndex]) + " DRAW"));
        bar.color(BossBar.Color.RED);
        bar.progress(1f);
        // Creates any missing wheels, then starts every wheel on the new strip.
        ensureWheels();
        for (Wheel w : wheels.values()) w.begin(strip, drawIndex);
    }

    /**
     * For each online participant, counts stacks of the winner or its ore drop, pays count × this
     * draw's payout and removes those items. The bar, sound and wheel label report the result
     * either way.
     */
    private void resolveDraw() {
        drawn.add(winner);
        long each = PAYOUT[drawIndex];
        String name = pretty(winner);
        for (Player p : players()) {
            Wheel w = wheels.get(p.getUniqueId());
            // Null for non-ores, so only the winner itself matches.
            Material alt = oreDrop.get(winner);
            int count = 0;
            for (ItemStack it : p.getInventory().getContents()) {
                // Example: on the 4th draw ($15,000) of iron ore, 10 iron ore plus 3 raw iron
                // counts as 13 blocks, winning $195,000.
                if (it != null && (it.getType() == winner || it.getType() == alt)) count += it.getAmount();
            }
            long won = 0;
            // Finished players take the no-win branch and keep their blocks.
            if (count > 0 && !finished.contains(p.getUniqueId())) {
                // int × long is computed as a long.
                won = count * each;
                p.getInventory().remove(winner);
                if (alt != null) p.getInventory().remove(alt);
                // The offhand is checked and cleared separately, following the note on this line.
                Material off = p.getInventory().getItemInOffHand().getType();   // remove() skips the offhand
                if (off == winner || off == alt) p.getInventory().setItemInOffHand(null);
                // Capped at GOAL, so $950,000 + $195,000 is stored as $1,000,000.
                long total = Math.min(GOAL, money.getOrDefault(p.getUniqueId(), 0L) + won);
                money.put(p.getUniqueId(), total);
                p.sendMessage(legacy("§a§l✔ You held " + count + " " + name + " — you win $"
                        + fmt(won) + "!"));
                p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.3f);
                // win adds the player to finished, so later draws go to the else branch and don't
                // repeat it.
                if (total >= GOAL) win(p);
            } else {
                p.sendMessage(legacy("§6$" + fmt(each) + " draw: §f§l" + name + " §7— $"
                        + fmt(each) + " per block"));
                p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 1f, 1f);
            }
            if (w != null) w.showResult(winner, each, won);
        }
    }

    /**
     * Removes all wheels and restarts the countdown at once; drawIndex and drawn are reset later
     * by beginDrawing.
     */
    private void endDrawing() {
        clearWheels();
        phase = Phase.COUNTDOWN;
        countdownTicks = COUNTDOWN_SECONDS * 20;
        phaseTick = 0;
    }

    private void showMoney() {
        for (Player p : players()) p.sendActionBar(moneyBar(money.getOrDefault(p.getUniqueId(), 0L)));
    }

    /**
     * Online participants, taken from a copy of the balance keys, in join order.
     */
    private List<Player> players() {
        List<Player> list = new ArrayList<>();
        for (UUID id : new ArrayList<>(money.keySet())) {
            Player p = Bukkit.getPlayer(id);
            if (p != null && p.isOnline()) list.add(p);
        }
        return list;
    }

    private void ensureWheels() {
        for (Player p : players()) {
            if (wheels.containsKey(p.getUniqueId())) continue;
            Wheel w = new Wheel(p);
            wheels.put(p.getUniqueId(), w);
            // A wheel created mid-drawing starts on the current strip; the index is clamped so
            // PAYOUT stays in bounds.
            if (!strip.isEmpty()) w.begin(strip, Math.min(drawIndex, DRAWS - 1));
        }
    }

    private void clearWheels() {
        for (Wheel w : wheels.values()) w.remove();
        wheels.clear();
    }

    // ---- Victory ------------------------------------------------------- //

    private void win(Player p) {
        // Marked first, so resolveDraw and threshold skip this player from now on.
        finished.add(p.getUniqueId());
        // Fades in for 200 ms, stays 5 s and fades out over 1 s.
        p.showTitle(Title.title(legacy("§6§l$" + fmt(GOAL) + "!"), legacy("§eYou did it!"),
                Title.Times.times(Duration.ofMillis(200), Duration.ofSeconds(5), Duration.ofSeconds(1))));
        p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
        Bukkit.broadcast(legacy("§6§l" + p.getName() + " §ehit $" + fmt(GOAL) + " in the lottery!"));

        Color[] colors = {Color.RED, Color.YELLOW, Color.LIME, Color.AQUA, Color.FUCHSIA, Color.ORANGE};
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        // Eight fireworks, one every 8 ticks from 0 to 56, each up to 5 blocks away on both
        // horizontal axes. Each is skipped if the player has gone offline.
        for (int i = 0; i < 8; i++) {
            getServer().getScheduler().runTaskLater(this, () -> {
                if (!p.isOnline()) return;
                Location at = p.getLocation().add(rnd.nextDouble(-5, 5), 0, rnd.nextDouble(-5, 5));
                Firework fw = p.getWorld().spawn(at, Firework.class);
                FireworkMeta meta = fw.getFireworkMeta();
                meta.addEffect(FireworkEffect.builder()
                        .with(FireworkEffect.Type.BALL_LARGE)
                        .withColor(colors[rnd.nextInt(colors.length)])
                        .flicker(true).trail(true).build());
                meta.setPower(1);
                fw.setFireworkMeta(meta);
            }, i * 8L);
        }
    }

    // ---- The display wheel --------------------------------------------- //

    private class Wheel {
        /**
         * Each Wheel belongs to one player, and its entities are visible only to that player.
         */
        final Player p;
        /**
         * Seven block displays are reused as the strip scrolls; display k shows strip index
         * round(pos) − 3 + k.
         */
        static final int SLOTS = 7;
        final BlockDisplay[] blocks = new BlockDisplay[SLOTS];
        /**
         * Last material set on each display, so block data is only changed when that slot's block
         * changes.
         */
        final Material[] shown = new Material[SLOTS];
        final TextDisplay title, label, arrowTop, arrowBottom;
        /**
         * Empty until begin; until then update returns without moving anything.
         */
        List<Material> strip = List.of();
        String lastLabel = "";
        /**
         * Set by showResult so that update stops overwriting the label with the scrolling block
         * name.
         */
        boolean resultShown = false;

        /**
         * Spawns everything at the eye. Entities are hidden by default and then shown only to this
         * player; they are non-persistent and full-bright. A teleport duration of 1 smooths the
         * per-tick moves in update.
         */
        Wheel(Player p) {
            this.p = p;
            Location at = p.getEyeLocation();
            for (int i = 0; i < SLOTS; i++) {
                BlockDisplay d = p.getWorld().spawn(at, BlockDisplay.class, b -> {
                    b.setBlock(Material.STONE.createBlockData());
                    b.setBillboard(Display.Billboard.CENTER);
                    b.setPersistent(false);
                    b.setVisibleByDefault(false);
                    b.setTeleportDuration(1);
                    b.setBrightness(new Display.Brightness(15, 15));
                });
                p.showEntity(IxviVia.this, d);
                blocks[i] = d;
            }
            title = text(at, 1.0f);
            label = text(at, 0.8f);
            arrowTop = text(at, 1.0f);
            arrowBottom = text(at, 1.0f);
            arrowTop.text(legacy("§6§l▼"));
            arrowBottom.text(legacy("§6§l▲"));
        }

        /**
         * Uniform scale with a transparent background and a shadow; a line width of 150 lets
         * multi-line labels wrap.
         */
        private TextDisplay text(Location at, float scale) {
            TextDisplay t = p.getWorld().spawn(at, TextDisplay.class, d -> {
                d.setBillboard(Display.Billboard.CENTER);
                d.setPersistent(false);
                d.setVisibleByDefault(false);
                d.setTeleportDuration(1);
                d.setDefaultBackground(false);
                d.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
                d.setShadowed(true);
                d.setBrightness(new Display.Brightness(15, 15));
                d.setLineWidth(150);
                d.setTransformation(new Transformation(new Vector3f(), new Quaternionf(),
                        new Vector3f(scale), new Quaternionf()));
            });
            p.showEntity(IxviVia.this, t);
            return t;
        }

        /**
         * Resets for a new draw. index picks the payout shown in the title.
         */
        void begin(List<Material> newStrip, int index) {
            strip = newStrip;
            resultShown = false;
            lastLabel = "";
            title.text(legacy("§6§l$" + fmt(PAYOUT[index]) + " DRAW"));
            label.text(legacy("§7Spinning…"));
        }

        /**
         * Prints the block and its per-block payout, and adds the win line only when something was
         * won.
         */
        void showResult(Material m, long each, long won) {
            resultShown = true;
            StringBuilder sb = new StringBuilder("§6§l").append(pretty(m))
                    .append("\n§a$").append(fmt(each)).append(" per block");
            if (won > 0) sb.append("\n§a§lYOU WON $").append(fmt(won));
            label.text(legacy(sb.toString()));
        }

        /**
         * Rebuilds a view-aligned frame from where the player is looking on every call, so the
         * wheel follows their head.
         */
        void update(double pos, boolean holding) {
            if (strip.isEmpty()) return;
            World w = p.getWorld();
            Location eye = p.getEyeLocation();
            Vector dir = eye.getDirection().normalize();
            Vector right = dir.clone().crossProduct(new Vector(0, 1, 0));
            // Looking straight up or down makes the cross product about zero, so a fixed x axis is
            // used instead.
            if (right.lengthSquared() < 1e-6) right = new Vector(1, 0, 0);
            right.normalize();
            Vector up = right.clone().crossProduct(dir).normalize();
            // The pointer sits WHEEL_DISTANCE blocks ahead of the eye; the blocks and texts are
            // placed relative to it.
            Vector anchor = eye.toVector().add(dir.clone().multiply(WHEEL_DISTANCE));

            int base = (int) Math.round(pos);
            for (int k = 0; k < SLOTS; k++) {
                // Example: pos = 12.4 gives base 12 and indices 9..15. Index 9 has angle −1.53 and
                // is hidden; index 15 has 1.17 and is drawn.
                int i = base - SLOTS / 2 + k;
                double angle = (i - pos) * SLOT_ANGLE;
                BlockDisplay d = blocks[k];
                // Hidden slots are shrunk to zero scale rather than removed, so the seven displays
                // can be reused.
                if (i < 0 || i >= strip.size() || Math.abs(angle) > 1.4) {
                    d.setTransformation(new Transformation(new Vector3f(), new Quaternionf(),
                            new Vector3f(0), new Quaternionf()));
                    continue;
                }
                Material m = strip.get(i);
                if (shown[k] != m) {
                    d.setBlock(m.createBlockData());
                    shown[k] = m;
                }
                // Position: along a circle in front of the player, curving away to the sides.
                Vector pos3 = anchor.clone()
                        .add(right.clone().multiply(WHEEL_RADIUS * Math.sin(angle)))
                        .add(dir.clone().multiply(WHEEL_RADIUS * (1 - Math.cos(angle))));
                d.teleport(new Location(w, pos3.getX(), pos3.getY(), pos3.getZ()));

                // Shrink toward the edges and tilt the block, keeping it centred on its position.
                float s = (float) (BLOCK_SIZE * (0.5 + 0.5 * Math.cos(angle)));
                // A fixed tilt shows the top and a side. The translation, minus half the size
                // rotated the same way, keeps the block centred on its entity position.
                Quaternionf rot = new Quaternionf().rotateY(0.6f).rotateX(-0.45f);
                Vector3f center = new Vector3f(s / 2f).rotate(rot).negate();
                d.setTransformation(new Transformation(center, rot, new Vector3f(s), new Quaternionf()));
            }

            place(title, anchor.clone().add(up.clone().multiply(1.05)));
            place(label, anchor.clone().add(up.clone().multiply(-1.2)));
            // The arrows are pulled 0.15 toward the player so they render in front of the blocks.
            place(arrowTop, anchor.clone().add(up.clone().multiply(0.52)).add(dir.clone().multiply(-0.15)));
            place(arrowBottom, anchor.clone().add(up.clone().multiply(-0.52)).add(dir.clone().multiply(-0.15)));

            // While spinning, the label scrolls the block currently at the pointer.
            if (!holding && !resultShown) {
                int mid = (int) Math.round(pos);
                if (mid >= 0 && mid < strip.size()) {
                    String name = pretty(strip.get(mid));
                    if (!name.equals(lastLabel)) {
                        lastLabel = name;
                        label.text(legacy("§f" + name));
                    }
                }
            }
        }

        private void place(Display d, Vector at) {
            d.teleport(new Location(p.getWorld(), at.getX(), at.getY(), at.getZ()));
        }

        void remove() {
            for (BlockDisplay d : blocks) d.remove();
            title.remove();
            label.remove();
            arrowTop.remove();
            arrowBottom.remove();
        }
    }

    // ---- helpers -------------------------------------------------------- //

    private Component moneyBar(long balance) {
        // Clamped to 0..1. Example: $333,000 of $1,000,000 gives 0.333, 3 filled cells and 33%.
        double pct = Math.max(0, Math.min(1, balance / (double) GOAL));
        int filled = (int) (pct * PROGRESS_BAR_CHARS);
        StringBuilder barText = new StringBuilder("§a");
        for (int i = 0; i < PROGRESS_BAR_CHARS; i++) {
            // Filled cells use the green code set before the loop; each empty cell carries its own
            // gray code.
            barText.append(i < filled ? "█" : "§7░");
        }
        return legacy("§e§l$" + fmt(balance) + " §r" + barText + " §f§l" + (int) (pct * 100) + "%");
    }

    private static String payoutLine() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < PAYOUT.length; i++) {
            if (i > 0) sb.append(" → ");
            sb.append("$").append(fmt(PAYOUT[i]));
        }
        return sb.toString();
    }

    /**
     * US grouping, so 1000000 prints as "1,000,000".
     */
    private static String fmt(long n) {
        return NumberFormat.getIntegerInstance(Locale.US).format(n);
    }

    /**
     * Title-cases each underscore part: DEEPSLATE_IRON_ORE becomes "Deepslate Iron Ore".
     */
    private static String pretty(Material m) {
        StringBuilder sb = new StringBuilder();
        for (String part : m.name().toLowerCase(Locale.ROOT).split("_")) {
            if (!sb.isEmpty()) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }

    /**
     * Turns § colour and format codes into a Component.
     */
    private static Component legacy(String s) {
        return LegacyComponentSerializer.legacySection().deserialize(s);
    }
}
