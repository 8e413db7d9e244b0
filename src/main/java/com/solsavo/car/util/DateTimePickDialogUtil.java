/*
 * Converts between Calendar and text in "yyyy-MM-dd" or "yyyy-MM-dd HH:mm" form. It also builds a
 * dialog with a date picker above a 24-hour time picker. The pickers start at initDateTime, or at
 * the current time when that text does not parse. OK writes the picked minute into the given
 * TextView in the date-time form and tells the optional adapter to redraw. Cancel changes nothing.
 */
package com.solsavo.car.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框
 */
public class DateTimePickDialogUtil {
	private static final String DATE = "yyyy-MM-dd";
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm";

	private final Activity activity;
	private final String initDateTime;
	private final BaseAdapter adapter;
	public DatePicker datePicker;
	public TimePicker timePicker;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this(activity, initDateTime, null);
	}

	public DateTimePickDialogUtil(Activity activity, String initDateTime, BaseAdapter adapter) {
		this.activity = activity;
		this.initDateTime = initDateTime;
		this.adapter = adapter;
	}

	/**
	 * SimpleDateFormat is not thread-safe, so each call builds its own formatter instead of
	 * sharing a static one.
	 */
	private static SimpleDateFormat format(boolean withTime) {
		return new SimpleDateFormat(withTime ? DATE_TIME : DATE, Locale.CHINA);
	}

	/**
	 * 日历转文字，null为当前时间
	 */
	public static String getStrDateByCalendar(boolean withTime, Calendar calendar) {
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}
		return format(withTime).format(calendar.getTime());
	}

	/**
	 * 文字转日历，无法识别时为当前时间
	 */
	public static Calendar getCalendarByStrDate(boolean withTime, String text) {
		Calendar calendar = Calendar.getInstance();
		try {
			// When parsing fails, the calendar keeps the current time. With withTime true, a text
			// lacking the HH:mm part fails in this way.
			calendar.setTime(format(withTime).parse(text));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	public AlertDialog dateTimePickDialog(final TextView inputDate) {
		// Parsed with time, so a date-only initDateTime starts the pickers at now, while the title
		// still shows the text unchanged.
		Calendar calendar = getCalendarByStrDate(true, initDateTime);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(activity);
		datePicker.setCalendarViewShown(false);
		// Calendar.MONTH is zero-based, like DatePicker.init and getMonth, so no offset is needed
		// in either direction.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(calendar.get(Calendar.MINUTE));
		layout.addView(datePicker);
		layout.addView(timePicker);
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(initDateTime).setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Calendar picked = Calendar.getInstance();
						// Seconds are set to 0. Milliseconds stay from the current time, but the
						// minute-level format drops them.
						picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getHour(), timePicker.getMinute(), 0);
						inputDate.setText(getStrDateByCalendar(true, picked));
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}).setNegativeButton("取消", null).show();
		return dialog;
	}
}
