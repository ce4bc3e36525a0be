// Stand-in for the server API's Command.
package org.bukkit.command;

public abstract class Command {
}
