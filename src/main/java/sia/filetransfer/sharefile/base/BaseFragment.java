/*
 * Base for fragments that list files the user can select and send. In onCreate the host activity
 * is bound as the FileListListener controller. In onCreateView the subclass's createView inflates
 * the layout and the shared bottom send bar views are found in it. In onActivityCreated the
 * initViews and setupListeners hooks run. updateBottomBar shows the selection count and lifts
 * MainActivity's static fab menu. submitList hands the selection to the controller and hides the
 * bar. The static handleBackPress times a double press of Back.
 */
package sia.filetransfer.sharefile.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.share.transfer.receive.sender.R;

import java.util.ArrayList;

import sia.filetransfer.sharefile.MainActivity;
import sia.filetransfer.sharefile.control.FileListListener;
import sia.filetransfer.sharefile.model.SelectedApp;
import sia.filetransfer.sharefile.utils.Logger;

public abstract class BaseFragment extends Fragment {

    public View rootView;

    public abstract View createView(LayoutInflater inflater, ViewGroup container);

    public FileListListener controller;

    private LinearLayout bottomSendFrame;
    private TextView countText;
    public Button sendButton;
    public ImageView closeImage, deleteImage;


    public void initViews() {
    }


    public void setupListeners() {
    }

    /**
     * The host activity must implement FileListListener, or this cast throws ClassCastException.
     */
    public void bindController() {
        controller = (FileListListener) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        initViews();
        setupListeners();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        bindController();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.verbose("TAG", "On Create View Called BaseFragemnt");
        rootView = createView(inflater, container);
        // Every layout returned by createView must contain these ids; otherwise the fields stay
        // null and updateBottomBar fails.
        bottomSendFrame = rootView.findViewById(R.id.bottom_send_frame);
        countText = rootView.findViewById(R.id.bottom_txt_count);
        sendButton = rootView.findViewById(R.id.bottom_btn_send);
        closeImage = rootView.findViewById(R.id.bottom_ic_close);
        deleteImage = rootView.findViewById(R.id.bottom_ic_delete);

        return rootView;
    }

    /**
     * size is the number of selected items. Above zero, the fab menu gets a 100-pixel bottom
     * margin so it clears the bar, and the count is shown. At zero, the margins are reset and the
     * bar hidden.
     */
    public final void updateBottomBar(int size) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (size > 0) {
            layoutParams.setMargins(0, 0, 0, 100);
            getActivity();
            MainActivity.fabMenu.setLayoutParams(layoutParams);
            bottomSendFrame.setVisibility(View.VISIBLE);
            countText.setText(String.valueOf(size));
            return;
        }
        else {
            getActivity();
            MainActivity.fabMenu.setLayoutParams(layoutParams);
            // INVISIBLE still keeps the bar's space in the layout.
            bottomSendFrame.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Static, so the timing is shared by every fragment.
     */
    private static long lastBackPressTime = 0;

    public final void submitList(ArrayList<SelectedApp> selectedItemList) {

        // After the list is handed over, the bar is reset as if nothing were selected.
        controller.onFileList(selectedItemList);

        updateBottomBar(0);

    }

    /**
     * Returns false on a first Back press, or one more than 2000 ms after the last recorded press,
     * and records its time. A second press within 2000 ms returns true without updating the time.
     * For example, a press at 10000 ms returns false, and one at 11500 ms returns true because
     * 1500 is not over 2000. Other keys and repeat events also return true.
     */
    public static boolean handleBackPress(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            long currentTime = System.currentTimeMillis();

            if (currentTime - lastBackPressTime > 2000) {

                // more than 2 seconds so update
                lastBackPressTime = currentTime;
                return false;
            } else {

                // less than 2 seconds so allow parent to handle
                return true;
            }
        }

        return true;

    }

}
