/*
 * Turns a headset media-button press into a play/pause toggle request to PlayerService. The toast
 * appears for every broadcast, before the action is checked. Only key-down events act, and only
 * while a PlayerService instance exists. abortBroadcast is reached for any media-button intent
 * that carries a key event, key-up included, and stops an ordered broadcast from going on to other
 * receivers.
 */
package fm.radio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import fm.radio.kannadasongs.PlayerService;

// playback control buttons on the headset, such as play and pause
public class MediaButtonIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Toast.makeText(context,"Received!",Toast.LENGTH_SHORT).show();

        String intentAction = intent.getAction();

        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        if (event == null) {
            return;
        }

        int action = event.getAction();

        if (action == KeyEvent.ACTION_DOWN) {
            if(PlayerService.getInstance() != null) {
                Intent iplay = new Intent(context, PlayerService.class);
                iplay.setAction("action.ACTION_TOGGLE");
                context.startService(iplay);
            }
        }

        abortBroadcast();
    }


}
