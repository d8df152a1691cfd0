/*
 * Keeps a root list of Slot records matched by title, a list of containers looked up by index
 * within the current zone, and paging fields. mergeList and mergeRecord apply added or removed
 * slots to the root list. clearAll empties the containers, the pending items and the root list.
 */
package tvgame.net;

import java.util.Vector;

public class Registry {
    public int zoneId;
    public int mapId;
    public int pageNumber;
    public int activeId;
    public int rowCount;
    public int columnCount;
    protected RecordList rootGroup;
    public Vector pendingItems;
    public Vector containers;
    public RecordList tempRoot;

    public Registry() {
        this.rootGroup = new RecordList();
        this.pendingItems = new Vector();
        this.containers = new Vector();
        this.tempRoot = new RecordList();
    }

    public final void mergeList(RecordList recordList, boolean add) {
        for (int i = 0; i < recordList.records.size(); ++i) {
            Slot slot = (Slot)recordList.records.elementAt(i);
            if (slot == null) continue;
            this.mergeRecord(slot, add);
        }
    }

    /**
     * Slots with an empty title are ignored. The first root slot with the same title is updated in
     * place when add is true, or removed when false. An unmatched slot is appended as a new Slot
     * built from it when adding, and removing with no match does nothing.
     */
    public final void mergeRecord(Slot slot, boolean add) {
        if (slot.title.equals("")) {
            return;
        }
        for (int i = 0; i < this.rootGroup.records.size(); ++i) {
            Slot existing = (Slot)this.rootGroup.records.elementAt(i);
            if (existing == null || !slot.title.equals(existing.title)) continue;
            if (add) {
                existing.copyFrom(slot);
                return;
            }
            this.rootGroup.records.removeElementAt(i);
            return;
        }
        if (add) {
            this.rootGroup.records.addElement(new Slot(slot));
        }
    }

    /**
     * Returns the first container whose index matches and whose status equals zoneId. A negative
     * index or no match gives null, so currentContainer is null while activeId is negative.
     */
    public final RecordList findContainer(int index) {
        if (index < 0) {
            return null;
        }
        for (int i = 0; i < this.containers.size(); ++i) {
            RecordList recordList = (RecordList)this.containers.elementAt(i);
            if (recordList == null || recordList.index != index || recordList.status != this.zoneId) continue;
            return recordList;
        }
        return null;
    }

    public final RecordList currentContainer() {
        return this.findContainer(this.activeId);
    }

    protected final void clearAll() {
        this.containers.removeAllElements();
        this.pendingItems.removeAllElements();
        this.rootGroup.clear();
    }
}
