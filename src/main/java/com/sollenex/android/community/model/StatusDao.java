/*
 * Maps the Status entity to one SQLite table, STATUS, through the greenDAO AbstractDao base class,
 * keyed by the long statusId held in the _id column. Properties gives each of the 93 fields an
 * ordinal equal to its column position. createTable and dropTable manage the table. The two
 * bindValues overloads copy an entity into a statement's 1-based parameters, and the two
 * readEntity methods build or refill an entity from cursor columns counted from an offset. Plain
 * values map directly, booleans become 1 or 0, dates become epoch milliseconds, and nested objects
 * and lists pass through converter fields that turn them into TEXT and back. Ordinals, column
 * order, bind positions and cursor offsets must stay aligned, or values land in the wrong columns.
 */
package com.sollenex.android.community.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sollenex.android.converter.CardConverter;
import com.sollenex.android.converter.CommentListConverter;
import com.sollenex.android.converter.CommonEmotionConverter;
import com.sollenex.android.converter.StatusConverter;
import com.sollenex.android.converter.NewCardConverter;
import com.sollenex.android.converter.OfferConverter;
import com.sollenex.android.converter.PaidMentionListConverter;
import com.sollenex.android.converter.PicSizeListConverter;
import com.sollenex.android.converter.QuoteCardsListConverter;
import com.sollenex.android.converter.StringListConverter;
import com.sollenex.android.converter.UserConverter;

import com.sollenex.android.message.model.DaoSession;
import com.sollenex.business.community.model.Card;
import com.sollenex.business.community.model.Offer;
import com.sollenex.business.community.model.PaidMention;
import com.sollenex.business.community.model.PicSize;
import com.sollenex.business.community.model.QuoteCards;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

/**
 * DAO for table "STATUS".
 */
public class StatusDao extends AbstractDao<Status, Long> {

    /**
     * Table name as used by the base class; createTable and dropTable spell it out again as the
     * quoted literal "STATUS", so a rename has to touch all three places.
     */
    public static final String TABLENAME = "STATUS";

    /**
     * Properties of entity Status.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes, in order, its ordinal, its Java type, the entity field name,
         * whether it is the primary key, and the column name. StatusId is the only one flagged as
         * key. It maps to the _id column, which createTable declares INTEGER PRIMARY KEY, so
         * SQLite treats that column as the row id.
         */
        public final static org.greenrobot.greendao.Property StatusId = new org.greenrobot.greendao.Property(0, long.class, "statusId", true, "_id");
        /**
         * Ordinals must run without gaps in the same order as the columns in createTable, because
         * bindValues binds field N at parameter N+1 and readEntity reads it at offset+N. Inserting
         * a new property in the middle shifts every later index in all four of those methods.
         */
        public final static org.greenrobot.greendao.Property OrderId = new org.greenrobot.greendao.Property(1, long.class, "orderId", false, "ORDER_ID");
        /**
         * A java.util.Date property; the column is a nullable INTEGER holding milliseconds since
         * the epoch, not a formatted date string, so range queries compare plain numbers.
         */
        public final static org.greenrobot.greendao.Property CreatedAt = new org.greenrobot.greendao.Property(2, Date.class, "createdAt", false, "CREATED_AT");
        public final static org.greenrobot.greendao.Property EditedAt = new org.greenrobot.greendao.Property(3, Date.class, "editedAt", false, "EDITED_AT");
        public final static org.greenrobot.greendao.Property Title = new org.greenrobot.greendao.Property(4, String.class, "title", false, "TITLE");
        public final static org.greenrobot.greendao.Property Text = new org.greenrobot.greendao.Property(5, String.class, "text", false, "TEXT");
        public final static org.greenrobot.greendao.Property Source = new org.greenrobot.greendao.Property(6, String.class, "source", false, "SOURCE");
        /**
         * The only boolean declared with the boxed Boolean type, so it has three states: null
         * leaves the SOURCE_FEED column NULL, and true or false store 1 or 0. Every other flag
         * uses primitive boolean and a NOT NULL column.
         */
        public final static org.greenrobot.greendao.Property SourceFeed = new org.greenrobot.greendao.Property(7, Boolean.class, "sourceFeed", false, "SOURCE_FEED");
        public final static org.greenrobot.greendao.Property SourceLink = new org.greenrobot.greendao.Property(8, String.class, "sourceLink", false, "SOURCE_LINK");
        public final static org.greenrobot.greendao.Property SourceUrl = new org.greenrobot.greendao.Property(9, String.class, "sourceUrl", false, "SOURCE_URL");
        public final static org.greenrobot.greendao.Property Target = new org.greenrobot.greendao.Property(10, String.class, "target", false, "TARGET");
        /**
         * Reply ids are primitive longs with NOT NULL columns, so a status that replies to nothing
         * still stores a number, whatever the entity holds by default, never NULL.
         */
        public final static org.greenrobot.greendao.Property InReplyToStatusId = new org.greenrobot.greendao.Property(11, long.class, "inReplyToStatusId", false, "IN_REPLY_TO_STATUS_ID");
        public final static org.greenrobot.greendao.Property InReplyToUserId = new org.greenrobot.greendao.Property(12, long.class, "inReplyToUserId", false, "IN_REPLY_TO_USER_ID");
        public final static org.greenrobot.greendao.Property InReplyToScreenName = new org.greenrobot.greendao.Property(13, String.class, "inReplyToScreenName", false, "IN_REPLY_TO_SCREEN_NAME");
        public final static org.greenrobot.greendao.Property Favorited = new org.greenrobot.greendao.Property(14, boolean.class, "favorited", false, "FAVORITED");
        public final static org.greenrobot.greendao.Property Truncated = new org.greenrobot.greendao.Property(15, boolean.class, "truncated", false, "TRUNCATED");
        public final static org.greenrobot.greendao.Property ThumbnailPic = new org.greenrobot.greendao.Property(16, String.class, "thumbnailPic", false, "THUMBNAIL_PIC");
        public final static org.greenrobot.greendao.Property BmiddlePic = new org.greenrobot.greendao.Property(17, String.class, "bmiddlePic", false, "BMIDDLE_PIC");
        public final static org.greenrobot.greendao.Property OriginalPic = new org.greenrobot.greendao.Property(18, String.class, "originalPic", false, "ORIGINAL_PIC");
        public final static org.greenrobot.greendao.Property AndthumbPic = new org.greenrobot.greendao.Property(19, String.class, "andthumbPic", false, "ANDTHUMB_PIC");
        public final static org.greenrobot.greendao.Property ReplyScreenName = new org.greenrobot.greendao.Property(20, String.class, "replyScreenName", false, "REPLY_SCREEN_NAME");
        public final static org.greenrobot.greendao.Property CommentsCount = new org.greenrobot.greendao.Property(21, int.class, "commentsCount", false, "COMMENTS_COUNT");
        public final static org.greenrobot.greendao.Property RetweetsCount = new org.greenrobot.greendao.Property(22, int.class, "retweetsCount", false, "RETWEETS_COUNT");
        public final static org.greenrobot.greendao.Property WeixinRetweetCount = new org.greenrobot.greendao.Property(23, int.class, "weixinRetweetCount", false, "WEIXIN_RETWEET_COUNT");
        public final static org.greenrobot.greendao.Property Unread = new org.greenrobot.greendao.Property(24, boolean.class, "unread", false, "UNREAD");
        public final static org.greenrobot.greendao.Property HasReply = new org.greenrobot.greendao.Property(25, boolean.class, "hasReply", false, "HAS_REPLY");
        public final static org.greenrobot.greendao.Property FormmatedText = new org.greenrobot.greendao.Property(26, String.class, "formmatedText", false, "FORMMATED_TEXT");
        public final static org.greenrobot.greendao.Property Description = new org.greenrobot.greendao.Property(27, String.class, "description", false, "DESCRIPTION");
        public final static org.greenrobot.greendao.Property ScreenName = new org.greenrobot.greendao.Property(28, String.class, "screenName", false, "SCREEN_NAME");
        public final static org.greenrobot.greendao.Property UserId = new org.greenrobot.greendao.Property(29, long.class, "userId", false, "USER_ID");
        public final static org.greenrobot.greendao.Property ReTweetStatusId = new org.greenrobot.greendao.Property(30, long.class, "reTweetStatusId", false, "RE_TWEET_STATUS_ID");
        public final static org.greenrobot.greendao.Property Blocked = new org.greenrobot.greendao.Property(31, boolean.class, "blocked", false, "BLOCKED");
        public final static org.greenrobot.greendao.Property Pic = new org.greenrobot.greendao.Property(32, String.class, "pic", false, "PIC");
        public final static org.greenrobot.greendao.Property TopicTitle = new org.greenrobot.greendao.Property(33, String.class, "topicTitle", false, "TOPIC_TITLE");
        public final static org.greenrobot.greendao.Property TopicDesc = new org.greenrobot.greendao.Property(34, String.class, "topicDesc", false, "TOPIC_DESC");
        public final static org.greenrobot.greendao.Property TopicPicThumbnail = new org.greenrobot.greendao.Property(35, String.class, "topicPicThumbnail", false, "TOPIC_PIC_THUMBNAIL");
        public final static org.greenrobot.greendao.Property TopicPic = new org.greenrobot.greendao.Property(36, String.class, "topicPic", false, "TOPIC_PIC");
        public final static org.greenrobot.greendao.Property TopicPicHead = new org.greenrobot.greendao.Property(37, String.class, "topicPicHead", false, "TOPIC_PIC_HEAD");
        public final static org.greenrobot.greendao.Property TopicPicSmall = new org.greenrobot.greendao.Property(38, String.class, "topicPicSmall", false, "TOPIC_PIC_SMALL");
        public final static org.greenrobot.greendao.Property PicType = new org.greenrobot.greendao.Property(39, int.class, "picType", false, "PIC_TYPE");
        public final static org.greenrobot.greendao.Property TopicPicHd = new org.greenrobot.greendao.Property(40, String.class, "topicPicHd", false, "TOPIC_PIC_HD");
        public final static org.greenrobot.greendao.Property TopicPicFirst = new org.greenrobot.greendao.Property(41, String.class, "topicPicFirst", false, "TOPIC_PIC_FIRST");
        public final static org.greenrobot.greendao.Property DonateCount = new org.greenrobot.greendao.Property(42, int.class, "donateCount", false, "DONATE_COUNT");
        public final static org.greenrobot.greendao.Property DonateSnowCoin = new org.greenrobot.greendao.Property(43, int.class, "donateSnowCoin", false, "DONATE_SNOW_COIN");
        public final static org.greenrobot.greendao.Property Favount = new org.greenrobot.greendao.Property(44, String.class, "favount", false, "FAVOUNT");
        public final static org.greenrobot.greendao.Property PromotionPic = new org.greenrobot.greendao.Property(45, String.class, "promotionPic", false, "PROMOTION_PIC");
        public final static org.greenrobot.greendao.Property PromotionUrl = new org.greenrobot.greendao.Property(46, String.class, "promotionUrl", false, "PROMOTION_URL");
        public final static org.greenrobot.greendao.Property PromotionId = new org.greenrobot.greendao.Property(47, long.class, "promotionId", false, "PROMOTION_ID");
        public final static org.greenrobot.greendao.Property Reward = new org.greenrobot.greendao.Property(48, boolean.class, "reward", false, "REWARD");
        public final static org.greenrobot.greendao.Property Notice_tag = new org.greenrobot.greendao.Property(49, String.class, "notice_tag", false, "NOTICE_TAG");
        /**
         * Declared as String.class because the column holds the text made by
         * commonEmotionConverter, not the object itself. The same holds for every property from
         * Offer (73) through ReplyUserImages (83); queries on these columns compare the stored
         * text.
         */
        public final static org.greenrobot.greendao.Property CommonEmotion = new org.greenrobot.greendao.Property(50, String.class, "commonEmotion", false, "COMMON_EMOTION");
        public final static org.greenrobot.greendao.Property RewardCount = new org.greenrobot.greendao.Property(51, int.class, "rewardCount", false, "REWARD_COUNT");
        public final static org.greenrobot.greendao.Property RewardAmount = new org.greenrobot.greendao.Property(52, long.class, "rewardAmount", false, "REWARD_AMOUNT");
        public final static org.greenrobot.greendao.Property RewardUserCount = new org.greenrobot.greendao.Property(53, int.class, "rewardUserCount", false, "REWARD_USER_COUNT");
        public final static org.greenrobot.greendao.Property PaidMentionUserId = new org.greenrobot.greendao.Property(54, long.class, "paidMentionUserId", false, "PAID_MENTION_USER_ID");
        public final static org.greenrobot.greendao.Property PaidMentionAmount = new org.greenrobot.greendao.Property(55, int.class, "paidMentionAmount", false, "PAID_MENTION_AMOUNT");
        public final static org.greenrobot.greendao.Property IsAnswer = new org.greenrobot.greendao.Property(56, boolean.class, "isAnswer", false, "IS_ANSWER");
        public final static org.greenrobot.greendao.Property IsRefused = new org.greenrobot.greendao.Property(57, boolean.class, "isRefused", false, "IS_REFUSED");
        public final static org.greenrobot.greendao.Property CommentId = new org.greenrobot.greendao.Property(58, long.class, "commentId", false, "COMMENT_ID");
        public final static org.greenrobot.greendao.Property MarkDesc = new org.greenrobot.greendao.Property(59, String.class, "markDesc", false, "MARK_DESC");
        public final static org.greenrobot.greendao.Property IsBonus = new org.greenrobot.greendao.Property(60, boolean.class, "isBonus", false, "IS_BONUS");
        public final static org.greenrobot.greendao.Property IsPrivate = new org.greenrobot.greendao.Property(61, boolean.class, "isPrivate", false, "IS_PRIVATE");
        public final static org.greenrobot.greendao.Property TalkCount = new org.greenrobot.greendao.Property(62, int.class, "talkCount", false, "TALK_COUNT");
        public final static org.greenrobot.greendao.Property ViewCount = new org.greenrobot.greendao.Property(63, int.class, "viewCount", false, "VIEW_COUNT");
        public final static org.greenrobot.greendao.Property Liked = new org.greenrobot.greendao.Property(64, boolean.class, "liked", false, "LIKED");
        public final static org.greenrobot.greendao.Property ShowLikeAnim = new org.greenrobot.greendao.Property(65, boolean.class, "showLikeAnim", false, "SHOW_LIKE_ANIM");
        public final static org.greenrobot.greendao.Property LikeCount = new org.greenrobot.greendao.Property(66, int.class, "likeCount", false, "LIKE_COUNT");
        public final static org.greenrobot.greendao.Property PositionInRecommendTopicList = new org.greenrobot.greendao.Property(67, String.class, "positionInRecommendTopicList", false, "POSITION_IN_RECOMMEND_TOPIC_LIST");
        public final static org.greenrobot.greendao.Property IsSsMultiPic = new org.greenrobot.greendao.Property(68, boolean.class, "isSsMultiPic", false, "IS_SS_MULTI_PIC");
        public final static org.greenrobot.greendao.Property Timestamp = new org.greenrobot.greendao.Property(69, long.class, "timestamp", false, "TIMESTAMP");
        /**
         * DESC is an SQL keyword; it works as a column name only because createTable wraps every
         * identifier in double quotes.
         */
        public final static org.greenrobot.greendao.Property Desc = new org.greenrobot.greendao.Property(70, String.class, "desc", false, "DESC");
        public final static org.greenrobot.greendao.Property Mark = new org.greenrobot.greendao.Property(71, int.class, "mark", false, "MARK");
        public final static org.greenrobot.greendao.Property GroupType = new org.greenrobot.greendao.Property(72, long.class, "groupType", false, "GROUP_TYPE");
        public final static org.greenrobot.greendao.Property Offer = new org.greenrobot.greendao.Property(73, String.class, "offer", false, "OFFER");
        public final static org.greenrobot.greendao.Property User = new org.greenrobot.greendao.Property(74, String.class, "user", false, "USER");
        public final static org.greenrobot.greendao.Property Card = new org.greenrobot.greendao.Property(75, String.class, "card", false, "CARD");
        public final static org.greenrobot.greendao.Property NewCard = new org.greenrobot.greendao.Property(76, String.class, "newCard", false, "NEW_CARD");
        /**
         * The retweeted status is stored as text inside this row, not as a link to another STATUS
         * row, so updating the original row leaves this embedded copy unchanged.
         */
        public final static org.greenrobot.greendao.Property RetweetedStatus = new org.greenrobot.greendao.Property(77, String.class, "retweetedStatus", false, "RETWEETED_STATUS");
        public final static org.greenrobot.greendao.Property PicSizes = new org.greenrobot.greendao.Property(78, String.class, "picSizes", false, "PIC_SIZES");
        public final static org.greenrobot.greendao.Property Answers = new org.greenrobot.greendao.Property(79, String.class, "answers", false, "ANSWERS");
        public final static org.greenrobot.greendao.Property PaidMention = new org.greenrobot.greendao.Property(80, String.class, "paidMention", false, "PAID_MENTION");
        public final static org.greenrobot.greendao.Property ExcellentComments = new org.greenrobot.greendao.Property(81, String.class, "excellentComments", false, "EXCELLENT_COMMENTS");
        public final static org.greenrobot.greendao.Property QuoteCards = new org.greenrobot.greendao.Property(82, String.class, "quoteCards", false, "QUOTE_CARDS");
        public final static org.greenrobot.greendao.Property ReplyUserImages = new org.greenrobot.greendao.Property(83, String.class, "replyUserImages", false, "REPLY_USER_IMAGES");
        public final static org.greenrobot.greendao.Property ReplyUserCount = new org.greenrobot.greendao.Property(84, long.class, "replyUserCount", false, "REPLY_USER_COUNT");
        /**
         * FROM is also an SQL keyword and relies on the same quoting as DESC.
         */
        public final static org.greenrobot.greendao.Property From = new org.greenrobot.greendao.Property(85, String.class, "from", false, "FROM");
        public final static org.greenrobot.greendao.Property AdapterId = new org.greenrobot.greendao.Property(86, String.class, "adapterId", false, "ADAPTER_ID");
        public final static org.greenrobot.greendao.Property QueryId = new org.greenrobot.greendao.Property(87, long.class, "queryId", false, "QUERY_ID");
        public final static org.greenrobot.greendao.Property LegalUserVisible = new org.greenrobot.greendao.Property(88, boolean.class, "legalUserVisible", false, "LEGAL_USER_VISIBLE");
        public final static org.greenrobot.greendao.Property ForbiddenRetweet = new org.greenrobot.greendao.Property(89, boolean.class, "forbiddenRetweet", false, "FORBIDDEN_RETWEET");
        public final static org.greenrobot.greendao.Property ForbiddenComment = new org.greenrobot.greendao.Property(90, boolean.class, "forbiddenComment", false, "FORBIDDEN_COMMENT");
        public final static org.greenrobot.greendao.Property StrategyId = new org.greenrobot.greendao.Property(91, int.class, "strategyId", false, "STRATEGY_ID");
        /**
         * Highest ordinal is 92, so the table has 93 columns and the bind positions run from 1 to
         * 93.
         */
        public final static org.greenrobot.greendao.Property UnreadCount = new org.greenrobot.greendao.Property(92, int.class, "unreadCount", false, "UNREAD_COUNT");
    }

    /**
     * One converter per object- or list-valued column. bindValues calls its toJson method when
     * writing, and both readEntity methods call the matching fromJson method when reading. A pair
     * that does not round-trip loses data on every save and load.
     */
    private final CommonEmotionConverter commonEmotionConverter = new CommonEmotionConverter();
    private final OfferConverter offerConverter = new OfferConverter();
    private final UserConverter userConverter = new UserConverter();
    private final CardConverter cardConverter = new CardConverter();
    private final NewCardConverter newCardConverter = new NewCardConverter();
    /**
     * Serialises a whole nested Status into the RETWEETED_STATUS column; that nested Status can
     * carry its own retweetedStatus, which this same converter handles when it runs.
     */
    private final StatusConverter retweetedStatusConverter = new StatusConverter();
    private final PicSizeListConverter picSizesConverter = new PicSizeListConverter();
    /**
     * Answers and excellentComments each get their own CommentListConverter instance, but both
     * call toJson4 and fromJson4, so the two columns share one text format.
     */
    private final CommentListConverter answersConverter = new CommentListConverter();
    private final PaidMentionListConverter paidMentionConverter = new PaidMentionListConverter();
    private final CommentListConverter excellentCommentsConverter = new CommentListConverter();
    private final QuoteCardsListConverter quoteCardsConverter = new QuoteCardsListConverter();
    /**
     * Turns the List<String> of reply user images into one TEXT value and back.
     */
    private final StringListConverter replyUserImagesConverter = new StringListConverter();

    /**
     * Passes the config to the base class, which takes the database, the statements and any
     * identity scope from it; this form has no DaoSession.
     */
    public StatusDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the single-argument constructor, but also hands the DaoSession to the base class for
     * code that works through a session.
     */
    public StatusDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement gains "IF NOT EXISTS ", so calling it on a database
        // that already has the table does nothing. With false, SQLite raises an error when the
        // table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every identifier is double-quoted, which lets keyword names such as TEXT, FROM, DESC and
        // USER act as column names. Columns for primitive fields are NOT NULL because bindValues
        // always binds them; columns for reference fields allow NULL because bindValues skips null
        // values. The column list must stay in Properties ordinal order.
        db.execSQL("CREATE TABLE " + constraint + "\"STATUS\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: statusId
                "\"ORDER_ID\" INTEGER NOT NULL ," + // 1: orderId
                "\"CREATED_AT\" INTEGER," + // 2: createdAt
                "\"EDITED_AT\" INTEGER," + // 3: editedAt
                "\"TITLE\" TEXT," + // 4: title
                "\"TEXT\" TEXT," + // 5: text
                "\"SOURCE\" TEXT," + // 6: source
                "\"SOURCE_FEED\" INTEGER," + // 7: sourceFeed
                "\"SOURCE_LINK\" TEXT," + // 8: sourceLink
                "\"SOURCE_URL\" TEXT," + // 9: sourceUrl
                "\"TARGET\" TEXT," + // 10: target
                "\"IN_REPLY_TO_STATUS_ID\" INTEGER NOT NULL ," + // 11: inReplyToStatusId
                "\"IN_REPLY_TO_USER_ID\" INTEGER NOT NULL ," + // 12: inReplyToUserId
                "\"IN_REPLY_TO_SCREEN_NAME\" TEXT," + // 13: inReplyToScreenName
                "\"FAVORITED\" INTEGER NOT NULL ," + // 14: favorited
                "\"TRUNCATED\" INTEGER NOT NULL ," + // 15: truncated
                "\"THUMBNAIL_PIC\" TEXT," + // 16: thumbnailPic
                "\"BMIDDLE_PIC\" TEXT," + // 17: bmiddlePic
                "\"ORIGINAL_PIC\" TEXT," + // 18: originalPic
                "\"ANDTHUMB_PIC\" TEXT," + // 19: andthumbPic
                "\"REPLY_SCREEN_NAME\" TEXT," + // 20: replyScreenName
                "\"COMMENTS_COUNT\" INTEGER NOT NULL ," + // 21: commentsCount
                "\"RETWEETS_COUNT\" INTEGER NOT NULL ," + // 22: retweetsCount
                "\"WEIXIN_RETWEET_COUNT\" INTEGER NOT NULL ," + // 23: weixinRetweetCount
                "\"UNREAD\" INTEGER NOT NULL ," + // 24: unread
                "\"HAS_REPLY\" INTEGER NOT NULL ," + // 25: hasReply
                "\"FORMMATED_TEXT\" TEXT," + // 26: formmatedText
                "\"DESCRIPTION\" TEXT," + // 27: description
                "\"SCREEN_NAME\" TEXT," + // 28: screenName
                "\"USER_ID\" INTEGER NOT NULL ," + // 29: userId
                "\"RE_TWEET_STATUS_ID\" INTEGER NOT NULL ," + // 30: reTweetStatusId
                "\"BLOCKED\" INTEGER NOT NULL ," + // 31: blocked
                "\"PIC\" TEXT," + // 32: pic
                "\"TOPIC_TITLE\" TEXT," + // 33: topicTitle
                "\"TOPIC_DESC\" TEXT," + // 34: topicDesc
                "\"TOPIC_PIC_THUMBNAIL\" TEXT," + // 35: topicPicThumbnail
                "\"TOPIC_PIC\" TEXT," + // 36: topicPic
                "\"TOPIC_PIC_HEAD\" TEXT," + // 37: topicPicHead
                "\"TOPIC_PIC_SMALL\" TEXT," + // 38: topicPicSmall
                "\"PIC_TYPE\" INTEGER NOT NULL ," + // 39: picType
                "\"TOPIC_PIC_HD\" TEXT," + // 40: topicPicHd
                "\"TOPIC_PIC_FIRST\" TEXT," + // 41: topicPicFirst
                "\"DONATE_COUNT\" INTEGER NOT NULL ," + // 42: donateCount
                "\"DONATE_SNOW_COIN\" INTEGER NOT NULL ," + // 43: donateSnowCoin
                "\"FAVOUNT\" TEXT," + // 44: favount
                "\"PROMOTION_PIC\" TEXT," + // 45: promotionPic
                "\"PROMOTION_URL\" TEXT," + // 46: promotionUrl
                "\"PROMOTION_ID\" INTEGER NOT NULL ," + // 47: promotionId
                "\"REWARD\" INTEGER NOT NULL ," + // 48: reward
                "\"NOTICE_TAG\" TEXT," + // 49: notice_tag
                "\"COMMON_EMOTION\" TEXT," + // 50: commonEmotion
                "\"REWARD_COUNT\" INTEGER NOT NULL ," + // 51: rewardCount
                "\"REWARD_AMOUNT\" INTEGER NOT NULL ," + // 52: rewardAmount
                "\"REWARD_USER_COUNT\" INTEGER NOT NULL ," + // 53: rewardUserCount
                "\"PAID_MENTION_USER_ID\" INTEGER NOT NULL ," + // 54: paidMentionUserId
                "\"PAID_MENTION_AMOUNT\" INTEGER NOT NULL ," + // 55: paidMentionAmount
                "\"IS_ANSWER\" INTEGER NOT NULL ," + // 56: isAnswer
                "\"IS_REFUSED\" INTEGER NOT NULL ," + // 57: isRefused
                "\"COMMENT_ID\" INTEGER NOT NULL ," + // 58: commentId
                "\"MARK_DESC\" TEXT," + // 59: markDesc
                "\"IS_BONUS\" INTEGER NOT NULL ," + // 60: isBonus
                "\"IS_PRIVATE\" INTEGER NOT NULL ," + // 61: isPrivate
                "\"TALK_COUNT\" INTEGER NOT NULL ," + // 62: talkCount
                "\"VIEW_COUNT\" INTEGER NOT NULL ," + // 63: viewCount
                "\"LIKED\" INTEGER NOT NULL ," + // 64: liked
                "\"SHOW_LIKE_ANIM\" INTEGER NOT NULL ," + // 65: showLikeAnim
                "\"LIKE_COUNT\" INTEGER NOT NULL ," + // 66: likeCount
                "\"POSITION_IN_RECOMMEND_TOPIC_LIST\" TEXT," + // 67: positionInRecommendTopicList
                "\"IS_SS_MULTI_PIC\" INTEGER NOT NULL ," + // 68: isSsMultiPic
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 69: timestamp
                "\"DESC\" TEXT," + // 70: desc
                "\"MARK\" INTEGER NOT NULL ," + // 71: mark
                "\"GROUP_TYPE\" INTEGER NOT NULL ," + // 72: groupType
                "\"OFFER\" TEXT," + // 73: offer
                "\"USER\" TEXT," + // 74: user
                "\"CARD\" TEXT," + // 75: card
                "\"NEW_CARD\" TEXT," + // 76: newCard
                "\"RETWEETED_STATUS\" TEXT," + // 77: retweetedStatus
                "\"PIC_SIZES\" TEXT," + // 78: picSizes
                "\"ANSWERS\" TEXT," + // 79: answers
                "\"PAID_MENTION\" TEXT," + // 80: paidMention
                "\"EXCELLENT_COMMENTS\" TEXT," + // 81: excellentComments
                "\"QUOTE_CARDS\" TEXT," + // 82: quoteCards
                "\"REPLY_USER_IMAGES\" TEXT," + // 83: replyUserImages
                "\"REPLY_USER_COUNT\" INTEGER NOT NULL ," + // 84: replyUserCount
                "\"FROM\" TEXT," + // 85: from
                "\"ADAPTER_ID\" TEXT," + // 86: adapterId
                "\"QUERY_ID\" INTEGER NOT NULL ," + // 87: queryId
                "\"LEGAL_USER_VISIBLE\" INTEGER NOT NULL ," + // 88: legalUserVisible
                "\"FORBIDDEN_RETWEET\" INTEGER NOT NULL ," + // 89: forbiddenRetweet
                "\"FORBIDDEN_COMMENT\" INTEGER NOT NULL ," + // 90: forbiddenComment
                "\"STRATEGY_ID\" INTEGER NOT NULL ," + // 91: strategyId
                "\"UNREAD_COUNT\" INTEGER NOT NULL );"); // 92: unreadCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table is a no-op. With false, SQLite reports an
        // error when there is no STATUS table. Dropping deletes every stored status.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STATUS\"";
        db.execSQL(sql);
    }

    /**
     * Writes every field of entity into stmt for an insert or update through the greenDAO Database
     * wrapper. Field with ordinal N goes to parameter N+1, because statement parameters count from
     * 1 while ordinals count from 0; for example sourceFeed, ordinal 7, goes to parameter 8. This
     * method and the SQLiteStatement overload below must bind the same values at the same
     * positions.
     */
    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, Status entity) {
        // The statement is reused across entities, and null fields are skipped rather than bound.
        // Clearing first resets every parameter to NULL, so a skipped field stores NULL instead of
        // the previous entity's value.
        stmt.clearBindings();
 
        // statusId and orderId are primitive longs and are always bound; statusId fills the _id
        // primary key, so inserting a second entity with the same statusId conflicts with the
        // existing row.
        stmt.bindLong(1, entity.getStatusId());
        stmt.bindLong(2, entity.getOrderId());
 
        // A null date is skipped and stays NULL. A set date is stored as its millisecond value:
        // new Date(1500) binds 1500 to parameter 3, and readEntity turns 1500 back into new
        // Date(1500).
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(3, createdAt.getTime());
        }
 
        java.util.Date editedAt = entity.getEditedAt();
        if (editedAt != null) {
            stmt.bindLong(4, editedAt.getTime());
        }
 
        // Strings are bound only when non-null. An empty string is not null, so it is stored as ''
        // and reads back as "", while a null title stays NULL and reads back as null.
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(6, text);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(7, source);
        }
 
        // Unboxing a null Boolean would throw, so the null check comes first. true binds 1, false
        // binds 0, and null leaves parameter 8 NULL, which readEntity turns back into null.
        Boolean sourceFeed = entity.getSourceFeed();
        if (sourceFeed != null) {
            stmt.bindLong(8, sourceFeed ? 1L: 0L);
        }
 
        String sourceLink = entity.getSourceLink();
        if (sourceLink != null) {
            stmt.bindString(9, sourceLink);
        }
 
        String sourceUrl = entity.getSourceUrl();
        if (sourceUrl != null) {
            stmt.bindString(10, sourceUrl);
        }
 
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(11, target);
        }
        // Primitive reply ids need no null check; whatever value the entity holds, including 0, is
        // written.
        stmt.bindLong(12, entity.getInReplyToStatusId());
        stmt.bindLong(13, entity.getInReplyToUserId());
 
        String inReplyToScreenName = entity.getInReplyToScreenName();
        if (inReplyToScreenName != null) {
            stmt.bindString(14, inReplyToScreenName);
        }
        // Primitive booleans are stored as 1 for true and 0 for false; readEntity turns any
        // nonzero value back into true.
        stmt.bindLong(15, entity.getFavorited() ? 1L: 0L);
        stmt.bindLong(16, entity.getTruncated() ? 1L: 0L);
 
        String thumbnailPic = entity.getThumbnailPic();
        if (thumbnailPic != null) {
            stmt.bindString(17, thumbnailPic);
        }
 
        String bmiddlePic = entity.getBmiddlePic();
        if (bmiddlePic != null) {
            stmt.bindString(18, bmiddlePic);
        }
 
        String originalPic = entity.getOriginalPic();
        if (originalPic != null) {
            stmt.bindString(19, originalPic);
        }
 
        String andthumbPic = entity.getAndthumbPic();
        if (andthumbPic != null) {
            stmt.bindString(20, andthumbPic);
        }
 
        String replyScreenName = entity.getReplyScreenName();
        if (replyScreenName != null) {
            stmt.bindString(21, replyScreenName);
        }
        // int counts are widened to long for bindLong; readEntity reads them back with getInt, so
        // any int value round-trips unchanged.
        stmt.bindLong(22, entity.getCommentsCount());
        stmt.bindLong(23, entity.getRetweetsCount());
        stmt.bindLong(24, entity.getWeixinRetweetCount());
        stmt.bindLong(25, entity.getUnread() ? 1L: 0L);
        stmt.bindLong(26, entity.getHasReply() ? 1L: 0L);
 
        String formmatedText = entity.getFormmatedText();
        if (formmatedText != null) {
            stmt.bindString(27, formmatedText);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(28, description);
        }
 
        String screenName = entity.getScreenName();
        if (screenName != null) {
            stmt.bindString(29, screenName);
        }
        stmt.bindLong(30, entity.getUserId());
        stmt.bindLong(31, entity.getReTweetStatusId());
        stmt.bindLong(32, entity.getBlocked() ? 1L: 0L);
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(33, pic);
        }
 
        String topicTitle = entity.getTopicTitle();
        if (topicTitle != null) {
            stmt.bindString(34, topicTitle);
        }
 
        String topicDesc = entity.getTopicDesc();
        if (topicDesc != null) {
            stmt.bindString(35, topicDesc);
        }
 
        String topicPicThumbnail = entity.getTopicPicThumbnail();
        if (topicPicThumbnail != null) {
            stmt.bindString(36, topicPicThumbnail);
        }
 
        String topicPic = entity.getTopicPic();
        if (topicPic != null) {
            stmt.bindString(37, topicPic);
        }
 
        String topicPicHead = entity.getTopicPicHead();
        if (topicPicHead != null) {
            stmt.bindString(38, topicPicHead);
        }
 
        String topicPicSmall = entity.getTopicPicSmall();
        if (topicPicSmall != null) {
            stmt.bindString(39, topicPicSmall);
        }
        // picType is an int stored as a plain number; this DAO attaches no meaning to its values.
        stmt.bindLong(40, entity.getPicType());
 
        String topicPicHd = entity.getTopicPicHd();
        if (topicPicHd != null) {
            stmt.bindString(41, topicPicHd);
        }
 
        String topicPicFirst = entity.getTopicPicFirst();
        if (topicPicFirst != null) {
            stmt.bindString(42, topicPicFirst);
        }
        stmt.bindLong(43, entity.getDonateCount());
        stmt.bindLong(44, entity.getDonateSnowCoin());
 
        String favount = entity.getFavount();
        if (favount != null) {
            stmt.bindString(45, favount);
        }
 
        String promotionPic = entity.getPromotionPic();
        if (promotionPic != null) {
            stmt.bindString(46, promotionPic);
        }
 
        String promotionUrl = entity.getPromotionUrl();
        if (promotionUrl != null) {
            stmt.bindString(47, promotionUrl);
        }
        stmt.bindLong(48, entity.getPromotionId());
        stmt.bindLong(49, entity.getReward() ? 1L: 0L);
 
        String notice_tag = entity.getNotice_tag();
        if (notice_tag != null) {
            stmt.bindString(50, notice_tag);
        }
 
        // An object field is bound as the text its converter produces, and only when non-null; a
        // null commonEmotion leaves the COMMON_EMOTION column NULL and reads back as null without
        // calling the converter.
        CommonEmotion commonEmotion = entity.getCommonEmotion();
        if (commonEmotion != null) {
            stmt.bindString(51, commonEmotionConverter.toJson5(commonEmotion));
        }
        stmt.bindLong(52, entity.getRewardCount());
        // rewardAmount is a long and is read back with getLong, unlike the int counts around it.
        stmt.bindLong(53, entity.getRewardAmount());
        stmt.bindLong(54, entity.getRewardUserCount());
        stmt.bindLong(55, entity.getPaidMentionUserId());
        stmt.bindLong(56, entity.getPaidMentionAmount());
        // These flags are read through isAnswer, isRefused, isBonus and isPrivate, while
        // readEntity writes them through setIsAnswer and the like. Both forms have to keep
        // referring to the same fields.
        stmt.bindLong(57, entity.isAnswer() ? 1L: 0L);
        stmt.bindLong(58, entity.isRefused() ? 1L: 0L);
        stmt.bindLong(59, entity.getCommentId());
 
        String markDesc = entity.getMarkDesc();
        if (markDesc != null) {
            stmt.bindString(60, markDesc);
        }
        stmt.bindLong(61, entity.isBonus() ? 1L: 0L);
        stmt.bindLong(62, entity.isPrivate() ? 1L: 0L);
        stmt.bindLong(63, entity.getTalkCount());
        stmt.bindLong(64, entity.getViewCount());
        stmt.bindLong(65, entity.getLiked() ? 1L: 0L);
        stmt.bindLong(66, entity.getShowLikeAnim() ? 1L: 0L);
        stmt.bindLong(67, entity.getLikeCount());
 
        String positionInRecommendTopicList = entity.getPositionInRecommendTopicList();
        if (positionInRecommendTopicList != null) {
            stmt.bindString(68, positionInRecommendTopicList);
        }
        stmt.bindLong(69, entity.getIsSsMultiPic() ? 1L: 0L);
        // timestamp is a plain long, unlike createdAt and editedAt, which go through
        // java.util.Date and may be NULL.
        stmt.bindLong(70, entity.getTimestamp());
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(71, desc);
        }
        stmt.bindLong(72, entity.getMark());
        // groupType is declared long and bound as long.
        stmt.bindLong(73, entity.getGroupType());
 
        // Each of the converter-backed fields from here to replyUserImages follows the same rule:
        // null is skipped, and a non-null value is bound as the text its converter returns.
        Offer offer = entity.getOffer();
        if (offer != null) {
            stmt.bindString(74, offerConverter.toJson8(offer));
        }
 
        User user = entity.getUser();
        if (user != null) {
            stmt.bindString(75, userConverter.toJson12(user));
        }
 
        Card card = entity.getCard();
        if (card != null) {
            stmt.bindString(76, cardConverter.toJson3(card));
        }
 
        NewCard newCard = entity.getNewCard();
        if (newCard != null) {
            stmt.bindString(77, newCardConverter.toJson7(newCard));
        }
 
        // The nested Status is written with retweetedStatusConverter; a retweeted status that
        // holds its own retweet is serialised as one text value inside this column.
        Status retweetedStatus = entity.getRetweetedStatus();
        if (retweetedStatus != null) {
            stmt.bindString(78, retweetedStatusConverter.toJson6(retweetedStatus));
        }
 
        // A list is written only when non-null. An empty list is passed to the converter and
        // stored as whatever text it returns, so on reading it is told apart from a missing list,
        // which stays NULL.
        List<PicSize> picSizes = entity.getPicSizes();
        if (picSizes != null) {
            stmt.bindString(79, picSizesConverter.toJson10(picSizes));
        }
 
        // answers and excellentComments both go through toJson4 but use separate converter
        // instances.
        List<Comment> answers = entity.getAnswers();
        if (answers != null) {
            stmt.bindString(80, answersConverter.toJson4(answers));
        }
 
        List<PaidMention> paidMention = entity.getPaidMention();
        if (paidMention != null) {
            stmt.bindString(81, paidMentionConverter.toJson9(paidMention));
        }
 
        List<Comment> excellentComments = entity.getExcellentComments();
        if (excellentComments != null) {
            stmt.bindString(82, excellentCommentsConverter.toJson4(excellentComments));
        }
 
        List<QuoteCards> quoteCards = entity.getQuoteCards();
        if (quoteCards != null) {
            stmt.bindString(83, quoteCardsConverter.toJson11(quoteCards));
        }
 
        List<String> replyUserImages = entity.getReplyUserImages();
        if (replyUserImages != null) {
            stmt.bindString(84, replyUserImagesConverter.toJson1(replyUserImages));
        }
        // replyUserCount is a long, although it sits among list columns; it is always bound.
        stmt.bindLong(85, entity.getReplyUserCount());
 
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(86, from);
        }
 
        String adapterId = entity.getAdapterId();
        if (adapterId != null) {
            stmt.bindString(87, adapterId);
        }
        // queryId is a primitive long and is always bound.
        stmt.bindLong(88, entity.getQueryId());
        stmt.bindLong(89, entity.getLegalUserVisible() ? 1L: 0L);
        stmt.bindLong(90, entity.getForbiddenRetweet() ? 1L: 0L);
        stmt.bindLong(91, entity.getForbiddenComment() ? 1L: 0L);
        stmt.bindLong(92, entity.getStrategyId());
        // Last parameter, 93, matching ordinal 92 and the final column in createTable.
        stmt.bindLong(93, entity.getUnreadCount());
    }

    /**
     * Same binding as the Database overload above, but on an Android SQLiteStatement; greenDAO may
     * use either, so a change to one has to be copied to the other, or rows written by each path
     * will differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Status entity) {
        // Cleared for the same reason as in the other overload: skipped null fields must end up
        // NULL, not keep an earlier entity's value.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getStatusId());
        stmt.bindLong(2, entity.getOrderId());
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(3, createdAt.getTime());
        }
 
        java.util.Date editedAt = entity.getEditedAt();
        if (editedAt != null) {
            stmt.bindLong(4, editedAt.getTime());
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(6, text);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(7, source);
        }
 
        // A nullable Boolean, as above: only non-null values are unboxed and bound, as 1 or 0.
        Boolean sourceFeed = entity.getSourceFeed();
        if (sourceFeed != null) {
            stmt.bindLong(8, sourceFeed ? 1L: 0L);
        }
 
        String sourceLink = entity.getSourceLink();
        if (sourceLink != null) {
            stmt.bindString(9, sourceLink);
        }
 
        String sourceUrl = entity.getSourceUrl();
        if (sourceUrl != null) {
            stmt.bindString(10, sourceUrl);
        }
 
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(11, target);
        }
        stmt.bindLong(12, entity.getInReplyToStatusId());
        stmt.bindLong(13, entity.getInReplyToUserId());
 
        String inReplyToScreenName = entity.getInReplyToScreenName();
        if (inReplyToScreenName != null) {
            stmt.bindString(14, inReplyToScreenName);
        }
        stmt.bindLong(15, entity.getFavorited() ? 1L: 0L);
        stmt.bindLong(16, entity.getTruncated() ? 1L: 0L);
 
        String thumbnailPic = entity.getThumbnailPic();
        if (thumbnailPic != null) {
            stmt.bindString(17, thumbnailPic);
        }
 
        String bmiddlePic = entity.getBmiddlePic();
        if (bmiddlePic != null) {
            stmt.bindString(18, bmiddlePic);
        }
 
        String originalPic = entity.getOriginalPic();
        if (originalPic != null) {
            stmt.bindString(19, originalPic);
        }
 
        String andthumbPic = entity.getAndthumbPic();
        if (andthumbPic != null) {
            stmt.bindString(20, andthumbPic);
        }
 
        String replyScreenName = entity.getReplyScreenName();
        if (replyScreenName != null) {
            stmt.bindString(21, replyScreenName);
        }
        stmt.bindLong(22, entity.getCommentsCount());
        stmt.bindLong(23, entity.getRetweetsCount());
        stmt.bindLong(24, entity.getWeixinRetweetCount());
        stmt.bindLong(25, entity.getUnread() ? 1L: 0L);
        stmt.bindLong(26, entity.getHasReply() ? 1L: 0L);
 
        String formmatedText = entity.getFormmatedText();
        if (formmatedText != null) {
            stmt.bindString(27, formmatedText);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(28, description);
        }
 
        String screenName = entity.getScreenName();
        if (screenName != null) {
            stmt.bindString(29, screenName);
        }
        stmt.bindLong(30, entity.getUserId());
        stmt.bindLong(31, entity.getReTweetStatusId());
        stmt.bindLong(32, entity.getBlocked() ? 1L: 0L);
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(33, pic);
        }
 
        String topicTitle = entity.getTopicTitle();
        if (topicTitle != null) {
            stmt.bindString(34, topicTitle);
        }
 
        String topicDesc = entity.getTopicDesc();
        if (topicDesc != null) {
            stmt.bindString(35, topicDesc);
        }
 
        String topicPicThumbnail = entity.getTopicPicThumbnail();
        if (topicPicThumbnail != null) {
            stmt.bindString(36, topicPicThumbnail);
        }
 
        String topicPic = entity.getTopicPic();
        if (topicPic != null) {
            stmt.bindString(37, topicPic);
        }
 
        String topicPicHead = entity.getTopicPicHead();
        if (topicPicHead != null) {
            stmt.bindString(38, topicPicHead);
        }
 
        String topicPicSmall = entity.getTopicPicSmall();
        if (topicPicSmall != null) {
            stmt.bindString(39, topicPicSmall);
        }
        stmt.bindLong(40, entity.getPicType());
 
        String topicPicHd = entity.getTopicPicHd();
        if (topicPicHd != null) {
            stmt.bindString(41, topicPicHd);
        }
 
        String topicPicFirst = entity.getTopicPicFirst();
        if (topicPicFirst != null) {
            stmt.bindString(42, topicPicFirst);
        }
        stmt.bindLong(43, entity.getDonateCount());
        stmt.bindLong(44, entity.getDonateSnowCoin());
 
        String favount = entity.getFavount();
        if (favount != null) {
            stmt.bindString(45, favount);
        }
 
        String promotionPic = entity.getPromotionPic();
        if (promotionPic != null) {
            stmt.bindString(46, promotionPic);
        }
 
        String promotionUrl = entity.getPromotionUrl();
        if (promotionUrl != null) {
            stmt.bindString(47, promotionUrl);
        }
        stmt.bindLong(48, entity.getPromotionId());
        stmt.bindLong(49, entity.getReward() ? 1L: 0L);
 
        String notice_tag = entity.getNotice_tag();
        if (notice_tag != null) {
            stmt.bindString(50, notice_tag);
        }
 
        // Converter output for commonEmotion goes to parameter 51, which is ordinal 50, the
        // COMMON_EMOTION column.
        CommonEmotion commonEmotion = entity.getCommonEmotion();
        if (commonEmotion != null) {
            stmt.bindString(51, commonEmotionConverter.toJson5(commonEmotion));
        }
        stmt.bindLong(52, entity.getRewardCount());
        stmt.bindLong(53, entity.getRewardAmount());
        stmt.bindLong(54, entity.getRewardUserCount());
        stmt.bindLong(55, entity.getPaidMentionUserId());
        stmt.bindLong(56, entity.getPaidMentionAmount());
        stmt.bindLong(57, entity.isAnswer() ? 1L: 0L);
        stmt.bindLong(58, entity.isRefused() ? 1L: 0L);
        stmt.bindLong(59, entity.getCommentId());
 
        String markDesc = entity.getMarkDesc();
        if (markDesc != null) {
            stmt.bindString(60, markDesc);
        }
        stmt.bindLong(61, entity.isBonus() ? 1L: 0L);
        stmt.bindLong(62, entity.isPrivate() ? 1L: 0L);
        stmt.bindLong(63, entity.getTalkCount());
        stmt.bindLong(64, entity.getViewCount());
        stmt.bindLong(65, entity.getLiked() ? 1L: 0L);
        stmt.bindLong(66, entity.getShowLikeAnim() ? 1L: 0L);
        stmt.bindLong(67, entity.getLikeCount());
 
        String positionInRecommendTopicList = entity.getPositionInRecommendTopicList();
        if (positionInRecommendTopicList != null) {
            stmt.bindString(68, positionInRecommendTopicList);
        }
        stmt.bindLong(69, entity.getIsSsMultiPic() ? 1L: 0L);
        stmt.bindLong(70, entity.getTimestamp());
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(71, desc);
        }
        stmt.bindLong(72, entity.getMark());
        stmt.bindLong(73, entity.getGroupType());
 
        Offer offer = entity.getOffer();
        if (offer != null) {
            stmt.bindString(74, offerConverter.toJson8(offer));
        }
 
        User user = entity.getUser();
        if (user != null) {
            stmt.bindString(75, userConverter.toJson12(user));
        }
 
        Card card = entity.getCard();
        if (card != null) {
            stmt.bindString(76, cardConverter.toJson3(card));
        }
 
        NewCard newCard = entity.getNewCard();
        if (newCard != null) {
            stmt.bindString(77, newCardConverter.toJson7(newCard));
        }
 
        // The nested retweeted Status is written with the same converter as in the other overload,
        // so rows written through either path read back the same way.
        Status retweetedStatus = entity.getRetweetedStatus();
        if (retweetedStatus != null) {
            stmt.bindString(78, retweetedStatusConverter.toJson6(retweetedStatus));
        }
 
        List<PicSize> picSizes = entity.getPicSizes();
        if (picSizes != null) {
            stmt.bindString(79, picSizesConverter.toJson10(picSizes));
        }
 
        List<Comment> answers = entity.getAnswers();
        if (answers != null) {
            stmt.bindString(80, answersConverter.toJson4(answers));
        }
 
        List<PaidMention> paidMention = entity.getPaidMention();
        if (paidMention != null) {
            stmt.bindString(81, paidMentionConverter.toJson9(paidMention));
        }
 
        List<Comment> excellentComments = entity.getExcellentComments();
        if (excellentComments != null) {
            stmt.bindString(82, excellentCommentsConverter.toJson4(excellentComments));
        }
 
        List<QuoteCards> quoteCards = entity.getQuoteCards();
        if (quoteCards != null) {
            stmt.bindString(83, quoteCardsConverter.toJson11(quoteCards));
        }
 
        // replyUserImages uses toJson1 here exactly as in the other overload.
        List<String> replyUserImages = entity.getReplyUserImages();
        if (replyUserImages != null) {
            stmt.bindString(84, replyUserImagesConverter.toJson1(replyUserImages));
        }
        stmt.bindLong(85, entity.getReplyUserCount());
 
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(86, from);
        }
 
        String adapterId = entity.getAdapterId();
        if (adapterId != null) {
            stmt.bindString(87, adapterId);
        }
        stmt.bindLong(88, entity.getQueryId());
        stmt.bindLong(89, entity.getLegalUserVisible() ? 1L: 0L);
        stmt.bindLong(90, entity.getForbiddenRetweet() ? 1L: 0L);
        stmt.bindLong(91, entity.getForbiddenComment() ? 1L: 0L);
        stmt.bindLong(92, entity.getStrategyId());
        // unreadCount at 93 closes the parameter list; the count of bound positions must equal the
        // 93 columns.
        stmt.bindLong(93, entity.getUnreadCount());
    }

    /**
     * Reads the primary key from the first column of this entity's block in the cursor; offset
     * lets the entity's columns begin anywhere in the row.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read with getLong and boxed as a Long, so _id is never reported as null here.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Status readEntity(Cursor cursor, int offset) {
        // Builds a new Status by passing all 93 column values to its constructor in ordinal order.
        // Column offset+N holds field N: with offset 10, statusId comes from column 10 and title
        // from column 14. Nullable columns are checked with isNull first, so NULL becomes null
        // instead of 0, false or an empty string.
        Status entity = new Status(
            cursor.getLong(offset + 0), // statusId
            cursor.getLong(offset + 1), // orderId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // createdAt
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // editedAt
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // text
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // source
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // sourceFeed
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // sourceLink
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // sourceUrl
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // target
            cursor.getLong(offset + 11), // inReplyToStatusId
            cursor.getLong(offset + 12), // inReplyToUserId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // inReplyToScreenName
            cursor.getShort(offset + 14) != 0, // favorited
            cursor.getShort(offset + 15) != 0, // truncated
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // thumbnailPic
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // bmiddlePic
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // originalPic
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // andthumbPic
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // replyScreenName
            cursor.getInt(offset + 21), // commentsCount
            cursor.getInt(offset + 22), // retweetsCount
            cursor.getInt(offset + 23), // weixinRetweetCount
            cursor.getShort(offset + 24) != 0, // unread
            cursor.getShort(offset + 25) != 0, // hasReply
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // formmatedText
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // description
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // screenName
            cursor.getLong(offset + 29), // userId
            cursor.getLong(offset + 30), // reTweetStatusId
            cursor.getShort(offset + 31) != 0, // blocked
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // pic
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // topicTitle
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // topicDesc
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // topicPicThumbnail
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // topicPic
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // topicPicHead
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // topicPicSmall
            cursor.getInt(offset + 39), // picType
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // topicPicHd
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // topicPicFirst
            cursor.getInt(offset + 42), // donateCount
            cursor.getInt(offset + 43), // donateSnowCoin
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // favount
            cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45), // promotionPic
            cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46), // promotionUrl
            cursor.getLong(offset + 47), // promotionId
            cursor.getShort(offset + 48) != 0, // reward
            cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49), // notice_tag
            cursor.isNull(offset + 50) ? null : commonEmotionConverter.fromJson5(cursor.getString(offset + 50)), // commonEmotion
            cursor.getInt(offset + 51), // rewardCount
            cursor.getLong(offset + 52), // rewardAmount
            cursor.getInt(offset + 53), // rewardUserCount
            cursor.getLong(offset + 54), // paidMentionUserId
            cursor.getInt(offset + 55), // paidMentionAmount
            cursor.getShort(offset + 56) != 0, // isAnswer
            cursor.getShort(offset + 57) != 0, // isRefused
            cursor.getLong(offset + 58), // commentId
            cursor.isNull(offset + 59) ? null : cursor.getString(offset + 59), // markDesc
            cursor.getShort(offset + 60) != 0, // isBonus
            cursor.getShort(offset + 61) != 0, // isPrivate
            cursor.getInt(offset + 62), // talkCount
            cursor.getInt(offset + 63), // viewCount
            cursor.getShort(offset + 64) != 0, // liked
            cursor.getShort(offset + 65) != 0, // showLikeAnim
            cursor.getInt(offset + 66), // likeCount
            cursor.isNull(offset + 67) ? null : cursor.getString(offset + 67), // positionInRecommendTopicList
            cursor.getShort(offset + 68) != 0, // isSsMultiPic
            cursor.getLong(offset + 69), // timestamp
            cursor.isNull(offset + 70) ? null : cursor.getString(offset + 70), // desc
            cursor.getInt(offset + 71), // mark
            cursor.getLong(offset + 72), // groupType
            cursor.isNull(offset + 73) ? null : offerConverter.fromJson8(cursor.getString(offset + 73)), // offer
            cursor.isNull(offset + 74) ? null : userConverter.fromJson12(cursor.getString(offset + 74)), // user
            cursor.isNull(offset + 75) ? null : cardConverter.fromJson3(cursor.getString(offset + 75)), // card
            cursor.isNull(offset + 76) ? null : newCardConverter.fromJson7(cursor.getString(offset + 76)), // newCard
            cursor.isNull(offset + 77) ? null : retweetedStatusConverter.fromJson6(cursor.getString(offset + 77)), // retweetedStatus
            cursor.isNull(offset + 78) ? null : picSizesConverter.fromJson10(cursor.getString(offset + 78)), // picSizes
            cursor.isNull(offset + 79) ? null : answersConverter.fromJson4(cursor.getString(offset + 79)), // answers
            cursor.isNull(offset + 80) ? null : paidMentionConverter.fromJson9(cursor.getString(offset + 80)), // paidMention
            cursor.isNull(offset + 81) ? null : excellentCommentsConverter.fromJson4(cursor.getString(offset + 81)), // excellentComments
            cursor.isNull(offset + 82) ? null : quoteCardsConverter.fromJson11(cursor.getString(offset + 82)), // quoteCards
            cursor.isNull(offset + 83) ? null : replyUserImagesConverter.fromJson1(cursor.getString(offset + 83)), // replyUserImages
            cursor.getLong(offset + 84), // replyUserCount
            cursor.isNull(offset + 85) ? null : cursor.getString(offset + 85), // from
            cursor.isNull(offset + 86) ? null : cursor.getString(offset + 86), // adapterId
            cursor.getLong(offset + 87), // queryId
            cursor.getShort(offset + 88) != 0, // legalUserVisible
            cursor.getShort(offset + 89) != 0, // forbiddenRetweet
            cursor.getShort(offset + 90) != 0, // forbiddenComment
            cursor.getInt(offset + 91), // strategyId
            cursor.getInt(offset + 92) // unreadCount
        );
        // The entity is returned fully populated; converter-backed fields hold newly decoded
        // objects, not shared instances.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Status entity, int offset) {
        // Refills an existing Status from the cursor instead of allocating one, reading the same
        // columns at the same offsets as the constructor form. Every field is assigned, and fields
        // whose column is NULL are set to null, so nothing from the entity's earlier state
        // survives.
        entity.setStatusId(cursor.getLong(offset + 0));
        entity.setOrderId(cursor.getLong(offset + 1));
        // NULL becomes null. Otherwise the stored milliseconds become a new Date, so 1500 becomes
        // new Date(1500).
        entity.setCreatedAt(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setEditedAt(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSource(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // The nullable Boolean keeps its three states: NULL gives null, 0 gives false, and any
        // other number gives true.
        entity.setSourceFeed(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setSourceLink(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSourceUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTarget(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setInReplyToStatusId(cursor.getLong(offset + 11));
        entity.setInReplyToUserId(cursor.getLong(offset + 12));
        entity.setInReplyToScreenName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        // Primitive flags have NOT NULL columns and are read without an isNull check; 0 reads as
        // false and any other value as true.
        entity.setFavorited(cursor.getShort(offset + 14) != 0);
        entity.setTruncated(cursor.getShort(offset + 15) != 0);
        entity.setThumbnailPic(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setBmiddlePic(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setOriginalPic(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setAndthumbPic(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setReplyScreenName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        // Counts are read with getInt, matching how they were bound from int fields.
        entity.setCommentsCount(cursor.getInt(offset + 21));
        entity.setRetweetsCount(cursor.getInt(offset + 22));
        entity.setWeixinRetweetCount(cursor.getInt(offset + 23));
        entity.setUnread(cursor.getShort(offset + 24) != 0);
        entity.setHasReply(cursor.getShort(offset + 25) != 0);
        entity.setFormmatedText(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setDescription(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setScreenName(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setUserId(cursor.getLong(offset + 29));
        entity.setReTweetStatusId(cursor.getLong(offset + 30));
        entity.setBlocked(cursor.getShort(offset + 31) != 0);
        entity.setPic(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setTopicTitle(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setTopicDesc(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setTopicPicThumbnail(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setTopicPic(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setTopicPicHead(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setTopicPicSmall(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setPicType(cursor.getInt(offset + 39));
        entity.setTopicPicHd(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setTopicPicFirst(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setDonateCount(cursor.getInt(offset + 42));
        entity.setDonateSnowCoin(cursor.getInt(offset + 43));
        entity.setFavount(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setPromotionPic(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
        entity.setPromotionUrl(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
        entity.setPromotionId(cursor.getLong(offset + 47));
        entity.setReward(cursor.getShort(offset + 48) != 0);
        entity.setNotice_tag(cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49));
        // The converter runs only on non-NULL text; a NULL column sets commonEmotion to null
        // without calling fromJson5.
        entity.setCommonEmotion(cursor.isNull(offset + 50) ? null : commonEmotionConverter.fromJson5(cursor.getString(offset + 50)));
        entity.setRewardCount(cursor.getInt(offset + 51));
        // rewardAmount is read with getLong so values beyond the int range survive.
        entity.setRewardAmount(cursor.getLong(offset + 52));
        entity.setRewardUserCount(cursor.getInt(offset + 53));
        entity.setPaidMentionUserId(cursor.getLong(offset + 54));
        entity.setPaidMentionAmount(cursor.getInt(offset + 55));
        entity.setIsAnswer(cursor.getShort(offset + 56) != 0);
        entity.setIsRefused(cursor.getShort(offset + 57) != 0);
        entity.setCommentId(cursor.getLong(offset + 58));
        entity.setMarkDesc(cursor.isNull(offset + 59) ? null : cursor.getString(offset + 59));
        entity.setIsBonus(cursor.getShort(offset + 60) != 0);
        entity.setIsPrivate(cursor.getShort(offset + 61) != 0);
        entity.setTalkCount(cursor.getInt(offset + 62));
        entity.setViewCount(cursor.getInt(offset + 63));
        entity.setLiked(cursor.getShort(offset + 64) != 0);
        entity.setShowLikeAnim(cursor.getShort(offset + 65) != 0);
        entity.setLikeCount(cursor.getInt(offset + 66));
        entity.setPositionInRecommendTopicList(cursor.isNull(offset + 67) ? null : cursor.getString(offset + 67));
        entity.setIsSsMultiPic(cursor.getShort(offset + 68) != 0);
        entity.setTimestamp(cursor.getLong(offset + 69));
        entity.setDesc(cursor.isNull(offset + 70) ? null : cursor.getString(offset + 70));
        entity.setMark(cursor.getInt(offset + 71));
        entity.setGroupType(cursor.getLong(offset + 72));
        // Offer, user, card and newCard each decode their column with the converter that encoded
        // it in bindValues; a different converter here would misread stored rows.
        entity.setOffer(cursor.isNull(offset + 73) ? null : offerConverter.fromJson8(cursor.getString(offset + 73)));
        entity.setUser(cursor.isNull(offset + 74) ? null : userConverter.fromJson12(cursor.getString(offset + 74)));
        entity.setCard(cursor.isNull(offset + 75) ? null : cardConverter.fromJson3(cursor.getString(offset + 75)));
        entity.setNewCard(cursor.isNull(offset + 76) ? null : newCardConverter.fromJson7(cursor.getString(offset + 76)));
        // Rebuilds the nested retweeted Status from its text, not from another row of the table.
        entity.setRetweetedStatus(cursor.isNull(offset + 77) ? null : retweetedStatusConverter.fromJson6(cursor.getString(offset + 77)));
        entity.setPicSizes(cursor.isNull(offset + 78) ? null : picSizesConverter.fromJson10(cursor.getString(offset + 78)));
        // answers and excellentComments both decode with fromJson4, through separate converter
        // instances.
        entity.setAnswers(cursor.isNull(offset + 79) ? null : answersConverter.fromJson4(cursor.getString(offset + 79)));
        entity.setPaidMention(cursor.isNull(offset + 80) ? null : paidMentionConverter.fromJson9(cursor.getString(offset + 80)));
        entity.setExcellentComments(cursor.isNull(offset + 81) ? null : excellentCommentsConverter.fromJson4(cursor.getString(offset + 81)));
        entity.setQuoteCards(cursor.isNull(offset + 82) ? null : quoteCardsConverter.fromJson11(cursor.getString(offset + 82)));
        // replyUserImages is decoded with fromJson1, the counterpart of toJson1 in bindValues.
        entity.setReplyUserImages(cursor.isNull(offset + 83) ? null : replyUserImagesConverter.fromJson1(cursor.getString(offset + 83)));
        entity.setReplyUserCount(cursor.getLong(offset + 84));
        entity.setFrom(cursor.isNull(offset + 85) ? null : cursor.getString(offset + 85));
        entity.setAdapterId(cursor.isNull(offset + 86) ? null : cursor.getString(offset + 86));
        // queryId is read with getLong, matching its long binding.
        entity.setQueryId(cursor.getLong(offset + 87));
        entity.setLegalUserVisible(cursor.getShort(offset + 88) != 0);
        entity.setForbiddenRetweet(cursor.getShort(offset + 89) != 0);
        entity.setForbiddenComment(cursor.getShort(offset + 90) != 0);
        entity.setStrategyId(cursor.getInt(offset + 91));
        // Last column, offset+92, matching parameter 93 in bindValues.
        entity.setUnreadCount(cursor.getInt(offset + 92));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Status entity, long rowId) {
        // After an insert the base class passes the SQLite row id. Because _id is INTEGER PRIMARY
        // KEY, that row id is the stored _id value, so setting it on the entity keeps the
        // in-memory key equal to the row's key.
        entity.setStatusId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Status entity) {
        // Returns null only when entity itself is null. For any real entity the primitive statusId
        // is boxed, so a status with id 0 still reports the key 0L.
        if(entity != null) {
            return entity.getStatusId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Status entity) {
        // Always throws UnsupportedOperationException, whatever entity is passed; code that needs
        // the key reads it through getKey.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true on every call, which the base class checks to decide whether Status
        // entities may be updated.
        return true;
    }
    
}
