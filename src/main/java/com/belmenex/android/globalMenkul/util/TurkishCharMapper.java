package com.belmenex.android.globalMenkul.util;

public class TurkishCharMapper {
    static {
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789*!".toCharArray();
    }

    // Maps the ISO-8859-9 codes of Turkish letters to their Unicode characters
    public static char toTurkishChar(int charCode) {
        // Only the low byte is matched: 0x1C7 & 0xFF = 199 gives 'Ç'.
        switch (charCode & 0xFF) {
            case 199:   // C-cedilla
                return 'Ç';
            case 208:   // G-breve
                return 'Ğ';
            case 214:   // O-umlaut
                return 'Ö';
            case 221:   // I-with-dot
                return 'İ';
            case 220:   // U-umlaut
                return 'Ü';
            case 222:   // S-cedilla
                return 'Ş';
            case 231:   // c-cedilla
                return 'ç';
            case 240:   // g-breve
                return 'ğ';
            case 246:   // o-umlaut
                return 'ö';
            case 253:   // i-without-dot
                return 'ı';
            case 252:   // u-umlaut
                return 'ü';
            case 254:   // s-cedilla
                return 'ş';
            default:
                // Unmatched codes are cast without the mask, so 0x141 returns U+0141, not 'A'.
                return (char) charCode;
        }
    }
}
