/**
 * Plain holder of per-sequence tables; only sequenceCount is fixed once built.
 */
public final class SpriteDef {
	public final short sequenceCount;
	public String[] names;
	public short[] indices;
	public short[] extents;
	public short[] offsets;
	public short[][] frameTable;
	public short[][] keyTable;

	public SpriteDef(short sequenceCount) {
		this.sequenceCount = sequenceCount;
	}
}
