/*
 * Holds a list of Slot entries and finds, replaces and filters them by subId, by the keyB byte
 * code or by title. Entries in state 2 are handled apart: countActive, findById and containsActive
 * skip them, and containsRemoved looks only at them. retainIds and state-2 inserts keep them.
 * insertRecord and copyFrom add copies made with new Slot rather than the caller's objects.
 */
package tvgame.net;

import java.util.Vector;

/**
 * 用于管理玩家道具的列表类
 *
 */
public final class RecordList
{
	public static int maxSize = 4;
	
	/**
	 * Starts with room for six entries and grows one at a time.
	 */
	public Vector records = new Vector(6, 1);
	public int status;
	public int state = 0;
	public int index = -1;
	public int revision = 1;
	public boolean locked = false;
	
	public RecordList()
	{
	}

	public RecordList(int status)
	{
		this.status = status;
	}

	/**
	 * 复制构造函数
	 * @param source
	 */
	public RecordList(RecordList source)
	{
		copyFrom(source);
	}

	/**
	 * 计算已激活的道具项数目
	 * @return
	 */
	public final int countActive()
	{
		int count = 0;

		for (int entryIndex = 0; entryIndex < records.size(); entryIndex += 1)
		{
			Slot entry = (Slot) records.elementAt(entryIndex);
			if (entry != null && 2 != entry.state)
			{
				count += 1;
			}
		}

		return count;
	}

	/**
	 * 按指定ID来查找道具项
	 * @param code
	 * @return
	 */
	public final Slot findById(int code)
	{
		// Scans from the end, so the most recently added match is returned.
		for (int repeatIndex = records.size() - 1; repeatIndex >= 0; repeatIndex -= 1)
		{
			Slot entry = (Slot) records.elementAt(repeatIndex);
			if (entry != null && entry.subId == code && 2 != entry.state)
			{
				return entry;
			}
		}
		return null;
	}

	/**
	 * 按指定的条形码查找道具项
	 * @param comId
	 * @return
	 */
	public final Slot findByCode(byte[] comId)
	{
		// arraysEqual compares only comId.length bytes, so a shorter comId matches any keyB that
		// starts with it; state is not checked.
		for (int index = 0; index < records.size(); index++)
		{
			Slot slot = (Slot) records.elementAt(index);
			if (slot != null)
			{
				if (DataCodec.arraysEqual(comId, slot.keyB))
				{
					return slot;
				}
			}
		}

		return null;
	}

	/**
	 * 按指定道具名称删除列表中第一个同名的道具项
	 * @param propertyName
	 */
	public final void removeByName(String propertyName)
	{
		for (int i = 0; i < records.size(); i++)
		{
			Slot entry = (Slot) records.elementAt(i);
			// Entries need a non-null title, since equals is called on it.
			if (entry != null && entry.title.equals(propertyName))
			{
				records.removeElementAt(i);
				break;
			}
		}
	}

	/**
	 * 以新的道具项替换具有相同ID的旧道具项
	 * @param code
	 * @param newRecord
	 */
	public final void insertRecord(int code, Slot newRecord)
	{
		int j;
		Slot entry;

		// Replaces every entry with this code that is not in state 2. After the removal loop
		// findById finds none, so a copy of newRecord with subId set to code is appended at the
		// end.
		if (2 != newRecord.state)
		{
			// 删除所有与指定道具ID 相同且状态不为2 的旧道具项
			for (j = records.size() - 1; j >= 0; j--)
			{
				entry = (Slot) records.elementAt(j);
				if (entry != null && entry.subId == code && 2 != entry.state)
				{
					records.removeElementAt(j);
				}
			}

			entry = findById(code);

			if (entry == null)
			{
				entry = new Slot(newRecord);
				entry.subId = code;
				records.addElement(entry);
			}
			else
			{
				// 在所有与指定道具ID 相同的项目中,替换旧的道具项
				entry.subId = code;
				// 复制动态道具项的属性
				entry.copyFrom(newRecord);
			}
		}
		else
		{
			// A state-2 record replaces the first entry with the same title, whatever that entry's
			// state, and then a copy is appended.
			String title = newRecord.title;
			Slot existing = null;
			for (int i = 0; i < records.size(); i++)
			{
				entry = (Slot) records.elementAt(i);
				if (entry != null && entry.title.equals(title))
				{
					existing = entry;
					break;
				}
			}

			// 如果指定的道具名称类已存在则删除
			if (existing != null)
			{
				removeByName(newRecord.title);
			}

			// 添加指定的道具项并替换旧的道具项
			entry = new Slot(newRecord);
			entry.subId = code;
			records.addElement(entry);
		}
	}

	/**
	 * 复制当前的道具列表
	 * @param source
	 */
	public final void copyFrom(RecordList source)
	{
		this.clear();

		this.status = source.status;
		this.state = source.state;
		this.index = source.index;
		this.revision = source.revision;
		this.locked = source.locked;

		for (int entryIndex = 0; entryIndex < source.records.size(); entryIndex += 1)
		{
			Slot entry = (Slot) source.records.elementAt(entryIndex);
			if (entry != null)
			{
				// Null entries are dropped, so the copy may be shorter than source.
				entry = new Slot(entry);
				records.addElement(entry);
			}
		}
	}

	/**
	 * 删除不属于指定ID 列表的道具项
	 * @param ids
	 */
	public final void retainIds(int[] ids)
	{
		int i, j;
		Slot entry;

		// A null or empty ids array keeps every entry.
		if (ids == null || ids.length == 0)
		{
			return;
		}

		for (i = 0; i < this.records.size(); i++)
		{
			entry = (Slot) this.records.elementAt(i);
			if (entry != null)
			{
				for (j = 0; j < ids.length; j++)
				{
					// Entries in state 2 are kept regardless of id. With ids {5}, entries with
					// subId 5, subId 7 in state 0 and subId 7 in state 2 leave the first and the
					// third.
					if (entry.subId == ids[j] || entry.state == 2)
					{
						break;
					}
				}

				if (j == ids.length)
				{
					this.records.removeElementAt(i);
					// Steps back so the element shifted into this position is checked next.
					i--;
				}
			}
		}
	}

	/**
	 * 清空列表中的所有道具项
	 */
	public final void clear()
	{
		records.removeAllElements();
	}

	/**
	 * 检查指定的道具是否已激活
	 * @param code
	 * @return
	 */
	public final boolean containsActive(byte[] code)
	{
		for (int index = 0; index < records.size(); index++)
		{
			Slot slot = (Slot) records.elementAt(index);
			if (slot != null)
			{
				if (DataCodec.arraysEqual(code, slot.keyB) && 2 != slot.state)
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 检查指定的道具是否显示为拆出状态
	 * @param propertyId
	 * @return
	 */
	public final boolean containsRemoved(byte[] propertyId)
	{
		for (int index = 0; index < records.size(); index++)
		{
			Slot slot = (Slot) records.elementAt(index);
			if (slot != null)
			{
				if (DataCodec.arraysEqual(propertyId, slot.keyB) && 2 == slot.state)
				{
					return true;
				}
			}
		}

		return false;
	}
}
