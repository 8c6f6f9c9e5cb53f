/*
 * Shows the list of RightModel items passed to the constructor as a stack of swipeable cards,
 * under a title bar that carries the given title. createView inflates the layout, then builds the
 * title bar, then the RecyclerView, and then attaches the swipe listener. That order is required
 * because setupSlideListener uses slideCallback, which only initRecyclerView creates. The adapter
 * and the swipe callback both hold the same items list, so the cards shown and the swipe handling
 * work on one shared collection.
 */
package com.telralor.price.ui.simulationofcoin.simulationtypes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.image2.ImageHelper;
import com.telralor.price.ui.bean.RightModel;
import com.telralor.price.ui.component.CardSwipeCallback;
import com.telralor.price.ui.component.SlideLayoutManager;
import com.telralor.price.ui.component.SlideListener;

import java.util.List;

public class SimMegaGameFragment extends FragmentRoot {

    private View rootView;
    private SlideLayoutManager layoutManager;
    private ItemTouchHelper itemTouchHelper;
    private CardSwipeCallback slideCallback;
    private CardAdapter cardAdapter;
    private String type ="";
    private String title = "";
    /**
     * Must be non-null by the time the view is built, because getItemCount and bindCard read it
     * directly.
     */
    private List<RightModel> items =null;

    public SimMegaGameFragment(String type, String title, List<RightModel> items){
        this.type = type;
        this.title = title;
        this.items  = items;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sim_mega_game, container, false);
        setupTitleBar(title);
        // Must run before setupSlideListener, which sets a listener on the slideCallback created
        // here.
        initRecyclerView();
        setupSlideListener();
        return rootView;
    }

    private void setupTitleBar(String title) {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle(title);
        titleBar.showBackButton();
        titleBar.setRightVisible(true);
        titleBar.setRightButton("收藏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    private void initRecyclerView() {
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        cardAdapter = new CardAdapter();
        recyclerView.setAdapter(cardAdapter);
        loadCards();


        // The callback receives the same adapter and item list that CardAdapter renders, so swipes
        // and displayed cards refer to the same data.
        slideCallback =  new CardSwipeCallback<>(recyclerView.getAdapter(), items);
        // The touch helper is created before the layout manager because SlideLayoutManager takes
        // it as a constructor argument.
        itemTouchHelper = new ItemTouchHelper(slideCallback);
        layoutManager = new SlideLayoutManager(recyclerView, itemTouchHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setupSlideListener() {
        slideCallback.setSwipeListener(new SlideListener() {
            @Override
            public void onSlideProgress(RecyclerView.ViewHolder viewHolder, float progress, int direction) {

            }

            @Override
            public void onSlideSelected(RecyclerView.ViewHolder viewHolder, Object item, int direction) {
                int position = viewHolder.getAdapterPosition();
            }

            @Override
            public void onSlideReset() {
                loadCards();
            }
        });
    }

    private void loadCards() {
        int[] categoryIcons = new int[] {
                R.drawable.first_customer_icon, R.drawable.first_customer_icon,
                R.drawable.first_customer_icon, R.drawable.first_customer_icon,
                R.drawable.first_customer_icon, R.drawable.first_customer_icon
        };
        String[] categoryTitles = new String[] {
                "Acknowledging", "Belief", "Confidence",
                "Dreaming", "Happiness", "Confidence"
        };
        String[] quotesTitles = new String[] {
                "Do one thing at a time, and do well.",
                "Keep on going never give up.",
                "Whatever is worth doing is worth doing well.",
                "I can because i think i can.",
                "Jack of all trades and master of none.",
                "Keep on going never give up.",
                "Whatever is worth doing is worth doing well."
        };
        int[] userIcons = new int[] {
                R.drawable.welcome_nav_1, R.drawable.welcome_nav_2,
                R.drawable.welcome_nav_3, R.drawable.welcome_nav_4,
                R.drawable.welcome_nav_4, R.drawable.welcome_nav_3
        };
    }


    @Override
    public void onVisibilityChange(int visibility) {
    }




    /**
     * Raw-typed adapter: onCreateViewHolder only ever returns a CardViewHolder, which is why
     * onBindViewHolder can cast the holder it receives.
     */
    class CardAdapter extends RecyclerView.Adapter {



        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCardHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCard((CardViewHolder) holder, position);
        }

        public CardViewHolder createCardHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_slide, parent, false);
            return new CardViewHolder(itemView);
        }

        public void bindCard(CardViewHolder holder, int position) {
            // The position comes from the adapter and falls in the range 0 to items.size() - 1, so
            // each card maps one-to-one to a list entry.
            RightModel item = items.get(position);
            holder.titleText.setText(item.title);
            // The card background is loaded from the item's imageUrl, while the title text comes
            // from item.title.
            ImageHelper.displayImage(item.imageUrl,holder.background, true);
        }

        @Override
        public int getItemCount() {
            // The card count tracks the shared list, so an empty list shows no cards.
            return items.size();
        }

        /**
         * Caches the four views of item_slide once per holder. bindCard fills only the title and
         * the background, so the avatar and quote views keep whatever the layout gives them.
         */
        public class CardViewHolder extends RecyclerView.ViewHolder {
            ImageView background;
            ImageView userAvatar;
            TextView titleText;
            TextView sayText;

            public CardViewHolder(View itemView) {
                super(itemView);
                background = itemView.findViewById(R.id.img_bg);
                userAvatar = itemView.findViewById(R.id.img_user);
                titleText = itemView.findViewById(R.id.tv_title);
                sayText = itemView.findViewById(R.id.tv_user_say);
            }
        }
    }




}
