/*
 * Opens the calendar page of the main pager in Arabic. It checks that today's date is shown in
 * words and that matches were requested with a month-day-year date, then picks another day through
 * the date picker and checks the label, the request and the matches grouped by tournament. Finally
 * it taps a match, which must open MatchDetailsActivity, and a tournament title, which must open
 * TourPagerActivity.
 */
package galreTix.Main.calendar;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;

import galreTix.Main.MainActivity;
import galreTix.Main.R;
import galreTix.Main.TestHost;
import galreTix.Main.matches.MatchDetailsActivity;
import galreTix.Main.matches.vo.MatchVO;
import galreTix.Main.pager.TourPagerActivity;
import galreTix.Main.tours.vo.TourVO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Page 6 of the main pager: CalendarFragment, on a device set to Arabic. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ar-w360dp-h640dp-xhdpi")
public class CalendarJobsTest {

    @After
    public void settle() {
        TestHost.settle();
    }

    /**
     * Monday first, so DayOfWeek.getValue() - 1 indexes it; Tuesday has value 2 and index 1.
     */
    private static final String[] DAYS = {"الإثنين", "الثلاثاء", "الأربعاء", "الخميس", "الجمعة", "السبت", "الأحد"};
    /**
     * January first, indexed by getMonthValue() - 1.
     */
    private static final String[] MONTHS = {"يناير", "فبراير", "مارس", "أبريل", "مايو", "يونيو", "يوليو",
            "أغسطس", "سبتمبر", "أكتوبر", "نوفمبر", "ديسمبر"};

    /** The texts of the group that follows the tournament title. */
    private static List<String> group(ViewGroup list, String tourName) {
        // loMatches holds each tournament title directly followed by its group. The loop stops one
        // short of the end so that i + 1 always exists, and the first title that matches wins.
        for (int i = 0; i < list.getChildCount() - 1; i++) {
            View child = list.getChildAt(i);
            if (child instanceof TextView && tourName.equals(((TextView) child).getText().toString())) {
                return TestHost.texts(list.getChildAt(i + 1));
            }
        }
        throw new AssertionError("no group " + tourName);
    }

    @Test
    public void todayThenPickedDayWithMatchesByTournamentThatOpen() throws IOException {
        TestHost.start();
        LocalDate today = LocalDate.now();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().visible().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(6);
        View page = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CalendarFragment) {
                page = fragment.getView();
            }
        }
        View calendar = page;
        TextView date = (TextView) calendar.findViewById(R.id.tvDate);
        ViewGroup list = (ViewGroup) calendar.findViewById(R.id.loMatches);

        // Today's date in Arabic words; its matches asked for with the date as month-day-year.
        assertEquals(String.format(Locale.US, "%s %02d %s %d", DAYS[today.getDayOfWeek().getValue() - 1],
                today.getDayOfMonth(), MONTHS[today.getMonthValue() - 1], today.getYear()), date.getText().toString());
        // The month comes first, so 5 March 2024 is requested as date=03-05-2024.
        String query = String.format(Locale.US, "MatchesList.aspx?date=%02d-%02d-%d",
                today.getMonthValue(), today.getDayOfMonth(), today.getYear());
        TestHost.waitUntil("today's matches", () -> list.getChildCount() > 0);
        // endsWith is used because a log line holds more text before the requested path.
        assertTrue(TestHost.requests().stream().anyMatch(line -> line.endsWith(query)));

        // The date opens the picker on the shown day; picking a day shows it and its matches.
        date.performClick();
        // Idling lets the dialog fragment get added, so it can be found by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DatePickerFragment picker = (DatePickerFragment) main.getSupportFragmentManager().findFragmentByTag("Date Picker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        DatePicker shown = dialog.getDatePicker();
        // DatePicker months are zero-based, hence the + 1.
        assertEquals(today, LocalDate.of(shown.getYear(), shown.getMonth() + 1, shown.getDayOfMonth()));
        // Month 10 is November, since months count from zero; 12 November 2024 is a Tuesday, which
        // gives the label and date=11-12-2024 checked below.
        shown.updateDate(2024, 10, 12);
        // The positive button delivers the chosen date to the fragment.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitUntil("picked day's matches", () -> TestHost.texts(list).contains("كأس البطولة"));
        assertEquals("الثلاثاء 12 نوفمبر 2024", date.getText().toString());
        assertTrue(TestHost.requests().stream().anyMatch(line -> line.endsWith("MatchesList.aspx?date=11-12-2024")));
        List<String> league = group(list, "الدوري الممتاز");
        // Team names and the score must all appear among the group's visible texts.
        assertTrue(league.containsAll(List.of("الصقور", "الشهب", "1 : 3", "النجوم", "الأمواج")));
        assertTrue(group(list, "كأس البطولة").containsAll(List.of("النسور", "2 : 2", "الفرسان")));

        // A match opens its details, a tournament its pages.
        View match = ((ViewGroup) list.getChildAt(1)).findViewById(R.id.lo);
        ((ViewGroup) match).getChildAt(0).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchDetailsActivity.class.getName(), details.getComponent().getClassName());
        MatchVO opened = details.getParcelableExtra("matchVO");
        // Either id is accepted, so the assertion does not fix which tournament's group comes
        // first.
        assertTrue(opened.matchId == 1101 || opened.matchId == 1201);
        list.getChildAt(0).performClick();
        Intent tour = shadowOf(main).getNextStartedActivity();
        assertEquals(TourPagerActivity.class.getName(), tour.getComponent().getClassName());
        // Child 0 is the first title, and the TourVO handed over must carry the same name.
        assertEquals(((TextView) list.getChildAt(0)).getText().toString(), ((TourVO) tour.getParcelableExtra("tourVO")).tourName);
    }
}
