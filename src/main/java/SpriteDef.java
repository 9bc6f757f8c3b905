/**
 * Plain holder of per-kind tables; only kind is fixed once built.
 */
public final class SpriteDef {
	public final short kind;
	public String[] names;
	public short[] indices;
	public short[] extents;
	public short[] offsets;
	public short[][] frameTable;
	public short[][] keyTable;

	public SpriteDef(short kind) {
		this.kind = kind;
	}
}
