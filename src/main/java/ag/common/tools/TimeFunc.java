package ag.common.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFunc {

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" in the device's time zone; null for text it can't read.
     */
    public static Date parse(String text) {
        if (text == null) return null;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
