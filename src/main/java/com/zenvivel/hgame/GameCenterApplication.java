package com.zenvivel.hgame;

import android.app.Application;

import com.zenvivel.hgame.push.PushService;

/**
 * The game centre's Application: starts the push polling.
 */
public class GameCenterApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, before any activity or service is created.
        PushService.startPushService(this);
    }
}
