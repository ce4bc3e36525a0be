// Stand-in for the server API's Location; the console world has one place.
package org.bukkit;

public class Location {
}
