/*
 * Shows the videos of one chosen directory in a RecyclerView grid, with one extra entry cell at
 * position 0 placed before them. Position 0 gets view type 100, and its image click goes to the
 * footer listener. Every later position p gets type 101 and binds the video at index p - 1 of the
 * current directory. When a video is tapped, the optional OnItemCheckListener is asked first. If
 * it allows the tap, the video is toggled in the shared selectedVideos list and that cell is
 * rebound. setDirectoryIndex only changes which directory getVideos reads and does not notify the
 * adapter.
 */
package com.norrito.photovideopicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrito.photovideopicker.R;
import com.norrito.photovideopicker.listener.OnItemCheckListener;
import com.norrito.photovideopicker.model.Video;
import com.norrito.photovideopicker.model.VideoDirectory;
import com.norrito.photovideopicker.utils.PickerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：视频Adapter
 */
public class VideoGirdAdapter
        extends RecyclerView.Adapter {
    private Context context;
    private List<VideoDirectory> directories;
    /**
     * getVideos reads this index, so it must be valid whenever directories is non-empty; with no
     * directories, only the entry cell is bound, and that path never calls getVideos.
     */
    public int directoryIndex = 0;
    private OnItemCheckListener itemCheckListener;
    /**
     * The selection outlives directory switches because it is not cleared when directoryIndex
     * changes; contains and remove match videos by Video.equals.
     */
    private List<Video> selectedVideos = new ArrayList<>();
    /**
     * 首项（位置 0）的点击监听
     */
    private View.OnClickListener footerClickListener = null;

    public VideoGirdAdapter(Context context, List<VideoDirectory> directories) {
        this.context = context;
        this.directories = directories;
    }

    public void setFooterClickListener(View.OnClickListener footerClickListener) {
        this.footerClickListener = footerClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return createVideoHolder(parent, viewType);
    }

    public VideoHolder createVideoHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_photoselector, parent, false);
        VideoHolder holder = new VideoHolder(itemView);
        // Both view types inflate the same layout. The footer listener field is read at click
        // time, so a listener set after the holder is created still fires.
        if (viewType == 100) {
            //首项入口：隐藏选择框
            holder.checkBox.setVisibility(View.GONE);
            holder.photoView.setScaleType(ImageView.ScaleType.CENTER);
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (footerClickListener != null)
                        footerClickListener.onClick(v);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVideoHolder((VideoHolder) holder, position);
    }

    public void bindVideoHolder(VideoHolder holder, final int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 101) {
            // Position 1 maps to index 0 because position 0 is the entry cell, so position 5 shows
            // getVideos().get(4).
            final Video video = getVideos().get(position - 1); // header
            PickerUtils.loadImage(holder.photoView, "file://" + video.getPath());
            // A duration of zero or less hides the label; otherwise the value is divided by 1000
            // before formatting, so 65000 becomes 65.
            if (video.getDuration() <= 0) {
                holder.durationView.setVisibility(View.GONE);
            } else {
                holder.durationView.setVisibility(View.VISIBLE);
                holder.durationView.setText(PickerUtils.formatDuration((video.getDuration() / 1000)));
            }
            // The click listener captures this value and position at bind time; notifyItemChanged
            // below rebinds the cell so the next click sees the new state.
            final boolean selected = isSelected(video);
            holder.checkBox.setSelected(selected);
            holder.photoView.setSelected(selected);
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isEnable = true;
                    // The listener gets the position, the video, its selection state before the
                    // click and the current selection count; returning false stops the toggle.
                    if (itemCheckListener != null) {
                        isEnable =
                                itemCheckListener.onItemCheck(position, video, selected, getSelectedVideos().size());
                    }
                    if (isEnable) {
                        toggleSelection(video);
                        notifyItemChanged(position);
                    }
                }
            });
        } else {
            // The entry cell shows the fixed video drawable instead of a thumbnail.
            holder.photoView.setImageResource(R.drawable.video);
        }
    }

    @Override
    public int getItemCount() {
        // With no directories, the grid still holds the entry cell alone; otherwise, 12 videos
        // give 13 items.
        return directories.size() == 0 ? 1 : getVideos().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 100 : 101;
    }

    public void setDirectoryIndex(int directoryIndex) {
        this.directoryIndex = directoryIndex;
    }

    public List<Video> getVideos() {
        return directories.get(directoryIndex).getVideos();
    }

    public void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
        this.itemCheckListener = onItemCheckListener;
    }

    public boolean isSelected(Video video) {
        return getSelectedVideos().contains(video);
    }

    public List<Video> getSelectedVideos() {
        return selectedVideos;
    }

    /**
     * A video already present is removed, otherwise it is appended, so the list keeps the order in
     * which videos were picked.
     */
    public void toggleSelection(Video video) {
        if (selectedVideos.contains(video)) {
            selectedVideos.remove(video);
        } else {
            selectedVideos.add(video);
        }
    }

    /**
     * Caches the four child views of item_photoselector once per inflated cell so binding avoids
     * repeated lookups.
     */
    public static class VideoHolder
            extends RecyclerView.ViewHolder {
        private SimpleDraweeView photoView;
        private ImageView checkBox;
        private RelativeLayout rootLayout;
        private TextView durationView;

        public VideoHolder(View itemView) {
            super(itemView);
            photoView = (SimpleDraweeView) itemView.findViewById(R.id.iv_photo);
            checkBox = (ImageView) itemView.findViewById(R.id.cb_photo);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.iv_root);
            durationView = (TextView) itemView.findViewById(R.id.tvVideoTime);
        }
    }
}
