/*
 * Holds the save fields shared with SaveState; reset sets id, rank and count to -1 and clears
 * label, flags and the eight data bytes.
 */
package tvgame.net;

public class SaveBase {
	public int id;
	public int rank;
	public int count;
	public String label;
	public short flags;
	public byte[] data = new byte[8];

	public SaveBase()
	{
		this.reset();
	}
	private void reset()
	{
		this.id=-1;
		this.rank=-1;
		this.flags=0;
		this.label="";
		int i;
		for(i=0; i<this.data.length; i++)
			this.data[i]=0;
		this.count=-1;
	}
}
