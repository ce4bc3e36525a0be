/*
 * Tracks which players are in combat and punishes those who leave while tagged. Each tag holds an
 * expiry time and the last opponent, keyed by player UUID, and tag() creates or extends it. A task
 * runs once a second on the main thread: it ends expired tags, drops the tags of offline or
 * spectating players, and shows a countdown on the action bar. A tagged player who quits is either
 * killed, or, with killing off, has their inventory dropped if that option is on and their tag
 * cleared. A killed player's UUID is queued so the death listener can recognise the logout kill,
 * and a notice is queued for their next join.
 */
package Blizzard1238562.anticombatlog.combat;

import Blizzard1238562.anticombatlog.Anticombatlog;
import Blizzard1238562.anticombatlog.message.MessageService;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public class CombatManager {

    private final Anticombatlog plugin;
    private final MessageService messages;
    /**
     * A key in this map is what counts as being in combat. Entries are removed by expiry in the
     * ticker, by clear, or when a logout death is resolved.
     */
    private final Map<UUID, CombatTag> combatTags = new ConcurrentHashMap<>();
    /**
     * Holds the UUIDs killed for logging out. The death listener checks it, and the UUID is
     * removed once that death is handled.
     */
    private final Set<UUID> logoutKillQueue = ConcurrentHashMap.newKeySet();
    /**
     * Holds the UUIDs still owed a logout-kill notice, which is consumed on the player's next
     * join.
     */
    private final Set<UUID> pendingLogoutKillNotifications = ConcurrentHashMap.newKeySet();
    private BukkitTask ticker;

    private long combatDurationMillis;
    private boolean killOnLogout;
    private boolean dropItemsOnLogout;
    private boolean showActionBar;
    private String actionBarTemplate;

    public CombatManager(Anticombatlog plugin, MessageService messages) {
        this.plugin = plugin;
        this.messages = messages;
        reloadSettings();
        startTicker();
    }

    public void reloadSettings() {
        FileConfiguration config = plugin.getConfig();
        // The config value is in seconds, so the default 15 becomes 15000 ms.
        combatDurationMillis = config.getLong("combat.duration-seconds", 15) * 1000L;
        killOnLogout = config.getBoolean("punishments.kill-on-logout", true);
        dropItemsOnLogout = config.getBoolean("punishments.drop-items-on-logout", true);
        showActionBar = config.getBoolean("combat.show-action-bar", true);
        actionBarTemplate = config.getString("combat.action-bar-message", "&cCombat: {time-left}s");
    }

    public void tag(Player player, Player opponent) {
        long expiresAt = System.currentTimeMillis() + combatDurationMillis;
        UUID uuid = player.getUniqueId();
        UUID opponentId = opponent != null ? opponent.getUniqueId() : null;
        // This is read before compute so the message can tell a new tag (combat-start) from a
        // refresh (combat-refresh).
        CombatTag previous = combatTags.get(uuid);
        combatTags.compute(uuid, (id, old) -> {
            // A null opponent keeps the opponent recorded earlier instead of erasing it.
            UUID resolvedOpponent = opponentId != null
                    ? opponentId
                    : (old != null ? old.lastOpponent : null);
            return new CombatTag(expiresAt, resolvedOpponent);
        });
        if (previous == null) {
            messages.send(player, "combat-start", Map.of("{duration}", String.valueOf(combatDurationMillis / 1000L)));
        } else {
            // This is read just after the new tag is set, so it is normally the full duration
            // rounded up, such as 15.
            messages.send(player, "combat-refresh", Map.of("{time-left}", String.valueOf(secondsRemaining(uuid))));
        }
    }

    public boolean isInCombat(Player player) {
        return combatTags.containsKey(player.getUniqueId());
    }

    public boolean isInCombat(UUID uuid) {
        return combatTags.containsKey(uuid);
    }

    public long getSecondsRemaining(UUID uuid) {
        return secondsRemaining(uuid);
    }

    public int getCombatDurationSeconds() {
        return (int) (combatDurationMillis / 1000L);
    }

    /**
     * Prefers the current name of an online opponent and falls back to the server's offline-player
     * record. Gives an empty string when there is no tag, no opponent or no known name.
     */
    public String getLastOpponentName(UUID uuid) {
        CombatTag tag = combatTags.get(uuid);
        if (tag == null || tag.lastOpponent == null) {
            return "";
        }
        Player online = Bukkit.getPlayer(tag.lastOpponent);
        if (online != null) {
            return online.getName();
        }
        OfflinePlayer offline = Bukkit.getOfflinePlayer(tag.lastOpponent);
        String name = offline.getName();
        return name != null ? name : "";
    }

    public UUID getLastOpponentId(UUID uuid) {
        CombatTag tag = combatTags.get(uuid);
        return tag == null ? null : tag.lastOpponent;
    }

    /**
     * Used for a normal death and for the drop-only punishment, so the player comes back untagged.
     */
    public void clear(Player player) {
        UUID uuid = player.getUniqueId();
        combatTags.remove(uuid);
        logoutKillQueue.remove(uuid);
        pendingLogoutKillNotifications.remove(uuid);
    }

    public void handleDeath(Player player) {
        clear(player);
    }

    public void handleQuit(Player player) {
        if (!isInCombat(player)) {
            return;
        }

        if (killOnLogout) {
            UUID uuid = player.getUniqueId();
            logoutKillQueue.add(uuid);
            pendingLogoutKillNotifications.add(uuid);
            messages.send(player, "logout-kill");
            // Killing the player while they are still online produces a death that the listener
            // can match against logoutKillQueue. The tag itself is removed in
            // handleLogoutDeathResolved.
            player.setHealth(0.0D);
        } else {
            // With kill-on-logout off, items drop only if drop-items-on-logout is on. Either way
            // the tag is cleared.
            if (dropItemsOnLogout) {
                dropInventory(player);
                messages.send(player, "logout-drop");
            }
            clear(player);
        }
    }

    public void handleKick(Player player) {
        handleQuit(player);
    }

    public boolean isLogoutKill(UUID uuid) {
        return logoutKillQueue.contains(uuid);
    }

    public boolean shouldDropItemsOnLogout() {
        return dropItemsOnLogout;
    }

    /**
     * Besides cancelling the ticker, this empties all state, so pending join notices are
     * discarded.
     */
    public void shutdown() {
        if (ticker != null) {
            ticker.cancel();
        }
        combatTags.clear();
        logoutKillQueue.clear();
        pendingLogoutKillNotifications.clear();
    }

    private void startTicker() {
        // Runs every 20 ticks, starting after 20 ticks, which is about once a second at the normal
        // tick rate.
        ticker = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            long now = System.currentTimeMillis();
            // Iterators of a ConcurrentHashMap support iterator.remove during this loop.
            Iterator<Map.Entry<UUID, CombatTag>> iterator = combatTags.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, CombatTag> entry = iterator.next();
                UUID uuid = entry.getKey();
                CombatTag tag = entry.getValue();
                Player player = Bukkit.getPlayer(uuid);
                // Offline or spectating players lose their tag without a combat-end message.
                if (player == null || player.getGameMode() == GameMode.SPECTATOR) {
                    iterator.remove();
                    continue;
                }

                long remaining = tag.expiresAt - now;
                if (remaining <= 0) {
                    iterator.remove();
                    messages.send(player, "combat-end");
                    continue;
                }

                if (showActionBar) {
                    // Seconds are rounded up, so 14.2 s left shows as 15 and the bar never shows 0
                    // while the player is still tagged.
                    String actionBarMessage = messages.formatMessage(player, actionBarTemplate, Map.of("{time-left}", String.valueOf((long) Math.ceil(remaining / 1000.0D))));
                    if (!actionBarMessage.isEmpty()) {
                        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(actionBarMessage));
                    }
                }
            }
        }, 20L, 20L);
    }

    private long secondsRemaining(UUID uuid) {
        CombatTag tag = combatTags.get(uuid);
        if (tag == null) {
            return 0L;
        }
        long remaining = tag.expiresAt - System.currentTimeMillis();
        // The result is rounded up and clamped at zero, so 4001 ms left gives 5. An expired tag
        // that the ticker has not yet removed reads 0.
        return Math.max(0L, (long) Math.ceil(remaining / 1000.0D));
    }

    private void dropInventory(Player player) {
        // Copies of storage items, armor and the offhand item are dropped first, then those slots
        // are emptied, so the items remain only on the ground.
        for (ItemStack item : player.getInventory().getStorageContents()) {
            drop(player, item);
        }
        for (ItemStack armor : player.getInventory().getArmorContents()) {
            drop(player, armor);
        }
        drop(player, player.getInventory().getItemInOffHand());

        player.getInventory().clear();
        player.getInventory().setArmorContents(new ItemStack[4]);
        player.getInventory().setItemInOffHand(null);
    }

    private void drop(Player player, ItemStack item) {
        // Empty slots can come back as null or as air, and both are skipped.
        if (item == null || item.getType().isAir()) {
            return;
        }
        player.getWorld().dropItemNaturally(player.getLocation(), item.clone());
    }

    /**
     * Unlike clear, this leaves pendingLogoutKillNotifications untouched, so the join notice still
     * goes out.
     */
    public void handleLogoutDeathResolved(UUID uuid) {
        logoutKillQueue.remove(uuid);
        combatTags.remove(uuid);
    }

    public void handleJoin(Player player) {
        UUID uuid = player.getUniqueId();
        // remove returns true only while a notice is pending, so each logout kill is announced
        // once. The message variant follows the drop setting at join time.
        if (pendingLogoutKillNotifications.remove(uuid)) {
            String messageKey = dropItemsOnLogout ? "logout-kill-notification-with-drops" : "logout-kill-notification";
            messages.send(player, messageKey);
        }
    }

    /**
     * Never mutated, because tag() always replaces the whole value through compute.
     */
    private static class CombatTag {
        private final long expiresAt;
        private final UUID lastOpponent;

        private CombatTag(long expiresAt, UUID lastOpponent) {
            this.expiresAt = expiresAt;
            this.lastOpponent = lastOpponent;
        }
    }
}
