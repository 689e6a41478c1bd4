package com.dorrono.magicbox.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

import com.zalneno.magicbox.R;
import com.dorrono.magicbox.main.FrontPageFragment;
import com.dorrono.magicbox.utils.CardManager;

/**
 * The home card pager: one page per card position, each bound through bindItemView. It turns taps
 * on a card into the on*Click callbacks and keeps the background, delete button, delete tip and ad
 * banner views for the subclass. It is a child of FrontPageFragment, whose helper starts screens.
 */
public abstract class MoliheAbstractFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private static final int DELETE_ANIMATION_MS = 300;

    private final Set<Integer> deletingPositions = new HashSet<>();

    protected FrontPageFragment frontPageFragment;

    protected ViewPager viewPager;
    protected ImageView backgroundView;
    protected View deleteView;
    protected View popTipView;
    protected View adBannerView;
    protected ImageView adBannerImage;
    protected View adBannerCloseView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentFragment() instanceof FrontPageFragment) {
            frontPageFragment = (FrontPageFragment) getParentFragment();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_molihe, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backgroundView = (ImageView) view.findViewById(R.id.moliheBackgroundView);
        deleteView = view.findViewById(R.id.moliheDeleteView);
        popTipView = view.findViewById(R.id.moliheDeleteTipView);
        adBannerView = view.findViewById(R.id.moliheAdBannerLayout);
        adBannerImage = (ImageView) view.findViewById(R.id.moliheAdBannerImage);
        adBannerCloseView = view.findViewById(R.id.moliheAdBannerClose);

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCard(getCurrentPosition());
            }
        });
        popTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPopTipClick();
            }
        });

        // Every card is loaded (from the stored ids or the server) before the pages ask for them.
        CardManager.startRefresh();
        viewPager = (ViewPager) view.findViewById(R.id.moliheViewPager);
        viewPager.setOffscreenPageLimit(getPageCount());
        viewPager.setAdapter(new CardPagerAdapter());
        viewPager.addOnPageChangeListener(this);
        CardManager.notifyCardsReady();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewPager.removeOnPageChangeListener(this);
        viewPager.setAdapter(null);
        viewPager = null;
        MagicViewHolder.clear();
        deletingPositions.clear();
    }

    /**
     * @return the card on screen, or -1 without a view
     */
    public int getCurrentPosition() {
        return viewPager == null ? -1 : viewPager.getCurrentItem();
    }

    /**
     * Throws the card on screen away (as the delete button does) when it is at this position.
     *
     * @return false when the position is not on screen, so the caller replaces the card itself
     */
    public boolean skipCard(int position) {
        if (viewPager == null || position != getCurrentPosition() || MagicViewHolder.get(position) == null) {
            return false;
        }
        deleteCard(position);
        return true;
    }

    /**
     * The card flies out; the subclass deletes it as the animation starts, and the page shows the
     * position's next card when it ends.
     */
    private void deleteCard(final int position) {
        MagicViewHolder holder = MagicViewHolder.get(position);
        if (holder == null || !deletingPositions.add(position)) {
            return;
        }
        final View itemView = holder.itemView;
        onDeleteStarted(position);
        itemView.animate().translationY(-itemView.getHeight()).alpha(0f).setDuration(DELETE_ANIMATION_MS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        deletingPositions.remove(position);
                        itemView.setTranslationY(0f);
                        itemView.setAlpha(1f);
                        if (getView() != null) {
                            bindItemView(itemView, position);
                        }
                    }
                });
    }

    private void bindClicks(final MagicViewHolder holder, final int position) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == holder.likeView) {
                    onLikeClick(position);
                } else if (v == holder.shareView) {
                    onShareClick(position);
                } else if (v == holder.commentView) {
                    onCommentClick(position);
                } else if (v == holder.countdownLayout) {
                    onCountdownClick(position);
                } else {
                    // the cover, the play button and the mobile-data tip act on the download
                    onPlayClick(position);
                }
            }
        };
        holder.coverView.setOnClickListener(listener);
        holder.playView.setOnClickListener(listener);
        holder.mobileDataDownloadView.setOnClickListener(listener);
        holder.countdownLayout.setOnClickListener(listener);
        holder.likeView.setOnClickListener(listener);
        holder.shareView.setOnClickListener(listener);
        holder.commentView.setOnClickListener(listener);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Shows the card of this position in its page view.
     */
    public abstract void bindItemView(View itemView, int position);

    public abstract int getPageCount();

    public abstract void onCommentClick(int position);

    public abstract void onShareClick(int position);

    public abstract void onLikeClick(int position);

    public abstract void onPlayClick(int position);

    public abstract void onDeleteStarted(int position);

    public abstract void onCountdownClick(int position);

    public abstract void onPopTipClick();

    public abstract void onStatusMessage(@NonNull String scheme);

    public abstract void onReload();

    private class CardPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_molihe_card, container, false);
            container.addView(itemView);
            bindClicks(MagicViewHolder.create(itemView, position), position);
            bindItemView(itemView, position);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            MagicViewHolder.remove(position, (View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
