/*
 * Reacts to a choice in the more-menu popup. The popup is dismissed first. For the first entry,
 * which is the only one MoreButtonClickListener adds and is the delete entry, it builds and shows
 * the delete confirmation dialog held by the activity. The dialog's look depends on the helper's
 * dangerous flag, and its buttons hand the decision to listener classes bound to that helper.
 */
package com.vivo.livewallpaper.behavior.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.vivo.livewallpaper.behavior.R;
import com.vivo.livewallpaper.behavior.settings.ui.dialog.DeleteConfirmDialog;
import com.vivo.livewallpaper.behavior.settings.ui.dialog.DeleteDialogCancelListener;
import com.vivo.livewallpaper.behavior.settings.ui.dialog.DeleteDialogConfirmListener;
import com.vivo.livewallpaper.behavior.settings.ui.dialog.DeleteDialogOkListener;
import com.vivo.livewallpaper.behavior.settings.ui.dialog.DeleteDialogShowListener;

final class DeletePopupItemClickListener implements AdapterView.OnItemClickListener {
    final MoreButtonClickListener owner;

    DeletePopupItemClickListener(MoreButtonClickListener listener) {
        this.owner = listener;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissed for every position, so the popup never stays open after a choice.
        this.owner.owner.moreMenuPopup.dismiss();
        if (position == 0) {
            // Runs before the dangerous flag is read below, with the id of the wallpaper now
            // previewed.
            BehaviorSettingsActivity.checkCurrentWallpaper(this.owner.owner, this.owner.owner.previewId);
            if (this.owner.owner.isSelectedContainerVisible()) {
                DeleteConfirmDialog current = this.owner.owner.deleteConfirmDialog;
                // A dialog that was never built counts as not showing, so the first delete request
                // builds one.
                if (current.dialog != null ? !current.dialog.isShowing() : true) {
                    DeleteConfirmDialog confirmDialog = this.owner.owner.deleteConfirmDialog;
                    AlertDialog.Builder builder = new AlertDialog.Builder(confirmDialog.context, 51314692);
                    String negativeText;
                    DialogInterface.OnClickListener negativeListener;
                    // In the dangerous case there is a single negative button labelled
                    // delete_dialog_button, wired to the Ok listener, and no positive button.
                    // Otherwise there is a confirm positive button and a plain cancel.
                    if (confirmDialog.dangerous) {
                        builder.setTitle(confirmDialog.context.getResources().getString(R.string.prompt_dialog_title));
                        builder.setMessage(confirmDialog.context.getResources().getString(R.string.delete_dialog_description));
                        negativeText = confirmDialog.context.getResources().getString(R.string.delete_dialog_button);
                        negativeListener = new DeleteDialogOkListener(confirmDialog);
                    } else {
                        builder.setTitle(confirmDialog.context.getResources().getString(R.string.delete_wallpaper_attention));
                        builder.setPositiveButton(confirmDialog.context.getResources().getString(R.string.delete_dialog_positive),
                                new DeleteDialogConfirmListener(confirmDialog));
                        negativeText = confirmDialog.context.getResources().getString(R.string.target_choice_dialog_cancel);
                        negativeListener = new DeleteDialogCancelListener(confirmDialog);
                    }
                    builder.setNegativeButton(negativeText, negativeListener);
                    confirmDialog.dialog = builder.create();
                    confirmDialog.dialog.setCanceledOnTouchOutside(true);
                    // The show listener is attached before show(), so it fires for this showing.
                    confirmDialog.dialog.setOnShowListener(new DeleteDialogShowListener(confirmDialog));
                    confirmDialog.dialog.show();
                }
            }

        }
    }
}
