/*
 * Turns "&" colour codes into section-sign codes, so "&aHi" becomes "§aHi".
 */
package uk.co.drarelin.cross.twitch.util;

public class Colours {
    public static String format(String message) {
        return message.replaceAll("(?i)&([a-f0-9])", "\u00A7$1");
    }
}
