// Stand-in for the server API's ProjectileSource.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
