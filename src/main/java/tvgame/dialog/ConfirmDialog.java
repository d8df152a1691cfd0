package tvgame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import tvgame.net.DataCodec;

public final class ConfirmDialog extends Dialog implements android.view.View.OnClickListener {

	private LinearLayout titleLayout;

	private LinearLayout contentLayout;

	private LinearLayout buttonLayout;

	private LinearLayout rootLayout;

	private TextView contentView;

	private Button okButton;

	private Button extraButton;
	private ImageView iconView;
	private Button cancelButton;
	private TextView leftText;

	private TextView rightText;

	private TextView hiddenText;
	private TextView bottomText;
	private TextView titleView;

	private DialogCallback callback;

	public ConfirmDialog(Context context, View contentView) {
		super(context);
		LayoutParams l = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		this.iconView = new ImageView(getContext());
		this.iconView.setLayoutParams(l);
		this.iconView.setVisibility(8);

		l = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		this.titleView = new TextView(getContext());
		this.titleView.setLayoutParams(l);
		this.titleView.setTextColor(-1);
		this.titleView.setTextSize(18);
		this.titleView.setGravity(17);
		this.titleView.setSingleLine(true);

		l = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		this.titleLayout = new LinearLayout(getContext());
		this.titleLayout.setLayoutParams(l);
		this.titleLayout.setPadding(10, 5, 10, 5);
		this.titleLayout.addView(this.iconView);
		this.titleLayout.addView(this.titleView);

		this.contentView = new TextView(getContext());
		this.contentView.setTextColor(-16777216);
		this.contentView.setTextSize(15);

		if (contentView != null) {
			l = new LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, 1.0F);
			this.contentLayout = new LinearLayout(getContext());
			this.contentLayout.setLayoutParams(l);
			this.contentLayout.setGravity(17);
			this.contentLayout.addView(this.contentView);
		} else {
			l = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, 1.0F);
			this.contentLayout = new LinearLayout(getContext());
			this.contentLayout.setLayoutParams(l);
			this.contentLayout.setGravity(17);
			this.contentLayout.addView(this.contentView);
		}

		l = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0F);
		this.okButton = new Button(getContext());
		this.okButton.setLayoutParams(l);
		this.okButton.setId(300);
		this.okButton.setText("确定");
		this.okButton.setOnClickListener(this);

		this.extraButton = new Button(getContext());
		this.extraButton.setLayoutParams(l);
		this.extraButton.setId(301);
		this.extraButton.setOnClickListener(this);
		this.extraButton.setVisibility(8);

		this.cancelButton = new Button(getContext());
		this.cancelButton.setLayoutParams(l);
		this.cancelButton.setId(302);
		this.cancelButton.setText("取消");
		this.cancelButton.setOnClickListener(this);

		l = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1.0F);
		this.leftText = new TextView(getContext());
		this.leftText.setLayoutParams(l);

		l = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 3.0F);
		this.rightText = new TextView(getContext());
		this.rightText.setLayoutParams(l);

		l = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 3.0F);
		this.hiddenText = new TextView(getContext());
		this.hiddenText.setLayoutParams(l);
		this.hiddenText.setVisibility(8);

		l = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1.0F);

		this.bottomText = new TextView(getContext());
		this.bottomText.setLayoutParams(l);

		l = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		this.buttonLayout = new LinearLayout(getContext());
		this.buttonLayout.setLayoutParams(l);
		this.buttonLayout.setGravity(17);
		this.buttonLayout.setPadding(10, 5, 10, 5);
		this.buttonLayout.addView(this.leftText);
		this.buttonLayout.addView(this.okButton);
		this.buttonLayout.addView(this.rightText);
		this.buttonLayout.addView(this.extraButton);
		this.buttonLayout.addView(this.hiddenText);
		this.buttonLayout.addView(this.cancelButton);
		this.buttonLayout.addView(this.bottomText);

		this.rootLayout = new LinearLayout(getContext());
		this.rootLayout.setOrientation(1);
		this.rootLayout.addView(this.titleLayout);
		this.rootLayout.addView(this.contentLayout);
		this.rootLayout.addView(this.buttonLayout);

		if (contentView != null) {
			this.contentLayout.addView(contentView);
		}

		requestWindowFeature(1);
		setContentView(this.rootLayout);

		int t = Math.min(DataCodec.screenWidth, DataCodec.screenHeight);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = (int) (t * 0.8D);
		if (params.width > 320) {
			params.width = 320;
		}
		params.dimAmount = 0.2F;
		getWindow().setAttributes(params);
	}

	public final ConfirmDialog hideContent() {
		this.titleLayout.setVisibility(8);
		this.buttonLayout.setVisibility(8);
		return this;
	}

	@Override
	public final void onClick(View whichButton) {
		int btnId = whichButton.getId();
		if (this.callback != null && btnId > 0) {
			DialogCallback target = this.callback;
			whichButton.getId();
		}
		dismiss();
	}
}
