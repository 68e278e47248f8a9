/*
 * Decides whether a string reads as a Java-style number literal: optional sign, hex ("0x…"), octal
 * (leading zero), or decimal with fraction, exponent and a trailing d, f or L suffix. isNumber
 * only delegates to isCreatable. Strings that start with zero and have no dot are first tried as
 * hex or octal. Anything else goes through a flag-driven scan of every character but the last, and
 * the last character is then judged on its own so a type suffix can be accepted.
 */
package com.pelsavio.tmmsproxy.utils;

public class NumberUtils {
    public static boolean isNumber(String str) {
        return isCreatable(str);
    }

    public static boolean isCreatable(String str) {
        if (StringUtils.isEmpty(str)) {
            return false;
        }
        char[] chars = str.toCharArray();
        int length = chars.length;
        // A leading '+' or '-' is skipped for the prefix checks, so for "-0x1F" start is 1,
        // chars[1] is tested for '0' and chars[2] for 'x'.
        int start = (chars[0] == '-' || chars[0] == '+') ? 1 : 0;
        int afterZero = start + 1;
        // hexadecimal ("0x...") or octal ("0...") literal
        if (length > afterZero && chars[start] == '0' && !StringUtils.contains(str, ".")) {
            if (chars[afterZero] == 'x' || chars[afterZero] == 'X') {
                int hexStart = afterZero + 1;
                // A bare "0x" has no digits after the prefix and is rejected.
                if (hexStart == length) {
                    return false;
                }
                for (int hexPos = hexStart; hexPos < chars.length; hexPos++) {
                    char hexChar = chars[hexPos];
                    // Every character after the prefix must be 0-9, a-f or A-F, so "0x1G" fails at
                    // 'G'.
                    if ((hexChar < '0' || hexChar > '9') && ((hexChar < 'a' || hexChar > 'f') && (hexChar < 'A' || hexChar > 'F'))) {
                        return false;
                    }
                }
                return true;
            }
            // A zero followed by a digit is octal: "017" passes, while "018" fails on the '8'. A
            // lone "0", or "0L", skips this block and uses the decimal scan.
            if (Character.isDigit(chars[afterZero])) {
                for (int octalPos = afterZero; octalPos < chars.length; octalPos++) {
                    char octalChar = chars[octalPos];
                    if (octalChar < '0' || octalChar > '7') {
                        return false;
                    }
                }
                return true;
            }
        }
        // The scan stops before the last character, which the block after the loop checks for
        // suffixes.
        int last = length - 1;
        boolean foundDigit = false;
        boolean result = false;
        boolean allowSigns = false;
        boolean hasDecPoint = false;
        boolean hasExp = false;
        int pos = start;
        while (pos < last || (pos < length && allowSigns && !foundDigit)) {
            char current = chars[pos];
            if (current >= '0' && current <= '9') {
                allowSigns = false;
                foundDigit = true;
            } else if (current == '.') {
                // A second '.', or a '.' after the exponent, rejects the string, as in "1.2.3" or
                // "1e2.5".
                if (hasDecPoint || hasExp) {
                    return false;
                }
                hasDecPoint = true;
            } else if (current == 'e' || current == 'E') {
                if (hasExp) {
                    return false;
                }
                // An exponent needs a digit before it, so "e5" fails here.
                if (!foundDigit) {
                    return false;
                }
                allowSigns = true;
                hasExp = true;
            } else if (current == '+' || current == '-') {
                // A sign is accepted only right after 'e' or 'E'. It clears foundDigit, so the
                // exponent needs its own digit: "1e+5" passes on the final '5', and "1e+" fails.
                if (!allowSigns) {
                    return false;
                }
                allowSigns = false;
                foundDigit = false;
            } else {
                return false;
            }
            pos++;
        }
        // The final character decides: a digit accepts, a trailing 'e' rejects, and a '.' or a
        // suffix is judged against the flags.
        if (pos < chars.length) {
            char lastChar = chars[pos];
            if (lastChar >= '0' && lastChar <= '9') {
                return true;
            }
            if (lastChar == 'e' || lastChar == 'E') {
                return false;
            }
            if (!allowSigns) {
                // A trailing '.' needs an earlier digit and no earlier point or exponent: "5."
                // passes, "." and "1.2." fail.
                if (lastChar == '.') {
                    if (hasDecPoint || hasExp) {
                        return false;
                    }
                    return foundDigit;
                } else if (lastChar == 'd' || lastChar == 'D' || lastChar == 'f' || lastChar == 'F') {
                    return foundDigit;
                } else if (lastChar != 'l' && lastChar != 'L') {
                    return false;
                } else {
                    // L is kept for plain integers: "10L" passes, while "1.0L" and "1e3L" fail.
                    if (foundDigit && !hasExp && !hasDecPoint) {
                        result = true;
                    }
                    return result;
                }
            }
            return false;
        }
        // Reached when the scan used every character, as for a lone "-", where foundDigit is still
        // false.
        if (!allowSigns && foundDigit) {
            result = true;
        }
        return result;
    }
}
