package io.dcloud.youchat.utils;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a message time by how recent it is: today "HH:mm", yesterday "昨天 HH:mm", earlier this
 * year "MM-dd HH:mm", older "yyyy-MM-dd HH:mm".
 */
public class DynamicTimeFormat extends SimpleDateFormat {

    public DynamicTimeFormat() {
        super("yyyy-MM-dd HH:mm", Locale.CHINA);
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            applyPattern("yyyy-MM-dd HH:mm");
        } else if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            applyPattern("HH:mm");
        } else if (now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR) == 1) {
            applyPattern("昨天 HH:mm");
        } else {
            applyPattern("MM-dd HH:mm");
        }
        return super.format(date, toAppendTo, pos);
    }
}
