/*
 * Declares two view interfaces with no behaviour of their own. One is for a comment input that
 * supplies its post id and comment type and shows sending state and results. The other is for a
 * comment list that reports refresh and load-more state.
 */
package com.dorrono.magicbox.comment;

import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;

public class CommentViewContract {
    public interface CommentInputView {
        String getPostId();

        int getCommentType();

        void setSending(boolean isSending);

        void setEnabled2(boolean isEnabled);

        void showSendResult(boolean success, String string);
    }

    public interface CommentListView {
        void showEmptyView();

        void setTopPadding(int padding);

        boolean isRefreshing2();

        boolean isLoadingMore();

        void setLiked(boolean liked);

        void setLoadingMore2(boolean loadingMore);

        void setVideoDetail(VideoDetail data);
    }
}
