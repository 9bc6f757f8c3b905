/**
 * Describes a unit by kind: configure sets an energy cost, a radius and whether the unit is
 * grounded, and raises dirty, which only clearDirty lowers. setRadius overrides the radius with a
 * floor of 8. fractionFor returns one value for the kinds that cost 60, another for the kinds that
 * cost 30, and 0 otherwise.
 */
public final class UnitProfile {
    public byte kind;
    public int  radius;
    public int  energyCost;
    public boolean grounded;
    public byte tier;
    public boolean dirty;


    /**
     * Sets energy cost (16.16 fixed point), radius and grounded flag by kind and marks the profile
     * dirty; an unlisted kind keeps the old values but still updates kind and dirty.
     */
    public final void configure(byte kind, short pointsLimit) {
        dirty      = true;
        this.kind  = kind;

        switch (kind) {
            case 0:
                energyCost = 8 << 16;
                radius   = 12;
                grounded = true;
                break;

            case 1:
                energyCost = 8 << 16;
                radius   = 12;
                grounded = false;
                break;

            case 2:
            case 7:
            case 9:
            case 10:
            case 11:
                energyCost = 60 << 16;
                radius   = 100;
                // Within the cost-60 group only kinds 9 and 11 are airborne.
                if (kind == 9 || kind == 11) {
                    grounded = false;
                } else {
                    grounded = true;
                }
                break;

            case 4:
            case 6:
            case 12:
                energyCost = 30 << 16;
                radius   = 40;
                grounded = true;
                break;

            case 5:
            case 8:
            case 13:
                energyCost = 30 << 16;
                radius   = 40;
                grounded = false;
                break;
        }
    }


    public final void setRadius(int radius) {
        this.radius = radius;
        // Any radius of 8 or less, negatives included, becomes 8.
        if (this.radius <= 8) {
            this.radius = 8;
        }
    }


    public static final int fractionFor(int role) {
        switch (role) {
            case 2:
            case 7:
            case 9:
            case 10:
            case 11:
                return 52429;

            case 4:
            case 5:
            case 6:
            case 8:
            case 12:
            case 13:
                return 26214;
        }

        // Kinds 0, 1, 3 and any unlisted value give 0.
        return 0;
    }


    /**
     * Kind 3 or an unlisted kind keeps whatever grounded held before.
     */
    public final boolean isAirborne() {
        return !grounded;
    }


    public final void clearDirty() {
        dirty = false;
    }
}
