/*
 * Backs the track-selection pager. The page count and order follow the dialog's tabList, and each
 * page is the fragment stored under that track type in tabFragments. Each tab title is the video,
 * audio or text string.
 */
package ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorridex.tv.R;
import com.dorridex.tv.TrackSelectionDialog;
import com.google.android.exoplayer2.C;

/**
 * Pager adapter of TrackSelectionDialog: one page per entry of the dialog's tabList, showing that
 * track type's TrackSelectionViewFragment.
 */
public final class TrackTabAdapter extends FragmentPagerAdapter {
    public final TrackSelectionDialog dialog;

    public TrackTabAdapter(TrackSelectionDialog dialog, FragmentManager fragmentManager) {
        // With this behaviour only the visible page is resumed; the other pages stay at STARTED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.dialog = dialog;
    }

    @Override
    public Fragment getItem(int position) {
        // The position picks a track type from tabList, and that type picks the fragment, so
        // tabFragments needs an entry for every listed type.
        return dialog.tabFragments.get(dialog.tabList.get(position));
    }

    @Override
    public int getCount() {
        return dialog.tabList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (dialog.tabList.get(position)) {
            case C.TRACK_TYPE_VIDEO:
                return dialog.getResources().getString(R.string.exo_track_selection_title_video);
            case C.TRACK_TYPE_AUDIO:
                return dialog.getResources().getString(R.string.exo_track_selection_title_audio);
            case C.TRACK_TYPE_TEXT:
                return dialog.getResources().getString(R.string.exo_track_selection_title_text);
            default:
                // A listed type other than video, audio or text has no title, so the title lookup
                // throws for it.
                throw new IllegalArgumentException();
        }
    }
}
