// Stand-in for the Minecraft server: a console program that loads the plug-in and plays typed lines on its main thread.
package org.bukkit;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * In Bukkit, Server is an interface that the server software implements. Here it is a concrete
 * class with its own main loop, and it plays typed lines instead of serving network players.
 */
public class Server {

    private final Map<UUID, Player> online = new HashMap<>();
    private final Map<UUID, Player> seen = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World(this);
    private final PrintStream out = new PrintStream(System.out, true, UTF_8);
    private final CommandSender console = message -> print("[console] " + message);
    private JavaPlugin plugin;
    private long resumeAt;
    private boolean stopped;

    public static void main(String[] args) throws Exception {
        List<String> options = new ArrayList<>(List.of(args));
        boolean placeholderApi = !options.remove("--no-placeholderapi");
        // The plug-in's log lines as a server prints them: "[name] message".
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Server server = new Server();
        Bukkit.setServer(server);
        server.enable(new File(options.isEmpty() ? "run" : options.get(0)), placeholderApi);

        // Lines are read on their own thread so that the ticks go on while the console waits for input.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Scanner input = new Scanner(System.in, UTF_8);
        Thread reader = new Thread(() -> {
            while (input.hasNextLine()) {
                lines.add(input.nextLine());
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        // Ticks keep to the clock, so that time lost in one tick does not add up over a countdown.
        for (long tick = System.currentTimeMillis(); !server.stopped; tick += 50L) {
            server.scheduler.tick();
            while (!server.stopped && System.currentTimeMillis() >= server.resumeAt && !lines.isEmpty()) {
                server.handle(lines.take().trim());
            }
            Thread.sleep(Math.max(0L, tick + 50L - System.currentTimeMillis()));
        }
    }

    private void enable(File folder, boolean placeholderApi) throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        if (placeholderApi) {
            pluginManager.enable("PlaceholderAPI");
        }
        pluginManager.enable(description.getName());
        plugin.onEnable();
    }

    private void handle(String line) {
        String[] words = line.split(" ", -1);
        try {
            switch (words[0]) {
                case "join" -> {
                    Player player = seen.computeIfAbsent(uuid(words[1]), id -> new Player(this, id, words[1]));
                    online.put(player.getUniqueId(), player);
                    pluginManager.callEvent(new PlayerJoinEvent(player));
                }
                case "quit" -> quit(player(words[1]));
                case "kick" -> {
                    pluginManager.callEvent(new PlayerKickEvent(player(words[1])));
                    quit(player(words[1]));
                }
                case "hit" -> pluginManager.callEvent(new EntityDamageByEntityEvent(player(words[1]), player(words[2])));
                case "shoot" -> {
                    Player shooter = player(words[1]);
                    Projectile arrow = () -> shooter;
                    pluginManager.callEvent(new EntityDamageByEntityEvent(arrow, player(words[2])));
                }
                case "die" -> kill(player(words[1]));
                case "give" -> give(player(words[1]), Material.valueOf(words[2]), words.length > 3 ? words[3] : "");
                case "gamemode" -> player(words[1]).setGameMode(GameMode.valueOf(words[2].toUpperCase()));
                case "papi" -> print("[papi] " + PlaceholderAPI.setPlaceholders(player(words[1]), line.split(" ", 3)[2]));
                case "wait" -> resumeAt = System.currentTimeMillis() + (long) (Double.parseDouble(words[1]) * 1000);
                case "tab" -> print("[tab] " + String.join(" ", command(words[1]).tabComplete(console, words[1].substring(1), Arrays.copyOfRange(words, 2, words.length))));
                case "stop" -> {
                    plugin.onDisable();
                    stopped = true;
                }
                default -> command(words[0]).execute(console, words[0].substring(1), Arrays.copyOfRange(words, 1, words.length));
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            print("[server] " + line + ": " + e.getMessage());
        }
    }

    /** The same UUID for a name every time, as an offline-mode server gives. */
    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
    }

    private Player player(String name) {
        Player player = online.get(uuid(name));
        if (player == null) {
            throw new IllegalArgumentException("unknown player " + name);
        }
        return player;
    }

    private PluginCommand command(String word) {
        PluginCommand command = word.startsWith("/") ? plugin.getCommand(word.substring(1)) : null;
        if (command == null) {
            throw new IllegalArgumentException("unknown line or command");
        }
        return command;
    }

    private void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getUniqueId());
    }

    private void give(Player player, Material material, String where) {
        int from = where.equals("armor") ? 36 : where.equals("offhand") ? 40 : 0;
        ItemStack[] slots = player.getInventory().getContents();
        for (int i = from; i < (from == 0 ? 36 : from == 36 ? 40 : 41); i++) {
            if (slots[i] == null) {
                player.getInventory().setItem(i, new ItemStack(material, 1));
                return;
            }
        }
        print("[server] no free slot for " + material);
    }

    /** The handlers may keep the inventory, else what stays in the drops falls into the world. */
    public void kill(Player player) {
        print("[server] " + player.getName() + " died");
        List<ItemStack> drops = new ArrayList<>(Arrays.asList(player.getInventory().getContents()));
        drops.removeIf(Objects::isNull);
        PlayerDeathEvent event = new PlayerDeathEvent(player, drops);
        pluginManager.callEvent(event);
        if (!event.getKeepInventory()) {
            drops.forEach(item -> world.dropItemNaturally(player.getLocation(), item));
            player.getInventory().clear();
        }
    }

    public void print(String line) {
        out.println(line);
    }

    public Player getPlayer(UUID uuid) {
        return online.get(uuid);
    }

    /** A player never seen before is known by the UUID alone. */
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        return seen.getOrDefault(uuid, new Player(this, uuid, null));
    }

    public World getWorld() {
        return world;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
