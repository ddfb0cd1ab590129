/*
 * A dialog that plays one audio source through a MediaPlayer and shows its progress in a status
 * text. onCreate sets the source, registers the prepared, completion and error listeners, then
 * prepares asynchronously, and playback begins only in onPrepared. Stop dismisses the dialog, and
 * onStop releases the player, so the sound ends with the dialog.
 */
package com.talvelia.tbms_driver.changes;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talvelia.tbms_driver.R;

/**
 * Plays one voice note (a URL or a file path) while the dialog is open; Stop or closing ends it.
 */
public class AdioPlayer extends Dialog {
    private String msgFile;
    private MediaPlayer mediaPlayer;
    private TextView tvStatus;

    public AdioPlayer(Context context, String msgFile) {
        super(context);
        this.msgFile = msgFile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_adio_player);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        Button btnStop = (Button) findViewById(R.id.btnStop);
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mediaPlayer = new MediaPlayer();
        try {
            // A bad path or URL can throw here. The catch below shows the error text, and
            // preparation never starts.
            mediaPlayer.setDataSource(msgFile);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    tvStatus.setText("Playing...");
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    tvStatus.setText("Finished");
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    tvStatus.setText("Can't play this voice message");
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener and overwrite this text with "Finished".
                    return true;
                }
            });
            tvStatus.setText("Loading...");
            // Loading, which may mean a network fetch for a URL, happens off the UI thread. start
            // waits for onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            tvStatus.setText("Can't play this voice message");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Clearing the reference stops a second onStop from releasing the same player twice.
            mediaPlayer = null;
        }
    }
}
