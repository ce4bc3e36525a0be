// Stand-in for the server API's PlayerDeathEvent.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent {

    private final Player player;
    private final List<ItemStack> drops;
    private boolean keepInventory;
    private int droppedExp;

    public PlayerDeathEvent(Player player, List<ItemStack> drops) {
        this.player = player;
        this.drops = drops;
    }

    public Player getEntity() {
        return player;
    }

    public List<ItemStack> getDrops() {
        return drops;
    }

    public boolean getKeepInventory() {
        return keepInventory;
    }

    public void setKeepInventory(boolean keepInventory) {
        this.keepInventory = keepInventory;
    }

    /**
     * Stores the value without effect, whereas Bukkit's sets the experience dropped.
     */
    public void setDroppedExp(int exp) {
        this.droppedExp = exp;
    }
}
