// Stand-in for the Bukkit API: colour and format codes in chat text.
package org.bukkit;

public final class ChatColor {
    public static String translateAlternateColorCodes(char alt, String text) {
        char[] c = text.toCharArray();
        for (int i = 0; i + 1 < c.length; i++) {
            char code = Character.toLowerCase(c[i + 1]);
            if (c[i] == alt && "0123456789abcdefklmnor".indexOf(code) >= 0) {
                c[i] = '\u00a7';
                c[i + 1] = code;
            }
        }
        return new String(c);
    }
}
