package tvgame.gamebase;

import android.view.View;

/**
 * 大厅对话框点击监听器
 */
final class AutoSeatListener implements View.OnClickListener {
	
	/** 关联大厅视图 */
	final HallView owner;

	/**
	 * 构造监听器
	 * @param hallView 大厅视图
	 */
	AutoSeatListener(HallView hallView) {
		owner = hallView;
	}

	/**
	 * 处理点击事件并关闭对话框
	 * @param view 视图对象
	 */
	@Override
	public final void onClick(View view) {
		owner.autoSeat();
		owner.dialog.cancel();
	}
}
