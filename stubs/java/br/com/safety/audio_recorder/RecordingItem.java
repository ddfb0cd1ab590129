// Replacement for the audio-recorder button library's RecordingItem (br.com.safety.audio_recorder),
// written from its callers: the file of one recording.
package br.com.safety.audio_recorder;

public class RecordingItem {

    private final String filePath;

    public RecordingItem(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
