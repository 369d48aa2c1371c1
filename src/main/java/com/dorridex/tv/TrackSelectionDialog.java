/*
 * Shows a retained dialog fragment with one tab per track type. Each tab is a
 * TrackSelectionViewFragment stored in tabFragments under its track type. Each tab wraps
 * ExoPlayer's TrackSelectionView and copies the disabled flag and overrides into its own fields
 * whenever the user changes them. applySelectionOverrides later folds those fields for video,
 * audio and text into new TrackSelectionParameters and sets them on a player. Cancel and OK go to
 * TrackDialogClickListener modes 0 and 1, and dismissal is forwarded to dismissListener.
 */
package com.dorridex.tv;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.material.tabs.TabLayout;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.ui.PlayerDismissListener;
import app.ui.TrackDialogClickListener;
import app.ui.TrackSelectionConfirmListener;
import ui.TrackTabAdapter;

@Deprecated
public final class TrackSelectionDialog extends DialogFragment {
    public static final ImmutableList<Integer> TRACK_TYPES;
    /**
     * Keys are C.TRACK_TYPE_* values looked up through TRACK_TYPES. The number of entries decides
     * whether the tab strip is shown.
     */
    public final SparseArray<TrackSelectionViewFragment> tabFragments = new SparseArray<>();
    public final ArrayList<Integer> tabList = new ArrayList<>();
    public PlayerDismissListener dismissListener;
    /**
     * Used as a string resource ID for the dialog title, so it must be set before onCreateDialog
     * runs.
     */
    public int titleId;
    public TrackSelectionConfirmListener trackSelector;

    static {
        // Lista inmutable de tipos de pista, en el orden en que se recorren
        // These are the track types in the order they are walked.
        Integer[] trackTypes = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};
        TRACK_TYPES = ImmutableList.copyOf(trackTypes);
    }

    public TrackSelectionDialog() {
        // A retained fragment is kept across configuration changes, so tabFragments and the
        // listeners survive a rotation.
        setRetainInstance(true);
    }

    /**
     * Starts from trackParameters. For each type in TRACK_TYPES it sets the disabled flag and adds
     * that tab's overrides, then hands the built parameters to the player. The dialog's tabs are
     * only read here, never changed.
     */
    public static void applySelectionOverrides(TrackSelectionParameters trackParameters, TrackSelectionDialog dialog, Player player) {
        SparseArray<TrackSelectionViewFragment> tabs = dialog.tabFragments;
        TrackSelectionParameters.Builder builder = trackParameters.buildUpon();
        for (int i = 0; i < TRACK_TYPES.size(); i++) {
            int trackType = TRACK_TYPES.get(i);
            TrackSelectionViewFragment trackSelectionViewFragment = tabs.get(trackType);
            // A type without a tab stays enabled. For example, with only an audio tab, video and
            // text get disabled=false and their overrides cleared.
            builder.setTrackTypeDisabled(trackType, trackSelectionViewFragment != null && trackSelectionViewFragment.isDisabled);
            // Clearing before adding drops any overrides of this type carried in trackParameters,
            // so the tab's map replaces them instead of merging with them.
            builder.clearOverridesOfType(trackType);
            TrackSelectionViewFragment overridesFragment = tabs.get(trackType);
            // A type without a tab uses an empty map, so it ends up with no overrides.
            Map map = overridesFragment == null ? Collections.EMPTY_MAP : overridesFragment.trackOverrides;
            Iterator it = map.values().iterator();
            while (it.hasNext()) {
                TrackSelectionOverride trackOverride = (TrackSelectionOverride) it.next();
                // Overrides are keyed by mediaTrackGroup, so a later one with the same key replaces
                // an earlier one, even across types.
                builder.addOverride(trackOverride);
            }
        }
        // The parameters are built and applied once, after all three types are processed.
        player.setTrackSelectionParameters(builder.build());
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(getActivity(), R.style.TrackSelectionDialogThemeOverlay);
        dialog.setTitle(titleId);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_backgroud_track);
        return dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // dismissListener is called without a null check, so it has to be assigned before the
        // dialog can be dismissed.
        dismissListener.onDismiss(dialogInterface);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.track_selection_dialog, container, false);
        TabLayout tabLayout = view.findViewById(R.id.track_selection_dialog_tab_layout);
        ViewPager viewPager = view.findViewById(R.id.track_selection_dialog_view_pager);
        Button cancelButton = view.findViewById(R.id.track_selection_dialog_cancel_button);
        Button okButton = view.findViewById(R.id.track_selection_dialog_ok_button);
        // The adapter gets this dialog and its child fragment manager, so the tab fragments live
        // as children of this dialog.
        viewPager.setAdapter(new TrackTabAdapter(this, getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // With a single tab the strip is hidden. For example, only an audio tab gives size 1,
        // which makes the strip GONE.
        tabLayout.setVisibility(tabFragments.size() > 1 ? View.VISIBLE : View.GONE);

        cancelButton.setOnClickListener(new TrackDialogClickListener(this, 0));
        okButton.setOnClickListener(new TrackDialogClickListener(this, 1));

        return view;
    }

    public static final class TrackSelectionViewFragment extends Fragment implements TrackSelectionView.TrackSelectionListener {
        /**
         * allowAdaptiveSelections, selectedTracks, isDisabled and trackOverrides are passed to the
         * view in onCreateView, so they must be filled in before the tab is first shown.
         */
        public boolean allowAdaptiveSelections;
        public ArrayList selectedTracks;
        public boolean isDisabled;
        public Map trackOverrides;

        public TrackSelectionViewFragment() {
            // Retaining the tab keeps the user's isDisabled and trackOverrides across
            // configuration changes.
            setRetainInstance(true);
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.exo_track_selection_dialog, container, false);
            TrackSelectionView trackSelectionView = view.findViewById(R.id.exo_track_selection_view);
            trackSelectionView.setShowDisableOption(true);
            // Showing the disable option lets the user set isDisabled. Disallowing multiple
            // overrides limits the choice to one override per track group.
            trackSelectionView.setAllowMultipleOverrides(false);
            trackSelectionView.setAllowAdaptiveSelections(allowAdaptiveSelections);
            ArrayList tracks = selectedTracks;
            boolean disabled = isDisabled;
            Map overrides = trackOverrides;
            // The null comparator leaves tracks in their given order. Passing this as the listener
            // routes each change to onTrackSelectionChanged.
            trackSelectionView.init(tracks, disabled, overrides, null, this);
            return view;
        }

        @Override
        public final void onTrackSelectionChanged(boolean isDisabled, Map<TrackGroup, TrackSelectionOverride> overrides) {
            this.isDisabled = isDisabled;
            // Keeps the map reference given by the view, which applySelectionOverrides later
            // reads.
            this.trackOverrides = overrides;
        }
    }
}
