package com.galrorex.game.mj.analysis;

import com.galrorex.game.mj.logic.GameBridge;
import com.galrorex.game.mj.logic.TableUtil;
import com.galrorex.game.mj.logic.TileList;
import com.galrorex.game.mj.logic.TileUtil;
import com.galrorex.game.mj.table.MahjongTable;
import java.util.Vector;

/**
 * 一些出牌策略之外的共用函数。包括各种判断和统计。
 */
public abstract class HandAnalyzer implements Rules {
	public MahjongTable			state;
	/** 轮转计数，用于计算当前风圈。 */
	public static int			drawCount				= 0;
	/** 特殊牌列表。 */
	static int					specialTiles[]			= { TileUtil.SPECIAL_1, TileUtil.SPECIAL_2,
			TileUtil.SPECIAL_3, TileUtil.SPECIAL_4, TileUtil.SPECIAL_5, TileUtil.SPECIAL_6,
			TileUtil.SPECIAL_7, TileUtil.SPECIAL_8, TileUtil.SPECIAL_9, TileUtil.SPECIAL_10,
			TileUtil.SPECIAL_11, TileUtil.SPECIAL_12 };
	/**
	 * The value goes into bits 16 and up and the low 16 bits are always 0xDC00 + 220 = 0xDCDC, so
	 * 220 (0xDC) gives 0xDCDCDC and 225 (0xE1) gives 0xE1DCDC.
	 */
	protected int				encodedBaseA			= encodeValue(220);
	protected int				encodedBaseB			= encodeValue(225);

	/**
	 * 从计数表中获取第一张有牌的记录。如果没有则返回null。
	 */
	private static TileCount firstTileSlot(TileSet source) {
		// The scan follows list order, and any nonzero count ends it. The result is null only when
		// every entry is zero.
		TileCount cnt;
		// 从表中寻找到第一个没有被分配完的牌。
		for (int i = 0; i < source.counts.size(); i++) {
			cnt = source.getEntry(i);
			if (cnt.count != 0) {
				return cnt;
			}
		}
		return null;
	}

	/** 复制一个分解中的所有组合，并标记第 tagged 个组合。 */
	private void copyMarked(Vector from,int tagged, Vector to) {
		// 逐一复制。
		for (int j = 0; j < from.size(); j++) {
			// Only the combo at index tagged gets ready set. It also gets drawnTile set, but only
			// when getVariant() returns 4. The marks go on the objects returned by copy().
			PlayerState el = ((PlayerState) from.elementAt(j)).copy();
			if (j == tagged) {
				if (this.getVariant() == 4) {
					el.drawnTile = state.currentSeat;
				}
				el.ready = true;
			}
			to.addElement(el);
		}
	}

	/** 向每个分解中追加 from 中组合的副本。 */
	public static void appendCombos(Vector allDecompositions, Vector from) {
		for (int i = 0; i < allDecompositions.size(); i++) {
			Vector resolution = (Vector) allDecompositions.elementAt(i);
			// 把组合的副本追加上去。
			for (int j = 0; j < from.size(); j++) {
				// copy() is called once per decomposition, so each decomposition gets its own
				// returned objects.
				resolution.addElement(((PlayerState) from.elementAt(j)).copy());
			}
		}
	}

	/**
	 * 对剩余的牌进行分拆，每得到一个完整的分解就把末端结点加入 result。
	 */
	private boolean expandTree(NodeTree tree, TreeNode node, final TileSet remain, Vector result) {
		// 从表中寻找到第一个没有被分配完的牌。
		TileCount firstTile = firstTileSlot(remain);
		// 计数已经全部分配完。
		if (firstTile == null) {
			// 余牌每3张组成一组。
			if (remain.extra.size() != 0) {
				// Extra tiles are grouped only after every count reaches zero, three at a time,
				// and the rest are left in remain. For example, 5 extras make one group and 2
				// stay.
				int cnt = remain.extra.size() / 3;
				PlayerState move;
				for (int i = 0; i < cnt; i++) {
					move = new PlayerState();
					move.flowerCount = move.tiles[0] = remain.popExtra();
					move.drawnTile = 43245;
					move.seat = 2;
					move.tiles[1] = remain.popExtra();
					move.tiles[2] = remain.popExtra();
					// node moves forward, so each group becomes the child of the one before and
					// the groups form one chain.
					node = tree.insertChild(move, node);
				}
			}
			// 当前分解成功。
			result.addElement(node);
			// This method always returns true. Complete decompositions are reported only through
			// result.
			return true;
		}
		// 还有剩余牌，依此尝试分解：刻子，以该牌结尾的顺子，以该牌居中的顺子。
		// ///////////   尝试刻子。
		// 拷贝计数。
		TileSet countCopy = remain.copy();
		// Each of the three attempts (triplet, run ending here, run centred here) works on a fresh
		// copy of remain. That way the counts and extras one attempt uses never affect the others.
		TileCount curTile = firstTileSlot(countCopy);
		// 新插入的结点。
		TreeNode newItem = null;
		if (curTile.count >= 3) {
			// 形成刻子，拆解掉。
			PlayerState move = new PlayerState();
			move.flowerCount = move.tiles[0] = move.tiles[1] = move.tiles[2] = curTile.tile;
			move.drawnTile = 43245;
			move.seat = 2;
			newItem = tree.insertChild(move, node);
			curTile.count -= 3;
		} else {
			// 如果尚未形成刻子，判断是否可以利用余牌补足。
			if (countCopy.extra.size() >= 3 - curTile.count) {
				// This step runs only when the extras can cover the shortfall. A count of 1 needs
				// 2 extras and a count of 2 needs 1.
				PlayerState move = new PlayerState();
				move.flowerCount = move.tiles[0] = curTile.tile;
				move.drawnTile = 43245;
				move.seat = 2;
				// With a count of 2, the second tile is the tile itself. With a count of 1, it
				// comes from the extras.
				move.tiles[1] = (curTile.count == 1 ? countCopy.popExtra() : curTile.tile);
				move.tiles[2] = countCopy.popExtra();
				newItem = tree.insertChild(move, node);
				// All held copies of this tile are now used up by the triplet.
				curTile.count = 0;
			}
		}
		// 如果找到了一个节点，则分解尝试下去。
		if (newItem != null) {
			expandTree(tree, newItem, countCopy, result);
		}
		// /////////////////////////////////////////////////////////////
		// 尝试以当前牌结尾的顺子。
		countCopy = remain.copy();
		curTile = firstTileSlot(countCopy);
		TileCount tileCount;
		boolean shord = true;
		PlayerState move = null;
		// 字牌不能组成顺子。
		if (TileUtil.suitOf(curTile.tile) != 4
				&& TileUtil.rankOf(curTile.tile) > 2) {
			// The rank must be above 2 so that tile-2 is still rank 1 or higher. For example, rank
			// 3 pairs with ranks 2 and 1.
			move = new PlayerState();
			// If a neighbour is missing, the decrements and pops already made stay in countCopy.
			// Since countCopy is dropped when the run fails, nothing leaks.
			curTile.count--;
			move.flowerCount = move.tiles[0] = curTile.tile;
			move.drawnTile = 43245;
			move.seat = 1;
			newItem = null;
			// 取比当前牌小1的牌，没有则用余牌。
			tileCount = countCopy.findEntry(curTile.tile - 1);
			if (tileCount != null) {
				tileCount.count--;
				shord = true;
				move.tiles[1] = tileCount.tile;
			} else {
				// popExtra returns -1 when no extra is left, and the run is then abandoned.
				move.tiles[1] = countCopy.popExtra();
				// 没有可用的余牌。
				if (move.tiles[1] == -1) {
					shord = false;
				}
			}
			if (shord) {
				// 取比当前牌小2的牌，没有则用余牌。
				tileCount = countCopy.findEntry(curTile.tile - 2);
				if (tileCount != null) {
					tileCount.count--;
					shord = true;
					move.tiles[2] = tileCount.tile;
				} else {
					move.tiles[2] = countCopy.popExtra();
					// 没有可用的余牌。
					if (move.tiles[2] == -1) {
						shord = false;
					}
				}
			}
			if (shord) {
				// 插入，并且做下一步分析。
				newItem = tree.insertChild(move, node);
				expandTree(tree, newItem, countCopy, result);
			}
		}
		// /////////////////////////////////////////////////////////////
		// 尝试以当前牌居中的顺子。
		countCopy = remain.copy();
		curTile = firstTileSlot(countCopy);
		shord = true;
		move = null;
		// 字牌不能组成顺子。
		if (TileUtil.suitOf(curTile.tile) != 4
				&& TileUtil.rankOf(curTile.tile) > 1
				&& TileUtil.rankOf(curTile.tile) < 9) {
			// Ranks 2 to 8 keep tile-1 and tile+1 within ranks 1 to 9. The tiles are stored high,
			// middle, low.
			move = new PlayerState();
			curTile.count--;
			newItem = null;
			move.flowerCount = curTile.tile + 1;
			move.drawnTile = 43245;
			move.seat = 1;
			move.tiles[1] = curTile.tile;
			// 取比当前牌大1的牌，没有则用余牌。
			tileCount = countCopy.findEntry(curTile.tile + 1);
			if (tileCount != null) {
				tileCount.count--;
				shord = true;
				move.tiles[0] = tileCount.tile;
			} else {
				move.tiles[0] = countCopy.popExtra();
				// 没有可用的余牌。
				if (move.tiles[0] == -1) {
					shord = false;
				}
			}
			if (shord) {
				// 取比当前牌小1的牌，没有则用余牌。
				tileCount = countCopy.findEntry(curTile.tile - 1);
				if (tileCount != null) {
					tileCount.count--;
					shord = true;
					move.tiles[2] = tileCount.tile;
				} else {
					move.tiles[2] = countCopy.popExtra();
					// 没有可用的余牌。
					if (move.tiles[2] == -1) {
						shord = false;
					}
				}
			}
			if (shord) {
				newItem = tree.insertChild(move, node);
				expandTree(tree, newItem, countCopy, result);
			}
		}
		return true;
	}

	/**
	 * 判断某一花色的计数能否全部组成刻子或顺子。第0位是该花色的总张数；zk 为真时不组顺子。
	 */
	private boolean canFormSets(int[] dat, boolean zk) {
		boolean result = true;
		// dat[0] is the suit total and dat[1..9] are the per-rank counts. Every change is undone
		// before returning, so dat is the same on exit.
		if (dat[0] == 0) {
			return result;
		}
		// 找到第一个非0的位置。
		int first = 1;
		while (first < 10) {
			if (dat[first] != 0) {
				break;
			}
			first++;
		}
		// 能组成刻子就拿掉刻子继续判断。
		if (dat[first] >= 3) {
			// The lowest held rank must belong to either a triplet or a run that starts at it.
			// When a triplet is possible, only the triplet path is explored.
			dat[first] -= 3;
			dat[0] -= 3;
			result = canFormSets(dat, zk);
			dat[first] += 3;
			dat[0] += 3;
			return result;
		}
		// 能组成顺子就拿掉顺子继续判断。
		if (!zk && first < 8 && dat[first + 1] > 0 && dat[first + 2] > 0) {
			// first < 8 keeps first+2 within rank 9. zk (used for suit index 3) disables runs.
			dat[first]--;
			dat[first + 1]--;
			dat[first + 2]--;
			dat[0] -= 3;
			result = canFormSets(dat, zk);
			dat[first]++;
			dat[first + 1]++;
			dat[first + 2]++;
			dat[0] += 3;
			return result;
		}
		// 无论怎样都不能组成。
		return false;
	}

	/** 判断按花色统计的牌能否胡：七对，或者一对将加若干刻子、顺子。 */
	private boolean isWinningHand(int[][] dat) {
		boolean everypair = false;
		int amount;
		// 先判断七对。
		if (dat[0][0] + dat[1][0] + dat[2][0] + dat[3][0] >= 13) {
			// Seven pairs applies only when the total is at least 13 and every suit has an even
			// count. Four of a kind counts as two pairs.
			findTag: {
				// 每种花色的张数都必须是偶数。
				for (int i = 0; i < 4; i++) {
					if (dat[i][0] % 2 != 0) {
						break findTag;
					}
				}
				int paired = 0;
				for (int i = 0; i < 4; i++) {
					for (int j = 1; j < 10; j++) {
						if (dat[i][0] % 2 != 0) {
							break findTag;
						}
						// 4张相同的牌算两对。
						if (dat[i][j] == 2) {
							paired++;
						} else if (dat[i][j] == 4) {
							paired += 2;
						}
						// 对子够了。
						if (paired == 7) {
							everypair = true;
							break findTag;
						}
					}
				}
			}
		}
		if (everypair) {
			return true;
		}
		// 一般型。
		boolean paired = false;
		// 将所在的花色。
		int suit = -1;
		// A suit whose total mod 3 is 1 can never be split into pair plus sets. Exactly one suit
		// may have a remainder of 2, and that suit holds the pair.
		for (int i = 0; i < 4; i++) {
			// 余1的花色不能胡。
			if ((amount = dat[i][0] % 3) == 1) {
				return everypair;
			}
			// 余2的花色含有将。
			if (amount == 2) {
				// 如果是第2对，不能胡。
				if (paired) {
					return everypair;
				}
				paired = true;
				suit = i;
			}
		}
		// 其余花色必须能被完全划分。
		for (int i = 0; i < 4; i++) {
			if (i == suit) {
				continue;
			}
			if (!canFormSets(dat[i], i == 3 ? true : false)) {
				return everypair;
			}
		}
		everypair = false;
		// 逐个尝试把将拿掉。
		for (int i = 1; i < 10; i++) {
			// Each rank with at least 2 tiles is tried as the pair and restored afterwards, so dat
			// ends unchanged.
			if (dat[suit][i] >= 2) {
				// 拿掉对子。
				dat[suit][i] -= 2;
				dat[suit][0] -= 2;
				if (canFormSets(dat[suit], suit == 3 ? true : false)) {
					everypair = true;
				}
				// 复原花色数据。
				dat[suit][i] += 2;
				dat[suit][0] += 2;
				if (everypair) {
					break;
				}
			}
		}
		return everypair;
	}

	/** 得到当前的风圈。 */
	public static int currentWind() {
		int wind;
		// Every 4 turns advance the wind. For example, drawCount 0–3 gives east, 4–7 gives south,
		// and 16 wraps back to east. A negative drawCount gives a negative remainder, which falls
		// to the default.
		switch (HandAnalyzer.drawCount / 4 % 4) {
		case 0:
			wind = TileUtil.WIND_EAST;
			break;
		case 1:
			wind = TileUtil.WIND_SOUTH;
			break;
		case 2:
			wind = TileUtil.WIND_WEST;
			break;
		case 3:
			wind = TileUtil.WIND_NORTH;
			break;
		default:
			return TileUtil.WIND_EAST;
		}
		return wind;
	}

	/** 按固定公式对一个值进行编码。 */
	private static int encodeValue(int val) {
		return val * 256 * 256 + 0xDC00 + 220;
	}

	/** 返回下一个行动的座位；没有 dealerSeat 时重置 drawCount。 */
	@Override
	public final int getTurn() {
		boolean draw = true;
		if (state.dealerSeat != -1) {
			// 判断是否所有座位的状态都为0。
			for (int i = 0; i < state.seats.length; i++) {
				if (state.seats[i].outcome != 0) {
					draw = false;
					break;
				}
			}
			// The turn stays with dealerSeat, without counting, when its state is 1 or when every
			// seat's state is 0.
			if (state.seats[state.dealerSeat].outcome == 1 || draw) {
				return state.dealerSeat;
			}
			drawCount++;
			return TableUtil.prevSeat(state.dealerSeat);
		}

		// Without dealerSeat, the round count starts over.
		drawCount = 0;
		return TableUtil.mapSeat(GameBridge.SEAT_0);
	}

	/** 判断 val 是否属于特殊牌列表。 */
	@Override
	public final boolean isValidTile(int val) {
		boolean ok = false;
		for (int i = 0; i < specialTiles.length; i++) {
			if (val == specialTiles[i]) {
				ok = true;
				break;
			}
		}

		return ok;
	}

	/** 判断手中是否有至少两张 lastTile。 */
	@Override
	public final boolean canPong(TileList hand, int lastTile) {
		return this.collectPongs(hand, lastTile, new Vector());
	}

	/** 判断手中是否有与 tileInfo 中组合类型相符的风牌或箭牌，找到的牌放入 resultSet。 */
	@Override
	public final boolean collectAutoMelds(TileList hand, Vector tileInfo,
			Vector resultSet) {
		boolean lucky = false;
		resultSet.removeAllElements();
		if (state.kongPending) {
			return lucky;
		}
		for (int i = 0; i < hand.items.size(); i++) {
			int curTile = hand.getTile(i);
			for (int j = 0; j < tileInfo.size(); j++) {
				// This local hides the state field. The kongPending check above uses the field.
				PlayerState state = (PlayerState) tileInfo.elementAt(j);
				if(	(TileUtil.WIND_EAST <= curTile && curTile <= TileUtil.WIND_NORTH) && state.seat == PlayerState.CMD_DISCARD // 风牌。
						||(TileUtil.WIND_NORTH < curTile && curTile <= TileUtil.DRAGON_3)  && state.seat == PlayerState.CMD_REPLY		// 箭牌。
						){
					lucky = true;
					resultSet.addElement(new Integer(curTile));
					// The method returns on the first match, so resultSet holds at most one tile.
					return lucky;
				}
			
			}
		}

		return lucky;
	}

	/** 设置当前牌桌。 */
	@Override
	public final void setConfig(MahjongTable state) {
		this.state = state;
	}

	/** 判断手中是否有三张 lastTile。 */
	@Override
	public final boolean canKong(TileList hand, int lastTile) {
		return this.collectKongs(hand, lastTile, new Vector());
	}

	/** 根据牌桌状态返回 1 或 4。 */
	@Override
	public final int getVariant() {
		// The result is 4 when either lastActionType is 8 or lastEventType is 10.
		return (state.lastActionType != 8 && state.lastEventType != 10) ? 1
				: 4;
	}

	/** 返回座位相对 dealerSeat 的风位。 */
	public final int windOfRound(int seat) {
		int val;
		switch (TableUtil.rotateSeat(state.dealerSeat, seat)) {
		case 0:
			val = TileUtil.WIND_EAST;
			break;
		case 1:
			val = TileUtil.WIND_SOUTH;
			break;
		case 2:
			val = TileUtil.WIND_WEST;
			break;
		case 3:
			val = TileUtil.WIND_NORTH;
			break;
		default:
			return TileUtil.WIND_EAST;
		}
		return val;
	}

	/** 判断手中是否有三种以上的风牌或三种箭牌。 */
	@Override
	public final boolean canHonorSet(TileList hand) {
		return collectHonorSets(hand, new Vector());
	}

	/** 判断打出一张牌后再摸一张牌能否胡。 */
	@Override
	public final boolean canTing(TileList hand) {
		// Only hands with a size of 3n+2 are checked, for example 14 tiles.
		if (hand.size() % 3 != 2) {
			return false;
		}
		// 按花色统计，第0位是该花色的总张数。
		int arrangedHandsBySuit[][] = new int[4][10];
		int amount = hand.size();
		int cur;
		for (int i = 0; i < amount; i++) {
			cur = hand.getTile(i);
			// Tiles are indexed as (suit 1–4)×100 + rank 1–9. For example, 305 goes to [2][5].
			arrangedHandsBySuit[cur / 100 - 1][0]++;
			arrangedHandsBySuit[cur / 100 - 1][cur % 100]++;
		}
		for (int i = 0; i < 4; i++) {
			for (int k = 1; k < 10; k++) {
				if (arrangedHandsBySuit[i][k] > 0) {
					arrangedHandsBySuit[i][k] -= 1;
					arrangedHandsBySuit[i][0] -= 1;
					for (int j = 0; j < 4; j++) {
						for (int m = 1; m < 10; m++) {
							// Every one of the 36 kinds is tried, with no limit on how many copies
							// exist, so a kind may reach 5 here.
							arrangedHandsBySuit[j][m] += 1;
							arrangedHandsBySuit[j][0] += 1;
							if (isWinningHand(arrangedHandsBySuit)) {
								// 检测到一个，就行。
								return true;
							}
							arrangedHandsBySuit[j][m] -= 1;
							arrangedHandsBySuit[j][0] -= 1;
						}
					}
					arrangedHandsBySuit[i][k] += 1;
					arrangedHandsBySuit[i][0] += 1;
				}
			}
		}
		return false;
	}

	/** 有三种以上的风牌时记入东风，三种箭牌都有时记入第一种箭牌。 */
	@Override
	public final boolean collectHonorSets(TileList hand, Vector outKongs) {
		outKongs.removeAllElements();
		if (state.kongPending) {
			return false;
		}
		// 各风牌的张数。
		int directions[] = new int[4];
		// 各箭牌的张数。
		int winds[] = new int[3];
		directions[0] = hand.countTile(TileUtil.WIND_EAST);
		directions[1] = hand.countTile(TileUtil.WIND_SOUTH);
		directions[2] = hand.countTile(TileUtil.WIND_WEST);
		directions[3] = hand.countTile(TileUtil.WIND_NORTH);
		winds[0] = hand.countTile(TileUtil.DRAGON_1);
		winds[1] = hand.countTile(TileUtil.DRAGON_2);
		winds[2] = hand.countTile(TileUtil.DRAGON_3);

		int tempCount = 0;
		for (int i = 0; i < 4; i++) {
			if (directions[i] > 0) {
				tempCount++;
			}
		}
		// Any three distinct winds are enough. Dragons need all three kinds. At most two entries
		// are added.
		if (tempCount >= 3) {
			outKongs.addElement(new Integer(TileUtil.WIND_EAST));
		}
		tempCount = 0;
		for (int i = 0; i < 3; i++) {
			if (winds[i] > 0) {
				tempCount++;
			}
		}
		if (tempCount >= 3) { 
			outKongs.addElement(new Integer(TileUtil.DRAGON_1));
		}
		return outKongs.size() > 0;
	}

	/** 判断手中是否有可以杠的牌。 */
	@Override
	public final boolean canSelfKong(TileList hand, Vector melds) {
		return collectSelfKongs(hand, melds, new Vector());
	}

	/**
	 * 找出手中可以杠的牌：能补到已有刻子上的牌，或手中有4张的牌。结果放入 chowInfos。
	 */
	@Override
	public final boolean collectSelfKongs(TileList hand, Vector tileInfo, Vector chowInfos) {
		boolean chow = false;
		chowInfos.removeAllElements();
		if (state.kongPending) {
			return chow;
		}
		int origChow;
		PlayerState subProgress;
		for (int i = 0, originTile = -1; i < hand.size();) {
			origChow = hand.getTile(i);
			// 相同的牌只判断一次。
			if (originTile == origChow || chowInfos.contains(new Integer(origChow))) {
				i++;
				continue;
			}
			originTile = origChow;
			for (int j = 0; j < tileInfo.size(); j++) {
				subProgress = (PlayerState) tileInfo.elementAt(j);
				// seat 2 is the value the decompositions give to triplets.
				if (subProgress.tiles[0] == origChow && subProgress.seat == 2) {
					chowInfos.addElement(new Integer(origChow));
				}
			}
			if (hand.countTile(origChow) == 4) {
				// This returns false at once and leaves in chowInfos whatever was gathered so far.
				if (state.seats[3].tingDeclared > 0 && !canKongAfterTing(state.seats[3].seatHand, origChow)) {
					return chow;
				}
				chowInfos.addElement(new Integer(origChow));
			}
			i++;
		}
		// When the deck holds fewer than 18 tiles under rule 35 or 39, the result is false even
		// though chowInfos stays filled.
		if (state.deck.size() >= 18 || (state.ruleType != 35 && state.ruleType != 39)) {
			if (chowInfos.size() > 0) {
				chow = true;
			}
		}

		return chow;
	}

	/** 判断 lastTile 能否与手牌组成顺子。 */
	@Override
	public final boolean canChow(TileList junk, int lastTile) {
		return this.collectChows(junk, lastTile, new Vector());
	}

	/** 判断 newTile 能否与手牌组成顺子，可行的组合记入 chowInfos。 */
	@Override
	public final boolean collectChows(TileList hand, int newTile, Vector chowInfos) {
		boolean flyingSoon = false;
		chowInfos.removeAllElements();
		// 字牌不能组成顺子。
		if (TileUtil.suitOf(newTile) == 4 || (state.ruleType == 29 && state.anyHuDeclared()) ||		state.kongPending) {
			return flyingSoon;
		}
		int mid = newTile - 1, after = newTile + 1;
		// newTile 在顺子末尾。
		if (hand.countTile(newTile - 2) > 0 && hand.countTile(mid) > 0) {
			// The stored value identifies the pattern: newTile-2 when newTile ends the run,
			// newTile-1 when it sits in the middle, and newTile+1 when it starts the run.
			chowInfos.addElement(new Integer(newTile - 2));
		}
		// newTile 在顺子中间。
		if (hand.countTile(mid) > 0 && hand.countTile(after) > 0) {
			chowInfos.addElement(new Integer(mid));
		}
		// newTile 在顺子开头。
		if (hand.countTile(after) > 0 && hand.countTile(newTile + 2) > 0) {
			chowInfos.addElement(new Integer(after));
		}
		if (chowInfos.size() > 0) {
			flyingSoon = true;
		}
		return flyingSoon;
	}

	/** 只保留含有 tile 的组合所在的分解，每个这样的组合各产生一个标记过的副本。 */
	public final void markCombosWithTile(int tile, Vector decompositions) {
		Vector marked = new Vector();
		for (int i = 0; i < decompositions.size(); i++) {
			Vector decomposition = (Vector) decompositions.elementAt(i);
			for (int j = 0; j < decomposition.size(); j++) {
				PlayerState combo = (PlayerState) decomposition.elementAt(j);
				// A decomposition with k combos holding tile gives k copies, each marking a
				// different combo. Decompositions without tile are dropped.
				if (combo.tiles[0] == tile || combo.tiles[1] == tile || combo.tiles[2] == tile) {
					Vector copy = new Vector();
					copyMarked(decomposition, j, copy);
					marked.addElement(copy);
				}
			}
		}
		decompositions.removeAllElements();
		for (int i = 0; i < marked.size(); i++) {
			decompositions.addElement((Vector) marked.elementAt(i));
		}
		marked.removeAllElements();
	}

 	/**
	 * 生成剩余牌的所有分解。每个分解是一个组合列表，第一个组合为将。
	 */
	public final void buildDecompositions(TileSet clone, Vector out) {
		// 所有分解的末端结点。
		Vector expanded = new Vector();
		NodeTree layer = new NodeTree();
		for (int i = 0; i < clone.counts.size(); i++) {
			TileCount current = (TileCount) clone.counts.elementAt(i);
			if (current.count <= 0) {
				continue;
			}
			// 用两张相同的牌做将。
			if (current.count >= 2) {
				PlayerState last = new PlayerState();
				last.flowerCount = current.tile;
				last.tiles[0] = current.tile;
				last.tiles[1] = current.tile;
				last.seat = 6;
				last.drawnTile = 43245;
				// The count is lowered only while the copy is taken and then restored, so clone's
				// counts end unchanged.
				current.count -= 2;
				TileSet remainValues = clone.copy();
				// Each pair choice is a separate root-level sibling, and its sets grow beneath it.
				TreeNode paired = layer.appendNode(last, null);
				// 复原数值准备下一个解析。
				current.count += 2;
				expandTree(layer, paired, remainValues, expanded);
			}
			// 用一张牌加一张余牌做将。
			if (current.count > 0 && clone.extra.size() > 0) {
				PlayerState cur = new PlayerState();
				cur.flowerCount = current.tile;
				cur.tiles[0] = current.tile;
				cur.tiles[1] = clone.popExtra();
				cur.seat = 6;
				cur.drawnTile = 43245;
				current.count -= 1;
				TileSet levelMapping = clone.copy();
				TreeNode mappedValue = layer.appendNode(cur, null);
				// 复原数值准备下一个解析。
				current.count += 1;
				// The extra that was popped is pushed back so later choices still see it.
				clone.addExtra(cur.tiles[1]);
				expandTree(layer, mappedValue, levelMapping, expanded);
			}
		}
		// 用两张余牌做将。
		if (clone.extra.size() > 1) {
			PlayerState cur = new PlayerState();
			cur.flowerCount = cur.tiles[0] = clone.popExtra();
			cur.tiles[1] = clone.popExtra();
			cur.seat = 6;
			cur.drawnTile = 43245;
			TileSet remap = clone.copy();
			TreeNode mapped = layer.appendNode(cur, null);
			// 复原余牌。
			clone.addExtra(cur.tiles[1]);
			clone.addExtra(cur.tiles[0]);
			expandTree(layer, mapped, remap, expanded);
		}
		for (int i = 0; i < expanded.size(); i++) {
			TreeNode total = (TreeNode) expanded.elementAt(i);
			// 从末端结点沿父结点回溯到根。
			Vector all = new Vector();
			while (total != null) {
				// Walking prev to the root and inserting at the front puts the pair first. Shared
				// ancestors mean the same PlayerState object can appear in several decompositions.
				all.insertElementAt(total.move, 0);
				total = (total == null ? null : total.prev);
			}
			out.addElement(all);
		}
	}

	/** 找出打出后再摸一张牌就能胡的牌，每张按手中张数重复放入 chowInfos。 */
	@Override
	public final boolean collectTingDiscards(TileList hand, Vector chowInfos) {
		if (hand.size() % 3 != 2) {
			return false;
		}
		// 按花色统计，第0位是该花色的总张数。
		int arrangedHandsBySuit[][] = new int[4][10];
		int amount = hand.size();
		int cur;
		for (int i = 0; i < amount; i++) {
			cur = hand.getTile(i);
			arrangedHandsBySuit[cur / 100 - 1][0]++;
			arrangedHandsBySuit[cur / 100 - 1][cur % 100]++;
		}
		chowInfos.removeAllElements();
		for (int i = 0; i < 4; i++) {
			for (int k = 1; k < 10; k++) {
				if (arrangedHandsBySuit[i][k] > 0) {
					// 此刻手持张数。
					int count = arrangedHandsBySuit[i][k];
					arrangedHandsBySuit[i][k] -= 1;
					arrangedHandsBySuit[i][0] -= 1;
					drawSuits:
					for (int j = 0; j < 4; j++) {
						for (int m = 1; m < 10; m++) {
							arrangedHandsBySuit[j][m] += 1;
							arrangedHandsBySuit[j][0] += 1;
							if (isWinningHand(arrangedHandsBySuit)) {
								for (int n = 0; n < count; n++) {
									chowInfos.addElement(new Integer((i + 1) * 100 + k));
								}
								arrangedHandsBySuit[j][m] -= 1;
								arrangedHandsBySuit[j][0] -= 1;
								// One winning draw is enough: the tile goes in once per held copy,
								// however many suits hold a winning draw.
								break drawSuits;
							}
							arrangedHandsBySuit[j][m] -= 1;
							arrangedHandsBySuit[j][0] -= 1;
						}
					}
					arrangedHandsBySuit[i][k] += 1;
					arrangedHandsBySuit[i][0] += 1;
				}
			}
		}
		return chowInfos.size() > 0;
	}

	/** 判断手中是否有三张 newTile，结果放入 oper。 */
	@Override
	public final boolean collectKongs(TileList junk, int newTile, Vector oper) {
		boolean oneMore = false;
		oper.removeAllElements();
		if ((state.ruleType == 29 && state.anyHuDeclared()) || state.kongPending) {
			return oneMore;
		}
		// Exactly three copies are required, not four.
		if (junk.countTile(newTile) == 3) {
			if (state.seats[3].tingDeclared > 0 && !canKongAfterTing(state.seats[3].seatHand, newTile)) {
				return oneMore;
			}
			oper.addElement(new Integer(newTile));
		}
		// This follows the same deck-size and rule rule as doWin.
		if (state.deck.size() >= 18 || (state.ruleType != 35 && state.ruleType != 39)) {
			if (oper.size() > 0) {
				oneMore = true;
			}
		}
		return oneMore;
	}

	/** 判断手中是否有至少两张 newTile，结果放入 oper。 */
	@Override
	public final boolean collectPongs(final TileList junk, int newTile, Vector oper) {
		boolean oneMore = false;
		oper.removeAllElements();
		if ((state.ruleType == 29 && state.anyHuDeclared()) || state.kongPending) {
			return oneMore;
		}
		if (junk.countTile(newTile) >= 2) {
			oper.addElement(new Integer(newTile));
		}
		if (oper.size() > 0) {
			oneMore = true;
		}
		return oneMore;
	}

	/** 保存或读取 drawCount。 */
	@Override
	public void setAutoPlay(Vector data, boolean save) {
		// save writes drawCount. Otherwise drawCount is overwritten from data.
		if( save ) TableUtil.writeInt( data , drawCount );
		else drawCount = TableUtil.readInt( data );
	}
	/**
	 * 去掉手中所有的 lastTile 后，判断再摸任意一张牌能否胡。
	 */
	@Override
	public final boolean canKongAfterTing(TileList junk, int lastTile) {
		// 总牌
		int amout = junk.size();
		// 按花色统计，第0位是该花色的总张数。
		int arrangedHandsBySuit[][] = new int[4][10];
		int cur;
		for (int i = 0; i < amout; i++) {
			cur = junk.getTile(i);
			// Every copy of lastTile is removed, not just one.
			if (cur == lastTile) {
				continue;
			}
			arrangedHandsBySuit[cur / 100 - 1][0]++;
			arrangedHandsBySuit[cur / 100 - 1][cur % 100]++;
		}

		for (int i = 0, rank; i < 4; i++) {
			for (rank = 1; rank < 10; rank++) {
				arrangedHandsBySuit[i][rank] += 1;
				arrangedHandsBySuit[i][0] += 1;
				// The array is local, so returning early without restoring it is harmless.
				if (isWinningHand(arrangedHandsBySuit)) {
					// 检测到一个，就行。
					return true;
				}
				arrangedHandsBySuit[i][rank] -= 1;
				arrangedHandsBySuit[i][0] -= 1;
			}
		}
		return false;
	}
}
