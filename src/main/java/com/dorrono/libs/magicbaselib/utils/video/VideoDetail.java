/*
 * Holds the metadata of one video as mostly string fields (ids, counts, links and texts), plus tag
 * and video lists and a DefinitionGroup with the playable variants. Width, height, file link, type
 * and MD5 are not stored here but read from the first Definition of the group, with a type
 * override kept locally when no definitions exist yet. copyFrom fills this object from a
 * PlainVideoDetail by sharing its references. Equality and hashing depend only on videoId.
 */
package com.dorrono.libs.magicbaselib.utils.video;

import android.text.TextUtils;

import com.dorrono.libs.magicbaselib.utils.category.CategoryItem;

import java.util.ArrayList;

public abstract class VideoDetail {

    protected String videoId;
    protected String episodeId;
    protected String seriesId;
    protected String seriesTag;
    protected String categoryJson;
    protected String contentPost;
    protected String recommandPost;
    protected String title;
    protected String duration;
    /**
     * Counts are kept as the strings they were given and are never parsed here.
     */
    protected String commentCount;
    protected String likeCount;
    protected String shareCount;
    protected String viewCount;
    protected String intro;
    protected String recentHot;
    protected String coverUrl;
    protected String shareLink;
    protected String sourceLink;
    protected String label;
    protected String isMagicTv;
    /**
     * The tag and VideoBrief lists start empty so addTag works at once, while definitionGroup
     * starts null, which the derived getters turn into 0 or an empty string.
     */
    protected ArrayList<CategoryItem> tags = new ArrayList<>();
    protected DefinitionGroup definitionGroup;
    protected String localPath;
    protected ArrayList<VideoBrief> featuredVideos = new ArrayList<>();
    protected ArrayList<VideoBrief> relatedVideos = new ArrayList<>();
    protected String posterUrl;
    protected String showBarrage;
    /**
     * Set by setType only while no definition list is reachable, and read first by getType.
     */
    protected String typeOverride;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getShareCount() {
        return shareCount;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getRecentHot() {
        return recentHot;
    }

    public void setRecentHot(String recentHot) {
        this.recentHot = recentHot;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getSourceLink() {
        return sourceLink;
    }

    public void setSourceLink(String sourceLink) {
        this.sourceLink = sourceLink;
    }

    public ArrayList<CategoryItem> getTags() {
        return tags;
    }

    public void setTags(ArrayList<CategoryItem> tags) {
        this.tags = tags;
    }

    public void addTag(CategoryItem tag) {
        this.tags.add(tag);
    }

    public void reset() {
    }

    /**
     * Returns the first Definition's width when the group and its list are non-null, else 0, and
     * an empty list makes get(0) throw IndexOutOfBoundsException. getHeight, getVideoFile and
     * getMd5 follow the same rule, returning 0 or an empty string.
     */
    public int getWidth() {
        if (definitionGroup != null && definitionGroup.getDefinitions() != null) {
            return definitionGroup.getDefinitions().get(0).getWidth();
        }
        return 0;
    }

    public int getHeight() {
        if (definitionGroup != null && definitionGroup.getDefinitions() != null) {
            return definitionGroup.getDefinitions().get(0).getHeight();
        }
        return 0;
    }

    public String getVideoFile() {
        if (definitionGroup != null && definitionGroup.getDefinitions() != null) {
            return definitionGroup.getDefinitions().get(0).getDownloadLink();
        }
        return "";
    }

    /**
     * With a group and a non-null list, the type is written into the first Definition and
     * typeOverride keeps whatever it held. As a result, an override stored earlier still wins in
     * getType after later setType calls have changed the Definition.
     */
    public void setType(String typeOverride) {
        if (definitionGroup != null && definitionGroup.getDefinitions() != null) {
            definitionGroup.getDefinitions().get(0).setType(typeOverride);
        } else {
            this.typeOverride = typeOverride;
        }

    }

    /**
     * A non-empty override wins over the Definition's type. For example, setType("mp4") before any
     * group exists stores "mp4", and getType keeps returning "mp4" after a group arrives. A null
     * or empty override falls through to the Definition, and then to an empty string.
     */
    public String getType() {
        if (!TextUtils.isEmpty(typeOverride)) {
            return typeOverride;
        } else if (definitionGroup != null && definitionGroup.getDefinitions() != null) {
            return definitionGroup.getDefinitions().get(0).getType();
        }
        return "";
    }

    public String getMd5() {
        if (definitionGroup != null && definitionGroup.getDefinitions() != null) {
            return definitionGroup.getDefinitions().get(0).getMd5();
        }

        return "";
    }

    public DefinitionGroup getDefinitionGroup() {
        return definitionGroup;
    }

    public void setDefinitionGroup(DefinitionGroup definitionGroup) {
        this.definitionGroup = definitionGroup;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * The Legacy pair only delegates to getLabel and setLabel, so both names read and write the
     * same label field.
     */
    @Deprecated
    public String getLabelLegacy() {
        return getLabel();
    }

    public String getLabel() {
        return label;
    }

    @Deprecated
    public void setLabelLegacy(String label) {
        setLabel(label);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public String getContentPost() {
        return contentPost;
    }

    public void setContentPost(String contentPost) {
        this.contentPost = contentPost;
    }

    public String getRecommandPost() {
        return recommandPost;
    }

    public void setRecommandPost(String recommandPost) {
        this.recommandPost = recommandPost;
    }

    public String getMagicTv() {
        return isMagicTv;
    }

    public void setMagicTv(String magicTv) {
        isMagicTv = magicTv;
    }

    public String getSeriesTag() {
        return seriesTag;
    }

    public void setSeriesTag(String seriesTag) {
        this.seriesTag = seriesTag;
    }

    /** The series title is kept in posterUrl, which the play bundle and the comment header carry. */
    public String getSeriesTitle() {
        return posterUrl;
    }

    /**
     * Writes posterUrl, so setSeriesTitle and setPosterUrl overwrite each other and getPosterUrl
     * returns the series title.
     */
    public void setSeriesTitle(String seriesTitle) {
        this.posterUrl = seriesTitle;
    }

    /**
     * The raw JSON text of the "cates" array, kept so the cache can parse the tags back.
     */
    public String getCategoryJson() {
        return categoryJson;
    }

    public void setCategoryJson(String categoryJson) {
        this.categoryJson = categoryJson;
    }

    /**
     * True only for the exact string "1", so values such as "true" or "0" give false, while
     * getMagicTv returns the raw string.
     */
    public boolean isMagicTv() {
        return !TextUtils.isEmpty(isMagicTv) && isMagicTv.equals("1");
    }

    public ArrayList<VideoBrief> getRelatedVideos() {
        return relatedVideos;
    }

    public void setRelatedVideos(ArrayList<VideoBrief> relatedVideos) {
        this.relatedVideos = relatedVideos;
    }

    public ArrayList<VideoBrief> getFeaturedVideos() {
        return featuredVideos;
    }

    public void setFeaturedVideos(ArrayList<VideoBrief> featuredVideos) {
        this.featuredVideos = featuredVideos;
    }

    public String getShowBarrage() {
        return showBarrage;
    }

    public void setShowBarrage(String showBarrage) {
        this.showBarrage = showBarrage;
    }

    /**
     * Each field is copied by reference, so the DefinitionGroup and the tag, related and featured
     * lists become shared, and adding a tag through either object changes both. contentPost,
     * recommandPost, localPath and typeOverride are not copied and keep this object's values.
     */
    public void copyFrom(PlainVideoDetail videoDetail) {
        setCoverUrl(videoDetail.getCoverUrl());
        setDefinitionGroup(videoDetail.getDefinitionGroup());
        setShowBarrage(videoDetail.getShowBarrage());
        setTitle(videoDetail.getTitle());
        setDuration(videoDetail.getDuration());
        setEpisodeId(videoDetail.getEpisodeId());
        setIntro(videoDetail.getIntro());
        setRecentHot(videoDetail.getRecentHot());
        setSeriesId(videoDetail.getSeriesId());
        setSeriesTag(videoDetail.getSeriesTag());
        setPosterUrl(videoDetail.getPosterUrl());
        setShareCount(videoDetail.getShareCount());
        setViewCount(videoDetail.getViewCount());
        setCommentCount(videoDetail.getCommentCount());
        setLikeCount(videoDetail.getLikeCount());
        setShareLink(videoDetail.getShareLink());
        setVideoId(videoDetail.getVideoId());
        setSourceLink(videoDetail.getSourceLink());
        setLabel(videoDetail.getLabel());
        setTags(videoDetail.getTags());
        setCategoryJson(videoDetail.getCategoryJson());
        setMagicTv(videoDetail.getMagicTv());
        setRelatedVideos(videoDetail.getRelatedVideos());
        setFeaturedVideos(videoDetail.getFeaturedVideos());
    }

    @Override
    public String toString() {
        // The final values go through the Definition getters, so an empty definitions list makes
        // toString throw just as those getters do.
        return "videoId: " + videoId +
                " episodeId: " + episodeId +
                " seriesId: " + seriesId +
                " lable: " + label +
                " isShowBarrage: " + showBarrage +
                " isMagicTV: " + isMagicTv +
                " seriesTag: " + seriesTag +
                " contentPost: " + contentPost +
                " recommandPost: " + recommandPost +
                " title: " + title +
                " duration: " + duration +
                " commentCount: " + commentCount +
                " likeCount: " + likeCount +
                " shareCount: " + shareCount +
                " viewCount: " + viewCount +
                " intro: " + intro +
                " recentHot: " + recentHot +
                " coverUrl: " + coverUrl +
                " shareLink: " + shareLink +
                " sourceLink: " + sourceLink +
                " videoFile: " + getVideoFile() +
                " width: " + getWidth() +
                " height: " + getHeight() +
                " type: " + getType() +
                " md5: " + getMd5();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Any two VideoDetail subclasses are equal when their videoIds match. A null videoId on
        // the other object throws NullPointerException, and a null one here against a non-null one
        // gives false.
        if (o instanceof VideoDetail) {
            VideoDetail other = (VideoDetail) o;
            return other.getVideoId().equals(this.getVideoId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null videoId hashes to 0, keeping hashCode in line with equals, which also uses only
        // videoId.
        return videoId == null ? 0 : videoId.hashCode();
    }
}
