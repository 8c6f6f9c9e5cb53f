/*
 * Shows a vertical, page-by-page list of four videos whose paths come from a fixed array in
 * VideoAdapter. ViewPagerLayoutManager reports paging through a FinanceCallback: after init, a tap
 * on the first page's overlay starts playback; a selected page plays the video in child 0; a
 * released page stops child 0 or 1. playVideo and stopVideo reach views by RecyclerView child
 * index, not adapter position, so they act on whatever views are attached at that moment.
 */
package com.telralor.price.ui.financefragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;

/**
 * 全部微博资讯模块
 */
public class AllWeiBoFragment extends FragmentRoot {

    private final static String TAG = "ViewPagerActivity";

    private View rootView;

    private RecyclerView recyclerView;      // 微博模块
    private VideoAdapter adapter;           // 适配器
    private ViewPagerLayoutManager layoutManager;   // 布局管理

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_all_wei_bo, container, false);
        // initRecyclerView must run before setupPagerListener, which registers its callback on the
        // layoutManager created there.
        setupTitleBar();
        initRecyclerView();
        setupPagerListener();
        return rootView;
    }

    /**
     * 标题栏
     */
    private void setupTitleBar()
    {
        // A TitleBar on the host activity is given an empty title, no background and no icons on
        // either side.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.hideBackground();
        titleBar.setLeftIconVisible(false);
        titleBar.setRightVisible(false);
    }

    /**
     * 初始化 RecyclerView
     */
    private void initRecyclerView() {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        // Vertical paging manager that also drives the FinanceCallback registered in
        // setupPagerListener.
        layoutManager = new ViewPagerLayoutManager(getActivity(), OrientationHelper.VERTICAL);
        adapter = new VideoAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 滑动监听
     */
    private void setupPagerListener()
    {
        layoutManager.setPagerListener(new FinanceCallback() {
            @Override
            public void onInitComplete() {
                // After the first layout, child 0 is the first page; if no child is attached yet,
                // no overlay listener is set.
                View itemView = recyclerView.getChildAt(0);
                if (itemView != null) {
                    final ImageView unExsit = (ImageView) itemView.findViewById(R.id.iv_unExsit);
                    unExsit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The overlay is hidden and deselected before playback starts, so it
                            // no longer covers the video.
                            unExsit.setVisibility(View.GONE);
                            unExsit.setSelected(false);
                            playVideo(0);
                        }
                    });
                }
            }

            @Override
            public void onPageRelease(boolean isBottom,int position) {
                // Worked trace: isBottom true stops child 0, isBottom false stops child 1; the
                // position argument is not used.
                int playPosition = 0;
                if(isBottom) {
                    playPosition = 0;
                } else {
                    playPosition = 1;
                }
                stopVideo(playPosition);
            }

            @Override
            public void onPageSelected(int position,boolean isBottom) {
                // Plays whichever page is child 0, not the page at position.
                playVideo(0);
            }
        });
    }

    /**
     * 播放第一个可见子视图的视频
     * @param position 未使用
     */
    private void playVideo(int position)
    {
        // Always child 0; the position argument is ignored.
        View itemView = recyclerView.getChildAt(0);
        final VideoView videoView = (VideoView) itemView.findViewById(R.id.video_view);  // 视频
        final ImageView playButton = (ImageView) itemView.findViewById(R.id.img_play);  // 播放按钮
        ImageView unExsit = (ImageView) itemView.findViewById(R.id.iv_unExsit);     // 视频不存在
        unExsit.setVisibility(View.GONE);
        final ImageView thumb = (ImageView) itemView.findViewById(R.id.img_thumb);  // 封面图片
        RelativeLayout rlRootView = (RelativeLayout) itemView.findViewById(R.id.root_view);

        // A single-slot array lets the inner listener store the MediaPlayer, since a captured
        // local must be effectively final.
        final MediaPlayer[] mediaPlayers = new MediaPlayer[1];
        videoView.start();
        // On an info event the player is set to loop and the cover image fades out over 200 ms;
        // returning false marks the event as not handled.
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                mediaPlayers[0] = mp;
                mp.setLooping(true);
                thumb.animate().alpha(0).setDuration(200).start();
                return false;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

            }
        });

        // The toggle follows videoView.isPlaying(): pausing shows the play button at full opacity,
        // resuming fades it out.
        playButton.setOnClickListener(new View.OnClickListener() {

            boolean isPlaying = true;

            @Override
            public void onClick(View v) {

                if (videoView.isPlaying()) {
                    playButton.animate().alpha(1).start();
                    videoView.pause();
                    // player进行暂停
                    isPlaying = false;
                } else {
                    playButton.animate().alpha(0).start();
                    videoView.start();
                    isPlaying = true;
                }
            }
        });
    }

    /**
     * 停止播放
     * @param position 子视图位置
     */
    private void stopVideo(int position)
    {
        // Looked up by child index, chosen by onPageRelease as 0 or 1.
        View itemView = recyclerView.getChildAt(position);
        final VideoView videoView = (VideoView) itemView.findViewById(R.id.video_view);
        ImageView thumb = (ImageView) itemView.findViewById(R.id.img_thumb);
        ImageView playButton = (ImageView) itemView.findViewById(R.id.img_play);
        // After stopping, the cover image returns to full opacity over the video and the play
        // button is hidden.
        videoView.stopPlayback();
        thumb.animate().alpha(1).start();
        playButton.animate().alpha(0).start();
    }

    @Override
    public void onVisibilityChange(int new_state) {

    }

    /**
     * 微博模块 适配器
     */
    class VideoAdapter extends RecyclerView.Adapter {

        // 视频 URL
        private String[] videoUrls = new String[]{
                "http://media.example/public/attachment/201805/100651/201805181532123423.mp4",
                "http://media.example/public/attachment/201803/100651/201803151735198462.mp4",
                "http://media.example/public/attachment/201803/100651/201803150923220770.mp4",
                "http://media.example/public/attachment/201803/100651/201803150922255785.mp4"
        };

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only returns VideoViewHolder instances.
            bindVideo((VideoViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            VideoViewHolder holder = createHolder(parent, viewType);
            return holder;
        }

        public VideoAdapter() {
        }

        public VideoViewHolder createHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_view_pager, parent, false);
            VideoViewHolder viewHolder = new VideoViewHolder(itemView);
            return viewHolder;
        }

        public void bindVideo(VideoViewHolder holder, int position) {
            // Position indexes videoUrls directly; with four items, positions 0 to 3 stay in
            // range.
            holder.videoView.setVideoPath(videoUrls[position]);
        }

        @Override
        public int getItemCount() {
            // Fixed at 4, matching the number of entries in videoUrls.
            return 4;
        }

        /**
         * Caches the item's views for binding; playVideo and stopVideo find them again from the
         * attached child views instead.
         */
        public class VideoViewHolder extends RecyclerView.ViewHolder {
            ImageView thumb;
            VideoView videoView;
            ImageView playButton;
            RelativeLayout container;

            public VideoViewHolder(View itemView) {
                super(itemView);

                thumb = (ImageView) itemView.findViewById(R.id.img_thumb);
                videoView = (VideoView) itemView.findViewById(R.id.video_view);
                playButton = (ImageView) itemView.findViewById(R.id.img_play);
                container = (RelativeLayout) itemView.findViewById(R.id.root_view);
            }
        }
    }
}
