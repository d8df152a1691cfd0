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
	public static int			dealerChanges				= 0;
	/** 特殊牌列表。 */
	static int					specialTiles[]			= { TileUtil.SPECIAL_1, TileUtil.SPECIAL_2,
			TileUtil.SPECIAL_3, TileUtil.SPECIAL_4, TileUtil.SPECIAL_5, TileUtil.SPECIAL_6,
			TileUtil.SPECIAL_7, TileUtil.SPECIAL_8, TileUtil.SPECIAL_9, TileUtil.SPECIAL_10,
			TileUtil.SPECIAL_11, TileUtil.SPECIAL_12 };
	/**
	 * The value goes into bits 16 and up and the low 16 bits are always 0xDC00 + 220 = 0xDCDC, so
	 * 220 (0xDC) gives 0xDCDCDC and 225 (0xE1) gives 0xE1DCDC.
	 */
	protected int				textColor			= rgbWithRed(220);
	protected int				headingColor			= rgbWithRed(225);

	/**
	 * 从计数表中获取第一张有牌的记录。如果没有则返回null。
	 */
	private static TileCount firstTileSlot(TileSet source) {
		// The scan follows list order, and any nonzero count ends it. The result is null only when
		// every entry is zero.
		TileCount entry;
		// 从表中寻找到第一个没有被分配完的牌。
		for (int i = 0; i < source.counts.size(); i++) {
			entry = source.getEntry(i);
			if (entry.count != 0) {
				return entry;
			}
		}
		return null;
	}

	/** 复制一个分解中的所有组合，并标记第 tagged 个组合。 */
	private void copyMarked(Vector from,int tagged, Vector to) {
		// 逐一复制。
		for (int j = 0; j < from.size(); j++) {
			// Only the combo at index tagged gets holdsWinningTile set. It also gets fromSeat set, but only
			// when getVariant() returns 4. The marks go on the objects returned by copy().
			PlayerState copy = ((PlayerState) from.elementAt(j)).copy();
			if (j == tagged) {
				if (this.getVariant() == 4) {
					copy.fromSeat = state.currentSeat;
				}
				copy.holdsWinningTile = true;
			}
			to.addElement(copy);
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
				int groups = remain.extra.size() / 3;
				PlayerState group;
				for (int i = 0; i < groups; i++) {
					group = new PlayerState();
					group.tile = group.tiles[0] = remain.popExtra();
					group.fromSeat = 43245;
					group.kind = 2;
					group.tiles[1] = remain.popExtra();
					group.tiles[2] = remain.popExtra();
					// node moves forward, so each group becomes the child of the one before and
					// the groups form one chain.
					node = tree.insertChild(group, node);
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
			PlayerState group = new PlayerState();
			group.tile = group.tiles[0] = group.tiles[1] = group.tiles[2] = curTile.tile;
			group.fromSeat = 43245;
			group.kind = 2;
			newItem = tree.insertChild(group, node);
			curTile.count -= 3;
		} else {
			// 如果尚未形成刻子，判断是否可以利用余牌补足。
			if (countCopy.extra.size() >= 3 - curTile.count) {
				// This step runs only when the extras can cover the shortfall. A count of 1 needs
				// 2 extras and a count of 2 needs 1.
				PlayerState group = new PlayerState();
				group.tile = group.tiles[0] = curTile.tile;
				group.fromSeat = 43245;
				group.kind = 2;
				// With a count of 2, the second tile is the tile itself. With a count of 1, it
				// comes from the extras.
				group.tiles[1] = (curTile.count == 1 ? countCopy.popExtra() : curTile.tile);
				group.tiles[2] = countCopy.popExtra();
				newItem = tree.insertChild(group, node);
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
		boolean complete = true;
		PlayerState group = null;
		// 字牌不能组成顺子。
		if (TileUtil.suit(curTile.tile) != 4
				&& TileUtil.rank(curTile.tile) > 2) {
			// The rank must be above 2 so that tile-2 is still rank 1 or higher. For example, rank
			// 3 pairs with ranks 2 and 1.
			group = new PlayerState();
			// If a neighbour is missing, the decrements and pops already made stay in countCopy.
			// Since countCopy is dropped when the run fails, nothing leaks.
			curTile.count--;
			group.tile = group.tiles[0] = curTile.tile;
			group.fromSeat = 43245;
			group.kind = 1;
			newItem = null;
			// 取比当前牌小1的牌，没有则用余牌。
			tileCount = countCopy.findEntry(curTile.tile - 1);
			if (tileCount != null) {
				tileCount.count--;
				complete = true;
				group.tiles[1] = tileCount.tile;
			} else {
				// popExtra returns -1 when no extra is left, and the run is then abandoned.
				group.tiles[1] = countCopy.popExtra();
				// 没有可用的余牌。
				if (group.tiles[1] == -1) {
					complete = false;
				}
			}
			if (complete) {
				// 取比当前牌小2的牌，没有则用余牌。
				tileCount = countCopy.findEntry(curTile.tile - 2);
				if (tileCount != null) {
					tileCount.count--;
					complete = true;
					group.tiles[2] = tileCount.tile;
				} else {
					group.tiles[2] = countCopy.popExtra();
					// 没有可用的余牌。
					if (group.tiles[2] == -1) {
						complete = false;
					}
				}
			}
			if (complete) {
				// 插入，并且做下一步分析。
				newItem = tree.insertChild(group, node);
				expandTree(tree, newItem, countCopy, result);
			}
		}
		// /////////////////////////////////////////////////////////////
		// 尝试以当前牌居中的顺子。
		countCopy = remain.copy();
		curTile = firstTileSlot(countCopy);
		complete = true;
		group = null;
		// 字牌不能组成顺子。
		if (TileUtil.suit(curTile.tile) != 4
				&& TileUtil.rank(curTile.tile) > 1
				&& TileUtil.rank(curTile.tile) < 9) {
			// Ranks 2 to 8 keep tile-1 and tile+1 within ranks 1 to 9. The tiles are stored high,
			// middle, low.
			group = new PlayerState();
			curTile.count--;
			newItem = null;
			group.tile = curTile.tile + 1;
			group.fromSeat = 43245;
			group.kind = 1;
			group.tiles[1] = curTile.tile;
			// 取比当前牌大1的牌，没有则用余牌。
			tileCount = countCopy.findEntry(curTile.tile + 1);
			if (tileCount != null) {
				tileCount.count--;
				complete = true;
				group.tiles[0] = tileCount.tile;
			} else {
				group.tiles[0] = countCopy.popExtra();
				// 没有可用的余牌。
				if (group.tiles[0] == -1) {
					complete = false;
				}
			}
			if (complete) {
				// 取比当前牌小1的牌，没有则用余牌。
				tileCount = countCopy.findEntry(curTile.tile - 1);
				if (tileCount != null) {
					tileCount.count--;
					complete = true;
					group.tiles[2] = tileCount.tile;
				} else {
					group.tiles[2] = countCopy.popExtra();
					// 没有可用的余牌。
					if (group.tiles[2] == -1) {
						complete = false;
					}
				}
			}
			if (complete) {
				newItem = tree.insertChild(group, node);
				expandTree(tree, newItem, countCopy, result);
			}
		}
		return true;
	}

	/**
	 * 判断某一花色的计数能否全部组成刻子或顺子。第0位是该花色的总张数；honors 为真时不组顺子。
	 */
	private boolean canFormSets(int[] counts, boolean honors) {
		boolean result = true;
		// counts[0] is the suit sum and counts[1..9] are the per-rank counts. Every change is undone
		// before returning, so counts is the same on exit.
		if (counts[0] == 0) {
			return result;
		}
		// 找到第一个非0的位置。
		int first = 1;
		while (first < 10) {
			if (counts[first] != 0) {
				break;
			}
			first++;
		}
		// 能组成刻子就拿掉刻子继续判断。
		if (counts[first] >= 3) {
			// The lowest held rank must belong to either a triplet or a run that starts at it.
			// When a triplet is possible, only the triplet path is explored.
			counts[first] -= 3;
			counts[0] -= 3;
			result = canFormSets(counts, honors);
			counts[first] += 3;
			counts[0] += 3;
			return result;
		}
		// 能组成顺子就拿掉顺子继续判断。
		if (!honors && first < 8 && counts[first + 1] > 0 && counts[first + 2] > 0) {
			// first < 8 keeps first+2 within rank 9. honors (used for suit index 3) disables runs.
			counts[first]--;
			counts[first + 1]--;
			counts[first + 2]--;
			counts[0] -= 3;
			result = canFormSets(counts, honors);
			counts[first]++;
			counts[first + 1]++;
			counts[first + 2]++;
			counts[0] += 3;
			return result;
		}
		// 无论怎样都不能组成。
		return false;
	}

	/** 判断按花色统计的牌能否胡：七对，或者一对将加若干刻子、顺子。 */
	private boolean isWinningHand(int[][] counts) {
		boolean win = false;
		int rest;
		// 先判断七对。
		if (counts[0][0] + counts[1][0] + counts[2][0] + counts[3][0] >= 13) {
			// Seven pairs applies only when the sum is at least 13 and every suit has an even
			// count. Four of a kind counts as two pairs.
			findTag: {
				// 每种花色的张数都必须是偶数。
				for (int i = 0; i < 4; i++) {
					if (counts[i][0] % 2 != 0) {
						break findTag;
					}
				}
				int paired = 0;
				for (int i = 0; i < 4; i++) {
					for (int j = 1; j < 10; j++) {
						if (counts[i][0] % 2 != 0) {
							break findTag;
						}
						// 4张相同的牌算两对。
						if (counts[i][j] == 2) {
							paired++;
						} else if (counts[i][j] == 4) {
							paired += 2;
						}
						// 对子够了。
						if (paired == 7) {
							win = true;
							break findTag;
						}
					}
				}
			}
		}
		if (win) {
			return true;
		}
		// 一般型。
		boolean paired = false;
		// 将所在的花色。
		int suit = -1;
		// A suit whose sum mod 3 is 1 can never be split into pair plus sets. Exactly one suit
		// may have a remainder of 2, and that suit holds the pair.
		for (int i = 0; i < 4; i++) {
			// 余1的花色不能胡。
			if ((rest = counts[i][0] % 3) == 1) {
				return win;
			}
			// 余2的花色含有将。
			if (rest == 2) {
				// 如果是第2对，不能胡。
				if (paired) {
					return win;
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
			if (!canFormSets(counts[i], i == 3)) {
				return win;
			}
		}
		win = false;
		// 逐个尝试把将拿掉。
		for (int i = 1; i < 10; i++) {
			// Each rank with at least 2 tiles is tried as the pair and restored afterwards, so counts
			// ends unchanged.
			if (counts[suit][i] >= 2) {
				// 拿掉对子。
				counts[suit][i] -= 2;
				counts[suit][0] -= 2;
				if (canFormSets(counts[suit], suit == 3)) {
					win = true;
				}
				// 复原花色数据。
				counts[suit][i] += 2;
				counts[suit][0] += 2;
				if (win) {
					break;
				}
			}
		}
		return win;
	}

	/** 得到当前的风圈。 */
	public static int currentWind() {
		int wind;
		// Every 4 turns advance the wind. For example, dealerChanges 0–3 gives east, 4–7 gives south,
		// and 16 wraps back to east. A negative dealerChanges gives a negative remainder, which falls
		// to the default.
		switch (HandAnalyzer.dealerChanges / 4 % 4) {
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
	private static int rgbWithRed(int red) {
		return red * 256 * 256 + 0xDC00 + 220;
	}

	/** 返回下一个行动的座位；没有 dealerSeat 时重置 dealerChanges。 */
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
			// player's state is 0.
			if (state.seats[state.dealerSeat].outcome == 1 || draw) {
				return state.dealerSeat;
			}
			dealerChanges++;
			return TableUtil.prevSeat(state.dealerSeat);
		}

		// Without dealerSeat, the round count starts over.
		dealerChanges = 0;
		return TableUtil.mapSeat(GameBridge.SEAT_0);
	}

	/** 判断 tile 是否属于特殊牌列表。 */
	@Override
	public final boolean isFlowerTile(int tile) {
		boolean found = false;
		for (int i = 0; i < specialTiles.length; i++) {
			if (tile == specialTiles[i]) {
				found = true;
				break;
			}
		}

		return found;
	}

	/** 判断手中是否有至少两张 lastTile。 */
	@Override
	public final boolean canPong(TileList hand, int lastTile) {
		return this.collectPongs(hand, lastTile, new Vector());
	}

	/** 判断手中是否有与 melds 中组合类型相符的风牌或箭牌，找到的牌放入 found。 */
	@Override
	public final boolean collectAutoMelds(TileList hand, Vector melds,
			Vector found) {
		boolean matched = false;
		found.removeAllElements();
		if (state.kongPending) {
			return matched;
		}
		for (int i = 0; i < hand.items.size(); i++) {
			int curTile = hand.getTile(i);
			for (int j = 0; j < melds.size(); j++) {
				PlayerState group = (PlayerState) melds.elementAt(j);
				if(	(TileUtil.WIND_EAST <= curTile && curTile <= TileUtil.WIND_NORTH) && group.kind == PlayerState.KIND_WINDS // 风牌。
						||(TileUtil.WIND_NORTH < curTile && curTile <= TileUtil.DRAGON_WHITE)  && group.kind == PlayerState.KIND_DRAGONS		// 箭牌。
						){
					matched = true;
					found.addElement(new Integer(curTile));
					// The method returns on the first match, so found holds at most one tile.
					return matched;
				}
			
			}
		}

		return matched;
	}

	/** 设置当前牌桌。 */
	@Override
	public final void setTable(MahjongTable table) {
		this.state = table;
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
	public final int windOfRound(int seatIndex) {
		int wind;
		switch (TableUtil.rotateSeat(state.dealerSeat, seatIndex)) {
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
		int tile;
		for (int i = 0; i < amount; i++) {
			tile = hand.getTile(i);
			// Tiles are indexed as (suit 1–4)×100 + rank 1–9. For example, 305 goes to [2][5].
			arrangedHandsBySuit[tile / 100 - 1][0]++;
			arrangedHandsBySuit[tile / 100 - 1][tile % 100]++;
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
	public final boolean collectHonorSets(TileList hand, Vector honorTiles) {
		honorTiles.removeAllElements();
		if (state.kongPending) {
			return false;
		}
		// 各风牌的张数。
		int winds[] = new int[4];
		// 各箭牌的张数。
		int dragons[] = new int[3];
		winds[0] = hand.countTile(TileUtil.WIND_EAST);
		winds[1] = hand.countTile(TileUtil.WIND_SOUTH);
		winds[2] = hand.countTile(TileUtil.WIND_WEST);
		winds[3] = hand.countTile(TileUtil.WIND_NORTH);
		dragons[0] = hand.countTile(TileUtil.DRAGON_RED);
		dragons[1] = hand.countTile(TileUtil.DRAGON_GREEN);
		dragons[2] = hand.countTile(TileUtil.DRAGON_WHITE);

		int kinds = 0;
		for (int i = 0; i < 4; i++) {
			if (winds[i] > 0) {
				kinds++;
			}
		}
		// Any three distinct winds are enough. Dragons need all three kinds. At most two entries
		// are added.
		if (kinds >= 3) {
			honorTiles.addElement(new Integer(TileUtil.WIND_EAST));
		}
		kinds = 0;
		for (int i = 0; i < 3; i++) {
			if (dragons[i] > 0) {
				kinds++;
			}
		}
		if (kinds >= 3) { 
			honorTiles.addElement(new Integer(TileUtil.DRAGON_RED));
		}
		return honorTiles.size() > 0;
	}

	/** 判断手中是否有可以杠的牌。 */
	@Override
	public final boolean canSelfKong(TileList hand, Vector melds) {
		return collectSelfKongs(hand, melds, new Vector());
	}

	/**
	 * 找出手中可以杠的牌：能补到已有刻子上的牌，或手中有4张的牌。结果放入 kongs。
	 */
	@Override
	public final boolean collectSelfKongs(TileList hand, Vector melds, Vector kongs) {
		boolean found = false;
		kongs.removeAllElements();
		if (state.kongPending) {
			return found;
		}
		int tile;
		PlayerState group;
		for (int i = 0, previous = -1; i < hand.size();) {
			tile = hand.getTile(i);
			// 相同的牌只判断一次。
			if (previous == tile || kongs.contains(new Integer(tile))) {
				i++;
				continue;
			}
			previous = tile;
			for (int j = 0; j < melds.size(); j++) {
				group = (PlayerState) melds.elementAt(j);
				// kind 2 is the value the decompositions give to triplets.
				if (group.tiles[0] == tile && group.kind == 2) {
					kongs.addElement(new Integer(tile));
				}
			}
			if (hand.countTile(tile) == 4) {
				// This returns false at once and leaves in kongs whatever was gathered so far.
				if (state.seats[3].tingDeclared > 0 && !canKongAfterTing(state.seats[3].seatHand, tile)) {
					return found;
				}
				kongs.addElement(new Integer(tile));
			}
			i++;
		}
		// When the deck holds fewer than 18 tiles under rule 35 or 39, the result is false even
		// though kongs stays filled.
		if (state.deck.size() >= 18 || (state.ruleType != 35 && state.ruleType != 39)) {
			if (kongs.size() > 0) {
				found = true;
			}
		}

		return found;
	}

	/** 判断 lastTile 能否与手牌组成顺子。 */
	@Override
	public final boolean canChow(TileList hand, int lastTile) {
		return this.collectChows(hand, lastTile, new Vector());
	}

	/** 判断 newTile 能否与手牌组成顺子，可行的组合记入 chows。 */
	@Override
	public final boolean collectChows(TileList hand, int newTile, Vector chows) {
		boolean found = false;
		chows.removeAllElements();
		// 字牌不能组成顺子。
		if (TileUtil.suit(newTile) == 4 || (state.ruleType == 29 && state.anyHuDeclared()) ||		state.kongPending) {
			return found;
		}
		int mid = newTile - 1, after = newTile + 1;
		// newTile 在顺子末尾。
		if (hand.countTile(newTile - 2) > 0 && hand.countTile(mid) > 0) {
			// The stored value identifies the pattern: newTile-2 when newTile ends the run,
			// newTile-1 when it sits in the middle, and newTile+1 when it starts the run.
			chows.addElement(new Integer(newTile - 2));
		}
		// newTile 在顺子中间。
		if (hand.countTile(mid) > 0 && hand.countTile(after) > 0) {
			chows.addElement(new Integer(mid));
		}
		// newTile 在顺子开头。
		if (hand.countTile(after) > 0 && hand.countTile(newTile + 2) > 0) {
			chows.addElement(new Integer(after));
		}
		if (chows.size() > 0) {
			found = true;
		}
		return found;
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
			decompositions.addElement(marked.elementAt(i));
		}
		marked.removeAllElements();
	}

 	/**
	 * 生成剩余牌的所有分解。每个分解是一个组合列表，第一个组合为将。
	 */
	public final void buildDecompositions(TileSet tiles, Vector out) {
		// 所有分解的末端结点。
		Vector expanded = new Vector();
		NodeTree tree = new NodeTree();
		for (int i = 0; i < tiles.counts.size(); i++) {
			TileCount current = (TileCount) tiles.counts.elementAt(i);
			if (current.count <= 0) {
				continue;
			}
			// 用两张相同的牌做将。
			if (current.count >= 2) {
				PlayerState pair = new PlayerState();
				pair.tile = current.tile;
				pair.tiles[0] = current.tile;
				pair.tiles[1] = current.tile;
				pair.kind = 6;
				pair.fromSeat = 43245;
				// The count is lowered only while the copy is taken and then restored, so the
				// counts of tiles end unchanged.
				current.count -= 2;
				TileSet remain = tiles.copy();
				// Each pair choice is a separate root-level sibling, and its sets grow beneath it.
				TreeNode node = tree.appendNode(pair, null);
				// 复原数值准备下一个解析。
				current.count += 2;
				expandTree(tree, node, remain, expanded);
			}
			// 用一张牌加一张余牌做将。
			if (current.count > 0 && tiles.extra.size() > 0) {
				PlayerState pair = new PlayerState();
				pair.tile = current.tile;
				pair.tiles[0] = current.tile;
				pair.tiles[1] = tiles.popExtra();
				pair.kind = 6;
				pair.fromSeat = 43245;
				current.count -= 1;
				TileSet remain = tiles.copy();
				TreeNode node = tree.appendNode(pair, null);
				// 复原数值准备下一个解析。
				current.count += 1;
				// The extra that was popped is pushed back so later choices still see it.
				tiles.addExtra(pair.tiles[1]);
				expandTree(tree, node, remain, expanded);
			}
		}
		// 用两张余牌做将。
		if (tiles.extra.size() > 1) {
			PlayerState pair = new PlayerState();
			pair.tile = pair.tiles[0] = tiles.popExtra();
			pair.tiles[1] = tiles.popExtra();
			pair.kind = 6;
			pair.fromSeat = 43245;
			TileSet remain = tiles.copy();
			TreeNode node = tree.appendNode(pair, null);
			// 复原余牌。
			tiles.addExtra(pair.tiles[1]);
			tiles.addExtra(pair.tiles[0]);
			expandTree(tree, node, remain, expanded);
		}
		for (int i = 0; i < expanded.size(); i++) {
			TreeNode node = (TreeNode) expanded.elementAt(i);
			// 从末端结点沿父结点回溯到根。
			Vector decomposition = new Vector();
			while (node != null) {
				// Walking parent to the root and inserting at the front puts the pair first. Shared
				// ancestors mean the same PlayerState object can appear in several decompositions.
				decomposition.insertElementAt(node.group, 0);
				node = (node == null ? null : node.parent);
			}
			out.addElement(decomposition);
		}
	}

	/** 找出打出后再摸一张牌就能胡的牌，每张按手中张数重复放入 discards。 */
	@Override
	public final boolean collectTingDiscards(TileList hand, Vector discards) {
		if (hand.size() % 3 != 2) {
			return false;
		}
		// 按花色统计，第0位是该花色的总张数。
		int arrangedHandsBySuit[][] = new int[4][10];
		int amount = hand.size();
		int tile;
		for (int i = 0; i < amount; i++) {
			tile = hand.getTile(i);
			arrangedHandsBySuit[tile / 100 - 1][0]++;
			arrangedHandsBySuit[tile / 100 - 1][tile % 100]++;
		}
		discards.removeAllElements();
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
									discards.addElement(new Integer((i + 1) * 100 + k));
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
		return discards.size() > 0;
	}

	/** 判断手中是否有三张 newTile，结果放入 kongs。 */
	@Override
	public final boolean collectKongs(TileList hand, int newTile, Vector kongs) {
		boolean found = false;
		kongs.removeAllElements();
		if ((state.ruleType == 29 && state.anyHuDeclared()) || state.kongPending) {
			return found;
		}
		// Exactly three copies are required, not four.
		if (hand.countTile(newTile) == 3) {
			if (state.seats[3].tingDeclared > 0 && !canKongAfterTing(state.seats[3].seatHand, newTile)) {
				return found;
			}
			kongs.addElement(new Integer(newTile));
		}
		// This follows the same deck-size and rule rule as doWin.
		if (state.deck.size() >= 18 || (state.ruleType != 35 && state.ruleType != 39)) {
			if (kongs.size() > 0) {
				found = true;
			}
		}
		return found;
	}

	/** 判断手中是否有至少两张 newTile，结果放入 pongs。 */
	@Override
	public final boolean collectPongs(final TileList hand, int newTile, Vector pongs) {
		boolean found = false;
		pongs.removeAllElements();
		if ((state.ruleType == 29 && state.anyHuDeclared()) || state.kongPending) {
			return found;
		}
		if (hand.countTile(newTile) >= 2) {
			pongs.addElement(new Integer(newTile));
		}
		if (pongs.size() > 0) {
			found = true;
		}
		return found;
	}

	/** 保存或读取 dealerChanges。 */
	@Override
	public void serializeDealerChanges(Vector data, boolean save) {
		// save writes dealerChanges. Otherwise dealerChanges is overwritten from data.
		if( save ) TableUtil.writeInt( data , dealerChanges );
		else dealerChanges = TableUtil.readInt( data );
	}
	/**
	 * 去掉手中所有的 lastTile 后，判断再摸任意一张牌能否胡。
	 */
	@Override
	public final boolean canKongAfterTing(TileList hand, int lastTile) {
		// 总牌
		int amount = hand.size();
		// 按花色统计，第0位是该花色的总张数。
		int arrangedHandsBySuit[][] = new int[4][10];
		int tile;
		for (int i = 0; i < amount; i++) {
			tile = hand.getTile(i);
			// Every copy of lastTile is removed, not just one.
			if (tile == lastTile) {
				continue;
			}
			arrangedHandsBySuit[tile / 100 - 1][0]++;
			arrangedHandsBySuit[tile / 100 - 1][tile % 100]++;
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
