/*
 * Models a single community post in three forms. It is a Gson target filled from the JSON keys
 * named in @SerializedName, an Android Parcelable that flattens its parcelled fields to a Parcel
 * and back, and a plain bean with getters and setters. The parcel constructor and writeToParcel
 * walk the same fields in the same order, and that shared order is the only thing that lets a
 * parcel be read back. Nested posts (retweetedStatus, status) and other Parcelable models are
 * written recursively inside the same parcel. Some fields are local to the app: they lack @Expose,
 * are transient, or are never parcelled.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.android.community.timeline.model.TimelineAd;
import com.sollenex.android.community.timeline.model.TimelineBanner;
import com.sollenex.android.community.timeline.model.TimelineRecommend;
import com.sollenex.android.stockmodule.model.ShortStock;
import com.sollenex.business.community.model.Card;
import com.sollenex.business.community.model.Offer;
import com.sollenex.business.community.model.PaidMention;
import com.sollenex.business.community.model.PicSize;
import com.sollenex.business.community.model.QuoteCards;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A post of the community (timeline item, status detail). Read from the API with Gson and stored in
 * the STATUS table by StatusDao, which uses the full constructor and the getters and setters of the
 * stored fields.
 */
public class Status implements Parcelable, com.sollenex.android.community.timeline.exposure.Exposable {

    @Expose
    @SerializedName("id")
    private long statusId;
    @Expose
    @SerializedName("order_id")
    private long orderId;
    /**
     * Parcelled as its millisecond time, with -1 written for null. How Gson reads it depends on
     * the date format of the Gson instance doing the parsing.
     */
    @Expose
    @SerializedName("created_at")
    private Date createdAt;
    @Expose
    @SerializedName("edited_at")
    private Date editedAt;
    @Expose
    private String title;
    @Expose
    private String text;
    @Expose
    private String source;
    /**
     * A boxed Boolean, so a missing or null JSON value stays null instead of turning into false.
     * The parcel code uses writeValue and readValue for it, and both keep that null.
     */
    @Expose
    @SerializedName("source_feed")
    private Boolean sourceFeed;
    @Expose
    @SerializedName("source_link")
    private String sourceLink;
    @Expose
    @SerializedName("source_url")
    private String sourceUrl;
    @Expose
    private String target;
    /**
     * A primitive long, so an absent key reads as 0; the same applies to inReplyToUserId.
     */
    @Expose
    @SerializedName("in_reply_to_status_id")
    private long inReplyToStatusId;
    @Expose
    @SerializedName("in_reply_to_user_id")
    private long inReplyToUserId;
    @Expose
    @SerializedName("in_reply_to_screen_name")
    private String inReplyToScreenName;
    @Expose
    private boolean favorited;
    @Expose
    private boolean truncated;
    @Expose
    @SerializedName("thumbnail_pic")
    private String thumbnailPic;
    @Expose
    @SerializedName("bmiddle_pic")
    private String bmiddlePic;
    @Expose
    @SerializedName("original_pic")
    private String originalPic;
    @Expose
    @SerializedName("andthumb_pic")
    private String andthumbPic;
    @Expose
    @SerializedName("reply_screen_name")
    private String replyScreenName;
    /**
     * Filled from the JSON key reply_count, not from a key named after comments. The value is
     * parcelled and passed to the full constructor as commentsCount.
     */
    @Expose
    @SerializedName("reply_count")
    private int commentsCount;
    /**
     * Filled from retweet_count, again a key whose name differs from the field.
     */
    @Expose
    @SerializedName("retweet_count")
    private int retweetsCount;
    @Expose
    @SerializedName("weixin_retweet_count")
    private int weixinRetweetCount;
    @Expose
    private boolean unread;
    @Expose
    @SerializedName("has_reply")
    private boolean hasReply;
    @Expose
    @SerializedName("formmated_text")
    private String formmatedText;
    @Expose
    private String description;
    @Expose
    @SerializedName("screen_name")
    private String screenName;
    @Expose
    @SerializedName("user_id")
    private long userId;
    /**
     * The retweeted post's id as a plain number, separate from the retweetedStatus object. Nothing
     * in this class keeps the two in step.
     */
    @Expose
    @SerializedName("retweet_status_id")
    private long reTweetStatusId;
    @Expose
    private boolean blocked;
    @Expose
    private String pic;
    @Expose
    @SerializedName("topic_title")
    private String topicTitle;
    @Expose
    @SerializedName("topic_desc")
    private String topicDesc;
    @Expose
    @SerializedName("topic_pic_thumbnail")
    private String topicPicThumbnail;
    @Expose
    @SerializedName("topic_pic")
    private String topicPic;
    @Expose
    @SerializedName("topic_pic_head")
    private String topicPicHead;
    @Expose
    @SerializedName("topic_pic_small")
    private String topicPicSmall;
    @Expose
    @SerializedName("pic_type")
    private int picType;
    @Expose
    @SerializedName("topic_pic_hd")
    private String topicPicHd;
    @Expose
    @SerializedName("topic_pic_first")
    private String topicPicFirst;
    @Expose
    @SerializedName("donate_count")
    private int donateCount;
    @Expose
    @SerializedName("donate_snow_coin")
    private int donateSnowCoin;
    @Expose
    private String favount;
    @Expose
    @SerializedName("promotion_pic")
    private String promotionPic;
    @Expose
    @SerializedName("promotion_url")
    private String promotionUrl;
    @Expose
    @SerializedName("promotion_id")
    private long promotionId;
    @Expose
    private boolean reward;
    /**
     * Keeps its underscored name. getNotice_tag and getNoticeTag both return it, and setNotice_tag
     * is its only setter.
     */
    @Expose
    @SerializedName("notice_tag")
    private String notice_tag;
    /**
     * A nested Parcelable, written with writeParcelable and read back with CommonEmotion's class
     * loader.
     */
    @Expose
    @SerializedName("common_emotion")
    private CommonEmotion commonEmotion;
    @Expose
    @SerializedName("reward_count")
    private int rewardCount;
    @Expose
    @SerializedName("reward_amount")
    private long rewardAmount;
    @Expose
    @SerializedName("reward_user_count")
    private int rewardUserCount;
    @Expose
    @SerializedName("paid_mention_user_id")
    private long paidMentionUserId;
    @Expose
    @SerializedName("paid_mention_amount")
    private int paidMentionAmount;
    /**
     * Boolean fields named isX get getters named isX and setters named setIsX. Gson reads and
     * writes the fields directly, so these accessor names do not affect parsing.
     */
    @Expose
    @SerializedName("is_answer")
    private boolean isAnswer;
    @Expose
    @SerializedName("is_refused")
    private boolean isRefused;
    @Expose
    @SerializedName("comment_id")
    private long commentId;
    @Expose
    @SerializedName("mark_desc")
    private String markDesc;
    @Expose
    @SerializedName("is_bonus")
    private boolean isBonus;
    @Expose
    @SerializedName("is_private")
    private boolean isPrivate;
    @Expose
    @SerializedName("talk_count")
    private int talkCount;
    @Expose
    @SerializedName("view_count")
    private int viewCount;
    @Expose
    private boolean liked;
    private boolean showLikeAnim;
    @Expose
    @SerializedName("like_count")
    private int likeCount;
    @Expose
    @SerializedName("position_in_recommend_topic_list")
    private String positionInRecommendTopicList;
    /**
     * Reached through two getters (getIsSsMultiPic, getSsMultiPic) and two setters (setSsMultiPic,
     * setIsSsMultiPic), all working on this one field.
     */
    @Expose
    @SerializedName("is_ss_multi_pic")
    private boolean isSsMultiPic;
    @Expose
    private long timestamp;
    @Expose
    private String desc;
    @Expose
    private int mark;
    @Expose
    @SerializedName("group_type")
    private long groupType;
    @Expose
    private Offer offer;
    @Expose
    private User user;
    /**
     * Public as well as reachable through getCard and setCard, so a write by either route changes
     * the same value.
     */
    @Expose
    public Card card;
    /**
     * Public like card, with getNewCard and setNewCard working on the same field.
     */
    @Expose
    @SerializedName("new_card")
    public NewCard newCard;
    /**
     * A nested Status. writeToParcel writes it with writeParcelable, which runs this class's
     * writeToParcel again, so a chain of retweets is flattened depth first into one parcel.
     */
    @Expose
    @SerializedName("retweeted_status")
    private Status retweetedStatus;
    /**
     * proportion() measures the first element; this class never reads the later elements.
     */
    @Expose
    @SerializedName("pic_sizes")
    private List<PicSize> picSizes;
    @Expose
    private List<Comment> answers;
    @Expose
    @SerializedName("paid_mention")
    private List<PaidMention> paidMention;
    @Expose
    @SerializedName("excellent_comments")
    private List<Comment> excellentComments;
    @Expose
    @SerializedName("quote_cards")
    private List<QuoteCards> quoteCards;
    @Expose
    @SerializedName("reply_user_images")
    private List<String> replyUserImages;
    @Expose
    @SerializedName("reply_user_count")
    private long replyUserCount;
    private String from;
    private String adapterId;
    @Expose
    @SerializedName("query_id")
    private long queryId;
    @Expose
    @SerializedName("legal_user_visible")
    private boolean legalUserVisible;
    @Expose
    @SerializedName("forbidden_retweet")
    private boolean forbiddenRetweet;
    @Expose
    @SerializedName("forbidden_comment")
    private boolean forbiddenComment;
    @Expose
    @SerializedName("strategy_id")
    private int strategyId;
    @Expose
    @SerializedName("unread_count")
    private int unreadCount;
    /**
     * Kept as a raw Gson JsonElement rather than a typed model. It is parcelled as its JSON text
     * and parsed again on the way back.
     */
    @Expose
    @SerializedName("pic_size")
    private JsonElement picSize;
    @Expose
    @SerializedName("cover_pic")
    private String coverPic;
    @Expose
    @SerializedName("show_cover_pic")
    private boolean showCoverPic;
    /**
     * A second nested Status, separate from retweetedStatus. It is parcelled recursively in the
     * same way and has its own getter and setter.
     */
    @Expose
    private Status status;
    @Expose
    @SerializedName("first_comment")
    private Comment firstComment;
    @Expose
    @SerializedName("like_config")
    private LikeConfig likeConfig;
    @Expose
    private boolean editable;
    @Expose
    private boolean controversial;
    @Expose
    private boolean hot;
    @Expose
    @SerializedName("current_stock_price")
    private CurrentStockPrice currentStockPrice;
    @Expose
    private String type;
    @Expose
    private Topic topic;
    @Expose
    @SerializedName("recommend_tag")
    private String recommendTag;
    /**
     * Starts as an empty list. A Status made by either constructor, or parsed from JSON without
     * this key, therefore returns an empty list rather than null. A null written to the parcel
     * still reads back as null.
     */
    @Expose
    @SerializedName("stock_correlation")
    private List<String> stockCorrelation = new ArrayList<>();
    @Expose
    @SerializedName("link_stock_symbol")
    private String linkStockSymbol;
    @Expose
    private List<TimelineFeedback> feedback;
    /**
     * Comes from JSON only: writeToParcel never writes it, so a Status rebuilt from a parcel has
     * it null. The same holds for timelineAd and timelineRecommendPerson.
     */
    @Expose
    @SerializedName("recommend_status_card")
    private RecommendCard<Status> recommendStatusCard;
    @Expose
    @SerializedName("timeline_ad")
    private TimelineAd timelineAd;
    /**
     * Public with no accessor, yet it is parcelled, just before the recommend fields.
     */
    @Expose
    @SerializedName("status_recommend")
    public StatusRecommend statusRecommend;
    private long recommendId;
    private int recommendCategory;
    private String recommendColumn;
    private String recommendData;
    private String relatedStock;
    private String relatedTopic;
    private boolean preHasRecommend;
    @Expose
    @SerializedName("timeline_recommend_person")
    private TimelineRecommend timelineRecommendPerson;
    /**
     * Neither marked for Gson nor parcelled, so it exists only on the instance it was set on.
     */
    private TimelineBanner timelineNewUser;
    /**
     * transient makes Gson's default settings and Java serialization skip it, and writeToParcel
     * leaves it out too. Any copy made through JSON or a parcel has it null.
     */
    private transient ArrayList<ShortStock> recommendStockItemBeans;
    /**
     * Follows the same rules as recommendStockItemBeans: it is attached to this one instance and
     * lost in any copy made through JSON or a parcel.
     */
    private transient PreparedShowObj preparedShowObj;

    /**
     * Gson calls a no-argument constructor when one exists, so field initializers such as the
     * empty stockCorrelation run before the JSON values are set.
     */
    public Status() {
    }

    /**
     * Takes values in field declaration order, from statusId to unreadCount. Fields declared after
     * unreadCount (picSize, coverPic, status, firstComment, likeConfig, stockCorrelation, the
     * recommend fields and the rest) are not parameters and keep their defaults. Many neighbouring
     * parameters share a type, so two swapped arguments still compile and silently land in the
     * wrong fields.
     */
    public Status(long statusId,
            long orderId,
            Date createdAt,
            Date editedAt,
            String title,
            String text,
            String source,
            Boolean sourceFeed,
            String sourceLink,
            String sourceUrl,
            String target,
            long inReplyToStatusId,
            long inReplyToUserId,
            String inReplyToScreenName,
            boolean favorited,
            boolean truncated,
            String thumbnailPic,
            String bmiddlePic,
            String originalPic,
            String andthumbPic,
            String replyScreenName,
            int commentsCount,
            int retweetsCount,
            int weixinRetweetCount,
            boolean unread,
            boolean hasReply,
            String formmatedText,
            String description,
            String screenName,
            long userId,
            long reTweetStatusId,
            boolean blocked,
            String pic,
            String topicTitle,
            String topicDesc,
            String topicPicThumbnail,
            String topicPic,
            String topicPicHead,
            String topicPicSmall,
            int picType,
            String topicPicHd,
            String topicPicFirst,
            int donateCount,
            int donateSnowCoin,
            String favount,
            String promotionPic,
            String promotionUrl,
            long promotionId,
            boolean reward,
            String notice_tag,
            CommonEmotion commonEmotion,
            int rewardCount,
            long rewardAmount,
            int rewardUserCount,
            long paidMentionUserId,
            int paidMentionAmount,
            boolean isAnswer,
            boolean isRefused,
            long commentId,
            String markDesc,
            boolean isBonus,
            boolean isPrivate,
            int talkCount,
            int viewCount,
            boolean liked,
            boolean showLikeAnim,
            int likeCount,
            String positionInRecommendTopicList,
            boolean isSsMultiPic,
            long timestamp,
            String desc,
            int mark,
            long groupType,
            Offer offer,
            User user,
            Card card,
            NewCard newCard,
            Status retweetedStatus,
            List<PicSize> picSizes,
            List<Comment> answers,
            List<PaidMention> paidMention,
            List<Comment> excellentComments,
            List<QuoteCards> quoteCards,
            List<String> replyUserImages,
            long replyUserCount,
            String from,
            String adapterId,
            long queryId,
            boolean legalUserVisible,
            boolean forbiddenRetweet,
            boolean forbiddenComment,
            int strategyId,
            int unreadCount) {
        this.statusId = statusId;
        this.orderId = orderId;
        this.createdAt = createdAt;
        this.editedAt = editedAt;
        this.title = title;
        this.text = text;
        this.source = source;
        this.sourceFeed = sourceFeed;
        this.sourceLink = sourceLink;
        this.sourceUrl = sourceUrl;
        this.target = target;
        this.inReplyToStatusId = inReplyToStatusId;
        this.inReplyToUserId = inReplyToUserId;
        this.inReplyToScreenName = inReplyToScreenName;
        this.favorited = favorited;
        this.truncated = truncated;
        this.thumbnailPic = thumbnailPic;
        this.bmiddlePic = bmiddlePic;
        this.originalPic = originalPic;
        this.andthumbPic = andthumbPic;
        this.replyScreenName = replyScreenName;
        this.commentsCount = commentsCount;
        this.retweetsCount = retweetsCount;
        this.weixinRetweetCount = weixinRetweetCount;
        this.unread = unread;
        this.hasReply = hasReply;
        this.formmatedText = formmatedText;
        this.description = description;
        this.screenName = screenName;
        this.userId = userId;
        this.reTweetStatusId = reTweetStatusId;
        this.blocked = blocked;
        this.pic = pic;
        this.topicTitle = topicTitle;
        this.topicDesc = topicDesc;
        this.topicPicThumbnail = topicPicThumbnail;
        this.topicPic = topicPic;
        this.topicPicHead = topicPicHead;
        this.topicPicSmall = topicPicSmall;
        this.picType = picType;
        this.topicPicHd = topicPicHd;
        this.topicPicFirst = topicPicFirst;
        this.donateCount = donateCount;
        this.donateSnowCoin = donateSnowCoin;
        this.favount = favount;
        this.promotionPic = promotionPic;
        this.promotionUrl = promotionUrl;
        this.promotionId = promotionId;
        this.reward = reward;
        this.notice_tag = notice_tag;
        this.commonEmotion = commonEmotion;
        this.rewardCount = rewardCount;
        this.rewardAmount = rewardAmount;
        this.rewardUserCount = rewardUserCount;
        this.paidMentionUserId = paidMentionUserId;
        this.paidMentionAmount = paidMentionAmount;
        this.isAnswer = isAnswer;
        this.isRefused = isRefused;
        this.commentId = commentId;
        this.markDesc = markDesc;
        this.isBonus = isBonus;
        this.isPrivate = isPrivate;
        this.talkCount = talkCount;
        this.viewCount = viewCount;
        this.liked = liked;
        // showLikeAnim is assigned here like the response fields even though Gson may not fill it.
        // A caller rebuilding a Status must pass the value it wants to keep.
        this.showLikeAnim = showLikeAnim;
        this.likeCount = likeCount;
        this.positionInRecommendTopicList = positionInRecommendTopicList;
        this.isSsMultiPic = isSsMultiPic;
        this.timestamp = timestamp;
        this.desc = desc;
        this.mark = mark;
        this.groupType = groupType;
        this.offer = offer;
        this.user = user;
        this.card = card;
        this.newCard = newCard;
        this.retweetedStatus = retweetedStatus;
        this.picSizes = picSizes;
        this.answers = answers;
        this.paidMention = paidMention;
        this.excellentComments = excellentComments;
        this.quoteCards = quoteCards;
        this.replyUserImages = replyUserImages;
        this.replyUserCount = replyUserCount;
        this.from = from;
        this.adapterId = adapterId;
        this.queryId = queryId;
        this.legalUserVisible = legalUserVisible;
        this.forbiddenRetweet = forbiddenRetweet;
        this.forbiddenComment = forbiddenComment;
        this.strategyId = strategyId;
        // Assignment stops at unreadCount, so every later field stays at its initializer or
        // default value.
        this.unreadCount = unreadCount;
    }

    public long getStatusId() {
        return statusId;
    }

    public void setStatusId(long statusId) {
        this.statusId = statusId;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    /**
     * Returns the stored Date itself, so a caller that mutates the result changes this post's
     * creation time.
     */
    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getEditedAt() {
        return editedAt;
    }

    public void setEditedAt(Date editedAt) {
        this.editedAt = editedAt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * May return null. Unboxing the result into a boolean without a check throws a
     * NullPointerException.
     */
    public Boolean getSourceFeed() {
        return sourceFeed;
    }

    public void setSourceFeed(Boolean sourceFeed) {
        this.sourceFeed = sourceFeed;
    }

    public String getSourceLink() {
        return sourceLink;
    }

    public void setSourceLink(String sourceLink) {
        this.sourceLink = sourceLink;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public long getInReplyToStatusId() {
        return inReplyToStatusId;
    }

    public void setInReplyToStatusId(long inReplyToStatusId) {
        this.inReplyToStatusId = inReplyToStatusId;
    }

    public long getInReplyToUserId() {
        return inReplyToUserId;
    }

    public void setInReplyToUserId(long inReplyToUserId) {
        this.inReplyToUserId = inReplyToUserId;
    }

    public String getInReplyToScreenName() {
        return inReplyToScreenName;
    }

    public void setInReplyToScreenName(String inReplyToScreenName) {
        this.inReplyToScreenName = inReplyToScreenName;
    }

    /**
     * getFavorited and isFavorited read the same field. The same get/is pair exists for truncated,
     * blocked, reward, liked, showLikeAnim, legalUserVisible, forbiddenRetweet, forbiddenComment
     * and preHasRecommend.
     */
    public boolean getFavorited() {
        return favorited;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public boolean getTruncated() {
        return truncated;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public void setTruncated(boolean truncated) {
        this.truncated = truncated;
    }

    public String getThumbnailPic() {
        return thumbnailPic;
    }

    public void setThumbnailPic(String thumbnailPic) {
        this.thumbnailPic = thumbnailPic;
    }

    public String getBmiddlePic() {
        return bmiddlePic;
    }

    public void setBmiddlePic(String bmiddlePic) {
        this.bmiddlePic = bmiddlePic;
    }

    public String getOriginalPic() {
        return originalPic;
    }

    public void setOriginalPic(String originalPic) {
        this.originalPic = originalPic;
    }

    public String getAndthumbPic() {
        return andthumbPic;
    }

    public void setAndthumbPic(String andthumbPic) {
        this.andthumbPic = andthumbPic;
    }

    public String getReplyScreenName() {
        return replyScreenName;
    }

    public void setReplyScreenName(String replyScreenName) {
        this.replyScreenName = replyScreenName;
    }

    /**
     * Backed by the reply_count key in JSON.
     */
    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    /**
     * Backed by the retweet_count key in JSON.
     */
    public int getRetweetsCount() {
        return retweetsCount;
    }

    public void setRetweetsCount(int retweetsCount) {
        this.retweetsCount = retweetsCount;
    }

    public int getWeixinRetweetCount() {
        return weixinRetweetCount;
    }

    public void setWeixinRetweetCount(int weixinRetweetCount) {
        this.weixinRetweetCount = weixinRetweetCount;
    }

    public boolean getUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean getHasReply() {
        return hasReply;
    }

    public void setHasReply(boolean hasReply) {
        this.hasReply = hasReply;
    }

    public String getFormmatedText() {
        return formmatedText;
    }

    public void setFormmatedText(String formmatedText) {
        this.formmatedText = formmatedText;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Independent of getRetweetedStatus(); neither setter updates the other value.
     */
    public long getReTweetStatusId() {
        return reTweetStatusId;
    }

    public void setReTweetStatusId(long reTweetStatusId) {
        this.reTweetStatusId = reTweetStatusId;
    }

    public boolean getBlocked() {
        return blocked;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public String getTopicDesc() {
        return topicDesc;
    }

    public void setTopicDesc(String topicDesc) {
        this.topicDesc = topicDesc;
    }

    public String getTopicPicThumbnail() {
        return topicPicThumbnail;
    }

    public void setTopicPicThumbnail(String topicPicThumbnail) {
        this.topicPicThumbnail = topicPicThumbnail;
    }

    public String getTopicPic() {
        return topicPic;
    }

    public void setTopicPic(String topicPic) {
        this.topicPic = topicPic;
    }

    public String getTopicPicHead() {
        return topicPicHead;
    }

    public void setTopicPicHead(String topicPicHead) {
        this.topicPicHead = topicPicHead;
    }

    public String getTopicPicSmall() {
        return topicPicSmall;
    }

    public void setTopicPicSmall(String topicPicSmall) {
        this.topicPicSmall = topicPicSmall;
    }

    public int getPicType() {
        return picType;
    }

    public void setPicType(int picType) {
        this.picType = picType;
    }

    public String getTopicPicHd() {
        return topicPicHd;
    }

    public void setTopicPicHd(String topicPicHd) {
        this.topicPicHd = topicPicHd;
    }

    public String getTopicPicFirst() {
        return topicPicFirst;
    }

    public void setTopicPicFirst(String topicPicFirst) {
        this.topicPicFirst = topicPicFirst;
    }

    public int getDonateCount() {
        return donateCount;
    }

    public void setDonateCount(int donateCount) {
        this.donateCount = donateCount;
    }

    public int getDonateSnowCoin() {
        return donateSnowCoin;
    }

    public void setDonateSnowCoin(int donateSnowCoin) {
        this.donateSnowCoin = donateSnowCoin;
    }

    public String getFavount() {
        return favount;
    }

    public void setFavount(String favount) {
        this.favount = favount;
    }

    public String getPromotionPic() {
        return promotionPic;
    }

    public void setPromotionPic(String promotionPic) {
        this.promotionPic = promotionPic;
    }

    public String getPromotionUrl() {
        return promotionUrl;
    }

    public void setPromotionUrl(String promotionUrl) {
        this.promotionUrl = promotionUrl;
    }

    public long getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(long promotionId) {
        this.promotionId = promotionId;
    }

    public boolean getReward() {
        return reward;
    }

    public boolean isReward() {
        return reward;
    }

    public void setReward(boolean reward) {
        this.reward = reward;
    }

    public String getNotice_tag() {
        return notice_tag;
    }

    /**
     * Camel-case alias of getNotice_tag over the same field.
     */
    public String getNoticeTag() {
        return notice_tag;
    }

    public void setNotice_tag(String notice_tag) {
        this.notice_tag = notice_tag;
    }

    public CommonEmotion getCommonEmotion() {
        return commonEmotion;
    }

    public void setCommonEmotion(CommonEmotion commonEmotion) {
        this.commonEmotion = commonEmotion;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public void setRewardAmount(long rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public int getRewardUserCount() {
        return rewardUserCount;
    }

    public void setRewardUserCount(int rewardUserCount) {
        this.rewardUserCount = rewardUserCount;
    }

    public long getPaidMentionUserId() {
        return paidMentionUserId;
    }

    public void setPaidMentionUserId(long paidMentionUserId) {
        this.paidMentionUserId = paidMentionUserId;
    }

    public int getPaidMentionAmount() {
        return paidMentionAmount;
    }

    public void setPaidMentionAmount(int paidMentionAmount) {
        this.paidMentionAmount = paidMentionAmount;
    }

    public boolean isAnswer() {
        return isAnswer;
    }

    /**
     * Named setIsAnswer to match the is-prefixed field. setIsRefused, setIsBonus and setIsPrivate
     * follow the same pattern.
     */
    public void setIsAnswer(boolean isAnswer) {
        this.isAnswer = isAnswer;
    }

    public boolean isRefused() {
        return isRefused;
    }

    public void setIsRefused(boolean isRefused) {
        this.isRefused = isRefused;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public String getMarkDesc() {
        return markDesc;
    }

    public void setMarkDesc(String markDesc) {
        this.markDesc = markDesc;
    }

    public boolean isBonus() {
        return isBonus;
    }

    public void setIsBonus(boolean isBonus) {
        this.isBonus = isBonus;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public int getTalkCount() {
        return talkCount;
    }

    public void setTalkCount(int talkCount) {
        this.talkCount = talkCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public boolean getLiked() {
        return liked;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean getShowLikeAnim() {
        return showLikeAnim;
    }

    public boolean isShowLikeAnim() {
        return showLikeAnim;
    }

    public void setShowLikeAnim(boolean showLikeAnim) {
        this.showLikeAnim = showLikeAnim;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getPositionInRecommendTopicList() {
        return positionInRecommendTopicList;
    }

    public void setPositionInRecommendTopicList(String positionInRecommendTopicList) {
        this.positionInRecommendTopicList = positionInRecommendTopicList;
    }

    public boolean getIsSsMultiPic() {
        return isSsMultiPic;
    }

    /**
     * Alias of getIsSsMultiPic.
     */
    public boolean getSsMultiPic() {
        return isSsMultiPic;
    }

    public void setSsMultiPic(boolean isSsMultiPic) {
        this.isSsMultiPic = isSsMultiPic;
    }

    /**
     * Alias of setSsMultiPic; both write isSsMultiPic.
     */
    public void setIsSsMultiPic(boolean isSsMultiPic) {
        this.isSsMultiPic = isSsMultiPic;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public long getGroupType() {
        return groupType;
    }

    public void setGroupType(long groupType) {
        this.groupType = groupType;
    }

    public Offer getOffer() {
        return offer;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    /**
     * Returns the nested User parsed from the user key. This class never compares it with the flat
     * userId and screenName fields.
     */
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * card is public, so this getter and direct field access return the same value.
     */
    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public NewCard getNewCard() {
        return newCard;
    }

    public void setNewCard(NewCard newCard) {
        this.newCard = newCard;
    }

    /**
     * Null when the JSON had no retweeted_status or the parcel held null for it.
     */
    public Status getRetweetedStatus() {
        return retweetedStatus;
    }

    public void setRetweetedStatus(Status retweetedStatus) {
        this.retweetedStatus = retweetedStatus;
    }

    /**
     * Returns the live list. proportion() reads its first element on every call, so changing this
     * list changes the ratio.
     */
    public List<PicSize> getPicSizes() {
        return picSizes;
    }

    public void setPicSizes(List<PicSize> picSizes) {
        this.picSizes = picSizes;
    }

    public List<Comment> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Comment> answers) {
        this.answers = answers;
    }

    public List<PaidMention> getPaidMention() {
        return paidMention;
    }

    public void setPaidMention(List<PaidMention> paidMention) {
        this.paidMention = paidMention;
    }

    public List<Comment> getExcellentComments() {
        return excellentComments;
    }

    public void setExcellentComments(List<Comment> excellentComments) {
        this.excellentComments = excellentComments;
    }

    public List<QuoteCards> getQuoteCards() {
        return quoteCards;
    }

    public void setQuoteCards(List<QuoteCards> quoteCards) {
        this.quoteCards = quoteCards;
    }

    public List<String> getReplyUserImages() {
        return replyUserImages;
    }

    public void setReplyUserImages(List<String> replyUserImages) {
        this.replyUserImages = replyUserImages;
    }

    public long getReplyUserCount() {
        return replyUserCount;
    }

    public void setReplyUserCount(long replyUserCount) {
        this.replyUserCount = replyUserCount;
    }

    /**
     * Set by the app, not by an exposed-only Gson, and carried with the Status through the parcel.
     */
    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getAdapterId() {
        return adapterId;
    }

    public void setAdapterId(String adapterId) {
        this.adapterId = adapterId;
    }

    public long getQueryId() {
        return queryId;
    }

    public void setQueryId(long queryId) {
        this.queryId = queryId;
    }

    public boolean getLegalUserVisible() {
        return legalUserVisible;
    }

    public boolean isLegalUserVisible() {
        return legalUserVisible;
    }

    public void setLegalUserVisible(boolean legalUserVisible) {
        this.legalUserVisible = legalUserVisible;
    }

    public boolean getForbiddenRetweet() {
        return forbiddenRetweet;
    }

    public boolean isForbiddenRetweet() {
        return forbiddenRetweet;
    }

    public void setForbiddenRetweet(boolean forbiddenRetweet) {
        this.forbiddenRetweet = forbiddenRetweet;
    }

    public boolean getForbiddenComment() {
        return forbiddenComment;
    }

    public boolean isForbiddenComment() {
        return forbiddenComment;
    }

    public void setForbiddenComment(boolean forbiddenComment) {
        this.forbiddenComment = forbiddenComment;
    }

    public int getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(int strategyId) {
        this.strategyId = strategyId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * No setter exists, so only Gson or the parcel constructor assign picSize.
     */
    public JsonElement getPicSize() {
        return picSize;
    }

    public String getCoverPic() {
        return coverPic;
    }

    /**
     * Named without get or is; it returns the flag parsed from show_cover_pic.
     */
    public boolean showCoverPic() {
        return showCoverPic;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Comment getFirstComment() {
        return firstComment;
    }

    public void setFirstComment(Comment firstComment) {
        this.firstComment = firstComment;
    }

    public LikeConfig getLikeConfig() {
        return likeConfig;
    }

    public void setLikeConfig(LikeConfig likeConfig) {
        this.likeConfig = likeConfig;
    }

    /**
     * editable, hot, coverPic and currentStockPrice have getters but no setters, so only Gson or
     * the parcel constructor change them.
     */
    public boolean isEditable() {
        return editable;
    }

    public boolean isControversial() {
        return controversial;
    }

    /**
     * Unlike editable and hot, controversial can also be changed by callers.
     */
    public void setControversial(boolean controversial) {
        this.controversial = controversial;
    }

    public boolean isHot() {
        return hot;
    }

    public CurrentStockPrice getCurrentStockPrice() {
        return currentStockPrice;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public String getRecommendTag() {
        return recommendTag;
    }

    public void setRecommendTag(String recommendTag) {
        this.recommendTag = recommendTag;
    }

    /**
     * Returns the list itself, so callers that add to it change this Status. There is no setter.
     */
    public List<String> getStockCorrelation() {
        return stockCorrelation;
    }

    public String getLinkStockSymbol() {
        return linkStockSymbol;
    }

    /**
     * Parsed and parcelled, with no setter.
     */
    public List<TimelineFeedback> getFeedback() {
        return feedback;
    }

    /**
     * Null on any Status rebuilt from a parcel, because writeToParcel skips this field.
     */
    public RecommendCard<Status> getRecommendStatusCard() {
        return recommendStatusCard;
    }

    /**
     * Not parcelled: a Status rebuilt from a parcel returns null here until setTimelineAd is
     * called.
     */
    public TimelineAd getTimelineAd() {
        return timelineAd;
    }

    public void setTimelineAd(TimelineAd timelineAd) {
        this.timelineAd = timelineAd;
    }

    /**
     * The recommend fields are set by the app and parcelled, but an exposed-only Gson never fills
     * them.
     */
    public long getRecommendId() {
        return recommendId;
    }

    public void setRecommendId(long recommendId) {
        this.recommendId = recommendId;
    }

    public int getRecommendCategory() {
        return recommendCategory;
    }

    public void setRecommendCategory(int recommendCategory) {
        this.recommendCategory = recommendCategory;
    }

    public String getRecommendColumn() {
        return recommendColumn;
    }

    public void setRecommendColumn(String recommendColumn) {
        this.recommendColumn = recommendColumn;
    }

    public String getRecommendData() {
        return recommendData;
    }

    public void setRecommendData(String recommendData) {
        this.recommendData = recommendData;
    }

    public String getRelatedStock() {
        return relatedStock;
    }

    public void setRelatedStock(String relatedStock) {
        this.relatedStock = relatedStock;
    }

    public String getRelatedTopic() {
        return relatedTopic;
    }

    public void setRelatedTopic(String relatedTopic) {
        this.relatedTopic = relatedTopic;
    }

    public boolean getPreHasRecommend() {
        return preHasRecommend;
    }

    public boolean isPreHasRecommend() {
        return preHasRecommend;
    }

    public void setPreHasRecommend(boolean preHasRecommend) {
        this.preHasRecommend = preHasRecommend;
    }

    /**
     * Read from timeline_recommend_person but not parcelled, so it is null after unparcelling.
     */
    public TimelineRecommend getTimelineRecommendPerson() {
        return timelineRecommendPerson;
    }

    public void setTimelineRecommendPerson(TimelineRecommend timelineRecommendPerson) {
        this.timelineRecommendPerson = timelineRecommendPerson;
    }

    public TimelineBanner getTimelineNewUser() {
        return timelineNewUser;
    }

    public void setTimelineNewUser(TimelineBanner timelineNewUser) {
        this.timelineNewUser = timelineNewUser;
    }

    /**
     * A transient cache that is null on any copy made by Gson or a parcel, so callers must handle
     * null.
     */
    public ArrayList<ShortStock> getRecommendStockItemBeans() {
        return recommendStockItemBeans;
    }

    public void setRecommendStockItemBeans(ArrayList<ShortStock> recommendStockItemBeans) {
        this.recommendStockItemBeans = recommendStockItemBeans;
    }

    /**
     * Null until a caller sets it. A copy made from JSON or a parcel starts without it and must be
     * prepared again.
     */
    public PreparedShowObj getPreparedShowObj() {
        return preparedShowObj;
    }

    public void setPreparedShowObj(PreparedShowObj preparedShowObj) {
        this.preparedShowObj = preparedShowObj;
    }

    /**
     * Height-to-width ratio of the topic picture, from the first entry of picSizes. Without a
     * usable size the ratio is 0.
     */
    public float proportion() {
        // Each guard returns 0 before the division: no list, an empty list, a null first entry, or
        // a first entry with width 0. A zero width would otherwise give an infinite or NaN float.
        if (picSizes == null || picSizes.isEmpty() || picSizes.get(0) == null || picSizes.get(0).getWidth() == 0) {
            return 0f;
        }
        // Height is cast to float first so the division keeps its fraction. For a first picture
        // 600 wide and 400 high, 400f / 600 gives about 0.667, where int division would give 0.
        return (float) picSizes.get(0).getHeight() / picSizes.get(0).getWidth();
    }

    /**
     * Texts prepared for display (parsed html of text and title, date and source labels), built by the adapters once per
     * status and kept with it. Not stored and not parcelled.
     */
    public static class PreparedShowObj {
        /**
         * A CharSequence rather than a String, so styled text such as a Spanned from html parsing
         * is kept without losing its spans.
         */
        public CharSequence textFromHtml;
        public CharSequence titleFromHtml;
        /**
         * Preformatted strings. This class never computes them; it only holds what the caller
         * stored.
         */
        public String createDateLabel;
        public String sourceLabel;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added, removed or moved
     * on one side but not the other shifts every later read onto another field's bytes, giving
     * wrong values or an exception.
     */
    protected Status(Parcel in) {
        statusId = in.readLong();
        orderId = in.readLong();
        // -1 is the marker writeToParcel uses for a null Date; any other value is a millisecond
        // time.
        long createdAtTime = in.readLong();
        createdAt = createdAtTime == -1L ? null : new Date(createdAtTime);
        long editedAtTime = in.readLong();
        editedAt = editedAtTime == -1L ? null : new Date(editedAtTime);
        title = in.readString();
        text = in.readString();
        source = in.readString();
        // readValue pairs with writeValue, which records a type tag, so null comes back as null
        // rather than false.
        sourceFeed = (Boolean) in.readValue(Boolean.class.getClassLoader());
        sourceLink = in.readString();
        sourceUrl = in.readString();
        target = in.readString();
        inReplyToStatusId = in.readLong();
        inReplyToUserId = in.readLong();
        inReplyToScreenName = in.readString();
        // Booleans travel as a single byte of 1 or 0, and any nonzero byte reads as true.
        favorited = in.readByte() != 0;
        truncated = in.readByte() != 0;
        thumbnailPic = in.readString();
        bmiddlePic = in.readString();
        originalPic = in.readString();
        andthumbPic = in.readString();
        replyScreenName = in.readString();
        commentsCount = in.readInt();
        retweetsCount = in.readInt();
        weixinRetweetCount = in.readInt();
        unread = in.readByte() != 0;
        hasReply = in.readByte() != 0;
        formmatedText = in.readString();
        description = in.readString();
        screenName = in.readString();
        userId = in.readLong();
        reTweetStatusId = in.readLong();
        blocked = in.readByte() != 0;
        pic = in.readString();
        topicTitle = in.readString();
        topicDesc = in.readString();
        topicPicThumbnail = in.readString();
        topicPic = in.readString();
        topicPicHead = in.readString();
        topicPicSmall = in.readString();
        picType = in.readInt();
        topicPicHd = in.readString();
        topicPicFirst = in.readString();
        donateCount = in.readInt();
        donateSnowCoin = in.readInt();
        favount = in.readString();
        promotionPic = in.readString();
        promotionUrl = in.readString();
        promotionId = in.readLong();
        reward = in.readByte() != 0;
        notice_tag = in.readString();
        // readParcelable needs a class loader that can find the written class. A null written by
        // writeParcelable reads back as null.
        commonEmotion = in.readParcelable(CommonEmotion.class.getClassLoader());
        rewardCount = in.readInt();
        rewardAmount = in.readLong();
        rewardUserCount = in.readInt();
        paidMentionUserId = in.readLong();
        paidMentionAmount = in.readInt();
        isAnswer = in.readByte() != 0;
        isRefused = in.readByte() != 0;
        commentId = in.readLong();
        markDesc = in.readString();
        isBonus = in.readByte() != 0;
        isPrivate = in.readByte() != 0;
        talkCount = in.readInt();
        viewCount = in.readInt();
        liked = in.readByte() != 0;
        showLikeAnim = in.readByte() != 0;
        likeCount = in.readInt();
        positionInRecommendTopicList = in.readString();
        isSsMultiPic = in.readByte() != 0;
        timestamp = in.readLong();
        desc = in.readString();
        mark = in.readInt();
        groupType = in.readLong();
        offer = in.readParcelable(Offer.class.getClassLoader());
        user = in.readParcelable(User.class.getClassLoader());
        card = in.readParcelable(Card.class.getClassLoader());
        newCard = in.readParcelable(NewCard.class.getClassLoader());
        // Builds the nested retweeted Status through this same constructor, recursively.
        retweetedStatus = in.readParcelable(Status.class.getClassLoader());
        // createTypedArrayList returns null exactly when writeTypedList was given null. An empty
        // list round-trips as an empty list.
        picSizes = in.createTypedArrayList(PicSize.CREATOR);
        answers = in.createTypedArrayList(Comment.CREATOR);
        paidMention = in.createTypedArrayList(PaidMention.CREATOR);
        excellentComments = in.createTypedArrayList(Comment.CREATOR);
        quoteCards = in.createTypedArrayList(QuoteCards.CREATOR);
        // Pairs with writeStringList, so a null list stays null.
        replyUserImages = in.createStringArrayList();
        replyUserCount = in.readLong();
        from = in.readString();
        adapterId = in.readString();
        queryId = in.readLong();
        legalUserVisible = in.readByte() != 0;
        forbiddenRetweet = in.readByte() != 0;
        forbiddenComment = in.readByte() != 0;
        strategyId = in.readInt();
        unreadCount = in.readInt();
        String picSizeJson = in.readString();
        // The string is the JSON text produced by picSize.toString(). JsonParser turns it back
        // into an element tree, and a null string leaves picSize null.
        picSize = picSizeJson == null ? null : new JsonParser().parse(picSizeJson);
        coverPic = in.readString();
        showCoverPic = in.readByte() != 0;
        status = in.readParcelable(Status.class.getClassLoader());
        firstComment = in.readParcelable(Comment.class.getClassLoader());
        likeConfig = in.readParcelable(LikeConfig.class.getClassLoader());
        editable = in.readByte() != 0;
        controversial = in.readByte() != 0;
        hot = in.readByte() != 0;
        currentStockPrice = in.readParcelable(CurrentStockPrice.class.getClassLoader());
        type = in.readString();
        topic = in.readParcelable(Topic.class.getClassLoader());
        recommendTag = in.readString();
        // Replaces the empty initial list, so a Status whose list was null when written gets null
        // here.
        stockCorrelation = in.createStringArrayList();
        linkStockSymbol = in.readString();
        feedback = in.createTypedArrayList(TimelineFeedback.CREATOR);
        // statusRecommend comes back, but recommendStatusCard, timelineAd,
        // timelineRecommendPerson, timelineNewUser and the two transient fields have no entry in
        // the parcel and stay null.
        statusRecommend = in.readParcelable(StatusRecommend.class.getClassLoader());
        // The app-set recommend fields are read last, matching the tail of writeToParcel.
        recommendId = in.readLong();
        recommendCategory = in.readInt();
        recommendColumn = in.readString();
        recommendData = in.readString();
        relatedStock = in.readString();
        relatedTopic = in.readString();
        preHasRecommend = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every write pairs with the read at the same position in the parcel constructor, so the
        // two methods must change together.
        dest.writeLong(statusId);
        dest.writeLong(orderId);
        // Dates are written as epoch milliseconds, and null is written as -1, which the reader
        // turns back into null.
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1L);
        dest.writeLong(editedAt != null ? editedAt.getTime() : -1L);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(source);
        // writeValue is used instead of a byte because this Boolean can be null.
        dest.writeValue(sourceFeed);
        dest.writeString(sourceLink);
        dest.writeString(sourceUrl);
        dest.writeString(target);
        dest.writeLong(inReplyToStatusId);
        dest.writeLong(inReplyToUserId);
        dest.writeString(inReplyToScreenName);
        // Each boolean is written as byte 1 or byte 0.
        dest.writeByte(favorited ? (byte) 1 : (byte) 0);
        dest.writeByte(truncated ? (byte) 1 : (byte) 0);
        dest.writeString(thumbnailPic);
        dest.writeString(bmiddlePic);
        dest.writeString(originalPic);
        dest.writeString(andthumbPic);
        dest.writeString(replyScreenName);
        dest.writeInt(commentsCount);
        dest.writeInt(retweetsCount);
        dest.writeInt(weixinRetweetCount);
        dest.writeByte(unread ? (byte) 1 : (byte) 0);
        dest.writeByte(hasReply ? (byte) 1 : (byte) 0);
        dest.writeString(formmatedText);
        dest.writeString(description);
        dest.writeString(screenName);
        dest.writeLong(userId);
        dest.writeLong(reTweetStatusId);
        dest.writeByte(blocked ? (byte) 1 : (byte) 0);
        dest.writeString(pic);
        dest.writeString(topicTitle);
        dest.writeString(topicDesc);
        dest.writeString(topicPicThumbnail);
        dest.writeString(topicPic);
        dest.writeString(topicPicHead);
        dest.writeString(topicPicSmall);
        dest.writeInt(picType);
        dest.writeString(topicPicHd);
        dest.writeString(topicPicFirst);
        dest.writeInt(donateCount);
        dest.writeInt(donateSnowCoin);
        dest.writeString(favount);
        dest.writeString(promotionPic);
        dest.writeString(promotionUrl);
        dest.writeLong(promotionId);
        dest.writeByte(reward ? (byte) 1 : (byte) 0);
        dest.writeString(notice_tag);
        // flags are passed on to each nested writeParcelable call. A null object is written as a
        // null class name, which readParcelable turns back into null.
        dest.writeParcelable(commonEmotion, flags);
        dest.writeInt(rewardCount);
        dest.writeLong(rewardAmount);
        dest.writeInt(rewardUserCount);
        dest.writeLong(paidMentionUserId);
        dest.writeInt(paidMentionAmount);
        dest.writeByte(isAnswer ? (byte) 1 : (byte) 0);
        dest.writeByte(isRefused ? (byte) 1 : (byte) 0);
        dest.writeLong(commentId);
        dest.writeString(markDesc);
        dest.writeByte(isBonus ? (byte) 1 : (byte) 0);
        dest.writeByte(isPrivate ? (byte) 1 : (byte) 0);
        dest.writeInt(talkCount);
        dest.writeInt(viewCount);
        dest.writeByte(liked ? (byte) 1 : (byte) 0);
        dest.writeByte(showLikeAnim ? (byte) 1 : (byte) 0);
        dest.writeInt(likeCount);
        dest.writeString(positionInRecommendTopicList);
        dest.writeByte(isSsMultiPic ? (byte) 1 : (byte) 0);
        dest.writeLong(timestamp);
        dest.writeString(desc);
        dest.writeInt(mark);
        dest.writeLong(groupType);
        dest.writeParcelable(offer, flags);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(card, flags);
        dest.writeParcelable(newCard, flags);
        // Recurses into the nested Status, which in turn writes its own nested posts.
        dest.writeParcelable(retweetedStatus, flags);
        // writeTypedList writes a count and then each element, or -1 for a null list.
        dest.writeTypedList(picSizes);
        dest.writeTypedList(answers);
        dest.writeTypedList(paidMention);
        dest.writeTypedList(excellentComments);
        dest.writeTypedList(quoteCards);
        // writeStringList keeps a null list as null on the reading side.
        dest.writeStringList(replyUserImages);
        dest.writeLong(replyUserCount);
        dest.writeString(from);
        dest.writeString(adapterId);
        dest.writeLong(queryId);
        dest.writeByte(legalUserVisible ? (byte) 1 : (byte) 0);
        dest.writeByte(forbiddenRetweet ? (byte) 1 : (byte) 0);
        dest.writeByte(forbiddenComment ? (byte) 1 : (byte) 0);
        dest.writeInt(strategyId);
        dest.writeInt(unreadCount);
        // picSize is written as its JSON text, or as a null string when it is absent.
        dest.writeString(picSize != null ? picSize.toString() : null);
        dest.writeString(coverPic);
        dest.writeByte(showCoverPic ? (byte) 1 : (byte) 0);
        // The second recursive Status, written after retweetedStatus in the parcel order.
        dest.writeParcelable(status, flags);
        dest.writeParcelable(firstComment, flags);
        dest.writeParcelable(likeConfig, flags);
        dest.writeByte(editable ? (byte) 1 : (byte) 0);
        dest.writeByte(controversial ? (byte) 1 : (byte) 0);
        dest.writeByte(hot ? (byte) 1 : (byte) 0);
        dest.writeParcelable(currentStockPrice, flags);
        dest.writeString(type);
        dest.writeParcelable(topic, flags);
        dest.writeString(recommendTag);
        // A null list written here reads back as null, overriding the empty initial value.
        dest.writeStringList(stockCorrelation);
        dest.writeString(linkStockSymbol);
        dest.writeTypedList(feedback);
        // The last parcelled model; the values after it are the app-set recommend fields.
        dest.writeParcelable(statusRecommend, flags);
        dest.writeLong(recommendId);
        dest.writeInt(recommendCategory);
        dest.writeString(recommendColumn);
        dest.writeString(recommendData);
        dest.writeString(relatedStock);
        dest.writeString(relatedTopic);
        dest.writeByte(preHasRecommend ? (byte) 1 : (byte) 0);
    }

    /**
     * 0 says the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR when it unparcels a Status, including
     * the nested ones read through readParcelable.
     */
    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in);
        }

        @Override
        public Status[] newArray(int size) {
            // Returns a Status array of the requested size, filled with nulls, for parcel code
            // that reads arrays.
            return new Status[size];
        }
    };
}
