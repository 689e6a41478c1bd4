/*
 * Drives the edit-profile screen for the current user: onViewCreated fills the views from
 * userInfo, and each picker dialog or callback writes its choice into a matching new* field and
 * reveals the save label in the title bar. The save option compares those fields with userInfo
 * through the is*Edited checks, sends a UserProfile holding only the changed values plus a gender,
 * and passes the cropped avatar file when there is one. A new avatar travels camera or gallery,
 * then a runtime permission request if needed, then the crop activity, then
 * dispatchActivityResult, which decodes the crop output into a cached PNG. Leaving goes through
 * notifyReady, which asks for confirmation while edits remain unless exitConfirmed has been set by
 * a successful save or by choosing to discard.
 */
package com.dorrono.magicbox.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalneno.magicbox.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.base.SelectionState;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.main.MagicTitleBar;
import com.dorrono.libs.magicbaselib.utils.storage.StorageUtils;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.magicbaselib.utils.view.circular.CircleImageView;
import com.dorrono.libs.magicbaselib.utils.view.dialog.ConfirmDialog;
import com.dorrono.libs.magicbaselib.utils.view.menu.MenuDialog;
import com.dorrono.libs.magicbaselib.utils.view.menu.MenuItem;
import com.dorrono.libs.magicbaselib.utils.view.toast.CustomToast;
import com.dorrono.magicbox.utils.AnalyticsUtil;
import com.dorrono.magicbox.utils.AreaManager;
import com.dorrono.magicbox.utils.CommonUtils;
import com.dorrono.magicbox.utils.H5UrlConfig;
import com.dorrono.magicbox.view.DatePickerPopup;
import com.dorrono.magicbox.view.LocationPickerDialog;
import com.dorrono.magicbox.view.PersonalProfileDialog;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Edit screen for the current user's profile. Each field keeps its pending value in a new* field,
 * and only the fields that differ from userInfo, plus the shown gender, are sent when saving.
 */
public class MeUserEditFragment extends BaseFragment implements View.OnClickListener,
        UserUtil.UploadCallback, DatePickerPopup.DateSelectedListener,
        LocationPickerDialog.OnLocationSelectedListener,
        PersonalProfileDialog.ProfileChangeListener {
    /**
     * Log tag for every MagicLog call in this class.
     */
    private static final String TAG = "MeUserEditFragment";
    // 选择头像
    public static final String IMAGE_TYPE = "image/*";
    /**
     * Request code for the capture intent; its result starts the crop step.
     */
    public static final int REQUEST_CAMERA = 1;
    /**
     * Request code for the gallery pick; the picked Uri is handed to the crop step.
     */
    public static final int REQUEST_GALLERY = 2;
    /**
     * Request code for the crop activity; its output is read back from cameraImageUri.
     */
    public static final int REQUEST_CROP = 3;
    /**
     * Static and reassigned on each onCreate from StorageUtils, so every instance shares the
     * latest value.
     */
    public static String avatarDirPath;
    /**
     * Set by initAvatarFile to CAMERA_IMAGE_NAME; together with the avatar directory it names the
     * file behind cameraImageUri.
     */
    public String cameraFileName;
    /**
     * One fixed file name, so each capture or crop overwrites the previous one.
     */
    public static final String CAMERA_IMAGE_NAME = "cameraimg.png";

    /**
     * Permission request codes; onRequestPermissionsResult and getPermissionMessage both switch on
     * these two values.
     */
    public static final int REQUEST_STORAGE_PERMISSION = 201;
    public static final int REQUEST_CAMERA_PERMISSION = 202;
    /**
     * When true, notifyReady leaves even with pending edits; set after a successful save or after
     * the user confirms discarding.
     */
    private boolean exitConfirmed = false;

    private MagicTitleBar titleBar;
    private View avatarLayout;
    private CircleImageView avatarView;
    private View nickLayout;
    private EditText nickEditText;
    private View sexLayout;
    private TextView sexText;
    private View locationLayout;
    private TextView locationText;
    private TextView birthText;
    private View birthLayout;

    private View preferencesLayout;

    private TextView preferencesText;

    private TextView personalProfileText;
    private View personalProfileLayout;
    /**
     * Snapshot of the signed-in user taken in onCreate; every is*Edited check compares against it,
     * and the preference result also writes into it.
     */
    private UserProfile userInfo;
    private TextView saveTip;

    private String lastNickName;
    /**
     * Null until a crop succeeds; isAvatarEdited is just a null check on this field.
     */
    private File newAvatarFile;
    /**
     * Location pair from the picker; both must be non-empty before isLocationEdited can report a
     * change.
     */
    private String newLocationPrimary;
    private String newLocationSecondary;
    private String newBirthday;
    /**
     * Holds "1" or "2" once a sex item is picked, matching the codes bindUserInfo reads.
     */
    private String newGender;
    /**
     * Null means the profile dialog never reported a change; "" means the user cleared the text.
     */
    private String newDescription;

    /**
     * File Uri under the avatar directory, used both as the camera output and as the crop output.
     */
    private Uri cameraImageUri;

    private ProgressDialog progressDialog;
    private PersonalProfileDialog personalProfileDialog;
    private ConfirmDialog discardDialog;
    private DatePickerPopup birthDialog;
    private LocationPickerDialog locationDialog;

    private MenuDialog avatarDialog;
    private MenuDialog sexDialog;

    /**
     * Caps the nickname at a display length of 28 by trimming characters just before the cursor
     * after each edit.
     */
    private TextWatcher nickTextWatcher = new TextWatcher() {
        // Set in onTextChanged to the editor's current text, so afterTextChanged measures the text
        // after the change.
        private CharSequence lastText;
        private int selectionStart;
        private int selectionEnd;
        int maxLength = 28;
        // Exceptions are swallowed here, so on any failure the text stays as typed and the save
        // label is not shown for that edit.
        @Override public void afterTextChanged(Editable editable) {
            try {
                // The display length comes from CommonUtils.getDisplayLength; the loop below
                // weighs characters the same way, 1 when isAscii holds and 2 otherwise.
                int counter = CommonUtils.getDisplayLength(lastText.toString());
                //记录光标的位置
                selectionStart = nickEditText.getSelectionStart();
                selectionEnd = nickEditText.getSelectionEnd();
                // selectionStart > 0 keeps the loop from reading before index 0 when the cursor is
                // at the start.
                if (counter > maxLength && selectionStart > 0) {
                    MagicLog.debug(TAG, "counter > num: " + selectionStart + " / " + selectionEnd);
                    // Removes the surplus before the cursor, the text just typed, in one step.
                    // This assumes the cursor sits after the inserted text.
                    int start = selectionStart;
                    // Walks back from the cursor until the excess is paid. Example: counter 31
                    // gives excess 3; two non-ASCII characters before the cursor cost 2 each,
                    // excess goes 3 → 1 → -1, and start ends two places back, so both are removed.
                    for (int excess = counter - maxLength; excess > 0 && start > 0; ) {
                        excess -= CommonUtils.isAscii(editable.charAt(--start)) ? 1 : 2;
                    }
                    // Deleting up to selectionEnd also removes any selected text after the cursor.
                    editable.delete(start, selectionEnd);
                    //显示已经删除完的EditText
                    nickEditText.setText(editable);
                    // setText resets the caret, so it is moved back to the end of the text.
                    moveCursorToEnd();
                }
                // Runs on every change, including those that leave the nickname equal to the
                // stored name.
                showSaveTip();
            } catch (Exception e) {}
        }

        // Filled only for the debug log in beforeTextChanged; nothing else reads it.
        int cnt = 0;
        // Returns early while lastText is empty, which is the case before the first change.
        @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            if (TextUtils.isEmpty(lastText)) return;
            cnt = CommonUtils.getDisplayLength(lastText.toString());
            MagicLog.debug(TAG, "beforeTextChanged: " + cnt + " / " + maxLength);
        }

        @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            lastText = charSequence;
        }
    };

    /**
     * Works before the view exists: it sets the layout, configures the title bar with a save
     * option and reads the current user that the later steps depend on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The avatar directory comes from StorageUtils' download folder; initAvatarFile creates it
        // if it is missing.
        avatarDirPath = StorageUtils.getDownloadFile("Avatar").getAbsolutePath();
        setContentLayoutRes(R.layout.fragment_meedit);
        titleBar = delegate.getTitleBar();
        delegate.setTitleBarVisible(true);
        titleBar.setFlags(MagicTitleBar.FLAG_BACK | MagicTitleBar.FLAG_TITLE_CENTERED | MagicTitleBar.FLAG_OPTIONS);
        titleBar.setTitle(getString(R.string.useredit_title));
        // SaveTextItem builds the saveTip view; clicks on it arrive in onClick with the id
        // fragment_title_options.
        titleBar.setOptions(new SaveTextItem("保存"), this);

        // Later code calls methods on userInfo without null checks; only bindUserInfo returns
        // early when it is null.
        userInfo = UserUtil.getInstance().getCurrentUser();
        delegate.setPageName("Personal Edit");
        MagicLog.info(TAG, "MeUserEditFragment -->" + userInfo.getAvatar());
        MagicLog.debug(TAG, "edit user: " + userInfo.toString());
    }

    /**
     * Remembers which picker, 1 camera or 2 gallery, is waiting for a storage permission result; 0
     * means none.
     */
    private int avatarSource = 0;
    /**
     * Item order follows showAvatarDialog: position 0 is the camera, position 1 the gallery.
     */
    MenuDialog.MenuListener avatarSourceListener = new MenuDialog.MenuListener() {
        @Override public void onItemClick(int position) {
            if (position == 0) {//拍照
                openCamera();
            } else if (position == 1) {//从相册中选择
                openGallery();
            }
        }

        @Override public void onDismiss() {

        }
    };

    /**
     * Binds every row view and click target, then fills them from userInfo and prepares the camera
     * file Uri. The Uri must exist before openCamera or cropImage run.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = (CircleImageView) view.findViewById(R.id.userEditAvatar);
        avatarView.setOnClickListener(this);
        avatarLayout = view.findViewById(R.id.userEditAvatarLayout);
        avatarLayout.setOnClickListener(this);
        nickEditText = (EditText) view.findViewById(R.id.userEditNickTv);
        // The watcher is attached before bindUserInfo sets the stored name, so that setText also
        // runs through the length check.
        nickEditText.addTextChangedListener(nickTextWatcher);
        nickLayout = view.findViewById(R.id.userEditNickLayout);
        // Enter on the nickname closes the keyboard instead of inserting a line.
        nickEditText.setOnKeyListener(nickKeyListener);
        nickLayout.setOnClickListener(this);
        nickEditText.setOnClickListener(this);
        sexLayout = view.findViewById(R.id.userEditSexLayout);
        sexLayout.setOnClickListener(this);
        sexText = (TextView) view.findViewById(R.id.userEditSexTv);
        locationLayout = view.findViewById(R.id.userEditLocationLayout);
        locationLayout.setOnClickListener(this);
        locationText = (TextView) view.findViewById(R.id.userEditLocationTv);
        birthLayout = view.findViewById(R.id.userEditBirthLayout);
        birthLayout.setOnClickListener(this);
        birthText = (TextView) view.findViewById(R.id.userEditBirthTv);

        personalProfileLayout = view.findViewById(R.id.userEditPersonalProfileLayout);
        personalProfileLayout.setOnClickListener(this);
        personalProfileText = (TextView) view.findViewById(R.id.userEditPersonalProfileTv);
        preferencesLayout = view.findViewById(R.id.userEditPreferencesLayout);
        preferencesText = (TextView) view.findViewById(R.id.userEditPreferenceseTv);
        preferencesLayout.setOnClickListener(this);

        bindUserInfo();
        // Must run before any camera or crop intent, since both write to cameraImageUri.
        initAvatarFile();
        // Shows the save label only if the title bar has already built it; showSaveTip does
        // nothing while saveTip is null.
        showSaveTip();
    }

    /**
     * Gender codes sent to the server; bindUserInfo maps the same "1" and "2" back to the labels.
     */
    private final int maleGenderCode = 1;
    private final int femaleGenderCode = 2;
    /**
     * Position 0 is the first item in showSexDialog, the male label; any other position is taken
     * as female.
     */
    MenuDialog.MenuListener sexListener = new MenuDialog.MenuListener() {
        @Override public void onItemClick(int position) {
            if (sexText != null) {
                sexText.setText(position == 0 ? "男" : "女");
                // Only set while the view exists; the label and the pending value change together.
                newGender = position == 0 ? String.valueOf(maleGenderCode) : String.valueOf(femaleGenderCode);
            }
            showSaveTip();
        }

        @Override public void onDismiss() {

        }
    };

    /**
     * Handles only the key-down of Enter and consumes it; every other key falls through to the
     * EditText.
     */
    View.OnKeyListener nickKeyListener = new View.OnKeyListener() {
        @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                hideKeyboard();
                showSaveTip();
                return true;
            }
            return false;
        }
    };

    /**
     * Drops view references so the fragment holds no destroyed views; callbacks that touch them
     * check for null first.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        preferencesLayout = null;
        preferencesText = null;
        personalProfileText = null;
        personalProfileLayout = null;
        birthText = null;
        birthLayout = null;
        locationText = null;
        locationLayout = null;
        sexText = null;
        sexLayout = null;
        nickEditText = null;
        nickLayout = null;
        avatarLayout = null;
        avatarView = null;
    }

    /**
     * Avoid the Case that the Cursor Being still on the previous Position
     */
    private void moveCursorToEnd() {
        // Placing the selection at the length moves the caret after the last character.
        Editable text = nickEditText.getText();
        Selection.setSelection(text, text.length());
    }

    /**
     * Upload callback: posts SelectionState(3) on the EventBus, marks the exit as confirmed so no
     * discard prompt shows, and leaves the screen.
     */
    @Override public void onSuccess() {
        EventBus.getDefault().post(new SelectionState(3));
        // Must be set before notifyReady, or hasAnyEdit would still see the unsaved fields and
        // open the discard dialog.
        exitConfirmed = true;
        dismissProgress();
        AnalyticsUtil.uploadUserInfo();
        notifyReady();
    }

    /**
     * On failure only the progress dialog closes; the pending values stay so the user can retry.
     */
    @Override public void onFailure() {
        dismissProgress();
    }

    /**
     * Safe to call when no dialog was ever shown.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * Builds a fresh non-cancelable dialog on each save, so the user cannot dismiss it while the
     * upload runs.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("更新中");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Routes taps on every row and on the title bar's save option. Rows that open a dialog first
     * hide the keyboard and drop focus from the nickname.
     */
    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.userEditAvatarLayout:
            case R.id.userEditAvatar:
                hideKeyboard();
                clearNickFocus();
                showAvatarDialog();
                break;
            case R.id.userEditNickTv: {
                // clearNickFocus makes the field unfocusable, so focusability is restored here
                // before focus is requested.
                nickEditText.setFocusable(true);
                nickEditText.setFocusableInTouchMode(true);
                nickEditText.requestFocus();
                nickEditText.findFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state instead of only showing it.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
            break;
            case R.id.userEditSexLayout:
                hideKeyboard();
                clearNickFocus();
                showSexDialog();
                break;
            case R.id.userEditLocationLayout:
                hideKeyboard();
                clearNickFocus();
                showLocationDialog();
                break;
            case R.id.userEditBirthLayout:
                hideKeyboard();
                clearNickFocus();
                showBirthDialog();
                break;
            case R.id.userEditPersonalProfileLayout:
                hideKeyboard();
                clearNickFocus();
                showPersonalProfileDialog();
                break;
            case R.id.userEditPreferencesLayout:
                hideKeyboard();
                clearNickFocus();
                // Opens the web-based preference page; its result comes back in
                // dispatchActivityResult under request code 1005.
                PreferSettingFragment preferFragment = new PreferSettingFragment();
                Bundle bundle = new Bundle();
                bundle.putString("weburl",
                        H5UrlConfig.preferenceSettingUrl);
                preferFragment.setArguments(bundle);
                delegate.startFragmentWithRequestCode(preferFragment, 1005);
                break;
            case R.id.fragment_title_options:
                hideKeyboard();
                clearNickFocus();
                // A blank profile; only fields set below are sent, and the rest are left as
                // UserProfile's defaults.
                UserProfile edited = new UserProfile();
                // Empty halves of the picked pair fall back to the stored values, though
                // isLocationEdited already requires both to be non-empty.
                if (isLocationEdited()) {
                    edited.setCountry(TextUtils.isEmpty(newLocationSecondary) ? userInfo.getCountry() : newLocationSecondary);
                    edited.setLocation(TextUtils.isEmpty(newLocationPrimary) ? userInfo.getLocation() : newLocationPrimary);
                }
                MagicLog.debug(TAG, "isDesscriptionEdited(): " + isDescriptionUnchanged());
                // isDescriptionUnchanged returns true when nothing changed, hence the negation. A
                // cleared description is sent as "".
                if (!isDescriptionUnchanged()) edited.setDescription(newDescription);
                if (isBirthDayEdited()) {
                    MagicLog.debug(TAG, "newBirthDay: " + newBirthday);
                    edited.setDateOfBirth(newBirthday);
                }
                // The check compares the untrimmed text, while emptiness is judged after trimming;
                // the untrimmed text is what gets sent.
                if (isUserNameEdited()) {
                    String trimName = nickEditText.getText().toString().trim();
                    // An all-space name stops the save here, before the progress dialog opens.
                    if (TextUtils.isEmpty(trimName)) {
                        CustomToast.makeText(getActivity(), getResources().getString(R.string.useredit_nickname_normal)).show();
                        return;
                    } else edited.setName(nickEditText.getText().toString());
                }
                // Gender is always included, either the newly picked code or the stored one.
                edited.setGender(isSexEdited() ? newGender : userInfo.getGender());
                // The dialog stays up until onSuccess or onFailure dismisses it.
                showProgressDialog();
                MagicLog.debug(TAG, "edited user: " + edited.toString());
                // The avatar file is passed only when a crop produced one; otherwise null is
                // given.
                UserUtil.getInstance().updateProfile(edited,
                        (isAvatarEdited() ? newAvatarFile : null), this);
                break;
        }
    }

    /**
     * Copies stored values into the views; fields with no stored value keep the layout's text or
     * get a hint.
     */
    private void bindUserInfo() {
        if (userInfo == null) return;
        // Glide shows the default avatar while loading and whenever the stored Url fails.
        Glide.with(this).load(userInfo.getAvatar()).dontAnimate()
                .placeholder(R.mipmap.img_user_defauth)
                .error(R.mipmap.img_user_defauth).into(avatarView);
        // An empty stored name leaves the field as laid out.
        if (!TextUtils.isEmpty(userInfo.getName())) nickEditText.setText(userInfo.getName());

        // Gender values other than "1" and "2" leave the label unset.
        if (!TextUtils.isEmpty(userInfo.getGender())) {
            if (userInfo.getGender().equals("1")) {
                sexText.setText("男");
            } else if (userInfo.getGender().equals("2")) {
                sexText.setText("女");
            }
        }

        // The area text is built only when both parts are present; a half-filled pair shows the
        // hint.
        if (!TextUtils.isEmpty(userInfo.getCountry())
                && !TextUtils.isEmpty(userInfo.getLocation())) {
            locationText.setText(AreaManager.getAreaText(activity,
                    userInfo.getLocation(), userInfo.getCountry()));
        } else {
            locationText.setHint(getResources().getString(R.string.useredit_normal));
        }
        // An empty stored birthday leaves the view untouched.
        if (!TextUtils.isEmpty(userInfo.getDateOfBirth())) {
            // "0" and values under 8 characters go to the hint branch.
            if (!userInfo.getDateOfBirth().equals("0")
                    && userInfo.getDateOfBirth().length() >= 8) {
                // Reads yyyyMMdd, so "19900512" shows as 1990年05月12日. Values longer than 8
                // characters set nothing.
                if (userInfo.getDateOfBirth().length() == 8) {
                    String birthYear = userInfo.getDateOfBirth().substring(0, 4)
                            + "年";
                    String birthMonth = userInfo.getDateOfBirth().substring(4, 6)
                            + "月";
                    String birthDay = userInfo.getDateOfBirth().substring(6, 8)
                            + "日";
                    String birthdayText = birthYear + birthMonth + birthDay;
                    birthText.setText(birthdayText);
                }
            } else {
                birthText.setText("");
                birthText.setHint(getResources().getString(R.string.useredit_normal));
            }
        }

        // An empty description keeps the layout's text.
        if (!TextUtils.isEmpty(userInfo.getDescription())) {
            personalProfileText.setText(userInfo.getDescription());
        }
        // Preferences are shown last; showPreferences is also called when the preference page
        // returns.
        showPreferences();
    }

    /**
     * Builds "#a#  #b#  " from the preference list; an empty list leaves the text as is.
     */
    private void showPreferences() {
        if (userInfo.getPreferenceList().size() > 0) {
            String preferStr = "";
            for (int i = 0; i < userInfo.getPreferenceList().size(); i++) {
                preferStr += "#" + userInfo.getPreferenceList().get(i) + "#" + "  ";
            }
            preferencesText.setText(preferStr);
        }
    }

    /**
     * The dialog is built once with the stored description and reused, so later openings do not
     * read userInfo again.
     */
    private void showPersonalProfileDialog() {
        if (personalProfileDialog == null) {
            personalProfileDialog = PersonalProfileDialog.create(
                    activity, userInfo.getDescription(), this);
        }
        personalProfileDialog.show();
    }

    /**
     * Acts only when the dialog reports a change and the view still exists; an empty profile is
     * stored as "" so clearing can differ from the stored text.
     */
    @Override public void onProfileChanged(boolean changed, String profile) {
        if (personalProfileText != null && changed) {
            MagicLog.debug(TAG, "onProfileChanged: " + profile);
            if (TextUtils.isEmpty(profile)) {
                newDescription = "";
                personalProfileText.setText("");
            } else {
                this.newDescription = profile;
                personalProfileText.setText(profile);
            }
            showSaveTip();
        }
    }

    /**
     * Built once from the stored birthday and reused for later openings.
     */
    private void showBirthDialog() {
        if (birthDialog == null) {
            birthDialog = DatePickerPopup.create(activity, userInfo.getDateOfBirth(), this);
        }
        birthDialog.show();
    }

    /**
     * birthdayNumber is what gets compared and sent; birthdayText only updates the label, and an
     * empty label leaves the old text.
     */
    @Override public void onDateSelected(String birthdayText, String birthdayNumber) {
        // Stored before the view check, so a pick still counts after the view is gone.
        newBirthday = birthdayNumber;
        if (!TextUtils.isEmpty(birthdayText) && birthText != null) {
            MagicLog.debug(TAG, "onDateChanged: " + birthdayText);
            birthText.setText(birthdayText);
        }
        showSaveTip();
    }

    /**
     * Turns a label such as "1990年5月2日" into "19900502", zero-padding one-digit months and days.
     */
    private String formatBirthDay(String birthDay) {
        MagicLog.debug(TAG, "birthDayFormat: " + birthDay);
        // Text without the 年, 月 and 日 markers makes the index [1] lookups below throw.
        String year = birthDay.split("年")[0];

        String month = birthDay.split("年")[1].split("月")[0];
        // Pads only single digits; longer parts pass through unchanged.
        if (month.length() == 1) {
            month = "0" + month;
        }

        String day = birthDay.split("年")[1].split("月")[1].split("日")[0];
        if (day.length() == 1) day = "0" + day;
        String result = year + month + day;
        MagicLog.debug(TAG, "year: " + year + " month: " + month + " day: " + day);
        return result;
    }

    /**
     * Built once, seeded with the stored location pair, and reused afterwards.
     */
    private void showLocationDialog() {
        if (locationDialog == null) {
            locationDialog = LocationPickerDialog.create(
                    activity, userInfo.getLocation(), userInfo.getCountry(), this);
        }
        locationDialog.show();
    }

    /**
     * The pair is kept in the order the picker returns and rendered through AreaManager for the
     * label.
     */
    @Override public void onLocationSelected(String primary, String secondary) {
        newLocationPrimary = primary;
        newLocationSecondary = secondary;
        if (locationText != null) {
            locationText.setText(AreaManager.getAreaText(
                    activity, primary, secondary));
        }
        showSaveTip();
    }

    /**
     * The menu is built once; the item order must match the positions avatarSourceListener checks.
     */
    private void showAvatarDialog() {
        if (avatarDialog == null) {
            MenuItem takePhotoItem = new MenuItem("拍照");
            MenuItem pickPhotoItem = new MenuItem("从相册中选择");
            ArrayList<MenuItem> items = new ArrayList<>();
            items.add(takePhotoItem);
            items.add(pickPhotoItem);
            avatarDialog = MenuDialog.create(activity,
                    items, avatarSourceListener);
        }
        avatarDialog.show();
    }

    /**
     * Starts a capture that writes to cameraImageUri, but only once both camera and storage
     * permissions are held.
     */
    private void openCamera() {

        // Each check returns true when it has just launched a permission request. The storage
        // check runs only when the camera check returned false, so at most one request is in
        // flight.
        if (!checkCameraPermission() && !checkStoragePermission()) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // When no camera app resolves, or storage is not mounted, nothing happens and no
                // message is shown.
                if (intentFromCapture.resolveActivity(activity.getPackageManager()) != null) {
                    // Full-size output goes to the file Uri instead of a thumbnail in the result
                    // intent.
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    startActivityForResult(intentFromCapture, REQUEST_CAMERA);
                }
            }

        } else {
            // Marks the camera as waiting, so a granted storage request calls openCamera again.
            avatarSource = 1;
        }
    }

    /**
     * Opens the image picker for the media store; a missing storage permission is requested first
     * and the pick resumes from onRequestPermissionsResult.
     */
    private void openGallery() {
        //Gallery 选择图片时，需要检查是否有 READ_EXTERNAL_STORAGE 权限
        if (checkStoragePermission()) {
            // Lets the storage result know to reopen the gallery instead of the camera.
            avatarSource = 2;
        } else {
            //相册
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_TYPE);
                startActivityForResult(intent, REQUEST_GALLERY);
            }
        }
    }

    /**
     * Each request asks for a single permission, so only the first grant entry is checked; a
     * denial opens an explanation dialog instead of retrying.
     */
    @Override public void onRequestPermissionsResult(int requestCode,
                                                     String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION: {
                MagicLog.debug(TAG, "收到了 图库读取 权限的请求结果. --> detachRequestPermissionsResult");
                // An empty grantResults array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MagicLog.debug(TAG, "用户 已经同意使用 PICTURE_PERMISSION_REQUEST_CODE 权限了");
                    // avatarSource 0 means neither picker is waiting, so nothing reopens.
                    if (avatarSource == 1) {
                        openCamera();
                    } else if (avatarSource == 2) {
                        openGallery();
                    }
                } else {
                    MagicLog.debug(TAG, "用户 拒绝了使用PICTURE_PERMISSION_REQUEST_CODE权限 功能不能使用 只能弹框提醒了");
                    showPermissionDialog(REQUEST_STORAGE_PERMISSION);
                }
            }
            break;
            case REQUEST_CAMERA_PERMISSION: {
                MagicLog.debug(TAG, "收到了 拍照 权限的请求结果. --> detachRequestPermissionsResult");
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    MagicLog.debug(TAG, "用户 已经同意使用 TAKE_PICTURE_PERMISSION_REQUEST_CODE 权限了");
                    // Camera permission alone is not enough; openCamera may still request storage
                    // next.
                    openCamera();
                } else {
                    MagicLog.debug(TAG, "用户 拒绝了使用TAKE_PICTURE_PERMISSION_REQUEST_CODE权限 功能不能使用 只能弹框提醒了");
                    showPermissionDialog(REQUEST_CAMERA_PERMISSION);
                }
            }
            break;
        }
    }

    /**
     * Posts the dialog to the UI thread and does nothing once the fragment has no activity.
     */
    protected void showPermissionDialog(final int permissionCode) {
        if (activity != null) {
            // The dialog offers only an acknowledge button and cannot be canceled any other way.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    new AlertDialog.Builder(activity)
                            .setTitle("权限说明")
                            .setMessage(getPermissionMessage(permissionCode))
                            .setCancelable(false)
                            .setPositiveButton("知道了", null).show();
                }
            });
        }
    }

    /**
     * Any code other than the two request codes returns an empty message.
     */
    private String getPermissionMessage(int permissionCode) {
        String msg = "";
        switch (permissionCode) {
            case REQUEST_STORAGE_PERMISSION:
                msg = "魔力盒需要访问您的存储设备来读取图片。\n\n可以在“系统设置”应用权限设置中允许“存储空间”权限。";
                break;
            case REQUEST_CAMERA_PERMISSION:
                msg = "魔力盒需要访问您的相机来拍照。\n\n可以在“系统设置”应用权限设置中允许“相机”权限。";
                break;
        }
        return msg;
    }

    /**
     * Returns true only when it has just asked for READ_EXTERNAL_STORAGE, meaning the caller must
     * wait for the result.
     */
    private boolean checkStoragePermission() {
        // Runtime permissions apply above LOLLIPOP_MR1, API 22; below that this always returns
        // false.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            int hasStorage = ContextCompat.checkSelfPermission(
                    getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            MagicLog.debug(TAG, hasStorage == PackageManager.PERMISSION_GRANTED ?
                    "我拥有android.permission.READ_EXTERNAL_STORAGE权限" :
                    "我没有android.permission.READ_EXTERNAL_STORAGE权限");
            // Only PERMISSION_DENIED triggers the request; a granted permission returns false.
            if (hasStorage == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                return true;
            }
        }
        return false;
    }

    /**
     * Same contract as checkStoragePermission, for the CAMERA permission: true means a request is
     * now pending.
     */
    private boolean checkCameraPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            int hasCamera = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CAMERA);
            MagicLog.debug(TAG, hasCamera == PackageManager.PERMISSION_GRANTED ?
                    "我拥有android.permission.CAMERA权限" : "我没有android.permission.CAMERA权限");
            if (hasCamera == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[] {
                        Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                return true;
            }
        }
        return false;
    }

    /**
     * Built once; position 0 is the male label and position 1 the female label, as sexListener
     * expects.
     */
    private void showSexDialog() {
        if (sexDialog == null) {
            MenuItem manItem = new MenuItem("男");
            MenuItem womenItem = new MenuItem("女");
            ArrayList<MenuItem> items = new ArrayList<>();
            items.add(manItem);
            items.add(womenItem);
            sexDialog = MenuDialog.create(activity, items, sexListener);
        }
        sexDialog.show();
    }

    /**
     * Uses the nickname field's window token, so it needs nickEditText to be non-null.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nickEditText.getWindowToken(), 0);
    }

    /**
     * Reveals the save label and never hides it again; the save action itself does not depend on
     * it.
     */
    private void showSaveTip() {
        if (saveTip != null) saveTip.setVisibility(View.VISIBLE);
    }

    /**
     * Public copy of the static directory path taken when initAvatarFile runs.
     */
    public String avatarDirPathCopy;

    /**
     * Makes sure the avatar directory exists and points cameraImageUri at the fixed capture file
     * inside it.
     */
    private void initAvatarFile() {
        cameraFileName = CAMERA_IMAGE_NAME;
        avatarDirPathCopy = avatarDirPath;
        File tempFile = new File(avatarDirPathCopy);
        // mkdirs' result is not checked, so a failure shows up only when the camera or crop tries
        // to write.
        if (!tempFile.exists()) tempFile.mkdirs();
        File cameraFile = new File(avatarDirPathCopy, cameraFileName);
        // A plain file Uri, shared by the capture and crop intents.
        cameraImageUri = Uri.fromFile(cameraFile);
    }

    /**
     * Continues the avatar chain, camera or gallery, then crop, then decode, and stores the
     * preference page's result. Exceptions are printed and otherwise ignored.
     */
    @Override protected void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        super.dispatchActivityResult(requestCode, resultCode, data);
        try {
            // The captured image is cropped in place, since the crop also writes to
            // cameraImageUri.
            if (requestCode == REQUEST_CAMERA
                    && resultCode == Activity.RESULT_OK) {
                //启动裁剪
                cropImage(cameraImageUri);
            } else if (requestCode == REQUEST_GALLERY
                    && resultCode == Activity.RESULT_OK) {
                // Takes the picked image's Uri from the result intent; the crop output still goes
                // to cameraImageUri.
                cropImage(data.getData());
            } else if (requestCode == REQUEST_CROP
                    && resultCode == Activity.RESULT_OK) {
                // The crop result carries no bitmap because return-data is false, so the image is
                // read back from the file.
                if (cameraImageUri != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    // inSampleSize 2 halves each side, so the 1080×1080 crop output decodes at
                    // about 540×540.
                    options.inSampleSize = 2;
                    Bitmap avatar = null;
                    InputStream in = activity
                            .getContentResolver().openInputStream(cameraImageUri);
                    try {
                        avatar = BitmapFactory.decodeStream(in, null, options);
                    } finally {
                        if (in != null) in.close();
                    }
                    // Fixed name, so each new crop replaces the previous cached avatar.
                    String target = "avatar.png";
                    // reset is true, so the cached file is overwritten even if it exists.
                    saveBitmap(avatar, target, StorageUtils.getCacheDir().getPath(), true);
                    // newAvatarFile comes from StorageUtils.getCacheSubDir under the same name; it
                    // is the file uploaded on save.
                    newAvatarFile = StorageUtils.getCacheSubDir(target);
                    avatarView.setImageBitmap(avatar);
                    showSaveTip();
                }
            } else if (requestCode == 1005 && data != null) {
                String preferResult = data.getStringExtra("result");
                if (!TextUtils.isEmpty(preferResult)) {
                    MagicLog.debug("dev","preferResult:" + preferResult);
                    // The preference result is applied to userInfo and stored immediately, without
                    // waiting for the save button.
                    userInfo.setPreference(preferResult);
                    UserUtil.getInstance().saveCurrentUser(userInfo);
                    showPreferences();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes b as PNG into path/imageName and creates the directory when missing. When reset is
     * false an existing file is left as is.
     */
    public void saveBitmap(Bitmap b, String imageName, String path, boolean reset)
            throws IOException {
        BufferedOutputStream bos = null;
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File myCaptureFile = new File(path, imageName);
        // The condition reduces to reset or the file being absent.
        if (reset || (!reset && !myCaptureFile.exists())) {
            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            try {
                // PNG is lossless, so the quality value 100 does not change the output.
                b.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
            } finally {
                bos.close();
            }
        }
        MagicLog.debug(TAG, "myCaptureFile: " + myCaptureFile.exists());
    }

    /**
     * Asks a crop activity for a 1:1, 1080×1080 PNG and routes its output to cameraImageUri.
     */
    public void cropImage(Uri photoUrl) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUrl, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 1080);
        intent.putExtra("outputY", 1080);
        // uri地址
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        // With return-data false the crop writes only to EXTRA_OUTPUT, which
        // dispatchActivityResult reads back.
        intent.putExtra("return-data", false);//if true,we will get a picture of low resolution
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("scaleUpIfNeeded", true);
        // The result arrives in dispatchActivityResult under REQUEST_CROP.
        startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Stops at the first edited field, so later checks and their logs are skipped once one
     * matches.
     */
    private boolean hasAnyEdit() {
        boolean hasEdit = false;
        if (isAvatarEdited()) {
            hasEdit = true;
            MagicLog.debug(TAG, "isAvatarEdited");
        } else if (isUserNameEdited()) {
            hasEdit = true;
            MagicLog.debug(TAG, "isUserNameEdited");
        } else if (isSexEdited()) {
            hasEdit = true;
            MagicLog.debug(TAG, "isSexEdited");
        } else if (isBirthDayEdited()) {
            hasEdit = true;
            MagicLog.debug(TAG, "isBirthDayEdited");
        } else if (isLocationEdited()) {
            hasEdit = true;
            MagicLog.debug(TAG, "isLocationEdited");
        } else if (!isDescriptionUnchanged()) {
            hasEdit = true;
            MagicLog.debug(TAG, "isDesscriptionEdited: " + isDescriptionUnchanged());
        } else {
            hasEdit = false;
            MagicLog.debug(TAG, "Nother Edited");
        }
        return hasEdit;
    }

    /**
     * A cropped avatar always counts as an edit, even when it is the same picture.
     */
    private boolean isAvatarEdited() {
        return newAvatarFile != null;
    }

    /**
     * Compares the raw field text with the stored name, so added spaces alone count as an edit.
     */
    private boolean isUserNameEdited() {
        MagicLog.debug(TAG, "user.getUserName() -->" + userInfo.getName());
        MagicLog.debug(TAG, "mNameEditText.getText().toString() ---> "
                + nickEditText.getText().toString());
        MagicLog.debug(TAG, "isUserNameEdited -> "
                + !userInfo.getName().equals(
                nickEditText.getText().toString()));
        // Calls equals on the stored name, so it needs a non-null userInfo name.
        return !userInfo.getName().equals(
                nickEditText.getText().toString());
    }

    /**
     * False until a sex is picked, and also when the pick matches the stored code.
     */
    private boolean isSexEdited() {
        boolean editedSex = false;
        // newGender is non-empty only after sexListener has run.
        if (!TextUtils.isEmpty(newGender)) {
            MagicLog.debug(TAG, "newGender -->" + newGender);
            MagicLog.debug(TAG, "userGender ---> "
                    + userInfo.getGender());
            MagicLog.debug(TAG,
                    "isSexEdited -->"
                            + !newGender.equals(userInfo.getGender()));
            editedSex = !newGender.equals(userInfo.getGender());
        }
        return editedSex;
    }

    /**
     * Compares the picker's numeric form with the stored value; picking 19900512 when the stored
     * value is "19900512" is not an edit.
     */
    private boolean isBirthDayEdited() {
        boolean editedBirthday = false;
        if (!TextUtils.isEmpty(newBirthday)) {
            MagicLog.debug(TAG, "isBirthDayEdited -->" + !newBirthday.equals(userInfo.getDateOfBirth()));
            editedBirthday = !newBirthday.equals(userInfo.getDateOfBirth());
        }
        return editedBirthday;
    }

    /**
     * Needs both new parts; a change in either part then counts as an edit.
     */
    private boolean isLocationEdited() {
        boolean editedLocation = false;
        if (!TextUtils.isEmpty(newLocationPrimary)
                && !TextUtils.isEmpty(newLocationSecondary)) {
            MagicLog.debug(TAG, "isLocationEdited -->" + (!newLocationPrimary.equals(userInfo.getLocation())
                    || !newLocationSecondary.equals(userInfo.getCountry())));
            if (!newLocationPrimary.equals(userInfo.getLocation())
                    || !newLocationSecondary.equals(userInfo.getCountry())) {
                editedLocation = true;
            }
        }
        return editedLocation;
    }

    /**
     * Returns true for "no change", so callers negate it.
     */
    private boolean isDescriptionUnchanged() {
        boolean unchanged;
        // Null means the profile dialog never reported a change.
        if (newDescription == null) unchanged = true;
        else {
            MagicLog.debug(TAG, "isDesscriptionEdited -->" + newDescription + " / " + userInfo.getDescription() + " -- " + newDescription.equals(userInfo.getDescription()));
            // A cleared description ("") against a stored non-empty one counts as changed.
            unchanged = newDescription.equals(userInfo.getDescription());
        }
        return unchanged;
    }

    /**
     * Called when the user tries to leave. With pending edits it opens the discard prompt unless
     * exitConfirmed is set; otherwise it hands off to the base class.
     */
    @Override public void notifyReady() {
        // hasAnyEdit reads userInfo and the nickname field, so this relies on both still being
        // set.
        if (hasAnyEdit()) {
            if (exitConfirmed) super.notifyReady();
            else showDiscardDialog();
        } else super.notifyReady();
        MagicLog.info(TAG, "onBackPressed");
    }

    /**
     * Built once and reused; the negative button keeps editing and the positive one discards.
     */
    private void showDiscardDialog() {
        if (discardDialog == null) {
            discardDialog = ConfirmDialog.create(activity);
            discardDialog.setMessage("是否放弃资料编辑");
            discardDialog.setNegativeText("继续编辑");
            discardDialog.setPositiveText("放弃");
            discardDialog.setListener(exitDialogListener);
        }
        discardDialog.show();
    }

    /**
     * Choosing discard sets exitConfirmed and calls notifyReady again, which then passes straight
     * to the base class.
     */
    ConfirmDialog.ConfirmListener exitDialogListener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onNegativeClick() {
            discardDialog.dismiss();
        }

        @Override
        public void onPositiveClick() {
            discardDialog.dismiss();
            // Must be set before notifyReady runs, or the prompt would reopen.
            exitConfirmed = true;
            notifyReady();
        }
    };

    /**
     * Title bar option that builds the save label and hands it to the outer saveTip field.
     */
    class SaveTextItem extends MagicTitleBar.TitleBarOption {
        private String text;

        public SaveTextItem(String text) {
            this.text = text;
        }

        @Override
        public View createView(ViewGroup parent) {
            // Assigning the outer field lets showSaveTip reveal this view later.
            saveTip = new TextView(parent.getContext());
            saveTip.setText(text);
            saveTip.setGravity(Gravity.CENTER);
            saveTip.setTextSize(13);
            saveTip.setTextColor(parent.getContext().getResources().getColor(R.color.useredit_itemview_title_color));
            // Hidden until the first change calls showSaveTip.
            saveTip.setVisibility(View.GONE);
            return saveTip;
        }
    }
    /**
     * Drops focus and makes the nickname unfocusable, so it stays unfocused until tapped; onClick
     * turns focusability back on.
     */
    private void clearNickFocus() {
        nickEditText.clearFocus();
        nickEditText.setFocusable(false);
    }
}
