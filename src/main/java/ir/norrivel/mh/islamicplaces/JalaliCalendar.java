/*
 * Builds date and time stamps from the current moment, with the date part in the Solar Hijri
 * (Jalali) calendar. Each public static method that needs a Jalali date creates an outer instance
 * only to reach the private inner SolarCalendar. SolarCalendar's constructor converts a
 * java.util.Date into year, month and day fields plus name strings. The formatters then read those
 * fields, while LastModifyEn stays entirely Gregorian.
 */
package ir.norrivel.mh.islamicplaces;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class JalaliCalendar
{
    /**
     * Returns year/MM/dd with the month and day zero-padded, such as 1402/01/01, formatted with a
     * fixed locale rather than the device default.
     */
    public static String getCurrentShamsidate() {
        Locale locale = new Locale("en_US");
        JalaliCalendar shamsi = new JalaliCalendar();
        // SolarCalendar is a non-static inner class, so creating one needs an enclosing
        // JalaliCalendar instance.
        JalaliCalendar.SolarCalendar sc = shamsi.new SolarCalendar();
        return "" + sc.year + "/" + String.format(locale, "%02d",sc.month) + "/" + String.format(locale, "%02d",sc.date);
    }

    public static String LastChange()
    {
        Locale locale = new Locale("en_US");
        JalaliCalendar shamsi = new JalaliCalendar();
        JalaliCalendar.SolarCalendar sc = shamsi.new SolarCalendar();
        // The time of day comes from a separate Calendar read taken just after SolarCalendar read
        // its own Date, so the date and time come from two nearby clock reads.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // Gives 14 digits with no separators: Jalali yyyyMMdd followed by HHmmss.
        return "" + sc.year + String.format(locale, "%02d",sc.month) + String.format(locale, "%02d",sc.date) + String.format(locale, "%02d",hour) + String.format(locale, "%02d",minute) + String.format(locale, "%02d",second);
    }

    public static String LastModifyEn()
    {
        Calendar calendar = Calendar.getInstance();
        // HH is the 0–23 hour, so the result is a 14-digit Gregorian stamp.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return dateFormat.format(calendar.getTime());
    }


    /**
     * Holds one converted date: date is the day of the month, month runs 1 to 12 and year is the
     * Jalali year, while the string fields carry the month and weekday names.
     */
    private class SolarCalendar
    {
        int date;
        int month;
        int year;
        public String strWeekDay = "";
        public String strMonth = "";
        public SolarCalendar() {
            calcSolarCalendar(new Date());
        }
        public SolarCalendar(Date date) {
            calcSolarCalendar(date);
        }
        // Converts a Gregorian date to the Solar Hijri (Jalali) calendar
        public void calcSolarCalendar(Date date) {

            int days;
            // Date's getters give the year minus 1900, a 0-based month and a getDay of 0 for
            // Sunday through 6 for Saturday. These lines shift the year and month to their usual
            // values and keep the weekday as given.
            int gy = date.getYear() + 1900;
            int gm = date.getMonth() + 1;
            int gd = date.getDate();
            int weekDay = date.getDay();

            // These tables hold the days before each Gregorian month, in a common year (gdm) and a
            // leap year (gdm2), so gdm[gm - 1] + gd is the day of the year; 1 March is 59 + 1 = 60
            // in a common year.
            int[] gdm = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
            int[] gdm2 = {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};

            if (gy % 4 != 0) {
                this.date = gdm[gm - 1] + gd;
                // Past day 79, the remaining days are counted from the start of Jalali year gy -
                // 621. Otherwise the date falls in Jalali year gy - 622, counted from its month
                // 10.
                if (this.date > 79) {
                    this.date -= 79;
                    // The first six Jalali months have 31 days each, 186 in all, and a remainder
                    // of 0 means the last day of a month. For 21 March 2023, 59 + 21 = 80, minus
                    // 79 is 1, giving month 1 day 1 of 1402; a count of 186 gives month 6 day 31.
                    if (this.date <= 186) {
                        if ((this.date % 31) != 0) {
                            month = (this.date / 31) + 1;
                            this.date = (this.date % 31);
                        } else {
                            month = this.date / 31;
                            this.date = 31;
                        }
                        year = gy - 621;
                    } else {
                        // After day 186, months are counted in 30-day steps from month 7, so a
                        // count of 187 becomes day 1 of month 7.
                        this.date = this.date - 186;
                        if ((this.date % 30) != 0) {
                            month = (this.date / 30) + 7;
                            this.date = (this.date % 30);
                        } else {
                            month = (this.date / 30) + 6;
                            this.date = 30;
                        }
                        year = gy - 621;
                    }
                } else {
                    // Days 1 to 79 are shifted by 10, or by 11 in years after 1996 that leave
                    // remainder 1 mod 4, then split into 30-day months from month 10. For 1
                    // January 2023, 2023 % 4 is 3, so 1 + 10 = 11, giving month 10 day 11 of 1401.
                    if ((gy > 1996) && (gy % 4) == 1) {
                        days = 11;
                    } else {
                        days = 10;
                    }
                    this.date = this.date + days;
                    if ((this.date % 30) != 0) {
                        month = (this.date / 30) + 10;
                        this.date = (this.date % 30);
                    } else {
                        month = (this.date / 30) + 9;
                        this.date = 30;
                    }
                    year = gy - 622;
                }
            } else {
                // Years divisible by 4 use the same steps with gdm2, and the cutoff is day 79 from
                // 1996 on and day 80 before. For 20 March 2024, 60 + 20 = 80, which is above 79,
                // giving month 1 day 1 of 1403.
                this.date = gdm2[gm - 1] + gd;

                if (gy >= 1996)
                    days = 79;
                else
                    days = 80;
                if (this.date > days) {
                    this.date -= days;
                    if (this.date <= 186) {
                        if ((this.date % 31) != 0) {
                            month = (this.date / 31) + 1;
                            this.date = (this.date % 31);
                        } else {
                            month = this.date / 31;
                            this.date = 31;
                        }
                        year = gy - 621;
                    } else {
                        this.date = this.date - 186;
                        if ((this.date % 30) != 0) {
                            month = (this.date / 30) + 7;
                            this.date = (this.date % 30);
                        } else {
                            month = (this.date / 30) + 6;
                            this.date = 30;
                        }
                        year = gy - 621;
                    }
                } else {
                    // Before the cutoff this branch always shifts by 10, unlike the common-year
                    // branch.
                    this.date = this.date + 10;
                    if ((this.date % 30) != 0) {
                        month = (this.date / 30) + 10;
                        this.date = (this.date % 30);
                    } else {
                        month = (this.date / 30) + 9;
                        this.date = 30;
                    }
                    year = gy - 622;
                }
            }
            // Each of months 1 to 12 gets its own name string; any other value leaves strMonth as
            // it was, which is empty for a fresh instance.
            switch (month) {
                case 1:
                    strMonth = "فروردين";
                    break;
                case 2:
                    strMonth = "ارديبهشت";
                    break;
                case 3:
                    strMonth = "خرداد";
                    break;
                case 4:
                    strMonth = "تير";
                    break;
                case 5:
                    strMonth = "مرداد";
                    break;
                case 6:
                    strMonth = "شهريور";
                    break;
                case 7:
                    strMonth = "مهر";
                    break;
                case 8:
                    strMonth = "آبان";
                    break;
                case 9:
                    strMonth = "آذر";
                    break;
                case 10:
                    strMonth = "دي";
                    break;
                case 11:
                    strMonth = "بهمن";
                    break;
                case 12:
                    strMonth = "اسفند";
                    break;
            }
            // Weekday names are keyed by the getDay value, with 6 (Saturday) listed as the first
            // case.
            switch (weekDay) {
                case 6:
                    strWeekDay = "شنبه";
                    break;
                case 0:
                    strWeekDay = "يکشنبه";
                    break;
                case 1:
                    strWeekDay = "دوشنبه";
                    break;
                case 2:
                    strWeekDay = "سه شنبه";
                    break;
                case 3:
                    strWeekDay = "چهارشنبه";
                    break;
                case 4:
                    strWeekDay = "پنج شنبه";
                    break;
                case 5:
                    strWeekDay = "جمعه";
                    break;
            }
        }
    }
}
