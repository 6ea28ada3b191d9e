/*
 * Turns minute counts into Japanese display strings: a month, day and weekday label, or a
 * zero-padded HH:MM time shifted by 540 minutes. A value of 0 gives an empty string.
 */
package jp.ixneno.player;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日付と時間のフォーマットユーティリティクラスです。
 *
 */
public class DateFormatUtil {

	/**
	 * 放送時間を返します。
	 * @param datetime 分単位の放送開始時間
	 * @return 放送時間
	 */
    public static String formatDate(long datetime) {
        String s = "";
        
        if(datetime != 0){
            SimpleDateFormat sdf = new SimpleDateFormat("M月 d日 (E)");
            // Minutes times 60000 gives epoch milliseconds, which are formatted in the default
            // time zone.
            s = sdf.format(new Date(datetime * 60 * 1000));
        }
        
        return s;
    }
    
    public static String formatTime(int datetime) {
        String s = "";
        if(datetime != 0){
            // 9時間 (540分) を加算し、1日の中の分に丸める
            int _time = (datetime + 540) % (24 * 60);
            // For example, 960 becomes (960+540)%1440 = 60, which is shown as "01:00".
            String hour_str = String.format("%02d", _time / 60);
            String minute_str = String.format("%02d", _time % 60);
            s = hour_str + ":" + minute_str;
        }
        
        return s;
    }

}
