/*
 * Draws a row of up to six buttons cut from one image sheet and moves a selection along them in
 * response to key bits. cellIds picks the sheet column for each position, and the sheet row shows
 * its state: 0 disabled, 1 enabled, 2 selected while focused. handleKeys changes selected and the
 * visible window startIndex..endIndex, and draw reads them. draw adds a side arrow when an enabled
 * button lies outside the window. Callers fill the row with setItems or setEnabled and place it
 * with setOrigin; until then it draws from 0,0.
 */
package com.galrorex.game.mj.render;

import android.content.Context;
import android.graphics.Bitmap;

import tvgame.gamebase.BitmapUtil;
import tvgame.gamebase.CanvasPainter;

/**
 * 横向按钮行组件
 *
 * 具体功能：
 * 1. 以滚动方式显示不多于6个按钮，双向滚动，带左右箭头
 * 2. 按钮将依次获得外部输入的文本数字ID号，检查是否可见、选中、正常3种状态
 *
 */
public final class ButtonRow implements Runnable
{
	public static final int BUTTON_COUNT = 6;

	private Bitmap buttonSheet;
	private Bitmap borderImage;

	private int cellWidth;
	private int cellHeight;
	private int borderWidth;
	private int borderHeight;
	private int originX;
	private int originY;
	public  int visibleCount;
	public  int startIndex;
	public  int endIndex;
	public  int count;
	/**
	 * Sheet column for each button position, copied in by setItems; a value of k draws from x = k
	 * * cellWidth.
	 */
	private int[]     cellIds;
	public  boolean[] enabled;
	public  int selected;
	public  boolean focused;
	/**
	 * Only stored and read through getLastIndex and setLastIndex; losing focus resets it to -1.
	 */
	private int lastIndex;
	private boolean ready;

	/**
	 * 初始化按钮行：加载并切割图像
	 * @param buttonImage 按钮文本图像条
	 * @param borderImage 左右箭头图像条
	 */
	public ButtonRow(Context context, String buttonImage, String borderImage)
	{
		if (buttonImage != null)
		{
			try {
				if (this.buttonSheet == null)
				{
					this.buttonSheet = BitmapUtil.loadBitmap(context, buttonImage);
				}

				if (this.borderImage == null)
				{
					this.borderImage = BitmapUtil.loadBitmap(context, borderImage);
				}
				
				// The sheet is six columns by three rows, so a 600 by 120 sheet gives 100 by 40
				// cells. The arrow image holds the left arrow in its left half and the right arrow
				// in its right half.
				this.cellWidth  = this.buttonSheet.getWidth()  / 6;
				this.cellHeight = this.buttonSheet.getHeight() / 3;
				this.borderWidth  = this.borderImage.getWidth()  / 2;
				this.borderHeight = this.borderImage.getHeight();

				if (this.cellIds == null)
				{
					this.cellIds = new int[BUTTON_COUNT];
				}

				if (this.enabled == null)
				{
					this.enabled = new boolean[BUTTON_COUNT];
				}

				this.count = BUTTON_COUNT;
				this.visibleCount = BUTTON_COUNT;
				this.selected = 2;
				this.focused = false;
				this.ready = true;
				this.startIndex = 0;
				// With visibleCount equal to count the window covers all six buttons, so the
				// scroll steps in handleKeys only move it if visibleCount is set lower.
				this.endIndex = this.startIndex + this.visibleCount;
				this.lastIndex = -1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置按钮行位置的函数。
	 */
	public final void setOrigin()
	{
		originX = 290;
		originY = 663;
	}

	/**
	 * 根据参数设置某个按钮的可见属性
	 * @param index
	 * @param value
	 */
	public final void setEnabled(int index, boolean value)
	{
		this.enabled[index] = value;
	}

	/**
	 * 设置按钮文本图像条图像切割区域和相应文本检查结果 时使用
	 * @param buttonIds
	 * @param buttonEnabled
	 */
	public final void setItems(int[] buttonIds, boolean[] buttonEnabled)
	{
		int i;

		if (buttonIds.length >= this.count && buttonEnabled.length >= this.count)
		{
			for (i = 0; i < this.count; ++i)
			{
				this.cellIds[i]  = buttonIds[i];
				this.enabled[i] = buttonEnabled[i];
			}

			if (this.selected < 0 || this.selected > this.count)
			{
				this.selected = findPrevEnabled(this.selected);
			}
		}
	}

	/**
	 * 根据输入参数设置按钮行显示状态及相应的激活按钮（激活按钮加亮）
	 * @param focused
	 */
	public final void setFocused(boolean focused)
	{
		this.focused = focused;
		if (this.focused)
		{
			// On gaining focus, a disabled selection moves to the next enabled button on its
			// right, without wrapping. If there is none, it stays on the disabled one and draw
			// shows no highlight.
			if (!this.enabled[this.selected])
			{
				this.selected = findNextEnabled(this.selected);
			}
		}
		else
		{
			this.lastIndex = -1;
		}
	}

	public final int getLastIndex()
	{
		return this.lastIndex;
	}

	public final void setLastIndex(int index)
	{
		this.lastIndex = index;
	}

	/**
	 * 根据参数绘制按钮行 和 相关箭头
	 * @param graphics
	 */
	public final void draw(CanvasPainter graphics)
	{
		int x, y, i;
		boolean isShow;

		if (!this.ready)
		{
			return;
		}

		x = this.originX;
		// Centres the row on originY: with originY 663 and 40-pixel cells, the top edge is at 643.
		y = this.originY - this.cellHeight / 2;

		graphics.setColor(0x00EFFEBA);
		
		if (this.startIndex > 0)
		{
			isShow = false;
			i = this.startIndex - 1;
			while (i >= 0)
			{
				if (this.enabled[i])
				{
					isShow = true;
					break;
				}
				--i;
			}
			if (isShow)
			{
				// The arrow is centred in the row height: 40-pixel cells and a 30-pixel arrow give
				// an offset of 5.
				graphics.drawBitmapRegion(this.borderImage, 0, 0, this.borderWidth, this.borderHeight, 
						x, y + (this.cellHeight - this.borderHeight) / 2);
			}
		}

		// Buttons start after the left arrow's width whether or not the arrow was drawn, so they
		// do not shift when it appears.
		x += (this.borderWidth + 0);

		for (i = this.startIndex; i < this.endIndex; ++i)
		{
			if (i == this.selected && this.focused && this.enabled[i])
			{
				graphics.drawBitmapRegion(this.buttonSheet, this.cellIds[i] * this.cellWidth, 2 * this.cellHeight, 
						this.cellWidth, this.cellHeight, x, y);
			}
			else
			{
				if (this.enabled[i])
				{
					graphics.drawBitmapRegion(this.buttonSheet, this.cellIds[i] * this.cellWidth, this.cellHeight, 
							this.cellWidth, this.cellHeight, x, y);
				}
				else
				{
					graphics.drawBitmapRegion(this.buttonSheet, this.cellIds[i] * this.cellWidth, 0, 
							this.cellWidth, this.cellHeight, x, y);
				}
			}

			x = x + (this.cellWidth + 0);
		}

		// After the loop x is originX + borderWidth + visible buttons * cellWidth. The right arrow
		// goes there if any enabled button lies at or after endIndex.
		if (this.endIndex < this.count)
		{
			isShow = false;
			i = this.endIndex;
			while (i < this.count)
			{
				if (this.enabled[i])
				{
					isShow = true;
					break;
				}
				++i;
			}
			if (isShow)
			{
				graphics.drawBitmapRegion(this.borderImage, this.borderWidth, 0, this.borderWidth, this.borderHeight, 
						x, y + (this.cellHeight - this.borderHeight) / 2);
			}
		}
	}

	/**
	 * 查找指定位置之后的第一个可用按钮，找不到时返回原位置。
	 * @param buttonIndex
	 * @return
	 */
	private int findNextEnabled(int buttonIndex)
	{
		int i;

		for (i = buttonIndex + 1; i < this.count; ++i)
		{
			System.out.println("trace=====findNextBtn======");
			if (this.enabled[i])
			{
				return i;
			}
		}

		return buttonIndex;
	}

	/**
	 * 查找指定位置之前的第一个可用按钮，找不到时返回原位置。
	 * @param buttonIndex
	 * @return
	 */
	private int findPrevEnabled(int buttonIndex)
	{
		int i;

		for (i = buttonIndex - 1; i >= 0; --i)
		{
			if (this.enabled[i])
			{
				return i;
			}
		}

		return buttonIndex;
	}
	
	/**
	 * 接受外部按键，判断按键是否要弹出菜单、是否选中按钮等
	 * @param keyStates
	 * @return
	 */
	public final int handleKeys(int keyStates)
	{
		int selectButtonIndex = -1;

		System.out.println("trace=menu=keyStatesEx=" + keyStates);
		
		// The confirm bit 0x10 wins, returning the selected index and ignoring the other bits.
		// Otherwise 0x04 and 0x08 may both apply in one call, and 0x01 returns -100, which is
		// distinct from the button indexes and from -1 for no action.
		if ((keyStates & 0x10) != 0)
		{
			selectButtonIndex = this.selected;
		}
		else
		{
			if ((keyStates & 0x04) != 0)
			{
				this.selected = findPrevEnabled(this.selected);
				// Moving left past the window's start scrolls it so the new selection is the first
				// visible button.
				if (this.selected < this.startIndex)
				{
					this.startIndex = this.selected;
					this.endIndex   = this.startIndex + this.visibleCount;
				}
			}
			
			if ((keyStates & 0x08) != 0)
			{
				this.selected = findNextEnabled(this.selected);
				System.out.println("trace==selectBtnIndex=" + this.selected);
				System.out.println("trace==endIndex=" + this.endIndex);
				// Moving right past the window's end scrolls it so the new selection is the last
				// visible button; for example, visibleCount 4 and selected 5 give window 2..6.
				if (this.selected >= this.endIndex)
				{
					this.endIndex   = this.selected + 1;
					this.startIndex = this.endIndex - this.visibleCount;
					System.out.println("trace==right1=" + this.endIndex);
				}
				System.out.println("trace==right2=" + this.endIndex);
			}
				
			if ((keyStates & 0x01) != 0)
			{
				selectButtonIndex = -100;
			}			
		}

		return selectButtonIndex;
	}
	
	@Override
	public final void run()
	{
	}	
}
