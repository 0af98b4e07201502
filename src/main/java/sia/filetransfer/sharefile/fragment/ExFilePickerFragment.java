/*
 * Shows a two-level file browser for choosing files to send. It starts on a storage chooser that
 * shows used and free space for internal storage and, when present, a second volume. Tapping a
 * volume switches to a list of files with a breadcrumb bar. Views, adapters, the current folder
 * and the root path are held in static fields. Each call to createView overwrites them, and every
 * navigation path (taps, breadcrumbs, bus messages, permission results) ends in loadDirectory.
 * Selections live in the adapter's paired selectedNames and selectedFiles lists, which the send,
 * close and delete buttons read and then clear.
 */
package sia.filetransfer.sharefile.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.share.transfer.receive.sender.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sia.filetransfer.sharefile.adapter.FileListAdapter;
import sia.filetransfer.sharefile.adapter.PathBarAdapter;
import sia.filetransfer.sharefile.activity.FileTransferActivity;
import sia.filetransfer.sharefile.base.BaseFragment;
import sia.filetransfer.sharefile.listener.ProgressListener;
import sia.filetransfer.sharefile.model.KeyValuePair;
import sia.filetransfer.sharefile.model.SelectedApp;
import sia.filetransfer.sharefile.parcel.FileListParcel;
import sia.filetransfer.sharefile.utils.AppUtils;
import sia.filetransfer.sharefile.utils.CollectionUtils;
import sia.filetransfer.sharefile.utils.DividerItemDecoration;
import sia.filetransfer.sharefile.utils.MediaUtils;
import sia.filetransfer.sharefile.utils.Logger;
import sia.filetransfer.sharefile.utils.PickerConstants;
import sia.filetransfer.sharefile.utils.StringUtils;

public class ExFilePickerFragment extends BaseFragment implements
        View.OnClickListener, PathBarAdapter.PathListener, ProgressListener {
  private static final String logTag = ExFilePickerFragment.class.getSimpleName();
  private static RecyclerView recyclerView;
  private static View emptyView;
  public static FileListAdapter fileAdapter;
  private static PathBarAdapter pathBarAdapter;
  private static boolean multiChoice;
  
  /**
   * Folder whose contents are listed; every navigation step sets this before calling
   * loadDirectory.
   */
  public static File currentDir;
  /**
   * Top of the volume being browsed; isRoot and updatePathBar compare against it, so it must
   * change together with the volume chosen.
   */
  public static String rootPath =
          Environment.getExternalStorageDirectory().getAbsolutePath();
  private static int viewMode = PickerConstants.ViewMode.LIST;
  private static int sortMode = PickerConstants.SortMode.NAME;
  public static boolean internalStorage = false;
  public static boolean openSenderFolder;
  Context context = getActivity();
  private static RecyclerView pathBarView;
  /**
   * Breadcrumb entries of name and absolute path; the path bar adapter is built over this same
   * list, so changing it and notifying the adapter redraws the bar.
   */
  static ArrayList<KeyValuePair> pathItems = new ArrayList<>();
  public static LinearLayout fileExplorerLayout;
  static RelativeLayout pathBarLayout;
  LinearLayout internalStorageLayout;
  LinearLayout sdCardLayout;
  LinearLayout sdCardInnerLayout;
  LinearLayout emptySdCardLayout;
  View rootView;
  ProgressBar internalProgress;
  ProgressBar externalProgress;
  TextView totalInternalText;
  TextView totalExternalText;
  TextView availableInternalText;
  TextView availableExternalText;
  AlertDialog dialog = null;
  
  /**
   * Compares absolute paths as strings, so a path that differs only by a trailing slash does not
   * count as the root; null is never the root.
   */
  public static boolean isRoot(File dir) {
    return dir != null && rootPath.equals(dir.getAbsolutePath());
  }
  
  /**
   * Keeps the breadcrumb list in step with the folder just opened. At the root it resets to one
   * entry and installs a fresh adapter with this fragment as listener. A step down (added true)
   * appends one entry. Any other jump rebuilds the list from the path relative to rootPath.
   */
  private void updatePathBar(File newDir, boolean added) {
    if (isRoot(newDir)) {
      pathItems.clear();
      pathItems.add(new KeyValuePair(newDir.getName(), newDir.getAbsolutePath()));
      ExFilePickerFragment.pathBarAdapter = new PathBarAdapter(pathItems);
      ExFilePickerFragment.pathBarView.setAdapter(pathBarAdapter);
      ExFilePickerFragment.pathBarAdapter.listener = this;
    } else {
      if (added) {
        pathItems.add(new KeyValuePair(newDir.getName(), newDir.getAbsolutePath()));
        pathBarAdapter.notifyDataSetChanged();
      } else {
        pathItems.clear();
        // Strips the root prefix and splits what remains. For root "/storage/emulated/0" and
        // folder ".../DCIM/Camera", the last two entries become DCIM → root/DCIM and Camera →
        // root/DCIM/Camera, because pathNow grows one piece per pass.
        String[] path = newDir.getPath().substring(rootPath.length()).split("/");
        String pathNow = rootPath;
        for (int i = 0; i < path.length; i++) {
          pathNow += File.separator + path[i];
          pathItems.add(new KeyValuePair(path[i], pathNow));
        }
        pathBarAdapter.notifyDataSetChanged();
      }
    }
  }
  
  @Override
  public final View createView(LayoutInflater inflater, ViewGroup container) {
    // Both the root and the current folder are reset to the primary external storage every time
    // the view is built.
    rootView = inflater.inflate(R.layout.activity_ex_file_picker, container, false);
    rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    currentDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

    ExFilePickerFragment.recyclerView = rootView.findViewById(R.id.recycler_view);
    ExFilePickerFragment.recyclerView.addItemDecoration(new DividerItemDecoration(
        getActivity(), getResources().getDrawable(R.drawable.recycler_divider)));
    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    ExFilePickerFragment.recyclerView.setLayoutManager(layoutManager);
    ExFilePickerFragment.fileAdapter = new FileListAdapter();
    ExFilePickerFragment.fileAdapter.listener = this;
    ExFilePickerFragment.recyclerView.setAdapter(fileAdapter);
    // The list always starts in multi-select mode; enableSelection also marks the adapter
    // selectable.
    multiChoice = true;
    enableSelection();
    ExFilePickerFragment.pathBarLayout = rootView.findViewById(R.id.relative_path_bar);
    ExFilePickerFragment.pathBarView = rootView.findViewById(R.id.pathbar);
    // Built over the shared pathItems list, so entries left from an earlier view reappear until
    // the first loadDirectory resets them.
    ExFilePickerFragment.pathBarAdapter = new PathBarAdapter(pathItems);
    ExFilePickerFragment.pathBarView.setLayoutManager(new LinearLayoutManager(
        getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
    ExFilePickerFragment.pathBarView.setItemAnimator(new DefaultItemAnimator());
    ExFilePickerFragment.pathBarView.setAdapter(pathBarAdapter);
    ExFilePickerFragment.emptyView = rootView.findViewById(R.id.empty_view);
    fileExplorerLayout = rootView.findViewById(R.id.relative_file_explorer);
    sdCardLayout = rootView.findViewById(R.id.linear_sd_card);
    sdCardInnerLayout = rootView.findViewById(R.id.linear_sd_card_inner);
    emptySdCardLayout = rootView.findViewById(R.id.empty_sd_card);
    internalStorageLayout = rootView.findViewById(R.id.linear_internal_storage);
    internalStorageLayout.setOnClickListener(this);
    internalProgress = rootView.findViewById(R.id.internal_progressbar);
    externalProgress = rootView.findViewById(R.id.external_progressBar);
    totalInternalText = rootView.findViewById(R.id.total_internal);
    availableInternalText = rootView.findViewById(R.id.available_internal);
    totalExternalText = rootView.findViewById(R.id.total_extrnal);
    availableExternalText = rootView.findViewById(R.id.available_extrnal);
    
    // A second statable volume root is treated as the removable card; with only one, the card
    // panel shows its empty state instead.
    if(getStoragePaths().length > 1){
      sdCardInnerLayout.setVisibility(View.VISIBLE);
      emptySdCardLayout.setVisibility(View.GONE);
      try {
        StatFs stat = new StatFs(getStoragePaths()[1]);
        long totalExternalSize = ((long) stat.getBlockCount() * (long) stat.getBlockSize());
        long availableExternalSize = ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());
        // Used share as a whole percentage. For example, 1000 blocks of 4096 bytes with 250 free
        // gives (750·4096·100)/(1000·4096) = 75. A total of zero makes this throw
        // ArithmeticException, which the catch absorbs, leaving the texts and the progress bar
        // unset.
        long usedExternalSize = ((totalExternalSize - availableExternalSize) * 100) / totalExternalSize;
        totalExternalText.setText(String.format(getResources().getString(R.string.total_space), MediaUtils.formatSize(totalExternalSize)));
        availableExternalText.setText(String.format(getResources().getString(R.string.available_space), MediaUtils.formatSize(availableExternalSize)));
        externalProgress.setProgress((int) usedExternalSize);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    else {
      sdCardInnerLayout.setVisibility(View.GONE);
      emptySdCardLayout.setVisibility(View.VISIBLE);
    }
    try {
      StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
      long totalInternalSize = ((long) stat.getBlockCount() * (long) stat.getBlockSize());
      long availableInternalSize = ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());
      long usedInternalSize = ((totalInternalSize - availableInternalSize) * 100) / totalInternalSize;
      totalInternalText.setText(String.format(getResources().getString(R.string.total_space), MediaUtils.formatSize(totalInternalSize)));
      availableInternalText.setText(String.format(getResources().getString(R.string.available_space),   MediaUtils.formatSize(availableInternalSize)));
      internalProgress.setProgress((int) usedInternalSize);
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    // Setting rootPath before loading makes isRoot true for the new folder, so updatePathBar
    // collapses the breadcrumbs to the single root entry.
    internalStorageLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        internalStorage = true;
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        currentDir = Environment.getExternalStorageDirectory();
        pathItems.clear();
        File newDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        pathItems.add(new KeyValuePair(newDir.getName(), newDir.getAbsolutePath()));
        showFileList();
        loadDirectory(currentDir, false);
      }
    });
    
    // The card listener is only attached when a second volume was found above, so index 1 exists
    // when it runs.
    if (sdCardInnerLayout.getVisibility() == View.VISIBLE) {
      sdCardLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (getStoragePaths() != null) {
            internalStorage = false;
            // rootPath moves to the card before loading, so the card's own folder becomes the
            // breadcrumb root and relative paths are cut against it.
            rootPath = getStoragePaths()[1];
            showFileList();
            File newDir = new File(String.valueOf(getStoragePaths()[1]));
            pathItems.clear();
            currentDir = newDir.getAbsoluteFile();
            loadDirectory(newDir, false);
            updateBottomBar(fileAdapter.selectedNames.size());
          }
        }
      });
    }
    
    // Opens on the volume chooser; the file list appears only after a volume is tapped.
    ExFilePickerFragment.showStorageChooser();
    return rootView;
  }
  
  /**
   * Any exception while constructing StatFs or reading its block count means the path is treated
   * as unusable.
   */
  private static boolean canStat(String path) {
    try {
      StatFs stat = new StatFs(path);
      stat.getBlockCount();
    } catch (Exception ex) {
      return false;
    }
    return true;
  }
  
  /**
   * Finds the roots of mounted storage volumes. It takes this app's per-volume files folders and
   * strips the "/Android/data/<package>/files" tail from each. Null entries (volumes not
   * available) and roots that cannot be statted are skipped. Failures are swallowed, so the result
   * may be empty but is never null. The primary volume is the first entry returned by
   * getExternalFilesDirs, so index 1 is the first secondary volume.
   */
  final String[] getStoragePaths() {
    List<String> result = new ArrayList<>();
    try {
      File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(getActivity(), null);
      String suffix = String.format("/Android/data/%s/files", getActivity().getPackageName());
      for (File externalFileDir : externalFilesDirs) {
        try {
          if (externalFileDir != null) {
            String path = externalFileDir.getAbsolutePath();
            if (path.contains(suffix)) {
              path = path.replace(suffix, "");
              if (canStat(path)) {
                result.add(path);
              }
            }
          }
        } catch (Exception ignored) {
        }
      }
    } catch (Exception ignored) {
    }
    String[] paths = new String[result.size()];
    result.toArray(paths);
    return paths;
  }
  
  /**
   * Chooser mode: hides the path bar, list and empty view so only the storage panels show.
   */
  public static void showStorageChooser() {
    fileExplorerLayout.setVisibility(View.VISIBLE);
    pathBarLayout.setVisibility(View.GONE);
    ExFilePickerFragment.recyclerView.setVisibility(View.GONE);
    ExFilePickerFragment.emptyView.setVisibility(View.GONE);
  }
  
  /**
   * List mode; loadDirectory then decides between the list and the empty view.
   */
  public static void showFileList() {
    fileExplorerLayout.setVisibility(View.GONE);
    pathBarLayout.setVisibility(View.VISIBLE);
    ExFilePickerFragment.recyclerView.setVisibility(View.VISIBLE);
    ExFilePickerFragment.emptyView.setVisibility(View.GONE);
  }
  
  private static void enableSelection() {
    multiChoice = true;
    if (ExFilePickerFragment.fileAdapter != null) {
      ExFilePickerFragment.fileAdapter.selectable = true;
      ExFilePickerFragment.fileAdapter.notifyDataSetChanged();
    }
  }
  
  /**
   * Walks to the parent; the breadcrumbs are rebuilt, not popped, because changedDir is false.
   */
  public final void navigateUp() {
    currentDir = currentDir.getParentFile();
    loadDirectory(currentDir, false);
  }
  
  @Override
  public void onClick(View view) {
  }
  
  /**
   * Adapter callback. With checkChanged it toggles the row's selection in both paired lists and
   * refreshes the bottom bar count. Otherwise position -1 means go up. A folder row descends with
   * added=true so one breadcrumb is appended. A file row sets the activity result to a
   * FileListParcel holding the folder path (with a trailing slash) and the single file name.
   */
  @Override
  public final void onProgress(int position, boolean checkChanged) {
    if (checkChanged) {
      // The new state is the opposite of the current one; for example, a row not yet selected
      // becomes selected and is added to both lists.
      boolean isSelected = !fileAdapter.isSelected(position);
      SelectedApp app = new SelectedApp();
      app.name = fileAdapter.getFile(position).getName();
      if (isSelected) {
        fileAdapter.selectedNames.add(fileAdapter.getFile(position).getName());
        fileAdapter.selectedFiles.add(fileAdapter.getFile(position));
      } else {
        // Removal is by value, so the first equal name and first equal File are taken out of their
        // lists.
        fileAdapter.selectedNames.remove(app.name);
        fileAdapter.selectedFiles.remove(fileAdapter.getFile(position));
      }
      fileAdapter.notifyItemChanged(position);
      updateBottomBar(fileAdapter.selectedNames.size());
    } else {
      if (position == -1) {
        navigateUp();
        updateBottomBar(fileAdapter.selectedNames.size());
      } else {
        File clickedFile = fileAdapter.getFile(position);
        if (clickedFile.isDirectory()) {
          // Built from the current folder plus the row's name, not the row's own path, so it stays
          // under currentDir.
          currentDir = new File(currentDir, clickedFile.getName());
          loadDirectory(currentDir, true);
          updateBottomBar(fileAdapter.selectedNames.size());
        } else {
          SelectedApp app = new SelectedApp();
          app.name = clickedFile.getName();
          ArrayList<String> paths = new ArrayList<>(Collections.singletonList(app.name));
          String absolutePath = currentDir.getAbsolutePath();
          absolutePath = !absolutePath.endsWith("/") ? absolutePath + "/" : absolutePath;
          FileListParcel parcel = new FileListParcel(absolutePath, paths);
          Intent intent = new Intent();
          intent.putExtra("RESULT", parcel);
          getActivity().setResult(Activity.RESULT_OK, intent);
        }
      }
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Logger.verbose("TAG", "ExFilePicker On Create Called");
    super.onCreate(savedInstanceState);
    Logger.verbose(logTag, "MultiChoice Set True");
    // The guard avoids registering twice when onCreate runs again for the same instance.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    multiChoice = true;
    // The bottom bar it updates belongs to the view made here
    View view = super.onCreateView(inflater, container, savedInstanceState);
    if (ExFilePickerFragment.fileAdapter != null) {
      updateBottomBar(fileAdapter.selectedNames.size());
    }
    enableSelection();
    return view;
  }
  
  /**
   * Single entry point for showing a folder: updates the breadcrumbs, then lists it. A null
   * listing (unreadable or not a folder) and an empty one both show the empty view. Otherwise
   * every entry is passed to the adapter together with the static sort mode, which decides the
   * order.
   */
  public final void loadDirectory(File dir, boolean changedDir) {
    updatePathBar(dir, changedDir);
    File[] filesInDir = dir.listFiles();
    if (filesInDir == null || filesInDir.length == 0) {
      showFileList();
      ExFilePickerFragment.emptyView.setVisibility(View.VISIBLE);
      ExFilePickerFragment.recyclerView.setVisibility(View.GONE);
    } else {
      showFileList();
      ExFilePickerFragment.recyclerView.setVisibility(View.VISIBLE);
      ExFilePickerFragment.emptyView.setVisibility(View.GONE);
      List<File> newFiles = new ArrayList<>();
      if (ExFilePickerFragment.viewMode == PickerConstants.ViewMode.GRID) {
        new Object() {
        };
      }
      CollectionUtils.addArrayItems(filesInDir, newFiles);
      ExFilePickerFragment.fileAdapter.submitFiles(newFiles, sortMode);
    }
  }
  
  /**
   * Unregisters from the bus to match the registration in onCreate, so events stop reaching this
   * instance.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }
  
  /**
   * Runs on the main thread because it changes views. The selection is cleared.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessage(FileTransferActivity.StringHolder event) {
    currentDir = new File(event.content);
    loadDirectory(currentDir, false);
    clearSelection();
  }
  
  /**
   * Breadcrumb tap: jumps straight to that folder and drops any selection, since the rows it named
   * are no longer listed.
   */
  @Override
  public final void onPathSelected(String path) {
    currentDir = new File(path);
    loadDirectory(currentDir, false);
    clearSelection();
  }
  
  /**
   * Request code 1 reloads the current folder whatever the grant result, so a listing that came
   * back null before the grant is retried.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == 1) {
      loadDirectory(currentDir, false);
      updateBottomBar(fileAdapter.selectedNames.size());
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
  
  /**
   * Wires the bottom bar buttons inherited from the base class, then lets the base class add its
   * own listeners.
   */
  @Override
  public final void setupListeners() {
    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          ArrayList<SelectedApp> arrayList = new ArrayList<>();
          // Each selected entry becomes a SelectedApp. A folder with positive total size gets id
          // 5, and a file gets id 3. installTime carries the byte size, packageName the absolute
          // path, and iconPath a random 32-character id. A folder whose size is zero or less is
          // skipped with a toast.
          for (File fabFile : ExFilePickerFragment.fileAdapter.selectedFiles) {
            if(fabFile.isDirectory()) {
              long folderSize = AppUtils.getFolderSize(fabFile);
              if (folderSize > 0) {
                Logger.verbose("Folder Size ==>" + String.valueOf(folderSize));
                SelectedApp app = new SelectedApp();
                app.name = fabFile.getName();
                app.versionCode = 1;
                app.id = 5;
                app.installTime = folderSize;
                app.sortOrder = 0;
                app.packageName = fabFile.getAbsolutePath();
                String randomId = StringUtils.randomAlphanumeric(32);
                Logger.verbose("TAG", "Fab Folder Send " + randomId);
                app.iconPath = randomId;
                app.selected = true;
                arrayList.add(app);
              }else {
                Toast.makeText(getActivity(), fabFile.getAbsolutePath()+ "is Empty", Toast.LENGTH_LONG).show();
              }
            }else {
              SelectedApp app = new SelectedApp();
              app.name = fabFile.getName();
              app.id = 3;
              app.installTime = fabFile.length();
              app.sortOrder = 0;
              app.packageName = fabFile.getAbsolutePath();
              app.iconPath = StringUtils.randomAlphanumeric(32);
              arrayList.add(app);
            }

        }
          // Nothing is submitted when every selected entry was skipped, but the selection is
          // cleared either way.
          if (arrayList.size() > 0) {
            submitList(arrayList);
          }
          clearSelection();
      }
    });
    // Dismiss: empties both selection lists, redraws, then sends the activity a synthetic back
    // key-up so it can react as if back were released.
    closeImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ExFilePickerFragment.fileAdapter.selectedNames.clear();
        ExFilePickerFragment.fileAdapter.selectedFiles.clear();
        ExFilePickerFragment.fileAdapter.notifyDataSetChanged();
        updateBottomBar(ExFilePickerFragment.fileAdapter.selectedNames.size());
        getActivity().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
      }
    });
    // Delete asks for confirmation first. The dialog cannot be cancelled by touching outside, so
    // one of its two buttons must be pressed.
    deleteImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder =
            new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AppAlertDialog);
        dialogBuilder.setTitle("Are you want to delete selected items?");
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(getResources().getString(R.string.delete_dialog), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            AppUtils.showProgressDialog(getActivity(), "Deleting Files..");
            boolean deletedSuccessfully;
            for (int nameIndex = 0; nameIndex < fileAdapter.selectedNames.size(); nameIndex++) {
              // selectedFiles runs beside selectedNames, so each name is deleted in the folder where
              // it was selected.
              File filePath = fileAdapter.selectedFiles.get(nameIndex);
              if (filePath.isDirectory()) {
                try {
                  // Folders are removed recursively, and an IOException counts as failure; plain
                  // files report success through the boolean from delete.
                  FileUtils.deleteDirectory(filePath);
                  deletedSuccessfully = true;
                } catch (IOException e) {
                  deletedSuccessfully = false;
                  e.printStackTrace();
                }
              } else {
                deletedSuccessfully = filePath.delete();
              }
              if (deletedSuccessfully) {
                // On success, the first row in the adapter whose name equals the selected name is
                // dropped from the list. When two folders held the same name, only the first match
                // among the listed rows is removed.
                List<File> fileList = fileAdapter.files;
                for (int fileIndex = 0; fileIndex < fileList.size(); fileIndex++) {
                  if (fileList.get(fileIndex).getName().equals(fileAdapter.selectedNames.get(nameIndex))) {
                    fileAdapter.getFile(fileIndex);
                    fileAdapter.files.remove(fileIndex);
                    break;
                  }
                }
              } else {
                Toast.makeText(getActivity(), "File is not deleted", Toast.LENGTH_LONG).show();
              }
            }
            // After the loop, back is simulated, the list redrawn once, and both selection lists
            // emptied so the bottom bar count returns to zero.
            getActivity().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            fileAdapter.notifyDataSetChanged();
            ExFilePickerFragment.fileAdapter.selectedNames.clear();
            ExFilePickerFragment.fileAdapter.selectedFiles.clear();
            refreshBottomBar();
            AppUtils.dismissProgressDialog();
          }
        });
        
        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel_dialog), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Cancelling also drops the selection, so the bottom bar closes.
            clearSelection();
          }
        });
        dialogBuilder.create();
        dialogBuilder.show();
      }
    });
    super.setupListeners();
  }

  /**
   * Empties both paired lists together so their indexes stay aligned, then redraws rows and the
   * bar.
   */
  public final void clearSelection() {
    fileAdapter.selectedNames.clear();
    fileAdapter.selectedFiles.clear();
    fileAdapter.notifyDataSetChanged();
    refreshBottomBar();
  }

  /**
   * Null-checks the adapter because this can run before createView has built it.
   */
  public final void refreshBottomBar(){
    if(fileAdapter != null ) {
      updateBottomBar(fileAdapter.selectedNames.size());
    }
  }
  

}
