/*
 * Lays out one month as 42 cells for a seven-column grid that starts on Sunday. The constructor
 * picks the month, fills day labels for the trailing days of the previous month, the month itself
 * and the leading days of the next month, notes the today and selected cells, and marks meal days
 * from the result. getView draws each cell from those arrays, and the public getters let the
 * caller map a clicked cell back to a date. All state is fixed at construction, so a new month
 * needs a new adapter.
 */
package cn.dallator.xxt2.module.dailyfood.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallator.xxt2.module.dailyfood.pojo.result.CalendarResult;

import java.util.Calendar;

/**
 * 日历的月视图（7列GridView的适配器）。显示的月份为 year_c 年 month_c 月再加上 jumpYear 年
 * jumpMonth 个月；月前月后用相邻月份的日期补齐6行。当天、选中日以及有餐单或图片的日期会被标出。
 */
public class CalendarView extends BaseAdapter {
	/**
	 * Six rows always fit: a 31-day month starting on Saturday (cell 6) ends at cell 36.
	 */
	private static final int CELLS = 42; // 6行 x 7列

	private Context context;
	private Resources res;
	private int showYear;
	private int showMonth; // 1-12
	private int daysOfMonth;
	private int startPosition; // 本月第一天所在格
	private int endPosition; // 本月最后一天所在格
	private int todayPosition = -1;
	private int selPosition = -1;
	private String[] dayNumber = new String[CELLS]; // "日.标记"
	private boolean[] hasItem = new boolean[CELLS];
	private boolean[] hasPic = new boolean[CELLS];

	public CalendarView(Context context, Resources rs, int jumpMonth,
			int jumpYear, int year_c, int month_c, int day_c,
			CalendarResult result, int selday) {
		this.context = context;
		this.res = rs;

		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year_c + jumpYear, month_c - 1, 1);
		// Calendar.add carries overflow into the year. For example year_c 2014, month_c 11 and
		// jumpMonth 3 show February 2015; negative jumps work the same way.
		cal.add(Calendar.MONTH, jumpMonth);
		showYear = cal.get(Calendar.YEAR);
		showMonth = cal.get(Calendar.MONTH) + 1;
		daysOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 gives the column of the first
		// day, which is also its cell index.
		int firstWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1; // 星期日为0

		Calendar prev = (Calendar) cal.clone();
		prev.add(Calendar.MONTH, -1);
		int daysOfPrevMonth = prev.getActualMaximum(Calendar.DAY_OF_MONTH);

		startPosition = firstWeekDay;
		// With a 31-day month starting on Wednesday, endPosition is 33, and cells 34 to 41
		// continue with days 1 to 8 of the next month.
		endPosition = firstWeekDay + daysOfMonth - 1;
		for (int i = 0; i < CELLS; i++) {
			// If the month starts on Wednesday, startPosition is 3; with a 30-day previous month,
			// cells 0 to 2 read 28, 29 and 30.
			if (i < startPosition) {
				// 上月
				dayNumber[i] = (daysOfPrevMonth - startPosition + 1 + i) + ".0";
			} else if (i <= endPosition) {
				int day = i - startPosition + 1;
				dayNumber[i] = day + ".1";
				// Today is marked only while the shown month is the current one. The selected day
				// matches by day number in whichever month is shown.
				if (showYear == year_c && showMonth == month_c && day == day_c) {
					todayPosition = i;
				}
				if (day == selday) {
					selPosition = i;
				}
			} else {
				// 下月
				dayNumber[i] = (i - endPosition) + ".0";
			}
		}
		markMeals(result);
	}

	/**
	 * 按 Mealdate（yyyy-MM-dd）标出本月中有餐单或有图片的日期
	 */
	private void markMeals(CalendarResult result) {
		if (result == null || result.Meallist == null) {
			return;
		}
		for (CalendarResult.MealList meal : result.Meallist) {
			if (meal == null || meal.Mealdate == null) {
				continue;
			}
			// A date like "2015-02-09 00:00:00" splits into "2015", "02" and "09 00:00:00". Only
			// the first two characters of the last part are parsed, giving day 9.
			String[] ymd = meal.Mealdate.trim().split("-");
			if (ymd.length < 3) {
				continue;
			}
			try {
				int y = Integer.parseInt(ymd[0]);
				int m = Integer.parseInt(ymd[1]);
				int d = Integer.parseInt(ymd[2].length() > 2 ? ymd[2].substring(0, 2) : ymd[2]);
				// Meals outside the shown month are ignored, and the day bound keeps pos between
				// startPosition and endPosition. Several meals on one day combine with OR.
				if (y == showYear && m == showMonth && d >= 1 && d <= daysOfMonth) {
					int pos = startPosition + d - 1;
					hasItem[pos] = hasItem[pos] || meal.Isitem == 1;
					hasPic[pos] = hasPic[pos] || meal.Ispic == 1;
				}
			} catch (NumberFormatException e) {
				// 日期格式不对的记录不标记
			}
		}
	}

	@Override
	public int getCount() {
		return CELLS;
	}

	@Override
	public Object getItem(int position) {
		return dayNumber[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER);
			cell.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, dip2px(50)));
			holder.day = new TextView(context);
			holder.day.setGravity(Gravity.CENTER);
			holder.day.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			cell.addView(holder.day);
			holder.mark = new TextView(context);
			holder.mark.setGravity(Gravity.CENTER);
			holder.mark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			cell.addView(holder.mark);
			convertView = cell;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		boolean inMonth = position >= startPosition && position <= endPosition;
		// The dot is escaped because split takes a regex; "9.1" shows as 9.
		holder.day.setText(dayNumber[position].split("\\.")[0]);
		holder.day.setTextColor(inMonth ? Color.BLACK : Color.LTGRAY);

		StringBuilder mark = new StringBuilder();
		if (hasItem[position]) {
			mark.append("菜");
		}
		if (hasPic[position]) {
			mark.append(mark.length() > 0 ? " 图" : "图");
		}
		holder.mark.setText(mark.toString());
		holder.mark.setTextColor(Color.parseColor("#E47833"));

		// Today takes precedence over the selected day, and the background is set on every bind so
		// a reused cell drops its old highlight.
		if (position == todayPosition) {
			convertView.setBackgroundColor(Color.parseColor("#92C2E5"));
		} else if (position == selPosition) {
			convertView.setBackgroundColor(Color.parseColor("#D6E9F6"));
		} else {
			convertView.setBackgroundColor(Color.WHITE);
		}
		return convertView;
	}

	/** 本月第一天所在的格 */
	public int getStartPositon() {
		return startPosition;
	}

	/** 本月最后一天所在的格 */
	public int getEndPosition() {
		return endPosition;
	}

	/** 返回 "日.标记"，标记为1表示本月，0表示相邻月份 */
	public String getDateByClickItem(int position) {
		return dayNumber[position];
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	public String getShowMonth() {
		return String.valueOf(showMonth);
	}

	private int dip2px(float dp) {
		return (int) (dp * res.getDisplayMetrics().density + 0.5f);
	}

	static class ViewHolder {
		TextView day;
		TextView mark;
	}
}
