// Stand-in for CalendarView (com.haibin.calendarview), not the real library: a month grid of day
// cells (Sunday first) that shows each day's scheme text on its scheme colour, keeps the selected
// day, moves between months and calls the select listener.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends LinearLayout {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final TextView[] cells = new TextView[42];
    private final Calendar today = new Calendar();
    private Calendar selected;
    private int shownYear;
    private int shownMonth;
    private Map<String, Calendar> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;

    public interface OnCalendarSelectListener {
        /**
         * This stub never calls onCalendarOutOfRange, because it keeps no date range; the library
         * calls it when a day outside the view's set range is clicked.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar now = java.util.Calendar.getInstance();
        today.setYear(now.get(java.util.Calendar.YEAR));
        today.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        today.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        for (int row = -1; row < 6; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setMinHeight((int) (44 * getResources().getDisplayMetrics().density));
                if (row < 0) {
                    cell.setText(WEEK[col]);
                } else {
                    cells[row * 7 + col] = cell;
                    cell.setOnClickListener(v -> {
                        String key = (String) v.getTag();
                        if (key != null) {
                            select(day(shownYear, shownMonth, Integer.parseInt(key.substring(key.length() - 2))), true);
                        }
                    });
                }
                line.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        selected = day(today.getYear(), today.getMonth(), today.getDay());
        shownYear = today.getYear();
        shownMonth = today.getMonth();
        render();
    }

    /** Today's year, whatever month is shown. */
    public int getCurYear() {
        return today.getYear();
    }

    /** Today's month (1 to 12), whatever month is shown. */
    public int getCurMonth() {
        return today.getMonth();
    }

    /** The map's values mark their days; their keys are Calendar.toString(). */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = schemeDates == null ? new HashMap<>() : schemeDates;
        render();
    }

    /** The listener is told the current selection at once, as a selection that is no click. */
    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
        if (listener != null) {
            listener.onCalendarSelect(selected, false);
        }
    }

    public void scrollToNext() {
        scrollToMonth(1);
    }

    public void scrollToPre() {
        scrollToMonth(-1);
    }

    public void scrollToCurrent() {
        scrollToCalendar(today.getYear(), today.getMonth(), today.getDay());
    }

    public void scrollToCalendar(int year, int month, int day) {
        select(day(year, month, day), false);
    }

    /** The month the page moves to selects today when it is this month, else its first day. */
    private void scrollToMonth(int offset) {
        // There is no lower or upper limit on the month here, whereas the library stops at the
        // view's minimum and maximum range.
        int index = shownYear * 12 + shownMonth - 1 + offset;
        int year = index / 12;
        int month = index % 12 + 1;
        boolean current = year == today.getYear() && month == today.getMonth();
        select(day(year, month, current ? today.getDay() : 1), false);
    }

    private void select(Calendar calendar, boolean isClick) {
        selected = calendar;
        shownYear = calendar.getYear();
        shownMonth = calendar.getMonth();
        render();
        if (selectListener != null) {
            selectListener.onCalendarSelect(calendar, isClick);
        }
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    /** Fills the cells: each day's number, under it its scheme text on the scheme colour. */
    private void render() {
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(shownYear, shownMonth - 1, 1);
        int offset = first.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            int dayOfMonth = i - offset + 1;
            // Cells before day 1 and after the last day of the month stay blank, untagged and
            // unclickable in this stub; by default the library fills them with the days of the
            // previous and next months.
            if (dayOfMonth < 1 || dayOfMonth > days) {
                cell.setText("");
                cell.setTag(null);
                cell.setBackground(null);
                continue;
            }
            Calendar date = day(shownYear, shownMonth, dayOfMonth);
            String key = date.toString();
            Calendar scheme = schemes.get(key);
            String text = String.valueOf(dayOfMonth);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(4 * density);
            background.setColor(Color.TRANSPARENT);
            cell.setTextColor(Color.BLACK);
            if (scheme != null && scheme.getScheme() != null) {
                text += "\n" + scheme.getScheme();
                background.setColor(scheme.getSchemeColor());
                cell.setTextColor(Color.WHITE);
            }
            if (key.equals(selected.toString())) {
                background.setStroke((int) (2 * density), Color.DKGRAY);
            }
            SpannableString span = new SpannableString(text);
            span.setSpan(new RelativeSizeSpan(0.7f), String.valueOf(dayOfMonth).length(), text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            cell.setText(span);
            cell.setTypeface(null, key.equals(today.toString()) ? Typeface.BOLD : Typeface.NORMAL);
            cell.setBackground(background);
            cell.setTag(key);
        }
    }
}
