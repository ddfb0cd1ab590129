package com.talvelia.tbms_driver.utils;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays the raw sound named by ringtoneId in a loop from the time it is started until it is
 * stopped. A new start replaces the sound that is playing.
 */
public class RingtoneService extends Service {

    public static int ringtoneId;
    private MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopPlayer();
        player = MediaPlayer.create(this, ringtoneId);
        if (player != null) {
            player.setLooping(true);
            player.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopPlayer();
        super.onDestroy();
    }

    private void stopPlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
