/*
 * A PDF viewer built in code: a spinner over a scrolling column of page images. onViewCreated
 * starts an RxJava chain that runs download and then renderPages on an IO thread, and passes the
 * bitmaps to showPages on the main thread. Any error in the chain hides the spinner and shows a
 * toast. The fetched file is kept in file, and saveFile copies it from there. openWithOtherApp
 * uses only the url, so it works before the download finishes. showMoreMenu offers both actions
 * from a bottom sheet.
 */
package com.sollenex.android.common.pdf;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.menu.BottomSheetMenu;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.temp.AppBaseFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows a PDF inside WebViewActivity: the file is fetched into the cache, and its pages are drawn
 * one under the other at the screen's width. The more menu opens the link in another app or saves
 * the file to Downloads.
 */
public class PDFViewerFragment extends AppBaseFragment {

    /**
     * The link read from the arguments, and the local copy of the PDF once download or renderPages
     * has run.
     */
    private String url;
    private File file;
    private LinearLayout pagesView;
    private ProgressBar progressBar;

    /**
     * Of these arguments, the code here reads only extra_url_path.
     */
    public static PDFViewerFragment newInstance(String url, long statusId, String source) {
        PDFViewerFragment fragment = new PDFViewerFragment();
        Bundle args = new Bundle();
        args.putString("extra_url_path", url);
        args.putLong("extra_status_id", statusId);
        args.putString("extra_source", source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here so it is ready before onViewCreated starts the load.
        url = getArguments() == null ? null : getArguments().getString("extra_url_path");
        FrameLayout root = new FrameLayout(inflater.getContext());
        ScrollView scrollView = new ScrollView(inflater.getContext());
        pagesView = new LinearLayout(inflater.getContext());
        pagesView.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(pagesView);
        root.addView(scrollView);
        progressBar = new ProgressBar(inflater.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
        root.addView(progressBar, params);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no link the spinner is hidden and the page stays blank.
        if (url == null) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        // The screen width in pixels. Every page bitmap is made exactly this wide.
        final int width = getResources().getDisplayMetrics().widthPixels;
        // The cache name comes from the link's hash, so opening the same link again reuses the
        // file instead of fetching it.
        final File target = new File(requireContext().getCacheDir(), "pdf-" + Integer.toHexString(url.hashCode()) + ".pdf");
        disposables.add(Observable.fromCallable(() -> download(url, target))
                .map(f -> renderPages(f, width))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showPages, error -> {
                    progressBar.setVisibility(View.GONE);
                    ToastUtils.showError(error);
                }));
    }

    private File download(String url, File target) throws IOException {
        // A nonempty cached file is returned as it is, with no network call.
        if (target.exists() && target.length() > 0) {
            return target;
        }
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // A failed status or a missing body throws, which sends the chain to its error branch.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("PDF download failed: " + response.code());
            }
            // Bytes go to a ".part" file first and are renamed only when complete. A cut-off
            // download never takes the target name, so it is never mistaken for a cached copy.
            File part = new File(target.getPath() + ".part");
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                copy(in, out);
            }
            if (!part.renameTo(target)) {
                throw new IOException("PDF download failed: " + target);
            }
        }
        file = target;
        return target;
    }

    private List<Bitmap> renderPages(File pdf, int width) throws IOException {
        // Set here as well as in download, because a cache hit returns before download assigns it.
        file = pdf;
        List<Bitmap> pages = new ArrayList<>();
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Keeps the page's aspect ratio. A 612 by 792 page at a width of 1080 gives
                    // 1080 × 792 / 612 = 1397 after integer division. Both max calls keep the size
                    // at least 1.
                    int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // Rendering draws only the page's content, so the bitmap is filled with white
                    // first and unpainted areas show as a white page.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    pages.add(bitmap);
                }
            }
        }
        return pages;
    }

    /**
     * Runs on the main thread and adds one full-width image per page. adjustViewBounds makes each
     * image's height follow its bitmap's ratio.
     */
    private void showPages(List<Bitmap> pages) {
        progressBar.setVisibility(View.GONE);
        for (Bitmap page : pages) {
            ImageView imageView = new ImageView(getContext());
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(page);
            pagesView.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Hands the link to another app that views PDFs. */
    public void openWithOtherApp() {
        if (getActivity() == null || url == null) {
            return;
        }
        // First asks for a PDF viewer. If none is installed, it retries with no type so any app
        // that can view the link may take it, and shows a failure toast if that also finds none.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "application/pdf");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setDataAndType(Uri.parse(url), null);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                ToastUtils.show(getString(R.string.download_fail));
            }
        }
    }

    /** Copies the fetched file to the public Downloads folder under its own name. */
    public void saveFile() {
        if (file == null || !file.exists()) {
            ToastUtils.show(getString(R.string.download_fail));
            return;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The saved name adds a prefix to the link's last path segment. Opening a FileOutputStream
        // on an existing file with that name overwrites it.
        File saved = new File(dir, "brightcap-" + Uri.parse(url).getLastPathSegment());
        try {
            dir.mkdirs();
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(saved)) {
                copy(in, out);
            }
            ToastUtils.show(getString(R.string.download_success));
        } catch (IOException e) {
            LogManager.INSTANCE.error(e);
            ToastUtils.show(getString(R.string.download_fail));
        }
    }

    /**
     * Fills a bottom sheet from the PDF more menu, styled for night mode when it is on. Its two
     * items are routed to openWithOtherApp and saveFile.
     */
    public void showMoreMenu() {
        if (getContext() == null) {
            return;
        }
        BottomSheetMenu menu = new BottomSheetMenu(getContext());
        new MenuInflater(getContext()).inflate(R.menu.pdf_more_menu, menu);
        BottomSheetListener listener = new BottomSheetListener() {
            @Override
            public void onSheetItemSelected(@NonNull BottomSheet sheet, MenuItem item) {
                if (item.getItemId() == R.id.menu_open_by_others) {
                    openWithOtherApp();
                } else if (item.getItemId() == R.id.menu_save_file) {
                    saveFile();
                }
            }

            @Override
            public void onSheetShown(@NonNull BottomSheet sheet) {
            }

            @Override
            public void onSheetDismissed(@NonNull BottomSheet sheet, int dismissEvent) {
            }
        };
        new BottomSheet.Builder(getContext(),
                AppEngine.getInstance().isNightMode() ? R.style.MyBottomSheetNightStyle : R.style.MyBottomSheetStyle)
                .setMenu(menu)
                .setListener(listener)
                .show();
    }

    /**
     * Copies in 8 KB chunks until read returns -1. It closes neither stream; each caller closes
     * them through try-with-resources.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
