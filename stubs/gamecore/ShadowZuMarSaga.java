// Stand-in for the game's native C++ core, which is not part of this project: a Robolectric shadow of ZuMarSaga
// that receives the JNI calls, records each and prints it.
package gamecore;

import com.gardetec.ZuMarSaga.ZuMarSaga;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@Implements(ZuMarSaga.class)
public class ShadowZuMarSaga extends ShadowActivity {
	public static final List<String> calls = new ArrayList<>();

	private static void receive(String call) {
		calls.add(call);
		System.out.println("game core: " + call);
	}

	@Implementation
	protected static void notifyResult(int result) {
		receive("notifyResult(" + result + ")");
	}

	@Implementation
	protected static void BuySuccess(int counterB, int counterA, int channel) {
		receive("BuySuccess(" + counterB + "," + counterA + "," + channel + ")");
	}
}
