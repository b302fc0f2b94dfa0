/*
 * Builds a date picker and a 24-hour time picker in code and starts them at the parsed initial
 * time. When the positive button is pressed, their values are formatted with the same pattern into
 * the given TextView. The pickers are kept in fields so the button handler can read them through
 * getSelectedDateTime; each call of dateTimePicKDialog replaces them with new ones.
 */
package cn.dallator.xxt2.module.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框。初始时间和选中结果都使用"yyyy年M月d日 HH:mm"格式，
 * 选中后把结果写入传入的TextView。
 */
public class DateTimePickDialogUtil {
	private static final String PATTERN = "yyyy年M月d日 HH:mm";

	private Activity activity;
	private String initDateTime;
	private DatePicker datePicker;
	private TimePicker timePicker;

	/**
	 * @param activity 宿主界面
	 * @param initDateTime 初始时间，如"2014年5月1日 08:30"；无法解析时使用当前时间
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * 弹出日期时间选择框，点击"设置"后把所选时间写入inputDate
	 */
	public void dateTimePicKDialog(final TextView inputDate) {
		Calendar calendar = Calendar.getInstance();
		// A null or unparsable initial text leaves the calendar at the current time; a parse error
		// is only printed.
		if (initDateTime != null) {
			try {
				calendar.setTime(new SimpleDateFormat(PATTERN, Locale.CHINA)
						.parse(initDateTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(activity);
		// Calendar months and DatePicker months are both zero-based, so the value passes through
		// unchanged. For example "2014年5月1日 08:30" gives month 4 here and formats back to 5月.
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		layout.addView(datePicker);
		layout.addView(timePicker);

		new AlertDialog.Builder(activity)
				.setTitle(initDateTime)
				.setView(layout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						inputDate.setText(getSelectedDateTime());
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private String getSelectedDateTime() {
		Calendar calendar = Calendar.getInstance();
		// Seconds are fixed at 0; the pattern ends at minutes, so only the date, hour and minute
		// reach the text.
		calendar.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
				timePicker.getCurrentMinute(), 0);
		return new SimpleDateFormat(PATTERN, Locale.CHINA).format(calendar
				.getTime());
	}
}
