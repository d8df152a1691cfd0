package tvgame.gamebase;

import android.graphics.Bitmap;

/**
 * Layout constants shared by the room list and the table hall, the help text of the room list
 * and the digit pictures of the table numbers.
 * <p>pageSize is both the number of slots in the room list (slot i at y = 157 + 99 * i, so five fit
 * above the footer) and the number of tables on a hall page (columns x rows, each table a 174 px
 * cell from x 192, y 104).</p>
 */
public final class GameConfig {
	public static int pageSize = 5;
	public static int columns = 5;
	public static int rows = 1;

	/** Pictures of the digits 0 to 9, loaded by Loader. */
	public static Bitmap[] digits = new Bitmap[10];

	public static String helpLine1 = "上下键选择，左右键翻页，确定键进入。";
	public static String helpLine2 = "9键自动进入合适的房间，6键刷新。";
	public static String helpLine3 = "菜单键更多信息，连按两次返回键退出。";
}
