// Stand-in for PlaceholderAPI's PlaceholderExpansion: registration under its identifier.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public String getRequiredPlugin() {
        return null;
    }

    public boolean persist() {
        return false;
    }

    public abstract String onRequest(OfflinePlayer player, String params);

    public boolean register() {
        String required = getRequiredPlugin();
        if (required != null && !Bukkit.getPluginManager().isPluginEnabled(required)
                || PlaceholderAPI.EXPANSIONS.putIfAbsent(getIdentifier(), this) != null) {
            return false;
        }
        Bukkit.getServer().print("[server] PlaceholderAPI expansion " + getIdentifier() + " " + getVersion()
                + " by " + getAuthor() + " registered");
        return true;
    }

    /**
     * This stub returns nothing, while the library's unregister reports success as a boolean.
     */
    public void unregister() {
        PlaceholderAPI.EXPANSIONS.remove(getIdentifier(), this);
    }
}
