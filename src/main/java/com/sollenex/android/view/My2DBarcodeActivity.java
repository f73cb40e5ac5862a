/*
 * Shows the current user's barcode image and offers share, save-to-storage and scan actions from
 * the action bar. onResume builds qrCodeEncoder from the launching intent at a size of three
 * quarters of the smaller screen side and puts its bitmap in the image view. If no bitmap comes
 * back or a WriterException is thrown, it sets the field to null instead. share and generateFile
 * check that field first and do nothing when it is null, so both depend on the last onResume
 * having succeeded.
 */
package com.sollenex.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.google.c.d.a.a;
import com.google.c.d.a.c;
import com.google.zxing.WriterException;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.data.UserStore;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.view.widget.ShareSheet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * 显示我的二维码
 */
public final class My2DBarcodeActivity extends BaseActivity {

	private static final String TAG = My2DBarcodeActivity.class
			.getSimpleName();

	private static final String USE_VCARD_KEY = "USE_VCARD";
	/**
	 * Item ids are passed to menu.add and matched again in onOptionsItemSelected. MENU_ITEM_MORE
	 * only identifies the submenu, so selecting it falls through to the default branch.
	 */
	private static final int MENU_ITEM_SHARE = 1;
	private static final int MENU_ITEM_SAVE = 2;
	private static final int MENU_ITEM_MORE = 3;
	private static final int MENU_ITEM_SCAN = 4;

	private static final Pattern NOT_ALPHANUMERIC = Pattern
			.compile("[^A-Za-z0-9]");

	/**
	 * Replaced on every onResume that has an intent, and left null when encoding failed, which is
	 * the signal share and generateFile test.
	 */
	private c qrCodeEncoder;
	private static final int MAX_BARCODE_FILENAME_LENGTH = 24;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my2dbarcode_fragment);

		// 标题
		setTitle(R.string.my_2d_barcode_title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Index 0 holds the share icon and index 1 the overflow icon. getResourceId falls back to
		// 0 when the theme does not define the attribute.
		TypedArray array = getTheme().obtainStyledAttributes(
				new int[] { R.attr.topbar_icon, R.attr.topbar_more_icon });
		// 分享
		menu.add(0, MENU_ITEM_SHARE, 0, R.string.qx_dialog_share_title)
				.setIcon(array.getResourceId(0, 0))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// 更多
		SubMenu subMenu = menu.addSubMenu(0, MENU_ITEM_MORE, 1, "更多");
		subMenu.add(0, MENU_ITEM_SAVE, 0, "保存到本地");
		subMenu.add(0, MENU_ITEM_SCAN, 1, "扫二维码关注好友");

		// The submenu's own item is what appears in the action bar, so the icon and always-show
		// flag go on it rather than on the entries inside.
		MenuItem iconItem = subMenu.getItem();
		iconItem.setIcon(array.getResourceId(1, 0));
		iconItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_SHARE:
			share();
			break;
		case MENU_ITEM_SAVE:
			saveImage();
			break;
		case MENU_ITEM_SCAN:
			a integrator = new a(this);
			integrator.a(a.c);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		// Only the share, save and scan ids reach here; every other id, including the submenu's,
		// returns whatever super decides.
		return true;
	}

	private void share() {
		// 二维码生成失败时没有可分享的图片
		if (qrCodeEncoder == null) {
			return;
		}
		ShareSheet.ShareMessage shareMessage = new ShareSheet.ShareMessage();
		// If the bitmap call throws, the exception is only printed and the message is still handed
		// to ShareSheet with its text but no image.
		try {
			shareMessage.setText("来橡果关注我");
			Bitmap bitmap = qrCodeEncoder.b();
			shareMessage.setImage(bitmap);
			shareMessage.setIsImage(true);
			shareMessage.setThumbImage(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		ShareSheet.shareMessage(this, shareMessage);
	}

	private void saveImage() {
		// Backslash, slash, colon, asterisk, question mark, double quote, angle brackets, pipe and
		// control characters 0x00 to 0x1F become underscores, so a screen name "a/b" yields
		// "橡果a_b.png".
		String saveFileName = "橡果"
				+ UserStore.getInstance(getApplicationContext())
						.getUser(SnowBallApplication.getCurrentUserId())
						.getScreenName().replaceAll("[\\\\/:*?\"<>|\\x00-\\x1F]", "_") + ".png";
		File saveImage = generateFile(saveFileName);
		if (saveImage != null) {
			// The toast appears only when a file was written. A null result means there was no
			// encoder, no bitmap, or the file could not be opened or written.
			Toast.makeText(this, getString(R.string.image_save_success) + "(/mnt/sdcard/acorn/" + saveFileName + ")",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the written file, or null whenever there is nothing to write or writing fails;
	 * saveImage reads null as "show no toast".
	 */
	private File generateFile(String fileName) {
		if (qrCodeEncoder == null) {
			return null;
		}
		if (qrCodeEncoder.a() == null) {
			return null;
		}
		Bitmap barcode;
		try {
			barcode = qrCodeEncoder.b();
		} catch (WriterException e) {
			return null;
		}
		if (barcode == null) {
			return null;
		}
		File saveDirFile = new File(Environment.getExternalStorageDirectory(),
				"acorn");
		// The result of mkdirs is ignored; if the directory is missing, the FileOutputStream
		// constructor throws FileNotFoundException and it is reported below.
		saveDirFile.mkdirs();
		File targetFile = new File(saveDirFile, fileName);
		// An earlier image saved under the same screen name is removed before the new one is
		// written.
		targetFile.delete();

		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(targetFile);
			// PNG is lossless, so the quality argument of 0 has no effect. A false return from
			// compress yields null, and the finally block still closes the stream.
			if (!barcode.compress(Bitmap.CompressFormat.PNG, 0, outputStream)) {
				return null;
			}
			return targetFile;
		} catch (FileNotFoundException e) {
			ErrorHandler.handle(this, e);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					// do nothing
				}
			}
		}
		// Reached only after a FileNotFoundException.
		return null;
	}

	@Override
	@TargetApi(13)
	protected void onResume() {
		super.onResume();

		// Display
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		Point displaySize = new Point(display.getWidth(), display.getHeight());

		// min(displayWidth, displayHeight) * 0.75
		int smallerDimension = (displaySize.x < displaySize.y ? displaySize.x
				: displaySize.y);
		// Multiplying before dividing keeps integer precision: a 720 by 1280 display gives 720 * 6
		// / 8 = 540 pixels.
		smallerDimension = smallerDimension * 6 / 8;

		Intent intent = getIntent();
		if (intent != null) {
			try {
				this.qrCodeEncoder = new c(this, intent,
						smallerDimension);
				Bitmap bitmap = qrCodeEncoder.b();
				if (bitmap == null) {
					Toast.makeText(this, R.string.msg_error_encode_barcode,
							Toast.LENGTH_SHORT).show();
					// Clearing the field makes share and save do nothing rather than use an
					// encoder that produced no image.
					this.qrCodeEncoder = null;
				} else {
					ImageView barcodeImage = (ImageView) findViewById(R.id.barcode_image_view);
					barcodeImage.setImageBitmap(bitmap);
				}
			} catch (WriterException e) {
				Toast.makeText(this, R.string.msg_error_encode_barcode,
						Toast.LENGTH_SHORT).show();
				this.qrCodeEncoder = null;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		a.a(a.a(requestCode, resultCode, intent), this);
	}
}
