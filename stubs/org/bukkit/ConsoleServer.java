// Stand-in for a Paper server (see README): a console host for the plug-in, for trying it by hand.
package org.bukkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Loads the plug-in, lets one player join (the first argument, else Steve) and runs 20 ticks a
 * second. Each line typed is run between ticks: "/line" is typed in chat by the current player,
 * a line without the slash is run by the console, "tab /partial line" prints the completions,
 * "give material [amount]", "offhand material [amount]", "inv", "join name", "quit"; "stop" or the end of input stops.
 */
public final class ConsoleServer {
    private static final long TICK_NANOS = 50_000_000;

    private ConsoleServer() { }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%n");
        Server server = new Server();
        server.load();
        Player player = server.join(args.length > 0 ? args[0] : "Steve");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                System.out.println("Input closed: " + e.getMessage());
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        for (long next = System.nanoTime(); ; next += TICK_NANOS) {
            for (String line; (line = lines.poll(next - System.nanoTime(), TimeUnit.NANOSECONDS)) != null; ) {
                if (line.trim().equals("stop")) {
                    server.disable();
                    return;
                }
                try {
                    player = run(server, player, line);
                } catch (RuntimeException e) {
                    System.out.println("Could not run \"" + line + "\": " + e);
                }
            }
            server.tick();
        }
    }

    /** Runs one typed line; answers the current player afterwards. */
    private static Player run(Server server, Player player, String line) {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "" -> { }
            case "tab" -> System.out.println(server.tabComplete(player, line.stripLeading().substring(3).stripLeading().replaceFirst("^/", "")));
            case "give", "offhand" -> {
                Material type = Material.matchMaterial(words[1]);
                if (type == null) throw new IllegalArgumentException("no material " + words[1]);
                int amount = words.length > 2 ? Integer.parseInt(words[2]) : 1;
                if (words[0].equals("offhand")) player.getInventory().setItemInOffHand(new ItemStack(type, amount));
                else for (int left = amount; left > 0; left -= 64) {
                    player.getInventory().addItem(new ItemStack(type, Math.min(64, left)));
                }
            }
            case "inv" -> {
                List<String> items = new ArrayList<>();
                for (ItemStack item : player.getInventory().getContents()) {
                    if (item != null) items.add(item.getAmount() + " " + item.getType().name().toLowerCase(Locale.ROOT));
                }
                System.out.println("[" + player.getName() + "] inventory: " + (items.isEmpty() ? "empty" : String.join(", ", items)));
            }
            case "join" -> player = server.join(words[1]);
            case "quit" -> server.quit(player);
            default -> {
                if (!line.startsWith("/")) server.dispatch(server.getConsole(), line);
                else if (player.isOnline()) server.dispatch(player, line.substring(1));
                else System.out.println(player.getName() + " is not online: join a player first.");
            }
        }
        return player;
    }
}
