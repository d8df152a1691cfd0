/*
 * Click handler that shows a short toast on the owner's game, then cancels the hall view's dialog.
 */
package tvgame.gamebase;

import android.view.View;

/**
 * 取消菜单监听
 * <p>提示已取消并关闭对话框</p>
 */
final class CancelMenuListener implements View.OnClickListener {
	
	final HallView owner;

	CancelMenuListener(HallView hallView) {
		owner = hallView;
	}

	/** 处理取消通知点击事件 */
	@Override
	public final void onClick(View view) {
		BitmapUtil.showToast(owner.game, "\u5DF2\u7ECF\u53D6\u6D88");
		owner.dialog.cancel();
	}
}
