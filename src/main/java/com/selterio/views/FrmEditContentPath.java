/*
 * Lists folders and files so the user can walk the file system and pick a folder, then either
 * returns the folder to a browsing host activity or saves it as the content path. onCreateView
 * picks a start folder and fill lists it; a folder named like the first segment of the internal
 * storage path is shown through fillRootData as a list of storage volume roots. Tapping a folder
 * or the up entry refills the list and updates the path label. The confirm button reads that
 * label, checks that the path exists and, when asked, that there is room, then runs onFileClick.
 * onFileClick saves a writable folder, adding the app-name and cache folders when needed, or asks
 * for folder access through the storage access framework. onActivityResult then finds or creates
 * those folders in the granted tree through DocumentFile. mDestinationPath carries the target from
 * onFileClick to onActivityResult.
 */
package com.selterio.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.provider.DocumentFile;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selterio.MainApplication;
import com.selterio.R;
import com.evmevia.cachemanager.data.models.BrowsePathListItems;
import com.evmevia.cachemanager.views.adapters.FileArrayAdapter;
import com.selterio.data.models.ROSettings;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.utils.MemoryUtils;
import com.evmevia.cachemanager.featurecontrollers.CMController;
import com.evmevia.cachemanager.utils.FileUtils;
import com.evmevia.customfontviews.RobotoMediumButton;
import com.evmevia.customfontviews.RobotoRegularTextView;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Class: FrmEditContentPath
 * Description/Usage: This is the Fragment class for displaying Content path Window
 */
public class FrmEditContentPath extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Argument key. When true, browsing starts at the saved content path, and confirm refuses a
     * folder whose free space is smaller than the saved cache size.
     */
    public static String IS_FOLDER_SIZE_REQUIRED = "isFolderSizeRequired";

    private ListView mListView = null;
    private FileArrayAdapter mAdapter;
    private Context mContext = null;
    /**
     * Folder shown in the list; onClick resets it from the path label before onFileClick uses it.
     */
    private File mCurrentDir;
    /**
     * First segment of the internal storage path; fill compares folder names with it to decide
     * when to list storage roots.
     */
    private String mRoot = "";
    private RobotoRegularTextView mtvSelectPath;
    private View mView;
    /**
     * Target folder chosen in onFileClick. onActivityResult compares its last segment with the
     * folder the user grants and builds the saved path from it.
     */
    private String mDestinationPath;
    /**
     * Keeps a leading slash for path joins and contains checks; substring(1) gives the bare folder
     * name used with DocumentFile.
     */
    private final String FOLDER_NAME = "/cache";
    private final String APP_NAME = MainApplication.sContext.getString(R.string.app_name);
    /**
     * Simple class name of the host activity that receives the chosen path instead of having it
     * saved.
     */
    private String mScrBrowseContentActivity = "ScrBrowseContentPath";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.file_chooser, null);
        mContext = getActivity();
        mtvSelectPath = (RobotoRegularTextView) mView.findViewById(R.id.tv_file_path);
        if (!getActivity().getClass().getSimpleName().equals(mScrBrowseContentActivity)) {
            ((IToolbarManager) getActivity()).setToolbarTitle(R.string.frm_browse_path);
        }

        mListView = (ListView) mView.findViewById(R.id.lv_file_chooser);
        mListView.setOnItemClickListener(this);
        // The tokenizer is built with whitespace delimiters, and nextToken("/") switches to slash
        // and returns the first segment; "/storage/emulated/0" yields "storage".
        mRoot = new StringTokenizer(new MemoryUtils().getInternalStoragePath()).nextToken("/");
        RobotoMediumButton btnConfirm = (RobotoMediumButton) mView.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        RelativeLayout mRelparent = (RelativeLayout) mView.findViewById(R.id.edit_parent);
        // The start folder comes from a string resource. When the argument is set and the saved
        // content path exists, that path replaces it.
        mCurrentDir = new File(getString(R.string.root_string));

        // getArguments() is read without a null check, so the fragment must be created with an
        // arguments bundle.
        if (getArguments().getBoolean(IS_FOLDER_SIZE_REQUIRED)) {
            String path = ROSettings.getInstance().getContentPath();
            mRelparent.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDarkContent));
            btnConfirm.setBackground(getResources().getDrawable(R.drawable.login_theme_btn));
            if (!(path == null || path.length() == 0)) {
                File file = new File(path);
                if (file.exists()) {
                    mCurrentDir = file;
                }
            }
        } else {
            mRelparent.setBackgroundColor(getResources().getColor(R.color.colorPrimaryContent));
            btnConfirm.setBackground(getResources().getDrawable(R.drawable.login_theme_btn));
        }
        // The label must match mCurrentDir, because confirm reads the path from the label, not
        // from the field.
        mtvSelectPath.setText(mCurrentDir.getAbsolutePath());
        fill(mCurrentDir);
        return mView;
    }

    /**
     * @param f
     *         - file
     */
    private void fill(File f) {
        // If listFiles returns null for an unreadable folder, the loop below throws. The catch
        // then leaves both lists empty, and only the up entry is shown.
        File[] dirs = f.listFiles();
        // Only the folder name is compared, so any folder whose name equals mRoot shows the
        // storage roots instead of its own contents.
        if (f.getName().equals(mRoot)) {
            String currentPath = f.getAbsolutePath();
            getActivity().setTitle(getString(R.string.current_dir_name) + currentPath);
            fillRootData(f);
        } else {
            List<BrowsePathListItems> dir = new ArrayList<BrowsePathListItems>();
            List<BrowsePathListItems> fls = new ArrayList<BrowsePathListItems>();
            try {
                for (File ff : dirs) {
                    Date lastModDate = new Date(ff.lastModified());
                    DateFormat formater = DateFormat.getDateTimeInstance();
                    String date_modify = formater.format(lastModDate);
                    // A folder shows its child count and a file shows its length in bytes. Both
                    // carry the formatted last-modified time and an icon that onItemClick uses to
                    // tell folders from files.
                    if (ff.isDirectory()) {
                        File[] fbuf = ff.listFiles();
                        int buf = 0;
                        if (fbuf != null) {
                            buf = fbuf.length;
                        }
                        String num_item = String.valueOf(buf);
                        // A count of 0 takes the R.string.item suffix, and every other count takes
                        // R.string.items.
                        if (buf == 0)
                            num_item = num_item + getString(R.string.item);
                        else
                            num_item = num_item + getString(R.string.items);
                        dir.add(new BrowsePathListItems(ff.getName(), num_item, date_modify,
                                ff.getAbsolutePath(), R.drawable.ic_folder));
                    } else {
                        fls.add(new BrowsePathListItems(ff.getName(), ff.length() +
                                getString(R.string.memory_unit_byte), date_modify, ff
                                .getAbsolutePath(), R.drawable.ic_file));
                    }
                }
            } catch (Exception e) {
            }
            // Each list is sorted on its own by the items' natural ordering, and files are then
            // appended, so all folders come before all files.
            Collections.sort(dir);
            Collections.sort(fls);
            dir.addAll(fls);

            if (!f.getAbsolutePath().equalsIgnoreCase(mRoot)) {
                // The up entry carries the parent path and the up icon, so onItemClick moves to
                // the parent as it would into a folder. At the file-system top the parent is null,
                // and onItemClick ignores that tap.
                dir.add(0, new BrowsePathListItems(getString(R.string.directory_path)
                        , "",
                        getResources().getString(R.string.empty_string),
                        f.getParent(), R.drawable.ic_directoryup));
            }
            mAdapter = new FileArrayAdapter(getActivity(), R.layout.file_view, dir);
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * @param f
     *           - file
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void fillRootData(File f) {
        List<BrowsePathListItems> dir = new ArrayList<BrowsePathListItems>();
        List<BrowsePathListItems> fls = new ArrayList<BrowsePathListItems>();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Each app-specific folder, such as "/storage/emulated/0/Android/data/x/files", is
                // cut before "/Android" to get its volume root, "/storage/emulated/0". A null
                // entry for an unavailable volume is skipped.
                File[] f1 = MainApplication.sContext.getExternalFilesDirs(null);
                for (File ff1 : f1) {
                    if (ff1 == null) {
                        continue;
                    }
                    String root = ff1.getPath().split("/Android")[0];
                    File file = new File(root);
                    if (file.isDirectory()) {
                        dir.add(getBrowsePathListItem(file));
                    } else {
                        fls.add(getBrowsePathListItem(file));
                    }
                }
            } else {
                // Before KitKat the roots come from MemoryUtils: internal storage always, and an
                // external path only when one is returned.
                String iStorePath = new MemoryUtils().getInternalStoragePath();
                File file = new File(iStorePath);
                if (file.isDirectory()) {
                    dir.add(getBrowsePathListItem(file));
                } else {
                    fls.add(getBrowsePathListItem(file));
                }
                String eStorePath = new MemoryUtils().getExternalPath();
                if (eStorePath != null) {
                    file = new File(eStorePath);
                    if (file.isDirectory()) {
                        dir.add(getBrowsePathListItem(file));
                    } else {
                        fls.add(getBrowsePathListItem(file));
                    }
                }
            }
        } catch (Exception e) {
        }
        // Same ordering as in fill: sorted folders, then sorted files. No up entry is added at
        // this level.
        Collections.sort(dir);
        Collections.sort(fls);
        dir.addAll(fls);
        mAdapter = new FileArrayAdapter(getActivity(), R.layout.file_view, dir);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Builds the list item shown for the given file or directory
     *
     * @param file
     *           - file
     */
    private BrowsePathListItems getBrowsePathListItem(File file) {
        // Stays null if reading the file throws, and the caller adds whatever is returned.
        BrowsePathListItems browsePathListItem = null;
        try {
            Date lastModDate = new Date(file.lastModified());
            DateFormat formater = DateFormat.getDateTimeInstance();
            String date_modify = formater.format(lastModDate);
            if (file.isDirectory()) {
                File[] fbuf = file.listFiles();
                int buf = 0;
                if (fbuf != null) {
                    buf = fbuf.length;
                }
                String num_item = String.valueOf(buf);
                if (buf == 0)
                    num_item = num_item + getString(R.string.item);
                else
                    num_item = num_item + getString(R.string.items);
                browsePathListItem = new BrowsePathListItems(file.getName(), num_item,
                date_modify, file.getAbsolutePath(), R.drawable.ic_folder);
            } else {
                browsePathListItem = new BrowsePathListItems(file.getName(), file.length()
                        +
                getString(R.string.memory_unit_byte), date_modify, file
                .getAbsolutePath(), R.drawable.ic_file);
            }
        } catch (Exception e) {
        }
        return browsePathListItem;
    }

    /**
     * Method to set the fragment data to the activity
     */
    private void setMetadataPath(String metaDataPath) {
        ((IFragmentsDataExchange) getActivity()).setData(metaDataPath);
    }

    /**
     * Method to perform file click action
     */
    private void onFileClick() {
        // Inside the browsing host activity the path is only handed back through
        // IFragmentsDataExchange, and this fragment is popped at once; nothing is saved.
        if (getActivity().getClass().getSimpleName().equals(mScrBrowseContentActivity)) {
            setMetadataPath(mCurrentDir.toString());
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        } else {
            String selectedPath = mCurrentDir.toString();
            // Stored before any dialog, because the storage-access result handled in
            // onActivityResult depends on it.
            mDestinationPath = selectedPath;
            String c_path = ROSettings.getInstance().getContentPath();

            // Choosing the path that is already saved just closes the screen.
            if (!selectedPath.equals(c_path)) {
                // An unwritable folder triggers the dialog, whose select button opens the folder
                // picker for a write grant.
                if (!FileUtils.isWritable(mCurrentDir)) {
                    showDialog(mContext.getString(R.string.select_content_path_msg) +
                        selectedPath);
                } else {
                    // Without the app name in the path, the target becomes "<selected>/<app
                    // name>/cache". It is saved only if it exists as a folder after the
                    // MemoryUtils call. Otherwise the dialog asks for access, and mCurrentDir
                    // points at that target.
                    if (!selectedPath.contains(APP_NAME)) {
                        String c_path1 = selectedPath + File.separator + APP_NAME +
                FOLDER_NAME;
                        new MemoryUtils().getDefaultContentPath(c_path1);
                        File f1 = new File(c_path1);
                        boolean yes = f1.isDirectory();
                        if (!yes) {
                            showDialog(mContext.getString(R.string
                        .select_content_path_msg) + c_path1);
                            mCurrentDir = new File(c_path1);
                        } else {
                            saveContentPath(c_path1);
                        }
                    } else {
                        // The path already contains the app name. If neither the path nor a direct
                        // child has "/cache" in it, "/cache" is appended and checked the same way;
                        // otherwise the selected path is saved as it is.
                        if (!isDirectoryExists(new File(selectedPath))) {
                            String c_path1 = selectedPath + FOLDER_NAME;
                            new MemoryUtils().getDefaultContentPath(c_path1);
                            File f1 = new File(c_path1);
                            boolean yes = f1.isDirectory();
                            if (!yes) {
                                showDialog(mContext.getString(R.string
                                        .select_content_path_msg) + c_path1);
                                mCurrentDir = new File(c_path1);
                            } else {
                                saveContentPath(c_path1);
                            }
                        } else {
                            saveContentPath(selectedPath);
                        }
                    }
                }
            } else {
                onBackPressed();
            }
        }
    }

    private void saveContentPath(String path) {
        ROSettings.getInstance().setContentPath(path);
        // A path inside internal storage keeps no tree URI, while other paths keep the URI set in
        // onActivityResult.
        if (path.contains(new MemoryUtils().getInternalStoragePath())) {
            ROSettings.getInstance().setContentPathUri(null);
        }
        mtvSelectPath.setText(path);
        // The label is updated, listeners are told through the cache controller, and the screen
        // closes, so callers need not go back themselves.
        CMController.getInstance().notifySettingsChanged(2);
        onBackPressed();
    }

    /**
     * Method to show dialog for setting the content path
     *
     * @param message
     *  - message to show
     */
    private void showDialog(String message) {
        final MaterialDialog mMaterialDialog;
        // The dialog is built on mContext, the activity captured in onCreateView. The select
        // button dismisses it and opens the folder picker, and cancel only dismisses it.
        mMaterialDialog = new MaterialDialog(mContext);
        mMaterialDialog.setTitle("", mContext.getResources().getColor(R.color.black_solid));
        mMaterialDialog.setMessage(message,
                mContext.getResources().getColor(R.color.black_solid));
        mMaterialDialog.setPositiveButton(mContext.getString(R.string.select), mContext
                .getResources().getColor(R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
                triggerStorageAccessFramework();
                }
            });

        mMaterialDialog.setNegativeButton(mContext.getString(R.string.button_cancel), mContext
                .getResources().getColor(R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
                }
            });
        mMaterialDialog.show();
    }

    private Boolean isDirectoryExists(File f) {

        try {
            // A plain substring check on the canonical path: "/x/cachefiles" matches as well as
            // "/x/cache". Only direct children are checked, not deeper folders.
            String path = f.getCanonicalPath();
            if (path.contains( FOLDER_NAME)) {
                return true;
            } else {
                File[] dirs = f.listFiles();
                for (File ff : dirs) {
                    if (ff.isDirectory()) {
                        String roo = ff.getCanonicalPath();
                        if (roo.contains( FOLDER_NAME)) {
                            return true;
                            }
                        }
                    }
                }
            } catch (IOException e){com.evmevia.logger.Log
            .log(4, "IOException: e = " + Log.getStackTraceString(e));
            }
        return false;
    }

    /**
     * @param parent
     *  -AdapterView<?>
     * @param view
     *  -View
     * @param position
     *  -int
     * @param id
     *  -long
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only folder and up entries navigate, recognized by their icon resource; tapping a file
        // does nothing.
        BrowsePathListItems o = mAdapter.getItem(position);
        if ((o.getImage() == R.drawable.ic_folder) || (o.getImage() == R
        .drawable.ic_directoryup)) {
            if (o.getPath() != null) {
                mCurrentDir = new File(o.getPath());
                fill(mCurrentDir);
                mtvSelectPath.setText(mCurrentDir.toString());

            }
        }
    }

    /**
     * @param v
     *  -View
     */
    @Override
    public void onClick(View v) {
        // Hides the soft keyboard for the label's window before any click is handled.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mtvSelectPath.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (v.getId() == R.id.btn_confirm) {
            // The path comes from the label, which onItemClick and onCreateView keep in step with
            // mCurrentDir.
            String path = mtvSelectPath.getText().toString();
            if (!path.isEmpty() || path.length() != 0 || !path.equals(mRoot)) {
                File selectedDir = new File(path);
                if (selectedDir.exists()) {
                    mCurrentDir = new File(path);
                    // The bare storage top, for example "/storage", is refused with a prompt to
                    // choose a path.
                    if (mCurrentDir.toString().equals("/" + mRoot)) {
                        Toast.makeText(mContext, R.string.plzSelectPath,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (getArguments().getBoolean(IS_FOLDER_SIZE_REQUIRED)) {
                            // The saved cache size is compared with the selected folder's
                            // available size; if it does not fit, a toast is shown and nothing is
                            // saved.
                            long availableSize = new MemoryUtils().getAvailableSize(
                                    selectedDir
                            .getAbsolutePath());
                            long selectedFolderSize = ROSettings.getInstance()
                            .getCacheSize();
                            if (selectedFolderSize > availableSize) {
                                Toast.makeText(mContext,
                                        R.string.no_sufficient_memory_error,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    onFileClick();
                    }
                } else {
                    // A label path that no longer exists is refused with the same prompt.
                    Toast.makeText(mContext,
                        R.string.plzSelectPath, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void triggerStorageAccessFramework() {
        // ACTION_OPEN_DOCUMENT_TREE needs API 21. The request is started from this fragment, so the
        // result comes back to its onActivityResult.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, 123);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Resolves the folder picked through the storage access framework to a cache folder
     * and saves it as the content path
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        Activity activity2 = getActivity();
        // Only a successful pick is handled; a cancelled picker leaves the settings unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // Only the read and write grant bits of the result flags are kept and stored in
            // settings.
            int takeFlags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            ROSettings.getInstance().setContentPathFlag(takeFlags);
            String folderName = mDestinationPath;
            // Keeps the last segment of the target, so "/storage/sdcard1/App/cache" gives "cache".
            folderName = folderName.substring(folderName.lastIndexOf("/") + 1);
            Uri uri = resultData.getData();
            DocumentFile file = DocumentFile.fromTreeUri(getActivity(), uri);
            DocumentFile[] children = file.listFiles();

            // The granted folder's name must be part of that segment; otherwise the dialog names
            // the segment and asks again. Granting "sdcard1" for the example above fails, while
            // granting "cache" passes.
            if (!folderName.contains(file.getName())) {
                showDialog(mContext.getString(R.string.select_content_path_msg) + folderName);
            } else {
                // The granted folder is the cache folder itself, so its URI and the target path
                // are saved unchanged.
                if (file.getName().equals(FOLDER_NAME.substring(1))) {
                    ROSettings.getInstance().setContentPathUri(file.getUri().toString());
                    saveContentPath(mDestinationPath);
                } else {
                    int flag = 0;
                    // The granted folder is not the app folder, so its children are searched for
                    // it.
                    if (!file.getName().equals(APP_NAME)) {
                        if (children.length != 0) {
                            boolean isSameFolderContentExist = false;
                            for (int i = 0; i < children.length; i++) {
                                // A child with no name makes the code create "<app name>/cache" in
                                // the granted tree, store that URI and save the target with both
                                // segments added.
                                if (children[i].getName() == null) {
                                    Uri tessUri = null;
                                    DocumentFile file1 = file.createDirectory(APP_NAME);
                                    DocumentFile cacheFile = file1
                .createDirectory(FOLDER_NAME.substring(1));
                                    tessUri = cacheFile.getUri();
                                    ROSettings.getInstance().setContentPathUri(tessUri.toString());
                                    saveContentPath(mDestinationPath + File.separator + APP_NAME +
                            File.separator + FOLDER_NAME.substring(1));
                                    return;
                                } else if (children[i].getName().equals(APP_NAME)) {
                                    DocumentFile[] treeChildren = children[i]
                                    .listFiles();
                                    if (treeChildren.length != 0) {
                                        for (int j = 0; j < treeChildren.length; j++) {
                                            if (treeChildren[j].getName().equals(FOLDER_NAME
                                    .substring
                                (1))) {
                                                isSameFolderContentExist = true;
                                            }
                                        }
                                    }
                                    if (treeChildren.length == 0 || !isSameFolderContentExist) {
                                        Uri tessUri = null;
                                        DocumentFile newFolder = children[i]
                                    .createDirectory(FOLDER_NAME
                                    .substring(1));
                                        tessUri = newFolder.getUri();
                                        ROSettings.getInstance().setContentPathUri(tessUri
                                    .toString());
                                        saveContentPath(mDestinationPath + File.separator +
                                FOLDER_NAME.substring
                                (1));
                                        return;
                                    }
                                    // Marks that the app folder was found and already holds a
                                    // cache folder; that case ends in the error toast below.
                                    flag = 1;
                                }
                            }
                        }
                        // No app folder was found, or the tree is empty, so both folders are
                        // created and "<target>/<app name>/cache" is saved.
                        if (children.length == 0 || flag == 0) {
                            Uri tessUri = null;
                            DocumentFile dir = file.createDirectory(APP_NAME);
                            DocumentFile documentFileCache = dir.createDirectory(FOLDER_NAME
                            .substring(1));
                            tessUri = documentFileCache.getUri();
                            ROSettings.getInstance().setContentPathUri(tessUri.toString());
                            saveContentPath(mDestinationPath + File.separator + APP_NAME +
                            File.separator + FOLDER_NAME.substring(1));
                        } else {
                            Toast.makeText(activity2,
                                R.string.set_content_path_error_msg, Toast
                            .LENGTH_SHORT).show();
                        }
                    } else {
                        // The granted folder is the app folder. An existing "cache" child is used
                        // with the target path unchanged; otherwise one is created and
                        // "<target>/cache" is saved.
                        if (children.length != 0) {
                            for (int i = 0; i < children.length; i++) {
                                if (children[i].getName().equals(FOLDER_NAME.substring(1))) {
                                    ROSettings.getInstance().setContentPathUri(children[i]
                            .getUri().toString());
                                    saveContentPath(mDestinationPath);
                                    return;
                                }
                            }
                            flag = 1;
                        }
                        if (flag == 0 || flag == 1) {
                            Uri tessUri = null;
                            DocumentFile documentFileCache = file.createDirectory(
                                    FOLDER_NAME.substring(1));
                            tessUri = documentFileCache.getUri();
                            ROSettings.getInstance().setContentPathUri(tessUri.toString());
                            saveContentPath(mDestinationPath + File.separator + FOLDER_NAME
                            .substring(1));
                        } else {
                            Toast.makeText(activity2,
                                R.string.set_content_path_error_msg, Toast
                            .LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Method to perform back press while back button is clicked
     */
    private void onBackPressed() {
        getActivity().onBackPressed();
    }
}
