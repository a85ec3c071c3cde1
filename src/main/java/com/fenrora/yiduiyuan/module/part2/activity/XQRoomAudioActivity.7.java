package com.fenrora.yiduiyuan.module.part2.activity;

import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.util.Preference;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class XQRoomAudioActivity extends BaseActivity implements UserView {
    private boolean isOwner;
    private String gid;
    private ZegoLiveRoom zegoLiveRoom;
    private ArrayList<ChatSpeaker> chatSpeakerList = null;


    private void changeMicStatus(ImageView view_volume_on, int index) {
        ChatSpeaker chatSpeaker = chatSpeakerList.get(index);
        //房主和当前麦上用户才可以控制麦的开关
        if (isOwner || chatSpeaker.getUid().equals(Preference.getString(this, "userId"))) {
            // enable holds the new mute state (true means muted), and the list entry is flipped
            // before the server or engine is told.
            boolean enable = !chatSpeakerList.get(index).isSpeakerMute();
            chatSpeakerList.get(index).setSpeakerMute(enable);
            // Entry 0 is the local user's own mic; other entries are remote seats whose server
            // index is one less, e.g. list entry 3 is sent as 2.
            if (index != 0) {
//                更改服务器Mute状态
                muteMic(index - 1, enable);
            } else {
//                    切换自己的麦
                zegoLiveRoom.enableMic(!enable);
                // The mic is on exactly when not muted, and the icon follows that.
                if (!enable) {
                    view_volume_on.setImageResource(R.drawable.ic_audio_open);
                } else {
                    view_volume_on.setImageResource(R.drawable.ic_audio_close);
                }
            }
        }
    }

    /**
     * The reply and any error are only logged, so the flipped local entry stays even if the
     * request fails.
     */
    private void muteMic(int index, boolean enable) {
        try {
            JSONObject data = new JSONObject();
            data.put("index", index);
            data.put("mute", enable);
            XQApplication.getClient(this).request("chat.chatHandler.speakerMute", data.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message msg) {
                    Log.d("XQRoomAudioActivity==", ("onData: muteMic" + msg.getBodyJson()));
                }
            });

        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "onData: muteMic" + e.getMessage() + e.getCause());
        }

    }

    private long resumeTime;
    private long stayTime;

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Measured from the latest onResume only, since resumeTime is reset on each resume.
        stayTime = System.currentTimeMillis() - resumeTime;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * 更新保存的已加入房间ID列表：加入或移除当前房间ID
     */
    private void updateJoin(boolean showed) {
        try {
            String jsonString = Preference.getString(XQRoomAudioActivity.this, "key_gids");
            // If the stored value is not a JSON array, this throws and nothing is saved.
            JSONArray jsonArray = new JSONArray(jsonString);

            if (showed) {
                int index = -1;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Ids are stored as numbers, and getString returns their decimal text, so they
                    // compare with gid.
                    String item = jsonArray.getString(i);
                    if (item.equals(gid)) {
                        index = i;
                        break;
                    }
                }
                // Add only when absent, so repeated joins keep one entry; a gid that is not an int
                // skips the save.
                if (index == -1) {
                    jsonArray.put(Integer.parseInt(gid));
                }
                Log.d("XQRoomAudioActivity==", "updateJoin: " + jsonArray.toString());
                Preference.saveString(XQRoomAudioActivity.this, "key_gids", jsonArray.toString());

            } else {
                // Drops every copy of gid; any non-integer entry throws and leaves the stored list
                // unchanged.
                JSONArray jsonArray1 = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String item = jsonArray.getString(i);
                    if (!item.equals(gid)) {
                        jsonArray1.put(Integer.parseInt(item));
                    }
                }
                Log.d("XQRoomAudioActivity==", "updateJoin: " + jsonArray1.toString());
                Preference.saveString(XQRoomAudioActivity.this, "key_gids", jsonArray1.toString());
            }


        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "updateJoin: error==" + e.getMessage());
        }

    }


}
