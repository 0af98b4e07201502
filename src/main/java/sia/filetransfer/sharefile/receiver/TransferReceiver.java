/*
 * Converts transfer-related broadcast intents into Message objects for a Handler supplied by the
 * owner. onReceive maps the intent's action string to an index from 0 to 16, then maps that index
 * to a numeric what code. It copies the intent's extras into the message and posts it to the
 * handler. The handler therefore sees every broadcast this receiver gets as a what code plus the
 * original extras bundle.
 */
package sia.filetransfer.sharefile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class TransferReceiver extends BroadcastReceiver{
    /**
     * Target for every translated broadcast; messages run on whatever thread this handler's Looper
     * belongs to.
     */
    Handler handler;

    public TransferReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // The extras bundle rides along as the message data, so the handler reads the same keys
        // the sender put on the intent.
        Message message = new Message();
        message.setData(intent.getExtras());
        // Stays -1 when the action matches none of the cases below, so the second switch matches
        // nothing and what keeps Message's default of 0.
        int action = -1;

        // The first stage turns each recognized action string into a dense index; for example
        // "FILE_SEND" becomes 3.
        switch (intentAction) {
            case "FILE_RECEIVE":
                action = 0;
                break;

            case "FILE_RECEIVE_PROGRESS":
                action = 1;
                break;

            case "FILE_RECEIVE_END":
                action = 2;
                break;

            case "FILE_SEND":
                action = 3;
                break;

            case "FILE_SEND_NAME":
                action = 4;
                break;

            case "FILE_SEND_PROGRESS":
                action = 5;
                break;

            case "FILE_SEND_END":
                action = 6;
                break;

            case "CHANGE_NAME":
                action = 7;
                break;

            case "TRANSFER_COMPLETE":
                action = 8;
                break;

            case "CONNECT_RECEIVER":
                action = 9;
                break;

            case "CONNECTION_END":
                action = 10;
                break;

            case "FILE_RECEIVE_ERROR":
                action=11;
                break;

            case "FILE_SEND_ERROR":
                action = 12 ;
                break;

            case "NEW_FILE_ADDED":
                action=13;
                break;

            case "STOP_SEND":
                action=14;
                break;

            case "NEW_FILE_ADDED_SEND":
                action=15;
                break;

            case "SEND_MESSAGE_FILE_ACTIVITY":
                action=16;
                break;

        }

        // The second stage turns the index into the what code; continuing the example, index 3
        // becomes 261. The codes are not contiguous: 265 is followed by 272, 278 by 280, and index
        // 16 gives 769.
        switch (action) {
            case 0:
                message.what = 258;
                break;

            case 1:
                message.what = 259;
                break;

            case 2:
                message.what = 260;
                break;

            case 3:
                message.what = 261;
                break;

            case 4:
                message.what = 262;
                break;

            case 5:
                message.what = 263;
                break;

            case 6:
                message.what = 264;
                break;

            case 7:
                message.what = 265;
                break;

            case 8:
                message.what = 272;
                break;

            case 9:
                message.what = 273;
                break;

            case 10:
                message.what = 274;
                break;

            case 11:
                message.what=275;
                break;

            case 12:
                message.what = 276;
                break;

            case 13:
                message.what = 277;
                break;

            case 14:
                message.what = 278;
                break;

            case 15:
                message.what = 280;
                break;

            case 16:
                message.what = 769;
                break;
        }

        // Runs for every broadcast, including unrecognized ones.
        handler.sendMessage(message);
    }

}
