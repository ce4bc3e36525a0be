/*
 * Exposes combat state to PlaceholderAPI under the "anticombatlog" identifier. Each request is
 * answered from CombatManager for the requesting player's UUID. onRequest trims and lower-cases
 * the parameter with Locale.ROOT, then resolve maps it to a string, returning null for unknown
 * keys. Because persist returns true, PlaceholderAPI keeps this expansion registered across its
 * own reloads.
 */
package Blizzard1238562.anticombatlog.placeholder;

import Blizzard1238562.anticombatlog.Anticombatlog;
import Blizzard1238562.anticombatlog.combat.CombatManager;

import java.util.Locale;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PlaceholderAPI bridge exposing Anticombatlog combat information.
 */
public class AnticombatlogExpansion extends PlaceholderExpansion {

    private final Anticombatlog plugin;
    private final CombatManager combatManager;

    public AnticombatlogExpansion(Anticombatlog plugin, CombatManager combatManager) {
        this.plugin = plugin;
        this.combatManager = combatManager;
    }

    @Override
    @NotNull
    public String getIdentifier() {
        return "anticombatlog";
    }

    @Override
    @NotNull
    public String getAuthor() {
        String authors = String.join(", ", this.plugin.getDescription().getAuthors());
        // This fallback is used when plugin.yml lists no authors, since joining an empty list
        // gives "".
        return authors.isEmpty() ? "anticombatlog" : authors;
    }

    @Override
    @NotNull
    public String getVersion() {
        return this.plugin.getDescription().getVersion();
    }

    @Override
    @Nullable
    public String getRequiredPlugin() {
        return "anticombatlog";
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    @Nullable
    public String onRequest(OfflinePlayer offlinePlayer, @NotNull String params) {
        // Requests made without a player resolve to an empty string for every key.
        if (offlinePlayer == null) {
            return "";
        }
        UUID uuid = offlinePlayer.getUniqueId();
        // Normalizing the key means "Time_Left " and "time_left" resolve the same way.
        return resolve(uuid, params.trim().toLowerCase(Locale.ROOT));
    }

    private String resolve(UUID uuid, String key) {
        // Both values are queried up front for every key, including keys that use neither.
        boolean combat = combatManager.isInCombat(uuid);
        long seconds = combatManager.getSecondsRemaining(uuid);

        return switch (key) {
            case "status" -> combat ? "In Combat" : "Safe";
            case "status_short" -> combat ? "Combat" : "Idle";
            case "time_left" -> String.valueOf(seconds);
            case "time_left_formatted" -> formatDuration(seconds);
            // Two aliases give the same result, and the opponent name is shown only while the
            // player is in combat.
            case "combat_with", "opponent" -> combat ? combatManager.getLastOpponentName(uuid) : "";
            case "in_combat" -> Boolean.toString(combat);
            // This value takes no player argument, so it is the same for everyone.
            case "combat_duration" -> String.valueOf(combatManager.getCombatDurationSeconds());
            case "combat_with_uuid" -> {
                if (!combat) {
                    yield "";
                }
                UUID opp = combatManager.getLastOpponentId(uuid);
                yield opp == null ? "" : opp.toString();
            }
            // Returning null tells PlaceholderAPI the placeholder is unknown, so the original text
            // is left in place.
            default -> null;
        };
    }

    private static String formatDuration(long totalSeconds) {
        // Zero or negative remaining time is shown as "0:00".
        if (totalSeconds <= 0) {
            return "0:00";
        }
        // For example, 125 seconds gives m=2 and s=5, formatted as "2:05". Minutes never roll into
        // hours, so 3725 seconds becomes "62:05".
        long m = totalSeconds / 60;
        long s = totalSeconds % 60;
        return String.format(Locale.ROOT, "%d:%02d", m, s);
    }
}
