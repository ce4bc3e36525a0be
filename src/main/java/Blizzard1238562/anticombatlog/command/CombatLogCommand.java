package Blizzard1238562.anticombatlog.command;

import Blizzard1238562.anticombatlog.Anticombatlog;
import Blizzard1238562.anticombatlog.combat.CombatManager;

import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Handles /combatlog. Its one subcommand, reload, re-reads config.yml and applies it to the running
 * CombatManager.
 */
public class CombatLogCommand implements CommandExecutor, TabCompleter {

    private final Anticombatlog plugin;
    private final CombatManager combatManager;

    public CombatLogCommand(Anticombatlog plugin, CombatManager combatManager) {
        this.plugin = plugin;
        this.combatManager = combatManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            // reloadSettings reads getConfig(), so the file is read again first.
            plugin.reloadConfig();
            combatManager.reloadSettings();
            sender.sendMessage(ChatColor.GREEN + "anticombatlog configuration reloaded.");
            return true;
        }
        // True even here: the usage line is sent already, so the server must not add its own.
        sender.sendMessage(ChatColor.RED + "Usage: /" + label + " reload");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1 && "reload".startsWith(args[0].toLowerCase(Locale.ROOT))) {
            return List.of("reload");
        }
        return List.of();
    }
}
