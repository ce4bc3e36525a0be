// Stand-in for the server API's Player: chat and action bar go to the console, and death goes through the server.
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.projectiles.ProjectileSource;

public class Player implements Entity, OfflinePlayer, ProjectileSource, CommandSender {

    private final Server server;
    private final UUID uuid;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Location location = new Location();
    private GameMode gameMode = GameMode.SURVIVAL;

    public Player(Server server, UUID uuid, String name) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public World getWorld() {
        return server.getWorld();
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    /**
     * Only a value of 0 or below does anything, and it kills the player. Bukkit also sets positive
     * health and throws outside 0 to the maximum.
     */
    public void setHealth(double health) {
        if (health <= 0) {
            server.kill(this);
        }
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            server.print("[" + name + (position == ChatMessageType.ACTION_BAR ? " action bar] " : "] ")
                    + BaseComponent.toLegacyText(components));
        }
    }
}
