/*
 * Checks three helpers of the app under Robolectric by calling each with set inputs and comparing
 * the text it returns: TimeUtils.getIndexRefreshTime against a last-refresh time saved with
 * SharePrefUtil, GlobalUtil.getTotalShowPrice on money strings, and what RequestHandler keeps from
 * setReturnString.
 */
package com.ixrodor.b2bhd.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixrodor.b2bhd.config.RequestHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void indexRefreshTimeTellsFirstTodayAndEarlierDays() {
		// Runs before this test saves anything under indexLastRefreshTime, so the first-refresh
		// text is expected.
		assertEquals("第一次刷新哦~~", TimeUtils.getIndexRefreshTime(context));

		long now = System.currentTimeMillis();
		SharePrefUtil.saveLong(context, "indexLastRefreshTime", now);
		assertEquals("今天" + new SimpleDateFormat("HH:mm").format(new Date(now)), TimeUtils.getIndexRefreshTime(context));

		// Two days back is 172,800,000 ms; the L keeps the product a long, and the expected text
		// then carries the full date instead of 今天.
		long twoDaysAgo = now - 2 * 24 * 3600 * 1000L;
		SharePrefUtil.saveLong(context, "indexLastRefreshTime", twoDaysAgo);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(twoDaysAgo)), TimeUtils.getIndexRefreshTime(context));
	}

	@Test
	public void totalShowPriceAddsFreightTakesOffDiscountsAndNeverGoesBelowZero() {
		// 100 plus 10.5 freight, minus 5 and 20, gives 85.50.
		assertEquals("85.50", GlobalUtil.getTotalShowPrice("100", "10.5", "5", "20"));
		// 10 + 0 - 8 - 5 = -3, which is held at 0.00.
		assertEquals("0.00", GlobalUtil.getTotalShowPrice("10", "0", "8", "5"));
		// Empty and null amounts count as zero.
		assertEquals("12.00", GlobalUtil.getTotalShowPrice("12", "", null, ""));
	}

	@Test
	public void requestHandlerStoresATimeOutAsEmptyText() {
		RequestHandler handler = new RequestHandler() {
			@Override
			public String toString() {
				return returnString;
			}
		};
		// The time-out message is stored as empty text, while any other reply is kept as given.
		handler.setReturnString("连接超时！");
		assertEquals("", handler.toString());
		handler.setReturnString("{\"code\":\"0\"}");
		assertEquals("{\"code\":\"0\"}", handler.toString());
	}
}
