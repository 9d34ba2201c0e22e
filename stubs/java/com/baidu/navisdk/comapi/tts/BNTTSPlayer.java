// 替身(stand-in): 百度导航 SDK 的 BNTTSPlayer, 语音播报器: 不发声, 只记下最后一句播报文字
package com.baidu.navisdk.comapi.tts;

public class BNTTSPlayer {
	// 播报器状态
	public static final int STATE_IDLE = 0;
	public static final int STATE_PAUSED = 1;

	private static final BNTTSPlayer INSTANCE = new BNTTSPlayer();

	private int state = STATE_IDLE;
	private String lastText;

	private BNTTSPlayer() {
	}

	public static BNTTSPlayer getInstance() {
		return INSTANCE;
	}

	public void initPlayer() {
		state = STATE_IDLE;
	}

	// 不发声, 立即"播完"; 返回 0 表示受理
	public int playTTSText(String text, int bPreempt) {
		lastText = text;
		return 0;
	}

	public void pauseTTS() {
		state = STATE_PAUSED;
	}

	public void resumeTTS() {
		state = STATE_IDLE;
	}

	public void stopTTS() {
		state = STATE_IDLE;
	}

	public void releaseTTSPlayer() {
		state = STATE_IDLE;
	}

	public int getTTSState() {
		return state;
	}

	// 测试用: 最后一次要求播报的文字
	public String getLastText() {
		return lastText;
	}
}
