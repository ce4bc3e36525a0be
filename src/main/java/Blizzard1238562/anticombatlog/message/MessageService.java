/*
 * Builds chat text from templates stored under "messages." in the plugin config. It substitutes
 * {prefix} and caller-supplied tokens, then passes the result through PlaceholderAPI's
 * setPlaceholders by reflection when that plugin is enabled, and finally translates '&' color
 * codes. send looks the template up and delivers it to the player, while formatMessage runs the
 * same steps on a template the caller gives and returns the string. The config is fetched through
 * the plugin on every call rather than cached.
 */
package Blizzard1238562.anticombatlog.message;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads message templates from the configuration, applies placeholders and
 * optionally forwards the request to PlaceholderAPI when it is available.
 */
public class MessageService {

    private final JavaPlugin plugin;

    public MessageService(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void send(Player player, String path) {
        send(player, path, Collections.emptyMap());
    }

    public void send(Player player, String path, Map<String, String> placeholders) {
        // A missing path falls back to "", so an absent or blank template sends nothing at all.
        String template = getConfig().getString("messages." + path, "");
        if (template == null || template.isEmpty()) {
            return;
        }

        String parsed = applyPlaceholders(template, placeholders);
        // Color translation runs last, so '&' codes that arrive through substituted values or
        // PlaceholderAPI output are translated too.
        parsed = applyPlaceholderApi(player, parsed);
        player.sendMessage(colorize(parsed));
    }

    public String formatMessage(Player player, String template, Map<String, String> placeholders) {
        if (template == null || template.isEmpty()) {
            return "";
        }
        String parsed = applyPlaceholders(template, placeholders);
        parsed = applyPlaceholderApi(player, parsed);
        return colorize(parsed);
    }

    public String applyPlaceholders(String input, Map<String, String> placeholders) {
        if (input == null) {
            return "";
        }
        // The map must not be null, since entrySet is called on it. Keys are replaced literally in
        // the map's iteration order, so {"{player}" -> "Steve"} turns "{prefix}Hi {player}" into
        // the colored prefix followed by "Hi Steve".
        String result = input.replace("{prefix}", getPrefix());
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            result = result.replace(entry.getKey(), entry.getValue());
        }
        return result;
    }

    public String colorize(String input) {
        // A null input yields an empty string instead of failing.
        return ChatColor.translateAlternateColorCodes('&', Objects.requireNonNullElse(input, ""));
    }

    public String getPrefix() {
        String prefix = getConfig().getString("messages.prefix", "");
        return colorize(prefix);
    }

    private FileConfiguration getConfig() {
        return plugin.getConfig();
    }

    private String applyPlaceholderApi(Player player, String input) {
        if (input == null || input.isEmpty()) {
            return "";
        }

        // This check runs on every message, so PlaceholderAPI being enabled or disabled later is
        // picked up without rebuilding the service.
        if (!Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            return input;
        }

        try {
            // The class is loaded by name, and any reflective failure returns the text unchanged.
            // The null receiver on invoke works because setPlaceholders is static.
            Class<?> papiClass = Class.forName("me.clip.placeholderapi.PlaceholderAPI");
            Method method = papiClass.getMethod("setPlaceholders", OfflinePlayer.class, String.class);
            return (String) method.invoke(null, player, input);
        } catch (ReflectiveOperationException ex) {
            return input;
        }
    }
}
