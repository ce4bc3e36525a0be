/*
 * Sets up the plugin when it is enabled. It writes the default config if none exists, builds one
 * MessageService for a single CombatManager, and registers the combat listener and the combatlog
 * command. A PlaceholderAPI expansion is registered only when that plugin is enabled. On disable,
 * the expansion is unregistered and the manager is shut down.
 */
package Blizzard1238562.anticombatlog;

import Blizzard1238562.anticombatlog.combat.CombatManager;
import Blizzard1238562.anticombatlog.command.CombatLogCommand;
import Blizzard1238562.anticombatlog.listener.CombatListener;
import Blizzard1238562.anticombatlog.message.MessageService;
import Blizzard1238562.anticombatlog.placeholder.AnticombatlogExpansion;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class Anticombatlog extends JavaPlugin {

    private CombatManager combatManager;
    private AnticombatlogExpansion placeholderExpansion;

    @Override
    public void onEnable() {
        // This must run before CombatManager is built, because the manager's constructor reads its
        // duration and punishment settings from this config.
        saveDefaultConfig();

        MessageService messageService = new MessageService(this);
        combatManager = new CombatManager(this, messageService);

        getServer().getPluginManager().registerEvents(new CombatListener(combatManager), this);

        CombatLogCommand command = new CombatLogCommand(this, combatManager);
        PluginCommand combatLogCommand = getCommand("combatlog");
        // getCommand gives null when the command is not declared in plugin.yml, so the executor is
        // wired only when it is declared.
        if (combatLogCommand != null) {
            combatLogCommand.setExecutor(command);
            combatLogCommand.setTabCompleter(command);
        }

        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            placeholderExpansion = new AnticombatlogExpansion(this, combatManager);
            if (placeholderExpansion.register()) {
                getLogger().info("PlaceholderAPI expansion registered (anticombatlog_*).");
            } else {
                getLogger().warning("PlaceholderAPI is present but expansion registration failed.");
                // The field is cleared so that onDisable does not unregister an expansion that
                // never registered.
                placeholderExpansion = null;
            }
        }
    }

    @Override
    public void onDisable() {
        if (placeholderExpansion != null) {
            placeholderExpansion.unregister();
            placeholderExpansion = null;
        }
        // The field is still null if onEnable threw before the manager was assigned.
        if (combatManager != null) {
            combatManager.shutdown();
        }
    }

}
