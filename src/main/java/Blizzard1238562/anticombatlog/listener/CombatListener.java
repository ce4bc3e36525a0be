/*
 * Turns Bukkit events into CombatManager calls. Player-versus-player damage, including damage from
 * a projectile a player shot, tags both players. Quit and uncancelled kick events apply the logout
 * punishment, and a join delivers any pending logout-kill notice. A death is resolved as a logout
 * kill, where drops are suppressed unless item dropping is on, or otherwise as an ordinary death
 * that clears the player's combat state.
 */
package Blizzard1238562.anticombatlog.listener;

import Blizzard1238562.anticombatlog.combat.CombatManager;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.projectiles.ProjectileSource;

public class CombatListener implements Listener {

    private final CombatManager combatManager;

    public CombatListener(CombatManager combatManager) {
        this.combatManager = combatManager;
    }

    /**
     * MONITOR priority with ignoreCancelled means tagging happens only for damage that no other
     * handler cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) {
            return;
        }
        Player attacker = resolvePlayer(event.getDamager());
        // Self-damage, such as a player's own arrow hitting them, does not tag.
        if (attacker == null || attacker.getUniqueId().equals(victim.getUniqueId())) {
            return;
        }
        // Each player is tagged with the other as opponent, so both get the countdown.
        combatManager.tag(victim, attacker);
        combatManager.tag(attacker, victim);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        combatManager.handleQuit(event.getPlayer());
    }

    // A kick that another plugin cancelled leaves the player online, so it is not punished.
    @EventHandler(ignoreCancelled = true)
    public void onKick(PlayerKickEvent event) {
        combatManager.handleKick(event.getPlayer());
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        combatManager.handleJoin(event.getPlayer());
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // A logout kill skips handleDeath, whose clear would also discard the pending join notice.
        if (combatManager.isLogoutKill(player.getUniqueId())) {
            if (!combatManager.shouldDropItemsOnLogout()) {
                // With drops off, the killed player keeps their items and no items or experience
                // drop.
                event.setKeepInventory(true);
                event.getDrops().clear();
                event.setDroppedExp(0);
            }
            combatManager.handleLogoutDeathResolved(player.getUniqueId());
            return;
        }
        combatManager.handleDeath(player);
    }

    /**
     * Gives the player behind a hit, either the damager itself or the shooter of a projectile. Any
     * other source, such as a mob or a projectile no player shot, gives null.
     */
    private Player resolvePlayer(Entity source) {
        if (source instanceof Player player) {
            return player;
        }
        if (source instanceof Projectile projectile) {
            ProjectileSource shooter = projectile.getShooter();
            if (shooter instanceof Player player) {
                return player;
            }
        }
        return null;
    }
}
