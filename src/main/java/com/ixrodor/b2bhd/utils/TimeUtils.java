/*
 * Turns the stored last index refresh time into display text.
 */
package com.ixrodor.b2bhd.utils;

import android.content.Context;

import com.ixrodor.b2bhd.config.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	
	public static String getIndexRefreshTime(Context context){
		long lastTime=	SharePrefUtil.getLong(context, Constants.IndexLastRefreshTime, 0);
		String refreshtime="";
		// Zero is the stored default, meaning no refresh has been recorded, so the fixed
		// first-time text is returned.
		if(!(lastTime==0))
		{
			Date date=new Date(lastTime);
			Date datenow=new Date(System.currentTimeMillis());		
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");   
			SimpleDateFormat sdfnow=new SimpleDateFormat("yyyy-MM-dd");    
			SimpleDateFormat sdftime = new SimpleDateFormat("HH:mm");   
			
			String lastday=sdfnow.format(date);
			String nowday=sdfnow.format(datenow);
			
			// Days are compared as yyyy-MM-dd strings in the default time zone; a stamp from
			// earlier today at 09:30 gives 今天09:30, any other day gives the full date and time.
			if(nowday.equals(lastday)){
				String time =sdftime.format(date);
				refreshtime="今天"+time;
			}else{
				refreshtime=sdf.format(date);   
			}			
		}else{
			refreshtime="第一次刷新哦~~";
		}
		return refreshtime;
	}
	
}
