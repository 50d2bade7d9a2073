/*
 * Holds app-wide static state in three string lists and a cart number, and computes the payable
 * total shown to the user.
 */
package com.ixrodor.b2bhd.utils;

import java.util.ArrayList;
import java.util.List;

public class GlobalUtil {
	
	/**
	 * Static, so every caller shares the same list for the life of the process.
	 */
	public static List<String> listSelectPrice=new ArrayList<String>();
	public static List<String> listSelectCode=new ArrayList<String>();
	public static List<String> listSelectName=new ArrayList<String>();
	
	public static String cartUpdateNo ;
	    
	/**
	 * 显示的应付总金额（价格加运费减去优惠），不足时为0
	 * @param shopPriceSum   显示的价格求和
	 * @param freightSum     显示的运费求和
	 * @param preferential   商品规格优惠
	 * @param ticketCount    优惠券总和
	 * @return 保留两位小数的金额
	 */
	public static String getTotalShowPrice(String shopPriceSum,String freightSum,String preferential,String ticketCount)
	{
		if(shopPriceSum==null||shopPriceSum.equals(""))
			shopPriceSum="0.00";
		if(freightSum==null||freightSum.equals(""))
			freightSum="0.00";
		if(preferential==null||preferential.equals(""))
			preferential="0.00";
		if(ticketCount==null||ticketCount.equals(""))
			ticketCount="0.00";
		// A non-empty string that is not a number makes parseFloat throw NumberFormatException.
		float _showPriceSum=Float.parseFloat(shopPriceSum);
		float _freightSum=Float.parseFloat(freightSum);
		float _preferential=Float.parseFloat(preferential);
		float _ticketCount=Float.parseFloat(ticketCount);
		float priceVal=0.00f;
		// The total is clamped at zero: for 10, 0, 5, 20 the sum 10 is below the deductions 25, so
		// priceVal stays 0 and the result is "0.00"; for 100, 10, 5, 20 it is "85.00".
		if(Float.compare(_showPriceSum+_freightSum, _preferential+_ticketCount)>=0)
		{
			priceVal=_showPriceSum+_freightSum-_preferential-_ticketCount;
		}
		return String.format("%.2f", priceVal);
	}

}
