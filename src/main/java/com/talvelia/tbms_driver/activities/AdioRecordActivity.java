/*
 * Shows the driver's voice messages in a list, records new ones and uploads them through the
 * shared Retrofit service. On creation it asks for storage and microphone permissions and loads
 * the message list for the driver id and office name stored in default shared preferences. It also
 * wires the record button so each finished recording is uploaded. adioPathList is the one list
 * shared by display, upload and playback. The server's list replaces it, each uploaded message is
 * appended to it, and a tapped row is looked up in it by position and played in an AdioPlayer
 * dialog.
 */
package com.talvelia.tbms_driver.activities;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import br.com.safety.audio_recorder.AudioListener;
import br.com.safety.audio_recorder.AudioRecordButton;
import br.com.safety.audio_recorder.RecordingItem;

import com.talvelia.tbms_driver.R;
import com.talvelia.tbms_driver.changes.AdioAdapter;
import com.talvelia.tbms_driver.changes.AdioPlayer;
import com.talvelia.tbms_driver.changes.AdioRecordingItem;
import com.talvelia.tbms_driver.changes.OnItemClickListener;
import com.talvelia.tbms_driver.changes.ResponseAdioMessagesList;
import com.talvelia.tbms_driver.changes.ResponseSendVoice;
import com.talvelia.tbms_driver.changes.SendVoice;
import com.talvelia.tbms_driver.network.ServiceGenerator;
import com.talvelia.tbms_driver.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdioRecordActivity extends Activity implements OnItemClickListener {

    private AudioRecordButton mAudioRecordButton;
    /**
     * Starts empty so onItemClick and the upload callback have a list before the server's reply
     * arrives; callVoiceAPI then replaces it with the returned list.
     */
    private List<AdioRecordingItem> adioPathList = new ArrayList<>(0);
    private AdioAdapter mAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    SharedPreferences sh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recording_main);
        // initView also sets sh, which the record listener below reads when a recording stops, so
        // it must run first.
        initView();
        // Both requests use request code 0. The grant results go only to
        // onRequestPermissionsResult, which passes them to the superclass.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,}, 0);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        mAudioRecordButton = (AudioRecordButton) findViewById(R.id.audio_record_button);
        try{
            mAudioRecordButton.setOnAudioListener(new AudioListener() {
                @Override
                public void onStop(RecordingItem recordingItem) {
                    try{
                        // A failure here, such as a null file path, is swallowed, and then no
                        // upload starts.
                        File file = new File(recordingItem.getFilePath());
                        String id = sh.getString("home_driver_id","");
                        String officeName = sh.getString("office_name", "");
                        // Recordings are uploaded with an empty text body.
                        uploadVoice(id,"",file,officeName);
                    }catch(Exception e){}
                }

                @Override
                public void onCancel() {
                    Toast.makeText(getBaseContext(),"Cancel",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Exception e) {
                    Log.d("AdioRecordActivity", "Error: " + e.getMessage());
                }
            });
        }catch (Exception e){}
    }

    /**
     * The adapter must exist before callVoiceAPI, because its reply is shown through mAdapter.
     */
    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        initializeAdapterView();
        sh = PreferenceManager.getDefaultSharedPreferences(this);
        callVoiceAPI(Constants.voice_msgs_list, sh.getString("home_driver_id",""),sh.getString("office_name", ""));
    }

    public void callVoiceAPI(String type, String driverId, String officeName) {
        ServiceGenerator.getService().voiceMessagesList(officeName,type,driverId).enqueue(new Callback<ResponseAdioMessagesList>() {
            @Override
            public void onResponse(Call<ResponseAdioMessagesList> call, Response<ResponseAdioMessagesList> response) {
                // A null body, as with an error status, is passed to onFailure with an
                // HttpException, so the toast shows text such as "HTTP 500 Internal Server Error".
                if (response.body() == null) {
                    onFailure(call, new retrofit2.HttpException(response));
                    return;
                }
                // The list object from the reply becomes the shared list. Later uploads append to
                // it, and row positions match what the adapter shows.
                adioPathList = response.body().getdATA();
                Log.e("Error",""+adioPathList.size());
                showList(adioPathList);
            }

            @Override
            public void onFailure(Call<ResponseAdioMessagesList> call, Throwable t) {
                Toast.makeText(AdioRecordActivity.this,t.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void initializeAdapterView()
    {
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new AdioAdapter(this);
        recyclerView.setAdapter(mAdapter);
    }

    private void showList(List<AdioRecordingItem> recordingItemList) {
        mAdapter.setList(recordingItemList);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onItemClick(int pos) {
        // pos indexes adioPathList, the list last passed to the adapter, and that item's msgFile
        // is given to the player.
        AdioPlayer player = new AdioPlayer(this,adioPathList.get(pos).getMsgFile());
        player.show();
    }

    public void uploadVoice(String driver_id, String msgText, File audioPath, String officeName) {
        // Every part, including the audio file, is sent with the multipart/form-data media type.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), audioPath);
        RequestBody id = RequestBody.create(MediaType.parse("multipart/form-data"), driver_id);
        RequestBody office_name = RequestBody.create(MediaType.parse("multipart/form-data"), officeName);
        RequestBody msgTextBody = RequestBody.create(MediaType.parse("multipart/form-data"), msgText);
        // The file name part is always "test.ogg", whatever the recorded file is called.
        RequestBody fileName = RequestBody.create(MediaType.parse("multipart/form-data"), "test.ogg");
        ServiceGenerator.getService().uploadAdio(msgTextBody,id,fileName,office_name,requestFile).enqueue(new Callback<ResponseSendVoice>() {
            @Override
            public void onResponse(Call<ResponseSendVoice> call, Response<ResponseSendVoice> response) {
                if (response.body() == null) {
                    onFailure(call, new retrofit2.HttpException(response));
                    return;
                }
                // The server echoes the stored message. Its fields are copied into a new list item
                // so the new row appears without reloading the list.
                SendVoice data = response.body().getdATA();
                Log.e("Error",data.getMsgDate());
                AdioRecordingItem item = new AdioRecordingItem();
                item.setMsgFile(data.getMsgFile());
                item.setFromMsg(data.getFromMsg());
                item.setMsgDate(data.getMsgDate());
                item.setToMsg(data.getToMsg());
                item.setMsgText(data.getMsgText());
                adioPathList.add(item);
                showList(adioPathList);
            }

            @Override
            public void onFailure(Call<ResponseSendVoice> call, Throwable t) {
                Toast.makeText(AdioRecordActivity.this,t.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

}
