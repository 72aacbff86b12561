/*
 * Settings screen built as a LinearLayout that inflates its menu layout in the constructor. After
 * inflation it loads the stored values from ProviderSettings, builds label and description arrays,
 * and hands them to a SettingsAdapter for the list. A tap on a row either opens a single-choice
 * dialog or toggles a checkbox. The new value is written to ProviderSettings at once, and the
 * row's description and the shared descriptions array are refreshed. getParams exposes the current
 * values, and onPause and onUserLeaveHint record a current-activity number through the same
 * settings object.
 */
package com.gallavik.lib.puzzle.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.gallavik.lib.puzzle.ProviderSettings;
import com.gallavik.lib.puzzle.R;

public class SettingsView extends LinearLayout {

    /**
     * The dialog choices and the display strings built from the m-fields index directly into these
     * three arrays.
     */
    String[] itemsComplexity;
    String[] itemsOrientation;
    String[] itemsMove;
    ProviderSettings providerSettings;
    /**
     * Stored complexity code, 2 to 6 or 8, that maps to itemsComplexity as shown in
     * selectComplexity.
     */
    int mComplexity;

    /**
     * 0 no sounds 1 has sounds
     */
    int mSound;

    /**
     * Index into itemsOrientation, so it must be 0 to 2, or building its description throws.
     */
    int mRotation;

    /**
     * 0: Drag 1: Touch
     */
    int mMove;

    /**
     * 0 manual 1 auto
     */
    int mAutoComplexity;

    /**
     * 1 means download is on, matching the checkbox state of row 4.
     */
    int mDownload;

    /**
     * Set when the user leaves the app. The next onPause then skips marking activity 2 as current
     * and clears it.
     */
    boolean mFlagOnUserLeaveHint;

    /**
     * Null until initItem has run.
     */
    SettingsAdapter mAdapter = null;

    /**
     * The same array object is given to the adapter, so an entry changed here also shows when the
     * adapter binds that row again.
     */
    String[] descriptions;

    /**
     * This is the only constructor, and it takes an AttributeSet, so the view is meant to be
     * inflated from XML. onFinishInflate then runs initItem.
     */
    public SettingsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_settings_menu, this);
    }

    /**
     * The choice arrays are filled before any stored value is read, because getComplexity and the
     * description lines index into them.
     */
    private void initItem() {
        providerSettings = ProviderSettings.from(getContext());
        mFlagOnUserLeaveHint = false;
        itemsComplexity = new String[]{
                getResources().getString(R.string.auto),
                getResources().getString(R.string.easy),
                getResources().getString(R.string.normal),
                getResources().getString(R.string.hard),
                getResources().getString(R.string.very_hard),
                getResources().getString(R.string.expert)};
        itemsMove = new String[]{
                getResources().getString(R.string.Drag),
                getResources().getString(R.string.Touch)};
        itemsOrientation = new String[]{
                getResources().getString(R.string.auto),
                getResources().getString(R.string.portrait),
                getResources().getString(R.string.landscape)};
        ListView settingsList = findViewById(R.id.settings_list);
        mComplexity = providerSettings.getComplexity();
        mSound = providerSettings.getSound();
        // A stored move outside 0 to 1 would make itemsMove[mMove] below throw.
        mMove = providerSettings.getMove();
        mRotation = providerSettings.getRotation();
        mAutoComplexity = providerSettings.getAutoComplexity() ? 1 : 0;
        mDownload = providerSettings.getDownload();

        // Five labels, so the adapter has five rows: complexity, sound, move, rotation, download.
        final String[] labels = {
                getResources().getString(R.string.settings_complexity),
                getResources().getString(R.string.settings_sound),
                getResources().getString(R.string.settings_move),
                getResources().getString(R.string.settings_rotation),
                getResources().getString(R.string.settings_download)
        };

        descriptions = new String[]{
                getResources().getString(R.string.settings_complexity) + ": " + getComplexity(),
                getResources().getString(R.string.settings_sound) + "  " +
                        (mSound == 1 ? getResources().getString(R.string.on) : getResources().getString(R.string.off)),
                getResources().getString(R.string.moving) + ": " + itemsMove[mMove],
                getResources().getString(R.string.Orientation) + ": " + itemsOrientation[mRotation],
                getResources().getString(R.string.settings_download) + "  " +
                        (mDownload == 1 ? getResources().getString(R.string.on) : getResources().getString(R.string.off))
        };
        // The adapter gets the sound and download values as they are now. Later clicks update the
        // row views, the adapter's values and the descriptions array that it shares.
        mAdapter = new SettingsAdapter(getContext(), labels, descriptions, mSound, mDownload);
        settingsList.setAdapter(mAdapter);
        // This flag only affects ArrayAdapter's add, insert, remove and clear, none of which are
        // called here.
        mAdapter.setNotifyOnChange(true);

        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // The text-only row and the checkbox row both have a description view. The null
                // check below covers a row that has none.
                TextView descriptionView = v.findViewById(R.id.description);
                switch (position) {
                    case 0:
                        selectComplexity(descriptionView);
                        break;
                    case 1:
                        // The checkbox is flipped first, and its new state becomes the stored
                        // sound value, so each tap toggles between 0 and 1.
                        CheckBox checkView = v.findViewById(R.id.check);
                        if (checkView != null) {
                            checkView.setChecked(!checkView.isChecked());
                            mSound = checkView.isChecked() ? 1 : 0;
                            providerSettings.setSound(mSound);
                            // The adapter keeps its own copy of the value, so without this a
                            // recycled row would show the old checkbox state.
                            mAdapter.sound = mSound;
                        }

                        // The description is rebuilt even when no checkbox was found, and then
                        // shows the unchanged value.
                        descriptions[1] = getResources().getString(R.string.settings_sound) + "  " +
                                (mSound == 1 ? getResources().getString(R.string.on) : getResources().getString(R.string.off));
                        if (descriptionView != null) {
                            descriptionView.setText(descriptions[1]);
                        }
                        break;
                    case 2:
                        selectMove(descriptionView);
                        break;
                    case 3:
                        selectRotation(descriptionView);
                        break;
                    case 4:
                        // Download settings
                        CheckBox downloadSettings =  v.findViewById(R.id.check);
                        if (downloadSettings != null) {
                            downloadSettings.setChecked(!downloadSettings.isChecked());
                            mDownload = downloadSettings.isChecked() ? 1 : 0;
                            providerSettings.setDownload(mDownload);
                            // Kept in step for the same reason as sound, since adapter row 4 reads
                            // this field.
                            mAdapter.download = mDownload;
                        }

                        descriptions[4] = getResources().getString(R.string.settings_download) + "  " +
                                (mDownload == 1 ? getResources().getString(R.string.on) : getResources().getString(R.string.off));
                        if (descriptionView != null) {
                            descriptionView.setText(descriptions[4]);
                        }
                        break;
                }
            }
        });
        // Refreshes the list after the adapter and listener are in place.
        mAdapter.notifyDataSetChanged();
    }

    private void selectComplexity(final TextView description) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
        alertBuilder.setTitle(getResources().getString(R.string.select) +
                " " + getResources().getString(R.string.settings_complexity).toLowerCase());
        // Maps the stored code to a dialog index: auto gives 0, code 8 gives 5, and any other code
        // gives code minus 2. For example, code 4 with auto off gives index 2.
        int checked = mAutoComplexity == 1 ? 0 : (mComplexity == 8 ? 5 : (mComplexity - 2));
        alertBuilder.setSingleChoiceItems(itemsComplexity, checked,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAutoComplexity = (which == 0 ? 1 : 0);
                        // This is the reverse of the mapping above. Index 5 is stored as 8 and
                        // index 1 to 4 as 3 to 6. Choosing auto (index 0) stores code 2 with the
                        // auto flag set.
                        mComplexity = (which == 5 ? 8 : (which + 2));
                        providerSettings.setComplexity(mComplexity);
                        providerSettings.setAutoComplexity(mAutoComplexity == 1);

                        // Cancel closes the dialog on the first tap, so picking an item also
                        // dismisses it.
                        dialog.cancel();
                        // Rebuilt after the fields change so that getComplexity reads the new
                        // values.
                        descriptions[0] = getResources().getString(R.string.settings_complexity) +  ": " + getComplexity();
                        if (description != null) {
                            description.setText(descriptions[0]);
                        }
                    }
                }
        );
        alertBuilder.create().show();
    }

    private void selectMove(final TextView description) {
        AlertDialog.Builder alertBuilder
                = new AlertDialog.Builder(getContext());
        alertBuilder.setTitle(getResources().getString(R.string.select_move));
        // mMove is both the stored value and the preselected index, so the values of 0 and 1 match
        // the order of itemsMove.
        alertBuilder.setSingleChoiceItems(itemsMove, mMove,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMove = which;

                        providerSettings.setMove(mMove);
                        dialog.cancel();
                        final String choose = itemsMove[mMove];

                        descriptions[2] = getResources().getString(R.string.moving) + ": " + choose;
                        if (description != null && choose != null) {
                            description.setText(descriptions[2]);
                        }
                    }
                }
        );
        alertBuilder.create().show();

    }

    private void selectRotation(final TextView description) {
        AlertDialog.Builder alertBuilder
                = new AlertDialog.Builder(getContext());

        alertBuilder.setTitle(getResources().getString(R.string.select) +
                " " + getResources().getString(R.string.Orientation).toLowerCase());

        // The stored rotation is used directly as the preselected index in itemsOrientation.
        alertBuilder.setSingleChoiceItems(itemsOrientation, mRotation,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mRotation = which;
                        // The value is saved before the description is rebuilt, so an exception in
                        // the text update would still leave the setting saved.
                        providerSettings.setRotation(mRotation);
                        dialog.cancel();

                        descriptions[3] = getResources().getString(R.string.Orientation) + ": " + itemsOrientation[mRotation];
                        if (description != null) {
                            description.setText(descriptions[3]);
                        }
                    }
                }
        );

        alertBuilder.create().show();
    }

    /**
     * Returns the display label: auto gives index 0, code 8 gives index 5 (8 - 3), and otherwise
     * code minus 2. For example, code 6 gives index 4.
     */
    public String getComplexity() {
        return mAutoComplexity == 1 ? itemsComplexity[0]
                : (mComplexity == 8 ? itemsComplexity[mComplexity - 3] : itemsComplexity[mComplexity - 2]);
    }

    /**
     * Values are in a fixed order (complexity, sound, move, rotation, auto-complexity as 1 or 0,
     * download), and callers read them by position.
     */
    public int[] getParams() {
        return new int[]{mComplexity, mSound, mMove, mRotation, mAutoComplexity, mDownload};
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs initItem here because findViewById for the list works only once the menu layout
        // inflated in the constructor is attached as this view's children.
        initItem();
    }

    public void onPause() {
        if (!mFlagOnUserLeaveHint) {
            // Records activity 2 as current only when no leave hint came before this pause. The
            // flag is then reset so the next pause behaves normally.
            providerSettings.setCurrentActivity(2);
        }
        mFlagOnUserLeaveHint = false;
    }

    /**
     * Must be called before onPause for that pause to skip recording activity 2.
     */
    public void onUserLeaveHint() {
        providerSettings.setCurrentActivity(1);
        mFlagOnUserLeaveHint = true;
    }
}
