/*
 * Builds a post editor from a hybrid rich-text editor, a draggable image grid, a placeholder
 * EditText and an optional preview of the status being reposted, all inflated from one layout and
 * bound in the constructor. Callbacks from the hybrid editor and the image adapter are relayed to
 * one EditorActionListener, and each is skipped while no listener is set. The editor's cursor top
 * is cached in pixels and, with layout changes of the scroll view, drives scrolling the cursor
 * line back into view. Image paths live in the grid adapter, which setImages replaces on each
 * call.
 */
package com.sollenex.android.community.widget;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.PicUtil;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.common.adapter.UploadImageAdapter;
import com.sollenex.android.common.widget.DragGridView;
import com.sollenex.android.common.widget.SNBScrollView;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.community.editor.view.SNBHybridEditor;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.widget.richtext.model.TextRange;
import com.sollenex.android.community.widget.richtext.model.TextStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class SNBEditor extends SNBBaseEditor {

    /**
     * Directory prefix that deleteImageFile joins directly to an image name, with no separator
     * added between them.
     */
    private static final String imageDirPath = PicUtil.DRAFT_DIR;
    /**
     * Callbacks raised by this editor; every call site checks for a null listener first, so
     * leaving it unset just drops the events.
     */
    public interface EditorActionListener {
        void onImageAdded(int imageCount, int firstNewIndex);
        void onImageCountChanged(int imageCount);
        void onTextInserted(String text);
        void onEditorBlurred();
        void onEditorFocused();
        void onEditorTapped();
        void onDragTipHidden();
        void onImageDeleted();
        void onContentChanged();
    }

    @BindView(R.id.upload_images)
    DragGridView imageGridView;
    @BindView(R.id.hybrid_editor)
    SNBHybridEditor hybridEditor;
    @BindView(R.id.fake_editor)
    EditText fakeEditor;
    @BindView(R.id.drag_tip)
    RelativeLayout dragTipView;
    @BindView(R.id.drag_tip_close)
    View dragTipCloseView;

    @BindView(R.id.scrollview)
    SNBScrollView scrollView;
    @BindView(R.id.origin_content)
    ViewGroup originContent;
    @BindView(R.id.iv_origin)
    NetImageView ivOrigin;
    @BindView(R.id.tv_origin)
    SnowBallTextView tvOrigin;

    private Context context;

    /**
     * First path from the latest non-empty setImages call; it is not cleared when the list later
     * becomes empty, so getImageName checks the image count before returning it.
     */
    private String imageName;
    InputMethodManager inputMethodManager;
    /**
     * Read only when setImages builds a new adapter, so a change applies to the next setImages
     * call and not to the grid already shown.
     */
    private int maxImageCount = 1;
    private EditorActionListener editorActionListener;

    public void setEditorActionListener(EditorActionListener editorActionListener) {
        this.editorActionListener = editorActionListener;
    }

    public SNBEditor(Context context) {
        this(context, null);
    }

    public SNBEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SNBEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflated without a parent and then added with match-parent params so the root fills this
        // view; binding must follow addView because the bound views are looked up under this view.
        View mView = LayoutInflater.from(context).inflate(R.layout.cmy_editor_root_new_v1, null);
        addView(mView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
        // init uses the bound fields, so it must run after ButterKnife.bind.
        init();

        // Register the scroll view layout listener after a short delay
        RxSchedulers.mainWorker.schedule(this::registerScrollListener, 1, TimeUnit.SECONDS);
    }

    private void registerScrollListener() {
        this.scrollView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onScrollLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }

    /**
     * Compares the scroll view's new bottom edge with the old one: a larger bottom only logs,
     * while a smaller bottom (the view got shorter) logs and scrolls so the cursor stays visible.
     * Equal bottoms do nothing.
     */
    private void onScrollLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom > oldBottom) {
            LogManager.instance.debug("键盘收起" + bottom + " " + oldBottom);
        } else if (bottom < oldBottom) {
            LogManager.instance.debug("键盘展开" + bottom + " " + oldBottom);
            scrollToCursor();
        }
    }

    public void showFakeEditor() {
        fakeEditor.setVisibility(View.VISIBLE);
        fakeEditor.requestFocus();
    }

    public void hideFakeEditor() {
        fakeEditor.setVisibility(View.GONE);
        hybridEditor.focusEditor();
    }

    public int getScrollViewHeight() {
        return scrollView.getHeight();
    }

    public int getScrollViewScrollY() {
        return scrollView.getScrollY();
    }

    public SNBHybridEditor getHybridEditor() {
        return hybridEditor;
    }

    public void setMaxImageCount(int maxImageCount) {
        this.maxImageCount = maxImageCount;
    }

    private void init() {
        setupViews();
    }

    /**
     * The grid and the scroll view share one touch listener, and the grid is handed the scroll
     * view as its parent view; the input method service is fetched here, so keyboard calls work
     * once construction ends.
     */
    private void setupViews() {
        imageGridView.setParentView(scrollView);
        scrollView.setStartScrollListener(this::onScrollStart);
        imageGridView.setOnTouchListener(touchListener);
        scrollView.setOnTouchListener(touchListener);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        setupEditorListeners();
    }


    /**
     * A scroll starting cancels any drag the grid has pending, so scrolling does not turn into
     * moving an image.
     */
    private void onScrollStart() {
        imageGridView.cancelPendingDrag();
    }

    /**
     * Top of the cursor in pixels, converted from the dp value the hybrid editor reports; zero
     * until the first report.
     */
    int cursorY = 0;
    private void scrollToCursor() {
        int cY = this.cursorY + (int)DensityUtils.dpToPx(22);
        int h = scrollView.getHeight();
        if (cY > h + scrollView.getScrollY()) {
            int delta = cY - h - scrollView.getScrollY();
            RxSchedulers.mainWorker.schedule(() -> {
                smoothScrollByDelta(delta);
            }, 10, TimeUnit.MILLISECONDS);
        }
    }

    private void smoothScrollByDelta(int delta) {
        scrollView.smoothScrollBy(0, delta);
    }

    private void setupEditorListeners() {
        hybridEditor.setOnEditorChangeListener(new SNBHybridEditor.OnEditorChangeListener() {

            @Override
            public void onInitComplete() {
                if (editorActionListener != null) {
                    editorActionListener.onImageDeleted();
                }
                RxSchedulers.mainWorker.schedule(()->{
                    refocusEditor();
                }, 500, TimeUnit.MILLISECONDS);
            }

            private void refocusEditor() {
                hybridEditor.focusEditor();
            }

            @Override
            public void onTextChange(@NotNull String text) {
                if (editorActionListener != null) {
                    editorActionListener.onTextInserted(text);
                }
            }

            @Override
            public void onHeightChange(int imageCount) {
                if (editorActionListener != null) {
                    editorActionListener.onImageCountChanged(imageCount);
                }
            }

            // Converts the reported dp offset to pixels and scrolls only when it differs from the
            // cached value, so repeated reports of the same position cause no extra scrolling.
            @Override
            public void onCursorTopChange(int cursorTop) {
                int newCursorY = (int) DensityUtils.dpToPx(cursorTop);
                if (cursorY != newCursorY) {
                    cursorY = newCursorY;
                    scrollToCursor();
                }
            }

            @Override
            public void onEditorFocusChange(boolean focused) {
                // Only on API level 23 and lower does a focus change scroll to the cursor; on
                // newer versions only cursor moves and layout shrinking trigger it.
                if (Build.VERSION.SDK_INT <= 23) {
                    scrollToCursor();
                }
            }

            @Override
            public void onEditImage(@NotNull String path) {

            }

            @Override
            public void onTitleChange(@NotNull String title) {

            }

            @Override
            public void onTitleFocusChange(boolean focused) {

            }

            @Override
            public void onRangeChange(@NotNull TextRange range) {

            }

            @Override
            public void onFormatChange(@NotNull TextStyle textStyle) {

            }

            @Override
            public void onPayDelete() {

            }

            @Override
            public void onDeleteImage() {
                if (editorActionListener != null) {
                    editorActionListener.onContentChanged();
                }
            }
        });
        hybridEditor.setOnOpenPageListener(new SNBHybridEditor.OnOpenPageListener() {
            @Override
            public void openUserSelectPage() {
                if (editorActionListener != null) {
                    editorActionListener.onEditorFocused();
                }
            }

            @Override
            public void openStockSelectPage() {
                if (editorActionListener != null) {
                    editorActionListener.onEditorBlurred();
                }
            }

            @Override
            public void openTopicSelectPage() {
                if (editorActionListener != null) {
                    editorActionListener.onEditorTapped();
                }
            }

            @Override
            public void openImageSelectPage() {

            }

            @Override
            public void onDescDialogShown() {

            }
        });
    }

    /**
     * Installs an empty adapter; the listener still gets onImageAdded with a count of zero and the
     * previous count.
     */
    public void clearImages() {
        setImages(new ArrayList<>());
    }

    /**
     * Each call builds a fresh UploadImageAdapter, so the previous list and its delete listener
     * are dropped. oldImageCount is read before the swap and reported with the new count;
     * replacing two images with three reports (3, 2). The grid is made visible even for an empty
     * list, and the drag tip is offered only when more than one image is given.
     */
    public void setImages(List<String> imagePaths) {
        int oldImageCount = getImageFilePathList().size();
        if (imagePaths.size() > 0) {
            imageName = imagePaths.get(0);
        }

        if (imagePaths.size() > 1) {
            showDragTip();
        }
        imageGridView.setVisibility(VISIBLE);

        UploadImageAdapter imageAdapter = new UploadImageAdapter(getContext());

        imageAdapter.setMaxCount(maxImageCount);
        imageGridView.setAdapter(imageAdapter);
        imageAdapter.setItems(imagePaths);
        // The delete listener holds the count captured before this call, not the count at the time
        // of deletion.
        imageAdapter.setDeleteListener(() -> notifyImageCountChanged(oldImageCount));

        if (editorActionListener != null) {
            editorActionListener.onImageAdded(getImageFilePathList().size(), oldImageCount);
        }
    }

    /**
     * Reports only when the last image has been removed, passing zero and the count handed in;
     * deletions that leave images behind are not reported here.
     */
    private void notifyImageCountChanged(int imageCount) {
        if (getImageFilePathList().size() == 0) {
            if (editorActionListener != null) {
                editorActionListener.onImageAdded(getImageFilePathList().size(), imageCount);
            }
        }
    }

    /**
     * Shown only while the preference flag is still true: hiding it, by the close button or
     * automatically after five seconds, stores false, so later calls skip the tip.
     */
    private void showDragTip() {
        if (PreferenceHelper.getFirstShowDragImageTip(true)) {
            dragTipView.setVisibility(VISIBLE);
            dragTipCloseView.setOnClickListener(this::onDragTipCloseClick);
            RxSchedulers.mainWorker.schedule(this::hideDragTip, 5, TimeUnit.SECONDS);
        }
    }

    private void onDragTipCloseClick(View view) {
        hideDragTip();
    }

    private void hideDragTip() {
        dragTipView.setVisibility(GONE);
        PreferenceHelper.setFirstShowDragImageTip(false);
    }

    /**
     * Before any setImages call the grid has no adapter and a new empty list is returned;
     * afterwards the adapter is cast to UploadImageAdapter, the only type setImages installs.
     */
    public ArrayList<String> getImageFilePathList() {
        if (imageGridView.getAdapter() != null) {
            return ((UploadImageAdapter) imageGridView.getAdapter()).getSelectedPaths();
        }
        return new ArrayList<>();
    }

    public void deleteCurrentImage() {
        deleteImageFile(imageName);
    }

    /**
     * Deletes only an existing file, and asks the media scanner to rescan the path only after the
     * delete succeeds, so the media store drops the removed image. A missing file or a failed
     * delete is silently ignored.
     */
    public void deleteImageFile(String name) {
        String filePath = imageDirPath + name;
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (file.exists()) {
            if (file.delete()) {
                MediaScannerConnection.scanFile(getContext(), new String[] { file.getAbsolutePath() },
                        null, null);
            }
        }
    }

    public void insertImage(String path, boolean first) {
        hybridEditor.setContent("", path, first);
    }

    /**
     * Fills the editor with status HTML. The cursor goes to the end; with atCursor false (a fresh
     * repost's preset text) it stays at the start, so what is typed goes before the preset text.
     */
    public void setText(String text, boolean atCursor) {
        hybridEditor.setContent("", text);
        if (!atCursor) {
            hybridEditor.moveCursorToStart();
        }
    }

    public void notifyEditorAction() {
        if (editorActionListener != null) {
            editorActionListener.onDragTipHidden();
        }
    }

    public void setHint(String hint) {
        hybridEditor.setPlaceholder(hint);
    }

    public String getContent() {
        return hybridEditor.getEditorText();
    }

    public int getContentLength() {
        return hybridEditor.getEditorText().length();
    }

    /**
     * Returns null while the grid holds no images, even though imageName may still hold an earlier
     * path.
     */
    public String getImageName() {
        return getImageFilePathList().size() > 0 ? imageName : null;
    }

    public void hideImageGrid() {
        imageGridView.setVisibility(View.GONE);
    }

    public void showImageGrid() {
        imageGridView.setVisibility(View.VISIBLE);
    }

    /**
     * Posted to the view's message queue, so the keyboard is hidden after work already queued on
     * the UI thread.
     */
    @Override
    public void hideKeyboard() {
        LogManager.instance.debug("hide keyboard");
        post(this::hideSoftInput);
    }

    private void hideSoftInput() {
        inputMethodManager.hideSoftInputFromWindow(hybridEditor.getWindowToken(), 0);
    }

    /**
     * Toggles rather than forces the soft keyboard, so calling it while the keyboard is open
     * closes it; onOriginClick checks visibility first to pick the right call.
     */
    public void showKeyboard() {
        LogManager.instance.debug("show keyboard");
        inputMethodManager.toggleSoftInputFromWindow(hybridEditor.getWindowToken(), 0, 0);
    }

    /**
     * Hides the grid and narrows it to 200dp with the smaller padding; setFullLayout restores the
     * width, the larger padding and a 110dp minimum height but does not make the grid visible
     * again.
     */
    public void setCompactLayout() {
        imageGridView.setVisibility(GONE);
        imageGridView.getLayoutParams().width = (int)DensityUtils.dpToPx(200);
        hybridEditor.setMinimumHeight(0);
        DensityUtils.setPadding(hybridEditor, 10, 0, 10, 0);
        DensityUtils.setPadding(imageGridView, 10, 10, 10, 0);
    }

    public void setFullLayout() {
        hybridEditor.setMinimumHeight((int)DensityUtils.dpToPx(110));
        imageGridView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        DensityUtils.setPadding(hybridEditor, 16, 0, 16, 0);
        DensityUtils.setPadding(imageGridView, 16, 10, 16, 0);
    }

    public int getImageCount() {
        return getImageFilePathList().size();
    }

    public void collapseImageGrid() {
        imageGridView.setVisibility(GONE);
    }

    public int getImageViewHeight() {
        return imageGridView.getMeasuredHeight();
    }

    public int getEditTextLineHeight() {
        return (int) DensityUtils.dpToPx(22);
    }

    /**
     * Integer division by the fixed 22dp line height, e.g. a 330 px editor with 66 px lines gives
     * 5; a partly filled last line is dropped.
     */
    public int getEditTextLineCount() {
        return getEditTextHeight() / getEditTextLineHeight();
    }

    public int getEditTextHeight() {
        return hybridEditor.getMeasuredHeight();
    }
    /**
     * When the status wraps a retweet, the preview shows the retweeted status's image and text
     * instead of the wrapper's; clicking the preview toggles the keyboard.
     */
    public void showOrigin(Status status, Activity activity) {
        originContent.setVisibility(VISIBLE);
        status = status.getRetweetedStatus() != null ? status.getRetweetedStatus() : status;
        ivOrigin.loadImage(StatusUtil.getImageUrl(status));
        tvOrigin.setText(SNBHtmlUtil.toSpanned(status.getText(), context, true));

        originContent.setOnClickListener(v -> onOriginClick(activity, v));
    }

    private void onOriginClick(Activity activity, View view) {
        boolean shown = DensityUtils.isKeyboardVisible(activity);
        if (shown) {
            hideKeyboard();
        } else {
            showKeyboard();
        }
    }

    public void hideOrigin() {
        originContent.setVisibility(GONE);
    }
}
