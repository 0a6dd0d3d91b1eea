/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.pastry;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collection;

/** A 160-bit id on the ring. */
public class Id implements rice.p2p.commonapi.Id, Comparable<Id> {
    private static final long serialVersionUID = 1L;

    public static final int LENGTH = 20;

    private static final BigInteger RING = BigInteger.ONE.shiftLeft(LENGTH * 8);

    private final BigInteger value;

    private Id(BigInteger value) {
        this.value = value;
    }

    /** Takes the first 20 bytes of the material, padding shorter material with zeros. */
    public static Id build(byte[] material) {
        return new Id(new BigInteger(1, Arrays.copyOf(material, LENGTH)));
    }

    public static Id build(String full) {
        return new Id(new BigInteger(full, 16));
    }

    /** Distance around the circle, the shorter way. */
    private BigInteger distance(Id other) {
        BigInteger d = value.subtract(other.value).abs();
        return d.min(RING.subtract(d));
    }

    /** The id closest to key; of two at the same distance, the smaller one. */
    public static Id closest(Collection<Id> ids, Id key) {
        Id best = null;
        for (Id id : ids) {
            if (best == null) {
                best = id;
                continue;
            }
            int c = id.distance(key).compareTo(best.distance(key));
            if (c < 0 || (c == 0 && id.compareTo(best) < 0))
                best = id;
        }
        return best;
    }

    public int compareTo(Id other) {
        return value.compareTo(other.value);
    }

    public String toStringFull() {
        String hex = value.toString(16);
        while (hex.length() < LENGTH * 2)
            hex = "0" + hex;
        return hex.toUpperCase();
    }

    public String toString() {
        return "<0x" + toStringFull().substring(0, 6) + "..>";
    }

    public boolean equals(Object o) {
        return o instanceof Id && ((Id) o).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
