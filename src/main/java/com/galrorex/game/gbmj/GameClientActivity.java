/*
 * Supplies the shared Mahjong activity base with game id 27 and a new FanCalculator as its rules.
 */
package com.galrorex.game.gbmj;

import com.galrorex.game.mj.MJMidletBase;
import com.galrorex.game.mj.analysis.Rules;

public class GameClientActivity extends MJMidletBase {

	@Override
	public final int getGameId() {
		return 27;
	}

	@Override
	public final Rules createGame() {
		return new FanCalculator();
	}
}
