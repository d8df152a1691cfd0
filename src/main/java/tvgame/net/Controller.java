/*
 * Controller adds selection state to Registry: ten value slots reset to -1 and ten counters reset
 * to 0. The update, onStateChanged and onSaveState methods are left empty, and subclasses can
 * override them.
 */
package tvgame.net;

public class Controller
extends Registry {
    public int slot;
    int selected;
    int focusIndex = -1;
    public int[] values = new int[10];
    int[] counters = new int[10];
    public boolean enabled;
    public boolean visible;
    public boolean pressed = false;
    boolean active = false;

    public Controller() {
        this.reset();
    }

    public void update() {
    }

    protected final void reset() {
        this.selected = -1;
        for (int i = 0; i < 10; ++i) {
            this.values[i] = -1;
            this.counters[i] = 0;
        }
    }

    public void onStateChanged(boolean flag, int first, int second) {
    }

    public void onSaveState(SaveState saveState) {
    }

    static void removeMatching(RecordList recordList, byte[] key) {
        // The loop walks from the end, so removing an element never shifts one that is still to be
        // checked. Each non-null slot whose keyB equals key is removed.
        for (int i = recordList.records.size() - 1; i >= 0; --i) {
            Slot slot = (Slot)recordList.records.elementAt(i);
            if (slot == null) continue;
            if (!DataCodec.arraysEqual(key, slot.keyB)) continue;
            recordList.records.removeElementAt(i);
        }
    }
}
