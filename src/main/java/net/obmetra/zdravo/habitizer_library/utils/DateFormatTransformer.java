package net.obmetra.zdravo.habitizer_library.utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.simpleframework.xml.transform.Transform;

/**
 * Writes and reads dates of the export file in the given format.
 */
public class DateFormatTransformer implements Transform<Date> {

    private final DateFormat dateFormat;

    public DateFormatTransformer(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    @Override
    public Date read(String value) throws Exception {
        return dateFormat.parse(value);
    }

    @Override
    public String write(Date value) throws Exception {
        return dateFormat.format(value);
    }

    /**
     * @return today at the start of the day
     */
    public static Calendar getInstanceOfDay() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }
}
