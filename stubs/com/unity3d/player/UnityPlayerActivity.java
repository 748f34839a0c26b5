// Stand-in for Unity's player activity (the engine is not rebuilt): it makes itself
// UnityPlayer.currentActivity and shows a plain view where the engine would draw.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        setContentView(new View(this));
    }
}
