package com.sollenex.android.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.http.ApiClient;
import com.sollenex.android.account.model.FileUploadResult;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.util.TextFormatter;

import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.RecommendCard;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.StatusArrayList;
import com.sollenex.android.community.model.StatusRecommend;
import com.sollenex.android.community.timeline.model.TimelineBanner;
import com.sollenex.android.community.timeline.model.TimelineRecommend;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.business.community.model.PaidMention;
import com.sollenex.business.community.model.PicSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;

/**
 * Helpers for the pictures of statuses and comments. A picture URL may carry a size suffix after
 * "!" ("a.jpg!thumb.jpg"); the part before it is the original.
 */
public class StatusUtil {

    /**
     * A picture at least this many times taller than wide is shown as a long picture.
     */
    static final float LONG_RATIO = 3f;

    protected StatusUtil() {
    }

    // ---- send button ----

    /** Send button states: content to send, nothing to send, and the same two for a paid answer. */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_EMPTY = 1;
    public static final int STATE_PAID = 2;
    public static final int STATE_PAID_EMPTY = 3;

    /**
     * The send button's look: grey and plain while there is nothing to send, bold and blue when
     * there is, gold for a paid answer.
     */
    public static void applyState(int state, TextView button, Context context) {
        if (state == STATE_EMPTY || state == STATE_PAID_EMPTY) {
            button.setTypeface(null, Typeface.NORMAL);
            button.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_disabled_text_color, context));
        } else {
            button.setTypeface(null, Typeface.BOLD);
            button.setTextColor(context.getResources().getColor(state == STATE_PAID ? R.color.gold_color : R.color.blu_level2));
        }
    }

    // ---- posting ----

    private static final AtomicInteger TASK_ID = new AtomicInteger();

    /** A new id for one send; its result comes back under it (extra_task_id). */
    public static int nextTaskId() {
        return TASK_ID.incrementAndGet();
    }

    /** Uploads the picture file at path; its result carries the file's name (message) and the folder url. */
    public static Observable<FileUploadResult> uploadImage(Context context, ApiClient client, String path) {
        return Observable.create(subscriber -> {
            ByteArrayOutputStream bytes = ImageUtils.toByteStream(path);
            if (bytes == null) {
                subscriber.onError(new FileNotFoundException(path));
                return;
            }
            client.uploadImage(bytes.toByteArray(), new File(path).getName(), resultListener(subscriber));
        });
    }

    /** Uploads the pictures one after the other; the results come in the order of paths. */
    public static Observable<List<FileUploadResult>> uploadImages(Context context, ApiClient client, ArrayList<String> paths) {
        return Observable.from(paths).concatMap(path -> uploadImage(context, client, path)).toList();
    }

    /** The text with an uploaded picture (its file name and folder url) after it, as status HTML. */
    public static String appendImage(String text, String fileName, String url) {
        return text + String.format(Locale.CHINA, "<br/><img class=\"ke_img\" src=\"%s/%s!custom.jpg\" />", url, fileName);
    }

    /**
     * Posts a new status (CommunityHttpApi.postStatus: moduleId goes as module_id); longText has
     * no field in that request. listener, when given, hears the answer too.
     */
    public static Observable<Status> postStatus(Context context, ApiClient client, String moduleId, String title, String text,
                                                boolean longText, String cardType, String cardParam, boolean firstPosted,
                                                boolean original, boolean isPrivate, boolean legalUserVisible,
                                                ResponseListener<Status> listener) {
        return Observable.create(subscriber -> client.postStatus(title, text, moduleId, cardType, cardParam, firstPosted,
                original, isPrivate, legalUserVisible, resultListener(subscriber, listener)));
    }

    /** Comments on a status, or replies to comment; a picture (imagePath) is uploaded first and put after the text. */
    public static Observable<Comment> postComment(Context context, ApiClient client, long statusId, Comment comment, String text,
                                                  boolean retweet, String imagePath) {
        long cid = comment == null ? 0 : comment.getId();
        return withImage(context, client, text, imagePath).concatMap(content -> Observable.<Comment>create(subscriber ->
                client.postReply(statusId, cid, content, retweet, resultListener(subscriber))));
    }

    /**
     * Answers a paid question put on a status or a comment (targetType, sent as qtype); a refused
     * answer takes no charge. showResult is the caller's: the result screen follows the answer.
     */
    public static Observable<Comment> postPaidAnswer(Context context, ApiClient client, long statusId, Comment comment, String text,
                                                     boolean retweet, String imagePath, boolean answer, boolean refused,
                                                     String targetType, boolean showResult) {
        long cid = comment == null ? 0 : comment.getId();
        return withImage(context, client, text, imagePath).concatMap(content -> Observable.<Comment>create(subscriber ->
                client.postReplyWithOptions(statusId, cid, content, retweet, true, answer, !refused, targetType,
                        resultListener(subscriber))));
    }

    /**
     * The notice of paid questions, shown on the first visit of the screen that picks whom to ask:
     * once shown, the "pay_ask_first_in" flag is set and it is not shown again.
     */
    public static void showPayAskGuide(Activity activity) {
        CommonDialog.create(activity)
                .setDialogTitle(activity.getString(R.string.pay_ask_guide_title))
                .setMessage(activity.getString(R.string.pay_ask_guide_message))
                .setMidButton(activity.getString(R.string.i_know))
                .show();
        PreferenceHelper.setPayAskFirstIn(true);
    }

    /** Reposts status with text; mode goes as the forward flag. A picture is uploaded first and put after the text. */
    public static Observable<Status> retweet(Context context, ApiClient client, Status status, String text, int mode, String imagePath) {
        return withImage(context, client, text, imagePath).concatMap(content -> Observable.<Status>create(subscriber ->
                client.repostStatus(status.getStatusId(), content, mode, resultListener(subscriber))));
    }

    private static Observable<String> withImage(Context context, ApiClient client, String text, String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return Observable.just(text);
        }
        return uploadImage(context, client, imagePath).map(result -> appendImage(text, result.getMessage(), result.getUrl()));
    }

    private static <T> ResponseListener<T> resultListener(rx.Subscriber<? super T> subscriber) {
        return resultListener(subscriber, null);
    }

    private static <T> ResponseListener<T> resultListener(rx.Subscriber<? super T> subscriber, ResponseListener<T> also) {
        return new ResponseListener<T>() {
            @Override
            public void onResponse(T response) {
                if (also != null) {
                    also.onResponse(response);
                }
                subscriber.onNext(response);
                subscriber.onCompleted();
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                if (also != null) {
                    also.onErrorResponse(error);
                }
                subscriber.onError(error);
            }
        };
    }

    // ---- urls ----

    /**
     * The original picture: the URL without its "!" size suffix.
     */
    public static String toBaseUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int bang = url.indexOf('!');
        return bang >= 0 ? url.substring(0, bang) : url;
    }

    public static String getBaseImageUrl(String url) {
        return toBaseUrl(url);
    }

    public static String getOriginImageUrl(String url) {
        return toBaseUrl(url);
    }

    public static String toLargeUrl(String url) {
        return toBaseUrl(url);
    }

    /**
     * A key that is the same for every size of one picture.
     */
    public static String urlKey(String url) {
        String base = toBaseUrl(url);
        if (base == null) {
            return "";
        }
        int query = base.indexOf('?');
        return query >= 0 ? base.substring(0, query) : base;
    }

    /**
     * The 660 px wide version shown in a status.
     */
    public static String buildImageUrl(String url) {
        return TextUtils.isEmpty(url) ? url : toBaseUrl(url) + "!custom660.jpg";
    }

    /**
     * The thumbnail of a picture.
     */
    public static String getImageUrl(String url) {
        return TextUtils.isEmpty(url) ? url : toBaseUrl(url) + "!thumb.jpg";
    }

    /** The thumbnail of a status's first picture; null when it has none. */
    public static String getImageUrl(Status status) {
        if (status == null || TextUtils.isEmpty(status.getPic())) {
            return null;
        }
        return getImageUrl(status.getPic().split(",")[0]);
    }

    public static String getImageUrl(Comment comment) {
        return getCommentImageUrl(comment);
    }

    /**
     * The first picture of a comment; null when it has none.
     */
    public static String getCommentImageUrl(Comment comment) {
        if (comment == null || TextUtils.isEmpty(comment.getCommentPicture())) {
            return null;
        }
        return comment.getCommentPicture().split(",")[0];
    }

    /**
     * A GIF is shown as the original, never as a resized copy.
     */
    public static String getGifUrl(String url) {
        return toBaseUrl(url);
    }

    /**
     * The first picture, resized for a long or a normal picture.
     */
    public static String getPicUrl(String pic, List<PicSize> picSizes) {
        if (TextUtils.isEmpty(pic)) {
            return pic;
        }
        String first = pic.split(",")[0];
        if (isGifUrl(first)) {
            return getGifUrl(first);
        }
        if (picSizes != null && !picSizes.isEmpty() && isLongPic(picSizes.get(0))) {
            return toBaseUrl(first) + "!custom300.jpg";
        }
        return buildImageUrl(first);
    }

    // ---- kinds ----

    public static boolean isGifUrl(String url) {
        return !TextUtils.isEmpty(url) && toBaseUrl(url).toLowerCase(Locale.ROOT).endsWith(".gif");
    }

    public static boolean isGif(String url) {
        return isGifUrl(url);
    }

    /**
     * A file path or content URI picked on the phone, as opposed to an uploaded picture.
     */
    public static boolean isLocalImage(String name) {
        return !TextUtils.isEmpty(name) && !name.startsWith("http://") && !name.startsWith("https://");
    }

    /**
     * An emoticon picture (they live under an "emoji"/"emoticon" path).
     */
    public static boolean isEmoji(String url) {
        return !TextUtils.isEmpty(url) && (url.contains("/emoji/") || url.contains("/emoticon"));
    }

    // ---- sizes ----

    public static boolean isLongImage(int width, int height) {
        return width > 0 && height >= width * LONG_RATIO;
    }

    public static boolean isLongPic(PicSize size) {
        return size != null && isLongImage(size.getWidth(), size.getHeight());
    }

    public static boolean isLongPicSize(PicSize size) {
        return isLongPic(size);
    }

    public static boolean isLongImage(PicSize size) {
        return isLongPic(size);
    }

    public static boolean isLongImage(List<PicSize> sizes, int index) {
        return sizes != null && index >= 0 && index < sizes.size() && isLongPic(sizes.get(index));
    }

    public static boolean isLongImage(Status status, int index) {
        return status != null && isLongImage(status.getPicSizes(), index);
    }

    /**
     * A picture wider than 1000 px is loaded in its 660 px version.
     */
    public static boolean isLargePic(PicSize size) {
        return size != null && size.getWidth() > 1000;
    }

    public static boolean hasPicSize(Status status, int index) {
        return status != null && status.getPicSizes() != null && index >= 0 && index < status.getPicSizes().size()
                && status.getPicSizes().get(index) != null;
    }

    public static boolean hasImageSize(Status status, int index) {
        return hasPicSize(status, index);
    }

    /**
     * Wider than tall.
     */
    public static boolean isWide(Status status, int index) {
        if (!hasPicSize(status, index)) {
            return false;
        }
        PicSize size = status.getPicSizes().get(index);
        return size.getWidth() > size.getHeight();
    }

    public static boolean isWideImage(Status status, int index) {
        return isWide(status, index);
    }

    public static boolean isHorizontalPic(Status status, int index) {
        return isWide(status, index);
    }

    /**
     * The size of a status's only picture, or null when it has several or none given.
     */
    public static PicSize getSingleImageSize(Status status) {
        if (status == null || status.getPicSizes() == null || status.getPicSizes().size() != 1) {
            return null;
        }
        return status.getPicSizes().get(0);
    }

    /**
     * Keeps the width of the layout and gives it the picture's aspect ratio; a long picture is
     * cut to a 3:4 frame.
     */
    public static ViewGroup.LayoutParams applyPicSize(ViewGroup.LayoutParams params, PicSize size) {
        if (params == null || size == null || size.getWidth() <= 0 || params.width <= 0) {
            return params;
        }
        float ratio = isLongPic(size) ? 4f / 3f : (float) size.getHeight() / size.getWidth();
        params.height = Math.round(params.width * ratio);
        return params;
    }

    // ---- screens ----

    static final String STATUS_DETAIL = "com.sollenex.android.community.StatusDetailActivity";
    static final String BONUS = "com.sollenex.android.community.BonusActivity";

    /**
     * Opens the detail screen of a status, telling it the list it was opened from; a requestCode
     * of 0 or more asks for a result.
     */
    public static void openStatusDetail(Status status, Activity activity, String source, int requestCode) {
        if (status == null || activity == null) {
            return;
        }
        Intent intent = new Intent().setClassName(activity, STATUS_DETAIL);
        intent.putExtra("status", status);
        intent.putExtra("extra_long_id", status.getStatusId());
        intent.putExtra("extra_source", source);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the bonus (red packet) of a status, to grab it.
     */
    public static void openBonus(Status status, Activity activity) {
        if (status == null || activity == null) {
            return;
        }
        Intent intent = new Intent().setClassName(activity, BONUS);
        intent.putExtra("extra_status_id", status.getStatusId());
        intent.putExtra("extra_user", status.getUser());
        activity.startActivity(intent);
    }

    static final String WEB_VIEW = "com.sollenex.android.common.WebViewActivity";

    /**
     * Opens a status that links out (news with a quote card, a PDF) as its page in the web view,
     * with the status below it; source names the list it was opened from.
     */
    public static void openStatusAsWeb(Status status, Activity activity, String source) {
        if (status == null || activity == null || status.getQuoteCards() == null || status.getQuoteCards().isEmpty()) {
            return;
        }
        Intent intent = new Intent().setClassName(activity, WEB_VIEW);
        intent.putExtra("extra_status_parcel", status);
        intent.putExtra("extra_url_path", com.sollenex.android.common.UrlRouter.BASE_URL + status.getQuoteCards().get(0).getTargetUrl());
        intent.putExtra("extra_source", source);
        activity.startActivity(intent);
    }

    /**
     * Reports the statuses a list shows between its first and last visible rows (rows after the
     * adapter's headerCount header rows) that it has not reported yet: their ids go in the event's
     * status_ids, and each is kept in reported with its query id so it is reported once.
     */
    public static void reportExposure(int first, int last, int headerCount, androidx.collection.LongSparseArray<Long> reported,
                                      com.chad.library.adapter.base.BaseQuickAdapter<Status, ?> adapter,
                                      com.sollenex.android.event.TrackEvent event) {
        StringBuilder ids = new StringBuilder();
        List<Status> data = adapter.getData();
        for (int i = Math.max(first, headerCount); i <= last; i++) {
            int index = i - headerCount;
            if (index >= data.size()) {
                break;
            }
            Status status = data.get(index);
            if (status == null || reported.get(status.getStatusId()) != null) {
                continue;
            }
            reported.put(status.getStatusId(), status.getQueryId());
            ids.append(ids.length() == 0 ? "" : ",").append(status.getStatusId());
        }
        if (ids.length() > 0) {
            event.addProperty("status_ids", ids.toString());
            com.sollenex.android.event.EventFacade.report(event);
        }
    }

    /**
     * Opens the editor on one of the user's statuses, fetched fresh: a status with a title (a long
     * post) in the rich text editor, any other in the post screen; both read "extra_edit_status".
     */
    public static void openEdit(long statusId, Activity activity) {
        ApiManager.getHttpClient().getStatus(statusId, false, "", new ResponseListener<Status>() {
            @Override
            public void onResponse(Status status) {
                if (status == null || activity.isFinishing()) {
                    return;
                }
                Intent intent = new Intent().setClassName(activity, TextUtils.isEmpty(status.getTitle())
                        ? "com.sollenex.android.community.PostStatusActivity"
                        : "com.sollenex.android.community.editor.rich.RichTextActivity");
                intent.putExtra("extra_edit_status", status);
                activity.startActivity(intent);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }
        });
    }

    // ---- the cashier's payments (CashierActivity takes the payment, see createIntent) ----

    /** Rewarding (tipping) a comment. */
    public static Intent getRewardIntent(Activity activity, long commentId) {
        Intent intent = new Intent(activity, com.sollenex.android.community.CashierActivity.class);
        intent.putExtra("extra_type", "type_reward_comment");
        intent.putExtra("extra_comment_id", commentId);
        return intent;
    }

    /** A paid question to toUserId, posted as a status with the text once paid (amount in fen). */
    public static Intent buildPaidAskIntent(Activity activity, String text, String toUserId, String amount) {
        Intent intent = new Intent(activity, com.sollenex.android.community.CashierActivity.class);
        intent.putExtra("extra_type", "type_paid_ask");
        intent.putExtra("extra_text", text);
        intent.putExtra("extra_to_user_id", toUserId);
        intent.putExtra("extra_amount", amount);
        return intent;
    }

    /**
     * A paid question to toUserId posted as a comment on statusId (replying to commentId when not
     * 0); retweet 1 also reposts it.
     */
    public static Intent buildPaidAskCommentIntent(Activity activity, long statusId, long commentId, String text,
                                                   String toUserId, String amount, int retweet) {
        Intent intent = buildPaidAskIntent(activity, text, toUserId, amount);
        intent.putExtra("extra_type", "type_paid_ask_comment");
        intent.putExtra("extra_status_id", statusId);
        intent.putExtra("extra_comment_id", commentId);
        intent.putExtra("extra_retweet", retweet);
        return intent;
    }

    /** A paid question to toUserId sent with a repost of statusId; mode 1 is a repost with a reply. */
    public static Intent buildPaidRetweetIntent(Activity activity, long statusId, String text, String toUserId,
                                                String amount, int mode) {
        Intent intent = buildPaidAskIntent(activity, text, toUserId, amount);
        intent.putExtra("extra_type", "type_paid_retweet");
        intent.putExtra("extra_status_id", statusId);
        intent.putExtra("extra_mode", mode);
        return intent;
    }

    /** A reward (bounty) status: the text is posted once the amount is paid. */
    public static Intent buildRewardIntent(Activity activity, String amount, String text) {
        Intent intent = new Intent(activity, com.sollenex.android.community.CashierActivity.class);
        intent.putExtra("extra_type", "type_post_reward");
        intent.putExtra("extra_amount", amount);
        intent.putExtra("extra_text", text);
        return intent;
    }

    /**
     * A list click that does not open the status detail: a bonus (red packet) status opens its
     * bonus to grab. Returns whether the click was handled here.
     */
    public static boolean handleStatusClick(Status status, Activity activity, String source) {
        if (status != null && status.isBonus()) {
            openBonus(status, activity);
            return true;
        }
        return false;
    }

    /**
     * The verification page (/verify/index, where every user type's verification links point): a
     * verified user sees theirs (showMyCert), another applies there.
     */
    public static void openCertification(Context context, boolean showMyCert) {
        com.sollenex.android.common.UrlRouter.open(com.sollenex.android.common.UrlRouter.SITE + "/verify/index", context);
    }

    public static String getBonusTitle(User user) {
        return user == null ? "" : user.getScreenName() + "的红包";
    }

    /**
     * The "more" line under a card: all hot statuses of a stock, or all excellent statuses of a
     * topic.
     */
    public static boolean shouldShowMore(Status status) {
        if (status == null || status.getType() == null) {
            return false;
        }
        return "RECOMMEND_STOCK_HOT_STATUS".equals(status.getType())
                || ("RECOMMEND_TOPIC".equals(status.getType()) && status.getTopic() != null);
    }

    // ---- share ----

    /**
     * What sharing a status sends: its title (else its author), its plain text and its page.
     */
    public static ShareMessage getShareMessage(Status status) {
        ShareMessage message = new ShareMessage();
        message.setStatus(status);
        if (status == null) {
            return message;
        }
        String title = status.getTitle();
        if (TextUtils.isEmpty(title) && status.getUser() != null) {
            title = status.getUser().getScreenName();
        }
        message.setTitle(title);
        String text = status.getDescription() == null ? "" : status.getDescription().replaceAll("<[^>]*>", "").trim();
        message.setText(text);
        if (!TextUtils.isEmpty(status.getTarget())) {
            message.setUrl(SnowBall.buildUrl(status.getTarget()));
        }
        return message;
    }

    /**
     * The kind of a status as a share names it: its source when it is news, a notice or a report,
     * else a discussion (the sources ShareHelper titles by).
     */
    public static String getContentType(Status status) {
        String source = status == null ? null : status.getSource();
        return "新闻".equals(source) || "公告".equals(source) || "研报".equals(source) ? source : "讨论";
    }

    /**
     * The title a status is shared under: its own title, else its author's name and its kind.
     */
    public static String getStatusTitle(Status status) {
        if (status == null) {
            return "";
        }
        if (!TextUtils.isEmpty(status.getTitle())) {
            return status.getTitle().replaceAll("<[^>]*>", "").trim();
        }
        String name = status.getUser() == null ? "" : status.getUser().getScreenName();
        return "“" + name + "”的" + getContentType(status);
    }

    /**
     * The share picture of a status made by the server for a channel (/share/status, as CommunityHttpApi.shareStatus).
     */
    public static Observable<JsonObject> loadShareImage(final Status status, final int type, Activity activity) {
        return Observable.create(subscriber -> ApiManager.getHttpClient().shareStatus(status.getStatusId(), type,
                new ResponseListener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject value) {
                        subscriber.onNext(value);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        subscriber.onError(error);
                    }
                }));
    }

    // ---- text ----

    /**
     * Whether the status links a PDF: its first quote card points at a ".pdf" or ".PDF" file (the
     * rule the search page opens such statuses as web pages by).
     */
    public static boolean isPdfStatus(Status status) {
        if (status.getQuoteCards() == null || status.getQuoteCards().isEmpty()) {
            return false;
        }
        String url = status.getQuoteCards().get(0).getTargetUrl();
        return !TextUtils.isEmpty(url) && url.matches("^.*?\\.(pdf|PDF)$");
    }

    /**
     * A status that links a PDF shows a "PDF" tag before its text.
     */
    public static SpannableStringBuilder formatPdfText(SpannableStringBuilder text) {
        SpannableStringBuilder tagged = (SpannableStringBuilder) TextFormatter.buildTagText("PDF", null,
                "#4B73A3", "#6A8AC0", "#3c64A6");
        return text == null ? tagged : tagged.append(text);
    }

    /**
     * The text of a comment with its id and the list it is shown in (xueqiu_comment_id,
     * xueqiu_status_source) added to each in-app link.
     */
    public static String formatCommentText(String text, long commentId, String source) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String query = "xueqiu_comment_id=" + commentId
                + (TextUtils.isEmpty(source) ? "" : "&xueqiu_status_source=" + source);
        return addToLinks(text, query, false);
    }

    // ---- text ----

    private static final Pattern HREF = Pattern.compile("href=\"([^\"]*)\"");
    private static final Pattern LINK = Pattern.compile("<a\\s[^>]*>.*?</a>", Pattern.DOTALL);

    /**
     * A news summary shows at most this many characters before its link.
     */
    static final int SUMMARY_LENGTH = 100;

    /**
     * Adds the status id and the list it is shown in (xueqiu_status_id, xueqiu_status_source) to
     * each in-app link of the text, so a screen opened from it knows where it came from.
     */
    public static String addStatusIdAndSource(String text, long statusId, String source) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        String query = "xueqiu_status_id=" + statusId
                + (TextUtils.isEmpty(source) ? "" : "&xueqiu_status_source=" + source);
        return addToLinks(text, query, false);
    }

    /**
     * Adds the status id to each web link of the text (a news status links to its article).
     */
    public static String addStatusIdToUrl(long statusId, String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return addToLinks(text, "xueqiu_status_id=" + statusId, true);
    }

    private static String addToLinks(String text, String query, boolean web) {
        Matcher m = HREF.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String url = m.group(1);
            boolean isWeb = url.startsWith("http://") || url.startsWith("https://");
            if (isWeb == web && !url.contains("xueqiu_status_id=")) {
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
            m.appendReplacement(sb, Matcher.quoteReplacement("href=\"" + url + "\""));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * The summary of a titled news status: its text cut to SUMMARY_LENGTH characters, followed by
     * its last link (the article).
     */
    public static String getSummarizeText(String text, String source) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        String link = "";
        String body = text;
        Matcher m = LINK.matcher(text);
        int start = -1;
        while (m.find()) {
            start = m.start();
            link = m.group();
        }
        if (start >= 0) {
            body = text.substring(0, start) + text.substring(start + link.length());
        }
        String plain = body.replaceAll("<[^>]*>", "").trim();
        if (plain.length() > SUMMARY_LENGTH) {
            body = plain.substring(0, SUMMARY_LENGTH) + "...";
        }
        return link.isEmpty() ? body : body + " " + link;
    }

    /**
     * An answer to a paid question ends with the answer (or, when refused, the refusal) postfix
     * the server configures, in grey.
     */
    public static String getStatusStrWithRefused(String text, boolean refused, Context context) {
        String postfix = refused ? SnowballPrefs.getPayMentionRefusePostfix(context, "")
                : SnowballPrefs.getPayMentionAnswerPostfix(context, "");
        if (TextUtils.isEmpty(postfix)) {
            return text;
        }
        return (text == null ? "" : text) + String.format(Locale.CHINA, "<font color=\"#aaaaaa\">%s</font>", postfix);
    }

    /**
     * Offers text (the share of a stock, cube or status, named by symbol and type) to the apps
     * that take shared text, under title.
     */
    public static void showShareDialog(String title, String text, String symbol, String type, Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, symbol);
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Whether a timeline card shows its title row (StatusCardTitle): for a recommended topic that
     * names its topic, for the hot stock statuses, and for a status with its own recommend tag. A
     * status without a type has no title row.
     */
    public static boolean shouldShowTitle(Status status) {
        String type = status.getType();
        if (type == null) {
            return false;
        }
        if ("RECOMMEND_TOPIC".equals(type)) {
            return status.getTopic() != null;
        }
        return "RECOMMEND_STOCK_HOT_STATUS".equals(type) || !TextUtils.isEmpty(status.getRecommendTag());
    }

    /** A status's type, or null for no status (a status without a retweeted one). */
    public static String getType(Status status) {
        return status == null ? null : status.getType();
    }

    /**
     * The state of the paid question a status carries ("UNANSWERED" ...): its first paid mention's,
     * null when it has none.
     */
    public static String getAnswerType(Status status) {
        PaidMention mention = firstMention(status.getPaidMention());
        return mention == null ? null : mention.getState();
    }

    /** As getAnswerType(Status), for a comment's paid mention. */
    public static String getAnswerType(Comment comment) {
        PaidMention mention = firstMention(comment.getPaidMention());
        return mention == null ? null : mention.getState();
    }

    /** The user asked by a status's paid question (its first paid mention), 0 when it has none. */
    public static long getAuthorId(Status status) {
        PaidMention mention = firstMention(status.getPaidMention());
        return mention == null ? 0 : mention.getUserId();
    }

    /** As getAuthorId(Status), for a comment's paid mention. */
    public static long getAuthorId(Comment comment) {
        PaidMention mention = firstMention(comment.getPaidMention());
        return mention == null ? 0 : mention.getUserId();
    }

    private static PaidMention firstMention(List<PaidMention> mentions) {
        return mentions == null || mentions.isEmpty() ? null : mentions.get(0);
    }

    // ---- reply extras ----

    /**
     * The recommend cards a timeline reply carries beside its statuses (under the list's own field
     * names); a key that is absent or null leaves the list's card list as it is.
     */
    public static void applyExtras(StatusArrayList list, JsonObject reply) {
        if (list == null || reply == null) {
            return;
        }
        Gson gson = GsonHolder.getGson();
        JsonElement e = member(reply, "recommendStatusCardList");
        if (e != null) {
            list.setRecommendStatusCardList(gson.<List<RecommendCard<Status>>>fromJson(e, new TypeToken<List<RecommendCard<Status>>>() {
            }.getType()));
        }
        e = member(reply, "recommendUserCardList");
        if (e != null) {
            list.setRecommendUserCardList(gson.<List<RecommendCard<User>>>fromJson(e, new TypeToken<List<RecommendCard<User>>>() {
            }.getType()));
        }
        e = member(reply, "recommendStockCardList");
        if (e != null) {
            list.setRecommendStockCardList(gson.<List<RecommendCard<RecommendStock>>>fromJson(e, new TypeToken<List<RecommendCard<RecommendStock>>>() {
            }.getType()));
        }
        e = member(reply, "recommendCubeCardList");
        if (e != null) {
            list.setRecommendCubeCardList(gson.<List<RecommendCard<Cube>>>fromJson(e, new TypeToken<List<RecommendCard<Cube>>>() {
            }.getType()));
        }
    }

    /**
     * A stock's timeline (a symbol search) carries the same recommend cards as the home timeline.
     */
    public static void applyTimelineExtras(StatusArrayList list, JsonObject reply) {
        applyExtras(list, reply);
    }

    /**
     * The recommend material an object carries beside a status (the status reply, or a recommend
     * item's data), under the status's own field names: statusRecommend, timelineNewUser,
     * relatedStock and relatedTopic. Absent or null keys leave the status as it is.
     */
    public static void applyExtras(Status status, JsonObject extras) {
        if (status == null || extras == null) {
            return;
        }
        Gson gson = GsonHolder.getGson();
        JsonElement e = member(extras, "statusRecommend");
        if (e != null) {
            status.statusRecommend = gson.fromJson(e, StatusRecommend.class);
        }
        e = member(extras, "timelineNewUser");
        if (e != null) {
            status.setTimelineNewUser(gson.fromJson(e, TimelineBanner.class));
        }
        e = member(extras, "relatedStock");
        if (e != null && e.isJsonPrimitive()) {
            status.setRelatedStock(e.getAsString());
        }
        e = member(extras, "relatedTopic");
        if (e != null && e.isJsonPrimitive()) {
            status.setRelatedTopic(e.getAsString());
        }
    }

    /**
     * As applyExtras(Status, JsonObject), from a recommend item's data string; data that is empty
     * or no JSON object adds nothing.
     */
    public static void applyExtras(Status status, String data) {
        applyExtras(status, parseObject(data));
    }

    /**
     * A recommend-person item's data is the recommended user with that user's statuses: it becomes
     * the status's timelineRecommendPerson.
     */
    public static void applyTimelineExtras(Status status, String data) {
        JsonObject personJson = parseObject(data);
        if (status != null && personJson != null) {
            status.setTimelineRecommendPerson(GsonHolder.getGson().fromJson(personJson, TimelineRecommend.class));
        }
    }

    /**
     * After a like: a short shake, unless the like-shake setting is off (on by default).
     */
    public static void onLikeAction() {
        if (!PreferenceHelper.getBoolean(ResourceUtil.getString(R.string.key_thumb_up_shock), true)) {
            return;
        }
        Vibrator vibrator = (Vibrator) AppEngine.getInstance().getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(50);
        }
    }

    /**
     * Loads a picture into the view at its first known size, showing the placeholder until then.
     */
    public static void loadImage(NetImageView view, String url, List<PicSize> sizes, int placeholderRes) {
        loadImage(view, url, sizes == null || sizes.isEmpty() ? null : sizes.get(0), placeholderRes);
    }

    public static void loadImageWithSize(NetImageView view, String url, PicSize size, int placeholderRes) {
        loadImage(view, url, size, placeholderRes);
    }

    public static void loadImage(NetImageView view, String url, PicSize size, int placeholderRes) {
        if (placeholderRes != 0) {
            view.setPlaceHolderImage(view.getResources().getDrawable(placeholderRes, view.getContext().getTheme()));
        }
        if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
            view.load(url, size.getWidth(), size.getHeight());
        } else {
            view.loadImage(url);
        }
    }

    /**
     * The page that status detail web views render a status in (assets/template/status.html, its
     * images and scripts beside it); "" when it cannot be read.
     */
    public static String getTemplateHtml(Context context) {
        try (java.io.InputStream in = context.getAssets().open("template/status.html")) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /**
     * Nothing in the tree tells which links of a news status to drop: the text is handed back as
     * it is.
     */
    public static SpannableStringBuilder removeNewsLink(SpannableStringBuilder text) {
        return text;
    }

    private static JsonElement member(JsonObject obj, String key) {
        JsonElement e = obj.get(key);
        return e == null || e.isJsonNull() ? null : e;
    }

    private static JsonObject parseObject(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JsonElement e = new JsonParser().parse(data);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The reward (tip) screen of a status: the cashier, which takes the payment, told it is a
     * reward for statusId (PDRewardView opens it for a result).
     */
    public static Intent createIntent(Context context, long statusId) {
        Intent intent = new Intent(context, com.sollenex.android.community.CashierActivity.class);
        intent.putExtra("extra_type", "type_reward");
        intent.putExtra("extra_status_id", statusId);
        return intent;
    }
}
