// Replacement for the audio-recorder button library's AudioListener (br.com.safety.audio_recorder),
// written from its callers.
package br.com.safety.audio_recorder;

public interface AudioListener {

    void onStop(RecordingItem recordingItem);

    void onCancel();

    void onError(Exception e);
}
