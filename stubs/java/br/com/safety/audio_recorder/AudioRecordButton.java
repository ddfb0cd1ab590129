// Replacement for the audio-recorder button library's AudioRecordButton (br.com.safety.audio_recorder),
// written from its callers: a button that records from the microphone with MediaRecorder into the
// cache dir while it is held. Released on the button, it reports the file to onStop; released off
// the button or taken away by the system, it drops the file and reports onCancel; a recorder
// failure goes to onError.
package br.com.safety.audio_recorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;

public class AudioRecordButton extends Button {

    private AudioListener audioListener;
    private MediaRecorder recorder;
    private FileOutputStream output;
    private File file;

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Hold to record");
        }
    }

    public void setOnAudioListener(AudioListener audioListener) {
        this.audioListener = audioListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                start();
                break;
            case MotionEvent.ACTION_UP:
                stop(event.getX() >= 0 && event.getX() < getWidth() && event.getY() >= 0 && event.getY() < getHeight());
                break;
            case MotionEvent.ACTION_CANCEL:
                stop(false);
                break;
        }
        return true;
    }

    private void start() {
        try {
            file = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a");
            output = new FileOutputStream(file);
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(output.getFD());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            finish(false);
            audioListener.onError(e);
        }
    }

    private void stop(boolean keep) {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            finish(false);
            audioListener.onError(e);
            return;
        }
        String path = file.getPath();
        finish(keep);
        if (keep) {
            audioListener.onStop(new RecordingItem(path));
        } else {
            audioListener.onCancel();
        }
    }

    // Releases the recorder and closes the file, deleting it unless it is kept.
    private void finish(boolean keep) {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        try {
            if (output != null) {
                output.close();
            }
        } catch (Exception ignored) {
        }
        output = null;
        if (!keep && file != null) {
            file.delete();
        }
        file = null;
    }
}
