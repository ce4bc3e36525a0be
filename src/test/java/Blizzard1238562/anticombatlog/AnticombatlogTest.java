/*
 * Drives the plug-in end to end through the console server in the stubs, as a user would type each
 * line. Each test may write a config.yml into a temporary folder, feeds lines through System.in
 * and asserts on the lines printed by the server and the plug-in. run puts "join A" and "join B"
 * ahead of every script, so both are online before the test's first line. When input runs out, the
 * server queues a stop line that disables the plug-in. The edit field swaps config.yml in the
 * middle of a run, which lets the reload test change settings while the server is running.
 */
package Blizzard1238562.anticombatlog;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.stream.Collectors.joining;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Plays each job through the console server, as a user would type it, and reads what it prints. */
class AnticombatlogTest {

    @TempDir
    Path dir;
    /**
     * Config text written over config.yml the first time the printed output contains "Usage". It
     * is cleared after that write, so the swap happens at most once per run. Null means no swap.
     */
    private String edit;

    /**
     * Flow-style YAML with a 2-second tag, so time and duration placeholders read 2 and a 3.5
     * second wait outlasts the tag. Each message is a short marker the assertions look for.
     */
    private static String config(boolean kill, boolean drop) {
        return """
                combat: {duration-seconds: 2, action-bar-message: "bar {time-left}"}
                punishments: {kill-on-logout: %s, drop-items-on-logout: %s}
                messages: {prefix: "&6P", combat-start: "{prefix} start {duration}", combat-refresh: "refresh {time-left}",
                  combat-end: end, logout-kill: kill, logout-drop: drop, logout-kill-notification: notice,
                  logout-kill-notification-with-drops: notice-drops}
                """.formatted(kill, drop);
    }

    private Path configFile() {
        return dir.resolve("plugins/anticombatlog/config.yml");
    }

    /** Runs the console server on the script after A and B join; config.yml becomes edit at the first usage line. */
    private List<String> run(String config, String script, String... options) throws Exception {
        // With null no file is written, so the plug-in has to create config.yml itself.
        if (config != null) {
            Files.createDirectories(configFile().getParent());
            Files.writeString(configFile(), config);
        }
        // Checked on every write. With autoflush each println arrives as a write, so the swap
        // lands right after the first usage line and before handle returns to read the next script
        // line.
        ByteArrayOutputStream printed = new ByteArrayOutputStream() {
            @Override
            public void write(byte[] bytes, int offset, int length) {
                super.write(bytes, offset, length);
                if (edit != null && toString(UTF_8).contains("Usage")) {
                    assertDoesNotThrow(() -> Files.writeString(configFile(), edit));
                    edit = null;
                }
            }
        };
        PrintStream out = System.out;
        System.setIn(new ByteArrayInputStream(("join A\njoin B\n" + script).getBytes(UTF_8)));
        // Has to be set before Server.main runs, because the server captures System.out in a field
        // when it is built.
        System.setOut(new PrintStream(printed, true, UTF_8));
        try {
            Server.main(Stream.concat(Stream.of(dir.toString()), Stream.of(options)).toArray(String[]::new));
        } finally {
            System.setOut(out);
        }
        return printed.toString(UTF_8).lines().toList();
    }

    @Test
    void enablesWithOrWithoutPlaceholderApiAndDisables() throws Exception {
        // No config file and PlaceholderAPI enabled, so the status placeholder resolves. The empty
        // map afterwards means stopping removed the expansion, and a later run in this JVM can
        // register the same identifier again.
        List<String> out = run(null, "hit A B\npapi A %anticombatlog_status%\n");
        assertTrue(Files.exists(configFile()));
        assertTrue(out.contains("[papi] In Combat"), out::toString);
        assertTrue(PlaceholderAPI.EXPANSIONS.isEmpty());

        // Without PlaceholderAPI the placeholder text is printed unchanged, while the prefix &6P
        // arrives translated as §6P.
        out = run(config(true, true), "hit A B\npapi A %anticombatlog_status%\n", "--no-placeholderapi");
        assertTrue(out.containsAll(List.of("[papi] %anticombatlog_status%", "[A] §6P start 2")), out::toString);
    }

    @Test
    void hitsAndArrowsTagBothPlayersButSelfDamageDoesNot() throws Exception {
        // C only shoots, yet the arrow's shooter is tagged too. "hit B A" refreshes both A and B.
        // D hitting itself prints no line for D.
        List<String> out = run(config(true, true), "join C\njoin D\nhit A B\nhit B A\nshoot C A\nhit D D\n");
        assertTrue(out.containsAll(List.of("[A] §6P start 2", "[B] §6P start 2", "[A] refresh 2", "[B] refresh 2",
                "[C] §6P start 2")), out::toString);
        assertFalse(out.stream().anyMatch(line -> line.startsWith("[D]")), out::toString);
    }

    @Test
    void actionBarCountsDownThenCombatEndsButSpectatorsLeaveSilently() throws Exception {
        // The 3.5 second wait outlasts the 2-second tag. B, now a spectator, gets no action bar
        // and no end message.
        List<String> out = run(config(true, true), "hit A B\ngamemode B spectator\nwait 3.5\n");
        List<String> seen = out.stream().filter(line -> line.startsWith("[A")).toList();
        assertEquals("[A] end", seen.get(seen.size() - 1));
        assertTrue(seen.get(seen.size() - 2).startsWith("[A action bar] §fbar "), out::toString);
        // The bar rounds up, so it never shows 0 while the tag lasts.
        assertFalse(out.stream().anyMatch(line -> line.startsWith("[B action") || line.equals("[B] end")
                || line.equals("[A action bar] §fbar 0")), out::toString);
    }

    @Test
    void quitOrKickInCombatKillsOnceAndTellsOnNextJoin() throws Exception {
        // The exact tail shows one kill, one drop and one notice on the first rejoin. The second
        // quit and join happen out of combat and add nothing.
        List<String> out = run(config(true, true), "give B DIAMOND\nhit A B\nquit B\njoin B\nquit B\njoin B\n");
        assertEquals(List.of("[B] kill", "[server] B died", "[world] dropped DIAMOND x1", "[B] notice-drops"),
                out.subList(out.indexOf("[B] kill"), out.size()));

        // With drops off, the diamond stays through the logout kill. It falls only at the later
        // death, which happens out of combat.
        out = run(config(true, false), "give B DIAMOND\nhit A B\nkick B\njoin B\ndie B\n");
        assertEquals(List.of("[B] kill", "[server] B died", "[B] notice", "[server] B died", "[world] dropped DIAMOND x1"),
                out.subList(out.indexOf("[B] kill"), out.size()));
    }

    @Test
    void logoutWithoutKillDropsEachItemOnceAndEndsTheTag() throws Exception {
        // Items fall in slot order, each once: the diamond from storage slot 0, the chestplate
        // from 36 and the shield from 40. The drop message comes after them, and after rejoining B
        // is out of combat.
        List<String> out = run(config(false, true), "give B IRON_CHESTPLATE armor\ngive B SHIELD offhand\n"
                + "give B DIAMOND\nhit A B\nquit B\njoin B\npapi B %anticombatlog_in_combat%\n");
        assertEquals(List.of("[world] dropped DIAMOND x1", "[world] dropped IRON_CHESTPLATE x1", "[world] dropped SHIELD x1",
                "[B] drop", "[papi] false"), out.subList(out.indexOf("[world] dropped DIAMOND x1"), out.size()));
    }

    @Test
    void deathEndsTheTag() throws Exception {
        List<String> out = run(config(true, true), "hit A B\ndie B\npapi B %anticombatlog_in_combat%\n");
        assertTrue(out.contains("[papi] false"), out::toString);
    }

    @Test
    void reloadAppliesTheEditedConfigAndOtherWordsGiveUsage() throws Exception {
        edit = config(true, true).replace("duration-seconds: 2", "duration-seconds: 7");
        // Both usage lines come before reload, and the first one triggers the edit to 7 seconds.
        // "tab x" completes nothing and prints "[tab] ". No wait runs, so A is still tagged when C
        // hits and gets a refresh with the new 7.
        List<String> out = run(config(true, true), "hit A B\n/combatlog\n/combatlog what\n"
                + "tab /combatlog RE\ntab /combatlog x\n/combatlog reload\njoin C\nhit C A\n");
        assertEquals(2, Collections.frequency(out, "[console] §cUsage: /combatlog reload"));
        assertTrue(out.containsAll(List.of("[tab] reload", "[tab] ", "[console] §aanticombatlog configuration reloaded.",
                "[C] §6P start 7", "[A] refresh 7")), out::toString);
    }

    @Test
    void placeholdersShowTheCombatState() throws Exception {
        // STATUS_short resolves even in upper case, and the unknown key x stays as typed.
        String keys = Stream.of("status", "STATUS_short", "time_left", "time_left_formatted", "combat_with", "opponent",
                "in_combat", "combat_duration", "combat_with_uuid", "x").map(key -> "%anticombatlog_" + key + "%").collect(joining("|"));
        List<String> out = run(config(true, true), "join C\nhit A B\npapi A " + keys + "\npapi C " + keys + "\n");
        // The same name-based UUID the console server gives B.
        UUID bob = UUID.nameUUIDFromBytes("OfflinePlayer:B".getBytes(UTF_8));
        assertTrue(out.containsAll(List.of("[papi] In Combat|Combat|2|0:02|B|B|true|2|" + bob + "|%anticombatlog_x%",
                "[papi] Safe|Idle|0|0:00|||false|2||%anticombatlog_x%")), out::toString);
    }

    @Test
    void messagesFillPrefixAndColoursAndEmptyTemplatesSendNothing() throws Exception {
        // Only messages are set, so every other setting uses the plug-in's defaults. The empty
        // combat-refresh makes the second hit print nothing, which leaves the first hit's two
        // start lines last.
        List<String> out = run("messages: {prefix: \"&6P\", combat-start: \"{prefix} &ago\", combat-refresh: ''}\n",
                "hit A B\nhit A B\n");
        assertEquals(List.of("[B] §6P §ago", "[A] §6P §ago"), out.subList(out.size() - 2, out.size()));
    }
}
