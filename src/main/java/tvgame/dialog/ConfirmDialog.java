/*
 * Builds an Android dialog entirely in code. It has a title row with an optional icon, a centred
 * message area that can also hold a caller-supplied view, and a bottom row of confirm, optional
 * extra and cancel buttons separated by weighted spacers. The constructor assembles the whole view
 * tree, removes the platform title bar and sizes the window from the shorter screen side held in
 * DataCodec. The dialog is its own click listener, so a press on any of its buttons dismisses it.
 * hideContent trims it down to the content area alone.
 */
package tvgame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import tvgame.net.DataCodec;

public final class ConfirmDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Top row of rootLayout holding iconView and then titleView; hideContent hides it.
	 */
	private LinearLayout titleLayout;

	/**
	 * Middle row created with weight 1, so it takes the height left after the title and button
	 * rows; it holds messageView and, when given, the custom view after it.
	 */
	private LinearLayout contentLayout;

	/**
	 * Bottom row; buttons and spacers are added in a fixed order, and their weights decide how the
	 * visible buttons spread across the width.
	 */
	private LinearLayout buttonLayout;

	/**
	 * Vertical container holding the title, content and button rows in that order; it becomes the
	 * dialog's content view.
	 */
	private LinearLayout rootLayout;

	private TextView messageView;

	private Button okButton;

	/**
	 * Starts GONE together with extraSpacer; both must be made visible for the middle slot to take
	 * up room.
	 */
	private Button extraButton;
	private ImageView iconView;
	private Button cancelButton;
	/**
	 * Spacer weights are 1, 3, 3, 1 around the buttons. With the extra slot hidden, spare width is
	 * split 1:3:1, so 100 px of spare width gives 20 px before OK, 60 px between OK and cancel,
	 * and 20 px after cancel.
	 */
	private TextView startSpacer;

	private TextView okSpacer;

	private TextView extraSpacer;
	private TextView endSpacer;
	private TextView titleView;

	/**
	 * Optional listener; onClick tests it for null together with the pressed button's id.
	 */
	private DialogCallback callback;

	/**
	 * customView may be null; when present it is added to the content row after messageView, and
	 * both are centred.
	 */
	public ConfirmDialog(Context context, View customView) {
		super(context);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		this.iconView = new ImageView(getContext());
		this.iconView.setLayoutParams(layoutParams);
		this.iconView.setVisibility(View.GONE);

		layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		this.titleView = new TextView(getContext());
		this.titleView.setLayoutParams(layoutParams);
		this.titleView.setTextColor(Color.WHITE);
		this.titleView.setTextSize(18);
		this.titleView.setGravity(Gravity.CENTER);
		this.titleView.setSingleLine(true);

		layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		this.titleLayout = new LinearLayout(getContext());
		this.titleLayout.setLayoutParams(layoutParams);
		this.titleLayout.setPadding(10, 5, 10, 5);
		this.titleLayout.addView(this.iconView);
		this.titleLayout.addView(this.titleView);

		this.messageView = new TextView(getContext());
		this.messageView.setTextColor(Color.BLACK);
		this.messageView.setTextSize(15);

		if (customView != null) {
			layoutParams = new LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, 1.0F);
			this.contentLayout = new LinearLayout(getContext());
			this.contentLayout.setLayoutParams(layoutParams);
			this.contentLayout.setGravity(Gravity.CENTER);
			this.contentLayout.addView(this.messageView);
		} else {
			layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, 1.0F);
			this.contentLayout = new LinearLayout(getContext());
			this.contentLayout.setLayoutParams(layoutParams);
			this.contentLayout.setGravity(Gravity.CENTER);
			this.contentLayout.addView(this.messageView);
		}

		// Weight 0 keeps each button at its wrapped size so only the spacers share the spare
		// width; the one params object is reused by all three buttons.
		layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0F);
		this.okButton = new Button(getContext());
		this.okButton.setLayoutParams(layoutParams);
		// The ids 300, 301 and 302 are all positive, so each passes the id > 0 test in onClick.
		this.okButton.setId(300);
		this.okButton.setText("确定");
		this.okButton.setOnClickListener(this);

		this.extraButton = new Button(getContext());
		this.extraButton.setLayoutParams(layoutParams);
		this.extraButton.setId(301);
		this.extraButton.setOnClickListener(this);
		this.extraButton.setVisibility(View.GONE);

		this.cancelButton = new Button(getContext());
		this.cancelButton.setLayoutParams(layoutParams);
		this.cancelButton.setId(302);
		this.cancelButton.setText("取消");
		this.cancelButton.setOnClickListener(this);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1.0F);
		this.startSpacer = new TextView(getContext());
		this.startSpacer.setLayoutParams(layoutParams);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 3.0F);
		this.okSpacer = new TextView(getContext());
		this.okSpacer.setLayoutParams(layoutParams);

		layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 3.0F);
		this.extraSpacer = new TextView(getContext());
		this.extraSpacer.setLayoutParams(layoutParams);
		this.extraSpacer.setVisibility(View.GONE);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1.0F);

		this.endSpacer = new TextView(getContext());
		this.endSpacer.setLayoutParams(layoutParams);

		layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		this.buttonLayout = new LinearLayout(getContext());
		this.buttonLayout.setLayoutParams(layoutParams);
		this.buttonLayout.setGravity(Gravity.CENTER);
		this.buttonLayout.setPadding(10, 5, 10, 5);
		this.buttonLayout.addView(this.startSpacer);
		this.buttonLayout.addView(this.okButton);
		this.buttonLayout.addView(this.okSpacer);
		this.buttonLayout.addView(this.extraButton);
		this.buttonLayout.addView(this.extraSpacer);
		this.buttonLayout.addView(this.cancelButton);
		this.buttonLayout.addView(this.endSpacer);

		this.rootLayout = new LinearLayout(getContext());
		this.rootLayout.setOrientation(LinearLayout.VERTICAL);
		this.rootLayout.addView(this.titleLayout);
		this.rootLayout.addView(this.contentLayout);
		this.rootLayout.addView(this.buttonLayout);

		// Added only after the whole tree is built; it lands after messageView inside the content
		// row.
		if (customView != null) {
			this.contentLayout.addView(customView);
		}

		// requestWindowFeature must come before setContentView, or Android throws; dropping the
		// default title leaves titleLayout as the only title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(this.rootLayout);

		// The width is 80% of the shorter screen side, capped at 320 px. A 1920x1080 screen gives
		// 864, capped to 320; a 360x640 screen gives 288, which is kept.
		int shortSide = Math.min(DataCodec.screenWidth, DataCodec.screenHeight);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = (int) (shortSide * 0.8D);
		if (params.width > 320) {
			params.width = 320;
		}
		// A dim amount of 0.2 only lightly darkens whatever lies behind the dialog.
		params.dimAmount = 0.2F;
		getWindow().setAttributes(params);
	}

	/**
	 * Returns this for chaining. With the button row gone, the built-in buttons can no longer
	 * reach onClick.
	 */
	public final ConfirmDialog hideContent() {
		this.titleLayout.setVisibility(View.GONE);
		this.buttonLayout.setVisibility(View.GONE);
		return this;
	}

	/**
	 * Whatever button was pressed, the dialog ends in dismiss().
	 */
	@Override
	public final void onClick(View whichButton) {
		int btnId = whichButton.getId();
		if (this.callback != null && btnId > 0) {
		}
		dismiss();
	}
}
