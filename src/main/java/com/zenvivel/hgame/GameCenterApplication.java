package com.zenvivel.hgame;

import android.app.Application;

import com.zenvivel.hgame.push.PushService;

/**
 * The game centre's Application: keeps the live instance and starts the push polling.
 */
public class GameCenterApplication extends Application {

    private static GameCenterApplication sInstance;

    public static GameCenterApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        PushService.startPushService(this);
    }
}
