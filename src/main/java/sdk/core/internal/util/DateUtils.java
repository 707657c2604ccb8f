/*
 * Works out a person's age in whole years and formats dates as year-month-day in the US locale.
 */
package sdk.core.internal.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * Whole years from the birthday to now; negative for a birthday in the future.
     */
    public static int calcAge(Date birthday) {
        // Example: someone born in June, checked in March 24 calendar years later, first gets 24.
        // The birthday is then moved into the current year, and since now is before it, the age
        // becomes 23.
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // With Calendar's default lenient handling, a 29 February birthday moved into a non-leap
        // year rolls over to 1 March.
        birth.set(Calendar.YEAR, now.get(Calendar.YEAR));
        if (now.before(birth)) {
            age--;
        }
        return age;
    }

    public static String format(Date date) {
        // Each call builds a new SimpleDateFormat, so threads never share one formatter.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
