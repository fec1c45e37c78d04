/*
 * One instance, built on the application context, serves as a navigation listener. init must be
 * called before anything is spoken, and it starts the engine asynchronously. onInit sets the
 * language and the ready flag only on success, so a failed start leaves every prompt silent. The
 * navigator's guidance text is spoken as given, four events speak fixed Chinese phrases, and the
 * other callbacks do nothing.
 */
package com.evmerio.Utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;

import java.util.Locale;

/** Speaks the navigator's prompts with the platform's text-to-speech engine. */
public class TTSController implements AMapNaviListener {
	private static TTSController instance;
	private final Context context;
	private TextToSpeech speech;
	private boolean ready;

	private TTSController(Context context) {
		this.context = context;
	}

	public static synchronized TTSController getInstance(Context context) {
		if (instance == null) {
			Context app = context.getApplicationContext();
			// The application context keeps the singleton from holding on to whichever screen
			// first asked for it.
			instance = new TTSController(app != null ? app : context);
		}
		return instance;
	}

	/** Starts the speech engine once; prompts given before it is ready are not spoken. */
	public void init() {
		// Later calls keep the first engine, so init may be called from each screen.
		if (speech != null)
			return;
		speech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					speech.setLanguage(Locale.CHINA);
					ready = true;
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void speak(String text) {
		// QUEUE_ADD appends, so consecutive prompts play in order and don't cut each other off.
		if (ready && text != null && text.length() > 0)
			speech.speak(text, TextToSpeech.QUEUE_ADD, null);
	}

	@Override
	public void onGetNavigationText(int type, String text) {
		speak(text);
	}

	@Override
	public void onArriveDestination() {
		speak("到达目的地");
	}

	@Override
	public void onCalculateRouteFailure(int errorCode) {
		speak("路径计算失败，请检查网络或输入参数");
	}

	@Override
	public void onReCalculateRouteForYaw() {
		speak("您已偏航");
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
		speak("前方路线拥堵，路线重新规划");
	}

	@Override
	public void onArrivedWayPoint(int index) {
	}

	@Override
	public void onCalculateRouteSuccess() {
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo info) {
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}
}
