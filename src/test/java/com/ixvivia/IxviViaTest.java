/*
 * Drives the lottery plug-in end to end through the Server host: each test loads it fresh, joins
 * Alex, types /lottery lines with dispatch and moves time on with tick. It then checks chat
 * messages, boss bar and action bar text, inventories, spawned entities, pending scheduler tasks
 * and the plug-in's log. A java.util.logging handler on the IxviVia logger records each log line
 * as level plus message, so the load message can be compared exactly. Helpers bundle common steps:
 * skip sends /lottery skip and then runs one tick so the plug-in acts on it, and drawFirst queues
 * a block as draw 1, starts and skips twice so that first draw lands. IxviVia.GOAL is static and
 * the threshold command changes it, so it is put back after every test.
 */
package com.ixvivia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs of the plug-in, run through the stand-in host as a server runs them. */
class IxviViaTest {
    /**
     * A handler added to this named logger sees the records logged through it, which is how the
     * plug-in's load message reaches the list below.
     */
    private static final Logger LOG = Logger.getLogger("IxviVia");
    /**
     * One entry per record, as level, space, message, e.g. "INFO Lottery pool has 106 blocks.";
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private final List<String> log = new ArrayList<>();
    private final Handler logHandler = new Handler() {
        @Override public void publish(LogRecord r) { log.add(r.getLevel() + " " + r.getMessage()); }
        @Override public void flush() { }
        @Override public void close() { }
    };
    private Server server;
    private Player alex;

    @BeforeEach
    void load() throws Exception {
        // Attached before the server loads, so the message logged while the plug-in enables is
        // caught.
        LOG.addHandler(logHandler);
        // A new Server per test also becomes the one that Bukkit's static methods reach.
        server = new Server();
        server.load();
        alex = server.join("Alex");
    }

    @AfterEach
    void unload() {
        // Removed so handlers from earlier tests don't pile up on the static logger and keep
        // writing into old lists.
        LOG.removeHandler(logHandler);
        // GOAL is static, so a threshold set by one test would leak into the next; 1,000,000 is
        // the value /lottery threshold reports by default.
        IxviVia.GOAL = 1_000_000;
    }

    /**
     * Returns the newest message the player got, which is the command's reply only when the
     * command answered last.
     */
    private String type(Player p, String line) {
        server.dispatch(p, line);
        return last(p);
    }

    private static String last(Player p) {
        // Throws if the player has received nothing yet.
        return p.getMessages().get(p.getMessages().size() - 1);
    }

    /**
     * Each tick runs the scheduler once; the countdown test shows 20 ticks make one second (60s
     * after 1 tick, 59s after 20).
     */
    private void ticks(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    /** /lottery skip, then the tick that acts on it. */
    private void skip() {
        type(alex, "lottery skip");
        ticks(1);
    }

    /** Alex starts the lottery with that block as the first draw's winner, and the draw lands. */
    private void drawFirst(String block) {
        // The block is queued before start so the first draw uses it; the first skip ends the
        // countdown and the second ends the spin, after which the $1,500 result is out.
        type(alex, "lottery queue " + block + " 1");
        type(alex, "lottery start");
        skip();
        skip();
    }

    private static void give(Player p, Material type, int amount) {
        p.getInventory().addItem(new ItemStack(type, amount));
    }

    private static int count(Player p, Material type) {
        int n = 0;
        // Null slots are skipped; stacks of the type are summed.
        for (ItemStack it : p.getInventory().getContents()) if (it != null && it.getType() == type) n += it.getAmount();
        return n;
    }

    private String barName(Player p) {
        // Reads only the first boss bar, and throws if the player has none.
        BossBar bar = p.getBossBars().iterator().next();
        return Server.plain(bar.name());
    }

    private <T extends Entity> List<T> entities(Class<T> type) {
        // Filters the live entity list by class, so entities(BlockDisplay.class) gives the wheel's
        // block displays in the order they were spawned.
        return server.getWorld().getEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void loadsThePoolAndUnloadsCleanly() {
        // The pool size is logged once at enable, and nothing else is logged.
        assertEquals(List.of("INFO Lottery pool has 106 blocks."), log);
        type(alex, "lottery start");
        skip();
        // 11 = the 7 block displays plus 4 text displays that the wheel test counts.
        assertEquals(11, server.getWorld().getEntities().size());
        server.disable();
        // Disabling must cancel every scheduled task, remove every entity and take the bar away.
        assertTrue(server.getScheduler().getPendingTasks().isEmpty());
        assertTrue(server.getWorld().getEntities().isEmpty());
        assertTrue(alex.getBossBars().isEmpty());
    }

    @Test
    void startJoinsWithNothingAndStartsTheCountdown() {
        type(alex, "lottery start");
        assertTrue(alex.getMessages().get(0).startsWith("Lottery started! A 60 second timer"));
        // Each rung of the payout ladder is 2 or 2.5 times the one before: 1,500 → 3,000 → 7,500 →
        // 15,000 → 30,000.
        assertEquals("Payouts per block: $1,500 → $3,000 → $7,500 → $15,000 → $30,000", last(alex));
        assertEquals("$0 / $1,000,000", type(alex, "lottery money"));
        // The bar appears only after a tick, since the countdown runs on the scheduler.
        ticks(1);
        assertEquals("Next drawing: 60s", barName(alex));
        ticks(19);
        assertEquals("Next drawing: 59s", barName(alex));
        // Money, a 10-cell bar and the percent of the goal; $0 gives all empty cells.
        assertEquals("$0 ░░░░░░░░░░ 0%", alex.getActionBar());
    }

    @Test
    void stopLeavesAndTheLastOneOutStopsTheTimer() {
        Player bob = server.join("Bob");
        assertEquals("You're not playing.", type(alex, "lottery stop"));
        type(alex, "lottery start");
        type(bob, "lottery start");
        skip();
        assertEquals("Lottery stopped.", type(alex, "lottery stop"));
        assertTrue(alex.getBossBars().isEmpty());
        // Bob is still playing, so the wheel's 11 entities and the tasks stay; they go only when
        // the last player stops.
        assertEquals(11, server.getWorld().getEntities().size());
        assertFalse(server.getScheduler().getPendingTasks().isEmpty());
        type(bob, "lottery stop");
        assertTrue(server.getScheduler().getPendingTasks().isEmpty());
        assertTrue(server.getWorld().getEntities().isEmpty());
        assertEquals("The lottery isn't running. Use /lottery start.", type(alex, "lottery skip"));
    }

    @Test
    void queueForcesADrawOnce() {
        assertEquals("Nothing queued. Use /lottery queue <block> [1-5].", type(alex, "lottery queue"));
        // Namespace, case and spaces are accepted: "minecraft:diamond ore" becomes Diamond Ore.
        assertEquals("Diamond Ore will be the $3,000 draw in the next drawing.",
                type(alex, "lottery queue minecraft:diamond ore 2"));
        assertEquals("Stone will be the $3,000 draw in the next drawing (replaced Diamond Ore).",
                type(alex, "lottery queue STONE 2"));
        // Without a number the block takes the lowest empty draw, here 1, since Stone holds 2.
        type(alex, "lottery queue dirt");
        assertEquals("Queued:\n1 ($1,500): Dirt\n2 ($3,000): Stone", type(alex, "lottery queue"));
        for (String block : new String[]{"sand", "clay", "ice"}) type(alex, "lottery queue " + block);
        // Once dirt, sand, clay and ice fill draws 1, 3, 4 and 5, a block without a number is
        // refused.
        assertEquals("Every draw already has a block. Give a draw number to replace one.",
                type(alex, "lottery queue mud"));
        type(alex, "lottery start");
        skip();
        skip();
        // Draw 1 leaves the queue once it is drawn, and the other entries stay for their own
        // draws.
        assertTrue(last(alex).startsWith("$1,500 draw: Dirt"));
        assertEquals("Queued:\n2 ($3,000): Stone\n3 ($7,500): Sand\n4 ($15,000): Clay\n5 ($30,000): Ice", type(alex, "lottery queue"));
    }

    @Test
    void queueRejectsWrongBlocksAndNumbersAndClears() {
        assertEquals("\"coal\" isn't a lottery block.", type(alex, "lottery queue coal"));
        assertEquals("\"bedrock\" isn't a lottery block.", type(alex, "lottery queue bedrock"));
        assertEquals("The draw number is 1 to 5.", type(alex, "lottery queue stone 6"));
        // The 1 to 5 range is checked for clear as well.
        assertEquals("The draw number is 1 to 5.", type(alex, "lottery queue clear 0"));
        type(alex, "lottery queue stone");
        type(alex, "lottery queue dirt");
        assertEquals("Draw 1 cleared.", type(alex, "lottery queue clear 1"));
        assertEquals("Queued:\n2 ($3,000): Dirt", type(alex, "lottery queue"));
        assertEquals("Queue cleared.", type(alex, "lottery queue clear"));
        assertEquals("Nothing queued. Use /lottery queue <block> [1-5].", type(alex, "lottery queue"));
    }

    @Test
    void skipMovesTheLotteryOn() {
        assertEquals("The lottery isn't running. Use /lottery start.", type(alex, "lottery skip"));
        type(alex, "lottery queue stone 1");
        type(alex, "lottery start");
        skip();
        // Each skip moves one stage: countdown to draw, draw to result, result to the next draw.
        assertEquals("$1,500 DRAW", barName(alex));
        skip();
        assertEquals("$1,500 draw: Stone — $1,500 per block", last(alex));
        skip();
        assertEquals("$3,000 DRAW", barName(alex));
    }

    @Test
    void thresholdShowsAndSetsTheGoal() {
        assertEquals("Current threshold: $1,000,000", type(alex, "lottery threshold"));
        assertEquals("Threshold must be greater than 0.", type(alex, "lottery threshold 0"));
        assertEquals("Invalid number: lots", type(alex, "lottery threshold lots"));
        give(alex, Material.STONE, 3);
        drawFirst("stone");
        // With the goal still at 1,000,000, $4,500 earns no title.
        assertTrue(alex.getTitle().isEmpty());
        // Lowering the goal to what Alex already has (3 Stone × $1,500 = $4,500) gives the win at
        // once, with no further draw.
        type(alex, "lottery threshold 4500");
        assertEquals("$4,500! / You did it!", alex.getTitle());
        assertEquals("$4,500 / $4,500", type(alex, "lottery money"));
    }

    @Test
    void tabCompletesSubCommandsBlocksAndDrawNumbers() {
        // Completions come in the order offered, not sorted: "clear" before "clay", and diorite,
        // dirt, diamond_ore.
        assertEquals(List.of("start", "stop"), server.tabComplete(alex, "lottery st"));
        assertEquals(List.of("clear", "clay"), server.tabComplete(alex, "lottery queue cl"));
        assertEquals(List.of("diorite", "dirt", "diamond_ore"), server.tabComplete(alex, "lottery queue di"));
        // The trailing space leaves an empty last word, so every draw number is offered.
        assertEquals(List.of("1", "2", "3", "4", "5"), server.tabComplete(alex, "lottery queue stone "));
        assertEquals(List.of(), server.tabComplete(alex, "lottery money "));
    }

    @Test
    void drawingSpinsAWheelAndLandsOnTheWinner() {
        type(alex, "lottery queue obsidian 1");
        type(alex, "lottery start");
        // 1200 ticks is the 60-second countdown at 20 ticks a second.
        ticks(1200);
        assertEquals("$1,500 DRAW", barName(alex));
        List<BlockDisplay> blocks = entities(BlockDisplay.class);
        List<TextDisplay> texts = entities(TextDisplay.class);
        // Seven blocks on the wheel and four labels; every block is shown to Alex but not visible
        // by default.
        assertEquals(7, blocks.size());
        assertEquals(4, texts.size());
        assertTrue(blocks.stream().allMatch(d -> alex.canSee(d) && !d.isVisibleByDefault()));
        ticks(40);
        // Index 3 is the middle one of the seven, at the pointer, more than 3 blocks along +z from
        // Alex.
        assertTrue(blocks.get(3).getLocation().getZ() > alex.getLocation().getZ() + 3);
        Material atPointer = blocks.get(3).getBlock().material();
        // Mid-spin the middle label names the block at the pointer: "Diamond Ore" upper-cased with
        // spaces turned to underscores gives DIAMOND_ORE.
        assertEquals(atPointer.name(), Server.plain(texts.get(1).text()).toUpperCase().replace(' ', '_'));
        ticks(40);
        // After 80 ticks the wheel has stopped on the queued block.
        assertEquals(Material.OBSIDIAN, blocks.get(3).getBlock().material());
        assertEquals("Obsidian\n$1,500 per block", Server.plain(texts.get(1).text()));
        assertEquals("$1,500 draw: Obsidian — $1,500 per block", last(alex));
        // Gives the four remaining draws 130 ticks each plus 50 more; by then all five results are
        // out and the wheel is gone.
        ticks(4 * 130 + 50);
        List<String> draws = alex.getMessages().stream().filter(m -> m.contains(" draw: ")).toList();
        assertEquals(5, draws.size());
        String[] payouts = {"1,500", "3,000", "7,500", "15,000", "30,000"};
        for (int i = 0; i < 5; i++) assertTrue(draws.get(i).startsWith("$" + payouts[i] + " draw: "));
        assertTrue(server.getWorld().getEntities().isEmpty());
        ticks(1);
        // One more tick starts a fresh 60-second countdown.
        assertEquals("Next drawing: 60s", barName(alex));
    }

    @Test
    void payoutTakesTheDrawnBlocksAndPaysForEach() {
        Player bob = server.join("Bob");
        type(bob, "lottery start");
        give(alex, Material.STONE, 2);
        // The Stone in the off hand counts with the two in the inventory: 3 × $1,500 = $4,500.
        alex.getInventory().setItemInOffHand(new ItemStack(Material.STONE, 1));
        give(alex, Material.DIRT, 2);
        drawFirst("stone");
        assertEquals("✔ You held 3 Stone — you win $4,500!", last(alex));
        assertEquals(0, count(alex, Material.STONE));
        // Only the drawn block is taken; the Dirt stays.
        assertEquals(2, count(alex, Material.DIRT));
        // Only Alex's labels carry the win line; get(1) is the middle label, as in the wheel test,
        // while Bob gets just the draw line.
        assertEquals("Stone\n$1,500 per block\nYOU WON $4,500", Server.plain(entities(TextDisplay.class).stream().filter(alex::canSee).toList().get(1).text()));
        assertEquals("$1,500 draw: Stone — $1,500 per block", last(bob));
        assertEquals("$4,500 / $1,000,000", type(alex, "lottery money"));
    }

    @Test
    void anOrePaysForWhatItDrops() {
        give(alex, Material.IRON_ORE, 1);
        // Raw iron counts for iron ore: 1 ore + 2 raw = 3 blocks, $4,500, and both kinds are
        // taken.
        give(alex, Material.RAW_IRON, 2);
        drawFirst("iron ore");
        assertEquals("✔ You held 3 Iron Ore — you win $4,500!", last(alex));
        assertEquals(0, count(alex, Material.IRON_ORE) + count(alex, Material.RAW_IRON));
    }

    @Test
    void aBlockIsNotDrawnTwiceInOneDrawing() {
        // Stone is drawn at $1,500, so queuing it again for draw 2 does not make it come up a
        // second time.
        drawFirst("stone");
        type(alex, "lottery queue stone 2");
        skip();
        skip();
        assertTrue(last(alex).startsWith("$3,000 draw: "));
        assertNotEquals("$3,000 draw: Stone — $3,000 per block", last(alex));   // "Cobblestone" may be drawn
    }

    @Test
    void reachingTheGoalWins() {
        Player bob = server.join("Bob");
        type(alex, "lottery threshold 5000");
        // 5 Stone × $1,500 = $7,500, past the $5,000 goal.
        give(alex, Material.STONE, 5);
        drawFirst("stone");
        // The title and the broadcast name the goal, not the $7,500 won.
        assertEquals("$5,000! / You did it!", alex.getTitle());
        assertTrue(alex.getSounds().contains(Sound.UI_TOAST_CHALLENGE_COMPLETE));
        assertEquals("Alex hit $5,000 in the lottery!", last(bob));
        // Sixty ticks later eight fireworks are out, each with exactly one effect.
        ticks(60);
        List<Firework> fireworks = entities(Firework.class);
        assertEquals(8, fireworks.size());
        assertTrue(fireworks.stream().allMatch(f -> f.getFireworkMeta().getEffects().size() == 1));
    }

    @Test
    void moneyStopsAtTheGoalAndAFinishedPlayerWinsNothingMore() {
        type(alex, "lottery threshold 5000");
        give(alex, Material.STONE, 5);
        give(alex, Material.DIRT, 2);
        type(alex, "lottery queue dirt 2");
        drawFirst("stone");
        // Money is capped at the goal: the $7,500 won shows as $5,000.
        assertEquals("$5,000 / $5,000", type(alex, "lottery money"));
        skip();
        skip();
        assertEquals("$3,000 draw: Dirt — $3,000 per block", last(alex));
        // Dirt drawn at $3,000 is not taken from a player who has already reached the goal.
        assertEquals(2, count(alex, Material.DIRT));
    }

    @Test
    void aPlayerWhoQuitsComesBackToTheLottery() {
        type(alex, "lottery start");
        skip();
        // Quitting removes Alex's bar and, with nobody else playing, the wheel within five ticks.
        server.quit(alex);
        ticks(5);
        assertTrue(alex.getBossBars().isEmpty());
        assertTrue(server.getWorld().getEntities().isEmpty());
        // The same name gives the same Player, whose id comes from the name, and the bar comes
        // back showing the current draw.
        server.join("Alex");
        assertEquals("$1,500 DRAW", barName(alex));
        ticks(1);
        // The wheel is rebuilt on the next tick.
        assertEquals(11, server.getWorld().getEntities().size());
    }

    @Test
    void wrongUseGetsPlayersOnlyOrTheUsage() {
        List<String> said = new ArrayList<>();
        // A sender that is not a Player, recording whatever it is told.
        CommandSender console = new CommandSender() {
            @Override public void sendMessage(String message) { said.add(message); }
            @Override public void sendMessage(Component message) { said.add(Server.plain(message)); }
            @Override public String getName() { return "CONSOLE"; }
        };
        server.dispatch(console, "lottery start");
        assertEquals(List.of("Players only."), said);
        String usage = "Usage: /lottery <start|stop|money|queue <block>|skip|threshold>";
        // No sub-command and an unknown one both get the usage line.
        assertEquals(usage, type(alex, "lottery"));
        assertEquals(usage, type(alex, "lottery dance"));
    }
}
