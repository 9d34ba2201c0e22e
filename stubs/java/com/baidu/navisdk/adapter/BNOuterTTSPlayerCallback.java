// 替身(stand-in): 百度导航 SDK 3.x 的外部语音播报回调接口(恰好 9 个方法)
package com.baidu.navisdk.adapter;

public interface BNOuterTTSPlayerCallback {
	int getTTSState();

	int playTTSText(String speech, int bPreempt);

	void initTTSPlayer();

	void pauseTTS();

	void phoneCalling();

	void phoneHangUp();

	void releaseTTSPlayer();

	void resumeTTS();

	void stopTTS();
}
