/*
 * Shows a single-choice dialog of four numeric targets and reports the chosen value through
 * TargetListener. show builds the labels from the default locale, preselects selectedIndex and
 * creates a fresh AlertDialog on each call. The item click handler stores the index, dismisses the
 * dialog and maps the index back to 4000, 6000, 8000 or 10000 before calling the listener. The
 * cancel button and a touch outside the dialog both close it with no callback. selectedIndex
 * survives between show calls, so reopening highlights the last choice.
 */
package com.vivo.livewallpaper.behavior.settings.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vivo.livewallpaper.behavior.R;
import com.vivo.livewallpaper.behavior.util.Logger;

import java.util.Locale;

public final class BehaviorListDialog {

    public AlertDialog dialog;

    private String language = null;
    public int selectedIndex = 0;
    /**
     * While this is true, item clicks are logged and ignored; show resets it to false for each new
     * dialog.
     */
    public boolean selectionLocked = false;
    private Context context;
    TargetListener listener;

    public BehaviorListDialog(Context parent_context, TargetListener listener) {
        context = parent_context;
        selectedIndex = 0;
        this.listener = listener;
    }

    public interface TargetListener {
        void onTargetSelected(int target);
    }

    /**
     * Returns false until show has created a dialog.
     */
    public final boolean isDialogShowing() {
        if (dialog != null)
        {
            return dialog.isShowing();
        } else
        {
            return false;
        }
    }

    public final void show() {
        String[] languages = {
                "zh-TW", // 中文
                "zh-HK", // 中文（香港）
                "zh-CN", // 中文（中国大陆）
                "ug-CN", // 维吾尔语
                "ko-KR", // 한국어
                "ko-KP", // 한국어（朝鲜）
                "ja-JP", // 日本語
                "bo-CN", // 藏语
        };
        // Builds a tag such as zh-CN from the language and country; a locale with no country
        // yields something like "ja-", which matches none of the entries.
        String working_language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        Logger.logDebug("BehaviorListDialog", "behavior language: ".concat(String.valueOf(working_language)));
        // these locales put no space between the number and the unit
        String unit_string = " " + this.context.getResources().getString(R.string.target_settings_tail);
        for (int i = 0; i < languages.length; i++)
        {
            if (working_language.equals(languages[i]))
            {
                unit_string = this.context.getResources().getString(R.string.target_settings_tail);
                break;
            }
        }
        // The order must match the switch in TargetClickListener, which turns index 2 back into
        // 8000. Each label is the number plus the unit, with a leading space outside the listed
        // locales.
        String[] steps = {
                String.valueOf(4000) + unit_string,
                String.valueOf(6000) + unit_string,
                String.valueOf(8000) + unit_string,
                String.valueOf(10000) + unit_string,
        };
        String title_string = this.context.getResources().getString(R.string.target_choice_dialog_title);
        String tips_string = this.context.getResources().getString(R.string.target_choice_dialog_tips_text);
        View title_view = LayoutInflater.from(this.context).inflate(R.layout.behavior_dialog_title, null);
        TextView title_view_text = (TextView)title_view.findViewById(R.id.dialog_title);
        TextView title_view_description = (TextView)title_view.findViewById(R.id.dialog_description);
        title_view_text.setText(title_string);
        title_view_description.setText(tips_string);
        // dialog theme resource
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, 51314692);
        builder.setCustomTitle(title_view);
        // The checked item starts at selectedIndex, and tapping an item fires TargetClickListener
        // at once, with no confirm button.
        builder.setSingleChoiceItems(steps, this.selectedIndex, new TargetClickListener(this));
        builder.setNegativeButton(R.string.target_choice_dialog_cancel, new CancelClickListener(this));
        selectionLocked = false;
        // Each call replaces dialog, so isDialogShowing reflects only the most recent instance.
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    final class TargetClickListener implements DialogInterface.OnClickListener {
        final BehaviorListDialog owner;
        TargetClickListener(BehaviorListDialog parent) {
            owner = parent;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
            int value;
            if (owner.selectionLocked)
            {
                Logger.logInfo("BehaviorListDialog", "[onClick] mSelectedIndex=" + owner.selectedIndex + ", which=" + which);
                return;
            }
            owner.selectionLocked = false;
            // cache the index
            owner.selectedIndex = which;
            // The index is cached before this check, so the next show preselects it even when no
            // listener is set.
            dialog.dismiss();
            if (owner.listener != null)
            {
                value = 4000;
                switch(owner.selectedIndex)
                {
                    case 0:
                        value = 4000;
                        break;

                    case 1:
                        value = 6000;
                        break;

                    case 2:
                        value = 8000;
                        break;

                    case 3:
                        value = 10000;
                        break;

                    // Any index outside 0..3 falls back to 4000 and logs a warning.
                    default:
                        value = 4000;
                        Logger.logWarn("BehaviorListDialog", "[targetIndexToValue] index=".concat(String.valueOf(owner.selectedIndex)));
                        break;
                }
                owner.listener.onTargetSelected(value);
            }
        }
    }

    /**
     * Closes the dialog without touching selectedIndex or calling TargetListener.
     */
    final class CancelClickListener implements DialogInterface.OnClickListener {
        final BehaviorListDialog owner;

        CancelClickListener(BehaviorListDialog parent) {
            owner = parent;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
        }
    }
}
