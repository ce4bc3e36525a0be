// Stand-in for the server API's PlayerInventory: slots 0-35 storage, 36-39 armour, 40 off hand.
package org.bukkit.inventory;

import java.util.Arrays;

public class PlayerInventory {

    private final ItemStack[] slots = new ItemStack[41];

    public ItemStack[] getContents() {
        return slots.clone();
    }

    public ItemStack[] getStorageContents() {
        return Arrays.copyOfRange(slots, 0, 36);
    }

    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(slots, 36, 40);
    }

    public void setArmorContents(ItemStack[] items) {
        System.arraycopy(items, 0, slots, 36, 4);
    }

    public ItemStack getItemInOffHand() {
        return slots[40];
    }

    public void setItemInOffHand(ItemStack item) {
        slots[40] = item;
    }

    public void setItem(int index, ItemStack item) {
        // Needs at least four items and ignores any extras, whereas the server rejects longer
        // arrays and pads shorter ones.
        slots[index] = item;
    }

    public void clear() {
        Arrays.fill(slots, null);
    }
}
