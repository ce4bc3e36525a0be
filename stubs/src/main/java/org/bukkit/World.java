// Stand-in for the server API's World: a dropped item is printed to the console.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {

    private final Server server;

    World(Server server) {
        this.server = server;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        server.print("[world] dropped " + item.getType() + " x" + item.getAmount());
    }
}
