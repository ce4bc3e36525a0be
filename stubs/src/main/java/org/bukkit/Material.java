// Stand-in for the server API's Material: air and a few items to give players.
package org.bukkit;

public enum Material {
    AIR, DIAMOND, DIAMOND_SWORD, BOW, IRON_HELMET, IRON_CHESTPLATE, SHIELD, GOLDEN_APPLE;

    public boolean isAir() {
        return this == AIR;
    }
}
