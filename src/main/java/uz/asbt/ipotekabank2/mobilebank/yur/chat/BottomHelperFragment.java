/*
 * Bottom sheet where the user chooses whether to attach the app logs and a photo, then presses OK
 * to send both flags, the Base64 photo and the log text to the IItemClick given to newInstance.
 * Turning the photo on opens the system image picker. onActivityResult opens a stream on the
 * picked image, and the inner Async task decodes and encodes it in the background behind a wait
 * dialog. The flags and payload fields are shared by the click handlers, the picker result and the
 * task, and the colours of the two icons follow the flags.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import uz.asbt.ipotekabank2.mobilebank.yur.R;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.Log;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.Utils;
import uz.asbt.ipotekabank2.mobilebank.yur.views.ImageWithTextView;

public class BottomHelperFragment extends BottomSheetDialogFragment {

    /**
     * An empty string means no photo is attached; every path that deselects the photo resets it to
     * empty.
     */
    private String bitmapAsBase64 = "";
    private static final int RESULT_LOAD_IMG = 1;
    /**
     * Set by onActivityResult just before Async runs; doInBackground reads this stream and closes
     * it.
     */
    InputStream imageStream;


    @BindView(R.id.image_photo)
    ImageWithTextView imagePhoto;
    @BindView(R.id.image_log)
    ImageWithTextView imageLog;

    private IItemClick itemClick;

    /**
     * Receives the final choice only once, when OK is pressed.
     */
    public interface IItemClick{
        void onClicked(boolean logClicked, boolean photoClicked, String bitmapAsBase64, String logs);
    }
    private AlertDialog dialog;

    @OnClick(R.id.button)
    void okClicked(){
        // Sends the current state even when both flags are off, with empty strings in that case.
        // This needs construction through newInstance, the only place itemClick is assigned.
        itemClick.onClicked(logClicked, photoClicked, bitmapAsBase64,logs);
        dismiss();
    }

    /**
     * The state is kept in plain fields, not in the arguments bundle. Passing a previously encoded
     * image lets a reopened sheet keep an earlier photo.
     */
    public static BottomHelperFragment newInstance(boolean logClicked, boolean photoClicked, String encodedImage, String logs,
                                                   IItemClick itemClick){
        BottomHelperFragment helperFragment = new BottomHelperFragment();
        helperFragment.itemClick = itemClick;
        helperFragment.logClicked = logClicked;
        helperFragment.photoClicked = photoClicked;
        helperFragment.bitmapAsBase64 = encodedImage;
        helperFragment.logs = logs;
        return helperFragment;
    }

    private boolean logClicked, photoClicked;
    private String logs = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_bottom_helper, container, false);
        ButterKnife.bind(this, view);
        // The icons start in the colours of the flags passed to newInstance.
        imageLog.setEnabledColor(logClicked);
        imagePhoto.setEnabledColor(photoClicked);

        return view;
    }

    @OnClick(R.id.image_log)
    void onLogClicked(){
        // Flips the flag, then logClick loads or clears the log text to match it.
        logClicked = !logClicked;
        imageLog.setEnabledColor(logClicked);
        logClick();
    }

    /**
     * When called from onPhotoClicked, photoClicked has just been set to true, so the picker
     * branch is the one taken.
     */
    void appScreenClick(){
        if (photoClicked) {
            Intent photoPickerIntent;
            photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            // The picker's result comes back through onActivityResult, which acts on resultCode
            // alone.
            startActivityForResult(photoPickerIntent, RESULT_LOAD_IMG);
        }else {
            Utils.showToast(getContext(), getString(R.string.photo_not_selected));
            bitmapAsBase64 = "";
        }
    }

    void logClick(){
        if (logClicked){
            // Logs are captured when the option is switched on, not when OK is pressed, so later
            // log entries are not included.
            logs = Log.getInstance(getContext()).getLogsAsString();
            System.out.println(logs);
            Utils.showToast(getContext(), getString(R.string.log_selected));
        }else {
            logs = "";
            Utils.showToast(getContext(), getString(R.string.log_not_selected));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelling the picker lands in the else branch, which turns off the flag that
        // onPhotoClicked set before launching.
        if (resultCode == Activity.RESULT_OK) {
            try {
                final Uri imageUri = data.getData();
                imageStream = getContext().getContentResolver().openInputStream(imageUri);

                new Async().execute();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // If the picked URI cannot be opened, the photo is deselected and no task starts.
                photoClicked = false;
                imagePhoto.setEnabledColor(photoClicked);
            }
        } else {
            photoClicked = false;
            imagePhoto.setEnabledColor(photoClicked);
        }
    }


    /**
     * Runs in three stages. onPreExecute shows the wait dialog, doInBackground decodes and encodes
     * off the main thread, and onPostExecute updates the flag and the dialog.
     */
    private class Async extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            dialog = new AlertDialog.Builder(getContext())
                    .setMessage(R.string.wait)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();
            // getButton only returns the button after show(). Hiding OK and making the dialog
            // non-cancelable keeps it on screen until encoding finishes.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);
            dialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(Void... voids) {
            Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
            try {
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // onPostExecute treats an empty string from here as a failed, over-large photo.
            return Utils.ImageToBase64(selectedImage);
        }

        @Override
        protected void onPostExecute(String s) {
            // On failure the dialog stays open with the big_photo message and its OK button
            // revealed, so the user closes it. On success the dialog is dismissed at once.
            if (s.isEmpty()){
                photoClicked = false;
                dialog.setMessage(getString(R.string.big_photo));
            } else {
                bitmapAsBase64 = s;
                dialog.setMessage(getString(R.string.done));
                Utils.showToast(getContext(), getString(R.string.photo_selected));
                dialog.dismiss();
                photoClicked = true;
            }
            imagePhoto.setEnabledColor(photoClicked);
            // On success the dialog is already dismissed, so showing the button matters only on
            // the failure path.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        }
    }



    @OnClick(R.id.image_photo)
    void onPhotoClicked(){
        // A second tap on a selected photo clears it without opening the picker.
        if (photoClicked){
            photoClicked = false;
            imagePhoto.setEnabledColor(photoClicked);
            Utils.showToast(getContext(), getString(R.string.photo_not_selected));
            bitmapAsBase64 = "";
            return;
        }
        // The flag is set optimistically; the picker cancel, an open failure or an empty encoding
        // turns it back off.
        photoClicked = true;
        appScreenClick();
    }
}
