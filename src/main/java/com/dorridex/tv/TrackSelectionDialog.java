package com.dorridex.tv;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.d1_2;
import androidx.fragment.app.s_2;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.material.tabs.TabLayout;

import g.d0_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import m5.v_2;
import m5.w_2;
import m5.x_2;

import app.ui.PlayerDismissListener;
import app.ui.TrackDialogClickListener;
import app.ui.TrackSelectionConfirmListener;
import ui.TrackTabAdapter;

import r3.v1_2;
import r3.z_2;

import v6.a0_2;
import v6.m0_2;
import v6.p_2;
import v6.y_2;

/**
 * Dialog with one tab per track type, kept in tabFragments. applySelectionOverrides turns the tab
 * states into new player parameters.
 */
@Deprecated
public final class TrackSelectionDialog extends DialogFragment {
    public static final m0_2 TRACK_TYPES;
    public final SparseArray<TrackSelectionViewFragment> tabFragments = new SparseArray<>();
    public final ArrayList<Integer> tabList = new ArrayList<>();
    public PlayerDismissListener dismissListener;
    public int titleId;
    public TrackSelectionConfirmListener trackSelector;

    static {
        // Lista inmutable de tipos de pista, en el orden en que se recorren
        y_2 preload = a0_2.k;
        // These are the track types in the order they are walked. The count 3 passed below matches
        // this array's length.
        Object[] trackTypes = {2, 1, 3};
        p_2.b(3, trackTypes);
        TRACK_TYPES = a0_2.g(3, trackTypes);
    }

    public TrackSelectionDialog() {
        N();
    }

    /**
     * Starts from trackParameters. For each type in TRACK_TYPES it sets the disabled flag and adds
     * that tab's overrides, then hands the built parameters to the selector held by
     * selectorHolder. The dialog's tabs are only read here, never changed.
     */
    public static void applySelectionOverrides(x_2 trackParameters, TrackSelectionDialog trackSelectionDialog, d1_2 selectorHolder) {
        SparseArray<TrackSelectionViewFragment> sparseArray = trackSelectionDialog.tabFragments;
        w_2 buildUpon = trackParameters.a();
        for (int i = 0; i < TRACK_TYPES.m; i++) {
            int intValue = (Integer) TRACK_TYPES.get(i);
            TrackSelectionViewFragment trackSelectionViewFragment = (TrackSelectionViewFragment) sparseArray.get(intValue);
            // A type with no tab is set to not disabled rather than left as it was.
            buildUpon.d(intValue, trackSelectionViewFragment != null && trackSelectionViewFragment.isDisabled);
            buildUpon.b(intValue);
            TrackSelectionViewFragment overridesFragment = (TrackSelectionViewFragment) sparseArray.get(intValue);
            // A type with no tab contributes no overrides.
            Map map = overridesFragment == null ? Collections.EMPTY_MAP : overridesFragment.trackOverrides;
            Iterator it = map.values().iterator();
            while (it.hasNext()) {
                v_2 trackOverride = (v_2) it.next();
                // Overrides are keyed by e, so a later one with the same key replaces an earlier
                // one, even across types.
                buildUpon.y.put(trackOverride.e, trackOverride);
            }
        }
        ((z_2) (v1_2) selectorHolder.k).P(buildUpon.a());
    }

    @Override
    public final Dialog Q() {
        d0_2 dialog = new d0_2(g(), R.style.TrackSelectionDialogThemeOverlay);
        // titleId is used as a string resource id, so it must be set before the dialog is created.
        dialog.setTitle(titleId);
        // The window can be null, and in that case the background is simply not set.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_backgroud_track);
        return dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // dismissListener must be set before the dialog is dismissed, otherwise this throws
        // NullPointerException.
        dismissListener.onDismiss(dialogInterface);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.track_selection_dialog, container, false);
        TabLayout tabLayout = view.findViewById(R.id.track_selection_dialog_tab_layout);
        ViewPager viewPager = view.findViewById(R.id.track_selection_dialog_view_pager);
        Button cancelButton = view.findViewById(R.id.track_selection_dialog_cancel_button);
        Button okButton = view.findViewById(R.id.track_selection_dialog_ok_button);
        viewPager.setAdapter(new TrackTabAdapter(this, h()));
        tabLayout.setupWithViewPager(viewPager);
        // The tab strip is shown only when there is more than one tab.
        tabLayout.setVisibility(tabFragments.size() > 1 ? View.VISIBLE : View.GONE);

        cancelButton.setOnClickListener(new TrackDialogClickListener(this, 0));
        okButton.setOnClickListener(new TrackDialogClickListener(this, 1));

        return view;
    }

    /**
     * Holds one tab's state: its tracks, its disabled flag and its overrides. onCreateView copies
     * this state into the view.
     */
    public static final class TrackSelectionViewFragment extends s_2 {
        public boolean allowAdaptiveSelections;
        public ArrayList selectedTracks;
        public boolean isDisabled;
        public Map trackOverrides;

        public TrackSelectionViewFragment() {
            N();
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.exo_track_selection_dialog, container, false);
            TrackSelectionView trackSelectionView = view.findViewById(R.id.exo_track_selection_view);
            trackSelectionView.setShowDisableOption(true);
            // At most one override per track type, with an extra option that disables the type.
            trackSelectionView.setAllowMultipleOverrides(false);
            trackSelectionView.setAllowAdaptiveSelections(allowAdaptiveSelections);
            ArrayList tracks = selectedTracks;
            boolean disabled = isDisabled;
            Map overrides = trackOverrides;
            HashMap viewOverrides = trackSelectionView.p;
            ArrayList viewTracks = trackSelectionView.o;
            trackSelectionView.u = disabled;
            trackSelectionView.v = this;
            // The view's lists are cleared before being refilled, so a recreated view shows only
            // this fragment's current state.
            viewTracks.clear();
            viewTracks.addAll(tracks);
            viewOverrides.clear();
            viewOverrides.putAll(TrackSelectionView.a(overrides, tracks, trackSelectionView.r));
            trackSelectionView.c();
            return view;
        }
    }
}
