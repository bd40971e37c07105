/*
 * Builds one pager page. newInstance stores the path, title, caption and caption visibility in the
 * arguments, and onCreateView builds the page from them and asks the loader for the photo.
 * setCaptionsVisible updates both the arguments and any live panel.
 */
package com.mivorio.dev623845.app1068115;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** One page of the viewer: the photo, and a caption panel with its title and caption. */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_SHOW_CAPTIONS = "showCaptions";

    private CaptionManager captionManager;
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the page has
     * a view.
     */
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
                                                  boolean showCaptions, CaptionManager captionManager) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_SHOW_CAPTIONS, showCaptions);
        fragment.setArguments(args);
        fragment.captionManager = captionManager;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_page, container, false);
        ImageView photo = view.findViewById(R.id.photo);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        captionPanel.setVisibility(args.getBoolean(ARG_SHOW_CAPTIONS) ? View.VISIBLE : View.GONE);

        // A page that the pager restores after recreation was not handed the loader.
        if (captionManager == null) {
            captionManager = CaptionManager.getInstance(inflater.getContext());
        }
        String path = args.getString(ARG_PATH);
        // Tagged before the request, because the task shows its result only while the tag still
        // equals its path.
        photo.setTag(path);
        // A cache hit shows at once; a miss returns null, and the task sets the image when its
        // decode ends.
        BitmapDrawable drawable = captionManager.getDrawable(path, new ThumbnailTask(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
        }
        // A long press on the photo opens the activity's context menu, where ShareTest picks its
        // share item.
        getActivity().registerForContextMenu(photo);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets setCaptionsVisible skip the panel of a destroyed view.
        captionPanel = null;
    }

    /** Shows or hides the caption panel, with a short fade when animate; kept for when the view is made. */
    public void setCaptionsVisible(final boolean visible, boolean animate) {
        // Written first, so the next onCreateView shows the panel in the new state even when no
        // view exists now.
        getArguments().putBoolean(ARG_SHOW_CAPTIONS, visible);
        final View panel = captionPanel;
        if (panel == null) {
            return;
        }
        // Stops a fade that is still running, so its end action can't overwrite this call's
        // result.
        panel.animate().cancel();
        if (!animate) {
            panel.setAlpha(1f);
            panel.setVisibility(visible ? View.VISIBLE : View.GONE);
            return;
        }
        // The panel stays VISIBLE while it fades over 250 ms, from 0 to 1 when shown and from 1 to
        // 0 when hidden.
        panel.setAlpha(visible ? 0f : 1f);
        panel.setVisibility(View.VISIBLE);
        panel.animate().alpha(visible ? 1f : 0f).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Alpha goes back to 1 after hiding, so a later show without animation isn't left
                // transparent.
                panel.setAlpha(1f);
                panel.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }
}
