// Stand-in for the server API's ChatColor: the colours the plug-in names and the '&'-code translation.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    GREEN('a'), RED('c');

    public static final char COLOR_CHAR = '\u00A7';

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return new String(new char[] {COLOR_CHAR, code});
    }

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return Pattern.compile(Pattern.quote(altColorChar + "") + "([0-9a-fk-orx])", Pattern.CASE_INSENSITIVE)
                .matcher(textToTranslate).replaceAll(code -> COLOR_CHAR + code.group(1).toLowerCase());
    }
}
