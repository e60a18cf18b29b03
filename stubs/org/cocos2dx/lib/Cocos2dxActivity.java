// Stand-in for the cocos2d-x engine, which is not part of this project: an activity with the engine's GL view,
// whose queueEvent runs the event at once (there is no GL thread here).
package org.cocos2dx.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	public static GLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGLSurfaceView = new GLSurfaceView(this) {
			@Override
			public void queueEvent(Runnable event) {
				event.run();
			}
		};
		setContentView(mGLSurfaceView);
	}
}
