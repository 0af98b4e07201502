/*
 * A bottom-anchored dialog for acting on one connected peer: it can send the peer a buzz and, when
 * opened from the host side, kick the peer out. newHostInstance or newClientInstance sets one
 * connection and the peer. onCreateView reads those fields to choose which connection carries the
 * message and whether the kick action is shown. Each action sends a text message of the form
 * "COMMAND/payload" and then dismisses the dialog. The kick path also calls the hosting activity's
 * onKick, so that activity must implement KickListener.
 */
package sia.filetransfer.sharefile.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.share.transfer.receive.sender.R;

import java.util.ArrayList;

import sia.filetransfer.sharefile.model.ShareGroup;
import sia.filetransfer.sharefile.model.ShareItem;
import sia.filetransfer.sharefile.network.ShareClient;
import sia.filetransfer.sharefile.network.ShareServer;

public final class BuzzDialogFragment extends DialogFragment {
    /**
     * Set by newHostInstance. When non-null, buzzes go to a single client by id and the kick
     * action is offered.
     */
    ShareServer hostConnection;
    ShareClient clientConnection;
    /**
     * The peer the dialog acts on. Its title fills both labels, and its id addresses the host's
     * messages.
     */
    ShareItem peer;
    TextView buzzView;
    TextView kickOutView;


    /**
     * The kick click casts getActivity() to this type, so any other hosting activity would throw
     * ClassCastException there.
     */
    public interface KickListener {
        void onKick(ShareItem shareItem);
    }

    /**
     * The fields are assigned directly rather than through fragment arguments. When the system
     * recreates the fragment they are therefore empty, which the peer check in onCreateView
     * handles.
     */
    public static BuzzDialogFragment newHostInstance(ShareServer shareServer, ShareItem item) {
        BuzzDialogFragment fragment = new BuzzDialogFragment();
        fragment.hostConnection = shareServer;
        fragment.peer = item;
        return fragment;
    }

    public static BuzzDialogFragment newClientInstance(ShareClient shareClient, ShareItem item) {
        BuzzDialogFragment fragment = new BuzzDialogFragment();
        fragment.clientConnection = shareClient;
        fragment.peer = item;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog);
    }

    /**
     * Shapes the window as a transparent, full-width, content-height panel at the bottom of the
     * screen, closed by the back key or by a touch outside it.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored by the system, the dialog has lost its peer and connection, so it closes.
        if (peer == null) {
            setShowsDialog(false);
            dismiss();
            return null;
        }
        View view = inflater.inflate(R.layout.dialog_buzz_kickout, container);
        buzzView = view.findViewById(R.id.txt_send_buzz);
        buzzView.setText(String.format(getResources().getString(R.string.send_buzz), peer.title));
        buzzView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The payload is a ShareGroup whose head is this device's info and whose items
                // list holds only the peer, serialized as JSON after "SEND_BUZZ/".
                Gson gson = new Gson();
                ShareGroup sharingGroup = new ShareGroup();
                ArrayList<ShareItem> peers = new ArrayList<>();
                peers.add(peer);

                // The host addresses the peer by id, while a client sends over its single
                // connection. If neither connection is set, nothing is sent, but the dialog still
                // closes.
                if (hostConnection != null) {
                    sharingGroup.head = hostConnection.createDeviceInfo();
                    sharingGroup.items = peers;
                    hostConnection.sendToClient(peer.id, "SEND_BUZZ" + '/' + gson.toJson(sharingGroup));
                } else if (clientConnection != null) {
                    sharingGroup.head = clientConnection.createDeviceInfo();
                    sharingGroup.items = peers;
                    clientConnection.send("SEND_BUZZ" + '/' + gson.toJson(sharingGroup));
                }
                dismiss();
            }
        });

        kickOutView = view.findViewById(R.id.txt_kick_out);
        // Only the host may remove a connected client
        if (hostConnection != null) {
            kickOutView.setVisibility(View.VISIBLE);
            kickOutView.setText(String.format(getResources().getString(R.string.kick_client), peer.title));
            kickOutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (hostConnection != null) {
                        // Order: the peer first gets a CLOSED_CONNECTION message with an empty
                        // payload, then the host drops it by the same id, then the activity is
                        // told.
                        hostConnection.sendToClient(peer.id, "CLOSED_CONNECTION" + '/');
                        hostConnection.removeClient(peer.id);
                        ((KickListener) getActivity()).onKick(peer);
                    }
                    dismiss();
                }
            });
        } else {
            // INVISIBLE keeps the row's space in the layout, unlike GONE.
            kickOutView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
