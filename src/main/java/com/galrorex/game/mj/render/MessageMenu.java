/*
 * Shows a boxed list of fixed chat phrases and lets the keys pick one. handleKeys moves index with
 * wraparound and returns it on confirm. draw paints the list with that entry highlighted, but only
 * while visible. setVisible resets the highlight to the first phrase.
 */
package com.galrorex.game.mj.render;

import tvgame.gamebase.CanvasPainter;

/**
 * 公共场景信息菜单
 *
 *
 */
public final class MessageMenu
{
	/**
	 * 默认的菜单模板
	 */
	public static String[] phrases =
	{
		"快点出！我等的花儿都谢了!",
		"再见了，我会想念大家的！",
		"大家好，很高兴见到各位！",
		"不要走，决战到天亮！",
		"和你合作真是愉快！",
		"你是MM，还是GG？",
		"<-回到游戏->"
	};

	/**
	 * Highlighted phrase, 0 to phrases.length - 1.
	 */
	private int index;	
	private int posX;
	private int posY;
	
	private boolean visible = false;
	/**
	 * 构造函数，在指定处生成菜单组件
	 * @param x
	 * @param y
	 */
	public MessageMenu(int x, int y)
	{
		this.posX = x;
		this.posY = y;
		this.visible = false;
		this.index = 0;
	}

	/**
	 * 处理按键，上下键移动选项，确定键选中选项
	 * @param keyStates
	 * @return
	 */
	public final int handleKeys(int keyStates)
	{
		int command = -1;

		// Bit 0x01 moves up and 0x02 moves down, each wrapping at the ends; with seven phrases, up
		// from 0 gives 6. Only the first set bit among 0x01, 0x02 and 0x10 is handled; 0x10
		// returns the index, and otherwise the result is -1.
		if ((keyStates & 0x01) != 0)
		{
			if (this.index > 0)
			{
				this.index--;
			}
			else
			{
				this.index = MessageMenu.phrases.length - 1;
			}
		}
		else if ((keyStates & 0x02) != 0)
		{
			if (this.index < MessageMenu.phrases.length - 1)
			{
				this.index++;
			}
			else
			{
				this.index = 0;
			}
		}
		else if ((keyStates & 0x10) != 0)
		{
			command = index;
		}

		return command;
	}
	
	/**
	 * 绘制弹出菜单
	 * @param graphics
	 */
	public final void draw(CanvasPainter graphics)
	{
		// 求出弹出菜单的大小及行距
		int width = graphics.measureTextWidth(phrases[0]) + 20;
		// Size comes from the first phrase's width and one character height per line: with
		// 20-pixel characters, height is 20 * 7 + 30 = 170 and lines are 23 apart.
		int height = graphics.measureChineseCharWidth() * MessageMenu.phrases.length + 30;
		int lineHeight = graphics.measureChineseCharWidth() + 3;

		if (this.visible)
		{
			graphics.setColorRgb(0x22, 0x28, 0x0E);
			// Each fill is one pixel smaller than the last and paints over it, leaving a one-pixel
			// ring of each colour around the light background drawn last.
			graphics.fillRoundRect(this.posX - 5, this.posY - 5, width + 10, height + 10, 8, 8);
			
			graphics.setColorRgb(0x9A, 0x80, 0x43);
			graphics.fillRoundRect(this.posX - 4, this.posY - 4, width + 8, height + 8, 8, 8);
			
			graphics.setColorRgb(0x59, 0x47, 0x22);
			graphics.fillRoundRect(this.posX - 3, this.posY - 3, width + 6, height + 6, 8, 8);

			graphics.setColorRgb(0x7F, 0x8B, 0x41);
			graphics.fillRoundRect(this.posX - 2, this.posY - 2, width + 4, height + 4, 8, 8);
			
			graphics.setColorRgb(0x22, 0x28, 0x0E);
			graphics.fillRoundRect(this.posX - 1, this.posY - 1, width + 2, height + 2, 8, 8);

			// 设置冷色背景
			graphics.setColorRgb(0xC8, 0xE4, 0xB9);
			graphics.fillRoundRect(this.posX, this.posY, width + 1, height, 8, 8);
			
			// 设置文字颜色为黑色
			graphics.setColor(0x00000000);

			// 从上到下逐行显示菜单项
			for (int i = 0; i < MessageMenu.phrases.length; i++)
			{
				if (i == this.index)
				{
					// 加亮当前菜单项
					graphics.setColorRgb(0x99, 0x33, 0x00);
					// Each line is placed at posY + 3 + lineHeight * i, so with lineHeight 23 the
					// third phrase sits 49 pixels below posY.
					graphics.drawText(MessageMenu.phrases[i], this.posX + 3, this.posY + 3 + lineHeight * i);
					graphics.setColor(0x008F8F8F);
				}
				else
				{
					graphics.drawText(MessageMenu.phrases[i], this.posX + 3, this.posY + 3 + lineHeight * i);
				}
			}
		}

	}

	/**
	 * 调整菜单显示/隐藏
	 * @param value
	 */
	public final void setVisible(boolean value)
	{
		this.visible = value;
		this.index = 0;
	}

	public final boolean isVisible()
	{
		return visible;
	}
}
