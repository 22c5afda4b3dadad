/*
 * Shows a custom permission-request dialog and reports the user's choice through
 * GrantDialogEvents. Both public entry points build the same layout through showDialog. The camera
 * variant swaps the grant text, title and icon for camera ones, while the image variant keeps the
 * layout's defaults. Each button dismisses the dialog and calls the delegate, but only when a
 * delegate was given.
 */
package com.ai.images.generation.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.images.generation.R;

public class GrantPermissionDialog {

    public interface GrantDialogEvents {
        void onGrantClicked();
        void onCancelClicked();
    }

    private static void showDialog(Activity context, boolean grantCamera, GrantDialogEvents delegate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);

        // No parent is passed because the dialog supplies the container once setView attaches the
        // view.
        View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_grant_permission, null);

        builder.setView(dialogView);

        AlertDialog alertDialog = builder.create();

        RelativeLayout btnGrant = dialogView.findViewById(R.id.rlBtnGrant);
        TextView tvCancel = dialogView.findViewById(R.id.tvBtnCancel);

        // When this is false, the texts and image come unchanged from dialog_grant_permission.
        if (grantCamera) {
            TextView tvGrant = dialogView.findViewById(R.id.tvGrant);
            TextView tvPermTitle = dialogView.findViewById(R.id.tvPermTitle);
            ImageView ivPermImage = dialogView.findViewById(R.id.ivPermImage);

            tvGrant.setText(R.string.txt_grant_camera);
            tvPermTitle.setText(R.string.txt_grant_camera);
            ivPermImage.setImageResource(R.drawable.ic_grant_camera);
        }


        btnGrant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null delegate a click does nothing at all, not even dismissing the
                // dialog.
                if (delegate != null) {
                    // Grant dismisses before calling back, while cancel below calls back first and
                    // dismisses afterwards.
                    alertDialog.dismiss();
                    delegate.onGrantClicked();
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onCancelClicked();
                    alertDialog.dismiss();
                }
            }
        });

        alertDialog.show();
    }

    public static void showImagePermissionGrantDialog(Activity context, GrantDialogEvents delegate) {
        showDialog(context, false, delegate);
    }

    public static void showCameraPermissionGrantDialog(Activity context, GrantDialogEvents delegate) {
        showDialog(context, true, delegate);
    }

}
