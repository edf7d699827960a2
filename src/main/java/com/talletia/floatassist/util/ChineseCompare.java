/*
 * Orders ControllerData items by title. Titles whose first non-space character is in the CJK range
 * U+4E00 to U+9FA5 go after all other titles. Other titles compare with String.compareTo, and CJK
 * titles compare with a Collator for Locale.CHINA.
 */
package com.talletia.floatassist.util;

import com.talletia.floatassist.ControllerData;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ChineseCompare implements Comparator<Object> {
    @Override
    public int compare(Object o1, Object o2) {
        ControllerData mo1 = (ControllerData)o1;
        ControllerData mo2 = (ControllerData)o2;
        // Arguments must be ControllerData, or the cast throws. A title must have at least one
        // non-space character, or chars[0] throws.
        char[] chars1 = mo1.getTitle().trim().toCharArray();
        char[] chars2 = mo2.getTitle().trim().toCharArray();
        boolean firstIsChinese = Character.toString(chars1[0]).matches("[\\u4E00-\\u9FA5]+");
        boolean secondIsChinese = Character.toString(chars2[0]).matches("[\\u4E00-\\u9FA5]+");
        if ((!firstIsChinese) && (!secondIsChinese)) {
            return mo1.getTitle().compareTo(mo2.getTitle()); 
        }
        // For example, a title starting with a Latin letter compared with one starting with a Han
        // character returns -1, so it sorts first.
        if (!firstIsChinese) {
            return -1;
        }
        if (!secondIsChinese) {
            return 1;
        }

        Collator ch = Collator.getInstance(Locale.CHINA);
        if (ch.compare(mo1.getTitle(), mo2.getTitle()) < 0) {
            return -1;
        }
        if (ch.compare(mo1.getTitle(), mo2.getTitle()) > 0) {
            return 1;
        }
        return 0;
    }
}
