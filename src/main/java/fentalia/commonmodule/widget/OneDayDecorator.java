/*
 * A calendar decorator that marks one day with bold red text. shouldDecorate matches days equal to
 * the stored date, which starts as today, and decorate adds both spans to each matching day.
 */
package fentalia.commonmodule.widget;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Date;

import fentalia.commonmodule.R;

/**
 * 日历中标出某一天（加粗、红字）
 */
public class OneDayDecorator implements DayViewDecorator {

    private CalendarDay date;
    private int color;

    public OneDayDecorator(Activity activity) {
        date = CalendarDay.today();
        color = ContextCompat.getColor(activity, R.color._ff3b30);
    }

    /**
     * This changes only the stored day; nothing here asks the calendar to run its decorators
     * again, so the new mark appears only when the calendar next decorates.
     */
    public void setDate(Date date) {
        this.date = CalendarDay.from(date);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // With a null stored date, no day is decorated.
        return date != null && day.equals(date);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        view.addSpan(new ForegroundColorSpan(color));
    }
}
