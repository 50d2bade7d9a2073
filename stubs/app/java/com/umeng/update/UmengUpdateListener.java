// Plain stand-in for Umeng update's UmengUpdateListener: told the update check's status (1 = no update) and answer.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
