/*
 * Builds a plain AlertDialog list from Language.getList in the same order, so the tapped index
 * maps back to its language.
 */
package com.dradato.tzfe.cmon.module.lang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dradato.tzfe.cmon.constants.Language;
import com.dradato.tzfe.cmon.module.etc.LanguageModule;

import java.util.List;

/**
 * Lists the languages by name. Choosing one stores it and recreates the calling screen, whose
 * attachBaseContext then applies it.
 */
public class LanguageDialogActivity {

    private final Context context;

    public LanguageDialogActivity(Context context) {
        this.context = context;
    }

    public void show() {
        // Final so the click handler can read it; names[i] and languages.get(i) stay aligned.
        final List<Language> languages = Language.getList();
        String[] names = new String[languages.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = languages.get(i).getDisplayName();
        }

        new AlertDialog.Builder(context)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LanguageModule.setLanguage(languages.get(which).getLanguageCode());
                        dialog.dismiss();
                        // With a context that is not an Activity, the choice is stored but the
                        // visible screen keeps its language until it is next created.
                        if (context instanceof Activity) {
                            ((Activity) context).recreate();
                        }
                    }
                })
                .show();
    }
}
