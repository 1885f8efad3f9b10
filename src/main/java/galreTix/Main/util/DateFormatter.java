/*
 * Rewrites a date string given in the caller's pattern as an Arabic display string made of the day
 * name, the day of the month, the month name and the year.
 */
package galreTix.Main.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DateFormatter {
	/**
	 * Locale.US keeps the E field as English abbreviations such as 'Fri', which are the daysNames
	 * keys, and keeps the digits ASCII for Integer.valueOf.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd-E", Locale.US);
	private static HashMap<String, String> daysNames = new HashMap<String, String>();
	/**
	 * Index 0 is padding, so month numbers 1 to 12 index the array directly.
	 */
	private static String[] monthsNames = new String[] { "", "يناير", "فبراير",
			"مارس", "أبريل", "مايو", "يونيو", "يوليو", "أغسطس", "سبتمبر",
			"أكتوبر", "نوفمبر", "ديسمبر" };

	static {
		daysNames.put("Sat", "السبت");
		daysNames.put("Sun", "الأحد");
		daysNames.put("Mon", "الإثنين");
		daysNames.put("Tue", "الثلاثاء");
		daysNames.put("Wed", "الأربعاء");
		daysNames.put("Thu", "الخميس");
		daysNames.put("Fri", "الجمعة");
	}

	public static String format(String strDate, String dateFormat) {
		SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.US);
		try {

			Date d = df.parse(strDate);
			String date = formatter.format(d);
			// A Friday in March formats as 'yyyy-03-dd-Fri'; splitting gives the year, '03', the
			// day and 'Fri', so month 3 selects the March name and 'Fri' selects the Friday name.
			String dateSplit[] = date.split("-");
			int month = Integer.valueOf(dateSplit[1]);
			strDate = daysNames.get(dateSplit[3]) + " " + dateSplit[2] + " "
					+ monthsNames[month] + " " + dateSplit[0];
		} catch (ParseException e) {
			// On a parse failure, the input is returned unchanged.
			e.printStackTrace();
		}
		return strDate;
	}
}
