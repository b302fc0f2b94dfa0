/*
 * Converts between date strings, Date and Calendar objects, and millisecond or second timestamps,
 * and builds the time labels shown beside messages. Every method is static and creates its own
 * SimpleDateFormat, so no formatter is shared between calls. Formatting uses the default time zone
 * and locale. Most parsing helpers catch ParseException and return null, and the timestamp parsers
 * return the current time instead. GetDateStringMethodEx picks its format through isTaday,
 * isYearstaday and isYear, and GetDateStringMethod also uses isYearstaday.
 */
package cn.dallator.xxt2.utils.convert;

import android.content.Context;

import cn.dallator.xxt2.utils.CommUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 描述: 时间工具类
 */
public class DateUtil {
  // 系统类名
  private static final String TAG = DateUtil.class.getSimpleName();

  /**
   * 获取当前系统 时间 格式为YYYY年M月
   * 
   * @return 当前系统 时间 格式为YYYY年M月
   */
  public static String getYearMonth() {
    Calendar cal = Calendar.getInstance();
    int year = cal.get(Calendar.YEAR);// 年
    // Calendar.MONTH counts from 0, hence the +1. The month is not zero-padded, so month index 2
    // yields 3月.
    int month = cal.get(Calendar.MONTH) + 1;// 月
    return new StringBuilder().append(year).append("年").append(month).append("月").toString();
  }

  /**
   * 以Calendar获取 YearMonth
   */
  public static String getYearMonth(Calendar cal) {
    int year = cal.get(Calendar.YEAR);// 年
    int month = cal.get(Calendar.MONTH) + 1;// 月
    return new StringBuilder().append(year).append("年").append(month).append("月").toString();
  }


  /**
   * 获取当前系统 时间 格式为年-月-日
   */
  public static String getYearMonthDay() {
    Calendar cal = Calendar.getInstance();
    int year = cal.get(Calendar.YEAR);// 年
    int month = cal.get(Calendar.MONTH) + 1;// 月
    int day = cal.get(Calendar.DAY_OF_MONTH);// 日
    return new StringBuilder().append(year).append("-").append(month).append("-").append(day)
        .toString();
  }

  /**
   * 获取Date类型时间 到日 yyyy-MM-dd
   * 
   * @param date
   */
  public static String getDay(Date date) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    return sdf.format(date);
  }

  public static String getDateByMinute(Date date) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    return sdf.format(date);
  }

  /**
   * 返回下一天
   * 
   * @param str
   */
  public static String getNextDay(String str) {
    String date = null;
    Calendar cal = Calendar.getInstance();// 使用默认时区和语言环境获得一个日历。
    try {
      // The input must include hours and minutes. A plain yyyy-MM-dd string fails to parse, and
      // null is returned.
      cal.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(str));
      cal.add(Calendar.DAY_OF_MONTH, +1);
      date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(cal.getTime());
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return date;
  }

  /**
   * 获得一个月的最后一天
   * 
   * @param str
   */
  public static String getLastDateByMonth(String str) {
    String date = null;
    Calendar cal = Calendar.getInstance();// 使用默认时区和语言环境获得一个日历。
    try {
      cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(str));
      // Setting day 1 before adding the month keeps the add from clamping the day. From any day,
      // the steps go to day 1, then to the first of the next month, then back one day, which lands
      // on the last day of the original month (28, 29, 30 or 31).
      cal.set(Calendar.DAY_OF_MONTH, 1);
      cal.add(Calendar.MONTH, 1);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      date = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return date;
  }

  /**
   * 获得一个月的第一天
   * 
   * @param str
   */
  public static String getFirstDateByMonth(String str) {
    String date = null;
    Calendar cal = Calendar.getInstance();// 使用默认时区和语言环境获得一个日历。
    try {
      cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(str));
      cal.set(Calendar.DAY_OF_MONTH, 1);
      date = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return date;
  }


  /**
   * 返回下个月
   * 
   * @param str
   */
  public static String getNextMonth(String str) {
    String date = null;
    Calendar cal = Calendar.getInstance();// 使用默认时区和语言环境获得一个日历。
    try {
      cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(str));
      // add clamps the day to the length of the target month, and the day is then forced to 1.
      // After a successful parse, the result is therefore the first of the next month.
      cal.add(Calendar.MONTH, +1);
      cal.set(Calendar.DAY_OF_MONTH, 1);

      date = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return date;
  }

  /**
   * 返回上个月
   * 
   * @param str
   */
  public static String getPreMonth(String str) {
    String date = null;
    Calendar cal = Calendar.getInstance();// 使用默认时区和语言环境获得一个日历。
    try {
      cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(str));

      cal.add(Calendar.MONTH, -1);
      cal.set(Calendar.DAY_OF_MONTH, 1);

      date = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return date;
  }


  /**
   * 将日期格式（yyyy/MM/dd HH:mm:ss）转化为 （yyyy-MM-dd HH:mm:ss）格式
   * 
   * @param date
   */
  public static String toNewDate(String date) {
    // Returns null when the input does not match the slash pattern.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    String str = null;
    try {
      Date da = sdf.parse(date);
      sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      str = sdf.format(da);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return str;
  }

  /**
   * 将yyyy-MM-dd格式时间转化为2014年03月格式时间
   * 
   * @param date
   */

  public static String toChineseNewMonth(String date) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    String str = null;
    try {
      Date da = sdf.parse(date);
      sdf = new SimpleDateFormat("yyyy年MM月");
      str = sdf.format(da);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return str;
  }

  /**
   * 将yyyy-MM-dd格式时间转化为09月14日格式时间
   * 
   * @param date
   */

  public static String toChineseNewMonthDay(String date) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    String str = null;
    try {
      Date da = sdf.parse(date);
      sdf = new SimpleDateFormat("MM月dd日");
      str = sdf.format(da);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return str;
  }

  /**
   * 将yyyy-MM-dd HH:mm:ss格式时间转化为选定的格式给的时间
   * 
   * @param date
   * @param pattern
   */

  public static String getStrByPattern(String date, String pattern) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String str = null;
    try {
      Date da = sdf.parse(date);
      // An invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException,
      // which is not caught here.
      sdf = new SimpleDateFormat(pattern);
      str = sdf.format(da);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return str;
  }

  /**
   * 获得一个月第一天
   * 
   * @param currentMonth
   */
  public static String startDate(Calendar currentMonth) {
    // Changes the caller's Calendar, which afterwards points to day 1 of its month.
    currentMonth.set(Calendar.DAY_OF_MONTH, 1);// 把日期设置为当月第一天
    SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");
    return shortSdf.format(currentMonth.getTime());

  }

  /**
   * 获得一个月最后一天
   * 
   * @param curentMonth
   */
  public static String endDate(Calendar curentMonth) {
    SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");

    // Also changes the passed Calendar, leaving it on the last day of its month. It uses the same
    // steps as getLastDateByMonth: day 1, plus one month, minus one day.
    curentMonth.set(Calendar.DAY_OF_MONTH, 1);

    curentMonth.add(Calendar.MONTH, 1);
    curentMonth.add(Calendar.DAY_OF_MONTH, -1);

    return shortSdf.format(curentMonth.getTime());
  }

  /**
   * 判断时间是否为此月份
   * 
   * @param date
   */
  public static boolean isCurrentMonth(String date) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    boolean flag = false;
    try {
      Date da = sdf.parse(date);
      Calendar now = Calendar.getInstance();
      int month = now.get(Calendar.MONTH);
      // Date.getMonth is zero-based like Calendar.MONTH. Date.getYear counts from 1900, so 1900 is
      // added before comparing with the calendar year.
      if (da.getMonth() == month && da.getYear() + 1900 == now.get(Calendar.YEAR))
        flag = true;
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return flag;
  }


  public static String getYear(String date) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    String flag = null;
    try {
      // A parse failure is ignored without a trace, and null is returned.
      Date da = sdf.parse(date);

      Calendar c = Calendar.getInstance();
      c.setTime(da);
      flag = String.valueOf(c.get(Calendar.YEAR));
    } catch (ParseException e) {
    }
    return flag;
  }

  /**
   * 获取今天的月日
   */
  public static String getTodayMonthDay() {
    long time = System.currentTimeMillis();

    Date d = new Date(time);
    // The pattern ends with a space, which appears in the result.
    SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 ");

    return sdf.format(d);
  }

  /**
   * 通过毫秒数获得时间
   * 
   * @param timeLong
   */
  public static String getTimeByLong(String timeLong) {
    // The input is milliseconds. A non-numeric string throws NumberFormatException.
    long time = Long.parseLong(timeLong);
    Date d = new Date(time);
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    return sdf.format(d);
  }

  /**
   * 通过秒数获得时间
   * 
   * @param timeLong
   */
  public static String getTimeBySecond(String timeLong) {
    // The input is seconds, so it is scaled by 1000: 1 becomes 1000 ms.
    long time = Long.parseLong(timeLong) * 1000;
    Date d = new Date(time);
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    return sdf.format(d);
  }

  /**
   * 将时间戳转时间到分
   * 
   * @param timeLong
   */
  public static String getTimeByHHMM(String timeLong) {
    // Unlike getTimeByDay, this treats the input as milliseconds, not seconds.
    long time = Long.parseLong(timeLong);
    Date d = new Date(time);
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    return sdf.format(d);
  }

  /**
   * 将时间戳转成时间
   * 
   * @param timeLong
   */
  public static String getTimeByDay(String timeLong) {
    long time = Long.parseLong(timeLong) * 1000;
    Date d = new Date(time);
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
    return sdf.format(d);
  }

  /**
   * 将时间戳转成时间
   * 
   * @param timeLong
   */
  public static String getMonthDayByTime(long timeLong) {
    long time = timeLong * 1000;
    Date d = new Date(time);
    SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
    return sdf.format(d);
  }

  /**
   * 通过时间戳返回年
   * 
   * @param timeLong
   */
  public static int getYearByTime(long timeLong) {
    // Seconds are scaled to milliseconds, then Date.getYear plus 1900 gives the calendar year.
    long time = timeLong * 1000;
    Date d = new Date(time);
    return d.getYear() + 1900;

  }



  /**
   * 通过时间获得时间戳
   * 
   * @param time
   */
  public static long getLongByTime(String time) {
    Calendar c = Calendar.getInstance();// 使用默认时区和语言环境获得一个日历。
    try {
      c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));

    } catch (ParseException e) {
      e.printStackTrace();
    }
    // If parsing fails, the Calendar still holds the moment it was created, so the current time is
    // returned rather than an error.
    return c.getTimeInMillis();
  }

  /**
   * 通过时间获得时间戳
   * 
   * @param time
   */
  public static long getLongByTimeEx(String time) {
    Calendar c = Calendar.getInstance();// 使用默认时区和语言环境获得一个日历。
    try {
      c.setTime(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").parse(time));

    } catch (ParseException e) {
      e.printStackTrace();
    }
    return c.getTimeInMillis();
  }

  /**
   * 通过yyyy-MM-dd HH:mm:ss格式时间获得时间戳
   * 
   * @param time
   */
  public static String getLongTime(String time) {
    Calendar c = Calendar.getInstance();// 使用默认时区和语言环境获得一个日历。
    try {
      c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));

    } catch (ParseException e) {
      e.printStackTrace();
    }
    return String.valueOf(c.getTimeInMillis());
  }


  /**
   * 获得日期当天零点的时间戳（秒）
   * 
   * @param date
   */
  public static String getLongTime(Date date) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    String s_date = format.format(date);
    Date d_date;
    String str = "";
    try {
      // Formatting to yyyy-MM-dd and parsing back drops the time of day, giving local midnight.
      // Dividing by 1000 turns the result into seconds.
      d_date = format.parse(s_date);
      long long_time = d_date.getTime() / 1000;
      str = long_time + "";
    } catch (ParseException e) {}
    return str;
  }



  /**
   * Labels time relative to the value from TimeUtil.getTime. Both values pass through
   * CommUtils.addZeroForNum before being parsed as milliseconds.
   */
  public static String GetDateStringMethod(long time, Context context) {
    TimeUtil sertime = new TimeUtil(context);
    String timetoString = "";
    String newDateTime =
        CommUtils.addZeroForNum(new StringBuilder(String.valueOf(time)).toString());
    Date date = new Date();
    Date enddate = new Date();
    SimpleDateFormat smdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat smdfH = new SimpleDateFormat("HH:mm");
    date.setTime(Long.parseLong(newDateTime));
    enddate.setTime(Long.parseLong(CommUtils.addZeroForNum(new StringBuilder(String.valueOf(sertime
        .getTime())).toString())));
    try {
      // Formatting and reparsing with the seconds pattern discards milliseconds, so t is a
      // difference in whole seconds.
      Date start = smdf.parse(smdf.format(date));
      Date end = smdf.parse(smdf.format(enddate));
      long t = (end.getTime() - start.getTime()) / 1000;
      // Buckets by elapsed seconds using integer division: 150 gives 2分钟前, and 7200 gives 2小时前
      // with a trailing space. Anything below 60, including a negative difference, falls through
      // to 刚刚.
      if (t >= 60 && t < 3600) {
        timetoString = t / 60 + "分钟前";
      } else if (t >= 3600 && t < 24 * 3600) {
        timetoString = t / 3600 + "小时前 ";
      } else if (t >= 24 * 3600) {

        // Once a day or more has passed, the calendar-day test chooses between 昨天 plus HH:mm and a
        // month-day label.
        if (isYearstaday(start.getTime(), end.getTime())) {
          timetoString = "昨天" + smdfH.format(date);
        } else {
          timetoString = smdf.format(date);
          // Cuts the yyyy-MM-dd HH:mm:ss string into parts. From index 5 up to the last dash is
          // the month, and between the last dash and the space is the day. From the space, which
          // is kept, up to the last colon is " HH:mm", so the year and seconds are dropped.
          String mouth = timetoString.substring(5, timetoString.lastIndexOf("-"));
          String day =
              timetoString.substring(timetoString.lastIndexOf("-") + 1, timetoString.indexOf(" "));
          String daytime = timetoString.substring(timetoString.indexOf(" "), timetoString.lastIndexOf(":"));
          timetoString = mouth + "月" + day + "日" + daytime;
        }

      } else {
        timetoString = "刚刚";

      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return timetoString;
  }

  public static String GetDateStringMethodEx(long msgTime, long currentTime) {
    SimpleDateFormat years = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    SimpleDateFormat mounths = new SimpleDateFormat("MM月dd日 HH:mm");
    SimpleDateFormat hours = new SimpleDateFormat("HH:mm");
    Date date = new Date();
    date.setTime(msgTime);
    String timetoString = "";

    // Order matters: the yesterday test runs before the same-year test. A message from the
    // previous day across a year boundary therefore still gets the short MM月dd日 HH:mm form, and
    // only other years get the full form.
    if (isTaday(msgTime, currentTime)) {
      timetoString = hours.format(date);
    } else {
      if (isYearstaday(msgTime, currentTime)) {
        timetoString = mounths.format(date);
      } else {
        if (isYear(msgTime, currentTime)) {
          timetoString = mounths.format(date);
        } else {
          timetoString = years.format(date);
        }
      }
    }
    return timetoString;
  }

  public static boolean isYearstaday(long time, long currentTime) {
    boolean isYearstaday = false;
    Date date = new Date();
    Date date2 = new Date();
    date.setTime(currentTime);
    // Stepping back through Calendar crosses month and year ends, so day 1 of a month becomes the
    // last day of the previous month.
    Calendar calendar = new GregorianCalendar();
    calendar.setTime(date);
    // 把日期往前移动一天
    calendar.add(Calendar.DATE, -1);
    // 这个时间就是前一天的日期
    date = calendar.getTime();
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    String dateString = formatter.format(date);
    date2.setTime(time);
    String dateString2 = formatter.format(date2);
    // Both instants are compared as yyyy-MM-dd strings in the default time zone, so only the
    // calendar day matters, not a 24-hour window.
    if (dateString.equals(dateString2))
      isYearstaday = true;

    return isYearstaday;

  }


  public static boolean isYear(long time, long currentTime) {
    boolean isYear = false;
    Date date = new Date();
    Date date2 = new Date();
    date.setTime(currentTime);
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
    String dateString = formatter.format(date);
    date2.setTime(time);
    String dateString2 = formatter.format(date2);
    // Only the four-digit year strings are compared.
    if (dateString.equals(dateString2))
      isYear = true;

    return isYear;

  }

  public static boolean isTaday(long time, long currentTime) {
    boolean isTaday = false;
    Date date = new Date();
    Date date2 = new Date();
    date.setTime(currentTime);
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    String dateString = formatter.format(date);
    date2.setTime(time);
    String dateString2 = formatter.format(date2);
    if (dateString.equals(dateString2))
      isTaday = true;

    return isTaday;

  }


}
