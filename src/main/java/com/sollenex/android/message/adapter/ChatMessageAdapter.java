/*
 * Feeds the chat screen's list with rows built from a list of BizMessage, mapping each message's
 * numeric type and sender to one of eight row layouts. getView inflates a layout and attaches a
 * holder only when no recycled view is passed in, then binds the message. Date and event rows are
 * bound directly, article rows through ArticleViewHolder, and the multi-item row by rebuilding its
 * child views. All other rows go through bindCommonItem and MessageViewHolder, whose bind switches
 * to CardViewHolder when a card holder sits on the content container. The message list is shared
 * with the caller until appendMessage swaps in a new list, and changes are announced through
 * notifyChangedOnMain, which posts to the main looper. Long presses, taps on the failure alert and
 * card long presses all lead to showMessageMenu, whose choices call back into ChatActivity.
 */
package com.sollenex.android.message.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rensara.framework.image.BitmapObserver;
import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.image.ImageRequest2;
import com.rensara.framework.image.SizedTransformer;
import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.HashUtil;
import com.sollenex.android.base.util.ReportSpamHelper;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.imagebrowse.ImageBrowse;
import com.sollenex.android.common.imagebrowse.inner.ImageBrowseUtils;
import com.sollenex.android.common.model.parser.JSONUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.community.model.User;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.message.ChatActivity;
import com.sollenex.android.message.EventTextHelper;
import com.sollenex.android.message.SelectTalkActivity;
import com.sollenex.android.message.TalkManager;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.util.ClipboardUtils;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;

public class ChatMessageAdapter extends BaseAdapter {
    /**
     * Host activity. It is the context for inflation, dialogs and routing, holds the image-load
     * disposables, and receives the message actions insertMention, updateMessage and addMessage.
     */
    private ChatActivity chatActivity;

    /**
     * The conversation shown; its group flag changes avatar handling, and its id is excluded when
     * forwarding.
     */
    private Talk talk;

    /**
     * Backing list of rows, held by reference: clearMessages and removeMessage edit it in place,
     * while setMessages and appendMessage replace it.
     */
    private List<BizMessage> messages;

    private LayoutInflater inflater;

    /**
     * Passed to EventTextHelper when building the text of type 7 rows.
     */
    private TalkManager messageStore;
    /**
     * Logged-in user, read once at construction; own rows (view type 1) take their avatar from it.
     */
    private User currentUser;

    public ChatMessageAdapter(ChatActivity chatActivity, Talk talk, List<BizMessage> messages) {
        this.chatActivity = chatActivity;
        this.talk = talk;
        this.messages = messages;
        messageStore = TalkManager.getInstance();
        this.currentUser = UserCacheManager.getInstance().getCurrentUser();
        inflater = LayoutInflater.from(chatActivity);
    }

    /**
     * Empties the shared list in place, so the caller's list is emptied too, then schedules the
     * refresh on the main thread.
     */
    public void clearMessages() {
        messages.clear();
        notifyChangedOnMain();
    }

    /**
     * Replaces the list reference and notifies on the calling thread, unlike the other mutators,
     * which post to the main looper.
     */
    public void setMessages(List<BizMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    public List<BizMessage> getMessages() {
        return messages;
    }

    /**
     * Returns the first message whose type is not 100, skipping the date rows; null when the list
     * is null, empty or holds only type 100 entries.
     */
    public BizMessage getFirstContentMessage() {
        if (messages == null || messages.size() == 0) {
            return null;
        }
        for (BizMessage message : messages) {
            if (message.getType() != 100) {
                return message;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * getItemViewType returns values 0 to 7, so this count must stay at 8; adding a row type above
     * 7 without raising it breaks view recycling.
     */
    @Override
    public int getViewTypeCount() {
        return 8;
    }

    /**
     * Mapping: 100 and 7 give the info row 2, 8 gives 3, 9 gives 4 and 10 gives 5. Types 11 to 13
     * give 7 for own cards and 6 for others' cards; anything else gives 1 for own and 0 for
     * others'. Example: a type 12 message from the current uid returns 7.
     */
    @Override
    public int getItemViewType(int position) {
        BizMessage message = (BizMessage) getItem(position);
        if (message.getType() == 100 || message.getType() == 7) {
            return 2;
        } else if (message.getType() == 8) {
            return 3;
        } else if (message.getType() == 9) {
        	return 4;
        } else if (message.getType() == 10) {
        	return 5;
        } else if (message.getType() == 11 || message.getType() == 12 || message.getType() == 13) {
            if (message.isByMyself(AccountSession.getInstance().getUid())) {
                return 7;
            } else {
                return 6;
            }
        } else if (message.isByMyself(AccountSession.getInstance().getUid())) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Every row reports disabled, so the list does no item selection; all interaction goes through
     * the listeners set on child views in getView.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Builds the row structure only when convertView is null. A recycled view is assumed to come
     * from the same view type, so its tag (MessageViewHolder, ArticleViewHolder or none) matches
     * what the binding code below casts to.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if (convertView == null) {
            // Types 2 and 5 get no tag; they are bound by direct view lookups.
            if (viewType == 2) {
                convertView = inflater.inflate(R.layout.im_chat_info_item, parent, false);
            } else if (viewType == 3){
            	convertView = inflater.inflate(R.layout.im_chat_simple_text_item, parent, false);
            	convertView.setTag(ArticleViewHolder.create(chatActivity, convertView));
            } else if(viewType == 4) {
            	convertView = inflater.inflate(R.layout.im_chat_text_image_item, parent, false);
            	convertView.setTag(ArticleViewHolder.create(chatActivity, convertView));
            } else if(viewType == 5) {
            	convertView = inflater.inflate(R.layout.im_chat_multi_text_image_item, parent, false);
            } else if (viewType == 6) {
                // Card rows from others: the ternary sees viewType 6 here, so the incoming text
                // layout is inflated.
                convertView = inflater
                        .inflate(viewType == 7 ? R.layout.im_chat_my_text_item : R.layout.im_chat_text_item,
                                parent, false);
                // The holder is created before the content container is emptied below, so its
                // content fields were looked up from the layout's original children.
                convertView.setTag(MessageViewHolder.create(convertView));

                ViewGroup contentContainer = convertView.findViewById(R.id.im_chat_content_container);
                View textcontentview = convertView.findViewById(R.id.im_chat_card_content);
                ViewGroup.LayoutParams vl = textcontentview.getLayoutParams();

                //add user info card
                contentContainer.removeAllViews();
                View userinfobox = inflater.inflate(R.layout.im_chat_user_info_item, contentContainer, false);
                contentContainer.addView(userinfobox, vl);
                // MessageViewHolder.bind checks this tag to take the card branch instead of the
                // text, image or web path.
                contentContainer.setTag(new CardViewHolder(userinfobox));
            } else if (viewType == 7) {
                //my card
                convertView = inflater
                        .inflate(viewType == 7 ? R.layout.im_chat_my_text_item : R.layout.im_chat_text_item,
                                parent, false);
                convertView.setTag(MessageViewHolder.create(convertView));

                ViewGroup contentContainer = convertView.findViewById(R.id.im_chat_content_container);
                View textcontentview = convertView.findViewById(R.id.im_chat_card_content);
                ViewGroup.LayoutParams vl = textcontentview.getLayoutParams();

                //add user info card
                contentContainer.removeAllViews();
                View userinfobox = inflater.inflate(R.layout.im_chat_user_info_item, contentContainer, false);
                contentContainer.addView(userinfobox, vl);
                contentContainer.setTag(new CardViewHolder(userinfobox));
            } else if (viewType == 1) {
                // mine
                convertView = inflater
                        .inflate(viewType == 1 ? R.layout.im_chat_my_text_item : R.layout.im_chat_text_item,
                                parent, false);
                convertView.setTag(MessageViewHolder.create(convertView));
                // The own avatar is loaded once per inflated view; the tag holds the last loaded
                // URL, so the load is skipped when it is unchanged.
                NetImageView avatarimage = convertView.findViewById(R.id.avatar);
                if (avatarimage.getTag() == null || (!avatarimage.getTag().equals(currentUser.getProfileDefaultImageUrl()))) {
                    avatarimage.setTag(currentUser.getProfileDefaultImageUrl());
                    com.sollenex.android.base.util.ImageLoader.loadAvatar(avatarimage, currentUser.getProfileDefaultImageUrl());
                }
            } else { // other
                // Reached for view type 0 (others' plain rows), for which the ternary picks the
                // incoming layout.
                convertView = inflater
                        .inflate(viewType == 0 ? R.layout.im_chat_text_item : R.layout.im_chat_my_text_item,
                                parent, false);
                convertView.setTag(MessageViewHolder.create(convertView));
            }
        }

        final BizMessage message = messages.get(position);
        // Every row tap sends the hide-keyboard broadcast; listeners set on child views below
        // handle taps on those children instead.
        convertView.setOnClickListener(new HideKeyboardClickListener());

        if (viewType == 2) {
            bindInfoItem(convertView, message);
        } else {
        	// Article rows: the row's first child opens the JSON "url" through UrlRouter, and gets
        	// no click listener when the url is empty.
        	if(viewType == 3 ) {
        		ArticleViewHolder holderTag = (ArticleViewHolder)convertView.getTag();
        		if (holderTag != null) {
        			holderTag.bind(message, chatActivity);
        		}
        		try {
        			// Text that is not a JSON object throws here and is logged, and a recycled
        			// view then keeps its previous click listener.
        			final String url = JSONUtils.getString(new JSONObject(message.getText()), "url");
        			((ViewGroup)convertView).getChildAt(0).setOnClickListener(url.length() > 0 ? new View.OnClickListener() {
        				public void onClick(View v) {
        					// Only this single-article type reports the page-open event before
        					// routing.
        					trackPageOpen(url);
        					UrlRouter.route(url, chatActivity);
        				}
        			} : null);
        		} catch (JSONException e) {
        			LogManager.instance.error(e);
        		}
        	} else if(viewType == 4) {
        		// Same binding as type 3, but the click routes without the tracking call.
        		ArticleViewHolder holderTag = (ArticleViewHolder)convertView.getTag();
        		if (holderTag != null) {
        			holderTag.bind(message, chatActivity);
        		}
        		try {
        			final String url = JSONUtils.getString(new JSONObject(message.getText()), "url");
        			((ViewGroup)convertView).getChildAt(0).setOnClickListener(url.length() > 0 ? new View.OnClickListener() {
        				public void onClick(View v) {
        					UrlRouter.route(url, chatActivity);
        				}
        			} : null);
        		} catch (JSONException e) {
        			LogManager.instance.error(e);
        		}
        	} else if(viewType == 5) {
        		// The multi-item container is looked up by id and rebuilt only if present.
        		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.layout);
        		if (layout != null) {
            		bindMultiImageMessage(layout, message);
        		}
        	} else {
                // On rows 0, 1, 6 and 7, these all open the same message menu: a long press on the
                // row, on the image content or on the text content, and a tap on the alert text.
                convertView.setOnLongClickListener(v -> onMessageLongClick(message, v));
                View content = convertView.findViewById(R.id.im_chat_image_content);

            if (content != null) {
                content.setOnLongClickListener(v -> onBubbleLongClick(message, v));
            }

            // Binds the avatar, hint, bubble and holder; see bindCommonItem.
            bindCommonItem(convertView, messages.get(position));

                MessageViewHolder viewHolder = (MessageViewHolder) convertView.getTag();
                if (viewHolder != null && viewHolder.alertText != null) {
                    viewHolder.alertText.setOnClickListener(v -> {
                        onBubbleClick(message, v);
                    });
                }

            // Image messages get the comma-joined URLs of every image in the list, so the browser
            // can page through all of them.
            if (viewHolder != null && messages.get(position).getType() == 4) {
                viewHolder.setImageUrl(collectImageTexts());
            }

            // The text long-press listener is attached only when the holder found both the text
            // view and the web view.
            if (viewHolder != null && viewHolder.contentText != null && viewHolder.cardWebView != null) {
                viewHolder.contentText.setOnLongClickListener(v -> onContentLongClick(message, v));
            }
        }
        }

        return convertView;
    }

    private boolean onMessageLongClick(final BizMessage message, final View v) {
        return showMessageMenu(v, message);
    }

    private boolean onBubbleLongClick(final BizMessage message, final View v) {
        return showMessageMenu(v, message);
    }

    private void onBubbleClick(final BizMessage message, final View v) {
        showMessageMenu(v, message);
    }

    private boolean onContentLongClick(final BizMessage message, final View v) {
        return showMessageMenu(v, message);
    }

    /**
     * Reports a page-open event when the URL path matches the pattern. Example: path "/p/zh123/x"
     * matches, and group 1, "zh123", is sent as the symbol property.
     */
    private void trackPageOpen(String url) {
    	String path = Uri.parse(url).getPath();
    	String exp = "^/[p|P]/((([z|Z][h|H])|([s|S][p|P]))\\d+).*";
    	// The pattern is checked with String.matches first and then compiled again to read the
    	// group.
    	if (path.matches(exp)) {
    		Matcher m = Pattern.compile(exp).matcher(path);
    		if (m.matches()) {
    			String symbol = m.group(1);
    			TrackEvent trackEvent = new TrackEvent(1401, 0);
    			trackEvent.addProperty("name", "0401");
    			trackEvent.addProperty("symbol", symbol);
    			EventFacade.report(trackEvent);
    		}
    	}
    }
    
    /**
     * Renders a JSON object whose "list" array supplies image, title and url for each entry. Entry
     * 0 fills the views already in the layout; later entries get inflated sub-item rows.
     */
    private void bindMultiImageMessage(LinearLayout layout, final BizMessage message) {
    	// The MD5 of the raw text is stored as the layout tag after a successful bind. A recycled
    	// row showing the same message therefore returns early without reloading images.
    	final String md5Id = HashUtil.md5(message.getText());
    	if(layout.getTag() != null && layout.getTag().equals(md5Id)) {
    		return;
    	}
    	// Child 0 is the built-in first entry; every later child came from an earlier bind and is
    	// removed before rebuilding.
    	if(layout.getChildCount() > 1) {
    		layout.removeViews(1, layout.getChildCount() - 1);
    	}
    	try {
			// A missing "list", an empty array or a missing image or title key throws
			// JSONException, which is logged. The tag is then not updated, so the next bind tries
			// again.
			final JSONArray array = new JSONObject(message.getText()).getJSONArray("list");
			// 添加第一个布局
			final JSONObject firstItemObject = array.getJSONObject(0);
			message.getId();
			
			final NetImageView imageView = layout.findViewById(R.id.image);
			imageView.loadImage(firstItemObject.getString("image"));
			final TextView titleView = layout.findViewById(R.id.title);
			titleView.setText(firstItemObject.getString("title"));
			layout.getChildAt(0).setOnClickListener(v -> openFirstItem(firstItemObject, message, v));
			
			// 添加其他布局
			for(int i = 1 ; i < array.length() ; i++) {
				// Copied into a final local so each click lambda reports its own entry's position.
				final int index = i;
				JSONObject itemObject = array.getJSONObject(i);
				View v = inflater.inflate(R.layout.im_chat_multi_text_image_subitem, layout, false);
				NetImageView image = v.findViewById(R.id.image);
				image.loadImage(itemObject.getString("image"));
				TextView title = v.findViewById(R.id.title);
				title.setText(itemObject.getString("title"));
				v.setOnClickListener(view -> openSubItem(itemObject, index, message, view));
				layout.addView(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			layout.setTag(md5Id);
		} catch (JSONException e) {
			LogManager.instance.error(e);
		}
    }
    
    /**
     * Reports position 0 and opens the entry's url; optString gives an empty string when the key
     * is absent.
     */
    private void openFirstItem (JSONObject itemObject,BizMessage message, View v) {
    	String url = itemObject.optString("url");
    	logAndOpenUrl(url, 0, message.getFromId());
    }
    
    /**
     * Same as openFirstItem, with the entry's index in the list (1 and up) as the position.
     */
    private void openSubItem (JSONObject itemObject,final int index, BizMessage message, View v) {
    	String url = itemObject.optString("url");
    	logAndOpenUrl(url, index, message.getFromId());
    }
    
    /**
     * Reports event 1806 with position, url and sender uid, then routes the URL inside the app.
     */
    private void logAndOpenUrl(String url, int index, long fromId) {
    	TrackEvent event = new TrackEvent(1806, 0);
    	event.addProperty("pos", String.valueOf(index));
    	event.addProperty("url", url);
    	event.addProperty("uid", String.valueOf(fromId));
    	EventFacade.report(event);
        UrlRouter.route(url, chatActivity);
    }

    /**
     * Shows the no-content drawable at once and replaces it when the bitmap arrives. The
     * subscription is added to the activity's disposables collection.
     */
    public void loadImageInto(final ImageView imageView, String url) {
        imageView.setImageResource(R.drawable.image_no_content);
        ImageRequest2  request = new ImageRequest2().url(url);
        chatActivity.getDisposables().add(ImageLoader.INSTANCE.load(request).subscribeWith(new BitmapObserver() {
            @Override
            public void onBitmap(@NotNull Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }).disposable);
    }

    /**
     * Type 100 rows show the message date as yyyy-MM-dd; type 7 rows show text built by
     * EventTextHelper from the message and the TalkManager.
     */
    private void bindInfoItem(View convertView, BizMessage message) {
        TextView infoText = convertView.findViewById(R.id.im_chat_info_text);
        if (message.getType() == 100 && infoText != null) {
            infoText.setText(DateUtil.format(message.getCreatedAt(), "yyyy-MM-dd"));
        } else if (message.getType() == 7 && infoText != null) {
            CharSequence text = EventTextHelper.getEventText(message, messageStore);
            infoText.setText(text);
        }
    }

    /**
     * Binds the parts shared by rows 0, 1, 6 and 7. Avatar, listeners and hint are only touched
     * when the sender is in the user cache and the row has an avatar view.
     */
    private void bindCommonItem(View convertView, BizMessage message) {
        NetImageView photoImage = convertView.findViewById(R.id.avatar);
        final User user = UserCacheManager.getInstance().getUser(message.getFromId());
        if (user != null && photoImage != null) {
            // The tag holds the unscaled URL, while the load uses the URL with "50x50" replaced by
            // "100x100". Example: "a_50x50.jpg" becomes "a_100x100.jpg". An empty URL sets the tag
            // but loads nothing.
            if (photoImage.getTag() == null || (!photoImage.getTag().equals(user.getProfileDefaultImageUrl()))) {
                photoImage.setTag(user.getProfileDefaultImageUrl());
                if (user.getProfileDefaultImageUrl() != null && user.getProfileDefaultImageUrl().length() > 0) {
                    com.sollenex.android.base.util.ImageLoader.loadAvatar(photoImage,
                            user.getProfileDefaultImageUrl().replace("50x50", "100x100"));
                }
            }

            // In groups a long press on an avatar inserts a mention of that user through
            // ChatActivity; in one-to-one talks only the tap is set.
            if (talk.isGroup()) {
                photoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAvatarClick(user);
                    }
                });
                photoImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        chatActivity.insertMention(user);
                        return true;
                    }
                });
            } else {
                photoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAvatarClick(user);
                    }
                });
            }

            final TextView hintText = convertView.findViewById(R.id.im_chat_hint);
            if (hintText != null) {
                // Hint status 0 hides the hint. Any other value shows the spam-report link, which
                // opens the report dialog with code 15 for this message and sender.
                if (message.getHintStatus() == 0) {
                    hintText.setVisibility(View.GONE);
                } else {
                    hintText.setVisibility(View.VISIBLE);
                    String spam = ResourceUtil.getString(R.string.im_spam_report);
                    hintText.setText(SNBHtmlUtil.fromHtml(spam, chatActivity, hintText));
                    hintText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ReportSpamHelper.showReportDialogWithId(chatActivity,
                                    message.getId(), 15, message.getFromId());
                        }
                    });
                }

            }
        }

        // The bubble background is rebound on every pass because recycled rows may change sender
        // or type; image messages (type 4) hide the bubble.
        ImageView bubbleImage = convertView.findViewById(R.id.im_chat_bubble);
        bubbleImage.setBackgroundResource(getBubbleBackground(message));
        if (message.getType() == 4) {
            bubbleImage.setVisibility(View.GONE);
        } else {
            bubbleImage.setVisibility(View.VISIBLE);
        }

        // Row types 6 and 7 also pass through here; their holder then takes its card branch.
        MessageViewHolder holder = (MessageViewHolder) convertView.getTag();
        if (holder != null) {
            holder.bind(message, chatActivity);
        }
    }

    /**
     * Own type 0 messages get the blue right bubble in both modes, other own messages the white
     * right bubble, and others' messages chat_white. Both white choices switch to their night
     * drawables in night mode.
     */
    private int getBubbleBackground(BizMessage message) {
        boolean nightMode = AppEngine.getInstance().isNightMode();

        if (message.isByMyself(AccountSession.getInstance().getUid())) {
            if (message.getType() == 0) {
                return R.drawable.chat_blue_right;
            } else {
                int localid = R.drawable.chat_white_right;
                if (nightMode) {
                    localid = R.drawable.chat_white_right_night;
                }
                return localid;
            }
        } else {
            int localid = R.drawable.chat_white;
            if (nightMode) {
                localid = R.drawable.chat_white_night;
            }
            return localid;
        }
    }

    /**
     * Posts notifyDataSetChanged to the main looper, so it may be called from any thread; the
     * refresh runs after work already queued there.
     */
    public void notifyChangedOnMain() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds a new list of the old entries plus the message and assigns it; subscribe without a
     * scheduler runs synchronously here. The list passed to the constructor or setMessages is left
     * unchanged and is no longer held.
     */
    public void appendMessage(BizMessage message) {
        Observable.from(messages).concatWith(Observable.just(message)).toList().subscribe(new Action1<List<BizMessage>>() {
            @Override
            public void call(List<BizMessage> bizMessages) {
                messages = bizMessages;
                notifyChangedOnMain();
            }
        });
    }

    /**
     * Removes the first element equal to the message from the held list, then posts the refresh.
     */
    public void removeMessage(BizMessage message) {
        messages.remove(message);
        notifyChangedOnMain();
    }

    public boolean showMessageMenu(View view, final BizMessage message) {
        // Info types 100 and 7 return false, so their long press is not consumed; other types show
        // the action dialog and return true.
        if (message.getType() == 100 || message.getType() == 7) {
            return false;
        }

        // Entries 0 to 2 are copy, forward and delete for every message; a fourth entry may
        // replace this array below.
        String[] arr = {"复制", "转发", "删除"};
        if (message.isFailed(AccountSession.getInstance().getUid())) {
            arr = new String[]{"复制", "转发", "删除", "重发"};
        }
        // This check runs last, so a message from another user always gets the report entry, even
        // when isFailed also held.
        if (message.getFromId() != AccountSession.getInstance().getUid()) {
            arr = new String[]{"复制", "转发", "删除", "投诉"};
        }

        new MaterialDialog.Builder (view.getContext())
                .title(R.string.operate)
                .items(arr)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int index, CharSequence text) {
                        if (index == 0) {
                            // Copies whatever the message supplies as clipboard data.
                            ClipboardUtils.copy(chatActivity, message.getClipboardData());
                        } else if (index == 1) {
                            // Forwarding opens SelectTalkActivity with the message and the current
                            // talk id to exclude, sliding in from the bottom.
                            Intent intent = new Intent(chatActivity, SelectTalkActivity.class);
                            intent.putExtra("extra_message", message);
                            intent.putExtra("extra_exclude_talk_id", talk.getId());
                            chatActivity.startActivity(intent);
                            chatActivity.overridePendingTransition(R.anim.push_bottom_in,
                                    R.anim.default_fade_out);
                        }else if (index == 2) {
                            // The delete entry hands the message to ChatActivity.updateMessage.
                            chatActivity.updateMessage(message);
                        } else if (index == 3) {
                            // Index 3 is told apart by its label. It is either resend, which
                            // passes the message to addMessage, or report, which opens the report
                            // dialog with code 14.
                            if (text.equals("重发")) {
                                chatActivity.addMessage(message);
                            } else if(text.equals("投诉")) {
                                ReportSpamHelper.showReportDialogWithId(chatActivity,
                                        message.getId(), 14, message.getFromId());
                            }
                        }
                    }
                }).show();

        return true;
    }

    /**
     * Tapping one's own avatar, or anyone's in a one-to-one talk, opens the profile; in a group,
     * another user's avatar opens a two-entry dialog.
     */
    private void onAvatarClick(final User user) {
        if (user.getUserId() == AccountSession.getInstance().getUid()) {
            Intent intent = new Intent(chatActivity, UserProfileActivity.class);
            intent.putExtra("extra_user", user);
            chatActivity.startActivity(intent);
        } else {
            if (talk.isGroup()) {
                final String[] items = {"聊天", "个人页"};
                new MaterialDialog.Builder(chatActivity)
                        .title(user.getScreenName())
                        .items(items)
                        .itemsCallback((dialog,  view,  which,  text) ->
                                onUserActionSelected(user, dialog, view, which, text)).show();
            } else {
                Intent intent = new Intent(chatActivity, UserProfileActivity.class);
                intent.putExtra("extra_user", user);
                chatActivity.startActivity(intent);
            }
        }

    }

    /**
     * Entry 0 starts a direct chat with the user and entry 1 opens the profile; other indexes do
     * nothing.
     */
    private void onUserActionSelected(final User user,
                                           final MaterialDialog dialog,
                                           final View view,
                                           final int which,
                                           final CharSequence text) {
        switch (which) {
            case 0:
                startChat(user);
                break;

            case 1:
                Intent intent = new Intent(chatActivity, UserProfileActivity.class);
                intent.putExtra("extra_user", user);
                chatActivity.startActivity(intent);
                break;
        }
    }

    private void startChat(User user) {
        ChatActivity.startChat(chatActivity, user);
    }

    /**
     * Sends the hide-keyboard action through LocalBroadcastManager, so only receivers registered
     * in this app process for that action get it.
     */
    protected class HideKeyboardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent("com.sollenex.android.chat.hideKeyboard");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Joins the query-free URL text of every type 4 message, each followed by a comma. Example:
     * texts "a.jpg?10x20" and "b.jpg" give "a.jpg,b.jpg,". Returns an empty string when there are
     * no images.
     */
    private String collectImageTexts () {
        String text = "";
        for (BizMessage message : messages) {
            if (4 == message.getType()) {
                text = String.format(Locale.CHINA, "%s%s,", text, message.getText().split("\\?")[0]);
            }
        }
        return text;
    }

    /**
     * Caches the views of a text-style row. bind picks the card, text, image or web path from the
     * container tag and the message type, then sets status, name and time.
     */
    protected static class MessageViewHolder {
        public View contentContainer;
        public TextView contentText;
        public NetImageView contentImage;
        public WebView cardWebView;
        public TextView alertText;
        public NetImageView avatarImage;

        public TextView stateText;
        public TextView timeText;
        public TextView nameText;
        public View bubbleView;
        public ProgressBar progressBar;

        /**
         * Comma-joined image list set by the adapter for image rows; when not empty, onImageClick
         * uses it instead of the single URL.
         */
        private String imageUrl;

        private MessageViewHolder() {}

        /**
         * Finds all row views once per inflation. cardWebView is configured here unconditionally,
         * so both text layouts need the im_chat_card_content view.
         */
        public static MessageViewHolder create(View convertView) {
            MessageViewHolder viewHolder = new MessageViewHolder();
            viewHolder.contentContainer = convertView.findViewById(R.id.im_chat_content_container);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.im_chat_content);
            viewHolder.contentImage = (NetImageView) convertView.findViewById(R.id.im_chat_image_content);
            viewHolder.progressBar = convertView.findViewById(R.id.circle_progress_bar);
            viewHolder.cardWebView = (WebView) convertView.findViewById(R.id.im_chat_card_content);
            viewHolder.avatarImage = (NetImageView) convertView.findViewById(R.id.im_avatar);
            viewHolder.stateText = (TextView) convertView.findViewById(R.id.im_chat_state);
            viewHolder.alertText = (TextView) convertView.findViewById(R.id.im_chat_alert_state);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.im_chat_time);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.bubbleView = convertView.findViewById(R.id.im_chat_bubble);
            viewHolder.cardWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            viewHolder.cardWebView.setVerticalScrollBarEnabled(false);
            viewHolder.cardWebView.setHorizontalScrollBarEnabled(false);
            // JavaScript is off, long presses are swallowed, and the client returns true for key
            // events and URL loads, so the card page never navigates inside the WebView. Taps are
            // handled by the touch listener set in bind.
            viewHolder.cardWebView.getSettings().setJavaScriptEnabled(false);
            viewHolder.cardWebView.setOnLongClickListener(v -> true);
            viewHolder.cardWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideKeyEvent(WebView v, KeyEvent event) {
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView v, String url) {
                    return true;
                }
            });
            return viewHolder;
        }
        
        /**
         * Each branch sets the visibility of the views it uses, so a recycled row that showed
         * another message type is corrected.
         */
        public void bind(final BizMessage message, final ChatActivity activity) {
            progressBar.setVisibility(View.GONE);
            CardViewHolder newcardholder = (CardViewHolder)contentContainer.getTag();
            if(newcardholder != null){
                contentImage.setVisibility(View.GONE);
                // Own card messages with status 1 or -1 show the progress bar and hide title,
                // image and text with INVISIBLE, so the card keeps its size. Otherwise the card is
                // filled from its JSON.
                if (message.isByMyself(AccountSession.getInstance().getUid()) &&
                        (message.getStatus() == 1 ||
                                message.getStatus() == -1)) {
                    //wait card data, use loading here
                    newcardholder.progressBar.setVisibility(View.VISIBLE);
                    View[] views = new View[]{newcardholder.titleText, newcardholder.image, newcardholder.contentText};
                    for (View v : views) {
                        v.setVisibility(View.INVISIBLE);
                    }
                } else {
                    newcardholder.progressBar.setVisibility(View.GONE);
                    View[] views = new View[]{newcardholder.titleText, newcardholder.image, newcardholder.contentText};
                    for (View v : views) {
                        v.setVisibility(View.VISIBLE);
                    }
                    newcardholder.bind(message, activity);
                }
            } else if (message.getType() == 0) {
                contentText.setText(message.getText());
                contentText.setVisibility(View.VISIBLE);
                contentImage.setVisibility(View.GONE);
                cardWebView.setVisibility(View.GONE);
            } else if (message.getType() == 4) {
                contentImage.setVisibility(View.VISIBLE);
                contentText.setVisibility(View.GONE);
                cardWebView.setVisibility(View.GONE);

                String url = message.getText();
                // The tag holds the URL after a completed load, so binding the same image again
                // skips the reload; an empty URL also skips loading.
                if (!TextUtils.isEmpty(url) && !url.equals(contentImage.getTag())) {
                    applyUrlSize(contentImage, url);
                    setupImageView();
                    // Status 5 or 1 loads a 150dp square from the URL without its query, shows the
                    // row progress bar and resizes the view to the loaded size. The tag is not set
                    // in this path, so each bind reloads.
                    if (message.getStatus() == 5 || message.getStatus() == 1) {
                        // 无占位图，空白方块即为占位
                        int width = (int) DensityUtils.dp2px(activity, 150);
                        contentImage.setListener(new NetImageView.LoadListener() {
                            @Override
                            public void onLoaded(@Nullable Integer width, @Nullable Integer height, boolean animated) {
                                resizeImage(contentImage, width, height);
                            }

                            @Override
                            public void onFailed(@Nullable Throwable e) {

                            }
                        });
                        contentImage.loadImageWithSize(message.getText().split("\\?")[0], width, width);
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        // Other statuses get extra parameters added by ImageBrowseUtils, and the
                        // http scheme is rewritten to https before loading.
                        String httpsUrl = ImageBrowseUtils.INSTANCE.appendParam(url).replace("http://", "https://");
                        contentImage.setListener(new NetImageView.LoadListener() {
                            @Override
                            public void onLoaded(@Nullable Integer width, @Nullable Integer height, boolean animated) {
                                contentImage.setTag(url);
                            }

                            @Override
                            public void onFailed(@Nullable Throwable e) {

                            }
                        });
                        contentImage.loadImage(httpsUrl);
                    }
                }

                contentImage.setOnClickListener(v -> onImageClick(message, activity, v));
            } else if (message.getType() == 3 || message.getType() == 1) {
                contentImage.setVisibility(View.GONE);
                contentText.setVisibility(View.GONE);
                cardWebView.setVisibility(View.VISIBLE);
                // Internal links get the session access token appended, with "&" when a query
                // exists and "?" otherwise. Example: "path?id=1" becomes "path?id=1&access_token="
                // followed by the token. External links load unchanged.
                String textCard = message.getText();
                String url = textCard;
                if (!SnowBall.isInternalUrl(textCard)) {
                    url = textCard;
                } else if (textCard.contains("?")) {
                    url = String.format("%s&access_token=%s", textCard, AccountSession.getInstance().getAccessToken());
                } else {
                    url = String.format("%s?access_token=%s", textCard, AccountSession.getInstance().getAccessToken());
                }
                cardWebView.loadUrl(url);


                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                // The web card is fixed at 150 by 80 dp, converted to pixels for the current
                // density.
                cardWebView.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, displayMetrics);
                cardWebView.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, displayMetrics);
            
                cardWebView.setOnTouchListener(new View.OnTouchListener(){

                    GestureDetector gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener(){
                    	
                        // Only a confirmed single tap routes; the part of the text before the
                        // first "?" goes to UrlRouter.
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            if (message.getType() == 1 || message.getType() == 3) {
                            	String[] arr = message.getText().split("\\?");
                            	UrlRouter.route(arr[0], activity);
                            } 
                            return true;
                        }

                    });

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return gestureDetector.onTouchEvent(event);
                    }
                });
            }

            // A failed send shows the alert and hides the state text; otherwise the alert is
            // hidden and the state reflects the status.
            if (stateText != null) {
                if (message.isFailed(AccountSession.getInstance().getUid())) {
                    stateText.setVisibility(View.GONE);
                    timeText.setVisibility(View.VISIBLE);
                    alertText.setVisibility(View.VISIBLE);
                } else {
                    alertText.setVisibility(View.GONE);
                    stateText.setVisibility(View.VISIBLE);
                    timeText.setVisibility(View.VISIBLE);
                    // Group messages not in sending state use INVISIBLE rather than GONE, so the
                    // row keeps its width without a read or sent label.
                    if (message.isToGroup() && message.getStatus() != 1 && message.getStatus() != 5) {
                        stateText.setVisibility(View.INVISIBLE);
                    } else if (message.getStatus() == 1 || message.getStatus() == 5) {
                        stateText.setText("发送中");
                        stateText.setVisibility(View.VISIBLE);
                    } else if (message.getStatus() == 4) {
                        stateText.setText("已读");
                    } else if (message.getStatus() == 0) {
                        stateText.setText("已发送");
                    } else {
                        stateText.setText("");
                    }
                }
            }

            // The sender's screen name shows only for group messages whose sender is cached.
            if (nameText != null) {
                User user = UserCacheManager.getInstance().getUser(message.getFromId());

                if (message.isToGroup() && user != null) {
                    nameText.setText(user.getScreenName());
                    nameText.setVisibility(View.VISIBLE);
                } else {
                    nameText.setVisibility(View.GONE);
                }
            }

            // A new formatter is built on each bind; the time shows as hours and minutes in the
            // device's default zone.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            formatter.setTimeZone(TimeZone.getDefault());
            String dateDes = formatter.format(message.getCreatedAt());
            timeText.setText(dateDes);
        }

        /**
         * Opens the image browser at this image; the URL set comes from the collected image list
         * when present, otherwise just this image.
         */
        private void onImageClick(final BizMessage message, final ChatActivity activity, final View v) {
            String url = message.getText().split("\\?")[0];
            // image urls collected from the talk, or just this one
            String largeImgUrl = url;
            if (!TextUtils.isEmpty(imageUrl)) {
                largeImgUrl = imageUrl;
            }
            ImageBrowse.Companion.fromActivity(activity).builder().setCurrentUrl(url)
                    .setUrl(largeImgUrl).start();
        }

        /**
         * Clears state left by the previous image on a recycled view before a new load.
         */
        private void setupImageView() {
            contentImage.reset();
            contentImage.clearImage();
            contentImage.setAutoPlay(true);
            contentImage.setTransformer(new SizedTransformer(0, 0));
        }

        // image urls carry their size as a "?WIDTHxHEIGHT" suffix
        private void applyUrlSize(NetImageView imageView, String url) {
            // Example: "x.jpg?300x200" sets 300 by 200 through resizeImage. A size part without
            // exactly one "x" switches the view to WRAP_CONTENT, and URLs without "?" leave the
            // size unchanged.
            if (url.contains("?")) {
                String[] arr = url.split("\\?");
                String size = arr[1];

                int width = 1;
                int height = 1;

                if (size != null) {
                    LogManager.instance.debug("size: " + size);
                    String[] whs = size.split("x");
                    if (whs.length == 2) {
                        // Width is assigned only after both numbers parse, so any parse failure
                        // leaves both sides at 1.
                        try {
                            int parsedWidth = Integer.parseInt(whs[0]);
                            height = Integer.parseInt(whs[1]);
                            width = parsedWidth;
                        } catch (Exception ex) {
                            // keep the default 1x1 size
                        }
                        resizeImage(imageView, width, height);
                    } else {
                        imageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }
            }

        }

        /**
         * Fits the view into a 150dp box. Landscape or square images cap the width at 150dp and
         * scale the height by the ratio; portrait images cap the height at 150dp and keep the
         * width at least 36dp. Example at density 2: 800x400 gives 300x150 px, and 200x1000 gives
         * 72x300 px.
         */
        private void resizeImage(NetImageView imageView, int width, int height) {
            DisplayMetrics displayMetrics = imageView.getContext().getResources().getDisplayMetrics();
            // A zero height gives an infinite ratio and a computed height of 0. Zero by zero gives
            // NaN, which fails both comparisons, so the raw 0 by 0 is applied.
            float ratio = (float) (width * 1.0 / height);
            if (ratio >= 1) {
                int maxWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, displayMetrics));
                int neededWidth = Math.min(width, maxWidth);
                int neededHeight = Math.round(neededWidth / ratio);

                width = neededWidth;
                height = neededHeight;
            } else if (ratio < 1){
                int maxHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, displayMetrics));
                int minWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, displayMetrics));
                int neededHeight = Math.min(height, maxHeight);
                int neededWidth = Math.max(Math.round(neededHeight * ratio), minWidth);

                width = neededWidth;
                height = neededHeight;
            }
            imageView.getLayoutParams().width = width;
            imageView.getLayoutParams().height = height;
        }

        /**
         * Called from getView for image rows with the output of collectImageTexts.
         */
        protected void setImageUrl(String urls) {
            imageUrl = urls;
        }
    }
    
    /**
     * Holds the views of the single-article rows (view types 3 and 4); any field is null when its
     * id is absent from the layout.
     */
    protected static class ArticleViewHolder {
    	TextView title, datetime, content;
    	ImageView image;
    	View divider, rowMore;

    	public static ArticleViewHolder create (Activity activity, View v) {
    		ArticleViewHolder holder = new ArticleViewHolder();
    		try {
    			holder.title = (TextView) v.findViewById(R.id.title);
    			holder.image = (ImageView) v.findViewById(R.id.image);
    			holder.datetime = (TextView) v.findViewById(R.id.datetime);
    			holder.content = (TextView) v.findViewById(R.id.content);
    			holder.divider = v.findViewById(R.id.divider);
    			holder.rowMore = v.findViewById(R.id.row_more);
    			if (holder.image != null) {
        			// The image spans the screen width minus 26dp at a 540:280 aspect. Example: a
        			// 1080 px screen at density 3 gives 1002 by 519 px.
        			int margin = (int) DensityUtils.dp2px(activity, 26.0f);
					@SuppressWarnings("deprecation")
					int width = activity.getWindowManager().getDefaultDisplay().getWidth() - margin;
					holder.image.getLayoutParams().width = width;
					holder.image.getLayoutParams().height = (int) (width * 280.0f / 540.0f);
    			}
    		} catch (Exception e) {
    			LogManager.instance.error(e);
    		}
    		return holder;
    	}

		/**
		 * Fills title, text and an MM-dd HH:mm date from the JSON text; the image is fetched
		 * through ImageLoader, with the subscription added to the activity's disposables.
		 */
		public void bind(BizMessage message, ChatActivity chatActivity) {
			try {
    			JSONObject object = new JSONObject(message.getText());
    			if (title != null) {
    				title.setText(object.optString("title"));
    			}
    			if (content != null) {
        			content.setText(object.optString("text"));
    			}
				if (datetime != null) {
					datetime.setText(DateUtil.format(message.getCreatedAt(), "MM-dd HH:mm"));
				}
    			if (image != null) {
    				class ArticleImageObserver extends BitmapObserver {
						@Override
						public void onBitmap(@NotNull Bitmap bitmap) {
							image.setImageBitmap(bitmap);
						}
					}
    				// getString throws when "image" is missing, which jumps to the catch and skips
    				// the divider and more-row update below.
    				ImageRequest2 request = new ImageRequest2().url(object.getString("image"));
    				chatActivity.getDisposables().add(ImageLoader.INSTANCE.load(request).subscribeWith(new ArticleImageObserver()).disposable);
    			}
    			// The divider and the more row show only when the JSON has a non-empty "url",
    			// matching the click listener set in getView.
    			if (JSONUtils.getString(object, "url").length() > 0) {
					divider.setVisibility(View.VISIBLE);
					rowMore.setVisibility(View.VISIBLE);
    			} else {
					divider.setVisibility(View.GONE);
					rowMore.setVisibility(View.GONE);
    			}
    		} catch (JSONException e) {
    			LogManager.instance.error(e);
    		}
		}
    }
    
    /**
     * An inner, not static, class, so it can call the adapter's showMessageMenu and loadImageInto;
     * one instance is the tag of each card row's content container.
     */
    protected class CardViewHolder {
        View itemView;
        TextView titleText;
        ImageView image;
        TextView contentText;
        ProgressBar progressBar;


        public CardViewHolder(View itemView) {
            this.itemView = itemView;
            titleText = (TextView) itemView.findViewById(R.id.title);
            image = (ImageView) itemView.findViewById(R.id.image);
            contentText = (TextView) itemView.findViewById(R.id.content);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        }

        /**
         * Type 11 fills a quote card, 13 a news card and 12 a user card; any other type only gets
         * the listeners. A parse error skips the listeners too, leaving the earlier ones on a
         * recycled view.
         */
        public void bind(BizMessage message, ChatActivity activity) {
            try {
                JSONObject cardObject = new JSONObject(message.getText());
                if(message.getType() == 11) {
                    bindStock(cardObject);
                } else if(message.getType() == 13) {
                    bindNews(cardObject);
                } else if(message.getType() == 12) {
                    bindFans(cardObject);
                }
                // A tap routes the card's "url"; a long press opens the shared message menu.
                itemView.setOnClickListener((v) -> {
                    openUrl(cardObject, activity, v);
                });
                itemView.setOnLongClickListener(v -> onCardLongClick(message, v));

            } catch (JSONException e) {
                LogManager.instance.error(e);
            }
        }

        private void openUrl(JSONObject cardObject,  ChatActivity activity, View v) {
            String url = cardObject.optString("url");
            UrlRouter.route(url, activity);
        }

        private boolean onCardLongClick (BizMessage message, final View v) {
            return showMessageMenu(v, message);
        }

        /**
         * The title is "name(symbol)". The content is a bold 16dp price line followed by the
         * change line, coloured by PrivilegeConfig from the value of change.
         */
        private void bindStock(JSONObject cardObject) throws JSONException {
            String symbol = JSONUtils.getString(cardObject, "symbol");
            String name = JSONUtils.getString(cardObject, "name");
            String icon = JSONUtils.getString(cardObject, "icon");
            titleText.setText(String.format("%s(%s)", name, symbol));
            loadImageInto(image, icon);

            double change = JSONUtils.getDouble(cardObject, "change");
            double price = JSONUtils.getDouble(cardObject, "price");
            double changePercentage = JSONUtils.getDouble(cardObject, "changePercentage");
            contentText.setTextColor(PrivilegeConfig.getInstance().resolveCode(change));
            String sign = "";
            // Only positive changes get an explicit "+"; negative values already print their minus
            // sign through %.2f.
            if (change > 0) {
                sign = "+";
            } else if (change < 0) {
                sign = "";
            }
            String prefix = JSONUtils.getString(cardObject, "unit");
            // A blank or missing "unit" falls back to the unit that StockUtils derives from the
            // symbol.
            if (prefix == null || prefix.trim().length() == 0) {
                prefix = StockUtils.parseSymbol(symbol).unit;
            }
            String priceText = String.format("%s%.2f", prefix, price);
            // changePercentage is a fraction. Example: prefix "U", price 10.5, change 0.25 and
            // changePercentage 0.0244 give "U10.50" and "+0.25(+2.44%)".
            String changeText = String.format("%s%.2f(%s%.2f%%)", sign, change, sign, changePercentage * 100);
            SpannableStringBuilder ssb = new SpannableStringBuilder(priceText);
            // The size and bold spans are set on the price text before the change line is
            // appended.
            ssb.setSpan(new AbsoluteSizeSpan(16, true), 0, ssb.length(), 0);
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), 0);
            ssb.append("\n").append(changeText);
            contentText.setText(ssb);
        }

        /**
         * Uses the title when it is non-empty, otherwise the author name plus a colon; the text
         * colour follows night mode.
         */
        private void bindNews(JSONObject cardObject) throws JSONException {
            String title = JSONUtils.getString(cardObject, "title");
            String name = JSONUtils.getString(cardObject, "user");
            String imageUrl = JSONUtils.getString(cardObject, "image");
            String text = JSONUtils.getString(cardObject, "text");
            titleText.setText(title != null && title.length() > 0 ? title : name + ":");
            loadImageInto(image, imageUrl);
            contentText.setText(text);
            contentText.setTextColor(contentText.getContext().getResources().getColor(AppEngine.getInstance().isNightMode() ? R.color.blk_level1_night : R.color.blk_level1));
        }

        /**
         * Missing counts default to 0 and fill a three-line summary of followers, comments and
         * followed stocks.
         */
        private void bindFans(JSONObject cardObject) throws JSONException {
            String name = JSONUtils.getString(cardObject, "name");
            String icon = JSONUtils.getString(cardObject, "icon");
            int fans = cardObject.optInt("fans", 0);
            int posts = cardObject.optInt("posts", 0);
            int stocks = cardObject.optInt("stocks", 0);
            titleText.setText(name);
            loadImageInto(image, icon);
            contentText.setText(String.format("被%d人关注\n%d条评论\n关注%d只股票", fans, posts, stocks));
            contentText.setTextColor(contentText.getContext().getResources().getColor(AppEngine.getInstance().isNightMode() ? R.color.blk_level1_night : R.color.blk_level1));
        }
    }

}
