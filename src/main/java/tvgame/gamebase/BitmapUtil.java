/*
 * Static helpers that read a little-endian int from bytes, decode a bitmap from a local file or
 * from the app's assets, print a line and show short toasts.
 */
package tvgame.gamebase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import tvgame.net.DataCodec;

/**
 * 图像加载及辅助工具
 * <p>提供静态方法加载图像数据,兼容本地文件与Assets目录两种存储,以及Toast提示</p>
 */
public final class BitmapUtil {

	/**
	 * Takes a[0] as the lowest byte up to a[3] as the highest, masking each so sign extension of
	 * negative bytes cannot leak; e.g. {0x01, 0x02, 0x03, 0x04} gives 0x04030201. Needs at least
	 * four bytes.
	 */
	public static int bytesToInt(byte a[]) {
		return 0xff & a[0] | 0xff00 & a[1] << 8 | 0xff0000 & a[2] << 16
				| 0xff000000 & a[3] << 24;
	}

	/**
	 * 加载Bitmap
	 * @param context  Context上下文
	 * @param path 图片路径
	 * @return Bitmap图像数据,load失败返回null
	 */
	public static Bitmap loadBitmap(Context context, String path) {
		Bitmap bitmap = null;
		InputStream stream = null;
		try {
			// When DataCodec.connected is set, the image is read from the file named by
			// DataCodec.separator followed by path; otherwise it is read from the assets entry at
			// path.
			if (DataCodec.connected)
				// 从本地文件加载
				stream = new FileInputStream(new File(
						(new StringBuilder(String
								.valueOf(DataCodec.separator)))
								.append(path).toString()));
			else
				stream = context.getAssets().open(path);
			bitmap = BitmapFactory.decodeStream(stream);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stream != null)
					stream.close();
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	public static void logLine(String txt) {
		System.out.println(txt);
	}

	public static void showToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showCenteredToast(Context ctx, String msg) {
		Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private static int slotA = 0;
	private static int slotB = 0;
	private static int slotC = 0;
	private static int slotD = 0;
	private static int slotE = 0;
}
