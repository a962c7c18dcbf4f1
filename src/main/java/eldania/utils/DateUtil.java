/*
 * Formats dates and millisecond spans into display strings and parses year/month/day text. The
 * four formatters are static and shared by every call. The date formatters treat null as the
 * current time. getDiffTime, formatTime and formatTimeNew split a millisecond count into day,
 * hour, minute and second parts by integer division.
 */
package eldania.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat formatMD = new SimpleDateFormat("MM/dd");

	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat formatYMD = new SimpleDateFormat("yyyy/MM/dd");

	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat formatYMDHM = new SimpleDateFormat("yyyy/MM/dd HH:mm");

	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat formatNoYEAR = new SimpleDateFormat("MM/dd HH:mm");

	public static String formatPretty(Date d, boolean hasHHmm) {
		d = d == null ? new Date() : d;
		return hasHHmm ? formatYMDHM.format(d) : formatYMD.format(d);
	}

	public static String formatPrettyNoHasYear(Date d) {
		d = d == null ? new Date() : d;
		return formatNoYEAR.format(d);
	}

	/**
	 * 日期转化时间方法
	 * 
	 */
	public static Date format2Date(String da) {
		// Parsing stops after the date, so trailing text such as a time is ignored. Text that does
		// not start with a yyyy/MM/dd date gives null.
		Date date = null;
		try {
			date = formatYMD.parse(da);
		} catch (ParseException e) {
		}
		return date;
	}

	
	  /**
     * 获取时间相差（格式：**天**小时**分**秒）
     *
     * @param smallTime
     * @param bigTime
     * @return
     */
    public static String getDiffTime(long smallTime, long bigTime) {
        String text;
        long diff;

        // Argument order does not matter; only the absolute gap is used.
        if (smallTime < bigTime) {
            diff = bigTime - smallTime;
        } else {
            diff = smallTime - bigTime;
        }

        // Each unit subtracts the larger units already counted. For example, 90061000 ms gives day
        // 1, hour 25-24=1, min 1501-1440-60=1 and sec 1.
        final long day = diff / (24 * 60 * 60 * 1000);
        final long hour = (diff / (60 * 60 * 1000) - day * 24);
        final long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
        final long sec = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

        // Leading zero units are dropped but inner zeros stay, so one hour and five seconds prints
        // 1小时0分5秒.
        if (day > 0) {
            text = day + "天" + hour + "小时" + min + "分" + sec + "秒";
        } else if (hour > 0) {
            text = hour + "小时" + min + "分" + sec + "秒";
        } else if (min > 0) {
            text = min + "分" + sec + "秒";
        } else if (sec > 0) {
            text = sec + "秒";
        } else {
            // Reached only for a gap under one second, which prints 0天0小时0分0秒.
            text = day + "天" + hour + "小时" + min + "分" + sec + "秒";
        }
        return text;
    }
	
	/* 格式：MM:ss或HH:MM:ss */
	public static String formatTime(Long ms) {
		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;
		Integer dd = hh * 24;

		// day is a Long, so day * dd is computed in long arithmetic.
		Long day = ms / dd;
		Long hour = (ms - day * dd) / hh;
		Long minute = (ms - day * dd - hour * hh) / mi;
		Long second = (ms - day * dd - hour * hh - minute * mi) / ss;
		@SuppressWarnings("unused")
		Long milliSecond = ms - day * dd - hour * hh - minute * mi - second
				* ss;

		StringBuffer sb = new StringBuffer();
		if (hour > 0) {
			if (hour>=10) {
			    sb.append(hour + ":");
			}else {
				sb.append("0"+hour + ":");
			}
		}
		// For non-negative input, minute and second are never negative. Negative input such as
		// -5000 gives second -5 and prints 00:00.
		if (minute >= 0) {
			if (hour <= 0) {
				if (minute>=10) {
					sb.append(minute + ":");
				}else {
					sb.append("0"+minute + ":");
				}
			} else {
				if (minute>=10) {
					sb.append(minute + ":");
				}else {
					sb.append("0"+minute + ":");
				}
			}
		} else {
			if (hour > 0)
				sb.append("00");
			else
				sb.append("00:");
		}
		if (second >= 0) {
			if (second>=10) {
				sb.append(""+second);
			}else {
				sb.append("0"+second);
			}
		} else {
			sb.append("00");
		}

		return sb.toString();
	}
	
	/* 格式：MM分ss秒或HH时MM分ss秒 */
		public static String formatTimeNew(Long ms) {
			Integer ss = 1000;
			Integer mi = ss * 60;
			Integer hh = mi * 60;
			Integer dd = hh * 24;

			Long day = ms / dd;
			Long hour = (ms - day * dd) / hh;
			Long minute = (ms - day * dd - hour * hh) / mi;
			Long second = (ms - day * dd - hour * hh - minute * mi) / ss;
			@SuppressWarnings("unused")
			Long milliSecond = ms - day * dd - hour * hh - minute * mi - second
					* ss;

			StringBuffer sb = new StringBuffer();
			if (hour > 0) {
				if (hour>=10) {
				    sb.append(hour + "时");
				}else {
					sb.append("0"+hour + "时");
				}
			}
			if (minute >= 0) {
				if (hour <= 0) {
					if (minute>=10) {
						sb.append(minute + "分");
					}else {
						sb.append("0"+minute + "分");
					}
				} else {
					if (minute>=10) {
						sb.append(minute + "分");
					}else {
						sb.append("0"+minute + "分");
					}
				}
			} else {
				if (hour > 0)
					sb.append("00");
				else
					sb.append("00分");
			}
			if (second >= 0) {
				if (second>=10) {
					sb.append(second+"秒");
				}else {
					sb.append("0"+second+"秒");
				}
			} else {
				sb.append("00秒");
			}

			return sb.toString();
		}
}
